/*
 * Creates and opens the SQLite database lelauncherrecommend.db, which holds three tables of app
 * recommendation data, and caches the column positions that readers use to pull values from
 * cursors. A single helper lives in a static field. getInstance(Context) builds it once, and on
 * API 11 and above its constructor opens the writable database, which fires onCreate on first run.
 * onCreate builds the tables and then fills the static index fields through onCreateTableIndexs. A
 * version change drops and recreates every table, and close() clears the singleton.
 */
package com.lenovo.launcher.apprecommend.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.lenovo.launcher.networksdk.LogUtil;

public class AppRecommendDBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = AppRecommendDBOpenHelper.class
            .getSimpleName();
    private static final String DB_FILENAME = "lelauncherrecommend.db";//数据库文件名
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which drops all
     * three tables and their rows before recreating them.
     */
    private static final int DB_VERSION = 1;//数据库版本
    
    public static final String APP_RECOMMEND_DB_TABLE_NAME = "apprecommend";
    public static final String APP_RECOMMENDCHANGE_DB_TABLE_NAME = "apprecommendchange";
    public static final String APP_RECOMMENDADD_DB_TABLE_NAME = "apprecommendaddapps";
    
    public static final String appname = "appname";//名字,此为表头，获取时用于取当前列的索引
    public static final String pname = "pname";//包名,此为表头，获取时用于取当前列的索引
    /**
     * pname2 and pname3 hold the same column name as pname because each of the three tables has
     * its own pname column; the separate constants feed the index fields of the second and third
     * tables.
     */
    public static final String pname2 = "pname";//包名,此为表头，获取时用于取当前列的索引
    public static final String pname3 = "pname";//包名,此为表头，获取时用于取当前列的索引
    public static final String iconurl = "iconurl";//URL图片链接
    public static final String description = "description";//描述,此为表头，获取时用于取当前列的索引
    public static final String downloadurl = "downloadurl";//下载链接URL,此为表头，获取时用于取当前列的索引
    
    public static final String recommendtime = "recommendtime";//推荐时间
    public static final String installedtime = "installedtime";//安装时间
    public static final String deletetime = "deletetime";//卸载时间
    public static final String lastclicktime = "lastclicktime";//最后一次点击的时间
    public static final String isrecommend = "isrecommend";//是否推荐
    public static final String appmd5 = "appmd5";//md5字段
    public static final String clickcounts = "clickcounts";//推荐应用的点击次数
    
    public static final String addtime = "addtime";//添加应用时间
    
    private static volatile AppRecommendDBOpenHelper helper = null;
    
    /**
     * Cached column positions stay -1 until onCreateTableIndexs sets them, and within this class
     * that happens only during table creation, upgrade or downgrade. getColumnIndex also gives -1
     * for a column the table lacks.
     */
    public static int appnameindex = -1;//名字,索引，获取时用
    public static int pnameindex = -1;//包名,索引，获取时用
    public static int iconurlindex = -1;//图片链接,索引，获取时用
    public static int descriptionindex = -1;//描述,索引，获取时用
    public static int downloadurlindex = -1;//下载链接URL,索引，获取时用
    public static int pname2index = -1;//包名,索引，获取时用
    public static int recommendtimeindex = -1;//推荐时间,索引，获取时用
    public static int installedtimeindex = -1;//安装时间,索引，获取时用
    public static int deletetimeindex = -1;//卸载时间,索引，获取时用
    public static int lastclicktimeindex = -1;//最后一次点击的时间,索引，获取时用
    public static int isrecommendindex = -1;//是否推荐,索引，获取时用
    public static int appmd5index = -1;//md5字段,索引，获取时用
    public static int clickcountsindex = -1;//推荐应用的点击次数,索引，获取时用
    public static int pname3index = -1;//包名,索引，获取时用
    public static int addtimeindex = -1;//添加应用时间,索引，获取时用
    
    
    public static String TableColumnString = appname + " VARCHAR," + pname
            + " VARCHAR," + iconurl + " VARCHAR," + description + " TEXT,"
            + downloadurl + " VARCHAR";

    /**
     * Five placeholders, one per column in TableColumnString, with _id left to autoincrement, so a
     * statement using it must bind values in that column order.
     */
    public static String TableColumnvaule = "("+"?, ?, ?, ?, ?)";
    
    public static String Table2ColumnString = pname2 + " VARCHAR," + recommendtime
            + " TEXT," + installedtime + " TEXT," + deletetime + " TEXT,"
            + lastclicktime + " TEXT," + isrecommend + " VARCHAR," + appmd5
            + " VARCHAR," + clickcounts + " VARCHAR";
    
    /**
     * Eight placeholders, matching the eight columns of Table2ColumnString in order;
     * Table3Columnvaule likewise has two, for pname and addtime.
     */
    public static String Table2Columnvaule = "("+"?, ?, ?, ?, ?, ?, ?, ?)";
    
    public static String Table3ColumnString = pname3 + " VARCHAR," + addtime
            + " TEXT";
    
    public static String Table3Columnvaule = "("+"?, ?)";
    
    /**
     * Creates the helper on the first call and returns the same instance afterwards; the context
     * passed on later calls is not used.
     */
    public static synchronized AppRecommendDBOpenHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (AppRecommendDBOpenHelper.class) {
                if (helper == null) {
                	AppRecommendDBOpenHelper temp = new AppRecommendDBOpenHelper(context);
                    helper = temp;
                }
            }
        }
        
        return helper;
    }
    
    /**
     * Returns the existing helper without creating one, so it yields null before the first
     * getInstance(Context) call or after close().
     */
    public static synchronized AppRecommendDBOpenHelper getInstance() {
    	return helper;
    }
    
    private AppRecommendDBOpenHelper(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        // getWritableDatabase() opens the file here, running onCreate or onUpgrade as needed.
        // Write-ahead logging then lets reads proceed alongside a write. Below API 11 nothing is
        // opened until the database is first requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getWritableDatabase().enableWriteAheadLogging();
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
    	// The framework calls this only for a new database file; onUpgrade reaches the same
    	// table-building path by calling onCreate.
    	onCreateTable(db);
    }

    /**
     * Fills the static index fields by running an unfiltered query with a null projection, which
     * returns every column in table order. For apprecommend the order is _id, appname, pname,
     * iconurl, description, downloadurl, so appnameindex becomes 1 and downloadurlindex becomes 5.
     */
    public synchronized void onCreateTableIndexs(SQLiteDatabase db) {
        
    	if(db == null) {
        
        	LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "onCreateTableIndexs db="+db);
        
        } else {
    		
    		Cursor cusor = null;
    		
    		try {
    			
        		// The query only exposes the column layout and no rows are read, so an empty table
        		// still gives valid indices.
        		cusor = db.query(APP_RECOMMEND_DB_TABLE_NAME, null, null, null, null, null, null);
        		
        		if(cusor != null) {
                    
        			appnameindex = cusor.getColumnIndex(appname);
                    pnameindex = cusor.getColumnIndex(pname);
                    iconurlindex = cusor.getColumnIndex(iconurl);
                    descriptionindex = cusor.getColumnIndex(description);
                    downloadurlindex = cusor.getColumnIndex(downloadurl);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "appnameindex="+appnameindex+";pnameindex="+pnameindex);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "iconurlindex="+iconurlindex+";descriptionindex="+descriptionindex);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "downloadurlindex="+downloadurlindex);
                    
        		}
                
        	} catch (Exception e) {
        		
        		// A failure on one table is printed, and the next table's indices are still read;
        		// the failed table's fields keep their previous values.
        		e.printStackTrace();
        		
            } finally {

                if (cusor != null) {
        
                	cusor.close();
        
                }
            
            }
    		
    		try {
    			
        		// apprecommendchange layout: _id 0, pname 1, recommendtime 2, installedtime 3,
        		// deletetime 4, lastclicktime 5, isrecommend 6, appmd5 7, clickcounts 8.
        		cusor = db.query(APP_RECOMMENDCHANGE_DB_TABLE_NAME, null, null, null, null, null, null);
        		
        		if(cusor != null) {
                    
        			pname2index = cusor.getColumnIndex(pname2);
        			recommendtimeindex = cusor.getColumnIndex(recommendtime);
        			installedtimeindex = cusor.getColumnIndex(installedtime);
                    deletetimeindex = cusor.getColumnIndex(deletetime);
                    lastclicktimeindex = cusor.getColumnIndex(lastclicktime);
                    isrecommendindex = cusor.getColumnIndex(isrecommend);
                    appmd5index = cusor.getColumnIndex(appmd5);
                    clickcountsindex = cusor.getColumnIndex(clickcounts);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "pname2index="+pname2index+";recommendtimeindex="+recommendtimeindex);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "deletetimeindex="+deletetimeindex+";installedtimeindex="+installedtimeindex);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "lastclicktimeindex="+lastclicktimeindex+";isrecommendindex="+isrecommendindex);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "appmd5index="+appmd5index+";clickcountsindex="+clickcountsindex);
                    
        		}
                
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        		
            } finally {

                if (cusor != null) {
        
                	cusor.close();
        
                }
            
            }
    		
    		try {
    			
        		// apprecommendaddapps layout: _id 0, pname 1, addtime 2.
        		cusor = db.query(APP_RECOMMENDADD_DB_TABLE_NAME, null, null, null, null, null, null);
        		
        		if(cusor != null) {
                    
        			pname3index = cusor.getColumnIndex(pname3);
        			addtimeindex = cusor.getColumnIndex(addtime);
                    
                    LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "addtimeindex="+addtimeindex+";pname3index="+pname3index);
        		}
                
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        		
            } finally {

                if (cusor != null) {
        
                	cusor.close();
        
                }
            
            }
    		
        }
    	
    }
    
    /**
     * Each table gets an autoincrement _id primary key followed by its column string. IF NOT
     * EXISTS leaves existing tables and rows untouched, so calling this again only re-reads the
     * indices.
     */
    public synchronized void onCreateTable(SQLiteDatabase db) {
        
    	if(db == null) {
        
        	LogUtil.e(true, TAG, LogUtil.getLineInfo()+ "onCreateTable db="+db);
        
        } else {
		
	        //create apprecommend table
	    	String dbstring = "CREATE TABLE IF NOT EXISTS "+ APP_RECOMMEND_DB_TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + TableColumnString + ")";
	    	
	        db.execSQL(dbstring);
	        
	        //create apprecommendchange table
	    	dbstring = "CREATE TABLE IF NOT EXISTS "+ APP_RECOMMENDCHANGE_DB_TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + Table2ColumnString + ")";
	    	
	        db.execSQL(dbstring);
	        
	        //create apprecommendaddapps table
	    	dbstring = "CREATE TABLE IF NOT EXISTS "+ APP_RECOMMENDADD_DB_TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + Table3ColumnString + ")";
	    	
	        db.execSQL(dbstring);
	        
	        // Indices are read only after all three tables exist; run earlier, the queries would
	        // throw and leave the fields unset.
	        onCreateTableIndexs(db);
	        
        }
        
    }


    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Any version change drops every table along with its rows, and no data is carried over.
        db.execSQL("DROP TABLE IF EXISTS " + APP_RECOMMEND_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + APP_RECOMMENDCHANGE_DB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + APP_RECOMMENDADD_DB_TABLE_NAME);
        onCreate(db);
    }
    
    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The framework's default onDowngrade throws, so that exception is swallowed and a
            // downgrade falls through to the same drop-and-recreate as an upgrade.
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception ignored) {
        }
        onUpgrade(db, oldVersion, newVersion);
    }
    
    @Override
    public synchronized void close() {
    	// Clearing the static field makes the next getInstance(Context) build a fresh helper; the
    	// cached column index fields are not reset.
    	super.close();
        if(helper != null)
        	helper = null;
    }
}
