package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saved state of the recommended-apps topic document: the server app version of the saved file
 * and the time ("yyyy-MM-dd HH:mm") of the last check, used for the 15-minute throttle.
 */
public class AppUtil {
	private static final String PREFS_NAME = "search_topic_apps";
	private static final String KEY_VERSION = "topic_app_last_version";
	private static final String KEY_UPDATE_TIME = "topic_app_last_update_time";
	private static final int INVALID_VERSION = -1;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private AppUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getTopicAppLastVersion(Context context) {
		return prefs(context).getInt(KEY_VERSION, INVALID_VERSION);
	}

	public static void saveTopicAppLastVersion(Context context, int version) {
		prefs(context).edit().putInt(KEY_VERSION, version).commit();
	}

	/** "" when never saved. */
	public static String getTopicAppLastUpdateTime(Context context) {
		return prefs(context).getString(KEY_UPDATE_TIME, "");
	}

	public static void saveTopicAppLastUpdateTime(Context context, String time) {
		prefs(context).edit().putString(KEY_UPDATE_TIME, time).commit();
	}

	/**
	 * Saves now as the last check time: the server's app version equals the saved one, so nothing
	 * is fetched and the next check waits the 15 minutes.
	 */
	public static void saveTopicAppCheckedNow(Context context) {
		saveTopicAppLastUpdateTime(context, new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date()));
	}

	/** Forgets version and check time, so the next check asks the server and fetches the apps. */
	public static void setForceUpdateTopicsApp(Context context) {
		prefs(context).edit().remove(KEY_VERSION).remove(KEY_UPDATE_TIME).commit();
	}
}
