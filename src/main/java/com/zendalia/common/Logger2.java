package com.zendalia.common;

import android.util.Log;

/**
 * The SDK's log front: every call goes to android.util.Log under the caller's tag. Debug and
 * verbose lines are dropped unless {@link #sEnabled} is on.
 */
public class Logger2 {

	public static boolean sEnabled = false;

	public static void debug(String tag, String msg) {
		if (sEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (sEnabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
