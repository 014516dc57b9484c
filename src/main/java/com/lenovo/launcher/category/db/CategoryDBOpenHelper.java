/*
 * Defines the SQLite schema for two category tables and hands out one shared open helper. The
 * constructor opens the database at once, so onCreate or onUpgrade runs inside the first
 * getInstance call, and from Honeycomb on it enables write-ahead logging. Any version change, up
 * or down, drops both tables and recreates them empty. close releases the database and clears the
 * shared instance, so the next getInstance builds a new helper.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class CategoryDBOpenHelper extends SQLiteOpenHelper{
	
	public static final String DB_FILENAME = "categorys.db";
	
	/**
	 * Changing this number makes the next open run onUpgrade or onDowngrade, and both of them
	 * discard all stored rows.
	 */
	private static final int DB_VERSION = 1;	//record the database version
	
	/**
	 * These are public and not final; DBCategoryDao copies these names when it loads, so both
	 * classes must agree on them.
	 */
	public static String cnametablename = "categorynamefunction";
	public static String oringecname = "ocname";
	public static String nowcname = "ncname";
	
	public static String tablename = "categoryclassfunction";
	public static String pn = "pn";
	public static String version = "version";
	public static String syn = "syn";
	public static String time = "time";
	public static String blongclass = "blongclass";
	
	private static CategoryDBOpenHelper dbhelper = null;
    
	public static synchronized CategoryDBOpenHelper getInstance(Context context){
		if(dbhelper == null){
			synchronized (CategoryDBOpenHelper.class) {
				if(dbhelper == null){
					dbhelper = new CategoryDBOpenHelper(context);
				}
			}
		}
		return dbhelper;
	}
    
	private CategoryDBOpenHelper(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			SQLiteDatabase db = getWritableDatabase();
			db.enableWriteAheadLogging();
		}
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tablename).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(pn).append(" VARCHAR, ");
		sb.append(version).append(" VARCHAR, ");
		sb.append(syn).append(" INTEGER, ");
		sb.append(time).append(" VARCHAR, ");
		sb.append(blongclass).append(" VARCHAR)");
		
		db.execSQL(sb.toString());
		
		StringBuilder sb1 = new StringBuilder();
		sb1.append("CREATE TABLE IF NOT EXISTS ");
		sb1.append(cnametablename).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb1.append(oringecname).append(" VARCHAR, ");
		sb1.append(nowcname).append(" VARCHAR)");
		
		db.execSQL(sb1.toString());
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + tablename);
		db.execSQL("DROP TABLE IF EXISTS " + cnametablename);
		onCreate(db);
	}
	
	@Override
	public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base onDowngrade throws when the stored version is newer. Catching that lets the
		// drop-and-recreate in onUpgrade run instead.
		try{
			super.onDowngrade(db, oldVersion, newVersion);
		}catch(Exception e){
			
		}
		onUpgrade(db, oldVersion, newVersion);
	}
	
	@Override
	public synchronized void close() {
		if(dbhelper != null){
			super.close();
			dbhelper = null;
		}
	}
	
}
