package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

/**
 * An application or shortcut icon on the desktop, the hotseat or in a folder. Items of type
 * ITEM_TYPE_RECOMMEND_SHORTCUT are placeholders for apps not installed yet (a default-layout app,
 * subItemType 1, or a server recommendation, subItemType 5); views showing them listen for
 * status changes through RecommendListener.
 */
public class ShortcutInfo extends ShowStringInfo {
	private static final String TAG = "ShortcutInfo";

	/**
	 * Views that show a recommend placeholder and follow its download state.
	 */
	public interface RecommendListener {
		void onRecommendStatusChanged();

		/**
		 * False once the view has left the window; the listener is then dropped.
		 */
		boolean isActive();

		void refreshIcon();

		void replaceReal(ShortcutInfo realInfo, IconCache iconCache);
	}

	public String packageName;
	public ComponentName componentName;

	/**
	 * The icon of a shortcut given by package and resource name.
	 */
	public Intent.ShortcutIconResource iconResource;

	/**
	 * True when the icon is the model's fallback icon; it is then not saved.
	 */
	public boolean usingFallbackIcon;

	/**
	 * AppInfo.DOWNLOADED_FLAG and AppInfo.UPDATED_SYSTEM_APP_FLAG of the app.
	 */
	public int flags = 0;

	private Bitmap mIcon;
	private boolean mIsActiveIconApp;
	private final ArrayList<RecommendListener> mRecommendListeners = new ArrayList<RecommendListener>();

	public ShortcutInfo() {
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
	}

	public ShortcutInfo(AppInfo info) {
		super(info);
		title = info.title == null ? null : info.title.toString();
		intent = info.intent == null ? null : new Intent(info.intent);
		componentName = info.componentName;
		packageName = info.packageName != null ? info.packageName
				: (componentName != null ? componentName.getPackageName() : null);
		flags = info.flags;
		mIcon = info.iconBitmap;
		mIsActiveIconApp = info.isActiveIconApp();
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
		spanX = 1;
		spanY = 1;
	}

	@Override
	protected Intent getIntent() {
		return intent;
	}

	public void setIcon(Bitmap b) {
		mIcon = b;
	}

	/**
	 * The icon of the item, looked up in the icon cache by intent when not set yet.
	 */
	public Bitmap getIcon(IconCache iconCache) {
		if (mIcon == null && iconCache != null && intent != null) {
			mIcon = iconCache.getIcon(intent);
			usingFallbackIcon = iconCache.isDefaultIcon(mIcon);
		}
		return mIcon;
	}

	public boolean isActiveIconApp() {
		return mIsActiveIconApp;
	}

	public void setActiveIconApp(boolean activeIconApp) {
		mIsActiveIconApp = activeIconApp;
	}

