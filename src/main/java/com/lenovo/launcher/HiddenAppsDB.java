/*
 * Keeps a small private SQLite table that remembers where a shortcut sat, keyed by the string form
 * of its intent. dbInsertItem writes or overwrites rows, dbDeleteItem removes them, and dbQuerry
 * reads a position back into a new ShortcutInfo; executeSql runs any raw statement on the same
 * database. The nested helper creates the table the first time the database is opened.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HiddenAppsDB {
    private static final String DATABASE_NAME = "hiddenApps.db";    
    /**
     * onUpgrade is empty, so raising this version keeps the existing table and rows as they are.
     */
    private static final int DATABASE_VERSION = 23;     
    static final String TABLE_FAVORITES = "favorites";     
    private static final String TAG = "Launcher.HiddenAppsDB"; 
    static final String INTENT="intent";
    static final String CONTAINER="container";
    static final String SCREENID="screenId";
    static final String CELLX="cellX";
    static final String CELLY="cellY";
	
    private DatabaseHelper mOpenHelper;    
    private Context mContext = null;    
   
    public HiddenAppsDB(Context ctx) {        
        mContext = ctx;
        mOpenHelper = new DatabaseHelper(mContext);
    }       
    /**
     * Upsert keyed on the intent string: if any row already has it, all such rows are updated,
     * otherwise one row is inserted. A null info does nothing.
     */
    public void  dbInsertItem(ShortcutInfo info){  
    	if (info == null) { 
            return;
    	}
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();          
    	String where = INTENT + "=? ";
    	String[] whereArgs = new String[] {info.intent.toString()};
    	Cursor cursor = null;
        db.beginTransaction();               
		try {                 
			cursor = db.query(TABLE_FAVORITES, null, where, whereArgs,null,null,null);  
			ContentValues dbValues = new ContentValues();                
			dbValues.put(INTENT, info.intent.toString());                	
			dbValues.put(CONTAINER, info.container);               
			dbValues.put(SCREENID, info.screenId);                
			dbValues.put(CELLX, info.cellX);                
			dbValues.put(CELLY, info.cellY);   
    		if(cursor != null && cursor.getCount() > 0){
    						
    			db.update(TABLE_FAVORITES, dbValues, where, whereArgs);
    		} else {
    			db.insert(TABLE_FAVORITES, null/*nullColumnHack*/, dbValues);
    		}
    		// Reached only if no SQLException was thrown; otherwise endTransaction rolls back and
    		// the error is only logged, so the caller is not told.
    		db.setTransactionSuccessful();                
    	} catch (SQLException e) { 
    	    Log.w(TAG, "Problem while upgrading contacts", e);
    	} finally {           
    		db.endTransaction();
    		// The database is closed after every write, so the next call opens it again through
    		// the helper.
    		db.close();
            if (cursor != null) {
                cursor.close();
            }  
    	}   
    }
    /**
     * Deletes every row whose intent string matches; a null argument is ignored.
     */
    public void  dbDeleteItem(String intent){  
    	if (intent == null) { 
            return;
    	}
    	String where = INTENT + "=? ";
    	String[] whereArgs = new String[] {intent};
    	
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();              
    	db.delete(TABLE_FAVORITES, where, whereArgs);

    	db.close();
	}
    /**
     * Returns null when no row matches; otherwise a new ShortcutInfo holding only container,
     * screenId, cellX and cellY. If several rows match, the loop leaves the last row's values.
     */
    public ShortcutInfo dbQuerry(String intent) {
    	ShortcutInfo info = new ShortcutInfo();
    	SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    	String where = INTENT + "=? ";
    	String[] whereArgs = new String[] {intent};
    	Cursor cursor = null;
    	db.beginTransaction();               
    	try {           		
    		cursor = db.query(TABLE_FAVORITES, null, where, whereArgs,null,null,null);
            if (cursor == null) {
                return null;
            }
            if(cursor.getCount() <1)
            {
                 return null;
            }
            Log.d(TAG, "found upgrade cursor count=" + cursor.getCount());
            int containerIndex = cursor.getColumnIndex(CONTAINER);
            int screenIdIndex = cursor.getColumnIndex(SCREENID);
            int cellXIndex = cursor.getColumnIndex(CELLX);
            int cellYIndex = cursor.getColumnIndex(CELLY);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
            	info.container = cursor.getLong(containerIndex);
            	info.screenId = cursor.getLong(screenIdIndex);
            	info.cellX = cursor.getInt(cellXIndex);
            	info.cellY = cursor.getInt(cellYIndex);
            	cursor.moveToNext();
            }            
             db.setTransactionSuccessful();                 
            } catch (SQLException e) {                  
                      Log.w(TAG, "Problem while upgrading contacts", e);             
            } finally {           
                db.endTransaction();          
                if (cursor != null) {
                    cursor.close();
                }  
           }  
         return info;
    }
    /**
     * Runs one raw statement in a transaction; if it throws, the transaction is rolled back and
     * the exception reaches the caller. The database is left open afterwards.
     */
    public void executeSql(String raw){
    	 SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	 db.beginTransaction();
    	 try{
    		 db.execSQL(raw);
    		 db.setTransactionSuccessful();
    	 }  finally {           
        		db.endTransaction();
        }       
     }    
  
    private static class DatabaseHelper extends SQLiteOpenHelper {        
        DatabaseHelper(Context context) {           
            super(context, DATABASE_NAME, null, DATABASE_VERSION);        
    }        
    @Override        
    public void onCreate(SQLiteDatabase db) {            
    	// _id INTEGER PRIMARY KEY is SQLite's row id alias, so inserts without an _id get one
    	// assigned; IF NOT EXISTS keeps an existing table.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_FAVORITES+        
    			" (_id INTEGER PRIMARY KEY,"+INTENT+" TEXT,"+CONTAINER+" LONG,"+SCREENID+" LONG,"+CELLX+" INTEGER,"+CELLY+" INTEGER);");          
    }        
    @Override        
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){        
    	
    	}   
    }    
	
}
