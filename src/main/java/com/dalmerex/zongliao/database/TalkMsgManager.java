/*
 * Reads and writes chat message rows in the local MSG table through the application's shared
 * database helper, mapping each row to and from QyxMsg. Reads pick either a one-to-one
 * conversation, matching both sender and receiver directions when the chat id is 0, or a group
 * chat by chat_id. The paged read reverses cursor order and inserts timestamp divider entries for
 * display. The other reads return plain messages or only the latest row. Every write method is
 * synchronized on the instance, so the insert's duplicate check and this manager's updates and
 * deletes never interleave.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evmetro.control.database.ObjSqlReserver;
import com.evmetro.control.protocol.QyxMsg;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.view.entity.EliteMsgView;
import com.selrelio.model.PageData;

import java.sql.SQLException;
import java.util.ArrayList;

public class TalkMsgManager
{
	/**
	 * Table name used by every query, insert, update and delete in this class.
	 */
	private final String tableName = "MSG"; // 消息

	public TalkMsgManager()
	{

	}

	/**
	 * 分页查询聊天消息记录
	 */
	public PageData queryMsg(int size, int offset, long fromId, long toId, long chatId)
	{
		String whereStr;

		// A chatId of 0 selects a one-to-one chat by matching rows sent either way between fromId
		// and toId; any other value selects by chat_id alone and ignores both ids.
		if (chatId == 0)
		{
			whereStr = " (from_cust_id=" + fromId + " AND to_cust_id=" + toId + ") || (from_cust_id=" + toId + " AND to_cust_id=" + fromId
					+ ")";
		}
		else
		{
			whereStr = " (chat_id=" + chatId + ")";
		}

		// Fetches at most size rows starting at offset, with "_id" handed to the helper as the
		// ordering column; the divider arithmetic below treats msg_time as falling from row to
		// row.
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().queryLimit(size, offset, tableName, "_id", whereStr);

		ArrayList<EliteMsgView> list = new ArrayList<EliteMsgView>();
		// Besides the list, PageData records time_msg_count, the number of divider entries added,
		// so callers can tell how many list items are real messages.
		PageData pageData = new PageData();
		if (cursor != null)
		{
			// Reference time for divider placement; 0 means unset, so the first row's msg_time
			// becomes the reference.
			long pre_msg_time = 0;

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				QyxMsg eliteMsg = new QyxMsg();

				// Column indexes are looked up again for every row, and each getter below reads
				// from the index found for its column name.
				int _id = cursor.getColumnIndex("_id");
				int msg_no = cursor.getColumnIndex("msg_no");
				int msg_type = cursor.getColumnIndex("msg_type");
				int msg_id = cursor.getColumnIndex("msg_id");
				int chat_type = cursor.getColumnIndex("chat_type");
				int msg_time = cursor.getColumnIndex("msg_time");
				int msg_expire_time = cursor.getColumnIndex("msg_expire_time");
				int chat_id = cursor.getColumnIndex("chat_id");
				int from_cust_id = cursor.getColumnIndex("from_cust_id");
				int to_cust_id = cursor.getColumnIndex("to_cust_id");
				int category = cursor.getColumnIndex("category");
				int content = cursor.getColumnIndex("content");
				int send_status = cursor.getColumnIndex("send_status");
				int file_path = cursor.getColumnIndex("file_path");
				int file_size = cursor.getColumnIndex("file_size");
				int durationTime = cursor.getColumnIndex("durationTime");
				int video = cursor.getColumnIndex("video");
				int have_read = cursor.getColumnIndex("have_read");
				int insert_time = cursor.getColumnIndex("insert_time");
				int latitude = cursor.getColumnIndex("latitude");
				int longitude = cursor.getColumnIndex("longitude");
				int is_sys = cursor.getColumnIndex("is_sys");
				int from_cust_name = cursor.getColumnIndex("from_cust_name");
				int file_name = cursor.getColumnIndex("file_name");

				eliteMsg._id = cursor.getInt(_id);
				eliteMsg.msg_no = cursor.getString(msg_no);
				eliteMsg.msg_type = cursor.getString(msg_type);
				eliteMsg.msg_id = cursor.getString(msg_id);
				eliteMsg.chat_type = cursor.getInt(chat_type);
				eliteMsg.msg_time = cursor.getLong(msg_time);
				eliteMsg.msg_expire_time = cursor.getString(msg_expire_time);
				eliteMsg.chat_id = cursor.getLong(chat_id);
				eliteMsg.from_cust_id = cursor.getLong(from_cust_id);
				eliteMsg.to_cust_id = cursor.getLong(to_cust_id);
				eliteMsg.category = cursor.getString(category);
				eliteMsg.content = cursor.getString(content);
				eliteMsg.send_status = cursor.getString(send_status);
				eliteMsg.file_path = cursor.getString(file_path);
				eliteMsg.file_size = cursor.getString(file_size);
				eliteMsg.durationTime = cursor.getInt(durationTime);
				eliteMsg.video = cursor.getString(video);
				eliteMsg.have_read = cursor.getInt(have_read);
				eliteMsg.insert_time = cursor.getString(insert_time);
				eliteMsg.latitude = cursor.getString(latitude);
				eliteMsg.longitude = cursor.getString(longitude);
				eliteMsg.is_sys = cursor.getInt(is_sys);
				eliteMsg.from_cust_name = cursor.getString(from_cust_name);
				eliteMsg.file_name = cursor.getString(file_name);

				EliteMsgView eliteView = new EliteMsgView();
				eliteView.is_playing = false;
				eliteView.is_loading = false;
				eliteView.msg = eliteMsg;

				// If a row's msg_time is itself 0, the reference stays unset and the next row with
				// a nonzero time sets it.
				if (pre_msg_time == 0)
				{
					pre_msg_time = eliteMsg.msg_time;
				}
				
				// A divider is added whenever a row is at least 300 msg_time units below the last
				// reference. For rows 1000, 900 and 600, only the third (1000 - 600 = 400) adds
				// one. That divider is stamped 1000 and goes in before 600 does, so it heads the
				// group 900, 1000; the reference becomes 600.
				long delt_time = (pre_msg_time - eliteMsg.msg_time);

				if (delt_time >= 300)
				{
					EliteMsgView eliteViewTime = new EliteMsgView();
					QyxMsg eliteMsgTime = new QyxMsg();
					eliteMsgTime.category = "-1";
					eliteMsgTime.msg_time = pre_msg_time;

					eliteViewTime.is_playing = false;
					eliteViewTime.is_loading = false;
					eliteViewTime.msg = eliteMsgTime;
					list.add(0, eliteViewTime);
					pre_msg_time = eliteMsg.msg_time;
					pageData.time_msg_count++;
				}
				// Prepending each row reverses cursor order, so rows arriving newest first end up
				// oldest first in the list.
				list.add(0, eliteView);
				
				cursor.moveToNext();
			}

			// 加时间
			if (!list.isEmpty())
			{
				// After the loop the head of the list is the last row read. Unless it is already a
				// divider, one stamped with the current reference is put in front, so a non-empty
				// page always opens with a timestamp. For rows 1000 and 900 no divider was added
				// in the loop, the reference is still 1000, and the list becomes D1000, 900, 1000.
				if (!list.get(0).msg.category.equals("-1"))
				{
					EliteMsgView eliteViewTime = new EliteMsgView();
					QyxMsg eliteMsgTime = new QyxMsg();
					eliteMsgTime.category = "-1";
					eliteMsgTime.msg_time = pre_msg_time;

					eliteViewTime.is_playing = false;
					eliteViewTime.is_loading = false;
					eliteViewTime.msg = eliteMsgTime;
					list.add(0, eliteViewTime);
					pageData.time_msg_count++;
				}
			}

			pageData.setList(list);
			// When the cursor is null, this block is skipped and the returned PageData never has
			// its list set.
			cursor.close();
		}

		return pageData;
	}

	/**
	 * 查询最近的若干条聊天消息记录
	 */
	public ArrayList<QyxMsg> queryChatLastMsgs(long fromId, long toId, long chatId, int msg_count)
	{
		String whereStr;

		if (chatId == 0)
		{
			whereStr = " (from_cust_id=" + fromId + " AND to_cust_id=" + toId + ") || (from_cust_id=" + toId + " AND to_cust_id=" + fromId
					+ ")";
		}
		else
		{
			whereStr = " (chat_id=" + chatId + ")";
		}

		// Takes the newest msg_count rows by _id; prepending at each step flips them back. With
		// _id 7 to 10 and msg_count 3, the cursor gives 10, 9, 8 and the list is 8, 9, 10.
		String sql = "select * from " + tableName + " where " + whereStr + " order by _id desc limit " + msg_count;
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().rawQuery(sql, null);
		ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();

		// A null cursor yields an empty list.
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				QyxMsg eliteMsg = new QyxMsg();

				int _id = cursor.getColumnIndex("_id");
				int msg_no = cursor.getColumnIndex("msg_no");
				int msg_type = cursor.getColumnIndex("msg_type");
				int msg_id = cursor.getColumnIndex("msg_id");
				int chat_type = cursor.getColumnIndex("chat_type");
				int msg_time = cursor.getColumnIndex("msg_time");
				int msg_expire_time = cursor.getColumnIndex("msg_expire_time");
				int chat_id = cursor.getColumnIndex("chat_id");
				int from_cust_id = cursor.getColumnIndex("from_cust_id");
				int to_cust_id = cursor.getColumnIndex("to_cust_id");
				int category = cursor.getColumnIndex("category");
				int content = cursor.getColumnIndex("content");
				int send_status = cursor.getColumnIndex("send_status");
				int file_path = cursor.getColumnIndex("file_path");
				int file_size = cursor.getColumnIndex("file_size");
				int durationTime = cursor.getColumnIndex("durationTime");
				int video = cursor.getColumnIndex("video");
				int have_read = cursor.getColumnIndex("have_read");
				int insert_time = cursor.getColumnIndex("insert_time");
				int latitude = cursor.getColumnIndex("latitude");
				int longitude = cursor.getColumnIndex("longitude");
				int is_sys = cursor.getColumnIndex("is_sys");
				int from_cust_name = cursor.getColumnIndex("from_cust_name");
				int file_name = cursor.getColumnIndex("file_name");

				eliteMsg._id = cursor.getInt(_id);
				eliteMsg.msg_no = cursor.getString(msg_no);
				eliteMsg.msg_type = cursor.getString(msg_type);
				eliteMsg.msg_id = cursor.getString(msg_id);
				eliteMsg.chat_type = cursor.getInt(chat_type);
				eliteMsg.msg_time = cursor.getLong(msg_time);
				eliteMsg.msg_expire_time = cursor.getString(msg_expire_time);
				eliteMsg.chat_id = cursor.getLong(chat_id);
				eliteMsg.from_cust_id = cursor.getLong(from_cust_id);
				eliteMsg.to_cust_id = cursor.getLong(to_cust_id);
				eliteMsg.category = cursor.getString(category);
				eliteMsg.content = cursor.getString(content);
				eliteMsg.send_status = cursor.getString(send_status);
				eliteMsg.file_path = cursor.getString(file_path);
				eliteMsg.file_size = cursor.getString(file_size);
				eliteMsg.durationTime = cursor.getInt(durationTime);
				eliteMsg.video = cursor.getString(video);
				eliteMsg.have_read = cursor.getInt(have_read);
				eliteMsg.insert_time = cursor.getString(insert_time);
				eliteMsg.latitude = cursor.getString(latitude);
				eliteMsg.longitude = cursor.getString(longitude);
				eliteMsg.is_sys = cursor.getInt(is_sys);
				eliteMsg.from_cust_name = cursor.getString(from_cust_name);
				eliteMsg.file_name = cursor.getString(file_name);

				list.add(0, eliteMsg);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * 查询最后一条消息记录
	 */
	public QyxMsg queryChatLast(long from_cust_id, long to_cust_id, long chat_id)
	{
		QyxMsg eliteMsg = null;
		Cursor cursor;

		// Uses the same two-way or chat_id condition as the paged query, asking the helper for a
		// single row.
		if (chat_id == 0)
		{
			cursor = ZongLiaoApplication.getInstance().getDbHelper().queryLimit(1, 0, tableName, "_id", " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + ") || (from_cust_id=" + to_cust_id + " AND to_cust_id=" + from_cust_id + ")");
		}
		else
		{
			cursor = ZongLiaoApplication.getInstance().getDbHelper().queryLimit(1, 0, tableName, "_id", " (chat_id=" + chat_id + ")");
		}

		if (cursor != null)
		{
			// Only insert_time, content and category are filled; null is returned when no row
			// matches or the cursor is null.
			if (cursor.moveToLast())
			{
				eliteMsg = new QyxMsg();
				int insert_time = cursor.getColumnIndex("insert_time");
				int content = cursor.getColumnIndex("content");
				int category = cursor.getColumnIndex("category");
				eliteMsg.insert_time = cursor.getString(insert_time);
				eliteMsg.content = cursor.getString(content);
				eliteMsg.category = cursor.getString(category);
			}
			cursor.close();
		}
		return eliteMsg;
	}

	/**
	 * 插入消息记录
	 */
	public synchronized long insertMsg(QyxMsg msg, boolean is_local_msg)
	{
		ContentValues cv = new ContentValues();
		long id = 0;
		// 加个判断是否收过这条消息
		try
		{
			// If conversion throws, cv remains the empty ContentValues created above, and the
			// insert below still runs with it.
			cv = ObjSqlReserver.getContentValuesByObj(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Only messages without a table row id (_id of 0) are inserted; for any other message
		// nothing is written and 0 is returned.
		if (msg._id == 0)
		{
			// Local messages are inserted directly; received ones are skipped when a row with the
			// same msg_id exists, so a repeated delivery is stored once. Being synchronized, the
			// check and the insert act as one step against this instance's other write methods.
			if (is_local_msg)
			{
				id = ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
			}
			else if (!queryExists(msg.msg_id))
			{
				id = ZongLiaoApplication.getInstance().getDbHelper().insert(tableName, cv);
			}
		}
		// Holds the row id returned by the helper's insert, or 0 when the insert was skipped.
		return id;
	}

	/**
	 * 查询该消息ID是否存在
	 */
	public boolean queryExists(String id)
	{
		boolean result = false;
		// The id is passed as a bound argument rather than spliced into the SQL text.
		String selection = "msg_id = ?";
		String[] selectionArgs = { id };
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		if (cursor != null)
		{
			// Any matching row, one or more, counts as existing.
			if (cursor.getCount() > 0)
			{
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 删除指定消息
	 */
	public synchronized void deleteMsg(QyxMsg msg)
	{
		// Matches on the local row id, so msg._id must hold the id the row has in this table.
		String where = "_id=?";
		String[] whereValue = { msg._id + "" };
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}

	/**
	 * 删除指定圈子的全部消息
	 */
	public synchronized void deleteCircleAllMsg(long circle_id)
	{
		// Removes every row whose chat_id equals the circle id, whatever its sender.
		String where = "chat_id=?";
		String[] whereValue = { circle_id + "" };
		ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}
	
    /**
     * 清空MSG表
     */
    public synchronized void clearEmpty()
    {
    	// A null where clause removes every row in the table.
    	ZongLiaoApplication.getInstance().getDbHelper().delete(tableName, null, null);
    }

	/**
	 * 删除与指定好友的单聊消息
	 */
	public synchronized void deleteSingleChatMsg(long from_cust_id, long to_cust_id)
	{
		// Both directions are limited to chat_id=0, so group messages exchanged between the same
		// two users are kept.
		String whereStr = " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id
				+ " AND chat_id=0) or (from_cust_id=" + to_cust_id + " AND to_cust_id=" + from_cust_id + " AND chat_id=0)";

		// No space follows "where"; the clause relies on whereStr beginning with one.
		String sql = "delete from " + tableName + " where" + whereStr;

		try
		{
			ZongLiaoApplication.getInstance().getDbHelper().execSQL(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息内容、发送状态和文件大小
	 */
	public synchronized int updateMsg(QyxMsg msg)
	{
		int count = 0;
		// 1.内容
		// 2.发送状态
		// 3.文件大小

		String[] updateKey = new String[3];
		String[] updateValue = new String[3];

		// Keys and values are parallel arrays: entry i of one pairs with entry i of the other, so
		// both must change together.
		updateKey[0] = "content";
		updateValue[0] = msg.content;

		updateKey[1] = "send_status";
		updateValue[1] = msg.send_status;

		updateKey[2] = "file_size";
		updateValue[2] = msg.file_size;

		String where = "_id=?";
		String[] whereValue = { msg._id + "" };
		// Returns the count that the helper's update reports for rows matching this _id.
		count = ZongLiaoApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}

	/**
	 * 更新发送状态
	 */
	public synchronized int updateMsgSendStatus(String cust_id, long msg_no, String send_status, long msg_time)
	{
		int count = 0;

		String[] updateKey = new String[2];
		String[] updateValue = new String[2];

		updateKey[0] = "send_status";
		updateValue[0] = send_status;

		updateKey[1] = "msg_time";
		updateValue[1] = msg_time + "";

		// The row is chosen by msg_no plus sender id rather than by _id; msg_time is written as
		// its decimal string, so 1234 is stored as "1234".
		String where = "msg_no=? AND from_cust_id=?";
		String[] whereValue = { msg_no + "", cust_id };

		count = ZongLiaoApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
		return count;
	}

	/**
	 * 更新文件路径
	 */
	public synchronized void updateMsgFilePath(long _id, String file_path)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];

		updateKey[0] = "file_path";
		updateValue[0] = file_path;

		// Only the file_path column of the row with this _id changes.
		String where = "_id=?";
		String[] whereValue = { _id + "" };
		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
	}

	/**
	 * 更新已读
	 */
	public synchronized void updateMsgHaveRead(long _id, String have_read)
	{
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];

		updateKey[0] = "have_read";
		// have_read is written from a string here, while the read methods load it with getInt.
		updateValue[0] = have_read;

		String where = "_id=?";
		String[] whereValue = { _id + "" };

		ZongLiaoApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
	}

	/**
	 * 将所有发送中的消息更新为发送失败
	 */
	public synchronized void updateAllMsgSendFail()
	{
		String[] updateKey = { "send_status" };
		// Every row whose send_status is the empty string is set to "n".
		String[] updateValue = { "n" };
		String where = "send_status=? ";
		String[] whereValue = { "" };
		try
		{
			// The update is skipped when the helper is null, and any exception is discarded, so
			// this method never throws.
			if (ZongLiaoApplication.getInstance().getDbHelper() != null)
			{
				ZongLiaoApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
			}
		}
		catch (Exception e)
		{
		}
	}
}
