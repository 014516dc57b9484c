/*
 * Stores and reads rows of the "download" table through one shared instance, so every insert,
 * delete, update and query goes through a single writable SQLiteDatabase taken from the shared
 * DBOpenHelper. Each operation is synchronized on the instance. Each one first waits in 10 ms
 * steps while the database reports a lock held by the calling thread, then runs its statement. Any
 * exception from the statement is logged and swallowed, so callers get a default result instead
 * (-1, 0 or null). close() drops both cached singletons, so the next getInstance builds fresh
 * ones.
 */
package com.lenovo.launcher.networksdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.networksdk.LogUtil;

public class DBDownloadDao {

    private DBOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * Cached process-wide instance; volatile so the double-checked read in getInstance sees a
     * fully built object.
     */
    private static volatile DBDownloadDao mDao = null;
    /**
     * Builds the DAO on the first call; later calls return the cached one and ignore their
     * context.
     */
    public static synchronized DBDownloadDao getInstance(Context context){
        if (mDao == null){
            synchronized (DBDownloadDao.class) {
                if (mDao == null) {
                    mDao = new DBDownloadDao(context);
                }
            }
        }
        return mDao;
    }

    /**
     * Acts only while an instance is cached. Closing the helper also clears the helper's own
     * cached instance, so both objects are rebuilt on the next getInstance.
     */
    public synchronized void close() {
        if (mDao != null) {
            helper.close();
            mDao = null;
        }
    }

    private static final String Tag = DBDownloadDao.class.getSimpleName();

    /**
     * Newest rows first by autoincrement _id; used whenever query gets a null sortOrder.
     */
    private static String DEFAULT_SORT_ORDER = "_id desc";

    public DBDownloadDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
        // Opened once here and kept for the DAO's lifetime; every method below uses this handle.
        db = helper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public synchronized long insert(ContentValues values) {
        long result = -1;

        // Spins while this thread already holds the database lock, logging and sleeping 10 ms per
        // pass; an interrupt is printed and the loop continues.
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo() + "insert === db is locked by other  or current threads!");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            result = db.insert(DBOpenHelper.DB_TABLE_NAME, null, values);
            LogUtil.d(Tag, LogUtil.getLineInfo() + "insert id=" + result);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + "insert e=" + e.toString());
        }
        return result;
    }

    /**
     * Returns the number of rows removed, or 0 if the delete throws.
     */
    public synchronized int delete(String where, String[] whereArgs) {
        int counts = 0;

        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo() + "delete === db is locked by other  or current threads!");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            counts = db.delete(DBOpenHelper.DB_TABLE_NAME, where, whereArgs);
            // With a non-null but empty array, this index throws inside the try; the catch logs
            // it, but counts already holds the delete's result.
            if (whereArgs != null)
                LogUtil.d(Tag, LogUtil.getLineInfo() + "delete counts=" + counts+";url="+whereArgs[0]);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + "delete e=" + e.toString());
        }
        return counts;
    }

    /**
     * Returns the number of rows changed, or 0 on failure; nothing is logged on success.
     */
    public synchronized int update(ContentValues values, String where, String[] whereArgs) {
        int counts = 0;
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo() + "update === db is locked by other  or current threads!");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            counts = db.update(DBOpenHelper.DB_TABLE_NAME, values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + "e=" + e.toString());
        }


        return counts;
    }

    /**
     * Returns the cursor unclosed for the caller to close, or null if the query throws.
     */
    public synchronized Cursor query(String[] projection, String where, String[] whereArgs, String sortOrder) {

        Cursor cusor = null;

        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo() + "query === db is locked by other  or current threads!");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String orderBy;
        if (sortOrder == null) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        // This sits outside the try, so a non-null empty selectionArgs array throws out of query.
        if (whereArgs != null)
            LogUtil.w(Tag, "" + LogUtil.getLineInfo() + "query selectionArgs=" + whereArgs[0]);

        try {
            cusor = db.query(DBOpenHelper.DB_TABLE_NAME, projection, where, whereArgs, null, null, orderBy);
            LogUtil.e(Tag, "" + LogUtil.getLineInfo() + "cusor counts=" + cusor.getCount());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, "" + LogUtil.getLineInfo() + "query e=" + e.toString());
        }

        return cusor;
    }
}
