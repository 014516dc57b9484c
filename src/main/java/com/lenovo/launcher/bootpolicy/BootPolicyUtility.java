package com.lenovo.launcher.bootpolicy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app version the boot policy last ran with, kept in the preferences "old_version" under the
 * key "old_version" (which LoadBootPolicy compares against 3.6).
 */
public final class BootPolicyUtility {
	static final String PREFS_OLD_VERSION = "old_version";
	static final String KEY_OLD_VERSION = "old_version";

	private BootPolicyUtility() {
	}

	/** The versionName of the installed app, "" when it has none. */
	static String currentVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Stores the running version as the one the policy has handled. */
	public static void recordVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_OLD_VERSION, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_OLD_VERSION, currentVersion(context)).commit();
	}

	/**
	 * True when a version was recorded before and the running one differs from it: the app was
	 * upgraded since the policy last ran.
	 */
	public static boolean isUpgraded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_OLD_VERSION, Context.MODE_PRIVATE);
		String old = prefs.getString(KEY_OLD_VERSION, null);
		return old != null && !old.equals(currentVersion(context));
	}
}
