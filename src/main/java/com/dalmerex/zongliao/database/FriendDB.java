/*
 * Reads and writes rows of the FRIENDS table in the app's shared database, keyed by cust_id.
 * Saving works as an upsert: updateFriend first tries an UPDATE on the cust_id and inserts only
 * when no row matched, and updateFriends runs that for a whole list inside one transaction. The
 * write methods are static synchronized, so they share the class lock and never overlap; the two
 * read methods take no lock. Reads map each column back into a FriendEntity by column name.
 */
package com.dalmerex.zongliao.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmetro.control.database.MyDbHelper;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.FriendEntity;

import java.util.ArrayList;

public class FriendDB {

    /**
     * Returns how many rows were newly inserted; friends that already existed are updated but add
     * 0. Example: a list of 3 where one cust_id is already stored returns 2. An empty list commits
     * nothing and returns 0.
     */
    public synchronized static int updateFriends(ArrayList<FriendEntity> friendList) {
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        SQLiteDatabase SqlDb = dbHelper.getmDb();
        int result = 0;
        SqlDb.beginTransaction();
        try {
            for (FriendEntity friend : friendList) {
                // The synchronized updateFriend re-enters the class lock this method already
                // holds, which Java allows. It uses the same database object, so its writes join
                // this transaction.
                result += updateFriend(friend);
            }
            // If any updateFriend call throws, this line is skipped, and endTransaction rolls back
            // every change made in the loop.
            SqlDb.setTransactionSuccessful();
        } finally {
            SqlDb.endTransaction();
        }
        return result;
    }

    public synchronized static int updateFriend(FriendEntity friend) {
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        SQLiteDatabase SqlDb = dbHelper.getmDb();
        ContentValues itemValues = new ContentValues();
        itemValues.put("cust_id", friend.custId);
        // displayId must be non-null here, because toString() is called on it.
        itemValues.put("display_id", friend.displayId.toString());
        itemValues.put("organization_type_id", friend.organizationTypeId);
        itemValues.put("school_name", friend.schoolName);
        itemValues.put("school_id", friend.schoolID);
        itemValues.put("cust_name", friend.custName);
        itemValues.put("cust_name_en", friend.custNameEn);
        itemValues.put("avatar", friend.avatar);
        itemValues.put("cust_class", friend.cust_class);
        itemValues.put("class_name", friend.className);
        itemValues.put("start_year", friend.startYear);
        itemValues.put("company_name", friend.companyName);

        // update returns the number of rows changed; 0 means no row has this cust_id, so the
        // values are inserted instead.
        int count = SqlDb.update("FRIENDS", itemValues, "cust_id=?",
                new String[]{friend.custId});
        if (count == 0) {
            // insert returns -1 on failure, so a failed insert returns 0, the same result as a
            // successful update.
            if (SqlDb.insert("FRIENDS", null, itemValues) != -1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sets the single column named by key on the row whose cust_id is fid. When no row matches,
     * nothing changes, and the method returns true whatever update reports.
     */
    public synchronized static boolean updateFriend(String fid, String key, String newValue) {
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        SQLiteDatabase SqlDb = dbHelper.getmDb();
        ContentValues itemValues = new ContentValues();
        itemValues.put(key, newValue);
        SqlDb.update("FRIENDS", itemValues, "cust_id=?",
                new String[]{fid});
        return true;
    }

    public synchronized static void deleteFriend(String fid) {
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        SQLiteDatabase SqlDb = dbHelper.getmDb();
        // Deleting a cust_id that is not stored changes nothing and raises no error.
        SqlDb.delete("FRIENDS", "cust_id=?",
                new String[]{fid});
    }

    public static ArrayList<FriendEntity> getFriends() {
        ArrayList<FriendEntity> result = new ArrayList<FriendEntity>();
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        SQLiteDatabase SqlDb = dbHelper.getmDb();
        // Selects all columns with no ORDER BY, so rows come back in the database's own order.
        Cursor cursor = SqlDb.query("FRIENDS", null, null, null, null, null, null);
        try {
            // moveToFirst returns false on an empty table, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FriendEntity friend = new FriendEntity();
                    friend.custId = cursor.getString(cursor.getColumnIndex("cust_id"));
                    friend.displayId = cursor.getString(cursor.getColumnIndex("display_id"));
                    friend.custName = cursor.getString(cursor.getColumnIndex("cust_name"));
                    friend.custNameEn = cursor.getString(cursor.getColumnIndex("cust_name_en"));
                    friend.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    friend.schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
                    friend.schoolID = cursor.getInt(cursor.getColumnIndex("school_id"));
                    friend.className = cursor.getString(cursor.getColumnIndex("class_name"));
                    friend.startYear = cursor.getString(cursor.getColumnIndex("start_year"));
                    friend.companyName = cursor.getString(cursor.getColumnIndex("company_name"));
                    friend.cust_class = cursor.getInt(cursor.getColumnIndex("cust_class"));
                    friend.organizationTypeId = cursor.getInt(cursor.getColumnIndex("organization_type_id"));
                    result.add(friend);
                } while (cursor.moveToNext());
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static FriendEntity getFriend(String fid) {
        MyDbHelper dbHelper = ZongLiaoApplication.getInstance().getDbHelper();
        // Callers never get null: when fid is null or no row matches, they receive this object
        // with only its default field values.
        FriendEntity friend = new FriendEntity();
        if (fid != null) {
            SQLiteDatabase SqlDb = dbHelper.getmDb();

            // fid is passed as a bound argument for the cust_id=? placeholder, so its text is
            // matched as a value.
            Cursor cursor = SqlDb.query("FRIENDS", null, "cust_id=?", new String[]{fid}, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    friend.custId = cursor.getString(cursor.getColumnIndex("cust_id"));
                    friend.displayId = cursor.getString(cursor.getColumnIndex("display_id"));
                    friend.custName = cursor.getString(cursor.getColumnIndex("cust_name"));
                    friend.custNameEn = cursor.getString(cursor.getColumnIndex("cust_name_en"));
                    friend.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    friend.schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
                    friend.schoolID = cursor.getInt(cursor.getColumnIndex("school_id"));
                    friend.organizationTypeId = cursor.getInt(cursor.getColumnIndex("organization_type_id"));
                    friend.className = cursor.getString(cursor.getColumnIndex("class_name"));
                    friend.companyName = cursor.getString(cursor.getColumnIndex("company_name"));
                    friend.startYear = cursor.getString(cursor.getColumnIndex("start_year"));
                    friend.cust_class = cursor.getInt(cursor.getColumnIndex("cust_class"));
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        }
        return friend;
    }
}
