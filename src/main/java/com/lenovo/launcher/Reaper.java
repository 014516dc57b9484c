package com.lenovo.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * The launcher's facade over the analytics SDK: events (category, action, label, value) and the
 * resume/pause of screens. The tracker is initialised on first use.
 */
public class Reaper {
	private static final String TAG = "Reaper";

	private Reaper() {
	}

	private static AnalyticsTracker tracker(Context context) {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		if (!tracker.isTrackerInitialized() && context != null) {
			tracker.initialize(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return tracker;
	}

	/** Reports one event; a value of -1 means "no value". */
	public static void processReaper(Context context, String category, String action, String label, int value) {
		if (category == null || action == null) {
			Log.w(TAG, "event without category/action ignored: " + label);
			return;
		}
		tracker(context).trackEvent(category, action, label, value);
	}

	public static void reaperResume(Context context) {
		tracker(context).trackResume(context);
	}

	public static void reaperPause(Context context) {
		tracker(context).trackPause(context);
	}

	public static void reaperResume(Context context, String pageName) {
		tracker(context).trackPageResume(pageName);
	}

	public static void reaperPause(Context context, String pageName) {
		tracker(context).trackPagePause(pageName);
	}

	/** Called before the process is killed (restore/restart): the session is closed. */
	public static void reaperOnKillProcess(Context context) {
		tracker(context).shutdown();
	}

	/** Events that go over the network are only sent while a connection is up. */
	public static boolean reaperNetworkEnable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
