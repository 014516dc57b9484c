/*
 * Keeps in-memory usage counters for suggestions and searches and persists them in the
 * "hj_report_info" preferences. syncCounters writes the in-memory values, zeroes them and reloads
 * the stored ones, so afterwards memory and storage agree. reportIfDue sends all counters as one
 * query string through ReportInfoProcessor once the stored time is more than an hour old, with
 * ReportInfoListener as the callback. recordSugResult turns the static state left by
 * BusinessWordManager into a success or failure count and clears that state.
 */
package com.zendalia.search.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.listener.IHjReportInfoListener;
import com.zendalia.search.process.AdProcessor2;
import com.zendalia.search.process.ReportInfoProcessor;
import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;

public class InfoGatheringManager {
	
	
	private static String prefsName="hj_report_info";                    // 信息收集key
	
	/**
	 * Package-visible; this class only reads it, in reportIfDue.
	 */
	static String timeKey                ="hj_info_time";
	
	private static String historyKey     ="hj_info_history";
	
	private static String sugShowKey     ="hj_info_sug_show";
	
	private static String sugDownloadKey ="hj_info_sug_download";
	
	private static String sugInstalledKey="hj_info_sug_installed";

	private static String sugSuccNumKey  ="hj_info_sug_succ_num";
	
	private static String sugFailNumKey  ="hj_info_sug_fail_num";
	
	private static String searchDownloadKey="hj_info_search_download";
	
	private static String searchShowKey  ="hj_info_search_show";
	
	private static String searchInstalledKey="hj_info_search_installed";
	
	private static String searchSuccNumKey  ="hj_info_search_succ_num";
	
	private static String searchFailNumKey  ="hj_info_search_fail_num";
	
	private static Context context;

	private static InfoGatheringManager instance;
	
	SharedPreferences prefs;
	
	private int history =0;

	private int sugShow =0;

	private int sugDownload =0;

	private int sugInstalled =0;
	
	private int sugSuccNum =0;
	
	private int sugFailNum =0;
	
	
	private int searchDownload =0;

	private int searchShow =0;
	
	private int searchInstalled =0;

	private int searchSuccNum =0;
	
	private int searchFailNum =0;
	
	IHjReportInfoListener listener;
	
