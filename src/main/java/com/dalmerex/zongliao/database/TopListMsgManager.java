/*
 * Keeps the conversation list in the TOP_MSG table through the application's db helper. Every
 * single-row operation matches on keyWhere, with keyArgs as the arguments. Writes go through
 * toValues or a small ContentValues and are synchronized on this instance, so writes made through
 * one manager never interleave. Reads are not synchronized. They build QyxTopMsg objects from the
 * cursor, newest first.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evmetro.control.protocol.QyxTopMsg;
import com.dalmerex.zongliao.ZongLiaoApplication;

import java.util.ArrayList;

/**
 * 会话列表（TOP_MSG 表）：每个会话一行，由 (from_cust_id, chat_type) 确定；单聊时 from_cust_id 为对方 id，
 * 群聊时为 chat_id。
 */
public class TopListMsgManager {

	private final String tableName = "TOP_MSG";
	/**
	 * Every single-conversation query and write uses this clause, so a row is found only when both
	 * id and chat_type match.
	 */
	private final String keyWhere = "from_cust_id=? AND chat_type=?";

	private String[] keyArgs(long id, int chat_type) {
		// Both values are passed as text: id 42 with chat_type 2 gives {"42", "2"}.
		return new String[] { id + "", chat_type + "" };
	}

	/**
	 * 所有会话，最近的在前
	 */
	public ArrayList<QyxTopMsg> query() {
		return queryList(null, null);
	}

	/**
	 * 可转发的会话（单聊和群聊），最近的在前
	 */
	public ArrayList<QyxTopMsg> queryChat() {
		// Rows of other chat types are left out of this list.
		return queryList("chat_type=? OR chat_type=?", new String[] { "1", "2" });
	}

	private ArrayList<QyxTopMsg> queryList(String where, String[] args) {
		ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
		// Newest first by msg_time. When two rows have the same time, the higher _id, meaning the
		// later insert, comes first.
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, where, args, null, null, "msg_time desc, _id desc");
		if (cursor == null)
			return list;
		// Columns are looked up by name, so the order of columns in the table does not matter.
		while (cursor.moveToNext()) {
			QyxTopMsg msg = new QyxTopMsg();
			msg.chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
			msg.from_cust_id = cursor.getLong(cursor.getColumnIndex("from_cust_id"));
			msg.from_name = cursor.getString(cursor.getColumnIndex("from_name"));
			msg.content = cursor.getString(cursor.getColumnIndex("content"));
			msg.category = cursor.getString(cursor.getColumnIndex("category"));
			msg.msgcount = cursor.getInt(cursor.getColumnIndex("msgcount"));
			msg.msg_time = cursor.getLong(cursor.getColumnIndex("msg_time"));
			msg.is_editor = cursor.getInt(cursor.getColumnIndex("is_editor"));
			msg.msg_no = cursor.getString(cursor.getColumnIndex("msg_no"));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * Writes every column except from_name, which is written only when present, including the
	 * msgcount passed in.
	 */
	private ContentValues toValues(QyxTopMsg msg) {
		ContentValues cv = new ContentValues();
		cv.put("chat_type", msg.chat_type);
		cv.put("from_cust_id", msg.from_cust_id);
		cv.put("content", msg.content);
		cv.put("category", msg.category);
		cv.put("msgcount", msg.msgcount);
		cv.put("msg_time", msg.msg_time);
		cv.put("is_editor", msg.is_editor);
		cv.put("msg_no", msg.msg_no);
		// 没有名称时保留原来的名称
		if (msg.from_name != null && msg.from_name.length() > 0)
			cv.put("from_name", msg.from_name);
		return cv;
	}

	/**
	 * 会话已存在则更新（未读数为传入值），否则新增
	 */
	public synchronized void saveOrUpdate(QyxTopMsg msg) {
		ContentValues cv = toValues(msg);
		// Tries an update first and inserts only when the helper's update returns false. Because
		// the method is synchronized, two calls on this instance cannot both insert the same
		// conversation.
		if (!ZongLiaoApplication.getInstance().getDbHelper().update(tableName, cv, keyWhere, keyArgs(msg.from_cust_id, msg.chat_type))) {
			ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
		}
	}

	public synchronized void update(QyxTopMsg msg) {
		// Unlike saveOrUpdate, this never inserts: if no row matches, nothing changes.
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, toValues(msg), keyWhere, keyArgs(msg.from_cust_id, msg.chat_type));
	}

	public synchronized void updateName(long id, String name, int chat_type) {
		// The name is written exactly as given, even when it is empty or null.
		updateField(id, chat_type, "from_name", name);
	}

	/**
	 * 最后一条消息变化后（如删除消息）更新摘要、类型和时间
	 */
	public synchronized void updateLast(long id, int chat_type, QyxTopMsg msg) {
		// Touches only the summary, the category and the time; the unread count and the name stay
		// as they were.
		ContentValues cv = new ContentValues();
		cv.put("content", msg.content);
		cv.put("category", msg.category);
		cv.put("msg_time", msg.msg_time);
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, cv, keyWhere, keyArgs(id, chat_type));
	}

	public synchronized void updateField(long id, int chat_type, String key, String value) {
		ContentValues cv = new ContentValues();
		// The value is stored as a string. SQLite's column affinity decides how it is then kept,
		// as with the "0" used for msgcount.
		cv.put(key, value);
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, cv, keyWhere, keyArgs(id, chat_type));
	}

	public synchronized void deleteByMsg(long id, int chat_type) {
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, keyWhere, keyArgs(id, chat_type));
	}

	/**
	 * 清零未读数
	 */
	public synchronized void clearByMsg(long id, int chat_type) {
		// Sets the count to 0 rather than deleting the row, so the conversation stays in the list.
		updateField(id, chat_type, "msgcount", "0");
	}

	/**
	 * 清空会话列表
	 */
	public synchronized void clearEmpty() {
		// With a null where clause, every row of the table is deleted.
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, null, null);
	}

	/**
	 * 会话名称，没有该会话时为空串
	 */
	public String queryMsgName(long id, int chat_type) {
		return queryColumn(id, chat_type, "from_name");
	}

	/**
	 * 未读数（文本），没有该会话时为空串
	 */
	public String queryMsgById(long id, int chat_type) {
		return queryColumn(id, chat_type, "msgcount");
	}

	/**
	 * Reads one column of the matching row. It returns "" when the cursor is null, when no row
	 * matches, or when the value is SQL NULL, so callers cannot tell those cases from a stored
	 * empty string.
	 */
	private String queryColumn(long id, int chat_type, String column) {
		String value = "";
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, new String[] { column }, keyWhere, keyArgs(id, chat_type), null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0))
				value = cursor.getString(0);
			cursor.close();
		}
		return value;
	}
}
