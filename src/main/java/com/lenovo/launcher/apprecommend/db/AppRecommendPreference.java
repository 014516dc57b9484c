/*
 * Stores app recommendation settings and fetch timestamps in a private SharedPreferences file,
 * exposed as static getter and setter pairs. setSharedPreferences(Context) must run first, because
 * every accessor reads the static sPreferrences field, which stays null until then; an earlier
 * call throws NullPointerException. Each setter opens its own editor and commits one value, so
 * settings changed together are written as separate commits. Getters return a default when a key
 * was never stored.
 */
package com.lenovo.launcher.apprecommend.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lenovo.launcher.apprecommend.constvalue.AppRecommendConst;

/**
 * @说明：Key-Value键值对的形式
 * @功能：存储推荐参数的属性
 */
public class AppRecommendPreference {
    
    private static final String SHARED_PREFERENCES_KEY = "com.lenovo.launcher.apprecommend";//数据文件名对象
    /**
     * Shared by every accessor and replaced on each setSharedPreferences call.
     */
    private static SharedPreferences sPreferrences = null;
    /**
     * The key strings in this group come from AppRecommendConst, so their text is defined there;
     * the values stored under them are ints.
     */
    public static String appsRFolderNums = AppRecommendConst.protoSuggestInFolderNum;//文件夹内推荐的应用个数，默认为3
    public static String appsR3ginterval = AppRecommendConst.proto3ginterval;// 3G下每隔1小时
    public static String appsRwifiinterval = AppRecommendConst.protowifiinterval;// wifi下每隔4小时
    public static String appsRcleandata = AppRecommendConst.protocleandata;//清除数据，默认是需要清除，即为1
    public static String appsRDiffVersion = AppRecommendConst.protoversion;//当前的差量列表的版本,默认是3
    public static String appsRGameTopList = AppRecommendConst.protogametoplist;//每天请求的游戏榜单
    public static String appsRGetdifflibin3g = AppRecommendConst.protogetdifflibin3g;//在3G下是否拉取差量列表  0：不拉取    1：拉取
    /**
     * Keys from here on are literal strings defined in this class.
     */
    public static String appsRGetDiff = "innerstartgetdiffdata";//内部数据库中游戏盒子的差量游戏列表特殊表是否已经拉取了差量游戏列表  0：不拉取    1：拉取
    
    public static String appsRUpdateconfigtime = "updateconfigtime";//上次拉去配置表的时间
    public static String appsRGetGamein3g = "GetGamein3g";//是否在3G环境下才拉去游戏列表
    public static String appsRGetGameforbid = "GetGameforbid";//在设置里面拉去游戏，是否允许拉去
    
    public static String appsRGetGameList = "GetGameList";//游戏列表的字符串
    
    public static String appsRUpdateGameTopListtime = "appsRUpdateGameTopListtime";//上次拉去游戏版本列表的时间
    public static String appsRUpdateRecommendtime = "appsRUpdateRecommendtime";//上次拉去游戏推荐列表的时间
    
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public static void setSharedPreferences(Context c){
        sPreferrences=c.getSharedPreferences(SHARED_PREFERENCES_KEY,Context.MODE_PRIVATE);        
    }
    
    /**
     * Returns whatever setSharedPreferences last stored, without creating anything.
     */
    private static SharedPreferences getSharedPreferences(){
        return sPreferrences;
    }
    
    /**
     * 上次拉去配置文件的时间
     * @return
     */
    public static long getUpdataConfigTime() {
        SharedPreferences preferrences = getSharedPreferences();
        // Gives 0L when no fetch time has been recorded.
        return preferrences.getLong(appsRUpdateconfigtime, 0L);
    }
    
    public static void setUpdataConfigTime(long cms) {
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putLong(appsRUpdateconfigtime, cms);
        // commit() writes synchronously before returning, and its boolean result is not checked;
        // the other setters follow the same pattern.
        editor.commit();
    }
    
    /**
     * 上次拉去游戏榜单的时间
     * @return
     */
    public static long getUpdataTopGameListTime() {
        SharedPreferences preferrences = getSharedPreferences();
        return preferrences.getLong(appsRUpdateGameTopListtime, 0L);
    }
    
    public static void setUpdataTopGameListTime(long cms) {
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putLong(appsRUpdateGameTopListtime, cms);
        editor.commit();
    }
    
    /**
     * 上次推荐游戏榜单的时间
     * @return
     */
    public static long getUpdataRecommendGameListTime() {
        SharedPreferences preferrences = getSharedPreferences();
        return preferrences.getLong(appsRUpdateRecommendtime, 0L);
    }
    
    public static void setUpdataRecommendGameListTime(long cms) {
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putLong(appsRUpdateRecommendtime, cms);
        editor.commit();
    }

