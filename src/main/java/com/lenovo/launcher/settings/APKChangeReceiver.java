package com.lenovo.launcher.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by a settings screen while it shows: when a package is installed, replaced or
 * removed, the screen is built again, since some entries depend on which apps are installed
 * (theme center, lock screen, game folder).
 */
public class APKChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "APKChangeReceiver";

	public APKChangeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "package change: " + intent.getAction() + " " + intent.getData());
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				activity.recreate();
			}
		}
	}
}
