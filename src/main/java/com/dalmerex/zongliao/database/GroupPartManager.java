/*
 * Keeps group-talk participants in the GROUP_TALK_CUST table, using the application's shared
 * database helper and treating the group id and customer id pair as the row key. Reads map rows to
 * GroupTalkParticipant objects column by column, while writes build ContentValues from the object
 * through ObjSqlReserver. insertFor calls queryExists and then updates or inserts, which gives an
 * upsert keyed on the pair; insert adds a row without that check. The write methods and
 * queryExists are synchronized on the manager instance.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evmetro.control.database.ObjSqlReserver;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;

public class GroupPartManager {

	private final String tableName = "GROUP_TALK_CUST";

	public GroupPartManager() {

	}

	/**
	 * 获取该组所有的成员信息
	 */
	public ArrayList<GroupTalkParticipant> queryAll(long groupid) {

		// The group id is bound as text, for example 42 becomes "42".
		String selection = "group_id = ?";
		String[] selectionArgs = { groupid + "" };

		ArrayList<GroupTalkParticipant> circles = new ArrayList<GroupTalkParticipant>();
		// Rows come back ordered by _id, largest first.
		Cursor cursor = ZongLiaoApplication
				.getInstance()
				.getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						"_id desc");
		if (cursor != null) {
			// The cursor starts before the first row, so moveToNext visits every row and an empty
			// result leaves the list empty; a null cursor also yields an empty list, never null.
			while (cursor.moveToNext()) {
				GroupTalkParticipant circle = new GroupTalkParticipant();

				int group_id = cursor.getColumnIndex("group_id");
				int name = cursor.getColumnIndex("name");
				int role = cursor.getColumnIndex("role");
				int cust_id = cursor.getColumnIndex("cust_id");
				int school_name = cursor.getColumnIndex("school_name");
				int cust_class = cursor.getColumnIndex("cust_class");

				circle.group_id = cursor.getLong(group_id);
				circle.name = cursor.getString(name);
				circle.role = cursor.getString(role);
				circle.cust_id = cursor.getLong(cust_id);
				circle.school_name = cursor.getString(school_name);
				circle.cust_class = cursor.getInt(cust_class);

				circles.add(circle);
			}
			cursor.close();
			return circles;
		} else {
			return circles;
		}
	}

	/**
	 * 获取所有组成员信息的个数
	 */
	public int queryCount() {

		// Counts rows across every group, not just one group.
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper()
				.select(tableName);
		int count = 0;
		if (cursor == null) {
			return count;
		}
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 获取该组成员个数
	 */
	public int queryCountByGroupId(String group_id) {
		// Takes the group id as a String, unlike queryAll, and binds it unchanged.
		String selection = " group_id = ?";
		String[] selectionArgs = { group_id };

		int count = 0;
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			return count;
		} else {
			return count;
		}
	}

	/**
	 * 根据组id和用户id判断组信息是否已经存在,如果存在，返回存在
	 */
	public synchronized boolean queryExists(long group_id, long userid) {
		String selection = " group_id=? AND cust_id=?";

		String[] selectionArgs = { group_id + "", userid + "" };

		Cursor cursor = ZongLiaoApplication
				.getInstance()
				.getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);

		boolean isExist = false;
		if (cursor == null) {
			return isExist;
		}
		// One matching row or several both count as existing.
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 插入一个组成员信息,如果组id和用户id已存在，那么更新它
	 */
	public synchronized void insertFor(GroupTalkParticipant circle) {
		// The existence check runs before the conversion, so if the conversion throws, neither the
		// update nor the insert happens.
		boolean result = queryExists(circle.group_id, circle.cust_id);

		ContentValues cv = new ContentValues();
		try {
			// Any exception from the conversion or the write is printed and swallowed, so the
			// caller gets no signal that it failed.
			cv = ObjSqlReserver.getContentValuesByObj(circle);
			if (result) {
				// The update uses the same key columns as queryExists, so the stored row or rows
				// for the pair are rewritten in place.
				String selection = "group_id = ? AND cust_id = ?";

				String[] selectionArgs = { circle.group_id + "",
						circle.cust_id + "" };

				ZongLiaoApplication
						.getInstance()
						.getDbHelper()
						.update(tableName, cv,
								selection, selectionArgs);
			} else {
				ZongLiaoApplication.getInstance().getDbHelper()
						.insert(tableName, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 插入一个组成员信息
	 */
	public synchronized void insert(GroupTalkParticipant circle) {
		// No existence check is made here, so storing a pair that already exists adds another row
		// unless the schema forbids it; insertFor is the path that updates instead.
		ContentValues cv = new ContentValues();
		try {
			cv = ObjSqlReserver.getContentValuesByObj(circle);

		} catch (Exception e) {
			e.printStackTrace();
		}
		ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
	}

	/**
	 * 获取一个组成员信息
	 */
	public GroupTalkParticipant getSingleParticipant(String groupid,String userid) {
		String selection = "group_id=? AND cust_id=?";

		String[] selectionArgs = { groupid, userid };

		Cursor cursor = ZongLiaoApplication
				.getInstance()
				.getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		// Returns an empty participant when no cursor is available, but null when the pair has no
		// row.
		GroupTalkParticipant circle = new GroupTalkParticipant();
		if (cursor == null) {
			return circle;
		}
		if (cursor.getCount() > 0) {
			// Moves from before the first row onto the first row; only that row is mapped.
			cursor.moveToNext();
			int group_id = cursor.getColumnIndex("group_id");
			int name = cursor.getColumnIndex("name");
			int role = cursor.getColumnIndex("role");
			int cust_id = cursor.getColumnIndex("cust_id");
			int school_name = cursor.getColumnIndex("school_name");
			int cust_class = cursor.getColumnIndex("cust_class");

			circle.group_id = cursor.getLong(group_id);
			circle.name = cursor.getString(name);
			circle.role = cursor.getString(role);
			circle.cust_id = cursor.getLong(cust_id);
			circle.school_name = cursor.getString(school_name);
			circle.cust_class = cursor.getInt(cust_class);
		} else {
			circle = null;
		}

		cursor.close();
		return circle;
	}

	/**
	 * 根据组id和成员id，删除成员
	 */
	public synchronized void deleteParticipant(String group_id, String cust_id) {
		String selection = "group_id=? AND cust_id=?";
		String[] selectionArgs = { group_id, cust_id };
		ZongLiaoApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}

	/**
	 * 删除该群的所有成员
	 */
	public synchronized void deleteGroupParticipants(long group_id) {
		// Removes every participant row of the group in one delete.
		String selection = "group_id=? ";
		String[] selectionArgs = { group_id + "" };
		ZongLiaoApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}

	/**
	 * 根据组id更新该组成员记录的名称
	 */
	public synchronized void updateName(String group_id, String name) {
		String selection = "group_id = ?";

		String[] selectionArgs = { group_id };

		ContentValues cv = new ContentValues();
		// Only the name column is set, and it goes to every row with this group_id, so all of the
		// group's participants end up with the same stored name.
		cv.put("name", name);
		ZongLiaoApplication.getInstance().getDbHelper()
				.update(tableName, cv, selection, selectionArgs);
	}
}
