/*
 * Lazily created singleton holding the search and ad settings pushed by the server. start fetches
 * the search config when no plan is stored, saves the WebView user agent once, and starts a
 * single-thread scheduler whose StartUpdateTask polls for updates. A successful update reaches
 * applyUpdateInfo through UpdateWordsListener and callApplyUpdateInfo. applyUpdateInfo writes only
 * the changed values to preferences in one commit and restarts the scheduler when the request
 * interval changes. cursor, context, keyWordsUtils and updateListener are package-visible and are
 * shared with that task and listener.
 */
package com.zendalia.search.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.config.PrefKeys;
import com.zendalia.search.bean.HjSeInfo;
import com.zendalia.search.bean.HjUpdateInfo;
import com.zendalia.search.listener.IHjUpdateWordsListener;
import com.zendalia.search.process.SearchConfigProcessor;
import com.zendalia.search.utils.HjKeyWordsUtils;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Server-driven settings are cached in memory and in the "zendalia_info" preferences. A -1 field
 * means it has not been read from preferences yet.
 */
public class InfoManager {
	private String defaultSeid;
	private String needHjMatchSug;
	private String plan;

	public static String prefFileName = "zendalia_info";

	private static String keyAdRefreshTime = "ad_refresh_time";
	public static String keyCursor = "cursor";
	public static String keyRequestInterval = "request_interval";
	private static String keyShowAdAfterClose = "show_ad_after_close";
	private static String keySugFromServer = "sug_from_server";
	private static String keySupportGetApp = "support_get_app";
	private static String keyAdTimeThreshold = "ad_time_threshold";
	private static String keySugTimeThreshold = "sug_time_threshold";
	private static String keyWebSearchShowAd = "web_search_show_ad";
	private static String keyWebSurfingShowAd = "web_sufring_show_ad";

	private long adRefreshTime = -1;
	/**
	 * adTimeThreshold, sugTimeThreshold and webSearchShowAd start at fixed values and are never
	 * read back from preferences here. The first update therefore rewrites any of them whose
	 * server value differs from that start value.
	 */
	private long adTimeThreshold = 0;
	/**
	 * Package-visible so StartUpdateTask can send it with update requests; restartScheduler treats
	 * it as a millisecond timestamp.
	 */
	long cursor = 0;
	private long requestInterval = 0;
	private int showAdAfterClose = -1;

	private int queryMaxLen = -1;

	private long sugTimeThreshold = 0;
	private int sugFromServer = -1;
	private int adsQueryMaxLen = -1;
	private int supportGetApp = -1;
	private int webSearchShowAd = 1;
	private int webSurfingShowAd = -1;
	private int supportGetAds = -1;

	private SharedPreferences prefs;

	IHjUpdateWordsListener updateListener = new UpdateWordsListener(this);
	Context context;
	HjKeyWordsUtils keyWordsUtils;
	/**
	 * Static, so one scheduler exists per process; restartScheduler and stop shut it down.
	 */
	private static ScheduledThreadPoolExecutor refreshExecutor = null;

	private static InfoManager instance;

	/**
	 * Only cursor and requestInterval are loaded here, because restartScheduler reads them
	 * directly instead of through lazy getters.
	 */
	private InfoManager(Context context) {
		this.context = context;
		keyWordsUtils = new HjKeyWordsUtils();

		prefs = this.context.getSharedPreferences(prefFileName,
				Context.MODE_PRIVATE);

		cursor = prefs.getLong(keyCursor, cursor);
		requestInterval = prefs.getLong(keyRequestInterval, 0);

	}

