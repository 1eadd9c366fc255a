/*
 * Opens one writable SQLite database per user and hands out a single shared helper for it.
 * getInstance reuses that helper while the user and the connection stay the same, and builds a new
 * one otherwise. The constructor opens the database at once, and the first open of a new file runs
 * onCreate. close() shuts the database and clears the shared reference, so the next getInstance
 * reopens it. The remaining methods pass straight through to the one SQLiteDatabase, turning row
 * counts into boolean or int results.
 */
package com.evmetro.control.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个登录用户一个数据库（zongliao_<cust_id>.db），保存聊天消息、会话列表、群、群成员、好友和好友请求。
 */
public class MyDbHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	/**
	 * The one shared helper; it is read and written only under the class lock, in getInstance and
	 * close.
	 */
	private static MyDbHelper instance;

	private final String cust_id;
	/**
	 * Opened in the constructor and kept for the helper's lifetime; every query and write method
	 * goes through it.
	 */
	private SQLiteDatabase mDb;

	private MyDbHelper(Context context, String cust_id) {
		super(context, "zongliao_" + cust_id + ".db", null, DB_VERSION);
		this.cust_id = cust_id;
		// Opening here creates the file and tables on first use, so an open failure surfaces in
		// getInstance rather than on the first query.
		mDb = getWritableDatabase();
	}

	/** 同一用户返回同一个打开的库；换了用户或已关闭时重新打开 */
	public static synchronized MyDbHelper getInstance(Context context, String cust_id) {
		if (instance == null || !instance.cust_id.equals(cust_id) || !instance.mDb.isOpen()) {
			// The application context is stored instead of the caller's, so a long-lived helper
			// does not keep an activity alive.
			instance = new MyDbHelper(context.getApplicationContext(), cust_id);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new, and IF NOT EXISTS makes repeated statements
		// harmless. MSG column names equal QyxMsg's public field names and TOP_MSG's equal
		// QyxTopMsg's, which is what ObjSqlReserver's field-to-column mapping relies on.
		db.execSQL("CREATE TABLE IF NOT EXISTS MSG (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_no TEXT, msg_type TEXT, msg_id TEXT,"
				+ " chat_type INTEGER, msg_time INTEGER, msg_expire_time TEXT, chat_id INTEGER, from_cust_id INTEGER, to_cust_id INTEGER,"
				+ " category TEXT, content TEXT, content_json TEXT, send_status TEXT, file_path TEXT, file_size TEXT, file_name TEXT,"
				+ " durationTime INTEGER, video TEXT, have_read INTEGER DEFAULT 0, insert_time TEXT, latitude TEXT, longitude TEXT,"
				+ " is_sys INTEGER DEFAULT 0, from_cust_name TEXT, status_code TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS TOP_MSG (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_type INTEGER, from_cust_id INTEGER,"
				+ " from_name TEXT, content TEXT, category TEXT, msgcount INTEGER DEFAULT 0, msg_time INTEGER, is_editor INTEGER DEFAULT 0, msg_no TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS GROUP_TALK (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, name TEXT, type INTEGER,"
				+ " created_date TEXT, is_top INTEGER DEFAULT 0, is_admin INTEGER DEFAULT 0, max_count INTEGER DEFAULT 0, has_count INTEGER DEFAULT 0,"
				+ " org_type_id INTEGER DEFAULT 0, org_id INTEGER DEFAULT 0, is_sound INTEGER DEFAULT 1, is_shock INTEGER DEFAULT 1, json TEXT,"
				+ " join_status INTEGER, new_friends_count INTEGER DEFAULT 0, last_update_id INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS GROUP_TALK_CUST (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, name TEXT, role TEXT,"
				+ " cust_id INTEGER, school_name TEXT, cust_class INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS FRIENDS (_id INTEGER PRIMARY KEY AUTOINCREMENT, cust_id TEXT, display_id TEXT,"
				+ " organization_type_id INTEGER DEFAULT 0, school_name TEXT, school_id INTEGER DEFAULT 0, cust_name TEXT, cust_name_en TEXT,"
				+ " avatar TEXT, cust_class INTEGER DEFAULT 0, class_name TEXT, start_year TEXT, company_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS FRIENDS_REQUEST (_id INTEGER PRIMARY KEY AUTOINCREMENT, notice_id INTEGER, from_cust_id INTEGER,"
				+ " from_cust_name TEXT, from_school_name TEXT, content TEXT, image_path TEXT, request_type TEXT, request_time INTEGER, request_status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ORG_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER, organization_id TEXT,"
				+ " organization_name TEXT, organization_logo TEXT, admin_id TEXT, admin_name TEXT, groups_intro TEXT, jyh_number TEXT)");
	}

	/**
	 * onCreate does not run again for an existing file, so schema changes reach existing installs
	 * only through a higher DB_VERSION and steps in this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		// Closes the database first, then clears the shared reference only if it still points
		// here, so closing an older helper never drops a newer user's helper.
		super.close();
		synchronized (MyDbHelper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public SQLiteDatabase getmDb() {
		return mDb;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public Cursor select(String table) {
		return mDb.query(table, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** 返回新行的 _id，失败为 -1 */
	public long insert(String table, ContentValues values) {
		return mDb.insert(table, null, values);
	}

	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns true when at least one row changed; a where clause that matches nothing gives
		// false, not an error.
		return mDb.update(table, values, whereClause, whereArgs) > 0;
	}

	/** keys 与 values 一一对应，返回更新的行数 */
	public int update(String table, String[] keys, String[] values, String whereClause, String[] whereArgs) {
		ContentValues cv = new ContentValues();
		// keys and values are paired by index, so values must be at least as long as keys. Every
		// value is stored as text: keys {"have_read"} with values {"1"} writes "1", which SQLite's
		// INTEGER affinity converts to 1.
		for (int i = 0; i < keys.length; i++) {
			cv.put(keys[i], values[i]);
		}
		return mDb.update(table, cv, whereClause, whereArgs);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		// Returns true when at least one row was removed.
		return mDb.delete(table, whereClause, whereArgs) > 0;
	}

	public void execSQL(String sql) throws java.sql.SQLException {
		// Turns the platform's unchecked SQLException into the checked java.sql one, so callers
		// must handle it; only the message is carried over.
		try {
			mDb.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new java.sql.SQLException(e.getMessage());
		}
	}

	/** 按 orderColumn 倒序（最新在前）取 offset 之后的 size 行 */
	public Cursor queryLimit(int size, int offset, String table, String orderColumn, String where) {
		// The where text is inserted as written, with no bound arguments. For example, size 20,
		// offset 40, table MSG, orderColumn msg_time and where "chat_id=5" give "SELECT * FROM MSG
		// WHERE chat_id=5 ORDER BY msg_time DESC LIMIT 20 OFFSET 40", the third page of the 20
		// newest rows. A null where omits WHERE entirely.
		String sql = "SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY " + orderColumn + " DESC LIMIT " + size + " OFFSET " + offset;
		return mDb.rawQuery(sql, null);
	}
}
