/*
 * Stores accounts that have logged in on this device in one SQLite table. Each public method opens
 * a fresh helper on the context from HTPDataCenter, runs its work and closes the helper, and all
 * of them are synchronized on the single instance. update deletes any row with the same user name
 * and inserts a new one, so that row gets the highest _id and the ascending _id order of query
 * puts it last.
 */
package com.zaltevel.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltevel.platform.model.HTPDBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号，按使用先后排列（最后一个为最近使用）
 */
public class HTPDBHelper {

	private static final String DB_NAME = "htp_platform_users.db";
	private static final int DB_VERSION = 1;
	private static final String TBL_USER = "user";
	/**
	 * read takes values by position, so this order must match the getString indexes there.
	 */
	private static final String[] COLUMNS = {"user_id", "user_name", "password", "ltime", "ltoken", "mobile"};

	private static HTPDBHelper mInstance;

	public static synchronized HTPDBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HTPDBHelper();
		}
		return mInstance;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT gives each insert a larger _id than any before, which is what orders
			// accounts by recency.
			db.execSQL("CREATE TABLE " + TBL_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_name TEXT, password TEXT, ltime TEXT, ltoken TEXT, mobile TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteOpenHelper open() {
		return new OpenHelper(HTPDataCenter.getInstance().mContext);
	}

	/** 所有账号，最后一个为最近使用 */
	public synchronized List<HTPDBUser> query() {
		SQLiteOpenHelper helper = open();
		try {
			// Example: rows a (_id 1) and b (_id 2) return [a, b]; after update(a), a gets _id 3
			// and the result is [b, a].
			return read(helper.getReadableDatabase().query(TBL_USER, COLUMNS, null, null, null, null, "_id ASC"));
		} finally {
			helper.close();
		}
	}

	/** 按账号名查找，没有时返回 null */
	public synchronized HTPDBUser queryWithUserName(String userName) {
		SQLiteOpenHelper helper = open();
		try {
			List<HTPDBUser> list = read(helper.getReadableDatabase().query(TBL_USER, COLUMNS, "user_name = ?", new String[]{userName}, null, null, null));
			// Since update leaves one row per name, the first match is the only one.
			return list.isEmpty() ? null : list.get(0);
		} finally {
			helper.close();
		}
	}

	/** 新增或更新账号，并设为最近使用 */
	public synchronized void update(HTPDBUser user) {
		SQLiteOpenHelper helper = open();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("user_id", user.userId);
			values.put("user_name", user.userName);
			values.put("password", user.password);
			values.put("ltime", user.ltime);
			values.put("ltoken", user.ltoken);
			values.put("mobile", user.mobile);
			// The transaction commits the delete and the insert together, so a failure cannot
			// remove the old row without adding the new one.
			db.beginTransaction();
			try {
				// Deleting first keeps one row per name and moves the account to the end of the
				// order.
				db.delete(TBL_USER, "user_name = ?", new String[]{user.userName});
				db.insert(TBL_USER, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			helper.close();
		}
	}

	/** 删除账号，返回删除的行数，失败返回 -1 */
	public synchronized int delete(HTPDBUser user) {
		SQLiteOpenHelper helper = open();
		try {
			// Matches by user name only; the other fields of user are ignored.
			return helper.getWritableDatabase().delete(TBL_USER, "user_name = ?", new String[]{user.userName});
		} catch (Exception e) {
			HTPLog.e("HTPDBHelper delete failed: " + e);
			return -1;
		} finally {
			helper.close();
		}
	}

	/**
	 * Reads every row into a new list and closes the cursor even if reading throws; an empty table
	 * gives an empty list.
	 */
	private List<HTPDBUser> read(Cursor cursor) {
		List<HTPDBUser> list = new ArrayList<HTPDBUser>();
		try {
			while (cursor.moveToNext()) {
				HTPDBUser user = new HTPDBUser();
				user.userId = cursor.getString(0);
				user.userName = cursor.getString(1);
				user.password = cursor.getString(2);
				user.ltime = cursor.getString(3);
				user.ltoken = cursor.getString(4);
				user.mobile = cursor.getString(5);
				list.add(user);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