	/**
	 * Makes this item an application started by a MAIN/LAUNCHER intent of the component. A
	 * missing title is taken from the activity's label.
	 */
	final void setActivity(Context context, ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		componentName = className;
		packageName = className.getPackageName();
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
		if (title == null && context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				title = pm.getActivityInfo(className, 0).loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "setActivity: no activity " + className);
			}
		}
	}

	public boolean isRecommend() {
		return itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_RECOMMEND_SHORTCUT;
	}

	/**
	 * A placeholder for an app recommended by the server (subItemType 5): its intent names the
	 * package and carries the download address.
	 */
	public static ShortcutInfo makeRecommendShortcut(String title, String packageName, String url,
			Bitmap icon, IconCache iconCache) {
		ShortcutInfo info = new ShortcutInfo();
		info.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_RECOMMEND_SHORTCUT;
		info.subItemType = 5;
		info.title = title == null ? packageName : title;
		info.packageName = packageName;
		info.intent = new Intent(Intent.ACTION_MAIN);
		info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
		info.intent.setPackage(packageName);
		info.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (url != null) {
			info.intent.putExtra(LauncherRecommend.DOWNLOAD_URL, url);
		}
		if (icon == null && iconCache != null) {
			icon = iconCache.getDummyIcon();
		}
		info.setIcon(icon);
		info.spanX = 1;
		info.spanY = 1;
		return info;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null || packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void addRecommendListener(RecommendListener listener) {
		synchronized (mRecommendListeners) {
			if (listener != null && !mRecommendListeners.contains(listener)) {
				mRecommendListeners.add(listener);
			}
		}
	}

	public void removeRecommendListener(RecommendListener listener) {
		synchronized (mRecommendListeners) {
			mRecommendListeners.remove(listener);
		}
	}

	/**
	 * The listeners still in the window; the others are dropped.
	 */
	private ArrayList<RecommendListener> activeRecommendListeners() {
		ArrayList<RecommendListener> active = new ArrayList<RecommendListener>();
		synchronized (mRecommendListeners) {
			for (int i = mRecommendListeners.size() - 1; i >= 0; i--) {
				RecommendListener l = mRecommendListeners.get(i);
				if (l.isActive()) {
					active.add(0, l);
				} else {
					mRecommendListeners.remove(i);
				}
			}
		}
		return active;
	}

	public void notifyRecommendStatusChange() {
		for (RecommendListener l : activeRecommendListeners()) {
			l.onRecommendStatusChanged();
		}
	}

	/**
	 * Tells the views of this placeholder to show realInfo (the installed app or the item that
	 * replaced the recommendation) instead.
	 */
	public void recommendReplaceReal(ShortcutInfo realInfo, IconCache iconCache) {
		for (RecommendListener l : activeRecommendListeners()) {
			l.replaceReal(realInfo, iconCache);
		}
	}

	/**
	 * Updates the tip on the icon. type 4 marks (num > 0) or clears (num 0) the "new app" tip;
	 * type 7 re-reads the "new app" state from the all-apps list; any other type shows num
	 * unread messages (none when num is 0). componentName, when given, must be this item's.
	 * Returns true when the tip changed.
	 */
	public boolean showNewNum(String componentName, int num, int type, Launcher launcher) {
		if (intent == null || intent.getComponent() == null) {
			return false;
		}
		String own = intent.getComponent().flattenToString();
		if (componentName != null && !componentName.equals(own)) {
			return false;
		}
		int newAdd = mNewAdd;
		String newString = mNewString;
		if (type == TIP_NEW) {
			if (num > 0) {
				newAdd = TIP_NEW;
				newString = newAppTip(launcher);
			} else if (mNewAdd == TIP_NEW) {
				newAdd = TIP_NONE;
				newString = null;
			}
		} else if (type == 7) {
			if (mNewAdd == TIP_NUMBER) {
				return false;
			}
			LauncherModel model = launcher == null ? null : launcher.getModel();
			boolean isNew = model != null && model.getAllAppsList() != null
					&& model.getAllAppsList().isNewAddApk(launcher, own);
			if (isNew) {
				newAdd = TIP_NEW;
				newString = newAppTip(launcher);
			} else {
				newAdd = TIP_NONE;
				newString = null;
			}
		} else {
			if (num > 0) {
				newAdd = TIP_NUMBER;
				newString = num > 99 ? "99+" : String.valueOf(num);
			} else if (mNewAdd == TIP_NUMBER) {
				newAdd = TIP_NONE;
				newString = null;
			}
		}
		boolean changed = newAdd != mNewAdd
				|| (newString == null ? mNewString != null : !newString.equals(mNewString));
		mNewAdd = newAdd;
		mNewString = newString;
		return changed;
	}

	private static String newAppTip(Context context) {
		return context != null ? context.getString(R.string.new_app_tip) : "NEW";
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		String titleStr = title != null ? title.toString() : null;
		values.put(LauncherSettings.BaseLauncherColumns.TITLE, titleStr);
		String uri = intent != null ? intent.toUri(0) : null;
		values.put(LauncherSettings.BaseLauncherColumns.INTENT, uri);
		String pkg = packageName;
		if (pkg == null && intent != null) {
			pkg = intent.getComponent() != null ? intent.getComponent().getPackageName()
					: intent.getPackage();
		}
		if (pkg != null) {
			values.put(LauncherSettings.Favorites.URI, pkg);
		}
		values.put(LauncherSettings.Favorites.HAS_ACTIVE_ICON, mIsActiveIconApp ? 1 : 0);
		if (iconResource != null) {
			values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
					LauncherSettings.BaseLauncherColumns.ICON_TYPE_RESOURCE);
			values.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE, iconResource.packageName);
			values.put(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE, iconResource.resourceName);
		} else {
			values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
					LauncherSettings.BaseLauncherColumns.ICON_TYPE_BITMAP);
		}
		if (!usingFallbackIcon) {
			writeBitmap(values, mIcon);
		}
	}

	@Override
	public String toString() {
		return "ShortcutInfo(title=" + title + " intent=" + intent + " id=" + this.id
				+ " type=" + this.itemType + " container=" + this.container + " screen=" + screenId
				+ " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY
				+ ")";
	}
}
