/*
 * Forwards each TrackService call to the AnalyticsTracker singleton. For initialize, trackPause
 * and trackResume it first fetches the Android Context from ContextUtil. The methods that return
 * nothing wrap the tracker call in try/catch and log any exception under TAG instead of rethrowing
 * it. getApplicationToken and isTrackerInitialized have no such wrapper, so exceptions from the
 * tracker reach their callers.
 */
package com.lenovo.leos.cloud.lcp.common.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public final class TrackServiceImpl implements TrackService {

	private static final String TAG = "TrackServiceImpl";
	/**
	 * The instance is created on the first getInstance call and the same one is returned
	 * afterwards. The private constructor leaves getInstance as the only way to obtain it.
	 */
	private static TrackServiceImpl instance = null;
	
	private TrackServiceImpl(){};
	
	public static TrackServiceImpl getInstance(){
		if(instance == null) instance = new TrackServiceImpl();
		return instance;
	}
	
	@Override
	public String getApplicationToken(){
		return AnalyticsTracker.getInstance().getApplicationToken();
	}
	
	@Override
	public void initialize() {
		// The Context is fetched before the try block, so an exception from ContextUtil.getContext
		// is not caught here. The same holds for trackPause and trackResume.
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().initialize(context);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void setUserId(String categoryLabel, String label) {
		try {
			AnalyticsTracker.getInstance().setUserId(categoryLabel,
					label);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void setUserId(String userId) {
		try {
			AnalyticsTracker.getInstance().setUserId(userId);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackEvent(String category, String action, String label,
			int value, ParamMap values) {
		try {
			AnalyticsTracker.getInstance().trackEvent(category, action,
					label, value, values);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackPause() {
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().trackPause(context);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackResume() {
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().trackResume(context);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}	

	@Override
	public void trackPagePause(String pageName) {
		try {
			AnalyticsTracker.getInstance().trackPagePause(pageName);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackPageResume(String pageName) {
		try {
			AnalyticsTracker.getInstance().trackPageResume(pageName);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackUserAction(String userActionName, String map) {
		try {
			AnalyticsTracker.getInstance().trackUserAction(userActionName,
					map);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void trackUserAdvice(String msgHead, String msgBody) {
		try {
			// TextUtils.isEmpty is true for null or a zero-length string. A call such as
			// ("backup", "") therefore sends nothing and returns quietly.
			if (!TextUtils.isEmpty(msgHead) && !TextUtils.isEmpty(msgBody)) {
				AnalyticsTracker.getInstance().addUploadMsg(msgHead,
						msgBody);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		
	}

	@Override
	public boolean isTrackerInitialized() {
		return AnalyticsTracker.getInstance().isTrackerInitialized();
	}
}
