/*
 * Records app launches in a recent-app table and reads back the six most recent. insertDb queues
 * each record to a background HandlerThread, started on demand. On that thread, insert refreshes
 * the time of the rows for that package, or adds a row if there are none. getRecentUseApp queries
 * on the caller's thread. Both reach the database through a helper built with the current Launcher
 * from LauncherAppState. RecentDataInsert carries intent, package and class, both as the message
 * payload and as each result.
 */
package com.lenovo.launcher.umeng;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.umeng.db.CommonAppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentAppHelper {
    private static final String TAG = "RecentAppHelper";
    private static RecentAppHelper instance;
    private static final int Umeng_INSERT_RECENTDATA = 0;
    private static final boolean SWITCH_OPEN = true ;
    /**
     * Started by extract on demand and replaced if it has ended.
     */
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;

    public static RecentAppHelper getInstance(){
        if(null == instance){
            instance = new RecentAppHelper();
        }
        return instance;
    }
    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {

            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Umeng_INSERT_RECENTDATA:
                    // obj is null when insertDb got a null intent, so such a call records nothing.
                    RecentDataInsert item = (RecentDataInsert) msg.obj;
                    if (item != null) {
                        insert(item.intent,item.pg,item.className);
                    }
                    break;
                default:
                    break;
            }

        }
    }
    private void extract(int message, Intent intent,String strPackage, String className) {
        // A new thread and handler are made when there is none yet or the old thread has ended, so
        // messages never go to a stopped looper.
        if (mHandlerThread == null ||!mHandlerThread.isAlive()) {
            Log.i(TAG,"extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }

        Message msg = mExtractHandler.obtainMessage(message);
        if(intent != null) {
            msg.obj = new RecentDataInsert(intent,strPackage,className);
        }

        // Returns at once; the row is written later on the worker thread, so a getRecentUseApp
        // call made right after may not see it yet.
        mExtractHandler.sendMessage(msg);
    }

    private Launcher getLauncher() {
        LauncherAppState app = LauncherAppState.getInstance();
        // Needs the model to already hold a Launcher, since it serves as the helper's context.
        return app.getModel().getLauncherInstance();
    }

    public void insertDb(Intent intent,String packagename,String className){
        extract(Umeng_INSERT_RECENTDATA,intent,packagename,className);
    }

    private void insert(Intent intent,String packagename,String className) {
        CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        SQLiteDatabase database = duplicatedHelper.getWritableDatabase();
        Cursor dataCursor = null;
        try {
            String sortOrder = "time DESC";
            // Rows are matched by package only: an existing row keeps its first intent and class,
            // and only its time changes.
            String selection = "package=?";
            String[] arg = new String[]{packagename};
            dataCursor = database.query("umeng_recent_app", null,
                    selection,arg,
                    null, null, sortOrder);
            if (dataCursor != null) {
                if (dataCursor.getCount() > 0) {
                    dataCursor.moveToFirst();
                    ContentValues cv = new ContentValues();
                    cv.put("time", System.currentTimeMillis());
                    // Updates every row with this package, not just the first one found.
                    int result = database.update("umeng_recent_app", cv, selection, arg);
                    Log.i(TAG, "update recentdb result:" + result);
                } else {

                    ContentValues cv = new ContentValues();
                    // The intent is stored as a URI string; getRecentUseApp parses it back with
                    // Intent.getIntent.
                    cv.put("intent", intent.toUri(0));
                    cv.put("package", packagename);
                    cv.put("class", className);
                    // Milliseconds since the epoch; newest first is the sort order when reading.
                    cv.put("time", System.currentTimeMillis());
                    long result = database.insert("umeng_recent_app", null, cv);
                    Log.i(TAG, "insert recentdb result:" + result);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and dropped, so that launch is not recorded.
            Log.i("KXXCursor", "e:" + e);
        } finally {
            if (dataCursor != null){
                dataCursor.close();

            }

        }
    }

    public List<RecentDataInsert> getRecentUseApp(){
        CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        SQLiteDatabase database = duplicatedHelper.getWritableDatabase();
        List<RecentDataInsert> list = new ArrayList<RecentDataInsert>();
        Cursor dataCursor = null;
        try {
            String sortOrder = "time DESC";
            // The limit "0,6" means offset 0 and at most 6 rows, newest first.
            dataCursor = database.query("umeng_recent_app", null, null,
                    null, null, null, sortOrder,"0,6");
            if (dataCursor != null) {
                if (dataCursor.getCount() > 0) {
                    int count = 0;
                    // Caps the loop at 6 rows: 4 rows give 4 entries, and 6 or more give 6.
                    if(dataCursor.getCount() <= 6){
                        count = dataCursor.getCount();
                    }else {
                        count = 6;
                    }
                    for (int i = 0;i < count ;i++){
                        dataCursor.moveToPosition(i);
                        String intentStr = dataCursor.getString(dataCursor.getColumnIndex("intent"));
                        String packageName = dataCursor.getString(dataCursor.getColumnIndex("package"));
                        String className = dataCursor.getString(dataCursor.getColumnIndex("class"));
                        RecentDataInsert itemInfo = new RecentDataInsert
                                (Intent.getIntent(intentStr),packageName,className);
                        list.add(itemInfo);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("RecentCursor", "e:" + e);
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }

        // Never null; it is empty when the table is empty or the query failed.
        return list;
    }


    public static class RecentDataInsert {
        public Intent intent;
        public String pg;
        public String className;
        RecentDataInsert(Intent intent,String pg,String className){
            this.intent = intent;
            this.pg = pg;
            this.className = className;
        }
    }
}
