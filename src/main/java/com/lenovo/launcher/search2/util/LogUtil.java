package com.lenovo.launcher.search2.util;

import android.util.Log;

/**
 * Logging for the discovery screen. Debug and info messages are written only when DEBUG is on;
 * errors always go to logcat.
 */
public class LogUtil {
	private static final String TAG = "Search2";
	public static boolean DEBUG = false;

	/** Debug message under the module tag; the object's string form is logged. */
	public static void log(Object msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(Class<?> clazz, String msg) {
		d(tagOf(clazz), msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(Class<?> clazz, String msg) {
		e(tagOf(clazz), msg);
	}

	private static String tagOf(Class<?> clazz) {
		return clazz == null ? TAG : clazz.getSimpleName();
	}
}
