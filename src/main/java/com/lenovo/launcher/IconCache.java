package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of app icons and labels, keyed by component. Icons are drawn at the launcher's icon
 * size. Also holds the few fixed drawables the home screen shares: the screen manager's home
 * marks, the placeholder icon of not-yet-installed (dummy) items and the active icon background.
 */
public class IconCache {
	private static final String TAG = "Launcher.IconCache";

	private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

	private static class CacheEntry {
		public Bitmap icon;
		public String title;
	}

	private final Context mContext;
	private final PackageManager mPackageManager;
	private final HashMap<ComponentName, CacheEntry> mCache =
			new HashMap<ComponentName, CacheEntry>(INITIAL_ICON_CACHE_CAPACITY);
	private Bitmap mDefaultIcon;
	private Bitmap mDummyIcon;
	private Bitmap mActiveIconBg;
	private Drawable mHomeDrawable;
	private Drawable mNotHomeDrawable;

	public IconCache(Context context) {
		mContext = context;
		mPackageManager = context.getPackageManager();
	}

	/** The full-size icon the system uses for an activity without one. */
	public Drawable getFullResDefaultActivityIcon() {
		return Resources.getSystem().getDrawable(android.R.mipmap.sym_def_app_icon);
	}

	private Bitmap makeDefaultIcon() {
		Drawable d = null;
		try {
			d = getFullResDefaultActivityIcon();
		} catch (Resources.NotFoundException e) {
			// fall through to a drawn icon
		}
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return Utilities.makeDefaultIcon(mContext);
		}
		return Utilities.createIconBitmap(d, mContext);
	}

	public synchronized Bitmap getDefaultIcon() {
		if (mDefaultIcon == null) {
			mDefaultIcon = makeDefaultIcon();
		}
		return mDefaultIcon;
	}

	public boolean isDefaultIcon(Bitmap icon) {
		return icon != null && icon == mDefaultIcon;
	}

	/** Removes the entry of one component, so it is loaded again next time. */
	public void remove(ComponentName componentName) {
		synchronized (mCache) {
			mCache.remove(componentName);
		}
	}

	/** Removes the entries of every component of a package. */
	public void removePackage(String packageName) {
		synchronized (mCache) {
			Iterator<Map.Entry<ComponentName, CacheEntry>> it = mCache.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getKey().getPackageName().equals(packageName)) {
					it.remove();
				}
			}
		}
	}

	/** Empties the cache (after a theme or icon size change). */
	public void flush() {
		synchronized (mCache) {
			mCache.clear();
		}
		// the icon size may have changed with the grid
		Utilities.sIconWidth = -1;
		synchronized (this) {
			mDefaultIcon = null;
			mActiveIconBg = null;
			mDummyIcon = null;
		}
	}

	/** Fills the app's title and icon from the cache, loading them when absent. */
	public void getTitleAndIcon(AppInfo application, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		synchronized (mCache) {
			CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
			application.title = entry.title;
			application.iconBitmap = entry.icon;
		}
	}

	/**
	 * If the app got the default icon (its icon failed to load earlier), loads it again. True
	 * when the app now has an icon of its own.
	 */
	public boolean checkIcon(AppInfo application, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		if (application == null || application.componentName == null) {
			return false;
		}
		if (!isDefaultIcon(application.iconBitmap)) {
			return application.iconBitmap != null;
		}
		synchronized (mCache) {
			mCache.remove(application.componentName);
			CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
			application.iconBitmap = entry.icon;
			if (application.title == null) {
				application.title = entry.title;
			}
			return !isDefaultIcon(entry.icon);
		}
	}

	/** Replaces the cached title of the intent's component. */
	public void forceSetTitle(Intent intent, String title) {
		if (intent == null || intent.getComponent() == null) {
			return;
		}
		synchronized (mCache) {
			CacheEntry entry = mCache.get(intent.getComponent());
			if (entry == null) {
				ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
				if (resolveInfo == null) {
					return;
				}
				entry = cacheLocked(intent.getComponent(), resolveInfo, null);
			}
			entry.title = title;
		}
	}

	/** The icon of the activity the intent starts; the default icon when it resolves to none. */
	public Bitmap getIcon(Intent intent) {
		if (intent == null) {
			return getDefaultIcon();
		}
		synchronized (mCache) {
			ComponentName component = intent.getComponent();
			ResolveInfo resolveInfo = null;
			if (component == null || !mCache.containsKey(component)) {
				resolveInfo = mPackageManager.resolveActivity(intent, 0);
			}
			if (component == null && resolveInfo != null && resolveInfo.activityInfo != null) {
				component = new ComponentName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
			}
			if (component == null) {
				return getDefaultIcon();
			}
			if (resolveInfo == null && !mCache.containsKey(component)) {
				return getDefaultIcon();
			}
			return cacheLocked(component, resolveInfo, null).icon;
		}
	}

	/** The icon of a component, loaded from the resolve info when it is not cached. */
	public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
			HashMap<Object, CharSequence> labelCache) {
		synchronized (mCache) {
			if (resolveInfo == null || component == null) {
				CacheEntry entry = component == null ? null : mCache.get(component);
				return entry == null ? null : entry.icon;
			}
			return cacheLocked(component, resolveInfo, labelCache).icon;
		}
	}

	/** The cached icon of a component, or null when it is not cached. */
	public Bitmap getSavedBitmap(ComponentName componentName) {
		if (componentName == null) {
			return null;
		}
		synchronized (mCache) {
			CacheEntry entry = mCache.get(componentName);
			return entry == null ? null : entry.icon;
		}
	}

	private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		CacheEntry entry = mCache.get(componentName);
		if (entry == null) {
			entry = new CacheEntry();
			mCache.put(componentName, entry);
			if (info == null) {
				entry.title = componentName.getShortClassName();
				entry.icon = getDefaultIcon();
				return entry;
			}
			ComponentName key = getComponentNameFromResolveInfo(info);
			if (labelCache != null && labelCache.containsKey(key)) {
				entry.title = labelCache.get(key).toString();
			} else {
				CharSequence label = null;
				try {
					label = info.loadLabel(mPackageManager);
				} catch (RuntimeException e) {
					Log.w(TAG, "no label for " + componentName, e);
				}
				entry.title = label == null ? null : label.toString();
				if (labelCache != null && entry.title != null) {
					labelCache.put(key, entry.title);
				}
			}
			if (entry.title == null) {
				entry.title = info.activityInfo != null ? info.activityInfo.name
						: componentName.getShortClassName();
			}
			entry.icon = loadIcon(info);
		}
		return entry;
	}

	private Bitmap loadIcon(ResolveInfo info) {
		Drawable d = null;
		if (info.activityInfo != null && SettingsValue.isUsingZipTheme(mContext)) {
			d = LauncherAppState.getInstance().getLauncherContext().getZipThemeAppIcon(info.activityInfo.packageName);
			if (d != null) {
				return Utilities.createIconBitmap(d, mContext);
			}
		}
		try {
			d = info.loadIcon(mPackageManager);
		} catch (RuntimeException e) {
			Log.w(TAG, "no icon for " + info, e);
		}
		if (d == null) {
			return getDefaultIcon();
		}
		try {
			return Utilities.createIconBitmap(d, mContext);
		} catch (RuntimeException e) {
			return getDefaultIcon();
		}
	}

	static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
		ActivityInfo ai = info.activityInfo;
		if (ai != null) {
			return new ComponentName(ai.packageName, ai.name);
		}
		return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	/** The icon of items whose app is not installed yet (recommended placeholders). */
	public synchronized Bitmap getDummyIcon() {
		if (mDummyIcon == null) {
			Drawable d = null;
			try {
				d = mContext.getResources().getDrawable(R.drawable.ic_dummy_app);
			} catch (Resources.NotFoundException e) {
				// drawn below
			}
			mDummyIcon = d == null ? Utilities.makeDefaultIcon(mContext)
					: Utilities.createIconBitmap(d, mContext);
		}
		return mDummyIcon;
	}

	/** The background of live (active) icons: the dummy icon's shape, drawn at icon size. */
	public synchronized Bitmap getActiveIconBg() {
		if (mActiveIconBg == null) {
			Drawable d = null;
			try {
				d = mContext.getResources().getDrawable(R.drawable.active_icon_bg);
			} catch (Resources.NotFoundException e) {
				// drawn below
			}
			mActiveIconBg = d == null ? Utilities.makeDefaultIcon(mContext)
					: Utilities.createIconBitmap(d, mContext);
		}
		return mActiveIconBg;
	}

	/** The screen manager's mark of the home page. */
	public synchronized Drawable getHomeDrawable() {
		if (mHomeDrawable == null) {
			mHomeDrawable = mContext.getResources().getDrawable(R.drawable.screen_mng_home);
		}
		return mHomeDrawable;
	}

	/** The screen manager's mark of the other pages (tap to make one the home page). */
	public synchronized Drawable getNotHomeDrawable() {
		if (mNotHomeDrawable == null) {
			mNotHomeDrawable = mContext.getResources().getDrawable(R.drawable.screen_mng_not_home);
		}
		return mNotHomeDrawable;
	}

	/** Drops the screen manager's drawables when it closes. */
	public synchronized void cleanScreenMngDrawables() {
		mHomeDrawable = null;
		mNotHomeDrawable = null;
	}
}
