/*
 * Keeps one shared Context set from the first Application given to init; later init calls leave it
 * unchanged.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class ContextUtil {
	private ContextUtil() {
	}

	private static Context app;

	public static synchronized void init(Application application) {
		if (app == null) {
			app = application;
		}
	}

	public static synchronized Context getContext() {
		if (app != null) {
			return app;
		}
		// Without init this logs a warning and returns null, or fails the assert if assertions are
		// enabled.
		Log.d("Integration",
				"MUST invoke init(application) before this ContextUtil.getContext!!!");
		assert app != null;
		return app;
	}
}
