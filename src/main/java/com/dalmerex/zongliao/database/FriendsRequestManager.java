/*
 * Stores and reads friend-request notices in the FRIENDS_REQUEST table through the application's
 * shared database helper, mapping each row to and from a UserRequestEntity. saveOrUpdate is the
 * main write path: getMsgId finds an existing row for the same sender and request type, rows of
 * displaced types are deleted, and then the entity is either inserted or rewritten by _id. Reads
 * return new entities, either all rows newest first or one row by notice_id. The write methods are
 * synchronized on the manager instance, while the query methods take no lock.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.UserRequestEntity;

import java.util.ArrayList;

public class FriendsRequestManager {

	/**
	 * Table used by the helper-based methods; queryAll and getMsgId spell FRIENDS_REQUEST
	 * literally in their SQL, so a rename must touch both places.
	 */
	private final String tableName = "FRIENDS_REQUEST";

	public FriendsRequestManager() {

	}

	/**
	 * 获取所有的好友请求信息，按请求时间倒序
	 */
	public ArrayList<UserRequestEntity> queryAll() {
		// The same list is returned in both branches, so a null cursor and an empty table both
		// give an empty list, never null.
		ArrayList<UserRequestEntity> circles = new ArrayList<UserRequestEntity>();
		Cursor cursor = ZongLiaoApplication
				.getInstance()
				.getDbHelper()
				.rawQuery(
						"select * from FRIENDS_REQUEST order by request_time desc",
						null);
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserRequestEntity userEntity = new UserRequestEntity();
				userEntity._id = cursor.getInt(cursor.getColumnIndex("_id"));
				userEntity.notice_id = cursor.getLong(cursor
						.getColumnIndex("notice_id"));
				userEntity.from_cust_id = cursor.getLong(cursor
						.getColumnIndex("from_cust_id"));
				userEntity.from_cust_name = cursor.getString(cursor
						.getColumnIndex("from_cust_name"));
				userEntity.from_school_name = cursor.getString(cursor
						.getColumnIndex("from_school_name"));
				userEntity.content = cursor.getString(cursor
						.getColumnIndex("content"));
				userEntity.image_path = cursor.getString(cursor
						.getColumnIndex("image_path"));
				userEntity.request_type = cursor.getString(cursor
						.getColumnIndex("request_type"));
				userEntity.request_time = cursor.getString(cursor
						.getColumnIndex("request_time"));
				userEntity.request_status = cursor.getString(cursor
						.getColumnIndex("request_status"));
				circles.add(userEntity);
				cursor.moveToNext();
			}
			cursor.close();
			return circles;
		} else {
			return circles;
		}
	}

	/**
	 * Looks up the _id for one sender and request type; the loop overwrites _id on each row, so if
	 * several rows match the last one the cursor returns wins, and 0 means no match, which is the
	 * value saveOrUpdate tests for.
	 */
	public int getMsgId(long from_cust_id, String request_type) {
		String sql = "select _id from FRIENDS_REQUEST where (from_cust_id=?" +
		" AND request_type=?)";
		// Both arguments are bound as text, for example sender 1234 becomes "1234".
		String[] selectionArgs = { from_cust_id + "", request_type };
	
		Cursor cursor = ZongLiaoApplication.getInstance().getDbHelper()
				.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			int _id = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				_id = cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.moveToNext();
			}
			cursor.close();
			return _id;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns 1 when a row was inserted with a positive row id or an existing row was updated,
	 * otherwise 0; the update branch returns 1 without looking at updateRequestById's result.
	 */
	public int saveOrUpdate(UserRequestEntity requestEntity){
		// The lookup happens before the deletions below, which only remove rows of other request
		// types, so this id still points at a live row afterward.
		int _id  = getMsgId(requestEntity.from_cust_id, requestEntity.request_type);
		//按请求类型删除该用户的相关请求消息
		if(requestEntity.request_type.equals("8")){
			 int thisid  = getMsgId(requestEntity.from_cust_id, "28");
			 // thisid is an int, so this calls the deleteRequest(int) overload and deletes by _id,
			 // not by notice_id.
			 if(thisid >0)
				 deleteRequest(thisid);
		}else if(requestEntity.request_type.equals("10")){
			 int thisid  = getMsgId(requestEntity.from_cust_id, "8");
			 if(thisid >0)
				 deleteRequest(thisid);
			 
			 thisid  = getMsgId(requestEntity.from_cust_id, "28");
			 if(thisid >0)
				 deleteRequest(thisid);
		}
		if(_id == 0){
			long isSucess= insertRequest(requestEntity);
			return isSucess >0 ?1:0;
		}else{
			// The found id is written into the caller's entity, so that object carries the row id
			// after the call.
			requestEntity._id = _id;
			updateRequestById(requestEntity);
			return 1;
		}
	}

	/**
	 * Writes every column except _id, which the database assigns; the returned row id is what
	 * saveOrUpdate compares with 0.
	 */
	public synchronized long insertRequest(UserRequestEntity requestEntity) {
		ContentValues cv = new ContentValues();

		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("from_school_name", requestEntity.from_school_name);
		cv.put("content", requestEntity.content);
		cv.put("image_path", requestEntity.image_path);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		return ZongLiaoApplication.getInstance().getDbHelper()
				.insert(tableName, cv);
	}

	/**
	 * 根据id更新所有信息
	 */
	public synchronized boolean updateRequestById(
			UserRequestEntity requestEntity) {
		// Overwrites all columns of the row whose _id matches, so any field left unset on the
		// entity replaces the stored value.
		String selection = "_id =?";
		String[] selectionArgs = { requestEntity._id + "" };
		ContentValues cv = new ContentValues();

		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("from_school_name", requestEntity.from_school_name);
		cv.put("content", requestEntity.content);
		cv.put("image_path", requestEntity.image_path);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		return ZongLiaoApplication.getInstance().getDbHelper()
				.update(tableName, cv, selection, selectionArgs);
	}

	/**
	 * 根据notice_id更新所有信息
	 */
	public synchronized boolean updateRequest(UserRequestEntity requestEntity) {
		// Same column set as updateRequestById, but every row that shares the notice_id is
		// rewritten.
		String selection = "notice_id =?";
		String[] selectionArgs = { requestEntity.notice_id + "" };
		ContentValues cv = new ContentValues();

		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("from_school_name", requestEntity.from_school_name);
		cv.put("content", requestEntity.content);
		cv.put("image_path", requestEntity.image_path);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		return ZongLiaoApplication.getInstance().getDbHelper()
				.update(tableName, cv, selection, selectionArgs);
	}

	/**
	 * 根据notice_id删除请求
	 */
	public synchronized boolean deleteRequest(long notice_id) {
		// Deletes by notice_id; a long argument selects this overload, while an int selects the
		// _id overload below.
		String selection = "notice_id =?";

		String[] selectionArgs = { notice_id + "" };

		return ZongLiaoApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}

	public synchronized boolean deleteRequest(int _id) {
		String selection = "_id =?";
		String[] selectionArgs = { _id + "" };

		return ZongLiaoApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}
	
	/**
	 * 删除所有
	 */
	public synchronized boolean deleteAll() {
		// A null selection with no arguments removes every row of the table.
		return ZongLiaoApplication.getInstance().getDbHelper()
				.delete(tableName, null, null);
	}

	/**
	 * 根据notice_id获取一条请求数据
	 */
	public UserRequestEntity queryOneRequest(long notice_id) {
		String selection = "notice_id =?";

		String[] selectionArgs = { notice_id + "" };

		Cursor cursor = ZongLiaoApplication
				.getInstance()
				.getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		// Callers get an empty entity when the helper returns no cursor, but null when no row
		// matches, so both outcomes need handling; _id is not read from the row.
		UserRequestEntity userEntity = new UserRequestEntity();

		if (cursor == null) {
			return userEntity;
		}
		if (cursor.getCount() > 0) {
			// Only the first matching row is mapped, even if several share the notice_id.
			cursor.moveToFirst();
			userEntity.notice_id = cursor.getLong(cursor
					.getColumnIndex("notice_id"));
			userEntity.from_cust_id = cursor.getLong(cursor
					.getColumnIndex("from_cust_id"));
			userEntity.from_cust_name = cursor.getString(cursor
					.getColumnIndex("from_cust_name"));
			userEntity.from_school_name = cursor.getString(cursor
					.getColumnIndex("from_school_name"));
			userEntity.content = cursor.getString(cursor
					.getColumnIndex("content"));
			userEntity.image_path = cursor.getString(cursor
					.getColumnIndex("image_path"));
			userEntity.request_type = cursor.getString(cursor
					.getColumnIndex("request_type"));
			userEntity.request_time = cursor.getString(cursor
					.getColumnIndex("request_time"));
			userEntity.request_status = cursor.getString(cursor
					.getColumnIndex("request_status"));
		} else {
			userEntity = null;
		}

		cursor.close();
		return userEntity;
	}


}
