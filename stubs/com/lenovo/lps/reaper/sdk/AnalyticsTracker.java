/*
 * Stand-in for com.lenovo.lps.reaper.sdk.AnalyticsTracker, the tracker singleton of the maker's
 * analytics SDK ("reaper"), which is not published on any public repository and would upload to
 * the maker's servers. This stand-in uploads nothing: it keeps the tracked events in memory (the
 * latest MAX_EVENTS) so that the app's own code runs and tests can see what it reported.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";
	private static final int MAX_EVENTS = 500;
	private static final AnalyticsTracker sInstance = new AnalyticsTracker();

	/** One recorded event: category, action, label, value and its parameters (may be null). */
	public static class Event {
		public final String category;
		public final String action;
		public final String label;
		public final int value;
		public final ParamMap params;

		Event(String category, String action, String label, int value, ParamMap params) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
			this.params = params;
		}

		@Override
		public String toString() {
			return category + "/" + action + "/" + label + "/" + value + (params == null ? "" : " " + params);
		}
	}

	private final List<Event> mEvents = new ArrayList<Event>();
	private boolean mInitialized;
	private String mUserId;
	private String mApplicationToken;
	private String mResumedPage;

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		if (!mInitialized) {
			mInitialized = true;
			mApplicationToken = context == null ? "" : context.getPackageName();
		}
	}

	public synchronized boolean isTrackerInitialized() {
		return mInitialized;
	}

	public synchronized String getApplicationToken() {
		return mApplicationToken;
	}

	public synchronized void setUserId(String userId) {
		mUserId = userId;
	}

	public synchronized void setUserId(String category, String userId) {
		mUserId = userId;
	}

	public synchronized String getUserId() {
		return mUserId;
	}

	public void trackEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value, null);
	}

	public synchronized void trackEvent(String category, String action, String label, int value, ParamMap params) {
		Event e = new Event(category, action, label, value, params);
		mEvents.add(e);
		if (mEvents.size() > MAX_EVENTS) {
			mEvents.remove(0);
		}
		Log.d(TAG, "event " + e);
	}

	public void trackEventEnd(String token) {
		Log.d(TAG, "event end " + token);
	}

	public synchronized void trackUserAction(String actionName, String pageName) {
		trackEvent("UserAction", actionName, pageName, -1);
	}

	public synchronized void addUploadMsg(String head, String body) {
		trackEvent("UploadMsg", head, body, -1);
	}

	public synchronized void trackResume(Context context) {
		mResumedPage = context == null ? null : context.getClass().getName();
	}

	public synchronized void trackPause(Context context) {
		mResumedPage = null;
	}

	public synchronized void trackPageResume(String pageName) {
		mResumedPage = pageName;
	}

	public synchronized void trackPagePause(String pageName) {
		mResumedPage = null;
	}

	/** Page (activity class or page name) between its resume and pause, or null. */
	public synchronized String getResumedPage() {
		return mResumedPage;
	}

	/** Copy of the recorded events, oldest first. */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(mEvents);
	}

	/** Ends the session: nothing is pending, so only the page state is cleared. */
	public synchronized void shutdown() {
		mResumedPage = null;
	}
}
