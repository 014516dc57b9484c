/*
 * Defines an SQLite database with two tables. One table keeps a use count per package, and the
 * other records recent launches with intent, package, class and time; each table also has four
 * spare text columns. getInstance hands out one shared helper, created on the first call under the
 * class lock. The schema strings are built once when the class loads and are run in onCreate when
 * the database file is first created. The version is 1 and onUpgrade does nothing, so raising the
 * version would leave existing tables unchanged.
 */
package com.lenovo.launcher.umeng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CommonAppDatabaseHelper extends SQLiteOpenHelper {		
	
    /**
     * Column names for the count table; the schema makes PACKAGE_NAME and COUNT NOT NULL, so every
     * insert must supply both.
     */
    public interface CommonAppData {   
        public static final String _ID="_id";
        public static final String PACKAGE_NAME="package";
        public static final String COUNT="count";
        //extra data
        public static final String DATA1="data1";
        public static final String DATA2="data2";
        public static final String DATA3="data3";
        public static final String DATA4="data4";
        
     }
    
    /**
     * Column names for the recent-launch table; apart from the key, none of these columns is
     * constrained, so any of them may be null.
     */
    public interface RecentAppData {
    	public static final String _ID="_id";
    	public static final String INTENT = "intent";
        public static final String PACKAGE_NAME="package";
        public static final String CLASS_NAME="class";
        public static final String TIME="time";
        //extra data
        public static final String DATA1="data1";
        public static final String DATA2="data2";
        public static final String DATA3="data3";
        public static final String DATA4="data4";
     }

    private static final String TAG = "DuplicatedSQLiteHelper";
    private static final int DATABASE_VERSION = 1;
    
    /**
     * The table that the CommonAppData columns belong to.
     */
    public static final String DATABASE_TABLE_DUPLICATEDDATA="umeng_common_app";
    public static final String DATABASE_TABLE_RECENTAPPDATA="umeng_recent_app";
    public static final String DATABASE_NAME = "umeng_commonapp.db";
    private static CommonAppDatabaseHelper sSingleton = null;
    
    /**
     * Synchronized so two threads cannot each build a helper; only the context from the first call
     * is kept, and contexts passed later are ignored.
     */
    public static synchronized CommonAppDatabaseHelper getInstance(Context context) {
       if (sSingleton == null) {
           sSingleton = new CommonAppDatabaseHelper(context,
                   DATABASE_NAME, null, DATABASE_VERSION);
       }
       return sSingleton;
    }
    
    public CommonAppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
    		int version) {
    	super(context, name, factory, version);
    	mContext = context;
    }
    
    private Context mContext;

	/**
	 * TIME is declared LONG, which SQLite gives NUMERIC affinity, so millisecond timestamps are
	 * still stored as integers.
	 */
	private static final StringBuilder DATABASE_TABLE_RECENTAPPDATA_CREATE = new StringBuilder()
	.append("CREATE TABLE ")
	.append(DATABASE_TABLE_RECENTAPPDATA).append(" (")
	.append(RecentAppData._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
    .append(RecentAppData.INTENT).append(" TEXT,")
    .append(RecentAppData.PACKAGE_NAME).append(" TEXT,")
    .append(RecentAppData.CLASS_NAME).append(" TEXT,")
    .append(RecentAppData.TIME).append(" LONG,")
	.append(RecentAppData.DATA1).append(" TEXT,")
	.append(RecentAppData.DATA2).append(" TEXT,")
	.append(RecentAppData.DATA3).append(" TEXT,")
	.append(RecentAppData.DATA4).append("  TEXT")
	.append(");");
	
	private static final StringBuilder DATABASE_TABLE_DUPLICATEDDATA_CREATE = new StringBuilder()
    .append("CREATE TABLE ")
    .append(DATABASE_TABLE_DUPLICATEDDATA).append(" (")
    .append(CommonAppData._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
    .append(CommonAppData.PACKAGE_NAME).append(" TEXT NOT NULL,")
    .append(CommonAppData.COUNT).append(" INTEGER NOT NULL,")
	.append(CommonAppData.DATA1).append(" TEXT,")
	.append(CommonAppData.DATA2).append(" TEXT,")
	.append(CommonAppData.DATA3).append(" TEXT,")
	.append(CommonAppData.DATA4).append("  TEXT")
	.append(");");

    /**
     * Runs only when the database file does not yet exist, so both tables are created together;
     * changing these strings has no effect on an installed database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
       Log.i(TAG, "Database onCreate...");

       //create table
       db.execSQL(DATABASE_TABLE_DUPLICATEDDATA_CREATE.toString());
       db.execSQL(DATABASE_TABLE_RECENTAPPDATA_CREATE.toString());

    }
    
    /**
     * Empty while the version stays at 1; a schema change needs a version bump and real steps
     * here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){

    	
    }

}
