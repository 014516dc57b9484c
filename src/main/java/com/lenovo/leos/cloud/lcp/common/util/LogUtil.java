package com.lenovo.leos.cloud.lcp.common.util;

import android.util.Log;

/**
 * The SDK's log: everything under the tag "LCP" unless a tag is given.
 */
public final class LogUtil {
	private static final String TAG = "LCP";

	private LogUtil() {
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(Throwable t) {
		Log.w(TAG, String.valueOf(t), t);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
