package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.R;

/**
 * The launcher's settings and device facts in one place. User settings live in the default
 * SharedPreferences under the same keys the settings screens (settings/SeniorSettings,
 * settings/NetworkSettings, settings/DesktopPrettify) bind their switches to; their defaults come
 * from the config_* resources. Device facts (network, storage, status bar, machine type) are read
 * from the system each time they are asked for.
 */
public final class SettingsValue {
	private static final String TAG = "SettingsValue";

	/** The launcher's own package: widgets of this package are the built-in ones. */
	public static final String LAUNCHER_PACKAGE = "com.lenovo.launcher";

	/** Verbose logging of the theme screens and their downloads; off in a normal build. */
	public static boolean THEME_LOG_DEBUG = false;

	/** Release channel of this build; "BU" marks the preloaded (business) build. */
	private static final String CHANNEL = "360Market";
	private static final String CHANNEL_BU = "BU";

	/** Folder on external storage under which the desktop backups (.backup/...) are kept. */
	public static final String DIR_PARENT_OF_STORAGE_BACKUP_FILE =
			Environment.getExternalStorageDirectory().getPath() + "/.IdeaDesktop";

	// Keys in the default SharedPreferences, shared with the settings screens.
	public static final String PREF_DESK_LAYOUT_LOCK = "pref_desk_layout_lock_configuration";
	public static final String PREF_AUTO_REORDER = "pref_auto_reorder";
	public static final String PREF_AUTO_CHANGE_TEXTCOLOR = "pref_auto_change_textcolor";
	public static final String PREF_ALLOW_APP_DOWNLOAD_USE_3G = "pref_allow_app_download_use_3g";
	public static final String PREF_ALLOW_DOWNLOAD_USE_3G = "pref_allow_download_use_3g";
	public static final String PREF_HIGH_CONFIGURATION = "pref_high_configuration";
	public static final String PREF_SINGLE_LAYER = "pref_single_layer";
	public static final String PREF_WALLPAPER_SLIDE = "pref_wallpaper_slide";
	/** Set when the user chose not to be warned again about mobile data for cloud backup/restore. */
	public static final String PREF_CLOUD_NET_DIALOG = "pref_cloud_net_dialog";
	/** Id of the applied theme (0 is the built-in one); written when a theme is applied. */
	public static final String PREF_THEME_ID = "pref_theme_id";
	/** Type of the applied theme ("apk", "zip", "file" or "default"), as the theme broadcast names it. */
	public static final String PREF_THEME_TYPE = "pref_theme_type";
	public static final String THEME_TYPE_ZIP = "zip";
	// Recommended-apps view: the icon list shown last time and the one before it.
	public static final String PREF_ITEM_ICON_URIS = "pref_recommend_item_icon_uris";
	public static final String PREF_LAST_ITEM_ICON_URIS = "pref_recommend_last_item_icon_uris";
	public static final String PREF_NEED_UPDATE_RECOMMEND_ICON = "pref_recommend_need_update_icon";

	/** Package of the SIM toolkit app, which gets an operator title on AMX devices. */
	private static final String STK_PACKAGE = "com.android.stk";
	/** Title the SIM toolkit app shows on AMX devices. */
	private static final String AMX_STK_NAME = "Claro";

	/** Network types returned by getNetworkConnectType. */
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;

	/** Machine types returned by getCurrentMachineType: a phone, or a tablet. */
	public static final int MACHINE_PHONE = -1;
	public static final int MACHINE_PAD = 1;

	/**
	 * Cached "high configuration" flag (full folder/launcher animations). Kept in step with the
	 * preference by getDeviceConfiguration and setHighConfigurationEnabled.
	 */
	public static boolean mHighConfigValue = false;

	private SettingsValue() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// ---------------------------------------------------------------- user settings

	/** True when the home screen layout is locked (no moving or removing items). */
	public static boolean getLayoutLock(Context context) {
		return prefs(context).getBoolean(PREF_DESK_LAYOUT_LOCK,
				context.getResources().getBoolean(R.bool.config_default_layout_lock));
	}

	public static void setLayoutLock(Context context, boolean lock) {
		prefs(context).edit().putBoolean(PREF_DESK_LAYOUT_LOCK, lock).commit();
	}

	/** True when icons close up their gaps automatically after an item leaves a page. */
	public static boolean isAutoReorderEnabled(Context context) {
		return prefs(context).getBoolean(PREF_AUTO_REORDER,
				context.getResources().getBoolean(R.bool.config_default_auto_reorder));
	}

