/*
 * Shared topic helpers: per-type item limits and count bounds, and a dispatch of version checks to
 * the app or rich tool chosen by the listener. It also throttles update checks by the last stored
 * check time and checks network and activity state. An IS_APK_PRELOAD flag is fixed at class load
 * from the settings channel.
 */
package com.lenovo.launcher.search2.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.search2.app.TopicAppTool;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.rich.TopicRichReader;
import com.lenovo.launcher.search2.rich.TopicRichTool;
import com.lenovo.launcher.search2.rich.TopicRichWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopicTool
{
    
    /**
     * Looks up by type and falls back to the unknow entry: game gives 9, pic 30, and joke or null
     * gives 666.
     */
    public static int getMaxTopicItemLimit(String topic_type)
    {
        Integer limit = STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.get(topic_type);
        if (limit == null)
        {
            limit = STATIC_MAX_TOPIC_ITEM_LIMIT_MAP
                    .get("unknow");
        }
        return limit;
    }
    
    /**
     * Cancels the writer task before the reader task.
     */
    public static void cancelAllTask()
    {
        TopicRichWriter.cancelTask();
        TopicRichReader.cancelTask();
    }
    
    private static final Map<String, Integer> STATIC_MAX_TOPIC_ITEM_LIMIT_MAP = new HashMap<String, Integer>(2);
    /**
     * MAX_TOPIC_ITEM_COUNT_SUPPORT is a compile-time constant, so its value is already available
     * when this block runs, even though it is declared below.
     */
    static
    {
        STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("app", 9);
        STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("game", 9);
        STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("pic", 30);//wall paper
        STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("unknow", TopicTool.MAX_TOPIC_ITEM_COUNT_SUPPORT);
    }
    /**
     * 未知类型专题的最大条目数
     */
    public static final int MAX_TOPIC_ITEM_COUNT_SUPPORT = 666;
    /**
     * 专题条目的最小个数
     */
    public static final int MIN_TOPIC_ITEM_COUNT_SUPPORT = 8;
    /**
     * 应用或游戏专题的最大条目数
     */
    public static final int MAX_TOPIC_ITEM_APP_GAME_COUNT_SUPPORT = 9;
    /**
     * 壁纸专题的最大条目数
     */
    public static final int MAX_TOPIC_ITEM_WALLPAPER_COUNT_SUPPORT = 30;

    
    private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(YYYY_MM_DD_HH_MM, Locale.getDefault());
    /**
     * 最小时间间隔，即多长时间能请求一次网络去更新，默认15分钟
     */
    private static final long MIN_CHECK_UPDATE_TIME_INTERVAL = 1000 * 60 * 15;
    
    public static interface OnTopicDataLoadListener{
        /**
         * getLoadDataType must return one of these values or checkServerTopicVersion throws; the
         * leading zeros make them octal literals, equal to 1 and 2.
         */
        public static final int LOAD_DATA_TYPE_APP = 01;
        public static final int LOAD_DATA_TYPE_RICH = 02;
        public int getLoadDataType();
        public boolean needFilterInstalledItem();
        public void onSuccess(List<TopicBean> result, boolean isFromCache);
    }
    
    
    protected static final String FORCE_PRELOAD = "force_preload";

    protected static final String TYPE_MARKET = "market";
    
    protected static final String URL_TOPICS_BASE = "http://api.topics.example/launcher";
    protected static final String URL_TOPICS_VERSION = URL_TOPICS_BASE + "/version";
    
    protected static final String TIME = "time";
    
    /**
     * Set once in the static block below and unchanged while the class stays loaded.
     */
    protected static final boolean IS_APK_PRELOAD;
    
    protected static final int INVALID_VERSION = -1;
    /**
     * Protected, so the class can be extended; it holds only static members.
     */
    protected TopicTool(){}
    
    protected static boolean isApkPreload(){
        return SettingsValue.isChannelBU();
    };
    
    static
    {
        // isApkPreload is static, so this value comes from the settings channel at class load and
        // no subclass can change it.
        IS_APK_PRELOAD = isApkPreload();
    }
    
    public static void checkServerTopicVersion(Context context, OnTopicDataLoadListener loadListener)
    {
        if(loadListener == null){
            throw new IllegalArgumentException("OnTopicDataLoadListener can not null");
        }
        int type = loadListener.getLoadDataType();
        // The default branch comes first but still only runs for types other than the two listed.
        switch (type)
        {
            default:
                throw new IllegalArgumentException("OnTopicDataLoadListener returned load data type #" + type + " not supported yet!");
            case OnTopicDataLoadListener.LOAD_DATA_TYPE_APP:
                TopicAppTool.checkServerTopicAppVersion(context, loadListener);
                break;
            case OnTopicDataLoadListener.LOAD_DATA_TYPE_RICH:
                TopicRichTool.checkServerTopicRichVersion(context, loadListener);
                break;
        }
    }
    
    /**
     * Returns true when no previous time is stored or when at least MIN_CHECK_UPDATE_TIME_INTERVAL
     * has passed since it. The stored time has minute precision: a stored 10:00 allows an update
     * from 10:15:00 on, and a stored time in the future gives false.
     */
    public static boolean checkNeedDoUpdate(Context context, boolean checkAppRecommend)
    {
        long curTime = System.currentTimeMillis();
        String lastCheckTime = TopicUtil.getTopicLastUpdateTime(context, checkAppRecommend);
        boolean needUpdate;
        if(TextUtils.isEmpty(lastCheckTime)){
            needUpdate = true;
            LogUtil.log("checkNeedDoUpdate>>> lastCheckTime isEmpty");
        }else{
            try
            {
                long time = TIME_FORMAT.parse(lastCheckTime).getTime();
                if(curTime - time >= MIN_CHECK_UPDATE_TIME_INTERVAL){
                    needUpdate = true;
                }else{
                    needUpdate = false;
                }
                LogUtil.log("checkNeedDoUpdate>>> compare lastCheckTime needUpdate>>>" + needUpdate);
            }
            catch (ParseException e)
            {
                // An unparseable stored time blocks the update rather than forcing one.
                needUpdate = false;
                e.printStackTrace();
            }
            
        }
        return needUpdate;
    }
    
    /**
     * True as soon as any network reports CONNECTED; a missing manager or array gives false.
     */
    public static boolean isNetworkReady(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo[] ns = cm.getAllNetworkInfo();
            if(ns!=null){
                for(NetworkInfo info : ns){
                    if(info.getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Any Context that is not an Activity counts as not finished.
     */
    public static boolean isActivityFinished(Context activity)
    {
        boolean finished = false;
        if(activity instanceof Activity){
            finished = ((Activity)activity).isFinishing();
        }
        return finished;
    }
}
