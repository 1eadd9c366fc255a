/*
 * Stores and reads Groups beans in the ORG_INFO table through the application's shared database
 * helper. Readers copy the same eight columns from a cursor onto a Groups object, and writers put
 * those columns into ContentValues. Rows are matched by chat_id everywhere except updateGroups,
 * which matches organization_id. Writes are synchronized on the manager instance. insertGroups
 * does no existence check, so preventing duplicate rows is up to the caller, for example through
 * queryExists.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.selrelio.chat.common.tran.bean.Groups;

import java.util.ArrayList;

public class GroupsDbManager {

	private final String tableName = "ORG_INFO";

	/**
	 * 查询所有群信息
	 */
	public ArrayList<Groups> queryAll() {
		ArrayList<Groups> list = new ArrayList<Groups>();
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName);
		if (cursor == null)
			return list;
		// An empty cursor skips the loop and yields an empty list; the stored column groups_intro
		// feeds setGroup_intro.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Groups group = new Groups();
			group.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
			group.setOrganization_id(cursor.getString(cursor.getColumnIndex("organization_id")));
			group.setOrganization_name(cursor.getString(cursor.getColumnIndex("organization_name")));
			group.setOrganization_logo(cursor.getString(cursor.getColumnIndex("organization_logo")));
			group.setAdmin_id(cursor.getString(cursor.getColumnIndex("admin_id")));
			group.setAdmin_name(cursor.getString(cursor.getColumnIndex("admin_name")));
			group.setGroup_intro(cursor.getString(cursor.getColumnIndex("groups_intro")));
			group.setJyh_number(cursor.getString(cursor.getColumnIndex("jyh_number")));
			list.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取单条群
	 */
	public Groups getSingleCircle(String chat_id) {
		String seleWhere = "chat_id =?";
		String[] whereValue = new String[] { chat_id };
		Groups group = new Groups();
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, seleWhere, whereValue, null, null, null);
		// A null cursor yields an empty Groups, while a cursor with no matching row yields null
		// below.
		if (cursor == null)
			return group;
		if (cursor.getCount() > 0) {
			// Only the first matching row is read.
			cursor.moveToNext();
			group.setChat_id(cursor.getInt(cursor.getColumnIndex("chat_id")));
			group.setOrganization_id(cursor.getString(cursor.getColumnIndex("organization_id")));
			group.setOrganization_name(cursor.getString(cursor.getColumnIndex("organization_name")));
			group.setOrganization_logo(cursor.getString(cursor.getColumnIndex("organization_logo")));
			group.setAdmin_id(cursor.getString(cursor.getColumnIndex("admin_id")));
			group.setAdmin_name(cursor.getString(cursor.getColumnIndex("admin_name")));
			group.setGroup_intro(cursor.getString(cursor.getColumnIndex("groups_intro")));
			group.setJyh_number(cursor.getString(cursor.getColumnIndex("jyh_number")));
		} else
			group = null;
		cursor.close();
		return group;
	}

	public synchronized void insertGroups(Groups groups) {
		ContentValues cv = new ContentValues();
		// chat_id is written as a Long, while both readers above take it back with getInt.
		cv.put("chat_id", Long.valueOf(groups.getChat_id()));
		cv.put("organization_id", groups.getOrganization_id());
		cv.put("organization_name", groups.getOrganization_name());
		cv.put("organization_logo", groups.getOrganization_logo());
		cv.put("admin_id", groups.getAdmin_id());
		cv.put("admin_name", groups.getAdmin_name());
		cv.put("groups_intro", groups.getGroup_intro());
		cv.put("jyh_number", groups.getJyh_number());
		ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
	}
	
	/**
	 * Overwrites name, logo, intro and number on every row whose organization_id equals the
	 * argument named group_id. A null argument goes into the values as null rather than being
	 * skipped.
	 */
	public synchronized void updateGroups(String organization_logo, String organization_name, String jyh_number, String groups_intro, String group_id) {
		ContentValues cv = new ContentValues();
		cv.put("organization_name", organization_name);
		cv.put("organization_logo", organization_logo);
		cv.put("groups_intro", groups_intro);
		cv.put("jyh_number", jyh_number);
		String[] selectWhere = new String[] { group_id };
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, cv, "organization_id=? ", selectWhere);
	}

	/**
	 * 判断群是否存在
	 */
	public boolean queryExists(String chat_id) {
		// chat_id is bound as given; any matching row makes the result true, and a null cursor
		// gives false.
		boolean result = false;
		String seleWhere = "chat_id = ?";
		String[] whereValue = { chat_id };
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, seleWhere, whereValue, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据chat_id删除群的记录
	 */
	public synchronized void deleteCircleAllMsg(String chat_id) {
		// Every ORG_INFO row with this chat_id is removed.
		String whereClause = "chat_id=?";
		String[] whereValue = { chat_id };
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, whereClause, whereValue);
	}
}