	public static void setAutoReorder(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(PREF_AUTO_REORDER, enabled).commit();
	}

	/** True when label colours follow the wallpaper's brightness. */
	public static boolean getAutoChangeTextColor(Context context) {
		return prefs(context).getBoolean(PREF_AUTO_CHANGE_TEXTCOLOR,
				context.getResources().getBoolean(R.bool.config_default_auto_change_textcolor));
	}

	public static void setAutoChangeTextColor(Context context, boolean change) {
		prefs(context).edit().putBoolean(PREF_AUTO_CHANGE_TEXTCOLOR, change).commit();
	}

	/** True when downloads may use the mobile network (network settings). Off by default. */
	public static boolean isAllowDownloadUse3G(Context context) {
		return prefs(context).getBoolean(PREF_ALLOW_DOWNLOAD_USE_3G, false);
	}

	public static void setAllowAppDownloadUse3G(Context context, boolean allow) {
		prefs(context).edit().putBoolean(PREF_ALLOW_APP_DOWNLOAD_USE_3G, allow).commit();
	}

	/** True when recommended apps may be downloaded over the mobile network. Off by default. */
	public static boolean isAllowAppDownloadUse3G(Context context) {
		return prefs(context).getBoolean(PREF_ALLOW_APP_DOWNLOAD_USE_3G, false);
	}

	/**
	 * True on a "high configuration" device: the full, longer animations are used. The user's
	 * choice (folder animation switch) wins over the device default, the config_high_configuration
	 * resource. The result is cached in mHighConfigValue.
	 */
	public static boolean getDeviceConfiguration(Context context) {
		mHighConfigValue = prefs(context).getBoolean(PREF_HIGH_CONFIGURATION,
				context.getResources().getBoolean(R.bool.config_high_configuration));
		return mHighConfigValue;
	}

	public static void setHighConfigurationEnabled(Context context, boolean enabled) {
		mHighConfigValue = enabled;
		prefs(context).edit().putBoolean(PREF_HIGH_CONFIGURATION, enabled).commit();
	}

	/** True when the launcher has no app drawer: every app lives on the home screen pages. */
	public static boolean getSingleLayerValue(Context context) {
		return prefs(context).getBoolean(PREF_SINGLE_LAYER,
				context.getResources().getBoolean(R.bool.config_single_layer));
	}

	/** True when the wallpaper scrolls with the home screen pages. */
	public static boolean isWallpaperSlideEnabled(Context context) {
		return prefs(context).getBoolean(PREF_WALLPAPER_SLIDE,
				context.getResources().getBoolean(R.bool.config_default_wallpaper_slide));
	}

	/**
	 * True when the mobile-data warning before a cloud backup or restore is not to be shown
	 * again; defValue until the user has answered it once.
	 */
	public static boolean getCloudNetDialogPrf(Context context, boolean defValue) {
		return prefs(context).getBoolean(PREF_CLOUD_NET_DIALOG, defValue);
	}

	public static void setCloudNetDialogPrf(Context context, boolean dontRemind) {
		prefs(context).edit().putBoolean(PREF_CLOUD_NET_DIALOG, dontRemind).commit();
	}

	// ---------------------------------------------------------------- theme

	/** Id of the applied theme, 0 for the built-in one. */
	public static int getThemeId(Context context) {
		return prefs(context).getInt(PREF_THEME_ID, 0);
	}

	/** True when the applied theme is a zip theme (its resources come from an extracted res.zip). */
	public static boolean isUsingZipTheme(Context context) {
		return THEME_TYPE_ZIP.equals(prefs(context).getString(PREF_THEME_TYPE, null));
	}

	/** Records whether the applied theme is a zip theme (theme/ThemeApplyReceiver). */
	public static void setUsingZipTheme(Context context, boolean usingZip) {
		if (usingZip) {
			prefs(context).edit().putString(PREF_THEME_TYPE, THEME_TYPE_ZIP).commit();
		} else {
			prefs(context).edit().remove(PREF_THEME_TYPE).commit();
		}
	}

	// ---------------------------------------------------------------- recommended apps view

	/** The "icon--pkg," list the recommended-apps view showed last; "" when none yet. */
	public static String getItemIconUris(Context context) {
		return prefs(context).getString(PREF_ITEM_ICON_URIS, "");
	}

