/*
 * Creates and opens the lelaunchernetwork.db file, which has a single "download" table. Each row
 * holds a download's path, max and done counts, a status code and a save path. One shared instance
 * comes from getInstance. On API 11+ its constructor turns on write-ahead logging, which opens the
 * database right away. Any version change, up or down, drops the table and recreates it empty.
 */
package com.lenovo.launcher.networksdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class DBOpenHelper extends SQLiteOpenHelper{

	private static final String DB_FILENAME = "lelaunchernetwork.db";
	private static final int DB_VERSION = 1;
	public static final String DB_TABLE_NAME = "download";

	private static volatile DBOpenHelper helper = null;
	/**
	 * First caller's context creates the helper; later contexts are ignored until close() clears
	 * it.
	 */
	public static synchronized DBOpenHelper getInstance(Context context){
		if (helper == null){
			synchronized (DBOpenHelper.class) {
				if (helper == null) {
					helper = new DBOpenHelper(context);
				}
			}
		}
		return helper;
	}

	private DBOpenHelper(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWritableDatabase().enableWriteAheadLogging();
		}
	}

	/**
	 * Column names of the download table.
	 */
	public static final String path = "path";
	public static final String max = "max";
	public static final String done = "done";
	public static final String status = "status";
	public static final String savepath = "savepath";

	/**
	 * Status codes stored in the status column: init 0, start 1, pause 2, finish 3.
	 */
	public static int initStatus = 0;
	public static int startStatus = initStatus+1;
	public static int pauseStatus = initStatus+2;
	public static int finshStatus = initStatus+3;

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// _id is AUTOINCREMENT, so ids start at 1 and are not reused. This lets the provider treat
		// an id above 0 as a successful insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE_NAME+"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "+path+" VARCHAR, "+max+" INTEGER,"+done+" INTEGER,"+status+" INTEGER,"+savepath+" VARCHAR)");
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every stored download record; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_NAME);
		onCreate(db);
	}

	@Override
	public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			// The base SQLiteOpenHelper refuses downgrades by throwing; swallowing that lets the
			// downgrade fall through to drop-and-recreate.
			super.onDowngrade(db, oldVersion, newVersion);
		}catch (Exception e){

		}
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public synchronized void close() {
		// Clears the cached instance after closing, so getInstance builds a new helper next time.
		if (helper != null) {
			super.close();
			helper = null;
		}
	}
}
