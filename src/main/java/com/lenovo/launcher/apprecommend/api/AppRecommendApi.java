/*
 * Static entry point between the launcher view and the recommendation engine. init must run first:
 * it closes any earlier database, initializes the DAO, hands apiHandler to AppRecommendProto and
 * AppRecommend, and only then sets isAppRecommendInit, which most methods check before doing
 * anything else. apiHandler message 0 runs notifyView, which packs the pending add, delete,
 * replace and special lists into one message for the registered view handler. Message 1 starts a
 * recommendation request. Install and delete events write rows through AppRecommendDBDao, clear
 * the stored recommend string and schedule delayed tasks on the proto handler.
 */
package com.lenovo.launcher.apprecommend.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.apprecommend.AppRecommend;
import com.lenovo.launcher.apprecommend.constvalue.AppRecommendConst;
import com.lenovo.launcher.apprecommend.db.AppRecommendDBDao;
import com.lenovo.launcher.apprecommend.db.AppRecommendInfoModel;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;
import com.lenovo.launcher.apprecommend.db.AppRecommendSpeciaModel;
import com.lenovo.launcher.apprecommend.proto.AppRecommendProto;
import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppRecommendApi {

    /**
     * The what value of every message sent to the view handler; its Bundle uses the four keys
     * below.
     */
    public static final int HandlerUpdateWhat = 50001;

    private static String TAG = AppRecommendApi.class.getSimpleName();
    /**
     * Stays null until registerHandler is called; notifyView sends nothing while it is null.
     */
    private static Handler viewHandler = null;

    public static final String addApps = "add";
    public static final String deleteApps = "delete";
    public static final String replaceApps = "replace";
    public static final String speciaListApps = "speciaList";

    public static boolean isAppRecommendpermmit = false;
    /**
     * Set to true by init; until then, most methods here return early with null, -1, false or no
     * action.
     */
    public static boolean isAppRecommendInit = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread must have one.
     */
    private static Handler apiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            LogUtil.d(true, TAG, LogUtil.getLineInfo() + "apiHandler notifyView");
            int what = msg.what;
            switch (what) {
            // Only what values 0 and 1 are handled; any other value is ignored.
            case 0:
                notifyView();
                break;

            case 1:
                ViewRequestRecommendApp();
                break;
            }
        }
    };

    public static void notifyView() {

        if (!isAppRecommendInit) {
            LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView isAppRecommendInit=" + isAppRecommendInit);
            return;
        }

        LogUtil.d(TAG, LogUtil.getLineInfo() + "notifyView");

        if (viewHandler != null) {
            boolean isnotify = false;
            // The message's Bundle is filled in place and sent only if at least one list is
            // non-empty; otherwise the message is simply dropped.
            Message msg = viewHandler.obtainMessage(HandlerUpdateWhat);
            Bundle data = msg.getData();
            ArrayList<String> alist;

            // add
            alist = AppRecommend.getAppsRecommendList();
            if (alist.size() > 0) {
                data.putStringArrayList(addApps, alist);
                LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView addApps alist=" + alist.toString());
                isnotify = true;
            }

            // delete
            alist = AppRecommend.getDeleteAppsRecommendList();
            if (alist.size() > 0) {
                data.putStringArrayList(deleteApps, alist);
                LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView deleteApps alist=" + alist.toString());
                isnotify = true;
            }

            // Replace
            alist = AppRecommend.getReplaceAppsRecommendList();
            if (alist.size() > 0) {
                data.putStringArrayList(replaceApps, alist);
                LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView replaceApps alist="
                        + alist.toString());
                isnotify = true;
            }

            // speciaList
            ArrayList<AppRecommendSpeciaModel> list;
            list = AppRecommend.getSpeciaListAppsRecommendList();
            if (list.size() > 0) {
                // Special entries are AppRecommendSpeciaModel objects, so they go in as a
                // parcelable list, not a string list.
                data.putParcelableArrayList(speciaListApps, list);
                LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView speciaListApps alist="
                        + list.toString());
                isnotify = true;
            }

            LogUtil.d(true, TAG, LogUtil.getLineInfo() + "notifyView isnotify=" + isnotify + ";time="
                    + LogUtil.getdateAndtime());
            // Keeps the view from being woken for an update with nothing in it.
            if (isnotify) {

                viewHandler.sendMessage(msg);
            }
        }

    }

    public static void registerHandler(Handler handler) {

        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "registerHandler viewHandler for notifyView");
        viewHandler = handler;
        // Pushes any lists that are already pending to the new handler straight away, so it does
        // not wait for the next apiHandler message.
        notifyView();
    }

    public static void unRegisterHandler() {
        LogUtil.d(TAG, LogUtil.getLineInfo() + "unRegisterHandler");
        viewHandler = null;
    }

    public static void setViewHandleDataDone() {
        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "setViewHandleDataDone isAppRecommendInit="
                + isAppRecommendInit);

        if (!isAppRecommendInit) {

            return;
        }

        // Clears the stored recommend string; ViewRequestRecommendApp, installPackageName and
        // userdeletePackageName do the same before scheduling new work.
        AppRecommendPreference.setAppsRecommendString("");

    }

    public static void requestRecommend() {

        // Only re-runs notifyView; no network or database work is started here.
        notifyView();
    }

    public static void deDbinit() {

        LogUtil.d(TAG, LogUtil.getLineInfo() + "deDbinit");
        AppRecommendDBDao dao = AppRecommendDBDao.getInstance();
        if (dao != null) {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "deDbinit 111");
            // Closes the database only if a DAO instance exists, so this is a no-op on the first
            // init.
            dao.onClose();
        }
    }

    public static void deinit() {

        LogUtil.d(TAG, LogUtil.getLineInfo() + "deinit");
        deDbinit();
        // Clears the launcher reference held by AppRecommend; isAppRecommendInit is not changed
        // here.
        AppRecommend.setLauncher(null);
    }

    public static void initPreferences(Context c) {

        // The SharedPreferences must be set first, because the three setters after it write
        // through them; they reset the game-scan flag, the config flag and the diff counter.
        AppRecommendPreference.setSharedPreferences(c);
        AppRecommendPreference.setAppsRGetAllGameInfos(false);
        AppRecommendPreference.setAppsRConfigSucess(false);
        AppRecommendPreference.setAppsRStartGetDiff(0);
    }

    public static void init(Context c) {

        LogUtil.d(TAG, LogUtil.getLineInfo() + "AppRecommendApi init isAppRecommendInit=" + isAppRecommendInit);
        // Calling deinit first means a repeated init closes the earlier database before
        // AppRecommendDBDao.init runs again.
        deinit();
        AppRecommendDBDao.init(c);
        AppRecommendProto.setApiHandler(apiHandler);
        AppRecommend.setApiHandler(apiHandler);
        // Set only after both handlers are wired, so gated methods cannot run against a
        // half-initialized state.
        isAppRecommendInit = true;
        LogUtil.d(TAG, LogUtil.getLineInfo() + "AppRecommendApi init end isAppRecommendInit=" + isAppRecommendInit);
    }

    public static boolean initNetWork() {

        boolean ret = true;
        LogUtil.d(TAG, LogUtil.getLineInfo() + "initNetWork isAppRecommendInit=" + isAppRecommendInit);
        if (!isAppRecommendInit) {

            ret = false;
            return ret;
        }

        // Before init this returns false without touching the network; after init it passes on
        // AppRecommendProto's result.
        ret = AppRecommendProto.getAppRecommendNetData();

        return ret;
    }

    public static HashMap<String, AppRecommendInfoModel> getAppsInfoRecommendMap() {

        if (!isAppRecommendInit) {

            return null;
        } else {

            return AppRecommend.getAppsInfoRecommendMap();
        }
    }

    public static void initGetAllAppInfos() {

        if (!isAppRecommendInit) {

            return;
        }
        AppRecommend.getAllAppInfos();
    }

    /**
     * records a package name that may be a game in the query table
     */
    public static long addGamePackageNameToQueryDb(String packageName) {

        long insertID = -1;
        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "addGamePackageNameToQueryDb isAppRecommendInit="
                + isAppRecommendInit);

        if (!isAppRecommendInit) {

            return insertID;
        } else {
            // When AppRecommendProto refuses further diff records, nothing is written and -1 is
            // returned.
            boolean ispermmit = AppRecommendProto.ispermmitRecordDiffData();
            if (!ispermmit) {
                // too many game app installed,now we donot record any data
                LogUtil.d(true, TAG, LogUtil.getLineInfo() + "addGamePackageNameToQueryDb too many game pname!!!");

                return insertID;

            } else {

                ContentValues values = new ContentValues();
                values.clear();
                values.put("pname", packageName);
                values.put("addtime", AppRecommendConst.getSysTemCurrentDateTime());
                // Returns the insert result from the DAO; the addtime comes from
                // AppRecommendConst's current date-time string.
                insertID = AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE3_NAME);
            }
        }

        return insertID;
    }

    public static long deleteGamePackageNameFromQueryDb(String packageName) {

        long deleteID = -1;
        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "deleteGamePackageNameFromQueryDb isAppRecommendInit="
                + isAppRecommendInit);

        if (!isAppRecommendInit) {

            return deleteID;
        }

        String where = "pname=?";
        String[] whereValue = { packageName };
        // Deletes every TABLE3_NAME row with this pname and returns the DAO's delete result;
        // before init it returns -1.
        deleteID = AppRecommendDBDao.getInstance().delete(AppRecommendDBDao.TABLE3_NAME, where, whereValue);

        return deleteID;
    }

    public static void ViewRequestRecommendApp() {
        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "ViewRequestRecommendApp isAppRecommendInit="
                + isAppRecommendInit);

        if (!isAppRecommendInit) {

            return;
        }

        AppRecommendPreference.setAppsRecommendString("");

        // The full game scan runs once: the flag is set only after getAllGame returns without an
        // exception, so a failed scan is retried on the next request.
        if (!AppRecommendPreference.getAppsRGetAllGameInfos()) {
            Thread allgameinfosthread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        AppRecommend.getAllGame(CategoryInit.getContext());
                        AppRecommendPreference.setAppsRGetAllGameInfos(true);

                        // delay notify
                        AppRecommendProto.getProtoHandler().sendEmptyMessageDelayed(AppRecommendProto.HANDLERAPPRELISTTASK, 5 * 1000);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
            // The scan runs off the calling thread at minimum priority.
            allgameinfosthread.setPriority(Thread.MIN_PRIORITY);
            allgameinfosthread.start();
        } else {

            // delay notify
            AppRecommendProto.getProtoHandler().sendEmptyMessageDelayed(AppRecommendProto.HANDLERAPPRELISTTASK, 5 * 1000);
        }
    }

    public static boolean isGameApp(String pname) {

        boolean ret = false;
        // A null pname or a missing DAO returns false before the category database is asked.
        if (pname == null || AppRecommendDBDao.getInstance() == null) {

            return ret;
        }

        if (!isAppRecommendInit) {

            // Before init, only the category database decides.
            ret = CategoryQuery.appsQueryCategory(pname, CategoryQuery.DEFAULT_INDEX_OF_DB[0]);

        } else {

            // First form Table3
            String[] selectionArgs = { pname };
            Cursor games = null;

            try {
                // A TABLE3_NAME row, as written by addGamePackageNameToQueryDb, counts as a game;
                // otherwise the category database decides. Any exception is swallowed and whatever
                // ret holds is returned, which is false if the query itself threw.
                games = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE3_NAME, null,
                        "pname=?", selectionArgs, null);
                if (games != null && games.getCount() > 0) {

                    ret = true;
                } else {

                    ret = CategoryQuery.appsQueryCategory(pname,
                            CategoryQuery.DEFAULT_INDEX_OF_DB[0]);
                }

                if (games != null) {

                    games.close();
                }

            } catch (Exception e) {

            }
        }

        return ret;
    }

    public static void installPackageName(String pname, boolean isrecommend) {

        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "installPackageName isAppRecommendInit=" + isAppRecommendInit
                + ";pname=" + pname);

        if (!isAppRecommendInit || pname == null || AppRecommendDBDao.getInstance() == null) {

            return;

        } else {

            // The DAO's total-count check runs before this install is written.
            AppRecommendDBDao.getInstance().checkTotalsCountsDbData();

            // The flag is stored as the string "1" or "0".
            String recommend = "0";
            if (isrecommend) {

                recommend = "1";
            }

            String[] selectionArgs = { pname };
            ContentValues values = new ContentValues();
            values.clear();
            values.put("installedtime", AppRecommendConst.getSysTemCurrentDateTime());
            values.put("isrecommend", recommend);

            LogUtil.d(TAG, LogUtil.getLineInfo() + "installPackageName pname=" + pname + ";recommend=" + recommend);

            Cursor games = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE2_NAME, null,
                    "pname=?", selectionArgs, null);
            // An existing TABLE2_NAME row only gets new installedtime and isrecommend values. A
            // new package gets a full TABLE2_NAME row with an empty appmd5, plus a TABLE_NAME row
            // holding only pname.
            if (games != null && games.getCount() > 0) {
                // if data exist update
                AppRecommendDBDao.getInstance().update(AppRecommendDBDao.TABLE2_NAME, values,
                        "pname=?", selectionArgs);
            } else {
                // if data not exist;
                values.put("pname", pname);
                values.put("appmd5", "");
                AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE2_NAME);
                // Clearing is needed so that the TABLE_NAME insert carries pname alone and not the
                // TABLE2_NAME columns.
                values.clear();
                values.put("pname", pname);
                AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE_NAME);
            }

            AppRecommendPreference.setAppsRecommendString("");
            // Schedules the install task 1000 ms later; the cursor is closed only after this.
            AppRecommendProto.getProtoHandler().sendEmptyMessageDelayed(AppRecommendProto.HANDLERAPPRELISTTASKINSTALL, 1 * 1000);
            if (games != null) {
                games.close();
            }
        }
    }

    public static void lastclickPackageName(String pname) {
    }

    public static void md5PackageName(String pname, String path) {
    }

    public static void userdeletePackageName(String pname, boolean isrecommend) {

        boolean isexist = false;
        LogUtil.d(true, TAG, LogUtil.getLineInfo() + "userdeletePackageName isAppRecommendInit=" + isAppRecommendInit
                + ";pname=" + pname + ";isrecommend=" + isrecommend);

        if (!isAppRecommendInit || pname == null) {

            return;
        }

        Cursor games = null;

        String selection = "pname=?";
        String[] selectionArgs = { pname };
        games = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE2_NAME, null, selection, selectionArgs,
                null);
        // The cursor is used only to decide between update and insert, and it is closed before any
        // write.
        if (games != null && games.getCount() > 0) {
            isexist = true;
            LogUtil.d(TAG, LogUtil.getLineInfo() + "userdeletePackageName getCount()=" + games.getCount());
        }
        if (games != null) {
            games.close();
        }

        LogUtil.d(TAG, LogUtil.getLineInfo() + "userdeletePackageName isexist=" + isexist);

        ContentValues values = new ContentValues();
        values.clear();
        String recommend = "0";
        if (isrecommend) {

            recommend = "1";
        }
        values.put("isrecommend", recommend);
        values.put("deletetime", AppRecommendConst.getSysTemCurrentDateTime());

        // An existing row gets isrecommend and deletetime; otherwise a new row with pname is
        // inserted, and unlike installPackageName no appmd5 is set.
        if (isexist) {

            AppRecommendDBDao.getInstance().update(AppRecommendDBDao.TABLE2_NAME, values, selection, selectionArgs);
        } else {

            values.put("pname", pname);
            AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE2_NAME);

        }

        // Removes the package from AppRecommend's in-memory data, clears the stored string and
        // schedules the delete task 1000 ms later; checkDeleteDbData runs last, after this
        // package's row is written.
        AppRecommend.removeAppInfo(pname);

        AppRecommendPreference.setAppsRecommendString("");
        AppRecommendProto.getProtoHandler().sendEmptyMessageDelayed(AppRecommendProto.HANDLERAPPRELISTTASKDELETE, 1 * 1000);

        AppRecommendDBDao.getInstance().checkDeleteDbData();

    }

    public static boolean isGameAppFirstTime(String pname) {

        // Unlike isGameApp, this ignores isAppRecommendInit and the DAO and asks only the category
        // database; a null pname gives false.
        boolean ret = false;
        if (pname == null) {
            return ret;
        } else {
            ret = CategoryQuery.appsQueryCategory(pname, CategoryQuery.DEFAULT_INDEX_OF_DB[0]);
        }

        return ret;
    }
}
