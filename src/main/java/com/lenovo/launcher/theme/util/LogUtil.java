package com.lenovo.launcher.theme.util;

import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

/**
 * Theme logging: errors always, debug lines only with SettingsValue.THEME_LOG_DEBUG.
 */
public class LogUtil {
	private LogUtil() {
	}

	public static void LOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LOGD(String tag, String msg) {
		if (SettingsValue.THEME_LOG_DEBUG) {
			Log.d(tag, msg);
		}
	}
}