    /**
     * Any int the setter stored comes back unchanged, since setAppsRFolderNums does no range
     * check.
     */
    public static int getAppsRFolderNums(){
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getInt(appsRFolderNums, 3);
    }
    
    public static void setAppsRFolderNums(int nums){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRFolderNums, nums);
        editor.commit();
    }
    
    public static int getAppsR3ginterval() {
        SharedPreferences preferrences = getSharedPreferences();
        return preferrences.getInt(appsR3ginterval, 1);//默认是1小时
    }
    
    /**
     * Unlike the wifi interval setter, this one stores the value with no lower bound.
     */
    public static void setAppsR3ginterval(int interval) {
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsR3ginterval, interval);
        editor.commit();
    }
    
    public static int getAppsRWifiiinterval() {
        SharedPreferences preferrences = getSharedPreferences();
        return preferrences.getInt(appsRwifiinterval, 4);//默认是4小时
    }
    
    /**
     * Values below 4 are raised to 4 before storing, so 2 is saved as 4 while 6 is saved
     * unchanged. The getter does not clamp, but its default is also 4.
     */
    public static void setAppsRWifiiinterval(int time) {
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        //不小于4小时
        if(time < 4)
        	time = 4;
        editor.putInt(appsRwifiinterval, time);
        editor.commit();
    }
    
    public static int getAppsRCleanData(){
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getInt(appsRcleandata, 1);
    }
    
    public static void setAppsRCleanData(int is){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRcleandata, is);
        editor.commit();
    }
    
    public static int getAppsRDiffListVersion(){
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getInt(appsRDiffVersion, 3);
    }
    
    public static void setAppsRDiffListVersion(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRDiffVersion, v);
        editor.commit();
    }
    
    public static int getAppsRGameTopListDays(){
        SharedPreferences preferrences=getSharedPreferences();
        // Returns 1 when nothing has been stored.
        return preferrences.getInt(appsRGameTopList, 1);
    }
    
    public static void setAppsRGameTopListDays(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRGameTopList, v);
        editor.commit();
    }
    
    public static int getAppsRGetdifflibin3g(){//在3G下是否拉取差量列表
        SharedPreferences preferrences=getSharedPreferences();
        // With nothing stored this returns 0.
        return preferrences.getInt(appsRGetdifflibin3g, 0);
    }
    
    public static void setAppsRGetdifflibin3g(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRGetdifflibin3g, v);
        editor.commit();
    }
    
    public static int getAppsRStartGetDiff(){//内部数据库中游戏盒子的差量游戏列表特殊表是否已经拉取了差量游戏列表
        SharedPreferences preferrences=getSharedPreferences();
        // Returns 0 until setAppsRStartGetDiff stores another value.
        return preferrences.getInt(appsRGetDiff, 0);
    }
    
    public static void setAppsRStartGetDiff(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRGetDiff, v);
        editor.commit();
    }
    
    public static int getAppsRGetGamein3g(){//是否在3G环境下才拉去游戏列表
        SharedPreferences preferrences=getSharedPreferences();
        // Returns 0 when never stored, as does getAppsRGetGameForbid below.
        return preferrences.getInt(appsRGetGamein3g, 0);
    }
    
    public static void setAppsRGetGamein3g(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRGetGamein3g, v);
        editor.commit();
    }
    
    public static int getAppsRGetGameForbid(){//在设置里面拉去游戏，是否允许拉去
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getInt(appsRGetGameforbid, 0);
    }
    
    public static void setAppsRGetGameForbid(int v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putInt(appsRGetGameforbid, v);
        editor.commit();
    }
    
    public static String getAppsRecommendString(){
        SharedPreferences preferrences=getSharedPreferences();
        // Gives an empty string rather than null when no list has been saved.
        return preferrences.getString(appsRGetGameList, "");
    }
    
    public static void setAppsRecommendString(String v){
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putString(appsRGetGameList, v);
        editor.commit();
    }
    
    /**
     * This key and AppsRConfigSucess are string literals written inline rather than fields, so the
     * getter and setter must keep the same spelling.
     */
    public static void setAppsRGetAllGameInfos(boolean v){//是否已经拉去了全部的游戏列表
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putBoolean("AppsRGetAllGameInfos", v);
        editor.commit();
    }
    
    public static boolean getAppsRGetAllGameInfos(){
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getBoolean("AppsRGetAllGameInfos", false);
    }
    
    public static void setAppsRConfigSucess(boolean v){//一次配置是否已经成功获得了数据
        SharedPreferences preferrences=getSharedPreferences();
        Editor editor=preferrences.edit();
        editor.putBoolean("AppsRConfigSucess", v);
        editor.commit();
    }
    
    /**
     * Returns false until setAppsRConfigSucess(true) has been committed.
     */
    public static boolean getAppsRConfigSucess(){
        SharedPreferences preferrences=getSharedPreferences();
        return preferrences.getBoolean("AppsRConfigSucess", false);
    }
    
}
