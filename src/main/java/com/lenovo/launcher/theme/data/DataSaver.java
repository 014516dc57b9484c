package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store of the theme centre (applied theme identity, mobile data consent).
 */
public class DataSaver {
	private static final String PREFS_NAME = "com.lenovo.launcher.theme.data";

	private final SharedPreferences mPreferences;

	public DataSaver(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String get(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void put(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
