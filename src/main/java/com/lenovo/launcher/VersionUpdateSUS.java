package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.sus.SUS;

/**
 * The launcher's client of the update service: asks whether a newer launcher exists and tells
 * the user the answer when the check was asked for by hand.
 */
public class VersionUpdateSUS {
	private static final String TAG = "VersionUpdateSUS";

	private static VersionUpdateSUS sInstance;

	public static synchronized VersionUpdateSUS getInstance() {
		if (sInstance == null) {
			sInstance = new VersionUpdateSUS();
		}
		return sInstance;
	}

	private VersionUpdateSUS() {
	}

	/**
	 * Starts a version check. isAutoCheck false (the user asked, e.g. in About) shows the answer
	 * as a toast; context may be null, then the application context is used.
	 */
	public void initUpdate(final boolean isAutoCheck, Context context) {
		final Context appContext = context != null ? context.getApplicationContext()
				: LauncherAppState.getInstance().getContext();
		if (!isAutoCheck) {
			Toast.makeText(appContext, R.string.update_checking, Toast.LENGTH_SHORT).show();
		}
		SUS.asyncStartVersionUpdate(appContext, appContext.getPackageName(), new SUS.UpdateListener() {
			@Override
			public void onUpdateResult(boolean hasUpdate, String newVersionName) {
				Log.i(TAG, "update check: " + (hasUpdate ? "new version " + newVersionName : "no update"));
				if (!isAutoCheck) {
					Toast.makeText(appContext, hasUpdate ? R.string.update_new_version : R.string.update_no_new_version,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