	/**
	 * The first caller's context is kept for the life of the singleton; contexts passed by later
	 * callers are ignored.
	 */
	public static InfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new InfoManager(context);
		}
		return instance;
	}

	// Accessor for the update listener of this package
	static void callApplyUpdateInfo(InfoManager manager,
			HjUpdateInfo updateInfo) {
		manager.applyUpdateInfo(updateInfo);
	}

	/**
	 * Each value is compared with the in-memory field. A -1 sentinel that was never loaded from
	 * preferences therefore counts as changed and is written again. String fields are compared
	 * with != (reference identity), so a new string with equal text is also written.
	 */
	private void applyUpdateInfo(HjUpdateInfo updateInfo) {

		SharedPreferences.Editor editor = prefs.edit();

		if (adRefreshTime != updateInfo.getAd_refresh_time()) {
			adRefreshTime = updateInfo.getAd_refresh_time();
			editor.putLong(keyAdRefreshTime, adRefreshTime);
		}
		if (adTimeThreshold != updateInfo.getAd_time_threshold()) {
			adTimeThreshold = updateInfo.getAd_time_threshold();
			editor.putLong(keyAdTimeThreshold, adTimeThreshold);
		}
		if (cursor != updateInfo.getCursor()) {
			cursor = updateInfo.getCursor();
			editor.putLong(keyCursor, cursor);
		}
		if (showAdAfterClose != updateInfo.getShow_ad_aft_close()) {
			showAdAfterClose = updateInfo.getShow_ad_aft_close();
			editor.putInt(keyShowAdAfterClose, showAdAfterClose);
		}
		if (sugFromServer != updateInfo.getSug_from_server()) {
			sugFromServer = updateInfo.getSug_from_server();
			editor.putInt(keySugFromServer, sugFromServer);
		}
		if (sugTimeThreshold != updateInfo.getSug_time_threshold()) {
			sugTimeThreshold = updateInfo.getSug_time_threshold();
			editor.putLong(keySugTimeThreshold, sugTimeThreshold);
		}
		if (supportGetApp != updateInfo.getSupport_get_app()) {
			supportGetApp = updateInfo.getSupport_get_app();
			editor.putInt(keySupportGetApp, supportGetApp);
		}

		if (webSearchShowAd != updateInfo.getWeb_search_show_ad()) {
			webSearchShowAd = updateInfo.getWeb_search_show_ad();
			editor.putInt(keyWebSearchShowAd, webSearchShowAd);
		}
		if (webSurfingShowAd != updateInfo.getWeb_surfing_show_ad()) {
			webSurfingShowAd = updateInfo.getWeb_surfing_show_ad();
			editor.putInt(keyWebSurfingShowAd, webSurfingShowAd);
		}
		if (supportGetAds != updateInfo.getSupport_get_ads()) {
			supportGetAds = updateInfo.getSupport_get_ads();
			editor.putInt("support_get_ads", supportGetAds);
		}
		if (defaultSeid != updateInfo.getDefault_seid()) {
			defaultSeid = updateInfo.getDefault_seid();
			editor.putString("search_id", defaultSeid);
		}
		if (plan != updateInfo.getPlan()) {
			plan = updateInfo.getPlan();
			editor.putString("search_plan", plan);
		}
		
		if (queryMaxLen != updateInfo.getQuery_max_len()) {
			queryMaxLen = updateInfo.getQuery_max_len();
			editor.putInt("app_query_max_len", queryMaxLen);
		}
		
		if (adsQueryMaxLen != updateInfo.getAds_query_max_len()) {
			adsQueryMaxLen = updateInfo.getAds_query_max_len();
			editor.putInt("ads_query_max_len", adsQueryMaxLen);
		}
		Logger2.debug("HjInfoManager", "mIsNeedHjMatchSug:" + needHjMatchSug + ":"
				+ updateInfo.getIs_need_loc_match());
		// needHjMatchSug is also written whenever it is currently empty.
		if (StringUtils.isEmpty(needHjMatchSug)
				|| needHjMatchSug != updateInfo.getIs_need_loc_match()) {
			Logger2.debug("HjInfoManager", "mIsNeedHjMatchSug:" + needHjMatchSug);
			needHjMatchSug = updateInfo.getIs_need_loc_match();
			editor.putString("need_hj_match_sug", needHjMatchSug);
		}
		// The scheduler restarts right away using the cursor already updated above, so the new
		// first delay counts from the new cursor.
		if (requestInterval != updateInfo.getRequest_interval()) {
			requestInterval = updateInfo.getRequest_interval();
			editor.putLong(keyRequestInterval, requestInterval);
			restartScheduler();
		}
		// Each engine's URLs are stored under keys ending in its id, e.g. search_url3. A stored
		// URL is replaced only when it differs from the new one, with "0" used as the stored value
		// when none exists.
		List<HjSeInfo> seInfos = updateInfo.getSe_info();
		for (HjSeInfo info : seInfos) {
			String se_id = "" + info.getSe_id();
			if (!info.getSearch_url().equals(
					prefs.getString("search_url" + se_id, "0"))) {
				editor.putString("search_url" + se_id, info.getSearch_url());
			}
			if (!info.getSuggest_url().equals(
					prefs.getString("suggest_url" + se_id, "0"))) {
				editor.putString("suggest_url" + se_id, info.getSuggest_url());
			}

		}
		// commit writes every change collected above in one synchronous call.
		editor.commit();

	}

	/**
	 * Runs its body only while no user agent is stored in the default preferences. A WebView is
	 * created only when the current thread's id is 1. On any other thread, or if the string comes
	 * back empty, the fallback value is stored instead.
	 */
	private void saveUserAgent(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String user_agent = prefs.getString(PrefKeys.userAgentKey, null);
		if (user_agent == null) {
			String ua = null;
			long threadId = Thread.currentThread().getId();
			if (threadId == 1) {
				WebView w = new WebView(ctx);
				ua = w.getSettings().getUserAgentString();
				w.destroy();
			}
			if (StringUtils.isEmpty(ua)) {
				// if UA not available use wanka
				ua = "wanka";
			}
			prefs.edit().putString(PrefKeys.userAgentKey, ua).commit();
		}
	}

	/**
	 * shutdown stops the old executor's periodic task from running again. An interval of 0 polls
	 * every 20 s after 20 s. Otherwise the first poll is after 5 s if more than one interval has
	 * passed since cursor (ms). For example, with an interval of 3600000 and a cursor 2 h old, the
	 * first run is after 5 s and then hourly. If less time has passed, the first run waits until
	 * one interval after cursor.
	 */
	private void restartScheduler() {
		if (refreshExecutor != null) {
			refreshExecutor.shutdown();
		}
		refreshExecutor = new ScheduledThreadPoolExecutor(
				1);
		if (requestInterval == 0) {
			refreshExecutor.scheduleAtFixedRate(new StartUpdateTask(this), 20,
					20, TimeUnit.SECONDS);
		} else {
			// Negative when cursor lies in the future, which makes the first delay longer than one
			// interval.
			long elapsed = System.currentTimeMillis() - cursor;
			refreshExecutor.scheduleAtFixedRate(new StartUpdateTask(this),
					elapsed > requestInterval ? 5000 : requestInterval - elapsed,
					requestInterval, TimeUnit.MILLISECONDS);

		}
	}

	public boolean isSugFromServer() {
		if (sugFromServer == -1) {
			sugFromServer = prefs.getInt(keySugFromServer, 0);
		}
		// Inverted flag: a stored 0, which is also the default, means true.
		return sugFromServer == 0 ? true : false;
	}

	public boolean isSupportGetApp() {
		if (supportGetApp == -1) {
			// Defaults to 1 (supported) when the server has never sent a value.
			supportGetApp = prefs.getInt(keySupportGetApp, 1);
		}
		return supportGetApp == 1 ? true : false;
	}

	public boolean isShowAdAfterClose() {
		if (showAdAfterClose == -1) {
			showAdAfterClose = prefs.getInt(keyShowAdAfterClose, 1);
		}
		return showAdAfterClose == 1 ? true : false;
	}

	public long getAdRefreshTime() {
		if (adRefreshTime == -1) {
			// Defaults to 5 when the server has never sent a value.
			adRefreshTime = prefs.getLong(keyAdRefreshTime, 5);
		}
		return adRefreshTime;
	}

	public boolean isWebSurfingShowAd() {
		if (webSurfingShowAd == -1) {
			// Defaults to 0, so web-surfing ads stay off until the server enables them.
			webSurfingShowAd = prefs.getInt(keyWebSurfingShowAd, 0);
		}
		return webSurfingShowAd == 1 ? true : false;
	}

	public boolean isSupportGetAds() {
		if (supportGetAds == -1) {
			supportGetAds = prefs.getInt("support_get_ads", 1);
		}
		return supportGetAds == 1 ? true : false;
	}

	
	public String getPlan() {
		// The field is re-read from preferences on every call while it is empty or -1.
		if(StringUtils.isEmpty(plan)||plan.equals("-1")){//-1: not fetched yet
			plan = prefs.getString("search_plan", "-1");
		}
		return plan;
	}

	public String getDefaultSeid() {
		// "0" is treated as unset too, so an id of 0 triggers another read from preferences.
		if(StringUtils.isEmpty(defaultSeid)||defaultSeid.equals("-1")||defaultSeid.equals("0")){//-1: not fetched yet
			defaultSeid = prefs.getString("search_id", "-1");
		}
		return defaultSeid;
	}

	public String getNeedHjMatchSug() {
		if(StringUtils.isEmpty(needHjMatchSug)||needHjMatchSug.equals("-1")){//-1: not fetched yet
			needHjMatchSug = prefs.getString("need_hj_match_sug", "-1");
		}
		return needHjMatchSug;
	}
	public int getAppQueryMaxLen(){
			if(queryMaxLen==-1){
				queryMaxLen = prefs.getInt("app_query_max_len", 8);
			}
			return queryMaxLen;
	}
	public int getAdsQueryMaxLen(){
		if(adsQueryMaxLen==-1){
			adsQueryMaxLen = prefs.getInt("ads_query_max_len", 8);
		}
		return adsQueryMaxLen;
	}
	/**
	 * A config fetch starts only while the plan is -1. The scheduler starts either way, and its
	 * task keeps fetching the config for as long as the plan stays -1.
	 */
	public void start() {
		if (getPlan().equals("-1")) {
			new SearchConfigProcessor(context).execute();
		}
		saveUserAgent(context);
		restartScheduler();
	}

	/**
	 * The static field keeps the stopped executor; restartScheduler shuts it down again and
	 * replaces it on the next start.
	 */
	public void stop() {
		if (refreshExecutor != null) {
			refreshExecutor.shutdown();
		}

	}

}