	public static void setItemIconUris(Context context, String uris) {
		prefs(context).edit().putString(PREF_ITEM_ICON_URIS, uris).commit();
	}

	public static void setLastItemIconUris(Context context, String uris) {
		prefs(context).edit().putString(PREF_LAST_ITEM_ICON_URIS, uris).commit();
	}

	public static void setNeedUpdateRecommendAppsViewIcon(Context context, boolean need) {
		prefs(context).edit().putBoolean(PREF_NEED_UPDATE_RECOMMEND_ICON, need).commit();
	}

	// ---------------------------------------------------------------- build and device facts

	/** True for the "BU" (preloaded) channel build. */
	public static boolean isChannelBU() {
		return CHANNEL_BU.equals(CHANNEL);
	}

	/**
	 * True for the worldwide (non-China) version, which leaves out the China-only entries such
	 * as the own search shortcut. Set per build by the config_version_ww resource.
	 */
	public static boolean getVerisonWWConfiguration(Context context) {
		return context.getResources().getBoolean(R.bool.config_version_ww);
	}

	/**
	 * Whether the one-key-lock plugin may be installed without asking (pluginToolkit). Set per
	 * build by the config_auto_install_onekeylock resource.
	 */
	public static boolean isAutoInstallOneKeyLock(Context context) {
		return context.getResources().getBoolean(R.bool.config_auto_install_onekeylock);
	}

	/** -1 on a phone, 1 on a tablet (smallest width of 600dp or more). */
	public static int getCurrentMachineType(Context context) {
		Configuration config = context.getResources().getConfiguration();
		if (config.smallestScreenWidthDp >= 600) {
			return MACHINE_PAD;
		}
		return MACHINE_PHONE;
	}

	/** True when a hardware keyboard or a d-pad can move the focus. */
	public static boolean isKeyboardEnabled(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.keyboard != Configuration.KEYBOARD_NOKEYS
				|| (config.navigation != Configuration.NAVIGATION_NONAV
						&& config.navigation != Configuration.NAVIGATION_UNDEFINED);
	}

