/*
 * Reports token-fetch outcomes and generic events to the AnalyticsTracker singleton.
 * reviewNewTokenFormAPK remembers the last token in a static field. Only when a different token
 * arrives does it look up the user id, set it on the tracker and send a success or failure event
 * through trackEvent, all on a background thread. trackEvent adds fixed extras whenever a ParamMap
 * is given. initAnalyticsTracker initializes the tracker only if it is not already initialized.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.UserAuthen;

public class AnalyticsDataHelper {
	/** 缓存上次接受到的token,如果两次token相同则不再上报 */
	private static String token = null;

	/**
	 * 轮巡回调时,分析收集数据
	 */
	public static void reviewNewTokenFormAPK(final Context context,
			String st, final String rid) {
		
		// This is a null-safe change test. With token null, any non-null st is new. With token
		// "abc", st "abc" is skipped, while st null or "xyz" is new. The cache is updated before
		// the thread starts, so a repeat of the same token arriving meanwhile is dropped.
		if (token == null ? st != null : !token.equals(st)) {
			token = st;
			final String newToken = st;
			// Tracking runs on a new thread so the polling callback returns at once. The thread
			// reads its own copy of st rather than the static token.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// UserAuthen.getUserId runs here, off the caller's thread, with the token and
					// rid passed in.
					AnalyticsTracker.getInstance().setUserId(
							UserAuthen.getUserId(context, newToken, rid));
					// 判断是否获取到ST
					if (newToken == null || newToken.startsWith("USS-") || newToken.startsWith("uss-")||"cancel".equalsIgnoreCase(newToken)) {
						// 返回"USS"未获取到ST
						AnalyticsDataHelper.trackEvent(
								DataAnalyticsTracker.CATEGORY_GETST,
								DataAnalyticsTracker.ACTION_GET_ST_R_F, rid, 0,
								new ParamMap());
						Log.i("LenovoID:", "reviewNewTokenFormAPK----->uss");
						
					} else {
						// Any token that is not null, does not start with USS- or uss-, and is not
						// "cancel" in any letter case is reported as success, with rid as the
						// label.
						AnalyticsDataHelper.trackEvent(
								DataAnalyticsTracker.CATEGORY_GETST,
								DataAnalyticsTracker.ACTION_GET_ST_R_S, rid, 0,
								new ParamMap());
						Log.i("LenovoID:", "reviewNewTokenFormAPK----->RS::::"
								+ newToken);
						
					}
					Log.i("yisong", "apk get a new token form server and I send Analytics ");
				}
			}).start();

		} 

	}
	
	
	/**
	 * 初始化数据采集者
	 **/
	public static void initAnalyticsTracker(Context context) {
		Log.i("LenovoID:", "AnalyticsTracker initAnalyticsTracker::");
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(context);
		}
	}

	/**
	 * 数据分析请求发起 (query)
	 */
	public static void trackEvent(String category, String action, String label,
			int value, final ParamMap paramMap) {
		Log.i("LenovoID:", "AnalyticsTracker trackEvent::");
		// With a map, four extras are added to the caller's own map, the channel being the label.
		// With null, the event is sent with no extras.
		if (paramMap != null) {
			paramMap.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
			paramMap.putExtra("SPECIAL_V_NAME", "SDK.V4.1.11");
			paramMap.putExtra("SPECIAL_V_CODE", "20131220");
			paramMap.putExtra("SPECIAL_CHANNEL", label);
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value, paramMap);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}

	}
}
