/*
 * Keeps one read-write SQLite connection, opened on the database file at
 * LauncherApplication.sDbPath, and stores or looks up pinyin rows keyed by a hanzi string.
 * getPinYinManager builds the single instance on its first call, under the class lock, and every
 * later call returns that same instance whatever Context it passes. addPinYin and getPinYin go
 * through the private insert and query wrappers, which hand straight to the connection.
 * closeDataBase closes the connection but leaves the cached instance in place, so later calls
 * through it run against a closed database.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide holder of one read-write SQLite connection to the database at
 * LauncherApplication.sDbPath. The pinyin lookups below run against its pinyin table.
 */
public class PinYinManager {
	private final static String TAG = "PinYinManager";
	private SQLiteDatabase mDatabase = null;
	private static PinYinManager mPinYinManager;
	/**
	 * The context is not used. OPEN_READWRITE without CREATE_IF_NECESSARY does not create the
	 * file, so the database must already exist at sDbPath.
	 */
	private PinYinManager(Context context){
		mDatabase = SQLiteDatabase.openDatabase(LauncherApplication.sDbPath, null,  SQLiteDatabase.OPEN_READWRITE);
	}
	/**
	 * Synchronized so that two threads calling at once cannot each open their own connection.
	 */
	public static synchronized PinYinManager getPinYinManager(Context context) {
		if (mPinYinManager == null) {
			mPinYinManager = new PinYinManager(context);
		}
		return mPinYinManager;
	}
	
	public void closeDataBase() {
		mDatabase.close();
	}
	
	/**
	 * The table and one of its columns share the name "pinyin". Rows are matched on the hanzi
	 * column.
	 */
	private class PinYinTable
	{
		public final static String ID       = "_id";
		public final static String PIN_YIN_TABLE = "pinyin";
		public final static String HAN_ZI    = "hanzi";
		public final static String PIN_YIN    = "pinyin";
	}
	
	/**
	 * Returns the new row id. It returns -1 when either argument is null, and also when
	 * SQLiteDatabase.insert reports a failure.
	 */
	public long addPinYin(String hanzi, String pinyin) {
		long ret = -1;
		if (hanzi != null && pinyin != null) {
			ContentValues values = new ContentValues();
			values.put(PinYinTable.HAN_ZI, hanzi);
			values.put(PinYinTable.PIN_YIN, pinyin);
			ret = insert(PinYinTable.PIN_YIN_TABLE, values);
		}
		return(ret);
	}
	
	/**
	 * Returns the pinyin column of the first matching row. It returns an empty string when hanzi
	 * is null or when no row matches, so callers never get null from the no-match path.
	 */
	public String getPinYin(String hanzi) {
		String ret = "";
		if (hanzi != null) {
			String where = PinYinTable.HAN_ZI + "=?";
		    String[] whereArgs = {hanzi};
		    String[] projection = new String[]{PinYinTable.PIN_YIN};
		    Cursor cur = query(PinYinTable.PIN_YIN_TABLE, projection, where, whereArgs, null, null, null);
		    if(cur != null) {
		    	if (cur.getCount() > 0) {
		    		if (cur.moveToFirst()) {
		    			ret = cur.getString(cur.getColumnIndex(PinYinTable.PIN_YIN));
		    		}
		    	}
		    	cur.close();
		    }
		}
		return(ret);
	}

	private Cursor query(String table, String[] projection,
            String where, String[] whereArgs, String groupBy, String having,
            String orderBy) {
		return mDatabase.query(table, projection, where, whereArgs, groupBy, having, orderBy);
	}
	
	private long insert(String table, ContentValues values) {
		return mDatabase.insert(table, "", values);
	}
	
	@SuppressWarnings("unused")
	private int update(String table, ContentValues values, String where, String[] whereArgs) {
		return mDatabase.update(table, values, where, whereArgs);
	}
	@SuppressWarnings("unused")
	private int delete(String table, String where, String[] whereArgs) {
		return mDatabase.delete(table, where, whereArgs);
	}
}
