package com.lenovo.launcher;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's host of app widgets. Stopping it also drops the views it made, so a restarted
 * launcher gets fresh ones.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
	private static final String TAG = "LauncherAppWidgetHost";

	public LauncherAppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	public void stopListening() {
		super.stopListening();
		clearViews();
	}
}
