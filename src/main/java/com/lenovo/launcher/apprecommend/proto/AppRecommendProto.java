/*
 * Schedules and sends the app-recommendation network requests (online config, top game list,
 * recommendation list and game diff data) and applies their results to preferences and the TABLE3
 * database. One static Handler drives the work: each message code maps to a fetch method, and a
 * failed fetch re-posts its own code three minutes later until its static retry counter runs out.
 * getAppRecommendNetData is the entry point for periodic refreshes; it fetches config and top list
 * when their stored timestamps have expired. Top-list package names go through handleDiffData,
 * which filters them against the category query and TABLE3 on a separate thread and writes them in
 * batches of 100. A caller-supplied handler, set through setApiHandler, gets a message when the
 * recommendation list changes or the first config succeeds.
 */
package com.lenovo.launcher.apprecommend.proto;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.LauncherBroadReceiver;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.apprecommend.AppRecommend;
import com.lenovo.launcher.apprecommend.AppRecommendUtil;
import com.lenovo.launcher.apprecommend.constvalue.AppRecommendConst;
import com.lenovo.launcher.apprecommend.db.AppRecommendDBDao;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;
import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.JsonRequest;
import com.lenovo.launcher.networksdk.api.JsonRequestCallback;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendProto {
    private static String TAG = AppRecommendProto.class.getSimpleName();
    /**
     * Retries left for the diff-data request. It starts at 3 and clearGetOnlineDiffGameData resets
     * it to 3, so a run of failures yields at most two delayed retries.
     */
    private static int difftaskretrycounts = 3;
    /**
     * Separate retry budgets for the recommendation list per request kind (timer 0, delete 2,
     * install 1). retryGetRecommendGameList decrements them, and clearGetOnlineAppsRecommendList
     * restores them to 3 on success or when they run out.
     */
    private static int recommendcounts  = 3;
    private static int recommenddeletecounts  = 3;
    private static int recommendinstallcounts = 3;
    /**
     * Retry budgets for the config and top-list requests, using the same count-down-from-3 scheme
     * as the list counters.
     */
    private static int configtimertaskcounts = 3;
    private static int toplisttimertaskcounts = 3;
    /**
     * Message codes for aprotoHandler. The same values are also posted to apiHandlerNotify, where
     * HANDLERAPPCONFIGINFO signals a changed recommendation list and HANDLERAPPRELISTTASK follows
     * the first successful config.
     */
    public static final int HANDLERAPPCONFIGINFO = 0;
    public static final int HANDLERAPPRELISTTASK  = 1;
    public static final int  HANDLERAPPREDIFFTASK = 2;
    public static final int HANDLERAPPREGAMETOPTASK = 3;
    public static final int HANDLERAPPRELISTTASKDELETE = 4;
    public static final int HANDLERAPPRELISTTASKINSTALL = 5;
    /**
     * Caller-owned handler installed by setApiHandler; it stays null until that call.
     */
    private static Handler apiHandlerNotify = null;
    /**
     * Built at class load with the no-argument Handler constructor, so it binds to the loading
     * thread's Looper and every fetch below starts on that thread.
     */
    private static Handler aprotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            LauncherBroadReceiver.getNetWorkstate(CategoryInit.getContext());
            // Drops any other queued messages with the same code, so several pending triggers or
            // retries of one kind collapse into this single run.
            removeHandleMessage(aprotoHandler,what);
            switch (what) {
            case HANDLERAPPCONFIGINFO:
                getOnlineConfig();
                break;
            // The three list codes map onto the request argument of getOnlineAppsRecommendList:
            // timer 0, delete 2, install 1.
            case HANDLERAPPRELISTTASK:
                LogUtil.d(true,TAG,"handleMessage timer  time="+LogUtil.getdateAndtime());
                getOnlineAppsRecommendList(0);
                break;
            case HANDLERAPPREDIFFTASK:
                getOnlineDiffGameData();
                break;
            case HANDLERAPPREGAMETOPTASK:
                getTopGameList();
                break;
            case HANDLERAPPRELISTTASKDELETE: 
                LogUtil.d(true,TAG,"handleMessage delete time="+LogUtil.getdateAndtime());
                getOnlineAppsRecommendList(2);
                break;
            case HANDLERAPPRELISTTASKINSTALL:
                LogUtil.d(true,TAG,"handleMessage install time="+LogUtil.getdateAndtime());
                getOnlineAppsRecommendList(1);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Shared by every request in this class; null until getClinet or setApiHandler builds it.
     */
    private static AsyncHttpClient client = null;
    
    /**
     * Loops until hasMessages reports false; a null handler makes this a no-op.
     */
    private static void removeHandleMessage(Handler h,int message) {
        while (h != null && h.hasMessages(message)) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"removeHandleMessage message="+message);
            h.removeMessages(message);
        }
    }
    public static Handler getProtoHandler() {
        return aprotoHandler;
    }
    /**
     * Lazily builds the shared HTTP client with a 30-second (30,000 ms) timeout and then keeps
     * returning the same instance; every request here passes it to JsonRequest.
     */
    public static AsyncHttpClient getClinet() {
        if (client == null) {
            client = HttpUtil.getAsyncHttpClient();
            client.setTimeout(30*1000);
        }
        return client;
    }
    /**
     * Installing a handler also discards the current client and immediately builds a fresh one
     * with the same timeout.
     */
    public static void setApiHandler(Handler handler) {
        apiHandlerNotify = handler;
        client = null;
        getClinet();
    }
    
    /**
     * Builds the POST parameters for the recommendation list: device type, unique id, performance
     * level, a game-settings string and five strings taken from AppRecommend. getParams adds
     * requestType to the returned map afterwards.
     */
    private static HashMap<String, String> getDeliverRecommendListData() {
        HashMap<String, String> data = new HashMap<String, String>();

        data.put(AppRecommendConst.protodevicetype, AppRecommendConst.devicetype);

        data.put(AppRecommendConst.protounique, AppRecommendUtil.getUniqueId());

        data.put(AppRecommendConst.protoperformance, AppRecommendUtil.getDevicePerformance());

        // Hand-built JSON array text holding two single-key objects. With preference values 1 and
        // 0 it reads [{"K1":"1"},{"K2":"0"}], where K1 and K2 are the proto3gswitch and
        // protoGameForbid constants; values are concatenated without escaping.
        String gameswitchstring = "[" +
                "{\"" + AppRecommendConst.proto3gswitch + "\":\"" + AppRecommendPreference.getAppsRGetGamein3g()
                + "\"}";
        gameswitchstring += ",{\"" + AppRecommendConst.protoGameForbid + "\":\""
                + AppRecommendPreference.getAppsRGetGameForbid() + "\"}]";

        data.put(AppRecommendConst.protogamesetting, gameswitchstring);

        String staticString = AppRecommend.getStaticString();
        String recommendinstalled = AppRecommend.getRecommendinstalledString();
        String recommenduserdelete = AppRecommend.getRecommenduserdeleteString();
        String recommendstring = AppRecommend.getRecommendString();
        String recommendall = AppRecommend.getRecommendallString();

        data.put(AppRecommendConst.protostatistics, staticString);
        data.put(AppRecommendConst.protorecommendinstalled, recommendinstalled);
        data.put(AppRecommendConst.protorecommenduserdelete, recommenduserdelete);
        data.put(AppRecommendConst.protorecommend, recommendstring);
        data.put(AppRecommendConst.protorecommendall, recommendall);

        return  data;
    }
       
    /**
     * Keeps only package names that have a nonzero category and no TABLE3 row yet, which are the
     * rows still to insert. Returns null if the DAO instance is missing at any check, discarding
     * names collected so far.
     */
    private static ArrayList<String> handleDiffDataAddPname(ArrayList<String> addList,int addlen) {
        String column = "pname";
        ArrayList<String> actionlist = null;
        String [] selectionArgs = new String[1];
        actionlist = new ArrayList<String>();
        actionlist.clear();
        int[] games = null;
        CategoryQuery jni = CategoryQuery.getInstance();
        String[] Pnames = (String[]) addList.toArray(new String[addlen]);
        // The category array is read by the same index as the name list, so games[i] belongs to
        // addList.get(i).
        games = jni.getAppsCategoryByPackageNames(null, Pnames);
        // skip package names whose category value is 0
        for (int i = 0 ; i < addlen ; i++) {
            String packageName = addList.get(i);
            if (games[i] == 0) {
                continue;
            }
            selectionArgs[0] = packageName;
            if (AppRecommendDBDao.getInstance() == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE3_NAME, null,  column + "=?" , selectionArgs, null);
                // A null cursor skips the name, so it is neither kept nor treated as new.
                if(cursor == null) {
                    continue;
                }
                // No matching row means the name is new to TABLE3.
                if (cursor.getCount() <= 0) {
                    actionlist.add(packageName);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pauses 100 ms at every 1000th index (1000, 2000, ...) to spread out the database
            // queries. Entries skipped for category 0 never reach this pause.
            if (i != 0 && i% 1000 == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, LogUtil.getLineInfo()+ "handleDiffDataAddPname" ,  e);
                }
            }
        }
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"handleDiffData add real len="+actionlist.size());
        return actionlist;
    }
    /**
     * Mirrors the add filter without the category check. It keeps only names that already have a
     * TABLE3 row, so each kept name is one a delete will actually remove.
     */
    private static ArrayList<String> handleDiffDataRemovePname(ArrayList<String> removeList,int removelen) {
        String column = "pname";
        ArrayList<String> actionlist = null;
        String [] selectionArgs = new String[1];
        actionlist = new ArrayList<String>();
        actionlist.clear();
        for (int i = 0 ; i < removelen ; i++) {
            String packageName = removeList.get(i);
            selectionArgs[0] = packageName;
            if (AppRecommendDBDao.getInstance() == null) {
                return null;
            }
            Cursor cursor = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE3_NAME, null,  column + "=?" , selectionArgs, null);
            if(cursor == null) {
                continue;
            }
            if (cursor.getCount() > 0) {
                actionlist.add(packageName);
            }
            cursor.close();
            if (i != 0 && i% 1000 == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, LogUtil.getLineInfo()+ "handleDiffDataAddPname" ,  e);
                }
            }
        }
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"handleDiffData delete real len="+actionlist.size());
        return actionlist;
    }
    /**
     * Permits diff recording unless TABLE3 holds more than TABLE3_NAME_MAX rows. Exactly
     * TABLE3_NAME_MAX rows still permits it, and a null cursor also counts as permitted.
     */
    public static boolean  ispermmitRecordDiffData() {
        Cursor cursor = null;
        cursor = AppRecommendDBDao.getInstance().query(AppRecommendDBDao.TABLE3_NAME, null, null , null, null);
        if (cursor != null) {
            int l = cursor.getCount();
            cursor.close();
            if (l > AppRecommendDBDao.TABLE3_NAME_MAX) {
                LogUtil.d(true, TAG,LogUtil.getLineInfo() + "TABLE3_NAME counts > " + AppRecommendDBDao.TABLE3_NAME_MAX + ", not insert db");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Skips all work, additions and removals alike, once TABLE3 is over its limit. Otherwise it
     * starts a new thread on each call at one above normal priority, so calls made close together
     * can overlap.
     */
    private static void handleDiffData(ArrayList<String> addList,ArrayList<String> removeList) {
        // database updates run on a background thread
        if (ispermmitRecordDiffData()) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"handleDiffData entry time="+System.currentTimeMillis());
            final Thread addThread = new Thread(new AppRecommendRunnable(addList, removeList));
            addThread.setPriority(Thread.NORM_PRIORITY + 1);
            addThread.start();
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"handleDiffData end time="+System.currentTimeMillis());
            }
    }
    /**
     * Runs removals before additions. Each list is filtered against TABLE3 first, then written
     * through delete3 or insert3 in batches of 100, with a 200 ms sleep after each full batch and
     * no sleep after the final partial batch.
     */
    private static class AppRecommendRunnable implements Runnable {
    	private ArrayList<String> dataAddlist = null;
    	private ArrayList<String> dataDeletlist = null;
        public AppRecommendRunnable(ArrayList<String> addlist,ArrayList<String> deletelist) {
        	dataAddlist = addlist;
        	dataDeletlist = deletelist;
        }
        @Override
        public void run() {
        	LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable begin time="+System.currentTimeMillis());
        	int addlen = 0;
        	int removelen = 0;
                ArrayList<String> actionlist = null;
                actionlist = new ArrayList<String>();
                int nums = 100;
                int i = 0;
                int j = 0;
                long ms = 200;
                int leftcounts = 0;
                int n = 0;
                if (dataDeletlist != null) { 
                	try {
                        removelen = dataDeletlist.size();
                        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable removelen="+removelen);
                        if (removelen > 0) {
                            ArrayList<String> actionDeletlist = handleDiffDataRemovePname(dataDeletlist, removelen);
                            int deletelen = actionDeletlist.size();
                            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable actionDeletlist.size="+deletelen);
                            // Batch split example: 250 names give n = 2 full batches (indices 0-99
                            // and 100-199) and leftcounts = 50 for indices 200-249.
                            n = deletelen / nums;
                            leftcounts = deletelen - n*nums;
                            for( j = 0; j < n; j++) {
                                // actionlist is reused for every batch, so it is cleared before
                                // each fill.
                                actionlist.clear();
                                for(i = 0; i < nums; i++) {
                                    actionlist.add(actionDeletlist.get(j*nums+i));
                                }
                                if (AppRecommendDBDao.getInstance() == null) {
                                    return;
                                }
                                AppRecommendDBDao.getInstance().delete3(actionlist);
                                try {
                                    Thread.sleep(ms);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LogUtil.e(TAG, LogUtil.getLineInfo()+ "AppRecommendRunnable delete3" ,  e);
                                }
                            }
                            // Remainder batch; when deletelen is a multiple of 100 it stays empty
                            // and the size check below skips the call.
                            actionlist.clear();
                            for(i = 0; i < leftcounts; i++) {
                                actionlist.add(actionDeletlist.get(n*nums+i));
                            }
                            if (actionlist.size() > 0) {
                                if (AppRecommendDBDao.getInstance() == null) {
                                    return;
                                }
                                AppRecommendDBDao.getInstance().delete3(actionlist);
                            }
                        }
                    }catch (Exception e) {
                        // A failure during removal is caught here, so the addition pass below
                        // still runs.
                        e.printStackTrace();
                    }
                }
                if (dataAddlist != null) {
                	try {
                        addlen = dataAddlist.size(); 
                        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable addlen="+addlen);
                        if (addlen > 0) {
                            ArrayList<String> actionAddlist = handleDiffDataAddPname(dataAddlist,addlen);
                            int alen = actionAddlist.size();
                            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable actionAddlist.size="+actionAddlist.size());
                            if (alen > 0 ) {
                                // Same split as the removal pass: 100 filtered names give n = 1
                                // and leftcounts = 0, so only one insert3 call is made.
                                n = alen / nums;
                                leftcounts = alen - n*nums;
                                for( j = 0; j < n; j++) {
                                    actionlist.clear();
                                    for(i = 0; i < nums; i++) {
                                        actionlist.add(actionAddlist.get(j*nums+i));
                                    }
                                    LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable insert begin time="+System.currentTimeMillis());
                                    if (AppRecommendDBDao.getInstance() == null) {
                                        return;
                                    }
                                        AppRecommendDBDao.getInstance().insert3(actionlist);
                                    LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable insert end time="+System.currentTimeMillis());
                                    try {
                                        Thread.sleep(ms);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        LogUtil.e(TAG, LogUtil.getLineInfo()+ "AppRecommendRunnable insert3" ,  e);
                                    }
                                }
                                actionlist.clear();
                                for(i = 0; i < leftcounts; i++) {
                                    actionlist.add(actionAddlist.get(n*nums+i));
                                }
                                if (actionlist.size() > 0) {
                                    if (AppRecommendDBDao.getInstance() == null) {
                                        return;
                                    }
                                        AppRecommendDBDao.getInstance().insert3(actionlist);
                                }
                            }
                        }
                	} catch (Exception e) {
            		e.printStackTrace();
                	}
                }
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"AppRecommendRunnable end time="+System.currentTimeMillis());
        }
    }
    private static void removeDeleteMessage() {
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList remov delete");
        removeHandleMessage(aprotoHandler, HANDLERAPPRELISTTASKDELETE);
    }
    private static void removeInstallMessage() {
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList remov install");
        removeHandleMessage(aprotoHandler, HANDLERAPPRELISTTASKINSTALL);
    }
    private static void removeTimerMessage() {
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList remov timer");
        removeHandleMessage(aprotoHandler,HANDLERAPPRELISTTASK);
    }
    //request 0: timer  1:install 2:delete
    private static void clearGetOnlineAppsRecommendList(int request) {
        // Called on success and when retries run out. It restores that kind's budget to 3 and
        // removes any retry still queued for it; request values outside 0-2 do nothing.
        if (request == 0) {
            recommendcounts = 3;
            removeTimerMessage();
        }
        if (request == 2) {
            recommenddeletecounts = 3;
            removeDeleteMessage();
        }
        if (request == 1) {
            recommendinstallcounts = 3;
            removeInstallMessage();
        }
    }
   //request 0: timer  1:install 2:delete 
   private static void retryGetRecommendGameList(int request) {
       // Each kind's budget of 3 allows two retries. The first two failures take it to 2 and 1,
       // each posting the kind's message three minutes (180,000 ms) later; the third failure
       // reaches 0 and resets through clearGetOnlineAppsRecommendList without posting.
       if (request == 0) {
           // remove old fail msg,for a moment ,only 1 msg 
           removeTimerMessage();
           recommendcounts--;
           if (recommendcounts <= 0) {
               clearGetOnlineAppsRecommendList(request);
               return;
           }
           aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPRELISTTASK, 3*60*1000);
       }
       if (request == 1) {
           // remove old fail msg,for a moment ,only 1 msg 
           removeInstallMessage();
           recommendinstallcounts--;
           if (recommendinstallcounts <= 0) {
               clearGetOnlineAppsRecommendList(request);
               return;
           }
           aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPRELISTTASKINSTALL, 3*60*1000);
       }
       if (request == 2) {
           // remove old fail msg,for a moment ,only 1 msg 
           removeDeleteMessage();
           recommenddeletecounts--;
           if (recommenddeletecounts <= 0) {
               clearGetOnlineAppsRecommendList(request);
               return;
           }
           aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPRELISTTASKDELETE, 3*60*1000);
       }
       // Reached only when a retry was posted or when request is outside 0-2.
       LogUtil.d(true,TAG,LogUtil.getLineInfo()+"startTimerGetRList request="+request+";0 timer 1 install 2 delete");
   }
  //request 0: timer  1:install 2:delete 
    public static void getOnlineAppsRecommendList(final int request) {
        boolean ispermmit = LauncherBroadReceiver.permmitUseNetWork();
        boolean iswifi = AppRecommendUtil.isWifi();
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList  request="+request);
        if (!ispermmit) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList ispermmit="+ispermmit);
            return;
        }
        
        if (request == 0) {
                long interval;
                if (iswifi) {
                    // The Wi-Fi interval preference is in hours and the mobile one in days. A
                    // Wi-Fi value of 6 gives 6*3600*1000 = 21,600,000 ms; a mobile value of 2
                    // gives 172,800,000 ms.
                    interval = AppRecommendPreference.getAppsRWifiiinterval()*3600L*1000;
                } else {
                    interval = AppRecommendPreference.getAppsR3ginterval()*3600L*24*1000;
                }
                
                boolean isexpire = false;
                long Currents = 0;
                long prevtimes = AppRecommendPreference.getUpdataRecommendGameListTime();
                long difftimes = 0;
                Currents = System.currentTimeMillis();
                difftimes = Currents - prevtimes;
                // A non-positive difference, such as a stored time ahead of the clock, counts as
                // expired. Example: with a 6-hour interval, last success at 10:00 and now 16:30,
                // the difference is 6.5 h, so the request goes out.
                if (difftimes <= 0) {
                    isexpire = true;
                } else if (difftimes >= interval) {
                    isexpire = true;
                }
                if (!isexpire) {
                    LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList  isexpire==false");
                    return;
                }
        }
        String url = gameUrl()+AppRecommendConst.onlineAppsRListUrl;
        AppRecommend.getAppsRecommendChangeList();
        JsonRequest.getInstance().postRequest(url, new JsonRequestCallback() {
            @Override
            public void onSucess(JSONObject json, JSONArray array, Header[] headers) {
                // Success resets that kind's retry state before the body is checked, so a reply
                // whose result is not ok is never retried.
                boolean ischanged = false;
                if (request == 0) {
                    // Only timer requests move the throttle timestamp, so install and delete
                    // refreshes do not postpone the next timer fetch.
                    AppRecommendPreference.setUpdataRecommendGameListTime(System.currentTimeMillis());
                }
                clearGetOnlineAppsRecommendList(request);
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList onSucess json="+json+";request="+request);
                if (json != null) {
                    String res = json.optString(AppRecommendConst.protoresult);
                    if (res == null) {
                        LogUtil.d(TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList res==null");
                        return ;
                    }
                    // The result field must equal ok, ignoring case; any other value stops here
                    // with only a log entry.
                    if (!res.equalsIgnoreCase("ok")) {
                        String msg = json.optString(AppRecommendConst.protomsg);
                        LogUtil.d(TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList result is error !msg="+msg);
                        return;
                    }
                    //timer update the string !!!
                    if (request == 0) {
                        AppRecommendPreference.setAppsRecommendString(json.toString());
                    }
                    JSONObject jsondata = json.optJSONObject(AppRecommendConst.protorecommlist);
                    if (jsondata != null) {
                        ischanged = AppRecommend.paraseRecommendList(jsondata,true);
                    }
                    JSONArray jArray = json.optJSONArray(AppRecommendConst.protospeciallist);
                    if ( jArray != null && jArray.length() > 0) {
                        // When both parts are present, ischanged ends up as the special-list
                        // outcome alone.
                        ischanged = AppRecommend.handlRecommendspeciaList(jArray);
                    }
                    LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList ischanged="+ischanged);
                    if (ischanged) {
                        // Queued notifications are removed first, so the listener receives a
                        // single HANDLERAPPCONFIGINFO per change.
                        removeHandleMessage(apiHandlerNotify,HANDLERAPPCONFIGINFO);
                        apiHandlerNotify.sendEmptyMessage(HANDLERAPPCONFIGINFO);
                    }
                }
            }

            @Override
            public void onStart(String tag) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList onStart url="+tag);
            }

            @Override
            public void onFinish() {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList onFinish");
            }

            @Override
            public void onFailue(String error, Header[] headers) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList onFailue errMsg="+error);
                retryGetRecommendGameList(request);
            }

            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> data = getDeliverRecommendListData();
                // requestType carries the 0/1/2 kind as a decimal string.
                data.put("requestType", ""+request);
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineAppsRecommendList data="+data.toString()+";len="+data.toString().length());
                return data;
            }
        }, getClinet());
    }
    /**
     * The add field holds JSON array text; for ["a.b","c.d"] the result is [a.b, c.d]. If the text
     * does not parse, the result is null; if an element read fails, the names read before it are
     * returned.
     */
    private static ArrayList<String> parseDiffGameDataAdd(JSONObject json) {
        // add:" pkg name list" , 
         ArrayList<String> addList = null;
        String addstr = json.optString(AppRecommendConst.protodiffadd);
        if (addstr != null) {
            try {
                JSONArray jArray = new JSONArray(addstr);
                if (jArray != null) {
                    int addlen = 0;
                    addList = new ArrayList<String>();
                    addlen = jArray.length();
                    for (int i = 0 ; i < addlen ; i++) {
                        addList.add(jArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(true,TAG,LogUtil.getLineInfo()+"parseDiffGameDataAdd onSucess e="+e.toString());
                e.printStackTrace();
            }
            
        }
        return addList;
    }
    
    /**
     * Parses the remove field the same way, with the same null and partial-list outcomes.
     */
    private static ArrayList<String> parseDiffGameDataRemove(JSONObject json) {
        // remove: "pkg name list"
         ArrayList<String> removeList = null;
        String removestr = json.optString(AppRecommendConst.protodiffremove);
        if (removestr != null) {
            try {
                JSONArray jArray = new JSONArray(removestr);
                if (jArray != null) {
                    int removelen = 0;
                    removeList = new ArrayList<String>();
                    removelen = jArray.length();
                    for (int i = 0 ; i < removelen ; i++) {
                        removeList.add(jArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(true,TAG,LogUtil.getLineInfo()+"parseDiffGameDataRemove onSucess e="+e.toString());
                e.printStackTrace();
            }
            
        }
        return removeList;
    }
    
    /**
     * Restores the diff retry budget to 3 and removes any queued diff retry.
     */
    private static void clearGetOnlineDiffGameData() {
        difftaskretrycounts = 3;
        removeHandleMessage(aprotoHandler, HANDLERAPPREDIFFTASK);
    }
    /**
     * Sends a GET with device type, unique id and the stored diff-list version, after three gates
     * in order: the start-diff preference is 0, mobile downloads are disabled while off Wi-Fi, or
     * AppRecommendUtil reports no network. Only the first gate also resets retry state.
     */
    private static void getOnlineDiffGameData() {
        String url = gameUrl()+AppRecommendConst.onlineGameDataUrl;
        
        int v = AppRecommendPreference.getAppsRStartGetDiff();
        if (v == 0) {
            clearGetOnlineDiffGameData();
            return;
        }
        
        //current wifi call getdifflibin3g is ignore
		if ((AppRecommendPreference.getAppsRGetdifflibin3g() == 0) && !AppRecommendUtil.isWifi()) {// in 2g and 3g netwrok
			return;
		}
        
        if (!AppRecommendUtil.getNetWorkstate()) {
            return;
        }
        JsonRequest.getInstance().getRequest(url, new JsonRequestCallback() {
            @Override
            public void onSucess(JSONObject json, JSONArray array, Header[] headers) {
                // the response is not used
            }

            @Override
            public void onStart(String tag) {
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getOnlineDiffGameData onStart tag="+tag);
            }

            @Override
            public void onFinish() {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineDiffGameData onFinish");
            }

            @Override
            public void onFailue(String error, Header[] headers) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineDiffGameData onFailue errMsg="+error);
                // A budget of 3 gives two retries three minutes apart; the third failure resets
                // the budget and stops.
                difftaskretrycounts--;
                if (difftaskretrycounts > 0 ) {
                    removeHandleMessage(aprotoHandler,HANDLERAPPREDIFFTASK);
                    aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPREDIFFTASK, 3*60*1000);
                } else {
                    clearGetOnlineDiffGameData();
                }
            }

            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> data = new HashMap<String,String>();
                data.put(AppRecommendConst.protodevicetype, AppRecommendConst.devicetype);
                data.put(AppRecommendConst.protounique, AppRecommendUtil.getUniqueId());
                data.put(AppRecommendConst.protoversion, String.valueOf(AppRecommendPreference.getAppsRDiffListVersion()));
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getOnlineDiffGameData getParams data="+data.toString());  
                return data;
            }
         
        }, getClinet());
    }
    /**
     * Replaces any queued top-list retry with one due in three minutes.
     */
    private static void retryGetAppGameTopList() {
        removeHandleMessage(aprotoHandler, HANDLERAPPREGAMETOPTASK);
        aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPREGAMETOPTASK, 3*60*1000);
    }
    private static void clearGetTopGameList() {
        removeHandleMessage(aprotoHandler, HANDLERAPPREGAMETOPTASK);
        toplisttimertaskcounts = 3;
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"clearGetTopGameList");
    }
    /** The game server; the system property "apprecommend.server" moves it (read at each request). */
    private static String gameUrl() {
        return ServerAddress.of("apprecommend.server", AppRecommendConst.gameUrl);
    }

    /**
     * Fetches the top game list unless network use is disallowed or JsonRequest reports a request
     * for this URL already exists. The response array holds package names, which are passed to
     * handleDiffData as additions only.
     */
    public static void getTopGameList() {
        String url = gameUrl()+AppRecommendConst.topgamelist;
        
        if (!LauncherBroadReceiver.permmitUseNetWork()) {
            return;
        } 
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList entry");
        boolean isexist = JsonRequest.getInstance().queryRequest(url);
        if (isexist) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList isexist!!! ");
            return;
        }
        JsonRequest.getInstance().getRequest(url, new JsonRequestCallback() {
        	@Override
            public void onSucess(JSONObject json, JSONArray array, Header[] headers) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList onSucess json="+json);
                // Success clears retry state and stamps the time read by
                // appRecommendGameTopIsExpire before the array is checked, so a null array still
                // counts as a fresh list until the period passes again.
                clearGetTopGameList();
                AppRecommendPreference.setUpdataTopGameListTime(System.currentTimeMillis());
		        if (array != null) {
		        	LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList jsonArray="+array.toString());
		        	int len = array.length();
		            ArrayList<String> addList = new ArrayList<String>();
		            for(int index = 0; index < len; index++) {
						// A bad element is logged and skipped; the remaining names are still
						// collected.
						try {
							String pname = array.getString(index);
							addList.add(pname);
						} catch (JSONException e) {
							LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList index="+index);
							e.printStackTrace();
						}
		            }
		            handleDiffData(addList, null);
		        } 
            }
            @Override
            public void onStart(String tag) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList onStart url="+tag);
            }
            @Override
            public void onFinish() {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList onFinish");
            }

            @Override
            public void onFailue(String error, Header[] headers) {
            	// The counter is decremented before the test. From 3, failures one and two
            	// schedule a retry in three minutes, and failure three resets the counter to 3
            	// without retrying.
            	toplisttimertaskcounts--;
                if (toplisttimertaskcounts > 0 ) {
                    retryGetAppGameTopList();
                } else {
                    clearGetTopGameList();
                }
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getTopGameList onFailue errMsg="+error);
            }

            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put(AppRecommendConst.protodev, AppRecommendConst.devicetype);
                data.put(AppRecommendConst.protoperf, AppRecommendUtil.getDevicePerformance());
                return data;
            }

        }, getClinet());
    }
    
    /**
     * Keeps at most one pending config retry, due in three minutes.
     */
    private static void retryGetOnlineConfig() {
        removeHandleMessage(aprotoHandler, HANDLERAPPCONFIGINFO);
        aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPCONFIGINFO, 3*60*1000);
    }
    
    private static void clearGetOnlineConfig() {
        configtimertaskcounts = 3;
        removeHandleMessage(aprotoHandler, HANDLERAPPCONFIGINFO);
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"clearGetOnlineConfig");
    }
    /**
     * Applies a server array of {key, value} objects to preferences, matching keys one by one. A
     * value that AppRecommendUtil.isInteger rejects is ignored, and unknown keys are skipped. A
     * missing value field makes getString throw JSONException, which ends the loop and also skips
     * the scheduling after it.
     */
    private static void parseAppsRecommendConfig (JSONArray jsonArray) {
        JSONObject jo = null;
        boolean isneeddiff = false;
        try {
            int len = jsonArray.length();
            LogUtil.d(TAG,LogUtil.getLineInfo()+"parseAppsRecommendConfig len="+len);
            if (len > 0) {
                for (int i = 0 ; i < len; i++) {
                    boolean isinter = false;
                    jo = jsonArray.getJSONObject(i);
                    String key = jo.optString("key");
                    if (key == null) {
                        continue;
                    }
                    String value = jo.getString("value");
                    isinter = AppRecommendUtil.isInteger(value);
                    if (key.equals(AppRecommendConst.protoSuggestInFolderNum)) {
                        if (isinter) {
                            AppRecommendPreference.setAppsRFolderNums(Integer.valueOf(value));
                        }
                        continue;
                    }
                    if (key.equals(AppRecommendConst.proto3ginterval)) {
                        if (isinter) {
                              AppRecommendPreference.setAppsR3ginterval(Integer.valueOf(value));
                         }
                        continue;
                    }
                    if (key.equals(AppRecommendConst.protowifiinterval)) {
                        if (isinter) {
                            AppRecommendPreference.setAppsRWifiiinterval(Integer.valueOf(value));
                        }
                        continue;
                    }
                    if (key.equals(AppRecommendConst.protogametoplist)) {
                        if (isinter) {
                            int onlinevalue = Integer.valueOf(value);
                            // The top-list period in days is stored only when it is positive and
                            // differs from the current value.
                            if (AppRecommendPreference.getAppsRGameTopListDays() != onlinevalue && onlinevalue > 0) {
                                if (onlinevalue < 1) {
                                    onlinevalue = 1;
                                }
                                AppRecommendPreference.setAppsRGameTopListDays(onlinevalue);
                            }
                        }
                        continue;
                    }
                    // A new diff-list version turns diff fetching on only while it is off. The
                    // version itself is not stored here; getOnlineDiffGameData keeps sending the
                    // stored one.
                    if (key.equals(AppRecommendConst.protoversion)) {
                        if (isinter) {
                            int onlinevalue = Integer.valueOf(value);
                            if (AppRecommendPreference.getAppsRDiffListVersion() != onlinevalue) {
                                if ( AppRecommendPreference.getAppsRStartGetDiff() == 0) { //in recommendlist client is used ,not start get diff
                                	isneeddiff = true;
                                }
                            }
                        }
                        continue;
                    }
                    if (key.equals(AppRecommendConst.protogetdifflibin3g)) {
                        if (isinter) {
                            int onlinevalue = Integer.valueOf(value);
                            if (AppRecommendPreference.getAppsRGetdifflibin3g() != onlinevalue) {
                            	AppRecommendPreference.setAppsRGetdifflibin3g(onlinevalue);
                            }
                        }
                        continue;
                    }
                } 
                // Turning diff on schedules the first diff fetch five seconds later, replacing any
                // diff message already queued.
                if (isneeddiff) {
                	AppRecommendPreference.setAppsRStartGetDiff(1); 
                	removeHandleMessage(aprotoHandler,HANDLERAPPREDIFFTASK);
                	aprotoHandler.sendEmptyMessageDelayed(HANDLERAPPREDIFFTASK,5*1000);
                }
                // The config-success flag is still false on the first successful config, because
                // onSucess sets it only after parsing. In that case the caller's handler is asked
                // to start the list task in five seconds; later configs skip this step.
                if (!AppRecommendPreference.getAppsRConfigSucess()) {
                	removeHandleMessage(apiHandlerNotify, HANDLERAPPRELISTTASK);
                	apiHandlerNotify.sendEmptyMessageDelayed(HANDLERAPPRELISTTASK,5*1000);
                }
            } 
        } catch (JSONException e) {
        	e.printStackTrace();
        	LogUtil.d(TAG,LogUtil.getLineInfo()+"parseAppsRecommendConfig e="+e.toString());
        }
    }
    /**
     * Fetches the online config unless network use is disallowed or a request for this URL already
     * exists. Success stamps the config time and marks config as succeeded even when the array is
     * null.
     */
    public static void getOnlineConfig() {
        String url = gameUrl()+AppRecommendConst.onlineConfigUrl;
        
        if (!LauncherBroadReceiver.permmitUseNetWork()) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig permmitUseNetWork ");
            return;
        } 
        boolean isexist = JsonRequest.getInstance().queryRequest(url);
        if (isexist) {
            LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig isexist!!! ");
            return;
        } 
        LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig entry ");
        JsonRequest.getInstance().getRequest(url, new JsonRequestCallback() {
			@Override
            public void onSucess(JSONObject json, JSONArray array, Header[] headers) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onSucess ");
                clearGetOnlineConfig();
                AppRecommendPreference.setUpdataConfigTime(System.currentTimeMillis());
                if (array != null) {
                    LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onSucessjsonArray="+array.toString());
                    parseAppsRecommendConfig(array);
                }
                AppRecommendPreference.setAppsRConfigSucess(true);
            }

            @Override
            public void onStart(String tag) {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onStart url="+tag);
            }

            @Override
            public void onFinish() {
                LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onFinish ");
            }

            @Override
            public void onFailue(String error, Header[] headers) {
               LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onFailue configtimertaskcounts="+configtimertaskcounts);
               // Same budget as the other requests: two delayed retries, then a reset to 3.
               configtimertaskcounts--;
               if (configtimertaskcounts <= 0) {
                   clearGetOnlineConfig();
               } else {
                   retryGetOnlineConfig();
                } 
               LogUtil.d(true,TAG,LogUtil.getLineInfo()+"getOnlineConfig onFailue errMsg="+error);
            }

            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put(AppRecommendConst.protounique, AppRecommendUtil.getUniqueId());
                data.put(AppRecommendConst.protodevicetype, AppRecommendConst.devicetype);
                return data;
            }
        }, getClinet());
    }
    /**
     * Config expires 24 hours (86,400,000 ms) after the last success: last success at 08:00
     * yesterday and now 09:00 gives 25 h, so it is expired. Unlike the list timer check, a
     * negative difference counts as not expired.
     */
    private static boolean appRecommendConfigIsExpire() {
        long Currents = 0;
        long ctimes = 0;
        boolean isexpire = false;
        long updateSucesstimes;
        Currents = System.currentTimeMillis();
        updateSucesstimes = AppRecommendPreference.getUpdataConfigTime();
        ctimes = Currents - updateSucesstimes;
        if (ctimes< 0) {
            isexpire = false;
            LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendConfigIsExpire false_ctimes<0 ctimes="+ctimes);
        } else if (ctimes >= 24*3600*1000) {
                isexpire = true;
                LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendConfigIsExpire sucess_true!!!");
        } else {
                isexpire = false;
                LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendConfigIsExpire false ctimes="+ctimes);
        }
    return isexpire;
    }
    
    /**
     * The period comes from the top-list days preference; 7 days is 7*24*3600*1000 = 604,800,000
     * ms. Multiplying by 24L does the arithmetic in long, so large day counts do not overflow int.
     * A negative difference counts as not expired.
     */
    private static boolean appRecommendGameTopIsExpire() {
        long Currents = 0;
        long ctimes = 0;
        boolean isexpire = false;
        long updateSucesstimes;
        Currents = System.currentTimeMillis();
        updateSucesstimes = AppRecommendPreference.getUpdataTopGameListTime();
        ctimes = Currents - updateSucesstimes;
        int time = AppRecommendPreference.getAppsRGameTopListDays();
        if (ctimes< 0) {
            isexpire = false;
            LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendGameTopIsExpire false_ctimes<0 ctimes="+ctimes);
        } else if (ctimes >= (time*24L*3600*1000)) {
                isexpire = true;
                LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendGameTopIsExpire sucess_true!!!");
        } else {
                isexpire = false;
                LogUtil.d(TAG,LogUtil.getLineInfo()+"appRecommendGameTopIsExpire false ctimes="+ctimes);
        }
    return isexpire;
    }
    
    /**
     * Returns false only when network use is disallowed. True means the expiry checks ran, whether
     * or not any request was sent.
     */
    public static boolean getAppRecommendNetData() {
        if ( !LauncherBroadReceiver.permmitUseNetWork()) {
            return false;
        } else {
            if (appRecommendConfigIsExpire()) {
                getOnlineConfig();
            }
            if (appRecommendGameTopIsExpire()) {
                getTopGameList();
            }
            return true;
        }
    }
    
}