	/**
	 * Requires the static context to be set first, which getInstance does.
	 */
	private InfoGatheringManager() {
		listener =new ReportInfoListener(this);
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE); // 获取存储的信息
		
		
	}
	
	/**
	 * Lazily creates the singleton without synchronization and replaces the stored Context on
	 * every call.
	 */
	public static InfoGatheringManager getInstance(Context ctx) { // 单例模式
        		context = ctx;
        		if (instance == null) {
        			instance = new InfoGatheringManager();
        		}
        		return instance;
     		     }
	
	
	/**
	 * Overwrites every stored counter with the in-memory value; commit is synchronous. The report
	 * time is not written here.
	 */
	private void saveToPrefs(){   
		SharedPreferences.Editor editor =prefs.edit(); // 初始化编辑类
		
		editor.putInt(historyKey, history);
		
		editor.putInt(sugShowKey, sugShow);          //设置联想展现次数
		editor.putInt(sugDownloadKey, sugDownload);          //设置联想下载次数
		editor.putInt(sugInstalledKey, sugInstalled);          //设置联想安装次数
		editor.putInt(sugSuccNumKey, sugSuccNum);
		editor.putInt(sugFailNumKey, sugFailNum);
		
		editor.putInt(searchShowKey, searchShow);          //设置搜索结果页展现次数
		editor.putInt(searchInstalledKey, searchInstalled);          //设置搜索结果页安装次数
		
		editor.putInt(searchDownloadKey, searchDownload);          //设置搜索结果页下载次数
		
		editor.putInt(searchSuccNumKey, searchSuccNum);
		editor.putInt(searchFailNumKey, searchFailNum);
		
		
		editor.commit();                                    //保存修改

		
		Logger2.debug("HjInfoGatheringManager","Save : history="+history
				+", hj_info_sug_show="+sugShow+", hj_info_sug_download="+sugDownload+", hj_info_sug_installed="+sugInstalled+", hj_info_sug_succ_num="+sugSuccNum+", hj_info_sug_fail_num="+sugFailNum+
				", hj_info_search_show="+searchShow+", hj_info_search_installed="+searchInstalled+", hj_info_search_succ_num="+searchSuccNum+", hj_info_search_fail_num="+searchFailNum+", hj_info_search_download="+searchDownload);
	}
	
	
	 /**
	  * Used by syncCounters between saving and reloading; on its own it discards unsaved counts.
	  */
	 final void resetCounters() { // 计数器清零

		history =0;

		sugShow =0;
		sugDownload =0;
		sugInstalled =0;
		sugSuccNum =0;
		sugFailNum =0;

		searchShow =0;
		searchDownload =0;
		searchInstalled =0;
		searchSuccNum =0;
		searchFailNum =0;
	}
	
	 /**
	  * Builds eleven key=value pairs in a fixed order joined by "&", e.g.
	  * "hj_info_history=3&hj_info_sug_show=0&…"; values are ints and the keys are fixed, so no
	  * escaping is applied.
	  */
	 private String buildQueryString(){
		 StringBuffer sb = new StringBuffer();
		 sb.append(historyKey);
		 sb.append("=");
		 sb.append(history);
		 
		 sb.append("&");
		 sb.append(sugShowKey);
		 sb.append("=");
		 sb.append(sugShow);
		 
		 sb.append("&");
		 sb.append(sugDownloadKey);
		 sb.append("=");
		 sb.append(sugDownload);
		 
		 sb.append("&");
		 sb.append(sugInstalledKey);
		 sb.append("=");
		 sb.append(sugInstalled);
		 
		 sb.append("&");
		 sb.append(sugSuccNumKey);
		 sb.append("=");
		 sb.append(sugSuccNum);
		 
		 sb.append("&");
		 sb.append(sugFailNumKey);
		 sb.append("=");
		 sb.append(sugFailNum);
		 
		 sb.append("&");
		 sb.append(searchShowKey);
		 sb.append("=");
		 sb.append(searchShow);
		 
		 sb.append("&");
		 sb.append(searchDownloadKey);
		 sb.append("=");
		 sb.append(searchDownload);
		 
		 sb.append("&");
		 sb.append(searchInstalledKey);
		 sb.append("=");
		 sb.append(searchInstalled);
		 
		 sb.append("&");
		 sb.append(searchSuccNumKey);
		 sb.append("=");
		 sb.append(searchSuccNum);
		 
		 sb.append("&");
		 sb.append(searchFailNumKey);
		 sb.append("=");
		 sb.append(searchFailNum);
		 
		 
		 return sb.toString();
		 
	}
	
	
	/**
	 * 距上次记录超过一小时时上报收集到的计数
	 * */
	public void reportIfDue() {

		long now = System.currentTimeMillis();                    //当前时间
		long lastReportTime = prefs.getLong(timeKey, 0);                        //上次记录的时间

		// Example: a last time of 0 always qualifies; a last time 3,599,000 ms ago does not, since
		// the gap must exceed 3,600,000.
		boolean canReport = (now - lastReportTime > 60*60 * 1000);


		Logger2.debug("HjInfoGatheringManager","currentime: "+now);
	Logger2.debug("HjInfoGatheringManager","otime: "+lastReportTime);

		Logger2.debug("HjInfoGatheringManager","canReport:"+(now - lastReportTime > 60*60 * 1000));
		if (canReport) {
			sendReport(buildQueryString());
		}
	}
	
	
	public void sendReport(String query) {
		new ReportInfoProcessor(context,query,listener).execute();
	}
	
	
	/**
	 * Counts only when a query left a non-empty lastKeyword. Both statics are cleared on every
	 * call, so a second call without a new query records nothing.
	 */
	public void recordSugResult(String word, HjSearchFrom from) {
		if (!StringUtils.isEmpty(BusinessWordManager.lastKeyword)) {
			Logger2.debug("HjInfoGatheringManager","LocalSug: "+BusinessWordManager.resultCount);
			Logger2.debug("HjInfoGatheringManager","NetSug: "+BusinessWordManager.localCount);

		if (BusinessWordManager.lastSugHit) {
		sugSuccNum+=1;
		} else {
		sugFailNum+=1;
	}
		} 
		BusinessWordManager.lastKeyword =null;
		BusinessWordManager.lastSugHit =false;
	}

	/**
	 * An empty or null word sends nothing.
	 */
	public void sendSearchReport(String word, HjSearchFrom from, String searchId, int offset) {
		if (!StringUtils.isEmpty(word)) {

			new AdProcessor2(context, word,from,searchId,offset).execute();


		} 

	}
	
	
	
	/**
	 * Adds the stored values to the in-memory ones rather than assigning them, so calling this
	 * twice without resetCounters in between counts stored values twice.
	 */
	public void loadFromPrefs() {
		// 从sp读取数据并累加
		if (prefs != null) {
			history +=prefs.getInt(historyKey, 0);

			sugShow +=prefs.getInt(sugShowKey, 0);
			
			sugDownload +=prefs.getInt(sugDownloadKey, 0);

			sugInstalled +=prefs.getInt(sugInstalledKey, 0);
			
			sugSuccNum +=prefs.getInt(sugSuccNumKey, 0);
			sugFailNum +=prefs.getInt(sugFailNumKey, 0);

			
			searchShow +=prefs.getInt(searchShowKey, 0);
			
			searchInstalled +=prefs.getInt(searchInstalledKey, 0);

			searchDownload +=prefs.getInt(searchDownloadKey, 0);

			searchSuccNum +=prefs.getInt(searchSuccNumKey, 0);
			searchFailNum +=prefs.getInt(searchFailNumKey, 0);
			
			
			Logger2.debug("HjInfoGatheringManager","LoadSave : history="+history
					+", hj_info_sug_show="+sugShow+", hj_info_sug_download="+sugDownload+", hj_info_sug_installed="+sugInstalled+", hj_info_sug_succ_num="+sugSuccNum+", hj_info_sug_fail_num="+sugFailNum+
					", hj_info_search_show="+searchShow+", hj_info_search_installed="+searchInstalled+", hj_info_search_succ_num="+searchSuccNum+", hj_info_search_fail_num="+searchFailNum+", hj_info_search_download="+searchDownload);
			
		}
	}

	/**
	 * The increments below change memory only; they are lost unless syncCounters saves them first.
	 */
	public void incHistory() {
		history++;
	}

	public void incSugShow() {
		sugShow++;
	}

	public void incSugDownload() {
		sugDownload++;    
	}
	
	public void incSugInstalled() {
		sugInstalled++;
	}
	
	public void incSearchInstalled() {
		searchInstalled++;
	}
	
	public void incSearchShow() {
		searchShow++;
	}
	
	
	public void incSearchDownload(){
		searchDownload++;
	}

	public void incSearchSuccNum(){
		searchSuccNum++;
	}
	
	public void incSearchFailNum(){
		searchFailNum++;
	}
	
	
	/**
	 * Order matters: saving first keeps the counts, resetting before loading prevents the stored
	 * values from being added on top of the same in-memory values.
	 */
	public void syncCounters() {
		saveToPrefs();
		resetCounters();
		loadFromPrefs();
	}

	
}
