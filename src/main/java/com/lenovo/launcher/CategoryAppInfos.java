/*
 * Keeps a static cache of launcher-visible activities in mAppInfos and derives three things from
 * it: a comma-joined package list handed to CategoryUtil, a grouping by category in mapCategorys,
 * and a list of desktop shortcuts to classify in mAppsList. consturctAppInfos rebuilds the cache
 * from a full PackageManager query, while addAppInfoToAppInfos and removeAppInfoToAppInfos patch
 * it for one package. getMapCategorys and findTobeClassifiedApps read the cache, so it must be
 * built first or they return empty results. Icons are replaced by bitmaps saved in the launcher's
 * IconCache.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CategoryAppInfos {
	private static String TAG = CategoryAppInfos.class.getSimpleName();

	/**
	 * Shared list that consturctAppInfos clears and refills; getAllAppInfos returns this same
	 * instance, so callers see every later change.
	 */
	public static ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
	/**
	 * Keys come from the package-to-category map, so a package with no entry there is grouped
	 * under the null key.
	 */
	public static HashMap<String, ArrayList<AppInfo>> mapCategorys = new HashMap<String, ArrayList<AppInfo>>();

	public static List<String> getDefaultCollectionNames() {
		return CategoryUtil.getDefaultCollectionNames();
	}

	public static void addAppInfoToAppInfos(String pkgName) {
		// Returns quietly unless the category feature is open, preferences exist and permit
		// categorising, a context is available and the package is not filtered out.
		if (CategoryInit.categoryisopen == false) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos categoryisopen is f");
			return;
		}

		if (CategoryPreference.getCategorySharedPreferences() == null || !CategoryPreference.isPermmitCategory()) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos not re!!!");
			return;
		}

		Context context = CategoryInit.getContext();
		if (context == null) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos mcontext==null");
			return;
		}

		if (LauncherModel.filterLauncherPkg(pkgName, context)) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos filter!!!");
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos packageManager==null");
			return;
		}

		LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos pkgName=" + pkgName);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pkgName);
		// The query is limited to this package's launcher activities.
		List<ResolveInfo> allapps = packageManager.queryIntentActivities(mainIntent, 0);

		if (allapps == null || allapps.isEmpty()) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos allapps isEmpty");
			return;
		}
		Collections.sort(allapps, new ResolveInfo.DisplayNameComparator(packageManager));

		if (allapps != null) {
			// A package is added only when it has exactly one launcher activity; packages with
			// several are logged and skipped until the next full rebuild. No check for an existing
			// entry is made, so two calls for one package leave two entries.
			if (allapps.size() == 1) {
				ResolveInfo r = allapps.get(0);
				AppInfo aInfo = new AppInfo(packageManager, r, LauncherAppState.getInstance().getIconCache(), null);
				appInfoRefreshIcons(aInfo);
				mAppInfos.add(aInfo);
				LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos size==1");
			} else {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "addAppInfoToAppInfos size=" + allapps.size());
			}
		}
	}

	/**
	 * Removes only the first entry whose package matches, and the break stops the loop while
	 * indices are still valid after the removal. A null pkgName matches nothing.
	 */
	public static void removeAppInfoToAppInfos(String pkgName) {
		AppInfo aInfo;
		int len = mAppInfos.size();
		for (int i = 0; i < len; i++) {
			aInfo = mAppInfos.get(i);
			if (aInfo != null) {
				if (aInfo.packageName != null) {
					if (aInfo.packageName.equals(pkgName)) {
						LogUtil.d(true, TAG, LogUtil.getLineInfo() + "removeAppInfoToAppInfos pkgName=" + pkgName);
						mAppInfos.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the cache from scratch and publishes the joined package names to CategoryUtil as a
	 * side effect.
	 */
	public static ArrayList<AppInfo> consturctAppInfos(Context context) {
		int position = 0;
		LogUtil.d(TAG, LogUtil.getLineInfo() + "begin time=" + System.currentTimeMillis());
		mAppInfos.clear();

		List<ResolveInfo> allapps = getInstalledPackages(context, 0);

		LogUtil.d(TAG, LogUtil.getLineInfo() + "1111111111111111111 time=" + System.currentTimeMillis());

		String pkgName;
		String separator = ",";
		StringBuilder packageNames = new StringBuilder();

		PackageManager packageManager = context.getPackageManager();

		// Each activity becomes its own entry, so a package with two launcher activities yields
		// two AppInfos and appears twice in the joined names.
		for (ResolveInfo r : allapps) {
			pkgName = r.activityInfo.packageName;
			if (LauncherModel.filterLauncherPkg(pkgName, context)) {
				continue;
			}

			AppInfo aInfo = new AppInfo(packageManager, r, LauncherAppState.getInstance().getIconCache(), null);
			appInfoRefreshIcons(aInfo);
			mAppInfos.add(aInfo);
			// The separator goes before every name but the first, so packages a and b give "a,b".
			if (position != 0) {
				packageNames.append(separator);
			}
			packageNames.append(pkgName);
			position++;
		}

		LogUtil.d(TAG, LogUtil.getLineInfo() + "end dddddddddddddddd time=" + System.currentTimeMillis());

		CategoryUtil.setAllAppInfosPnameParams(packageNames.toString());
		
		return mAppInfos;
	}

	public static ArrayList<AppInfo> getAllAppInfos() {
		return mAppInfos;
	}

	public static List<String> getcollectionNames() {
		return CategoryUtil.getcollectionNames();
	}

	public static HashMap<String, String> getCollectionsCategorysMap() {
		return CategoryUtil.getCollectionsCategorysMap();
	}

	public static HashMap<String, ArrayList<AppInfo>> getMapCategorys(boolean force) {

		ArrayList<AppInfo> data = CategoryAppInfos.getAllAppInfos();
		HashMap<String, String> collections = CategoryAppInfos.getCollectionsCategorysMap();

		// When the cache or the category map is empty, the existing mapCategorys is returned
		// unchanged, which may be stale or empty.
		if (data.size() > 0 && collections != null && collections.size() > 0) {

			// The grouping is rebuilt only when nothing is cached yet or the caller forces it.
			if (mapCategorys.size() <= 0 || force) {
				ArrayList<AppInfo> appdatas;
				int count = data.size();
				String key;
				String packageName;
				AppInfo adata;

				mapCategorys.clear();
				for (int i = 0; i < count; i++) {
					adata = data.get(i);
					packageName = adata.componentName.getPackageName();
					key = collections.get(packageName);
					appdatas = mapCategorys.get(key);
					if (appdatas == null) {
						appdatas = new ArrayList<AppInfo>();
						mapCategorys.put(key, appdatas);
					}
					appdatas.add(adata);
				}
				return mapCategorys;
			}
		}
		return mapCategorys;
	}

	public static ArrayList<CategoryInfo> mAppsList = new ArrayList<CategoryInfo>();

	/**
	 * Returns a shallow copy that shares its CategoryInfo objects, and null rather than an empty
	 * list when nothing has been collected.
	 */
	public static ArrayList<CategoryInfo> getAppsListclone() {
		if (mAppsList != null && mAppsList.size() > 0) {
			return (ArrayList<CategoryInfo>) mAppsList.clone();
		}
		return null;
	}

	/**
	 * Pairs a cached AppInfo with a folder name; hascode is the package name's hash and stays 0
	 * when the info or its package name is null.
	 */
	public static class CategoryInfo {
		public AppInfo aInfo = null;
		public String folderName = null;
		public int hascode;

		public CategoryInfo(AppInfo info) {
			aInfo = info;

			if (aInfo != null) {
				if (aInfo.packageName != null) {
					hascode = aInfo.packageName.hashCode();
				} else {
					LogUtil.d(TAG, LogUtil.getLineInfo() + "CategoryInfo packageName==null");
				}
			}
		}

	}

	/**
	 * flag is passed straight to queryIntentActivities; consturctAppInfos uses 0.
	 */
	private static List<ResolveInfo> getInstalledPackages(Context c, int flag) {
		PackageManager packageManager = c.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, flag);
		LogUtil.d(TAG, LogUtil.getLineInfo() + "getInstalledPackages apps.size=" + apps.size());
		return apps;
	}

	// 找出预设区域之外，Workspace 和Hotseat上已存在的App
	public static List<CategoryInfo> findTobeClassifiedApps(Context lContext, Workspace workspace, IconCache icache,
			HashMap<Long, ItemInfo> sBgItemsIdMap) {
		int itemtype;
		int defaultScreen = workspace.getDefaultPageIndex();
		HashMap<Long, ItemInfo> itemMap;
		List<CategoryInfo> ls = null;

		// A null map yields null, not an empty list.
		if (sBgItemsIdMap == null) {
			return ls;
		}

		// Works on a clone so that items.remove() below drops entries only from the copy and
		// leaves the caller's map intact.
		itemMap = (HashMap<Long, ItemInfo>) sBgItemsIdMap.clone();
		LogUtil.e(TAG, LogUtil.getLineInfo() + "mItemMap size=" + itemMap.size() + ";defaultScreen=" + defaultScreen);

		if (itemMap == null || itemMap.size() == 0)
			return ls;

		// The result is the shared mAppsList, cleared here, so a list returned by an earlier call
		// changes too.
		ls = mAppsList;
		ls.clear();
		ArrayList<AppInfo> allinfos = getAllAppInfos();

		for (Iterator<ItemInfo> items = itemMap.values().iterator(); items.hasNext();) {
			ItemInfo info = items.next();
			itemtype = info.itemType;
			boolean isShortcutInfo = info instanceof ShortcutInfo;
			// Keeps only application shortcuts that are on the desktop off the default page.
			if ((info.screenId != workspace.getScreenIdForPageIndex(defaultScreen) && isShortcutInfo && itemtype == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
					&& (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP)) {
				String packageName = ((ShortcutInfo) info).intent.getComponent().getPackageName();
				String className = ((ShortcutInfo) info).intent.getComponent().getClassName();
				// A shortcut matches every cache entry with the same package and class, ignoring
				// case, so duplicate cache entries give duplicate results. The filter depends only
				// on the shortcut's package, so a filtered package adds nothing.
				for (AppInfo aInfo : allinfos) {
					if (CategoryAppsFilter.filterPackageName(packageName, null)) {
						continue;
					}
					if (aInfo.packageName.equalsIgnoreCase(packageName) && aInfo.componentName.getClassName().equalsIgnoreCase(className)) {
						ls.add(new CategoryInfo(aInfo));
					}
				}

				LogUtil.d(TAG, LogUtil.getLineInfo() + "title=" + info.title + ";packageName=" + packageName + ";className=" + className);
			} else {
				items.remove();
			}
		}

		return ls;
	}

	/**
	 * Keeps the icon set by the AppInfo constructor unless the IconCache holds a saved bitmap for
	 * the component.
	 */
	private static void appInfoRefreshIcons(AppInfo info) {
		if (info == null || info.componentName == null) {
			return;
		}
		Bitmap bitmap = LauncherAppState.getInstance().getIconCache().getSavedBitmap(info.componentName);
		if (bitmap != null) {
			if (info.iconBitmap != bitmap) {
				info.iconBitmap = bitmap;
			}
		}
	}

	public static void refreshIcons() {
		// Returns early when the cache is empty or no app state or icon cache exists; otherwise it
		// applies the same saved-bitmap swap to every entry.
		if (mAppInfos == null || mAppInfos.size() <= 0 || LauncherAppState.getInstance() == null || LauncherAppState.getInstance().getIconCache() == null) {
			return;
		}
		AppInfo info;
		for (int i = 0; i < mAppInfos.size(); i++) {
			info = mAppInfos.get(i);
			if (info == null) {
				continue;
			}

			Bitmap bitmap = LauncherAppState.getInstance().getIconCache().getSavedBitmap(info.componentName);
			if (bitmap != null) {
				if (info.iconBitmap != bitmap) {
					info.iconBitmap = bitmap;
				}
			}
		}

	}

}
