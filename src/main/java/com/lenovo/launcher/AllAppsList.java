package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launchable apps of the device, with the changes since the last bind: {@link #added},
 * {@link #removed} and {@link #modified} are filled by the package operations and emptied by the
 * model after it has bound them. Apps installed while the launcher runs are remembered as "new"
 * (a mark on their icon) until they are started.
 */
public class AllAppsList {
	private static final String TAG = "Launcher.AllAppsList";

	public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

	/** Key prefix of the marks of apps installed since the launcher's first run. */
	static final String NEW_APP_KEY_PREFIX = "new_";

	/** Every app. */
	public ArrayList<AppInfo> data = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
	/** Apps added since the last bind. */
	public ArrayList<AppInfo> added = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
	/** Apps removed since the last bind. */
	public ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
	/** Apps changed since the last bind. */
	public ArrayList<AppInfo> modified = new ArrayList<AppInfo>();

	private IconCache mIconCache;

	public AllAppsList(IconCache iconCache) {
		mIconCache = iconCache;
	}

	/** Adds the app unless one with the same component is there already. */
	public void add(AppInfo info) {
		if (findActivity(data, info.componentName)) {
			return;
		}
		data.add(info);
		added.add(info);
	}

	public void clear() {
		data.clear();
		added.clear();
		removed.clear();
		modified.clear();
	}

	public int size() {
		return data.size();
	}

	public AppInfo get(int index) {
		return data.get(index);
	}

	/** Adds the launchable activities of a newly installed package and marks them new. */
	public void addPackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
		if (matches.isEmpty()) {
			return;
		}
		HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		PackageManager pm = context.getPackageManager();
		for (ResolveInfo info : matches) {
			AppInfo app = new AppInfo(pm, info, mIconCache, labelCache);
			if (!findActivity(data, app.componentName)) {
				data.add(app);
				added.add(app);
				markNewAddApk(context, app.componentName.flattenToString());
			}
		}
	}

	/** Takes every app of the package out. */
	public void removePackage(String packageName) {
		final List<AppInfo> data = this.data;
		for (int i = data.size() - 1; i >= 0; i--) {
			AppInfo info = data.get(i);
			if (packageName.equals(info.componentName.getPackageName())) {
				removed.add(info);
				data.remove(i);
			}
		}
		mIconCache.removePackage(packageName);
	}

	/** Brings the package's apps in line with what it now declares (after an update). */
	public void updatePackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
		if (matches.isEmpty()) {
			removePackage(packageName);
			return;
		}
		// remove the apps the package no longer has
		for (int i = data.size() - 1; i >= 0; i--) {
			final AppInfo applicationInfo = data.get(i);
			final ComponentName component = applicationInfo.componentName;
			if (packageName.equals(component.getPackageName())
					&& !findActivity(matches, component)) {
				removed.add(applicationInfo);
				mIconCache.remove(component);
				data.remove(i);
			}
		}
		// add new ones, reload the others
		HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		PackageManager pm = context.getPackageManager();
		for (ResolveInfo info : matches) {
			ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName,
					info.activityInfo.name);
			AppInfo applicationInfo = findApplicationInfoLocked(cn);
			if (applicationInfo == null) {
				AppInfo app = new AppInfo(pm, info, mIconCache, labelCache);
				data.add(app);
				added.add(app);
			} else {
				mIconCache.remove(cn);
				mIconCache.getTitleAndIcon(applicationInfo, info, labelCache);
				modified.add(applicationInfo);
			}
		}
	}

	/** The launchable (MAIN/LAUNCHER) activities of a package. */
	public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		return apps != null ? apps : new ArrayList<ResolveInfo>();
	}

	private static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
		final String className = component.getClassName();
		for (ResolveInfo info : apps) {
			if (info.activityInfo.name.equals(className)
					&& info.activityInfo.packageName.equals(component.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean findActivity(ArrayList<AppInfo> apps, ComponentName component) {
		for (AppInfo info : apps) {
			if (info.componentName.equals(component)) {
				return true;
			}
		}
		return false;
	}

	private AppInfo findApplicationInfoLocked(ComponentName component) {
		for (AppInfo info : data) {
			if (component.equals(info.componentName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Whether the app (a flattened component name) was installed while the launcher ran and has
	 * not been started since (Launcher.clearNewBg clears the mark when it starts it).
	 */
	public boolean isNewAddApk(Launcher launcher, String flattenedComponent) {
		if (launcher == null || flattenedComponent == null) {
			return false;
		}
		return prefs(launcher).getBoolean(NEW_APP_KEY_PREFIX + flattenedComponent, false);
	}

	/** Remembers an app as newly installed. */
	static void markNewAddApk(Context context, String flattenedComponent) {
		prefs(context).edit().putBoolean(NEW_APP_KEY_PREFIX + flattenedComponent, true).apply();
	}

	/** Forgets the new marks of a package's apps (the package was removed). */
	static void clearNewAddApk(Context context, String packageName) {
		if (context == null || packageName == null) {
			return;
		}
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = null;
		String prefix = NEW_APP_KEY_PREFIX + packageName + "/";
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				if (editor == null) {
					editor = sp.edit();
				}
				editor.remove(key);
			}
		}
		if (editor != null) {
			editor.apply();
		}
	}

	/** The launcher's preferences, where the marks are kept as "new_" + flattened component. */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE);
	}
}
