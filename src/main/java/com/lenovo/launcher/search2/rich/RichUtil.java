package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saved state of the topic document (the discovery screen's topics): the server version of the
 * saved file and the time ("yyyy-MM-dd HH:mm") of the last check, used for the 15-minute throttle.
 */
public class RichUtil {
	private static final String PREFS_NAME = "search_topics";
	private static final String KEY_VERSION = "topic_last_version";
	private static final String KEY_UPDATE_TIME = "topic_last_update_time";
	private static final int INVALID_VERSION = -1;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private RichUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getTopicLastVersion(Context context) {
		return prefs(context).getInt(KEY_VERSION, INVALID_VERSION);
	}

	public static void saveTopicLastVersion(Context context, int version) {
		prefs(context).edit().putInt(KEY_VERSION, version).commit();
	}

	/** "" when never saved. */
	public static String getTopicLastUpdateTime(Context context) {
		return prefs(context).getString(KEY_UPDATE_TIME, "");
	}

	public static void saveTopicLastUpdateTime(Context context, String time) {
		prefs(context).edit().putString(KEY_UPDATE_TIME, time).commit();
	}

	/**
	 * Saves now as the last check time: the server's version equals the saved one, so nothing is
	 * fetched and the next check waits the 15 minutes.
	 */
	public static void saveTopicCheckedNow(Context context) {
		saveTopicLastUpdateTime(context, new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date()));
	}

	/** Forgets version and check time, so the next check asks the server and fetches the topics. */
	public static void setForceUpdateTopics(Context context) {
		prefs(context).edit().remove(KEY_VERSION).remove(KEY_UPDATE_TIME).commit();
	}
}
