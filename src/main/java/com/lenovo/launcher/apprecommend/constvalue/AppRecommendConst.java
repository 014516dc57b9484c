/*
 * Holds shared constants for the app-recommendation code: protocol key names, request-type codes,
 * retry settings, server address pieces and table-free time helpers. The two static methods turn
 * the current time or a given millisecond value into "yyyy-MM-dd HH:mm:ss" text. That form is
 * zero-padded, so such strings sort as text in time order.
 */
package com.lenovo.launcher.apprecommend.constvalue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppRecommendConst {
	public static final String resultApp  = "success";
	public static final int APIHANDLENOTIFYVIEW   = 0;
	public static final int APIHANDLEFIRSTGETCONFIGREQURSST   = 1;
	
	/**
	 * The l suffixes make the product long arithmetic: 24*60*60*1000 = 86,400,000 milliseconds for
	 * oneday, and 60*60*1000 = 3,600,000 for onehour.
	 */
	public static final long oneday = 24l*60l*60l*1000l;//24小时
	public static final long onehour = 60l*60l*1000l;//一小时
	/**
	 * A new SimpleDateFormat is built on each call, so calls on different threads share no
	 * formatter state; the text uses the device's default time zone and locale.
	 */
	public static String getSysTemCurrentDateTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	  
	}
	/**
	 * Same format as getSysTemCurrentDateTime but for a caller-supplied epoch millisecond value; 0
	 * gives the epoch shown in the default time zone.
	 */
	public static String getTimeByLong(final long ms){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(ms);
		return formatter.format(curDate);
	  
	}
	public final static int retrycounts = 3;
	public final static int retrytimerperiod = 180000;
	

	public final static String protorequestType = "requestType";
	public final static int requestType_timer = 0;
	public final static int requestType_install = 1;
	public final static int requestType_delete = 2;

    public  static String protounique = "unique";
    public  static String protodevicetype = "devicetype";
    public  static String protoforce = "force";
    public  static String protodev = "dev";
    public  static String proto3ginterval = "3ginterval";
    public  static String protowifiinterval = "wifiinterval";
    public  static String protocleandata = "cleandata";
    public  static String protoversion = "version";
    
    public static String protogametoplist = "gametoplist";
    
    
    /**
     * protodiffadd and protoadd hold the same string "add", so the two keys cannot be told apart
     * by value.
     */
    public static String protodiffadd = "add";
    public static String protodiffremove = "remove";
    public static String protogetdifflibin3g   = "getdifflibin3g";
	public static String protoSuggestInFolderNum= "SuggestInFolderNum";
    
    public static String protogamesetting = "gamesetting";
    public static String proto3gswitch    = "3gswitch";
    public static String protoGameForbid     = "forbid";
	public static String protostatistics  = "statistics";
    
    
    public static String protorecommendinstalled = "recommendinstalled";
    public static String protorecommenduserdelete = "recommenduserdelete";
    public  static String protorecommend = "recommend";
    public  static String protorecommendall = "all";
    public static String protoperformance = "performance";
    public static String protoperf = "perf";
    public static String protoresult = "result";
    public static String protomsg = "msg";
    public  static String protorecommlist = "recommlist";
    public  static String protoadd = "add";
    public  static String protodelete = "delete";
    public  static String protoreplace = "replace";
    public static String protospeciallist = "speciallist";
    public static String protopackageName = "packageName";
    public static String protooldPackageName = "oldPackageName";
    public static String protoscriptType = "scriptType";
    public static String protoendDate = "endDate";
    
    
    public static String devicetype = "ph";
    
    //地址URL
    public static String gameUrl          = "http://gamedesktop.example";
    /**
     * These action paths start with "/" and hold no host part.
     */
    public static String onlineConfigUrl  = "/business/desktop!getProperty.action";//配置的
    public static String onlineGameDataUrl  = "/business/app_version!getVersionInfo.action";//游戏的
    public static String onlineAppsRListUrl = "/business/desktop_recommend!getRecommendApp.action";//添加的应用
    
    public static String topgamelist = "/business/desktop!getPackageName.action";//游戏列表的
}