	/** Height of the system status bar in pixels: the framework's value, else 25dp. */
	public static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			try {
				return res.getDimensionPixelSize(id);
			} catch (Resources.NotFoundException e) {
				Log.w(TAG, "status_bar_height not found", e);
			}
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
				res.getDisplayMetrics());
	}

	/**
	 * Type of the active network: 1 for Wi-Fi (or Ethernet), 0 for mobile data, -1 when not
	 * connected.
	 */
	public static int getNetworkConnectType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_ETHERNET:
			return NETWORK_WIFI;
		default:
			return NETWORK_MOBILE;
		}
	}

	/** True when external storage is mounted and writable. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the phone's external storage is a removable SD card, so apps moved there can
	 * become unavailable while it is out.
	 */
	public static boolean isSDPhone() {
		try {
			return Environment.isExternalStorageRemovable();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** True when the package is a system app, updated or not. */
	public static boolean isSystemUpdateApp(PackageInfo pInfo) {
		if (pInfo == null || pInfo.applicationInfo == null) {
			return false;
		}
		int flags = pInfo.applicationInfo.flags;
		return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
				|| (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/** True when the package is a system app that has an update installed over it. */
	public static boolean isOnlySystemUpdatedApp(PackageInfo pInfo) {
		if (pInfo == null || pInfo.applicationInfo == null) {
			return false;
		}
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/** True for the SIM toolkit app's package. */
	public static boolean isStkApp(String packageName) {
		return STK_PACKAGE.equals(packageName);
	}

	/** True on a device built for the AMX (America Movil) operator. */
	public static boolean isAMXDevice() {
		return contains(Build.DISPLAY, "AMX") || contains(Build.PRODUCT, "AMX")
				|| contains(Build.MODEL, "AMX");
	}

	private static boolean contains(String s, String part) {
		return s != null && s.toUpperCase(java.util.Locale.US).contains(part);
	}

	/**
	 * Title of the SIM toolkit app on AMX devices: the operator's name, or the given title when
	 * it already names the operator.
	 */
	public static String getStkAppName(String name) {
		if (name != null && name.trim().toUpperCase(java.util.Locale.US)
				.startsWith(AMX_STK_NAME.toUpperCase(java.util.Locale.US))) {
			return name.trim();
		}
		return AMX_STK_NAME;
	}

	// ---------------------------------------------------------------- animation layers

	/** Puts the view on a hardware layer for the length of an animation. */
	public static void setHardware(ViewGroup view) {
		if (view != null && view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/** Takes the view off its hardware layer once the animation is over. */
	public static void cancelHardware(ViewGroup view) {
		if (view != null && view.getLayerType() != View.LAYER_TYPE_NONE) {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}
	// ---------------------------------------------------------------- edit menu and desktop settings
	// (added by the edit-menu area: menu/, menu/desktop/, settings/, gesture/)

	/** Delay between the rows of the edit menu as they come in one after the other, in ms. */
	public static final int ANIM_FRAME_OFF = 30;
	/** Wait before the menu rows start to come in, while the dock leaves, in ms. */
	public static final int ANIM_DURATION_MENULISTENTER_FIRST_HALF = 150;
	/** Length of one menu row's move, in ms. */
	public static final int ANIM_DURATION_MENULIST_FIRST_HALF = 200;
	/** Length of the dock / menu slide of the edit mode, in ms. */
	public static final int ANIM_DURATION_EDITMODE_LATER_HALF = 250;
	/** Easing of the dock / menu slide of the edit mode. */
	public static final android.view.animation.Interpolator ANIM_INTERPOLATOR_EDITMODE_FIRST_HALF =
			new android.view.animation.DecelerateInterpolator(1.5f);

	public static final String PREF_WORKSPACE_LOOP = "pref_workspace_loop";
	public static final String PREF_WORKSPACE_SLIDE_EFFECT = "pref_workspace_slide_effect";
	public static final String PREF_FOLDER_AUTO_SORT = "pref_folder_auto_sort";
	/** Unread-count badges on icons ("carageen"). */
	public static final String PREF_APP_CARAGEEN = "pref_app_carageen";
	public static final String PREF_DOUBLE_LOCK_SCREEN = "pref_double_click_lock_screen";
	public static final String PREF_NETWORK_ENABLER = "pref_network_enabler";
	public static final String PREF_RECOMMEND_APPS = "pref_recommend_apps_open";
	public static final String PREF_GESTURE_SCROLL_UP = "pref_gesture_scroll_up";
	public static final String PREF_GESTURE_SCROLL_DOWN = "pref_gesture_scroll_down";
	public static final String PREF_GESTURE_DOUBLE_CLICK = "pref_gesture_double_click";
	public static final String PREF_FONT_SIZE = "pref_font_size";
	public static final String PREF_ROTATION = "pref_rotation_enabled";

	/** Page slide effects, as stored under pref_workspace_slide_effect. */
	public static final String SLIDE_NONE = "NONE";
	private static final String[] SLIDE_VALUES = { "NONE", "ROTATE", "BULLDOZE", "WINDMILL", "CUBE",
			"WAVE", "CYLINDER", "RANDOM" };

	/** Gesture actions, as stored under the pref_gesture_* keys (see DesktopGestureListView). */
	public static final String GESTURE_NONE = "none";
	public static final String GESTURE_NOTIFICATION = "notification";
	/** Label size of icons in sp before the font size factor (pref_font_size) is applied. */
	private static final float ICON_TEXT_SIZE_SP = 12f;

	/** Network switch set from the settings screen until the process ends (null: the preference). */
	private static Boolean sNetworkEnabled;

	/**
	 * Default preferences of the application, for the setters that are given no Context; null
	 * before the launcher started.
	 */
	private static SharedPreferences appPrefs() {
		try {
			Context context = com.lenovo.launcher.LauncherAppState.getInstance().getContext();
			return context == null ? null : prefs(context);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/** True when the home screen pages wrap around (after the last page comes the first). */
	public static boolean isWorkspaceLoop(Context context) {
		return prefs(context).getBoolean(PREF_WORKSPACE_LOOP, false);
	}

	public static void setWorkspaceLoop(Context context, boolean loop) {
		prefs(context).edit().putBoolean(PREF_WORKSPACE_LOOP, loop).commit();
	}

	/** Saves the auto reorder switch of the settings screen (which has no Context at hand). */
	public static void enableAutoReorder(boolean enabled) {
		SharedPreferences prefs = appPrefs();
		if (prefs != null) {
			prefs.edit().putBoolean(PREF_AUTO_REORDER, enabled).commit();
		}
	}

	/** Saves whether the wallpaper scrolls with the pages. */
	public static void setWallpaperSlide(boolean enabled, Context context) {
		prefs(context).edit().putBoolean(PREF_WALLPAPER_SLIDE, enabled).commit();
	}

	/** Saves whether the wallpaper scrolls with the pages and tells the home screen. */
	public static void enableWallpaperSlide(boolean enabled, Context context) {
		setWallpaperSlide(enabled, context);
		context.sendBroadcast(new android.content.Intent(ACTION_WALLPAPER_SLIDE_CHANGED)
				.setPackage(context.getPackageName()));
	}

	/** Sent when the wallpaper scroll switch changes. */
	public static final String ACTION_WALLPAPER_SLIDE_CHANGED = "com.lenovo.launcher.action.WALLPAPER_SLIDE_CHANGED";

	/** True when the items of a folder are kept sorted. */
	public static boolean getFolderAutoSort(Context context) {
		return prefs(context).getBoolean(PREF_FOLDER_AUTO_SORT, false);
	}

	public static void setFolderAutoSort(Context context, boolean sort) {
		prefs(context).edit().putBoolean(PREF_FOLDER_AUTO_SORT, sort).commit();
	}

	/** True when icons show their unread-count badges. On by default. */
	public static boolean getAppCargeen(Context context) {
		return prefs(context).getBoolean(PREF_APP_CARAGEEN, true);
	}

	public static void setAppCarageen(Context context, boolean show) {
		prefs(context).edit().putBoolean(PREF_APP_CARAGEEN, show).commit();
	}

	/** True when a double tap on an empty part of the home screen locks the screen. */
	public static boolean getOpenDoubleScreen(Context context) {
		return prefs(context).getBoolean(PREF_DOUBLE_LOCK_SCREEN, false);
	}

	public static void setOpenDoubleLockScreen(Context context, boolean open) {
		prefs(context).edit().putBoolean(PREF_DOUBLE_LOCK_SCREEN, open).commit();
	}

	/** True when the launcher may use the network (the settings screen's network switch). */
	public static boolean isNetworkEnabled(Context context) {
		if (sNetworkEnabled != null) {
			return sNetworkEnabled;
		}
		return prefs(context).getBoolean(PREF_NETWORK_ENABLER, true);
	}

	public static void enableNetwork(boolean enabled) {
		sNetworkEnabled = enabled;
		SharedPreferences prefs = appPrefs();
		if (prefs != null) {
			prefs.edit().putBoolean(PREF_NETWORK_ENABLER, enabled).commit();
		}
	}

	/** Saves whether recommended apps are shown. */
	public static void setRecommendAppsOpen(Context context, boolean open) {
		prefs(context).edit().putBoolean(PREF_RECOMMEND_APPS, open).commit();
	}

	/**
	 * The page slide effect: one of NONE, ROTATE, BULLDOZE, WINDMILL, CUBE, WAVE, CYLINDER,
	 * RANDOM; an unknown stored value reads as NONE.
	 */
	public static String getWorkspaceSlideValue(Context context) {
		String value = prefs(context).getString(PREF_WORKSPACE_SLIDE_EFFECT, SLIDE_NONE);
		for (String known : SLIDE_VALUES) {
			if (known.equals(value)) {
				return value;
			}
		}
		return SLIDE_NONE;
	}

	/**
	 * Saves the page slide effect (settings screen, which passes no Context) and lets the running
	 * home screen take it up at once.
	 */
	public static void setWorkspaceSlide(String value) {
		SharedPreferences prefs = appPrefs();
		if (prefs != null) {
			prefs.edit().putString(PREF_WORKSPACE_SLIDE_EFFECT, value).commit();
		}
		com.lenovo.launcher.Launcher launcher = com.lenovo.launcher.Launcher.getLauncher();
		if (launcher != null && launcher.getWorkspace() != null) {
			launcher.getWorkspace().syncWorkspaceSlide();
		}
	}

	/** Writes the default slide effect (NONE) when none was chosen yet. */
	public static void setWorkspaceSlideDefaultValue(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(PREF_WORKSPACE_SLIDE_EFFECT)) {
			prefs.edit().putString(PREF_WORKSPACE_SLIDE_EFFECT, SLIDE_NONE).commit();
		}
	}

	/**
	 * Action of a swipe up on the home screen: none, menu, notification, lockscreen, Positioning,
	 * find, ScreenMng or recentApp. Default none.
	 */
	public static String getScrollUpGuestureArray(Context context) {
		return prefs(context).getString(PREF_GESTURE_SCROLL_UP, GESTURE_NONE);
	}

	public static void setScrollUpGestureArray(Context context, String action) {
		prefs(context).edit().putString(PREF_GESTURE_SCROLL_UP, action).commit();
	}

	/** Action of a swipe down on the home screen; default: the notifications. */
	public static String getScrollDownGuestureArray(Context context) {
		return prefs(context).getString(PREF_GESTURE_SCROLL_DOWN, GESTURE_NOTIFICATION);
	}

	public static void setScrollDownGestureArray(Context context, String action) {
		prefs(context).edit().putString(PREF_GESTURE_SCROLL_DOWN, action).commit();
	}

	/** Action of a double tap on the home screen; default none. */
	public static String getDoubleClickGuestureArray(Context context) {
		return prefs(context).getString(PREF_GESTURE_DOUBLE_CLICK, GESTURE_NONE);
	}

	public static void setDoubleClickGestureArray(Context context, String action) {
		prefs(context).edit().putString(PREF_GESTURE_DOUBLE_CLICK, action).commit();
	}

	/** Label size of icons, in whole sp, as text: 12sp times the font size factor (pref_font_size). */
	public static String getIconTextSizeValue(Context context) {
		float factor = 1f;
		try {
			factor = Float.parseFloat(prefs(context).getString(PREF_FONT_SIZE, "1.0"));
		} catch (NumberFormatException e) {
			Log.w(TAG, "bad font size", e);
		}
		return String.valueOf(Math.round(ICON_TEXT_SIZE_SP * factor));
	}

	/** True when the package is installed. */
	private static boolean isAppExistedForMenu(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when the package is installed in a version that has its own entry action (version name
	 * 2.0 or later); false for older versions and when it is not installed.
	 */
	public static boolean getCurentVersionName(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			String name = info.versionName;
			if (name == null) {
				return false;
			}
			String major = name.trim().split("[^0-9]", 2)[0];
			return major.length() > 0 && Integer.parseInt(major) >= 2;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when the theme center app is installed. */
	public static boolean isContainsThemeCenter(Context context) {
		return isAppExistedForMenu(context, "com.lenovo.themecenter");
	}

	/** True when the launcher screens may turn with the device (off by default). */
	public static boolean isRotationEnabled(Context context) {
		return prefs(context).getBoolean(PREF_ROTATION, false);
	}

	/**
	 * Marks (flag 1) or unmarks (flag 0) the "new" tag of the settings entries in the container
	 * (container id as text, "-1" the desktop): the mark is kept per container.
	 */
	public static void addorRemoveAllNewTag(Context context, int flag, String container) {
		prefs(context).edit().putBoolean("pref_new_tag_" + container, flag == 1).commit();
	}

	// --- desktop backup and restore ---

	/**
	 * Files kept when an upgrade from before 3.6 clears the app's preferences and databases: the
	 * boot policy's own state and the backup progress.
	 */
	public static final String[] PREF_NOT_DEL_FILE = {
			"/data/data/" + LAUNCHER_PACKAGE + "/shared_prefs/old_version.xml",
			"/data/data/" + LAUNCHER_PACKAGE + "/shared_prefs/first_check.xml",
			"/data/data/" + LAUNCHER_PACKAGE + "/shared_prefs/first_loading.xml",
			"/data/data/" + LAUNCHER_PACKAGE + "/shared_prefs/com.lenovo.launcher.profiles.xml",
			"/data/data/" + LAUNCHER_PACKAGE + "/shared_prefs/com.lenovo.launcher.backupmanager.xml" };

	private static final String PREF_FIRST_LOAD_LBK = "pref_first_load_lbk";

	/** Notes that the factory profile is being loaded for this start (first start or upgrade). */
	public static void setFirstLoadLbk(Context context) {
		prefs(context).edit().putBoolean(PREF_FIRST_LOAD_LBK, true).commit();
	}

	/**
	 * True when the package is installed. The account service (com.lenovo.lsf) counts as present:
	 * this app carries it.
	 */
	public static boolean isAppExisted(Context context, String packageName) {
		if ("com.lenovo.lsf".equals(packageName)) {
			return true;
		}
		return isAppExistedForMenu(context, packageName);
	}
}
