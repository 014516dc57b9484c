package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.launcher.badgeprovider.LenovoBadgeNotification;
import com.lenovo.launcher.badgeprovider.LenovoBadgeNotificationInfo;
import com.lenovo.launcher.badgeprovider.LenovoBadgeProvider;
import com.lenovo.launcher.bootpolicy.BootPolicyUtility;
import com.lenovo.launcher.bootpolicy.LoadBootPolicy;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.BackupAndRestore;
import com.lenovo.launcher.menu.IClassifiedAPKBackupFinish;
import com.lenovo.launcher.notification.NotificationInfo;
import com.lenovo.launcher.notification.NotificationProvider;
import com.lenovo.launcher.view.CardStackView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The home screen activity. It builds the views (drag layer, workspace pages, dock, page
 * indicator, delete bar, screen manager), binds the items the model loads into them, starts apps
 * and opens folders on click, and is the hub the rest of the launcher reaches through.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
		LauncherModel.Callbacks {
	static final String TAG = "Launcher";
	static final boolean LOGD = false;

	/** Broadcast with an analytics event (category, action, label, value extras). */
	public static final String ACTION_REAPER = "com.lenovo.action.ACTION_REAPER";
	/** Clears the unread-number tip of the component given as "component" extra (or all). */
	public static final String ACTION_CLEAR_MSG_NUM = "com.lenovo.launcher.intent.action.CLEAR_MSG_NUM";
	/** Starts the hidden app whose launch intent is the "intent" extra (from the hidden apps screen). */
	public static final String ACTION_START_HIDDEN_APP = "com.lenovo.launcher.intent.action.START_HIDDEN_APP";
	/** Shows the page holding the app of the "packageName"/"component" extra (from the T9 search). */
	public static final String ACTION_LOCATE_APP = "com.lenovo.action.ACTION_LOCATE_APP";
	/** Opens the app list (sent by the all-apps shortcut, customizer.AllAppShortCut). */
	public static final String ACTION_START_ALL_APP = "com.lenovo.action.ACTION_START_ALL_APP";
	/** Opens the T9 app search (sent by the search shortcut, customizer.SearchShortCut). */
	public static final String ACTION_START_SEARCH = "com.lenovo.action.ACTION_START_SEARCH";
	/** Sent by the Find shortcut: opens the discovery ("Find") screen. */
	public static final String ACTION_START_FIND = "com.lenovo.action.ACTION_START_FIND";
	/** Sent by the random wallpaper shortcut: sets a wallpaper picked at random from the Find list. */
	public static final String ACTION_START_FIND_WALLPAPER_CHANGE = "com.lenovo.action.ACTION_START_FIND_WALLPAPER_CHANGE";
	/** Sent by the recommended apps shortcut: shows the recommended games and apps panel. */
	public static final String ACTION_START_RECOMMEND_APPS = "com.lenovo.action.ACTION_START_RECOMMEND_APPS";
	/** Sent by the "themes" home-screen shortcut (customizer.MenuThemeSettingsShortCut). */
	public static final String ACTION_LELAUNCHER_MENUTHEME = "android.intent.action.LELAUNCHER_MENUTHEME";
	/** Sent when the auto text colour setting changes (the desktop switch, the settings screen). */
	public static final String ACTION_WALLPAPER_VIEWPAGER = "com.lenovo.action.wallpaper_viewpager";
	public static final String ACTION_AUTO_CHANGE_TEXTCOLOR = "com.lenovo.action.auto_change_textcolor";
	/** Opens the theme centre (theme.ThemeActivity). */
	public static final String ACTION_THEME_SETTING = "com.lenovo.launcher.action.THEME_SETTING_PHONE";
	/** Opens the hidden apps behind their PIN dialog. */
	public static final String ACTION_SHOW_HIDDEN_APPS = "com.lenovo.launcher.action.SHOW_HIDDEN_APPS";

	private static final int APPWIDGET_HOST_ID = 1024;
	private static final int REQUEST_PICK_APPWIDGET = 9;
	private static final int REQUEST_CREATE_APPWIDGET = 5;
	private static final int REQUEST_UNINSTALL = 10;
	private static final String PREF_ABOUT_TIP_SHOWN = "pref_about_tip_shown";

	/** Set by the profile receiver when a one-key profile switch changed the mobile data state. */
	public static boolean oneKeyChangeMoblieFlag = false;

	/** Desktop backup and restore of the settings panel, made on first use. */
	private BackupAndRestore mBackupAndRestore;

	/**
	 * Boot policy messages: LoadBootPolicy.UPDATE_PROFILE_START loads the factory profile in the
	 * background and then restarts the launcher on it.
	 */
	private final Handler mBackupRestoreHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LoadBootPolicy.UPDATE_PROFILE_START) {
				final LoadBootPolicy policy = LoadBootPolicy.getInstance(Launcher.this);
				new Thread(new Runnable() {
					public void run() {
						if (policy.loadFactoryProfile(true) && mModel != null) {
							mModel.restartLauncher();
						}
					}
				}, "factory-profile").start();
			} else if (msg.what == MSG_CLOSE_FOLDER) {
				// An item dragged out of a folder and held outside it (XFolder.onDragExit).
				closeFolder();
			}
		}
	};

	/** XFolder sends this (its MSG_CLOSE_FOLDER) to close itself a while after a drag left it. */
	private static final int MSG_CLOSE_FOLDER = 200;
	private static WeakReference<Launcher> sLauncher;
	private static ScaledWallpaper sScaledWallpaper;
	private static Bitmap sWallpaperThumbnail;
	private static final Object sWallpaperLock = new Object();

	// Flags the tree's views read and write directly.
	public boolean isWidgetAnim = false;
	public View mIndicator;
	public boolean mSearchRunFlag = false;
	public String inputName = "";
	public boolean isResetRowLayout = false;
	public boolean mIsLocationEnd = true;
	public boolean searchActive = false;

	private LauncherModel mModel;
	private IconCache mIconCache;
	private DragController mDragController;
	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private Hotseat mHotseat;
	private XDockView mDockView;
	private XDeleteDropTarget mDeleteDropTarget;
	private ScreenMngPagedView mScreenMngPagedView;
	private LauncherAppWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;
	private LayoutInflater mInflater;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private XAnimUtil mXAnimUtil;
	private XLauncherAnim mLauncherAnim;
	private TextShadowsHelper mTextShadowsHelper;
	private FolderHistory mFolderHistory;
	private LauncherRecommend mLauncherRecommend;
	private CardStackView mCardStackView;
	/** The app list and the T9 app search, made when first opened. */
	private AllAppView mAllAppView;
	private SearchAppView mSearchAppView;
	/** Refreshes the unread numbers when an app writes its count into the badge provider. */
	private ContentObserver mBadgeObserver;
	/** The left category screen (CategoryContentScreen) over the home screen, made on first use. */
	private FrameLayout mLeftScreen;
	private boolean mLeftScreenShowing;

	private boolean mPaused = true;
	private boolean mWorkspaceLoading = true;
	private boolean mWaitingForResult = false;
	/** A bound widget waiting for its set-up activity (REQUEST_CREATE_APPWIDGET). */
	private LauncherAppWidgetInfo mPendingAddWidget;
	private boolean mAnimating = false;
	private String mAnimatingReason;
	private boolean mFullScreen = false;
	private boolean mWillOpenScreenMngMode = false;
	private boolean mAutoRecover = true;
	private boolean mIsSettingStart = false;
	private boolean mWidgetShortcutAddFolder = false;
	private boolean mOrientationLocked = false;
	private boolean mFirstBindDone = false;
	private BaseFolder.DismissAnimatorHelper mDismissFolderAnimatorHelper;

	private final ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mBindOnResumeCallbacks = new ArrayList<Runnable>();
	private final ArrayList<WidgetShortcutListView> mWidgetUpdateCallbacks = new ArrayList<WidgetShortcutListView>();

	/** Folders of the last bind, by id. */
	private final HashMap<Long, FolderInfo> mFolders = new HashMap<Long, FolderInfo>();
	/** Installed apps of the last bind (for the app drawer and the search). */
	private final ArrayList<AppInfo> mAllApps = new ArrayList<AppInfo>();
	/** Recommended (not yet installed) shortcuts and widgets by package name. */
	private final HashMap<String, LinkedList<ShortcutInfo>> mRecommendItems = new HashMap<String, LinkedList<ShortcutInfo>>();
	private final HashMap<String, LinkedList<LauncherAppWidgetInfo>> mRecommendWidgets = new HashMap<String, LinkedList<LauncherAppWidgetInfo>>();
	/** Widgets bound on the home screen. */
	private final ArrayList<LauncherAppWidgetInfo> mWidgets = new ArrayList<LauncherAppWidgetInfo>();

	/** Receives the launcher's own broadcasts: analytics, unread tips, hidden app start, locate. */
	private final BroadcastReceiver mLauncherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REAPER.equals(action)) {
				Reaper.processReaper(context, intent.getStringExtra("category"),
						intent.getStringExtra("action"), intent.getStringExtra("label"),
						intent.getIntExtra("value", -1));
			} else if (ACTION_CLEAR_MSG_NUM.equals(action)) {
				if (mWorkspace != null) {
					mWorkspace.invalidateAllViews(ACTION_CLEAR_MSG_NUM, 0);
				}
				clearUnreadBadges();
			} else if (ACTION_START_HIDDEN_APP.equals(action)) {
				Intent launch = intent.getParcelableExtra("intent");
				if (launch != null) {
					startActivitySafely(null, launch, null);
				}
			} else if (ACTION_LOCATE_APP.equals(action)) {
				// The T9 search puts the app as a ComponentName extra.
				Object cn = intent.getExtras() == null ? null : intent.getExtras().get("component");
				locateApp(intent.getStringExtra("packageName"), cn instanceof ComponentName
						? ((ComponentName) cn).flattenToString() : (cn == null ? null : cn.toString()));
			} else if (ACTION_START_ALL_APP.equals(action)) {
				showAllAppView();
			} else if (ACTION_START_SEARCH.equals(action)) {
				showSearchAppView();
			} else if (ACTION_SHOW_HIDDEN_APPS.equals(action)) {
				showHiddenApps();
			} else if (ACTION_START_FIND.equals(action)) {
				startFind();
			} else if (ACTION_START_FIND_WALLPAPER_CHANGE.equals(action)) {
				changeWallpaperAtRandom();
			} else if (ACTION_START_RECOMMEND_APPS.equals(action)) {
				showRecommendAppsView();
			} else if (ACTION_LELAUNCHER_MENUTHEME.equals(action)) {
				startActivitySafely(null, new Intent(ACTION_THEME_SETTING), null);
			} else if (ACTION_WALLPAPER_VIEWPAGER.equals(action) || ACTION_AUTO_CHANGE_TEXTCOLOR.equals(action)) {
				// the labels follow the auto text colour setting as at start
				mTextShadowsHelper.autoFitTextShadows();
			}
		}
	};

	/**
	 * Scaled-down copy of the current wallpaper: the text colour of icon labels follows its
	 * brightness (see TextShadowsHelper).
	 */
	public static class ScaledWallpaper {
		private final Bitmap mScaledBitmap;
		private final boolean mThemed;

		ScaledWallpaper(Bitmap scaledBitmap, boolean themed) {
			mScaledBitmap = scaledBitmap;
			mThemed = themed;
		}

		/** True when the wallpaper comes with an applied (non-default) theme. */
		public boolean isThemed() {
			return mThemed;
		}

		public Bitmap getScaledBitmap() {
			return mScaledBitmap;
		}
	}

	/** The left "custom content" screen (categories) is told when it shows, hides and scrolls. */
	public interface CustomContentCallbacks {
		void onShow();

		void onHide();

		void onScrollProgressChanged(float progress);

		void customLeftSetData(Object data, int result);

		boolean customisLeftisvisiton();
	}

	// ------------------------------------------------------------------------------------------
	// Lifecycle
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sLauncher = new WeakReference<Launcher>(this);

		LauncherAppState.setApplicationContext(getApplicationContext());
		LauncherAppState app = LauncherAppState.getInstance();

		// Lay out the grid for the current display.
		Point smallestSize = new Point();
		Point largestSize = new Point();
		Point realSize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getCurrentSizeRange(smallestSize, largestSize);
		display.getRealSize(realSize);
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		app.initDynamicGrid(this,
				Math.min(smallestSize.x, smallestSize.y),
				Math.min(largestSize.x, largestSize.y),
				realSize.x, realSize.y,
				dm.widthPixels, dm.heightPixels);
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

		mModel = app.setLauncher(this);
		mIconCache = app.getIconCache();
		mDragController = new DragController(this);
		mInflater = getLayoutInflater();
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
		startAppWidgetHostListening();

		mFolderHistory = new FolderHistory(this);

		setContentView(R.layout.launcher);
		setupViews();
		grid.layout(this);

		// Both read the drag layer and the workspace, so they come after the views.
		mXAnimUtil = new XAnimUtil(this);
		mLauncherAnim = XAnimFactory.getInstance().getLauncherAnim(this);

		mTextShadowsHelper = new TextShadowsHelper(this);
		LauncherBroadReceiver.getNetWorkstate(this);
		startCategoryRefresh();
		// Game data from the recommendation server (client settings, top games) when the network may be used.
		com.lenovo.launcher.apprecommend.api.AppRecommendApi.initNetWork();
		registerReceivers();
		setupEditMenu();

		runBootPolicy();
		mModel.startLoader(true, -1);
	}

	/**
	 * First start (or an upgrade): the boot policy restores the factory profile before the model
	 * loads, so the first home screen shows it.
	 */
	private void runBootPolicy() {
		LoadBootPolicy policy = LoadBootPolicy.getInstance(this);
		policy.showFirstExperiencePolicyDialog(mBackupRestoreHandler);
		if (BootPolicyUtility.isUpgraded(this)) {
			policy.showUpdateExperiencePolicyDialog(mBackupRestoreHandler);
		}
	}

	/** The desktop backup and restore controller (one per launcher). */
	public BackupAndRestore getBackupAndRestore() {
		if (mBackupAndRestore == null) {
			mBackupAndRestore = new BackupAndRestore(this);
		}
		return mBackupAndRestore;
	}

	public Handler getBackupRestoreHandler() {
		return mBackupRestoreHandler;
	}

	/**
	 * One-key sort: first a silent folder-classify backup of the desktop (the one the sort panel's
	 * "one key backup" item restores), then the sort itself once the backup has ended.
	 */
	public void backupAndClassifyApps() {
		BackupAndRestore backupAndRestore = getBackupAndRestore();
		if (!backupAndRestore.isRegister()) {
			backupAndRestore.registerBroadCast();
		}
		backupAndRestore.setBackupFinshListener(new IClassifiedAPKBackupFinish() {
			public void onlocalbackupfinished() {
				classifyApps();
			}
		});
		backupAndRestore.localBackup(1);
	}

	private void startAppWidgetHostListening() {
		try {
			mAppWidgetHost.startListening();
		} catch (RuntimeException e) {
			// The widget service may be missing (e.g. a device without widget support).
			Log.w(TAG, "app widget host cannot listen", e);
		}
	}

	/** Finds the views of R.layout.launcher and wires them to each other. */
	private void setupViews() {
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
		mHotseat = (Hotseat) findViewById(R.id.hotseat);
		mDockView = (XDockView) findViewById(R.id.dockview);
		mDeleteDropTarget = (XDeleteDropTarget) findViewById(R.id.delete_drop_target);
		mScreenMngPagedView = (ScreenMngPagedView) findViewById(R.id.screen_mng_view);
		mIndicator = findViewById(R.id.page_indicator);

		mDragLayer.setup(this, mDragController);
		if (mHotseat != null) {
			mHotseat.setup(this);
		}
		mWorkspace.setHapticFeedbackEnabled(false);
		mWorkspace.setOnLongClickListener(this);
		mWorkspace.setup(mDragController);
		if (mDeleteDropTarget != null) {
			mDeleteDropTarget.setup(this, mDragController);
			if (mDockView != null) {
				// The top bar shows how many icons the edit-mode tray holds.
				mDockView.setSelectCountListener(mDeleteDropTarget);
			}
		}
		if (mScreenMngPagedView != null) {
			mScreenMngPagedView.setup(this, mDragController);
			mScreenMngPagedView.setVisibility(View.GONE);
		}
	}

	private void registerReceivers() {
		IntentFilter packages = new IntentFilter();
		packages.addAction(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packages.addDataScheme("package");
		registerReceiver(mModel, packages);

		IntentFilter own = new IntentFilter();
		own.addAction(ACTION_REAPER);
		own.addAction(ACTION_CLEAR_MSG_NUM);
		own.addAction(ACTION_LOCATE_APP);
		own.addAction(ACTION_START_ALL_APP);
		own.addAction(ACTION_START_SEARCH);
		own.addAction(ACTION_SHOW_HIDDEN_APPS);
		own.addAction(ACTION_START_FIND);
		own.addAction(ACTION_START_FIND_WALLPAPER_CHANGE);
		own.addAction(ACTION_START_RECOMMEND_APPS);
		own.addAction(ACTION_LELAUNCHER_MENUTHEME);
		own.addAction(ACTION_WALLPAPER_VIEWPAGER);
		own.addAction(ACTION_AUTO_CHANGE_TEXTCOLOR);
		registerReceiver(mLauncherReceiver, own);
		// Only apps signed like the launcher may have it start the intent a hidden app carries.
		registerReceiver(mLauncherReceiver, new IntentFilter(ACTION_START_HIDDEN_APP),
				"com.lenovo.launcher.permission.RECEIVE_LAUNCH_BROADCASTS", null);
		registerBadgeObserver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		Reaper.reaperResume(this);
		if (!mBindOnResumeCallbacks.isEmpty() && !mWorkspaceLoading) {
			ArrayList<Runnable> callbacks = new ArrayList<Runnable>(mBindOnResumeCallbacks);
			mBindOnResumeCallbacks.clear();
			for (Runnable r : callbacks) {
				r.run();
			}
		}
		if (!mOnResumeCallbacks.isEmpty()) {
			ArrayList<Runnable> callbacks = new ArrayList<Runnable>(mOnResumeCallbacks);
			mOnResumeCallbacks.clear();
			for (Runnable r : callbacks) {
				r.run();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		Reaper.reaperPause(this);
		if (mDragController.isDragging()) {
			mDragController.cancelDrag();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseEditMenu();
		if (mBackupAndRestore != null) {
			mBackupAndRestore.unregisterReceiver();
		}
		try {
			unregisterReceiver(mModel);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		try {
			unregisterReceiver(mLauncherReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		if (mBadgeObserver != null) {
			getContentResolver().unregisterContentObserver(mBadgeObserver);
			mBadgeObserver = null;
		}
		if (mLauncherRecommend != null) {
			mLauncherRecommend.onDestory();
			mLauncherRecommend = null;
		}
		if (mDownloadHandler != null) {
			// the next launcher makes its own (the handler keeps this activity)
			mDownloadHandler.terminate();
			mDownloadHandler = null;
		}
		mModel.stopLoader();
		try {
			mAppWidgetHost.stopListening();
		} catch (RuntimeException e) {
			Log.w(TAG, "app widget host stop", e);
		}
		mHandler.removeCallbacksAndMessages(null);
		if (sLauncher != null && sLauncher.get() == this) {
			sLauncher = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
			onHomePressed(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (onEditModeBackPressed()) {
			return;
		}
		if (closeAppPanels()) {
			return;
		}
		if (isFolderOpened()) {
			closeFolder();
		} else if (mScreenMngPagedView != null && mScreenMngPagedView.getVisibility() == View.VISIBLE) {
			exitScreenManagementMode(false, true);
		} else if (mDragController.isDragging()) {
			mDragController.cancelDrag();
		}
		// The home screen itself is never left with back.
	}

	/**
	 * Home pressed while the launcher is showing: open folders close and, unless a setting screen
	 * asked to keep the page (wallpaper menu), the default page comes back.
	 */
	public void onHomePressed(boolean animate) {
		onEditModeHomePressed();
		closeAppPanels();
		if (isFolderOpened()) {
			closeFolder();
		}
		if (mAutoRecover && mScreenMngPagedView != null && mScreenMngPagedView.getVisibility() == View.VISIBLE) {
			exitScreenManagementMode(true, false);
		}
		// A menu that turned the automatic recovery off has it only until the next home press.
		mAutoRecover = true;
		if (mIsSettingStart) {
			mIsSettingStart = false;
			return;
		}
		if (mWorkspace != null && mWorkspace.getPageCount() > 0) {
			int page = Math.min(mWorkspace.getDefaultPageIndex(), mWorkspace.getPageCount() - 1);
			if (animate && !mPaused) {
				mWorkspace.snapToPage(page);
			} else {
				mWorkspace.setCurrentPage(page);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mWaitingForResult = false;
		if (requestCode == REQUEST_CREATE_SHORTCUT) {
			long[] pending = mPendingShortcut;
			mPendingShortcut = null;
			if (resultCode == RESULT_OK && data != null && pending != null) {
				completeAddShortcut(data, pending[0], pending[1], (int) pending[2], (int) pending[3]);
			}
			return;
		}
		if (requestCode == REQUEST_CREATE_APPWIDGET) {
			LauncherAppWidgetInfo widget = mPendingAddWidget;
			mPendingAddWidget = null;
			if (widget != null && resultCode == RESULT_OK) {
				completeAddAppWidget(widget);
			} else if (widget != null) {
				mAppWidgetHost.deleteAppWidgetId(widget.appWidgetId);
			}
			return;
		}
		if (requestCode == REQUEST_PICK_APPWIDGET && data != null) {
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (resultCode == RESULT_OK && appWidgetId != -1) {
				addPickedAppWidget(appWidgetId);
			} else if (appWidgetId != -1) {
				mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DynamicGrid dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
		if (dynamicGrid != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Point realSize = new Point();
			getWindowManager().getDefaultDisplay().getRealSize(realSize);
			dynamicGrid.getDeviceProfile().updateFromConfiguration(this, getResources(),
					realSize.x, realSize.y, dm.widthPixels, dm.heightPixels);
			dynamicGrid.getDeviceProfile().layout(this);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mDragController != null && mDragController.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// ------------------------------------------------------------------------------------------
	// Model callbacks
	// ------------------------------------------------------------------------------------------

	@Override
	public int getCurrentWorkspaceScreen() {
		if (mWorkspace != null) {
			return mWorkspace.getCurrentPage();
		}
		return 0;
	}

	@Override
	public void startBinding() {
		mWorkspaceLoading = true;
		mBindOnResumeCallbacks.clear();
		mFolders.clear();
		// the folder views of the old icons go with them
		XFolder.clearCache();
		mWidgets.clear();
		mRecommendItems.clear();
		mRecommendWidgets.clear();
		mWorkspace.removeAllWorkspaceScreens();
		if (mHotseat != null && mHotseat.getLayout() != null) {
			mHotseat.getLayout().removeAllViews();
		}
	}

	@Override
	public void bindScreens(ArrayList<Long> orderedScreenIds) {
		for (Long id : orderedScreenIds) {
			if (mWorkspace.getScreenWithId(id) == null) {
				mWorkspace.insertNewWorkspaceScreen(id);
			}
		}
		if (mWorkspace.getPageCount() == 0) {
			// An empty home screen still shows one page.
			mWorkspace.insertNewWorkspaceScreen(0L);
			LauncherModel.updateWorkspaceScreenOrder(this, mWorkspace.getScreenOrder());
		}
	}

	@Override
	public void bindItems(ArrayList<ItemInfo> items, int start, int end) {
		end = Math.min(end, items.size());
		for (int i = Math.max(0, start); i < end; i++) {
			bindItem(items.get(i), false);
		}
		mWorkspace.requestLayout();
	}

	/** Creates the view of one item and puts it in its page or in the dock. */
	private View bindItem(ItemInfo item, boolean createScreen) {
		if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
				&& item.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
			// Items of folders are shown by their folder; hidden items are not shown.
			return null;
		}
		if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
				&& mWorkspace.getScreenWithId(item.screenId) == null) {
			if (!createScreen) {
				Log.w(TAG, "item on a screen that does not exist: " + item);
				return null;
			}
			mWorkspace.insertNewWorkspaceScreen(item.screenId);
		}
		View view;
		switch (item.itemType) {
		case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
		case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
		case LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT: {
			ShortcutInfo info = (ShortcutInfo) item;
			if (info.isRecommend()) {
				addInRecommendMap(info);
			}
			CellLayout parent = getCellLayout(item.container, item.screenId);
			if (!info.isActiveIconApp() && isLiveIconApp(info)) {
				info.setActiveIconApp(true);
			}
			if (info.isRecommend()) {
				view = createRecommendShortcut(parent, info);
			} else {
				view = createAppView(parent, info);
			}
			break;
		}
		case LauncherSettings.Favorites.ITEM_TYPE_FOLDER: {
			FolderInfo folderInfo = (FolderInfo) item;
			mFolders.put(folderInfo.id, folderInfo);
			CellLayout parent = getCellLayout(item.container, item.screenId);
			view = XFolderIcon.fromXml(R.layout.folder_icon, this, parent, folderInfo, mIconCache);
			break;
		}
		case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
			view = createAppWidgetView((LauncherAppWidgetInfo) item);
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET:
			// the launcher's own widgets (the clock and weather widget), in the look GadgetUtilities picks
			view = ((LenovoWidgetViewInfo) item).componentName == null ? null
					: GadgetUtilities.fetchView(this, (LenovoWidgetViewInfo) item);
			if (view != null) {
				view.setTag(item);
			}
			break;
		default:
			Log.w(TAG, "item type not shown on the home screen: " + item.itemType);
			return null;
		}
		if (view == null) {
			return null;
		}
		mWorkspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
				Math.max(1, item.spanX), Math.max(1, item.spanY));
		return view;
	}

	private View createAppWidgetView(LauncherAppWidgetInfo info) {
		if (info.isRecommend()) {
			LinkedList<LauncherAppWidgetInfo> list = mRecommendWidgets.get(recommendKey(info.providerName));
			if (list == null) {
				list = new LinkedList<LauncherAppWidgetInfo>();
				mRecommendWidgets.put(recommendKey(info.providerName), list);
			}
			list.add(info);
		}
		AppWidgetProviderInfo providerInfo = info.appWidgetId >= 0
				? mAppWidgetManager.getAppWidgetInfo(info.appWidgetId) : null;
		if (providerInfo == null) {
			Log.w(TAG, "widget without provider: " + info.providerName);
			return null;
		}
		AppWidgetHostView hostView = mAppWidgetHost.createView(this, info.appWidgetId, providerInfo);
		hostView.setAppWidget(info.appWidgetId, providerInfo);
		hostView.setTag(info);
		mWidgets.add(info);
		return hostView;
	}

	private static String recommendKey(ComponentName cn) {
		return cn == null ? "" : cn.getPackageName();
	}

	@Override
	public void bindFolders(HashMap<Long, FolderInfo> folders) {
		mFolders.putAll(folders);
	}

	@Override
	public void finishBindingItems() {
		mWorkspaceLoading = false;
		if (!mFirstBindDone && mWorkspace.getPageCount() > 0) {
			mFirstBindDone = true;
			mWorkspace.setCurrentPage(Math.min(mWorkspace.getDefaultPageIndex(),
					mWorkspace.getPageCount() - 1));
		}
		if (!mPaused) {
			ArrayList<Runnable> callbacks = new ArrayList<Runnable>(mBindOnResumeCallbacks);
			mBindOnResumeCallbacks.clear();
			for (Runnable r : callbacks) {
				r.run();
			}
		}
		refreshUnreadBadges();
		if (mTextShadowsHelper != null) {
			mTextShadowsHelper.autoFitTextShadows();
		}
		// usage statistics: the weekly period starts at the first bind; the weekly report of the
		// most used apps and the one-time report of all apps go out from here
		com.lenovo.launcher.umeng.UmengHelper umeng = com.lenovo.launcher.umeng.UmengHelper.getInstance();
		umeng.doFirstCheck();
		umeng.uploadCommonAppToUmeng();
		umeng.doUploadAllAppForUmeng();
	}

	@Override
	public void bindAllApplications(ArrayList<AppInfo> apps) {
		mAllApps.clear();
		mAllApps.addAll(apps);
		notifyAppPanelsDataChanged();
	}

	/** Installed apps of the last bind. */
	public ArrayList<AppInfo> getAllApps() {
		return mAllApps;
	}

	@Override
	public void bindAppsAdded(ArrayList<ItemInfo> added) {
		for (ItemInfo item : added) {
			bindItem(item, true);
		}
		mWorkspace.requestLayout();
		refreshWidgetLists();
		notifyAppPanelsDataChanged();
	}

	/** The installed widgets and shortcuts changed: the widget lists show the new set. */
	private void refreshWidgetLists() {
		if (mWidgetUpdateCallbacks.isEmpty()) {
			return;
		}
		ArrayList<Object> widgets = LauncherModel.getSortedWidgetsAndShortcuts(this);
		for (WidgetShortcutListView callback : mWidgetUpdateCallbacks) {
			callback.updateWidgetList(widgets);
		}
	}

	@Override
	public void bindComponentsRemoved(ArrayList<String> packageNames) {
		if (packageNames == null || packageNames.isEmpty()) {
			return;
		}
		ArrayList<CellLayout> layouts = getAllCellLayouts();
		for (CellLayout layout : layouts) {
			ViewGroup container = layout.getShortcutsAndWidgets();
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				View child = container.getChildAt(i);
				Object tag = child.getTag();
				if (tag instanceof ShortcutInfo && packageNames.contains(packageOf((ShortcutInfo) tag))) {
					layout.removeView(child);
				} else if (tag instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) tag;
					ArrayList<ShortcutInfo> remove = new ArrayList<ShortcutInfo>();
					for (ShortcutInfo si : folder.contents) {
						if (packageNames.contains(packageOf(si))) {
							remove.add(si);
						}
					}
					for (ShortcutInfo si : remove) {
						folder.remove(si);
					}
				} else if (tag instanceof LauncherAppWidgetInfo) {
					ComponentName provider = ((LauncherAppWidgetInfo) tag).providerName;
					if (provider != null && packageNames.contains(provider.getPackageName())) {
						layout.removeView(child);
						mWidgets.remove(tag);
					}
				}
			}
		}
		ViewGroup tray = mDockView == null ? null : (ViewGroup) mDockView.findViewById(R.id.dock_layout);
		for (int i = tray == null ? -1 : tray.getChildCount() - 1; i >= 0; i--) {
			Object tag = tray.getChildAt(i).getTag();
			if (tag instanceof ShortcutInfo && packageNames.contains(packageOf((ShortcutInfo) tag))) {
				mDockView.removeDockItemByInfo((ShortcutInfo) tag, true);
			}
		}
		for (String pkg : packageNames) {
			mIconCache.removePackage(pkg);
		}
		refreshWidgetLists();
		notifyAppPanelsDataChanged();
	}

	/** The clock and calendar apps and the one-tap clean show live icons (time, date, animation). */
	static boolean isLiveIconApp(ShortcutInfo info) {
		if (info.intent == null || info.intent.getComponent() == null) {
			return false;
		}
		ComponentName cn = info.intent.getComponent();
		if (com.lenovo.launcher.activeicon.ActiveIconApps.CLASS_ONECLEAR.equals(cn.getClassName())) {
			return true;
		}
		for (String pkg : com.lenovo.launcher.activeicon.ActiveIconApps.ACTIVE_ICON_APPS) {
			if (pkg.equals(cn.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private static String packageOf(ShortcutInfo info) {
		if (info.intent != null && info.intent.getComponent() != null) {
			return info.intent.getComponent().getPackageName();
		}
		if (info.intent != null && info.intent.getPackage() != null) {
			return info.intent.getPackage();
		}
		return info.packageName;
	}

	/** The pages and the dock. */
	private ArrayList<CellLayout> getAllCellLayouts() {
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
		if (mWorkspace != null) {
			for (int i = 0; i < mWorkspace.getPageCount(); i++) {
				View page = mWorkspace.getPageAt(i);
				if (page instanceof CellLayout) {
					layouts.add((CellLayout) page);
				}
			}
		}
		if (mHotseat != null && mHotseat.getLayout() != null) {
			layouts.add(mHotseat.getLayout());
		}
		return layouts;
	}

	// ------------------------------------------------------------------------------------------
	// Views of items
	// ------------------------------------------------------------------------------------------

	/** An app's view on a page: its live view for a live app under the default theme. */
	public View createAppView(ViewGroup parent, ShortcutInfo info) {
		if (info.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(this)) {
			return createActiveIconShortcut(R.layout.application_active_icon, parent, info);
		}
		return createShortcut(R.layout.application, parent, info);
	}

	/** A shortcut view for the current page. */
	public View createShortcut(ShortcutInfo info) {
		return createShortcut(R.layout.application,
				(ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentPage()), info);
	}

	/** Inflates a shortcut view, shows the item on it and makes this activity its click handler. */
	public View createShortcut(int layoutResId, ViewGroup parent, ShortcutInfo info) {
		BubbleTextView favorite = (BubbleTextView) mInflater.inflate(layoutResId, parent, false);
		favorite.applyFromShortcutInfo(info, mIconCache);
		favorite.setTag(info);
		favorite.setOnClickListener(this);
		favorite.setOnLongClickListener(this);
		return favorite;
	}

	/** A shortcut whose icon is a live ("active") view of its app, e.g. a clock or a calendar. */
	public View createActiveIconShortcut(int layoutResId, ViewGroup parent, ShortcutInfo info) {
		ActiveIconView view = (ActiveIconView) mInflater.inflate(layoutResId, parent, false);
		View activeView = ActiveIconUtil.getActiveIconView(this, info.packageName, info, mIconCache);
		view.applyFromShortcutInfo(info, activeView);
		view.setTag(info);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		return view;
	}

	/**
	 * The icon of an app to download (a recommendation): its picture in the live icon frame, which
	 * shows the download tip and, while it downloads, the progress ring.
	 */
	public View createRecommendShortcut(ViewGroup parent, ShortcutInfo info) {
		ActiveIconView view = (ActiveIconView) mInflater.inflate(R.layout.application_active_icon, parent, false);
		ImageView icon = new ImageView(this);
		icon.setImageBitmap(info.getIcon(mIconCache));
		view.applyFromShortcutInfo(info, icon);
		view.setTag(info);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		return view;
	}

	/** Adds an empty folder at a cell and saves it; returns its icon. */
	public BaseFolderIcon addFolder(CellLayout layout, long container, long screenId, int cellX, int cellY) {
		final FolderInfo folderInfo = new FolderInfo();
		folderInfo.title = getText(R.string.core_launcher_folder_name);
		LauncherModel.addItemToDatabase(this, folderInfo, container, screenId, cellX, cellY, false);
		mFolders.put(folderInfo.id, folderInfo);
		XFolderIcon newFolder = XFolderIcon.fromXml(R.layout.folder_icon, this, layout, folderInfo, mIconCache);
		mWorkspace.addInScreen(newFolder, container, screenId, cellX, cellY, 1, 1);
		return newFolder;
	}

	public void removeFolder(FolderInfo folder) {
		mFolders.remove(folder.id);
	}

	public FolderInfo getFolderInfoById(long id) {
		return mFolders.get(id);
	}

	/** A picture of the view (used to fly items out of a dismissed folder). */
	public ImageView createSnapshot(View view) {
		if (view == null) {
			return null;
		}
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width = Math.max(1, view.getMeasuredWidth());
			height = Math.max(1, view.getMeasuredHeight());
			view.layout(0, 0, width, height);
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		c.setBitmap(null);
		ImageView iv = new ImageView(this);
		iv.setImageDrawable(new BitmapDrawable(getResources(), b));
		iv.setTag(view.getTag());
		return iv;
	}

	/** Scale of page items: smaller while the pages are in edit mode. */
	public float getItemScale() {
		if (mWorkspace != null && mWorkspace.isInEditViewMode()) {
			try {
				return Float.parseFloat(getString(R.string.editmode_scale_factor));
			} catch (NumberFormatException e) {
				return 1f;
			}
		}
		return 1f;
	}

	/** Where (drag layer coordinates) the cell of the view's item is. */
	public int[] getWorkspaceTargetPosition(View view) {
		int[] pos = new int[2];
		ItemInfo info = (ItemInfo) view.getTag();
		CellLayout layout = info == null ? null : getCellLayout(info.container, info.screenId);
		if (layout == null) {
			return pos;
		}
		mDragLayer.getLocationInDragLayer(layout, pos);
		pos[0] += layout.getPaddingLeft() + info.cellX * layout.getCellWidth();
		pos[1] += layout.getPaddingTop() + info.cellY * layout.getCellHeight();
		return pos;
	}

	/** The page with the screen id, or the dock for CONTAINER_HOTSEAT. */
	public CellLayout getCellLayout(long container, long screenId) {
		if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
			return mHotseat != null ? mHotseat.getLayout() : null;
		}
		return mWorkspace.getScreenWithId(screenId);
	}

	public boolean isHotseatLayout(CellLayout layout) {
		return mHotseat != null && layout != null && mHotseat.getLayout() == layout;
	}

	/** Shows the item again after its icon changed (downloaded/installed recommendation). */
	public void refreshDummyIcon(View view, ShortcutInfo info) {
		if (view instanceof BubbleTextView) {
			((BubbleTextView) view).applyFromShortcutInfo(info, mIconCache);
		} else if (view instanceof ActiveIconView) {
			((ActiveIconView) view).applyFromShortcutInfo(info,
					ActiveIconUtil.getActiveIconView(this, info.packageName, info, mIconCache));
		}
		if (view != null) {
			view.invalidate();
		}
	}

	/** Shows the item's icon on the view (icon of a recommendation comes from the icon cache). */
	public void fetchIconByImageHelper(ShortcutInfo info, BubbleTextView view) {
		if (info == null || view == null) {
			return;
		}
		view.applyFromShortcutInfo(info, mIconCache);
	}

	/** Removes the view of the item from its page/dock/folder and the item from the database. */
	public void removeItemByInfo(ShortcutInfo info) {
		if (info == null) {
			return;
		}
		if (info.container >= 0) {
			FolderInfo folder = mFolders.get(info.container);
			if (folder != null) {
				folder.remove(info);
			}
		} else {
			CellLayout layout = getCellLayout(info.container, info.screenId);
			View v = layout == null ? null : findViewWithTagIn(layout, info);
			if (v != null) {
				layout.removeView(v);
			}
		}
		LauncherModel.deleteItemFromDatabase(this, info);
		removeRecommandShortcut(info);
	}

	private static View findViewWithTagIn(CellLayout layout, Object tag) {
		ViewGroup container = layout.getShortcutsAndWidgets();
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.getTag() == tag) {
				return child;
			}
		}
		return null;
	}

	public void removeAppWidget(LauncherAppWidgetInfo info) {
		mWidgets.remove(info);
		CellLayout layout = getCellLayout(info.container, info.screenId);
		View v = layout == null ? null : findViewWithTagIn(layout, info);
		if (v != null) {
			layout.removeView(v);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Clicks and starting apps
	// ------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		if (v.getWindowToken() == null || isWorkspaceLocked()) {
			return;
		}
		Object tag = v.getTag();
		if (mEditMode && tag instanceof ShortcutInfo && mDockView != null && pickUpIntoDock(v)) {
			return;
		}
		if (tag instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) tag;
			if (info.isRecommend()) {
				handleRecommendClick(info);
				return;
			}
			Intent intent = info.intent;
			if (intent == null) {
				return;
			}
			String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			if (MemoryDumpActivity.class.getName().equals(className)) {
				MemoryDumpActivity.startDump(this);
				return;
			}
			if (ToggleWeightWatcher.class.getName().equals(className)) {
				toggleShowWeightWatcher();
				return;
			}
			View live = v instanceof ActiveIconView ? ((ActiveIconView) v).getActiveIcon() : null;
			if (live instanceof com.lenovo.launcher.activeicon.ActiveIconOnClickListener) {
				// the live icon's own click; the one-tap clean cleans there, with its animation
				((com.lenovo.launcher.activeicon.ActiveIconOnClickListener) live).onClick(v);
				if (live instanceof com.lenovo.launcher.activeicon.OneClearIcon) {
					return;
				}
			}
			startActivitySafely(v, intent, tag);
		} else if (tag instanceof FolderInfo) {
			if (v instanceof XFolderIcon) {
				openFolder((XFolderIcon) v);
			}
		}
	}

	/**
	 * Edit mode: a tap on an icon of a page picks it up into the dock tray (XDockView), out of
	 * its page; the delete bar shows how many the tray holds.
	 */
	private boolean pickUpIntoDock(View v) {
		CellLayout layout = mWorkspace.getParentCellLayoutForView(v);
		if (layout == null || isHotseatLayout(layout)) {
			return false;
		}
		if (mDockView.addDockItem((ShortcutInfo) v.getTag())) {
			layout.removeView(v);
		} else {
			mDockView.showOutOfFolderMessage();
		}
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		if (isWorkspaceLocked()) {
			return false;
		}
		if (v == mWorkspace || (v instanceof CellLayout && v.getParent() == mWorkspace)) {
			// Long press on an empty spot of a page: edit mode (the screen manager is the "ScreenMng" gesture).
			if (!isFolderOpened() && !mEditMode) {
				enterEditMode();
				return mEditMode;
			}
			return false;
		}
		if (!isDraggingEnabled()) {
			if (SettingsValue.getLayoutLock(this) && v.getTag() instanceof ItemInfo) {
				showMessageToast(R.string.pref_desk_layout_lock_toast);
				return true;
			}
			return false;
		}
		if (v.getTag() instanceof ItemInfo && !isFolderOpened() && !mDragController.isDragging()) {
			// Long press on an item of a page or of the dock: drag it.
			mWorkspace.beginDragShared(v, mWorkspace);
			return true;
		}
		return false;
	}

	/** Starts the activity of the intent in a new task; false (and a message) when it cannot. */
	public boolean startActivity(View v, Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (v != null) {
				Rect bounds = new Rect();
				int[] pos = new int[2];
				v.getLocationOnScreen(pos);
				bounds.set(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
				intent.setSourceBounds(bounds);
			}
			startActivity(intent);
			return true;
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Launcher does not have the permission to launch " + intent
					+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
					+ "or use the exported attribute for this activity. tag=" + tag, e);
		}
		return false;
	}

	public boolean startActivitySafely(View v, Intent intent, Object tag) {
		boolean success = false;
		try {
			success = startActivity(v, intent, tag);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
		}
		if (success && tag instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) tag;
			if (intent.getComponent() != null) {
				clearNewBg(intent.getComponent().flattenToString());
			}
			Reaper.processReaper(this, "Launch", "LaunchApp", packageOf(info), -1);
		}
		if (success && intent.getComponent() != null) {
			// usage statistics: one more launch of this app
			com.lenovo.launcher.umeng.UmengHelper.getInstance().insertDb(intent.getComponent().getPackageName(),
					intent.getComponent().getClassName());
			// the recent-apps list (gesture/GestureManager shows it) keeps the app, newest first
			com.lenovo.launcher.umeng.RecentAppHelper.getInstance().insertDb(intent,
					intent.getComponent().getPackageName(), intent.getComponent().getShortClassName());
		}
		return success;
	}

	/** Shows the page of the app's icon (asked by the T9 search's "locate"). */
	private void locateApp(String packageName, String component) {
		ComponentName cn = component == null ? null : ComponentName.unflattenFromString(component);
		String pkg = cn != null ? cn.getPackageName() : packageName;
		if (pkg == null) {
			return;
		}
		for (int i = 0; i < mWorkspace.getPageCount(); i++) {
			View page = mWorkspace.getPageAt(i);
			if (!(page instanceof CellLayout)) {
				continue;
			}
			ViewGroup container = ((CellLayout) page).getShortcutsAndWidgets();
			for (int j = 0; j < container.getChildCount(); j++) {
				Object tag = container.getChildAt(j).getTag();
				boolean match = false;
				if (tag instanceof ShortcutInfo) {
					match = pkg.equals(packageOf((ShortcutInfo) tag));
				} else if (tag instanceof FolderInfo) {
					for (ShortcutInfo si : ((FolderInfo) tag).contents) {
						if (pkg.equals(packageOf(si))) {
							match = true;
							break;
						}
					}
				}
				if (match) {
					mWorkspace.snapToPage(i);
					mIsLocationEnd = true;
					searchActive = false;
					return;
				}
			}
		}
		mIsLocationEnd = true;
	}

	/** Clears the "newly installed" mark of the component. */
	public void clearNewBg(String componentName) {
		if (componentName == null) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), MODE_PRIVATE);
		String key = "new_" + componentName;
		if (prefs.contains(key)) {
			prefs.edit().remove(key).apply();
		}
		clearNewTip(componentName);
		if (mWorkspace != null) {
			mWorkspace.invalidateAllViews(ACTION_CLEAR_MSG_NUM, 0);
		}
	}

	/**
	 * Starts the system uninstall screen for the app; a system app is not uninstalled (message).
	 * True when the uninstall screen was started and its result is awaited.
	 */
	public boolean startApplicationUninstallActivity(ComponentName componentName, int flags, ShortcutInfo info) {
		if (componentName == null) {
			return false;
		}
		if ((flags & 1) == 0) {
			// System apps cannot be uninstalled.
			Toast.makeText(this, R.string.core_launcher_uninstall_system_app, Toast.LENGTH_SHORT).show();
			return false;
		}
		String packageName = componentName.getPackageName();
		String className = componentName.getClassName();
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, className));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no uninstaller", e);
			return false;
		}
	}

	/** Asks before deleting a (system-updated) app's item; yes runs the delete bar's delete. */
	public void showDeleteDialog(final DropTarget.DragObject d, final ShortcutInfo shortcut) {
		new AlertDialog.Builder(this)
				.setTitle(shortcut.title)
				.setMessage(R.string.core_launcher_delete_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDeleteDropTarget.doDeleteItem(d, shortcut);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDeleteDropTarget.cancelDeleteItem(d, shortcut);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mDeleteDropTarget.cancelDeleteItem(d, shortcut);
					}
				})
				.show();
	}

	/** Asks before deleting a group of items (a dock selection); yes deletes them all. */
	public void showDeleteVolumeItemDialog(final DropTarget.DragObject d) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.core_launcher_delete_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDeleteDropTarget.doDeleteVolumeItem(d);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	// ------------------------------------------------------------------------------------------
	// Folders
	// ------------------------------------------------------------------------------------------

	/** Opens the folder of the icon over the pages. */
	public void openFolder(XFolderIcon folderIcon) {
		XFolder folder = folderIcon.getFolder();
		if (folder == null) {
			return;
		}
		FolderInfo info = folder.getInfo();
		if (info != null) {
			info.opened = true;
		}
		// The folder lies over the pages at its own place: as wide as the screen less its margins,
		// at the height the folder gives.
		DragLayer.LayoutParams lp = new DragLayer.LayoutParams(folder.getFolderWidth(), folder.getFolderHeight());
		lp.customPosition = true;
		lp.x = folder.getFolderMarginLeft();
		lp.y = Math.max(0, folder.getFolderTopDistance());
		if (folder.getParent() == null) {
			mDragLayer.addView(folder, lp);
		} else if (folder.getParent() != mDragLayer) {
			Log.w(TAG, "Opening folder (" + folder + ") which already has a parent (" + folder.getParent() + ").");
		} else {
			folder.setLayoutParams(lp);
		}
		// While open, items dragged over it drop into it (onCloseComplete takes it off again), and
		// a drag held at the screen's edge turns its pages.
		mDragController.addDropTarget(folder);
		mDragController.setDragScoller(folder);
		folder.animateOpen(null);
		// Its background is the blurred home screen under it (taken as the animation starts).
		Drawable blur = CardStackView.getFolderBlurBg();
		folder.getFolderBg().setScaleType(blur instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable
				? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
		folder.getFolderBg().setImageDrawable(blur);
		folder.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
	}

	public void closeFolder() {
		BaseFolder folder = mWorkspace == null ? null : mWorkspace.getOpenFolder();
		if (folder != null) {
			closeFolder(folder, null);
		}
	}

	public void closeFolder(boolean animate, Runnable onClosed) {
		BaseFolder folder = mWorkspace == null ? null : mWorkspace.getOpenFolder();
		if (folder == null) {
			if (onClosed != null) {
				onClosed.run();
			}
			return;
		}
		if (animate) {
			closeFolder(folder, onClosed);
		} else {
			if (folder.getInfo() != null) {
				folder.getInfo().opened = false;
			}
			ViewGroup parent = (ViewGroup) folder.getParent();
			if (parent != null) {
				parent.removeView(folder);
			}
			mDragController.removeDropTarget(folder);
			releaseDragScroller(folder);
			if (onClosed != null) {
				onClosed.run();
			}
		}
	}

	private void closeFolder(BaseFolder folder, Runnable onClosed) {
		if (folder.getInfo() != null) {
			folder.getInfo().opened = false;
		}
		releaseDragScroller(folder);
		folder.animateClosed(onClosed);
	}

	/** A closing folder gives the edge scrolling of drags back to the pages. */
	private void releaseDragScroller(BaseFolder folder) {
		if (mDragController.getDragScoller() == folder) {
			mDragController.setDragScoller(mWorkspace);
		}
	}

	public boolean isFolderOpened() {
		return mWorkspace != null && mWorkspace.getOpenFolder() != null;
	}

	/** Back/home close an open folder before anything else. */
	public boolean shouldCloseFolderFirst() {
		if (isFolderOpened()) {
			closeFolder();
			return true;
		}
		return false;
	}

	public boolean isFolderAnimating() {
		return mAnimating && mAnimatingReason != null && mAnimatingReason.startsWith("Folder");
	}

	public void setDismissFolderAnimatorSet(BaseFolder.DismissAnimatorHelper helper) {
		mDismissFolderAnimatorHelper = helper;
	}

	/** Ends the running folder-dismiss flight at once (the items land in their cells). */
	public void cancelDismissFolderAnimatorIfNeeded() {
		BaseFolder.DismissAnimatorHelper helper = mDismissFolderAnimatorHelper;
		mDismissFolderAnimatorHelper = null;
		if (helper == null) {
			return;
		}
		AnimatorSet set = helper.animatorSet;
		if (set != null && set.isRunning()) {
			for (ValueAnimator va : helper.animatorlist) {
				va.end();
			}
			set.end();
		}
	}

	public FolderHistory getFolderHistory() {
		return mFolderHistory;
	}

	// ------------------------------------------------------------------------------------------
	// State
	// ------------------------------------------------------------------------------------------

	public void setAnimating(boolean animating, String reason) {
		mAnimating = animating;
		mAnimatingReason = animating ? reason : null;
		if (LOGD) {
			Log.d(TAG, "setAnimating " + animating + " " + reason);
		}
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	/** Items cannot be changed while the model binds or an activity result is awaited. */
	public boolean isWorkspaceLocked() {
		return mWorkspaceLoading || mWaitingForResult;
	}

	public boolean isDraggingEnabled() {
		// Dragging is not allowed while the model binds, or while the layout is locked (edit mode excepted).
		return !mWorkspaceLoading && (mEditMode || !SettingsValue.getLayoutLock(this));
	}

	public void addOnResumeCallback(Runnable run) {
		mOnResumeCallbacks.add(run);
	}

	public boolean isBindOnResumeCallbacksEmpty() {
		return mBindOnResumeCallbacks.isEmpty();
	}

	public void setFullscreen(boolean enable) {
		mFullScreen = enable;
		if (enable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		DynamicGrid grid = LauncherAppState.getInstance().getDynamicGrid();
		if (grid != null && mWorkspace != null) {
			grid.getDeviceProfile().adjustWorkspacePadding(this);
		}
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	public void setAutoRecover(boolean autoRecover) {
		mAutoRecover = autoRecover;
	}

	public void setisSettingStart(boolean start) {
		mIsSettingStart = start;
	}

	public void setWidgetAnim(boolean anim) {
		isWidgetAnim = anim;
	}

	public void setisWidgetShortcutAddfolder(boolean addFolder) {
		mWidgetShortcutAddFolder = addFolder;
	}

	public void setWillOpenScreenMngMode(boolean will) {
		mWillOpenScreenMngMode = will;
	}

	public void lockScreenOrientation() {
		if (!mOrientationLocked) {
			mOrientationLocked = true;
			setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/** Unlocks the orientation, at once or after a short delay. */
	public void unlockScreenOrientation(boolean immediate) {
		if (!mOrientationLocked) {
			return;
		}
		Runnable unlock = new Runnable() {
			public void run() {
				mOrientationLocked = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		};
		if (immediate) {
			unlock.run();
		} else {
			mHandler.postDelayed(unlock, 500);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Accessors
	// ------------------------------------------------------------------------------------------

	public static Launcher getLauncher() {
		return sLauncher == null ? null : sLauncher.get();
	}

	public Workspace getWorkspace() {
		return mWorkspace;
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public DragController getDragController() {
		return mDragController;
	}

	public Hotseat getHotseat() {
		return mHotseat;
	}

	public XDockView getDockView() {
		return mDockView;
	}

	public XDeleteDropTarget getDeleteDropTarget() {
		return mDeleteDropTarget;
	}

	public ScreenMngPagedView getScreenMngPagedView() {
		return mScreenMngPagedView;
	}

	public LauncherModel getModel() {
		return mModel;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public LauncherAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}

	public XAnimUtil getXAnimUtil() {
		return mXAnimUtil;
	}

	public XLauncherAnim getXLauncherAnim() {
		return mLauncherAnim;
	}

	public void resetXLauncherAnimUtil() {
		mLauncherAnim = XAnimFactory.getInstance().getLauncherAnim(this);
	}

	public TextShadowsHelper getTextShadowsHelper() {
		return mTextShadowsHelper;
	}

	public CardStackView getCardStackView() {
		if (mCardStackView == null) {
			mCardStackView = new CardStackView(this);
		}
		return mCardStackView;
	}

	public LauncherRecommend getRecommendServer() {
		if (mLauncherRecommend == null) {
			mLauncherRecommend = new LauncherRecommend(this);
		}
		return mLauncherRecommend;
	}

	public DownloadSpan getDownloadHandler() {
		mDownloadHandler = DownloadSpan.getInstance(this);
		return mDownloadHandler;
	}

	/** The downloads of placeholder apps, once asked for (let go with this activity). */
	private DownloadSpan mDownloadHandler;

	private DeviceProfile getDeviceProfile() {
		return LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
	}

	public int getIconSize() {
		return getDeviceProfile().iconSizePx;
	}

	public int getFolderIconSize() {
		return getDeviceProfile().folderIconSizePx;
	}

	public int getIconDrawablePadding() {
		return getDeviceProfile().iconDrawablePadding;
	}

	public int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getDisplayHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** Status bar height. */
	public int getBarHeight(Resources res) {
		return getDeviceProfile().getBarHeight(res);
	}

	public boolean isDockViewShowing() {
		return mDockView != null && mDockView.isShowing();
	}

	/** True when the left custom content (category) screen is the page before the first. */
	public boolean hasCustomContentToLeft() {
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Edit mode, delete bar, screen management
	// ------------------------------------------------------------------------------------------

	/** Shows the page thumbnails (add, delete, reorder pages). */
	public void enterScreenManagementMode() {
		if (mScreenMngPagedView == null || isFolderOpened() || mWillOpenScreenMngMode) {
			return;
		}
		// Cleared by the page manager when its exit animation ends.
		mWillOpenScreenMngMode = true;
		lockScreenOrientation();
		// The thumbnails take the drags (reordering pages) while they are shown.
		mDragController.setDragScoller(mScreenMngPagedView);
		mDragController.addDropTarget(mScreenMngPagedView);
		mScreenMngPagedView.setVisibility(View.VISIBLE);
		mScreenMngPagedView.startEnteringAnimation();
	}

	public void exitScreenManagementMode(boolean backToDefaultPage, boolean backToCurrentPage) {
		if (mScreenMngPagedView == null) {
			return;
		}
		mDragController.removeDropTarget(mScreenMngPagedView);
		mDragController.setDragScoller(mWorkspace);
		mScreenMngPagedView.startExitAnimation(backToDefaultPage, backToCurrentPage);
	}

	public void exitSpringLoadedDragMode() {
		isWidgetAnim = false;
		hideDeleteDropTarget();
	}

	public void hideDeleteDropTarget() {
		if (mDeleteDropTarget != null) {
			mDeleteDropTarget.hide();
		}
	}

	public void resetDeleteBarY() {
		if (mDeleteDropTarget != null) {
			mDeleteDropTarget.setTranslationY(0);
		}
	}

	/** Shows the settings hint on the top bar (edit mode). */
	public void updateDeleteInfoTextForSettings(int textId) {
		if (mDeleteDropTarget != null) {
			mDeleteDropTarget.updateDeletInfoText(textId);
		}
	}

	public void refreshScreenEditStatus() {
		if (mWorkspace != null) {
			mWorkspace.invalidate();
		}
	}

	/** Packs the items of every page to the top-left (auto reorder setting). */
	public void autoReorder() {
		if (mWorkspace == null) {
			return;
		}
		mWorkspace.reorderAllPages();
	}

	// ------------------------------------------------------------------------------------------
	// Widgets and shortcuts from the widget list
	// ------------------------------------------------------------------------------------------

	/** Cells a widget needs, from its default size. */
	public static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
		return getSpanForWidget(context, info.provider, info.minWidth, info.minHeight);
	}

	/** Cells a widget needs at least, from its minimum resize size. */
	public static int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
		return getSpanForWidget(context, info.provider, info.minResizeWidth, info.minResizeHeight);
	}

	public static int[] getSpanForWidget(Context context, ComponentName component, int minWidth, int minHeight) {
		Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
		int requiredWidth = minWidth + padding.left + padding.right;
		int requiredHeight = minHeight + padding.top + padding.bottom;
		Resources res = context.getResources();
		int countX;
		int countY;
		int cellWidth;
		int cellHeight;
		DynamicGrid dynamicGrid = null;
		try {
			dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
		} catch (IllegalStateException e) {
			// no app state yet
		}
		if (dynamicGrid != null) {
			DeviceProfile grid = dynamicGrid.getDeviceProfile();
			Rect wp = grid.getWorkspacePadding(grid.isLandscape ? 0 : 1);
			countX = Math.max(1, grid.numColumns);
			countY = Math.max(1, grid.numRows);
			cellWidth = grid.calculateCellWidth(grid.availableWidthPx - wp.left - wp.right, countX);
			cellHeight = grid.calculateCellHeight(grid.availableHeightPx - wp.top - wp.bottom, countY);
		} else {
			DisplayMetrics dm = res.getDisplayMetrics();
			countX = Math.max(1, res.getInteger(R.integer.workspace_apps_numcolumns));
			countY = Math.max(1, res.getInteger(R.integer.workspace_apps_numrows));
			cellWidth = dm.widthPixels / countX;
			cellHeight = dm.heightPixels / (countY + 1);
		}
		int spanX = (int) Math.ceil(requiredWidth / (float) Math.max(1, cellWidth));
		int spanY = (int) Math.ceil(requiredHeight / (float) Math.max(1, cellHeight));
		spanX = Math.max(1, Math.min(countX, spanX));
		spanY = Math.max(1, Math.min(countY, spanY));
		return new int[] { spanX, spanY };
	}

	/** Binds a new widget of the provider and puts it at the cell (tap in the widget list). */
	public void animateAddWidget(PendingAddWidgetInfo info, long container, long screenId, int[] cell,
			int[] span, int[] loc, View view, Bitmap preview) {
		isWidgetAnim = false;
		if (info == null || info.componentName == null) {
			return;
		}
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		boolean bound = false;
		try {
			bound = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.componentName);
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot bind widget " + info.componentName, e);
		}
		if (!bound) {
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			showOutOfSpaceMessage(false);
			return;
		}
		LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId, info.componentName);
		widget.spanX = span != null ? span[0] : info.spanX;
		widget.spanY = span != null ? span[1] : info.spanY;
		widget.minSpanX = info.minSpanX;
		widget.minSpanY = info.minSpanY;
		widget.container = container;
		widget.screenId = screenId;
		widget.cellX = cell[0];
		widget.cellY = cell[1];
		configureOrAddAppWidget(widget);
	}

	/** Adds a bound widget, after its set-up activity where its provider names one. */
	private void configureOrAddAppWidget(LauncherAppWidgetInfo widget) {
		int appWidgetId = widget.appWidgetId;
		AppWidgetProviderInfo provider = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		if (provider != null && provider.configure != null) {
			// The widget's set-up activity runs first; the widget is added once it answers RESULT_OK.
			Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configure.setComponent(provider.configure);
			configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			try {
				mWaitingForResult = true;
				mPendingAddWidget = widget;
				startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
			} catch (ActivityNotFoundException e) {
				mWaitingForResult = false;
				mPendingAddWidget = null;
				mAppWidgetHost.deleteAppWidgetId(appWidgetId);
				Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		completeAddAppWidget(widget);
	}

	/** Saves and shows a bound widget at the place its info holds. */
	private void completeAddAppWidget(LauncherAppWidgetInfo widget) {
		LauncherModel.addItemToDatabase(this, widget, widget.container, widget.screenId, widget.cellX, widget.cellY, false);
		View v = createAppWidgetView(widget);
		if (v != null) {
			mWorkspace.addInScreen(v, widget.container, widget.screenId, widget.cellX, widget.cellY, widget.spanX, widget.spanY);
		}
	}

	public void animateAddWidget(PendingAddWidgetInfo info, int container, long screenId, int[] cell,
			int[] span, int[] loc, View view, Bitmap preview) {
		animateAddWidget(info, (long) container, screenId, cell, span, loc, view, preview);
	}

	/** Adds a built-in launcher widget (weather, ...) at the cell. */
	public void animateAddWidget(LenovoWidgetViewInfo info, long container, long screenId, int[] cell,
			int[] span, int[] loc, View view, Bitmap preview) {
		isWidgetAnim = false;
		if (info == null) {
			return;
		}
		info.spanX = span != null ? span[0] : info.spanX;
		info.spanY = span != null ? span[1] : info.spanY;
		LauncherModel.addItemToDatabase(this, info, container, screenId, cell[0], cell[1], false);
		bindItem(info, true);
	}

	public void animateAddWidget(LenovoWidgetViewInfo info, int container, long screenId, int[] cell,
			int[] span, int[] loc, View view, Bitmap preview) {
		animateAddWidget(info, (long) container, screenId, cell, span, loc, view, preview);
	}

	/** Asks the shortcut activity of the component for its shortcut (tap in the shortcut list). */
	public void animateShortcut(ComponentName component, String title, long container, long screenId,
			int[] cell, int[] loc, View view, Bitmap preview) {
		isWidgetAnim = false;
		processShortcut(component, container, screenId, cell);
	}

	public void animateShortcut(ComponentName component, String title, int container, long screenId,
			int[] cell, int[] loc, View view, Bitmap preview) {
		animateShortcut(component, title, (long) container, screenId, cell, loc, view, preview);
	}

	/** A shortcut dropped on a folder (container) or a cell: its shortcut activity is started. */
	public void processShortcutFromDrop(ComponentName component, long container, long screenId, int[] cell, int[] loc) {
		// A shortcut of the widget list dropped on a folder goes into that folder.
		mWidgetShortcutAddFolder = container >= 0;
		processShortcut(component, container, screenId, cell);
	}

	private void processShortcut(ComponentName component, long container, long screenId, int[] cell) {
		if (component == null) {
			return;
		}
		Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		createShortcutIntent.setComponent(component);
		mPendingShortcut = new long[] { container, screenId, cell == null ? -1 : cell[0], cell == null ? -1 : cell[1] };
		try {
			mWaitingForResult = true;
			startActivityForResult(createShortcutIntent, REQUEST_CREATE_SHORTCUT);
		} catch (ActivityNotFoundException e) {
			mWaitingForResult = false;
			Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	private static final int REQUEST_CREATE_SHORTCUT = 1;
	private long[] mPendingShortcut;

	/**
	 * Adds the shortcut a shortcut activity returned: into the folder when the container is a
	 * folder, else at the cell (or the first free cell of the current page).
	 */
	private void completeAddShortcut(Intent data, long container, long screenId, int cellX, int cellY) {
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		if (intent == null) {
			return;
		}
		ShortcutInfo info = new ShortcutInfo();
		info.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
		info.intent = intent;
		info.title = name == null ? "" : name;
		info.packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
		Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (icon != null) {
			info.setIcon(icon);
		}
		if (container >= 0) {
			FolderInfo folder = mFolders.get(container);
			if (folder == null) {
				return;
			}
			LauncherModel.addItemToDatabase(this, info, container, 0, Math.max(0, cellX), Math.max(0, cellY), false);
			folder.add(info);
			return;
		}
		CellLayout layout = getCellLayout(container, screenId);
		if (layout == null) {
			layout = mWorkspace.getCurrentDropLayout();
			screenId = layout == null ? -1 : mWorkspace.getIdForScreen(layout);
		}
		int[] cell = new int[] { cellX, cellY };
		if (layout == null || cellX < 0 || cellY < 0 || layout.isOccupied(cellX, cellY)) {
			if (layout == null || !layout.findCellForSpan(cell, 1, 1)) {
				showOutOfSpaceMessage(container == LauncherSettings.Favorites.CONTAINER_HOTSEAT);
				return;
			}
		}
		info.spanX = 1;
		info.spanY = 1;
		LauncherModel.addItemToDatabase(this, info, container, screenId, cell[0], cell[1], false);
		bindItem(info, false);
	}

	/** Asks the system widget picker for a widget not listed (the "others" entry). */
	public void pickupOtherWidgets() {
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		try {
			mWaitingForResult = true;
			startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
		} catch (ActivityNotFoundException e) {
			mWaitingForResult = false;
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	private void addPickedAppWidget(int appWidgetId) {
		AppWidgetProviderInfo providerInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		if (providerInfo == null) {
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			return;
		}
		int[] span = getSpanForWidget(this, providerInfo);
		CellLayout layout = mWorkspace.getCurrentDropLayout();
		int[] cell = new int[2];
		if (layout == null || !layout.findCellForSpan(cell, span[0], span[1])) {
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			showOutOfSpaceMessage(false);
			return;
		}
		long screenId = mWorkspace.getIdForScreen(layout);
		LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId, providerInfo.provider);
		widget.spanX = span[0];
		widget.spanY = span[1];
		widget.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		widget.screenId = screenId;
		widget.cellX = cell[0];
		widget.cellY = cell[1];
		configureOrAddAppWidget(widget);
	}

	public void addIWidgetUpdateCallBack(WidgetShortcutListView callback) {
		if (callback != null && !mWidgetUpdateCallbacks.contains(callback)) {
			mWidgetUpdateCallbacks.add(callback);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Messages
	// ------------------------------------------------------------------------------------------

	public void showMessageToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showOutOfSpaceMessage(boolean isHotseatLayout) {
		Toast.makeText(this, isHotseatLayout ? R.string.core_launcher_hotseat_out_of_space
				: R.string.core_launcher_out_of_space, Toast.LENGTH_SHORT).show();
	}

	public void showOutOfFolderMessage() {
		Toast.makeText(this, R.string.core_launcher_folder_full, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The About entry of the desktop settings panel: the desktop's version, and the way to the
	 * settings screens (DesktopSettingUtil.goMoreSetting) and to About (social.About). The first
	 * time, a tip on edit mode too.
	 */
	public void ShowAboutTip(SharedPreferences prefs) {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package info", e);
		}
		String message = getString(R.string.menu_about_version, version);
		if (prefs != null && !prefs.getBoolean(PREF_ABOUT_TIP_SHOWN, false)) {
			prefs.edit().putBoolean(PREF_ABOUT_TIP_SHOWN, true).apply();
			message += "\n" + getString(R.string.core_launcher_about_tip);
		}
		new AlertDialog.Builder(this).setTitle(R.string.about_settings_title).setMessage(message)
				.setPositiveButton(R.string.menu_more_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new com.lenovo.launcher.settings.DesktopSettingUtil(Launcher.this).goMoreSetting();
					}
				}).setNeutralButton(R.string.about_title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Launcher.this, com.lenovo.launcher.social.About.class));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Shows or hides the memory use overlay (debug toggle in the hidden apps). */
	public void toggleShowWeightWatcher() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show = !prefs.getBoolean(ToggleWeightWatcher.class.getName(), false);
		prefs.edit().putBoolean(ToggleWeightWatcher.class.getName(), show).apply();
		Runtime rt = Runtime.getRuntime();
		if (show) {
			long usedKb = (rt.totalMemory() - rt.freeMemory()) / 1024;
			Toast.makeText(this, usedKb + " KB / " + rt.maxMemory() / 1024 + " KB", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Whether an online action may go on now. On a mobile connection the user is asked once (the
	 * answer is kept under prefKey); with no connection a message says so.
	 */
	public boolean checkNetwork(final String prefKey, View listView, String title) {
		int type = SettingsValue.getNetworkConnectType(this);
		if (type == SettingsValue.NETWORK_NONE) {
			Toast.makeText(this, R.string.core_launcher_no_network, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (type == SettingsValue.NETWORK_WIFI) {
			return true;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(prefKey, false)) {
			return true;
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(R.string.core_launcher_use_mobile_network)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(prefKey, true).apply();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return false;
	}

	public static boolean networkInit() {
		Launcher launcher = getLauncher();
		if (launcher == null) {
			return false;
		}
		LauncherBroadReceiver.getNetWorkstate(launcher);
		return LauncherBroadReceiver.permmitUseNetWork();
	}

	// ------------------------------------------------------------------------------------------
	// Search and drawer hand-off
	// ------------------------------------------------------------------------------------------

	/** Hides the pages and the dock while a full-screen panel (drawer, search) shows. */
	public void hideLayout() {
		if (mWorkspace != null) {
			mWorkspace.setVisibility(View.INVISIBLE);
		}
		if (mHotseat != null) {
			mHotseat.setVisibility(View.INVISIBLE);
		}
		if (mIndicator != null) {
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

	public void showLayout() {
		if (mWorkspace != null) {
			mWorkspace.setVisibility(View.VISIBLE);
		}
		if (mHotseat != null) {
			mHotseat.setVisibility(View.VISIBLE);
		}
		if (mIndicator != null) {
			mIndicator.setVisibility(View.VISIBLE);
		}
	}

	// ------------------------------------------------------------------------------------------
	// App list, T9 app search, hidden apps, one-key sort, unread numbers
	// ------------------------------------------------------------------------------------------

	/** Opens the A-Z app list over the home screen (made on first use). */
	public void showAllAppView() {
		if (mDragLayer == null) {
			return;
		}
		closeAppPanels();
		if (isFolderOpened()) {
			closeFolder();
		}
		if (mAllAppView == null) {
			mAllAppView = (AllAppView) mInflater.inflate(R.layout.all_app_view, mDragLayer, false);
			mDragLayer.addView(mAllAppView);
			mAllAppView.setLauncher(this);
		}
		mSearchRunFlag = true;
		mAllAppView.show(true);
		// Rebuilt from the current apps; shown, so the list is reset with the new sections.
		mAllAppView.allAppViewHandler.removeMessages(AllAppView.INIT_DATA);
		mAllAppView.allAppViewHandler.sendEmptyMessage(AllAppView.INIT_DATA);
	}

	/** Opens the T9 app search; each opening starts with an empty keypad and the history. */
	public void showSearchAppView() {
		if (mDragLayer == null) {
			return;
		}
		closeAppPanels();
		if (isFolderOpened()) {
			closeFolder();
		}
		if (mSearchAppView != null) {
			mDragLayer.removeView(mSearchAppView);
		}
		mSearchAppView = (SearchAppView) mInflater.inflate(R.layout.search_app_view, mDragLayer, false);
		mSearchAppView.setLauncher(this);
		mDragLayer.addView(mSearchAppView);
		mSearchRunFlag = true;
		mSearchAppView.show(true);
	}

	public AllAppView getAllAppView() {
		return mAllAppView;
	}

	public SearchAppView getSearchAppView() {
		return mSearchAppView;
	}

	/** Closes the app list, the T9 search or the left screen when one shows; true when one was closed. */
	private boolean closeAppPanels() {
		boolean closed = false;
		if (mLeftScreenShowing) {
			hideLeftScreen();
			closed = true;
		}
		if (mAllAppView != null && mAllAppView.isShow) {
			mAllAppView.hideSoftInput();
			mAllAppView.show(false);
			closed = true;
		}
		if (mSearchAppView != null && mSearchAppView.getVisibility() == View.VISIBLE) {
			mSearchAppView.show(false);
			closed = true;
		}
		if (mRecommendAppsView != null && mRecommendAppsView.getVisibility() == View.VISIBLE) {
			mRecommendAppsView.show(false);
			closed = true;
		}
		return closed;
	}

	/**
	 * Shows the left category screen (apps A-Z, by category cards, by collections) sliding in
	 * from the left over the home screen. A swipe to the left on it, back or home closes it.
	 */
	public void showLeftScreen() {
		if (mDragLayer == null || mLeftScreenShowing || isFolderOpened()) {
			return;
		}
		// The pages sort the installed apps as they are now. Online, the server sorts them into categories (once: they are kept).
		CategoryAppInfos.consturctAppInfos(this);
		if (com.lenovo.launcher.category.api.CategoryUtil.getNetWorkstate()) {
			com.lenovo.launcher.category.api.CategoryInit.initCategoryNetWork();
		}
		if (mLeftScreen == null) {
			// The pages' labels are as large as the home screen's (the font-size setting).
			com.lenovo.launcher.category.api.CategoryUtil.LeftscreenIconTextSizePx = getDeviceProfile().iconTextSizePx;
			View content = CategoryContentScreen.getInstance().getLeftScreenView(this);
			final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
			mLeftScreen = new FrameLayout(this) {
				private float mDownX;
				private float mDownY;

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
						mDownX = ev.getX();
						mDownY = ev.getY();
					} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
						float dx = ev.getX() - mDownX;
						if (dx < -touchSlop * 3 && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
								&& !CategoryContentScreen.getInstance().leftscreenCustomContentCallbacks.customisLeftisvisiton()) {
							// Leftward with the category menu covered: back to the home screen.
							hideLeftScreen();
							return true;
						}
					}
					return false;
				}

				@Override
				public boolean onTouchEvent(MotionEvent ev) {
					return true;
				}
			};
			mLeftScreen.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mDragLayer.addView(mLeftScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mLeftScreenShowing = true;
		mLeftScreen.setVisibility(View.VISIBLE);
		mLeftScreen.bringToFront();
		float width = mDragLayer.getWidth() > 0 ? mDragLayer.getWidth() : getDisplayWidth();
		mLeftScreen.setTranslationX(-width);
		mLeftScreen.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			public void run() {
				hideLayout();
			}
		}).start();
		CategoryContentScreen.getInstance().leftscreenCustomContentCallbacks.onShow();
	}

	/** Slides the left category screen out and shows the home screen again. */
	public void hideLeftScreen() {
		if (mLeftScreen == null || !mLeftScreenShowing) {
			return;
		}
		mLeftScreenShowing = false;
		CategoryContentScreen.getInstance().leftscreenCustomContentCallbacks.onHide();
		showLayout();
		float width = mLeftScreen.getWidth() > 0 ? mLeftScreen.getWidth() : getDisplayWidth();
		mLeftScreen.animate().translationX(-width).setDuration(250).withEndAction(new Runnable() {
			public void run() {
				if (!mLeftScreenShowing) {
					mLeftScreen.setVisibility(View.GONE);
				}
			}
		}).start();
	}

	public boolean isLeftScreenShowing() {
		return mLeftScreenShowing;
	}

	/**
	 * The category server may be used when the launcher may go online; then the category table
	 * (assets/outbin, kept in files/outbin) is refreshed from it when older than a week.
	 */
	private void startCategoryRefresh() {
		boolean online = LauncherBroadReceiver.permmitUseNetWork();
		com.lenovo.launcher.category.api.CategoryUtil.setNetWorkstate(online);
		com.lenovo.launcher.category.proto.ConstProtoValue.setPermmitUseNetWorkIfIn3G(online);
		if (online && com.lenovo.launcher.category.db.CategoryPreference.getCategorySharedPreferences() != null) {
			Handler h = com.lenovo.launcher.category.api.CategoryInit.getCategoryHandler();
			h.removeMessages(com.lenovo.launcher.category.api.CategoryInit.CATEGORYINIT_UPDATAFILE);
			h.sendEmptyMessage(com.lenovo.launcher.category.api.CategoryInit.CATEGORYINIT_UPDATAFILE);
		}
	}

	/** The installed apps changed: the app list reloads them (after a short wait). */
	private void notifyAppPanelsDataChanged() {
		if (mAllAppView != null) {
			mAllAppView.isUpdateData = true;
			mAllAppView.allAppViewHandler.removeMessages(AllAppView.WAITLOAD);
			mAllAppView.allAppViewHandler.sendEmptyMessage(AllAppView.WAITLOAD);
		}
	}

	/** Shows the PIN dialog of the hidden apps (set a PIN the first time, then check it). */
	public void showHiddenApps() {
		if (isFinishing() || getFragmentManager().findFragmentByTag("HiddenAppsPassWordFragment") != null) {
			return;
		}
		HiddenAppsPassWordFragment.newInstance().show(getFragmentManager(), "HiddenAppsPassWordFragment");
	}

	/**
	 * Sorts the apps of the home screen (off the home page) into one folder per category, adds
	 * pages as needed and removes the emptied ones.
	 */
	public void classifyApps() {
		if (mWorkspace == null || mWorkspaceLoading) {
			return;
		}
		CategoryAppInfos.consturctAppInfos(this);
		XAppsClassifictionAction.classifyAppsWithBehavior(this, mWorkspace, mIconCache, mHotseat, mModel, mHandler);
		keepClassifiedPages();
	}

	/**
	 * A page added for the sort starts as the "+" page; once it holds a folder it is made a
	 * real page and the page order is saved with it.
	 */
	private void keepClassifiedPages() {
		boolean changed = false;
		ArrayList<Long> order = new ArrayList<Long>();
		for (int i = 0; i < mWorkspace.getPageCount(); i++) {
			View page = mWorkspace.getPageAt(i);
			if (!(page instanceof CellLayout)) {
				continue;
			}
			CellLayout layout = (CellLayout) page;
			if (layout.isAddLayout() && layout.getItemChildCount() > 0) {
				layout.setAddLayout(false);
				changed = true;
			}
			if (!layout.isAddLayout()) {
				order.add(mWorkspace.getIdForScreen(layout));
			}
		}
		if (changed) {
			mWorkspace.updateScreenOrder(order);
			LauncherModel.updateWorkspaceScreenOrder(this, order);
		}
	}

	private void registerBadgeObserver() {
		if (mBadgeObserver != null) {
			return;
		}
		mBadgeObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				refreshUnreadBadges();
			}
		};
		try {
			getContentResolver().registerContentObserver(LenovoBadgeProvider.CONTENT_URI, true, mBadgeObserver);
		} catch (RuntimeException e) {
			Log.w(TAG, "badge provider not available", e);
		}
	}

	/**
	 * The unread numbers of the apps: the counts apps wrote into the badge provider (by package
	 * and class) and the system's notification counts (by package), "package/class" → count.
	 */
	private HashMap<String, Integer> readUnreadCounts(HashMap<String, Integer> byPackage) {
		HashMap<String, Integer> byComponent = new HashMap<String, Integer>();
		try {
			new LenovoBadgeNotification().query(this);
			for (LenovoBadgeNotificationInfo info : LenovoBadgeNotification.mBadgeNotificationMap.values()) {
				if (info.mPkgName != null && info.mClassName != null) {
					byComponent.put(new ComponentName(info.mPkgName, info.mClassName).flattenToString(), info.mNum);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "badge counts not readable", e);
		}
		try {
			NotificationProvider.query(this);
			for (NotificationInfo info : NotificationProvider.mNotificationMap.values()) {
				if (info.mPkgName != null) {
					byPackage.put(info.mPkgName, info.mNum);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "notification counts not readable", e);
		}
		return byComponent;
	}

	/** Shows each icon's unread number on the home screen, the dock and in folders (0: none). */
	public void refreshUnreadBadges() {
		HashMap<String, Integer> byPackage = new HashMap<String, Integer>();
		showUnreadBadges(readUnreadCounts(byPackage), byPackage);
	}

	/** Shows the given unread numbers on the icons; an icon missing from both maps shows none. */
	private void showUnreadBadges(HashMap<String, Integer> byComponent, HashMap<String, Integer> byPackage) {
		for (CellLayout layout : getAllCellLayouts()) {
			ViewGroup container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				Object tag = child.getTag();
				if (tag instanceof ShortcutInfo) {
					int num = unreadCountOf((ShortcutInfo) tag, byComponent, byPackage);
					if (child instanceof BubbleTextView) {
						((BubbleTextView) child).showNewNum(null, num, ShowStringInfo.TIP_NUMBER);
					} else if (child instanceof ActiveIconView) {
						((ActiveIconView) child).showNewNum(null, num, ShowStringInfo.TIP_NUMBER);
					}
				} else if (tag instanceof FolderInfo) {
					boolean changed = false;
					for (ShortcutInfo si : ((FolderInfo) tag).contents) {
						changed |= si.showNewNum(null, unreadCountOf(si, byComponent, byPackage),
								ShowStringInfo.TIP_NUMBER, this);
					}
					if (changed) {
						child.invalidate();
					}
				}
			}
		}
	}

	private static int unreadCountOf(ShortcutInfo info, HashMap<String, Integer> byComponent,
			HashMap<String, Integer> byPackage) {
		Integer num = null;
		if (info.intent != null && info.intent.getComponent() != null) {
			num = byComponent.get(info.intent.getComponent().flattenToString());
		}
		if (num == null) {
			num = byPackage.get(packageOf(info));
		}
		return num == null ? 0 : Math.max(0, num);
	}

	/** Takes the "new" mark off the icons (folder items and the A-Z list too) of the component. */
	private void clearNewTip(String componentName) {
		if (mAllAppView != null) {
			mAllAppView.clearNewTip(componentName);
		}
		for (CellLayout layout : getAllCellLayouts()) {
			ViewGroup container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				Object tag = child.getTag();
				if (child instanceof BubbleTextView && tag instanceof ShortcutInfo) {
					((BubbleTextView) child).showNewNum(componentName, 0, ShowStringInfo.TIP_NEW);
				} else if (child instanceof ActiveIconView && tag instanceof ShortcutInfo) {
					((ActiveIconView) child).showNewNum(componentName, 0, ShowStringInfo.TIP_NEW);
				} else if (tag instanceof FolderInfo) {
					boolean changed = false;
					for (ShortcutInfo si : ((FolderInfo) tag).contents) {
						changed |= si.showNewNum(componentName, 0, ShowStringInfo.TIP_NEW, this);
					}
					if (changed) {
						child.invalidate();
					}
				}
			}
		}
	}

	/** Sets every unread count to 0 (the clear-numbers shortcut) and removes the numbers. */
	public void clearUnreadBadges() {
		try {
			new LenovoBadgeNotification().clearAllMsgNum(this);
		} catch (RuntimeException e) {
			Log.w(TAG, "badge counts not cleared", e);
		}
		// every number goes; the system's notification counts show again at their next change
		showUnreadBadges(new HashMap<String, Integer>(), new HashMap<String, Integer>());
	}

	/** The app drawer leaves: the home screen shows again. */
	public void animAllAppOut() {
		showLayout();
	}

	public void clearSearchAppView() {
		inputName = "";
		mSearchRunFlag = false;
		searchActive = false;
	}

	/** Status/navigation bar colours for panels drawn under the bars (API 21+). */
	public void refreshSystemBarsForLmp(boolean dark) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int color = dark ? 0x66000000 : 0x00000000;
		getWindow().setStatusBarColor(color);
		getWindow().setNavigationBarColor(color);
	}

	// ------------------------------------------------------------------------------------------
	// Recommendations (placeholder items of apps to download)
	// ------------------------------------------------------------------------------------------

	public void addInRecommendMap(ShortcutInfo info) {
		if (info == null || info.packageName == null) {
			return;
		}
		LinkedList<ShortcutInfo> list = mRecommendItems.get(info.packageName);
		if (list == null) {
			list = new LinkedList<ShortcutInfo>();
			mRecommendItems.put(info.packageName, list);
		}
		if (!list.contains(info)) {
			list.add(info);
		}
	}

	public boolean containsRecommendItem(String packageName) {
		LinkedList<ShortcutInfo> list = packageName == null ? null : mRecommendItems.get(packageName);
		return list != null && !list.isEmpty();
	}

	public boolean containsRecommendWidget(String packageName) {
		LinkedList<LauncherAppWidgetInfo> list = packageName == null ? null : mRecommendWidgets.get(packageName);
		return list != null && !list.isEmpty();
	}

	public LinkedList<ShortcutInfo> getRecommendItem(String packageName) {
		return packageName == null ? null : mRecommendItems.get(packageName);
	}

	public LinkedList<LauncherAppWidgetInfo> getRecommendWidgets(String packageName) {
		return packageName == null ? null : mRecommendWidgets.get(packageName);
	}

	public ArrayList<ShortcutInfo> getRecommendItemList() {
		ArrayList<ShortcutInfo> all = new ArrayList<ShortcutInfo>();
		for (LinkedList<ShortcutInfo> list : mRecommendItems.values()) {
			all.addAll(list);
		}
		return all;
	}

	/** Recommended items of one sub type (5: game center entries). */
	public ArrayList<ShortcutInfo> getRecommendItemList(int subItemType) {
		ArrayList<ShortcutInfo> result = new ArrayList<ShortcutInfo>();
		for (LinkedList<ShortcutInfo> list : mRecommendItems.values()) {
			for (ShortcutInfo info : list) {
				if (info.subItemType == subItemType) {
					result.add(info);
				}
			}
		}
		return result;
	}

	public void removeRecommendItem(String packageName) {
		if (packageName != null) {
			mRecommendItems.remove(packageName);
		}
	}

	public void removeRecommandShortcut(ShortcutInfo info) {
		if (info == null || info.packageName == null) {
			return;
		}
		LinkedList<ShortcutInfo> list = mRecommendItems.get(info.packageName);
		if (list != null) {
			list.remove(info);
			if (list.isEmpty()) {
				mRecommendItems.remove(info.packageName);
			}
		}
	}

	public void removeRecommendWidget(ComponentName provider, long id) {
		String key = recommendKey(provider);
		LinkedList<LauncherAppWidgetInfo> list = mRecommendWidgets.get(key);
		if (list == null) {
			return;
		}
		for (Iterator<LauncherAppWidgetInfo> it = list.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
			}
		}
		if (list.isEmpty()) {
			mRecommendWidgets.remove(key);
		}
	}

	public void removeDownloadTask(ShortcutInfo info) {
		if (info != null && info.packageName != null) {
			getDownloadHandler().deleteTask(info, info.packageName);
		}
	}

	/** Recommended items that sit in the game folder. */
	public int getRecommendCountInGameFolder() {
		int count = 0;
		for (LinkedList<ShortcutInfo> list : mRecommendItems.values()) {
			for (ShortcutInfo info : list) {
				FolderInfo folder = info.container >= 0 ? mFolders.get(info.container) : null;
				if (folder != null && folder.isRecommend) {
					count++;
				}
			}
		}
		return count;
	}

	/** Package names of the recommended games (for the app recommendation request). */
	public String[] getGameRecommendPackageNameList() {
		ArrayList<String> names = new ArrayList<String>();
		for (LinkedList<ShortcutInfo> list : mRecommendItems.values()) {
			for (ShortcutInfo info : list) {
				FolderInfo folder = info.container >= 0 ? mFolders.get(info.container) : null;
				if (folder != null && folder.isRecommend && !names.contains(info.packageName)) {
					names.add(info.packageName);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** Tap on a recommendation: starts its download, or pauses/resumes a running one. */
	public void handleRecommendClick(ShortcutInfo info) {
		if (info == null || info.packageName == null) {
			return;
		}
		// its receiver hands the downloaded APK to the installer
		getRecommendServer();
		DownloadSpan downloads = getDownloadHandler();
		if (!info.isStartDownload) {
			if (askBeforeMobileDownload(info)) {
				return;
			}
			downloads.addTask(info);
			// looks the app up, then downloads it (the items show the download as it starts)
			downloads.startTask();
		} else if (info.isDownloadPause) {
			downloads.resumeTask(info, info.packageName);
			togglePauseRecommendInfos(info.packageName);
		} else {
			downloads.pauseTask(info.packageName);
			togglePauseRecommendInfos(info.packageName);
		}
	}

	/**
	 * On mobile data, unless the settings allow app downloads there, the data usage reminder asks
	 * first (true: asked; its Continue starts the download, "don't remind again" allows them).
	 */
	private boolean askBeforeMobileDownload(final ShortcutInfo info) {
		if (SettingsValue.getNetworkConnectType(this) != SettingsValue.NETWORK_MOBILE
				|| SettingsValue.isAllowAppDownloadUse3G(this)) {
			return false;
		}
		FlowNotificationDialogBuilder builder = new FlowNotificationDialogBuilder(this, String.valueOf(info.title));
		builder.setListener(new FlowNotificationDialogBuilder.OnPositiveClickListener() {
			@Override
			public void onClick(boolean displayOnce) {
				if (displayOnce) {
					SettingsValue.setAllowAppDownloadUse3G(Launcher.this, true);
					LauncherRecommend.updateAllowAppDownloadUse3G(Launcher.this, true);
				}
				DownloadSpan downloads = getDownloadHandler();
				downloads.addTask(info);
				downloads.startTask();
			}
		});
		builder.show();
		return true;
	}

	/** Sets the paused state of the package's items (and, with notify, redraws them). */
	public void clickRecommendInfos(String packageName, boolean pause, boolean notify) {
		LinkedList<ShortcutInfo> list = getRecommendItem(packageName);
		if (list != null) {
			for (ShortcutInfo info : list) {
				info.isDownloadPause = pause;
				if (notify) {
					info.notifyRecommendStatusChange();
				}
			}
		}
		LinkedList<LauncherAppWidgetInfo> widgets = getRecommendWidgets(packageName);
		if (widgets != null) {
			for (LauncherAppWidgetInfo info : widgets) {
				info.isDownloadPause = pause;
				if (notify) {
					info.notifyRecommendStatusChange();
				}
			}
		}
	}

	/** Flips the paused state of the package's items (a pause or a resume of its download). */
	public void togglePauseRecommendInfos(String packageName) {
		LinkedList<ShortcutInfo> list = getRecommendItem(packageName);
		if (list != null) {
			for (ShortcutInfo info : list) {
				info.isDownloadPause = !info.isDownloadPause;
				info.notifyRecommendStatusChange();
			}
		}
		LinkedList<LauncherAppWidgetInfo> widgets = getRecommendWidgets(packageName);
		if (widgets != null) {
			for (LauncherAppWidgetInfo info : widgets) {
				info.isDownloadPause = !info.isDownloadPause;
				info.notifyRecommendStatusChange();
			}
		}
	}

	/** The package's download started. */
	public void startRecommendInfos(String packageName) {
		LinkedList<ShortcutInfo> list = getRecommendItem(packageName);
		if (list != null) {
			for (ShortcutInfo info : list) {
				info.isStartDownload = true;
				info.isDownloadPause = false;
				info.notifyRecommendStatusChange();
			}
		}
		LinkedList<LauncherAppWidgetInfo> widgets = getRecommendWidgets(packageName);
		if (widgets != null) {
			for (LauncherAppWidgetInfo info : widgets) {
				info.isStartDownload = true;
				info.isDownloadPause = false;
				info.notifyRecommendStatusChange();
			}
		}
	}

	/** The package's download was reset (failed or cancelled): back to "not started". */
	public void restartRecommendInfos(String packageName) {
		LinkedList<ShortcutInfo> list = getRecommendItem(packageName);
		if (list != null) {
			for (ShortcutInfo info : list) {
				info.isStartDownload = false;
				info.isDownloadPause = false;
				info.downloadProgress = 0;
				info.notifyRecommendStatusChange();
			}
		}
		LinkedList<LauncherAppWidgetInfo> widgets = getRecommendWidgets(packageName);
		if (widgets != null) {
			for (LauncherAppWidgetInfo info : widgets) {
				info.isStartDownload = false;
				info.isDownloadPause = false;
				info.downloadProgress = 0;
				info.notifyRecommendStatusChange();
			}
		}
	}

	/** Offers to install the game center (its recommendation was tapped). */
	public void showApplyInstallGameCenterDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.core_launcher_install_game_center)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LinkedList<ShortcutInfo> list = getRecommendItem(LauncherRecommend.GAMEWORLD_PACKAGE_NAME);
						if (list != null && !list.isEmpty()) {
							handleRecommendClick(list.getFirst());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	// ------------------------------------------------------------------------------------------
	// Wallpaper
	// ------------------------------------------------------------------------------------------

	/** The scaled wallpaper (built on first use from the current wallpaper). */
	public static ScaledWallpaper getScaledWallpaper() {
		synchronized (sWallpaperLock) {
			if (sScaledWallpaper == null) {
				sScaledWallpaper = buildScaledWallpaper();
			}
			return sScaledWallpaper;
		}
	}

	private static ScaledWallpaper buildScaledWallpaper() {
		Context context = LauncherAppState.getInstance().getContext();
		boolean themed = !LauncherContext.isCurrentThemeIsDefaultTheme(context);
		Bitmap scaled = null;
		try {
			Drawable d = WallpaperManager.getInstance(context).getDrawable();
			if (d != null) {
				int w = Math.max(1, d.getIntrinsicWidth() / 4);
				int h = Math.max(1, d.getIntrinsicHeight() / 4);
				scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(scaled);
				d.setBounds(0, 0, w, h);
				d.draw(c);
				c.setBitmap(null);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "wallpaper not readable", e);
		}
		if (scaled == null) {
			scaled = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return new ScaledWallpaper(scaled, themed);
	}

	/** Small picture of the current wallpaper (wallpaper menu). */
	public static Bitmap getWallpaperThumbnail() {
		synchronized (sWallpaperLock) {
			if (sWallpaperThumbnail == null) {
				Bitmap scaled = getScaledWallpaper().getScaledBitmap();
				Context context = LauncherAppState.getInstance().getContext();
				int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
				sWallpaperThumbnail = Bitmap.createScaledBitmap(scaled, Math.max(1, size), Math.max(1, size), true);
			}
			return sWallpaperThumbnail;
		}
	}

	/** The wallpaper changed: the cached copies are dropped. */
	public static void clearWallpaperCache(WallpaperManager wallpaperManager) {
		synchronized (sWallpaperLock) {
			sScaledWallpaper = null;
			sWallpaperThumbnail = null;
		}
		if (wallpaperManager != null) {
			wallpaperManager.forgetLoadedWallpaper();
		}
	}

	public static void clearWallpaperCache(Context context) {
		clearWallpaperCache(context == null ? null : WallpaperManager.getInstance(context));
	}

	/**
	 * Builds the scaled wallpaper again in the background (force: even when one is cached) and then
	 * lets the label colours follow it.
	 */
	public static void startWallpaperScale(final boolean force) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (sWallpaperLock) {
					if (force || sScaledWallpaper == null) {
						sScaledWallpaper = buildScaledWallpaper();
						sWallpaperThumbnail = null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Launcher launcher = getLauncher();
				if (launcher != null && launcher.mTextShadowsHelper != null) {
					launcher.mTextShadowsHelper.autoFitTextShadows();
				}
			}
		}.execute();
	}
	// ------------------------------------------------------------------------------------------
	// Discovery ("Find") screen and the random Find wallpaper
	// ------------------------------------------------------------------------------------------

	/** The recommended games and apps panel, made the first time it is asked for. */
	private RecommendAppsView mRecommendAppsView;

	/** Shows the recommended games and apps panel over the pages (back or home closes it). */
	public void showRecommendAppsView() {
		if (mDragLayer == null) {
			return;
		}
		closeAppPanels();
		if (isFolderOpened()) {
			closeFolder();
		}
		if (mRecommendAppsView == null) {
			mRecommendAppsView = (RecommendAppsView) mInflater.inflate(R.layout.recommend_apps_view, mDragLayer, false);
			mDragLayer.addView(mRecommendAppsView);
		}
		// Its receiver installs the APKs the panel downloads (com.kukool.ACTION_SILIENT_INSTALL).
		getRecommendServer();
		mRecommendAppsView.show(true);
	}

	/** Same preference as the wallpaper menu's random item: mobile data allowed for it. */
	private static final String KEY_RANDOM_WALLPAPER_USE_MOBILE = "random_wallpaper_use_mobile";

	/** Opens the discovery screen (search2.SearchActivity). */
	public void startFind() {
		Intent find = new Intent(Intent.ACTION_MAIN);
		find.setClassName(this, "com.lenovo.launcher.search2.SearchActivity");
		startActivitySafely(null, find, null);
	}

	/**
	 * Loads the Find wallpaper list (cached file, refreshed from the server) and sets one of its
	 * wallpapers picked at random, with a toast for the start and the result. Needs the network
	 * (asks once before using mobile data).
	 */
	public void changeWallpaperAtRandom() {
		if (!checkNetwork(KEY_RANDOM_WALLPAPER_USE_MOBILE, null, getString(R.string.menu_item_random_wallpaper))) {
			return;
		}
		com.lenovo.launcher.search2.wallpaper.WallpaperDataLoader.load(this,
				new com.lenovo.launcher.search2.wallpaper.WallpaperDataLoader.OnDataLoadListener() {
					@Override
					public void onDataLoaded(java.util.List<com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper> data) {
						if (data == null || data.isEmpty()) {
							Toast.makeText(Launcher.this, R.string.network_error, Toast.LENGTH_SHORT).show();
							return;
						}
						com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper wallpaper =
								data.get(new java.util.Random().nextInt(data.size()));
						Toast.makeText(Launcher.this, R.string.search_wallpaper_apply, Toast.LENGTH_SHORT).show();
						com.lenovo.launcher.search2.wallpaper.WallpaperSetter.set(Launcher.this, wallpaper, true,
								new com.lenovo.launcher.search2.wallpaper.WallpaperSetter.OnWallpaperSetterListener() {
									@Override
									public void onSuccess() {
										Toast.makeText(Launcher.this, R.string.search_wallpaper_apply_suc, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFail() {
										Toast.makeText(Launcher.this, R.string.search_wallpaper_apply_fai, Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
	}

	// ------------------------------------------------------------------------------------------
	// Edit mode menu, desktop settings and home-screen gestures (edit menu area)
	// ------------------------------------------------------------------------------------------

	/** Sent by the desktop settings shortcut: opens the edit menu on its desktop settings panel. */
	public static final String ACTION_MENU_DESKTOP = "android.intent.action.LELAUNCHER_MENUDESKTOP";
	/** Sent by the wallpaper shortcut: opens the edit menu on its wallpaper panel. */
	public static final String ACTION_MENU_WALLPAPER = "android.intent.action.LELAUNCHER_MENUWALLPAPER";
	static final String ACTION_WORKSPACE_LOOP = "com.lenovo.action.workspace_loop";
	static final String EXTRA_WORKSPACE_LOOP = "com.lenovo.extra.workspace_is_loop";
	static final String ACTION_DO_AUTO_REORDER = "com.lenovo.launcher.intent.ACTION_DO_AUTO_REORDER";
	static final String ACTION_DESK_LOCK_CHANGED = "com.lenovo.launcher.action.DESK_LOCK_CHANGED";
	static final String ACTION_DO_ROW = "com.lenovo.launcherhdmarket.intent.ACTION_DO_ROW";
	static final String ACTION_DO_ICON_SIZE = "com.lenovo.launcherhdmarket.intent.ACTION_DO_ICON_SIZE";
	static final String ACTION_DO_FONT_SIZE = "com.lenovo.launcherhdmarket.intent.ACTION_DO_FONT_SIZE";
	/** Gesture actions as stored by the desktop settings panel (DesktopGestureListView). */
	static final String GESTURE_MENU = "menu";
	static final String GESTURE_NOTIFICATION = "notification";
	static final String GESTURE_LOCKSCREEN = "lockscreen";
	static final String GESTURE_POSITIONING = "Positioning";
	static final String GESTURE_FIND = "find";
	static final String GESTURE_SCREEN_MNG = "ScreenMng";
	static final String GESTURE_RECENT_APP = "recentApp";
	/** Time the edit menu rows take to come in before a panel can slide over them. */
	private static final int EDIT_MENU_ENTER_DELAY = 500;

	private com.lenovo.launcher.menu.MenuController mMenuController;
	private View mEditModePanel;
	private View mEditMenu;
	private com.lenovo.launcher.menu.CustomRelativeLayout mEditSubItemParent;
	private boolean mEditMode = false;
	private com.lenovo.launcher.gesture.GestureManager mGestureManager;
	private android.view.GestureDetector mHomeGestureDetector;
	private boolean mEditMenuReceiverRegistered = false;

	/** Settings of the desktop panel and the settings screens that the home screen follows. */
	private final BroadcastReceiver mEditMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_MENU_DESKTOP.equals(action)) {
				showEditMenuPanel(com.lenovo.launcher.menu.MenuOptions.SWITCH_SCREEN);
			} else if (ACTION_MENU_WALLPAPER.equals(action)) {
				showEditMenuPanel(com.lenovo.launcher.menu.MenuOptions.MODIFY_WALLPAPER);
			} else if (ACTION_WORKSPACE_LOOP.equals(action)) {
				mWorkspace.setWorkspaceLoop(intent.getBooleanExtra(EXTRA_WORKSPACE_LOOP,
						SettingsValue.isWorkspaceLoop(Launcher.this)));
			} else if (ACTION_DO_AUTO_REORDER.equals(action)) {
				if (SettingsValue.isAutoReorderEnabled(Launcher.this)) {
					autoReorder();
				}
			} else if (ACTION_DESK_LOCK_CHANGED.equals(action)) {
				if (SettingsValue.getLayoutLock(Launcher.this) && mDragController.isDragging()) {
					mDragController.cancelDrag();
				}
			} else if (ACTION_DO_ROW.equals(action) || ACTION_DO_ICON_SIZE.equals(action)
					|| ACTION_DO_FONT_SIZE.equals(action)) {
				applyGridSettings();
			} else if (SettingsValue.ACTION_WALLPAPER_SLIDE_CHANGED.equals(action)) {
				mWorkspace.updateWallpaperOffset();
			}
		}
	};

	/**
	 * Adds the edit menu (hidden) where the dock is, builds its MenuController and the gesture
	 * handling, and applies the page loop setting. Called once from onCreate.
	 */
	private void setupEditMenu() {
		mEditModePanel = mInflater.inflate(R.layout.edit_mode_menu, mDragLayer, false);
		int index = mHotseat != null ? mDragLayer.indexOfChild(mHotseat) + 1 : mDragLayer.getChildCount();
		mDragLayer.addView(mEditModePanel, index);
		mEditModePanel.setVisibility(View.GONE);
		mEditMenu = mEditModePanel.findViewById(R.id.edit_menu);
		mEditSubItemParent = (com.lenovo.launcher.menu.CustomRelativeLayout) mEditModePanel
				.findViewById(R.id.edit_menu_sub_item);
		mMenuController = new com.lenovo.launcher.menu.MenuController(this, mHotseat, mEditMenu, mEditSubItemParent);
		mEditMenu.findViewById(R.id.addTool_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEditMenuPanel(com.lenovo.launcher.menu.MenuOptions.ADDTOOLS);
			}
		});
		mEditMenu.findViewById(R.id.wallpaper_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEditMenuPanel(com.lenovo.launcher.menu.MenuOptions.MODIFY_WALLPAPER);
			}
		});
		mEditMenu.findViewById(R.id.switchscreen_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEditMenuPanel(com.lenovo.launcher.menu.MenuOptions.SWITCH_SCREEN);
			}
		});
		mEditMenu.findViewById(R.id.systemsetting_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivitySafely(v, new Intent(android.provider.Settings.ACTION_SETTINGS), null);
			}
		});

		mWorkspace.setWorkspaceLoop(SettingsValue.isWorkspaceLoop(this));
		mGestureManager = new com.lenovo.launcher.gesture.GestureManager(this);
		mHomeGestureDetector = new android.view.GestureDetector(this, new HomeGestureListener());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MENU_DESKTOP);
		filter.addAction(ACTION_MENU_WALLPAPER);
		filter.addAction(ACTION_WORKSPACE_LOOP);
		filter.addAction(ACTION_DO_AUTO_REORDER);
		filter.addAction(ACTION_DESK_LOCK_CHANGED);
		filter.addAction(ACTION_DO_ROW);
		filter.addAction(ACTION_DO_ICON_SIZE);
		filter.addAction(ACTION_DO_FONT_SIZE);
		filter.addAction(SettingsValue.ACTION_WALLPAPER_SLIDE_CHANGED);
		registerReceiver(mEditMenuReceiver, filter);
		mEditMenuReceiverRegistered = true;
	}

	private void releaseEditMenu() {
		if (mEditMenuReceiverRegistered) {
			mEditMenuReceiverRegistered = false;
			try {
				unregisterReceiver(mEditMenuReceiver);
			} catch (IllegalArgumentException e) {
				// not registered
			}
		}
		if (mGestureManager != null) {
			mGestureManager.hideRecentDialog();
		}
		// The panels are cached on the enum across activities; they hold this activity.
		com.lenovo.launcher.menu.MenuOptions.clearCache();
	}

	public com.lenovo.launcher.menu.MenuController getMenuController() {
		return mMenuController;
	}

	public com.lenovo.launcher.gesture.GestureManager getGestureManager() {
		return mGestureManager;
	}

	public boolean isInEditMode() {
		return mEditMode;
	}

	/** Edit mode: the dock makes way for the menu rows (add tools, wallpaper, desktop settings, system settings). */
	public void enterEditMode() {
		if (mMenuController == null || mEditMode || isFolderOpened() || mWorkspaceLoading) {
			return;
		}
		if (mScreenMngPagedView != null && mScreenMngPagedView.getVisibility() == View.VISIBLE) {
			return;
		}
		mEditMode = true;
		mWorkspace.setEditViewMode(true);
		if (mHotseat != null) {
			mHotseat.setVisibility(View.INVISIBLE);
		}
		mEditModePanel.setVisibility(View.VISIBLE);
		mMenuController.enterEditMode();
		// The top bar stays in edit mode: its hint, the tray count, and the delete target of drags.
		if (mDeleteDropTarget != null) {
			mDeleteDropTarget.show();
		}
	}

	/** Leaves edit mode: the open panel and the menu rows go, the dock comes back. */
	public void exitEditMode() {
		if (mMenuController == null || !mEditMode) {
			return;
		}
		mEditMode = false;
		mMenuController.exitEditMode();
		mWorkspace.setEditViewMode(false);
		// A drop in edit mode leaves the page indicator in its edit-mode look; back to the dots.
		mWorkspace.getPageIndicator().startNormalAnimation();
		if (mHotseat != null) {
			mHotseat.setVisibility(View.VISIBLE);
		}
		hideDeleteDropTarget();
		// The menu rows and the panel animate out first; then their holder goes.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!mEditMode && mEditModePanel != null) {
					mEditModePanel.setVisibility(View.GONE);
				}
			}
		}, EDIT_MENU_ENTER_DELAY);
	}

	/** Opens one panel of the edit menu, entering edit mode first when needed. */
	public void showEditMenuPanel(final com.lenovo.launcher.menu.MenuOptions option) {
		if (mMenuController == null) {
			return;
		}
		if (!mEditMode) {
			enterEditMode();
			if (!mEditMode) {
				return;
			}
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mEditMode) {
						openEditMenuPanel(option);
					}
				}
			}, EDIT_MENU_ENTER_DELAY);
			return;
		}
		openEditMenuPanel(option);
	}

	private void openEditMenuPanel(com.lenovo.launcher.menu.MenuOptions option) {
		if (mMenuController.isSubItemShow()) {
			return;
		}
		// The panel slides in from the row that was tapped: the rows' places are taken now.
		com.lenovo.launcher.menu.animation.MenuAnimationController.getInstanceMenu()
				.setMapPoint((ViewGroup) mEditMenu, "Menu", mMenuController);
		mMenuController.showSubItem(option);
	}

	/**
	 * Back in edit mode: the open panel (or its inner list) closes, else edit mode ends. Back also
	 * closes the recent apps panel of the gestures.
	 */
	private boolean onEditModeBackPressed() {
		if (mGestureManager != null && mGestureManager.getRecentDialog() != null) {
			mGestureManager.hideRecentDialog();
			return true;
		}
		if (!mEditMode || mMenuController == null) {
			return false;
		}
		if (mMenuController.onBackPressed()) {
			exitEditMode();
		}
		return true;
	}

	/** Home in edit mode: the panel's dialogs close and edit mode ends (and the recent apps panel closes). */
	private void onEditModeHomePressed() {
		if (mGestureManager != null) {
			mGestureManager.hideRecentDialog();
		}
		if (mEditMode && mMenuController != null) {
			mMenuController.onHomePressed();
			exitEditMode();
		}
	}

	/** The menu key opens or closes the edit menu. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mEditMode) {
				onEditModeBackPressed();
			} else {
				enterEditMode();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A new grid, icon size or font size: the grid is built again from the settings and the home
	 * screen is laid out anew with it.
	 */
	private void applyGridSettings() {
		isResetRowLayout = true;
		LauncherAppState.getInstance().resetDynamicGrid();
		com.lenovo.launcher.menu.MenuOptions.clearCache();
		recreate();
	}

	/** Home-screen gestures are looked for on every touch; the views get the touch as before. */
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		if (mHomeGestureDetector != null && acceptsHomeGesture(ev)) {
			mHomeGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean acceptsHomeGesture(android.view.MotionEvent ev) {
		if (mEditMode || mPaused || mWorkspaceLoading || isFolderOpened()
				|| mDragController.isDragging() || mWorkspace == null
				|| mWorkspace.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (mScreenMngPagedView != null && mScreenMngPagedView.getVisibility() == View.VISIBLE) {
			return false;
		}
		if (mGestureManager != null && mGestureManager.getRecentDialog() != null) {
			return false;
		}
		if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && mHotseat != null
				&& mHotseat.getVisibility() == View.VISIBLE) {
			// Touches on the dock are the dock's.
			Rect hotseat = new Rect();
			if (mHotseat.getGlobalVisibleRect(hotseat) && hotseat.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return false;
			}
		}
		return true;
	}

	/** True when the point (screen coordinates) is on an icon or widget of the current page. */
	private boolean isOnPageItem(float rawX, float rawY) {
		CellLayout layout = mWorkspace.getCurrentDropLayout();
		if (layout == null) {
			return false;
		}
		ViewGroup items = layout.getShortcutsAndWidgets();
		Rect r = new Rect();
		for (int i = 0; i < items.getChildCount(); i++) {
			View child = items.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(r)
					&& r.contains((int) rawX, (int) rawY)) {
				return true;
			}
		}
		return false;
	}

	/** Swipe up, swipe down and double tap on the home screen. */
	private final class HomeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getRawX() - e1.getRawX();
			float dy = e2.getRawY() - e1.getRawY();
			float minDistance = 48 * getResources().getDisplayMetrics().density;
			// Only clearly vertical moves: the pages take the sideways ones.
			if (Math.abs(dy) < minDistance || Math.abs(dy) < 2 * Math.abs(dx)) {
				return false;
			}
			if (mWorkspace.isPageMoving()) {
				return false;
			}
			runHomeGesture(dy < 0 ? SettingsValue.getScrollUpGuestureArray(Launcher.this)
					: SettingsValue.getScrollDownGuestureArray(Launcher.this));
			return true;
		}

		@Override
		public boolean onDoubleTap(android.view.MotionEvent e) {
			if (isOnPageItem(e.getRawX(), e.getRawY())) {
				return false;
			}
			if (SettingsValue.getOpenDoubleScreen(Launcher.this)) {
				runHomeGesture(GESTURE_LOCKSCREEN);
			} else {
				runHomeGesture(SettingsValue.getDoubleClickGuestureArray(Launcher.this));
			}
			return true;
		}
	}

	/** Does what the desktop settings chose for a gesture (see DesktopGestureListView). */
	void runHomeGesture(String action) {
		if (action == null || mGestureManager == null) {
			return;
		}
		Log.d(TAG, "home gesture " + action);
		if (GESTURE_MENU.equals(action)) {
			enterEditMode();
		} else if (GESTURE_NOTIFICATION.equals(action)) {
			mGestureManager.showNotifications();
		} else if (GESTURE_LOCKSCREEN.equals(action)) {
			lockScreenNow();
		} else if (GESTURE_POSITIONING.equals(action) || GESTURE_FIND.equals(action)) {
			try {
				mGestureManager.showSearch();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.core_launcher_activity_not_found, Toast.LENGTH_SHORT).show();
			}
		} else if (GESTURE_SCREEN_MNG.equals(action)) {
			enterScreenManagementMode();
		} else if (GESTURE_RECENT_APP.equals(action)) {
			mGestureManager.showRecentTask();
		}
	}

	/** Locks the screen when the launcher is a device administrator; otherwise it cannot. */
	private void lockScreenNow() {
		android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager)
				getSystemService(Context.DEVICE_POLICY_SERVICE);
		try {
			if (dpm != null) {
				dpm.lockNow();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "lock screen needs device admin", e);
		}
	}
}
