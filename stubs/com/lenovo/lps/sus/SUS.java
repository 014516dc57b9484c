/*
 * Stand-in for com.lenovo.lps.sus.SUS, the maker's software update service SDK (not available):
 * a version check runs on a worker thread and always finds no newer version.
 */
package com.lenovo.lps.sus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SUS {
	/** Answers of a version check. */
	public interface UpdateListener {
		void onUpdateResult(boolean hasUpdate, String newVersionName);
	}

	private static volatile boolean sVersionUpdateStarted = false;

	private SUS() {
	}

	/** Whether a version check is running. */
	public static boolean isVersionUpdateStarted() {
		return sVersionUpdateStarted;
	}

	/**
	 * Checks the version of the given app; the listener hears the answer on the main thread. A
	 * second call while a check runs is ignored.
	 */
	public static void asyncStartVersionUpdate(Context context, final String packageName, final UpdateListener listener) {
		synchronized (SUS.class) {
			if (sVersionUpdateStarted) {
				return;
			}
			sVersionUpdateStarted = true;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("SUS-check") {
			@Override
			public void run() {
				// The stand-in service knows no newer version of any package.
				main.post(new Runnable() {
					@Override
					public void run() {
						sVersionUpdateStarted = false;
						if (listener != null) {
							listener.onUpdateResult(false, null);
						}
					}
				});
			}
		}.start();
	}
}
