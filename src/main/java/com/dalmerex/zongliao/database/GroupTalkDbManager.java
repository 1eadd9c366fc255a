/*
 * Keeps the GROUP_TALK table in step with GroupTalk objects, using the database helper from
 * ZongLiaoApplication for every read and write. Reads copy each cursor row field by field onto a
 * new GroupTalk, and every cursor opened here is closed before returning. Writes use ContentValues
 * or raw SQL keyed on group_id. insertFor is the upsert path: it checks queryExists first, then
 * either updates only the fields that hold real values or inserts a full row. Every writing method
 * is synchronized on the manager instance, while reads take no lock.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.selrelio.model.GroupTalk;

import java.sql.SQLException;
import java.util.ArrayList;

public class GroupTalkDbManager {

	/**
	 * Table used by every query and write here; it is also spliced directly into the raw SQL of
	 * incrSingle and clear.
	 */
	private final String tableName = "GROUP_TALK";

	/**
	 * 查询所有创建或加入的群信息
	 */
	public ArrayList<GroupTalk> queryAll() {
		ArrayList<GroupTalk> list = new ArrayList<GroupTalk>();
		// Only rows whose join_status is 2 are listed, the value marked as a normal join in
		// insertFor. The 2 is bound as the string "2", and rows come back in descending _id order.
		String seleWhere = "join_status = ?";
		String[] whereValue = new String[] { "2" };
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, seleWhere, whereValue, null, null, "_id desc");
		if (cursor == null)
			return list;
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop runs zero times and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GroupTalk group = new GroupTalk();
			int column_group_id = cursor.getColumnIndex("group_id");
			int column_name = cursor.getColumnIndex("name");
			int column_type = cursor.getColumnIndex("type");
			int column_created_date = cursor.getColumnIndex("created_date");
			int column_is_top = cursor.getColumnIndex("is_top");
			int column_is_admin = cursor.getColumnIndex("is_admin");
			int column_max_count = cursor.getColumnIndex("max_count");
			int column_has_count = cursor.getColumnIndex("has_count");
			int column_org_type_id = cursor.getColumnIndex("org_type_id");
			int column_org_id = cursor.getColumnIndex("org_id");
			int column_is_sound = cursor.getColumnIndex("is_sound");
			int column_is_shock = cursor.getColumnIndex("is_shock");
			int column_json = cursor.getColumnIndex("json");
			int column_join_status = cursor.getColumnIndex("join_status");
			int column_new_friends_count = cursor.getColumnIndex("new_friends_count");
			int column_last_update_id = cursor.getColumnIndex("last_update_id");
			// Columns are found by name, so their order in the table does not matter; group_id and
			// last_update_id are read as long.
			group.group_id = cursor.getLong(column_group_id);
			group.name = cursor.getString(column_name);
			group.type = cursor.getInt(column_type);
			group.created_date = cursor.getString(column_created_date);
			group.is_top = cursor.getInt(column_is_top);
			group.is_admin = cursor.getInt(column_is_admin);
			group.max_count = cursor.getInt(column_max_count);
			group.has_count = cursor.getInt(column_has_count);
			group.org_type_id = cursor.getInt(column_org_type_id);
			group.org_id = cursor.getInt(column_org_id);
			group.is_shock = cursor.getInt(column_is_shock);
			group.is_sound = cursor.getInt(column_is_sound);
			group.json = cursor.getString(column_json);
			group.join_status = cursor.getInt(column_join_status);
			group.new_friends_count = cursor.getInt(column_new_friends_count);
			group.last_update_id = cursor.getLong(column_last_update_id);
			list.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询本地数据库的群总条数
	 */
	public int queryCount() {
		int count = 0;
		// The count is the number of rows in the cursor from the one-argument select, and a null
		// cursor gives 0.
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 判断群是否存在
	 */
	public boolean queryExists(long group_id) {
		boolean result = false;
		String seleWhere = "group_id = ?";
		// group_id is bound as its decimal string, so 42 becomes "42". Any matching row, even more
		// than one, makes the result true.
		String[] whereValue = { group_id + "" };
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
	 * 插入或更新群信息
	 */
	public synchronized void insertFor(GroupTalk group) {
		// Because the method is synchronized, another insertFor on this instance cannot insert
		// between this existence check and the write below.
		boolean update = queryExists(group.group_id);
		ContentValues cv = new ContentValues();
		// Fields holding an unset marker are left out: an empty string, -1 for type, is_admin and
		// join_status, 0 for the two counts, and a non-positive value for the ids. On update this
		// keeps the stored column. For example, with name empty, type 3, max_count 0 and
		// join_status -1, row 42 gets type 3 but keeps its name, max_count and join_status.
		cv.put("group_id", group.group_id);
		if (!TextUtils.isEmpty(group.name))
			cv.put("name", group.name);
		if (group.type != -1)
			cv.put("type", group.type);
		if (!TextUtils.isEmpty(group.created_date))
			cv.put("created_date", group.created_date);
		if (group.is_admin != -1)
			cv.put("is_admin", group.is_admin);//我是否是群主
		if (group.max_count != 0)
			cv.put("max_count", group.max_count);//群的总人数
		if (group.has_count != 0)
			cv.put("has_count", group.has_count);//群的现有人数
		if (group.org_type_id > 0)
			cv.put("org_type_id", group.org_type_id);
		if (group.org_id > 0)
			cv.put("org_id", group.org_id);
		if (!TextUtils.isEmpty(group.json))
			cv.put("json", group.json);
		if (group.join_status != -1)
			cv.put("join_status", group.join_status);//2-正常加入
		if (group.last_update_id > 0)
			cv.put("last_update_id", group.last_update_id);
		if (update) {
			String whereClause = "group_id = ?";
			String[] whereArgs = { group.group_id + "" };
			ZongLiaoApplication.getInstance().getDbHelper().update(tableName, cv, whereClause, whereArgs);
		} else {
			// is_top, is_shock, is_sound and new_friends_count are written only on insert, so an
			// update through insertFor never changes them. last_update_id is put again
			// unconditionally, so a new row stores it even when it is 0.
			cv.put("is_top", group.is_top);
			cv.put("is_shock", group.is_shock);
			cv.put("is_sound", group.is_sound);
			cv.put("last_update_id", group.last_update_id);
			cv.put("new_friends_count", group.new_friends_count);
			ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
		}
	}

	/**
	 * 获取单条群
	 */
	public GroupTalk getSingleCircle(long group_id) {
		String seleWhere = "group_id =?";
		String[] whereValue = new String[] { group_id + "" };
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, seleWhere, whereValue, null, null, null);
		GroupTalk group = new GroupTalk();
		// Null comes back only when the helper gives no cursor. When no row matches, a GroupTalk
		// with default field values is returned, so a non-null result alone does not mean the
		// group is stored.
		if (cursor == null)
			return null;
		if (cursor.getCount() > 0) {
			// From the starting position, moveToNext lands on the first row; only that first match
			// is read, and group_id is taken from the argument.
			cursor.moveToNext();
			int column_name = cursor.getColumnIndex("name");
			int column_type = cursor.getColumnIndex("type");
			int column_created_date = cursor.getColumnIndex("created_date");
			int column_is_top = cursor.getColumnIndex("is_top");
			int column_is_admin = cursor.getColumnIndex("is_admin");
			int column_max_count = cursor.getColumnIndex("max_count");
			int column_has_count = cursor.getColumnIndex("has_count");
			int column_org_type_id = cursor.getColumnIndex("org_type_id");
			int column_org_id = cursor.getColumnIndex("org_id");
			int column_is_sound = cursor.getColumnIndex("is_sound");
			int column_is_shock = cursor.getColumnIndex("is_shock");
			int column_json = cursor.getColumnIndex("json");
			int column_join_status = cursor.getColumnIndex("join_status");
			int column_new_friends_count = cursor.getColumnIndex("new_friends_count");
			int column_last_update_id = cursor.getColumnIndex("last_update_id");
			group.group_id = group_id;
			group.name = cursor.getString(column_name);
			group.type = cursor.getInt(column_type);
			group.created_date = cursor.getString(column_created_date);
			group.is_top = cursor.getInt(column_is_top);
			group.is_admin = cursor.getInt(column_is_admin);
			group.max_count = cursor.getInt(column_max_count);
			group.has_count = cursor.getInt(column_has_count);
			group.org_type_id = cursor.getInt(column_org_type_id);
			group.org_id = cursor.getInt(column_org_id);
			group.is_sound = cursor.getInt(column_is_sound);
			group.is_shock = cursor.getInt(column_is_shock);
			group.json = cursor.getString(column_json);
			group.join_status = cursor.getInt(column_join_status);
			group.new_friends_count = cursor.getInt(column_new_friends_count);
			group.last_update_id = cursor.getLong(column_last_update_id);
		}
		cursor.close();
		return group;
	}

	/**
	 * 更新群的某个字段
	 */
	public synchronized void updateSingle(long group_id, String key, String value) {
		String seleWhere = "group_id =?";
		String[] whereValue = new String[] { group_id + "" };
		String[] keys = new String[] { key };
		String[] values = new String[] { value };
		// value goes through as a String whatever the column type, and the returned row count is
		// only logged.
		int a = ZongLiaoApplication.getInstance().getDbHelper().update(tableName, keys, values, seleWhere, whereValue);
		Log.e("修改值", "--?" + a);
	}

	/*
	 * 将群的某个字段增加指定值
	 */
	public synchronized void incrSingle(long group_id, String key, int value) {
		// key is spliced in as a column name and value is added in SQL. For example, key
		// new_friends_count, value 1 and group 42 give "update GROUP_TALK set
		// new_friends_count=new_friends_count+1 where group_id=42"; a negative value subtracts.
		String sql = "update " + tableName + " set " + key + "=" + key + "+" + value + " where group_id=" + group_id;
		try {
			ZongLiaoApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新群提示设置
	 */
	public synchronized void updateNewMsgTipSetting(long group_id, int is_sound, int is_shock, int is_top) {
		String seleWhere = "group_id =?";
		String[] whereValue = { group_id + "" };
		String[] keys = { "is_sound", "is_shock", "is_top" };
		// Each flag is turned into a string, so 1 becomes "1", to fit the string-array update
		// overload.
		String[] values = { is_sound + "", is_shock + "", is_top + "" };
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, keys, values, seleWhere, whereValue);
	}

	/**
	 * 删除群
	 */
	public synchronized void deleteCircle(long group_id) {
		String seleWhere = "group_id =?";
		String[] whereValue = { group_id + "" };
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, seleWhere, whereValue);
	}

	/**
	 * 清空表
	 */
	public synchronized void clear() {
		// Removes every row but keeps the table.
		String sql = "DELETE FROM " + tableName;
		try {
			ZongLiaoApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
