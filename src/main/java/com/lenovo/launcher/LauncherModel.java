package com.lenovo.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;

import com.lenovo.launcher.umeng.UmengHelper;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The home screen's model: the items of the workspace, the dock (hotseat), the folders and the
 * hidden-apps folder, read from {@link LauncherProvider} on a worker thread and bound to the
 * launcher on the main thread through {@link Callbacks}; the list of installed apps; and the
 * static helpers that write single items to the database. Registered by the launcher for
 * package changes, which it applies to the model and the database and binds.
 */
public class LauncherModel extends BroadcastReceiver {
	private static final String TAG = "Launcher.Model";
	private static final boolean DEBUG_LOADERS = false;

	/** Items bound per message, so the main thread stays responsive during a long bind. */
	private static final int ITEMS_CHUNK = 6;

	/** Sub item types of a placeholder ("dummy") widget, see {@link #getDummyWidgetSubType}. */
	static final int DUMMY_WIDGET_NORMAL = 0;
	static final int DUMMY_WIDGET_TO_INSTALL = 3;
	static final int DUMMY_WIDGET_TO_UPDATE = 4;

	private static final String PREFS_MODEL = "launcher_model";
	private static final String KEY_FOLDER_MORE_ID = "folder_more_id";

	private static final String SCREEN_RANK = "screenRank";

	/** The loader's thread; made again when it has ended (its looper was quit). */
	private static HandlerThread sWorkerThread;
	private static Handler sWorker;

	/** Guards the sBg* collections, which the worker fills and the main thread reads. */
	static final Object sBgLock = new Object();
	/** Every item of the database by id: shortcuts, folders, widgets, folder contents. */
	static final HashMap<Long, ItemInfo> sBgItemsIdMap = new HashMap<Long, ItemInfo>();
	/** Items placed directly on the workspace or the hotseat (shortcuts and folders). */
	static final ArrayList<ItemInfo> sBgWorkspaceItems = new ArrayList<ItemInfo>();
	/** App widgets and the launcher's own widgets. */
	static final ArrayList<ItemInfo> sBgAppWidgets = new ArrayList<ItemInfo>();
	/** Folders by id. */
	static final HashMap<Long, FolderInfo> sBgFolders = new HashMap<Long, FolderInfo>();
	/** Screen ids of the workspace in display order. */
	static final ArrayList<Long> sBgWorkspaceScreens = new ArrayList<Long>();

	private final Object mLock = new Object();
	private final LauncherAppState mApp;
	private final IconCache mIconCache;
	private final AllAppsList mBgAllAppsList;
	private final MainHandler mHandler = new MainHandler();
	private WeakReference<Callbacks> mCallbacks;
	private LoaderTask mLoaderTask;
	private boolean mIsLoaderTaskRunning;
	private volatile boolean mWorkspaceLoaded;
	private volatile boolean mAllAppsLoaded;
	private Bitmap mDefaultIcon;
	private FolderInfo mHiddenFolderInfo;
	/** Number of hotseat icons, as the launcher last told it (-1: unknown). */
	private int mCountOfHotseat = -1;
	/** Packages whose apps became unavailable with the external storage. */
	private final List<String> mExternalUnavailableTempList =
			Collections.synchronizedList(new ArrayList<String>());
	private Boolean mStatusBright;
	/** The application context of the last load. */
	private Context mLoadedContext;

	public interface Callbacks {
		int getCurrentWorkspaceScreen();
		void startBinding();
		void bindScreens(ArrayList<Long> orderedScreenIds);
		void bindItems(ArrayList<ItemInfo> items, int start, int end);
		void bindFolders(HashMap<Long, FolderInfo> folders);
		void finishBindingItems();
		void bindAllApplications(ArrayList<AppInfo> apps);
		void bindAppsAdded(ArrayList<ItemInfo> added);
		void bindComponentsRemoved(ArrayList<String> packageNames);
	}

	LauncherModel(LauncherAppState app, IconCache iconCache) {
		mApp = app;
		mIconCache = iconCache;
		mBgAllAppsList = new AllAppsList(iconCache);
		mDefaultIcon = null;
	}

	/** Sets the launcher that binds the model. */
	public void initialize(Callbacks callbacks) {
		synchronized (mLock) {
			mCallbacks = new WeakReference<Callbacks>(callbacks);
		}
	}

	private Context getContext() {
		return mApp.getContext();
	}

	/** The launcher activity that binds the model, if it is alive. */
	public Launcher getLauncherInstance() {
		Callbacks cb = mCallbacks != null ? mCallbacks.get() : null;
		return cb instanceof Launcher ? (Launcher) cb : null;
	}

	/** The default app icon, for items whose icon cannot be had. */
	public Bitmap getFallbackIcon() {
		if (mDefaultIcon == null) {
			mDefaultIcon = mIconCache.getDefaultIcon();
		}
		return Bitmap.createBitmap(mDefaultIcon);
	}

	public AllAppsList getAllAppsList() {
		return mBgAllAppsList;
	}

	/** A copy of the installed apps. */
	public ArrayList<AppInfo> getAllAppsDataList() {
		synchronized (sBgLock) {
			return new ArrayList<AppInfo>(mBgAllAppsList.data);
		}
	}

	public boolean isWorkspaceLoaded() {
		return mWorkspaceLoaded;
	}

	public boolean isAllAppsLoaded() {
		return mAllAppsLoaded;
	}

	// ------------------------------------------------------------------------------------------
	// Loader

	/**
	 * Loads (when not loaded yet) and binds the workspace and the apps on the worker thread.
	 * synchronousBindPage is the page whose items bind first (-1: the launcher's current page).
	 */
	public void startLoader(boolean isLaunching, int synchronousBindPage) {
		synchronized (mLock) {
			if (mCallbacks == null || mCallbacks.get() == null) {
				return;
			}
			if (mLoadedContext != getContext()) {
				// a new application (process) since the last load: nothing loaded is valid
				mWorkspaceLoaded = false;
				mAllAppsLoaded = false;
				mLoadedContext = getContext();
			}
			LoaderTask oldTask = mLoaderTask;
			if (oldTask != null) {
				if (oldTask.isLaunching()) {
					isLaunching = true;
				}
				oldTask.stopLocked();
			}
			mLoaderTask = new LoaderTask(getContext(), isLaunching, synchronousBindPage);
			postToWorker(mLoaderTask);
		}
	}

	public void stopLoader() {
		synchronized (mLock) {
			if (mLoaderTask != null) {
				mLoaderTask.stopLocked();
			}
		}
	}

	public boolean isLoadingWorkspace() {
		synchronized (mLock) {
			return mLoaderTask != null && mIsLoaderTaskRunning;
		}
	}

	/** Forgets what was loaded, so the next start reads everything again. */
	public void resetLoadedState(boolean resetAllAppsLoaded, boolean resetWorkspaceLoaded) {
		synchronized (mLock) {
			stopLoader();
			if (resetAllAppsLoaded) {
				mAllAppsLoaded = false;
			}
			if (resetWorkspaceLoaded) {
				mWorkspaceLoaded = false;
			}
		}
	}

	/** After a restore of the database: reload everything and start the launcher anew. */
	public void restartLauncher() {
		resetLoadedState(true, true);
		mHandler.post(new Runnable() {
			public void run() {
				Launcher launcher = getLauncherInstance();
				if (launcher != null) {
					launcher.recreate();
				}
			}
		});
	}

	private static synchronized Handler getWorker() {
		if (sWorkerThread == null || !sWorkerThread.isAlive()) {
			sWorkerThread = new HandlerThread("launcher-loader");
			sWorkerThread.start();
			sWorker = new Handler(sWorkerThread.getLooper());
		}
		return sWorker;
	}

	/** Posts r to the worker thread, starting a new one when the old one has ended. */
	private static void postToWorker(Runnable r) {
		if (!getWorker().post(r)) {
			synchronized (LauncherModel.class) {
				sWorkerThread = null;
			}
			getWorker().post(r);
		}
	}

	/** Runs r on the worker thread (at once when already there). */
	private static void runOnWorkerThread(Runnable r) {
		HandlerThread thread;
		synchronized (LauncherModel.class) {
			thread = sWorkerThread;
		}
		if (thread != null && thread.getThreadId() == Process.myTid()) {
			r.run();
		} else {
			postToWorker(r);
		}
	}

	/** Posts to the main thread's looper (looked up on each post). */
	private static class MainHandler {
		private Handler mHandler;

		synchronized boolean post(Runnable r) {
			Looper main = Looper.getMainLooper();
			if (mHandler == null || mHandler.getLooper() != main) {
				mHandler = new Handler(main);
			}
			return mHandler.post(r);
		}
	}

	private Callbacks currentCallbacks() {
		synchronized (mLock) {
			return mCallbacks != null ? mCallbacks.get() : null;
		}
	}

	private class LoaderTask implements Runnable {
		private final Context mContext;
		private final boolean mIsLaunching;
		private final int mPageToBindFirst;
		private volatile boolean mStopped;

		LoaderTask(Context context, boolean isLaunching, int synchronousBindPage) {
			mContext = context;
			mIsLaunching = isLaunching;
			mPageToBindFirst = synchronousBindPage;
		}

		boolean isLaunching() {
			return mIsLaunching;
		}

		void stopLocked() {
			mStopped = true;
		}

		/** The callbacks, unless this task was stopped or the launcher changed meanwhile. */
		Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
			synchronized (mLock) {
				if (mStopped || mCallbacks == null) {
					return null;
				}
				Callbacks cb = mCallbacks.get();
				if (cb != oldCallbacks || cb == null) {
					return null;
				}
				return cb;
			}
		}

		public void run() {
			synchronized (mLock) {
				mIsLoaderTaskRunning = true;
			}
			try {
				final Callbacks cbk = currentCallbacks();
				if (cbk == null) {
					return;
				}
				if (!mAllAppsLoaded) {
					loadAllApps(mContext);
					mAllAppsLoaded = true;
				}
				if (mStopped) {
					return;
				}
				if (!mWorkspaceLoaded) {
					loadWorkspace(mContext);
					if (mStopped) {
						return;
					}
					placeUnplacedApps(mContext);
					mWorkspaceLoaded = true;
				}
				if (mStopped) {
					return;
				}
				bindWorkspace(cbk, mPageToBindFirst);
				bindAllApps(cbk);
			} finally {
				synchronized (mLock) {
					if (mLoaderTask == this) {
						mLoaderTask = null;
					}
					mIsLoaderTaskRunning = false;
				}
			}
		}

		private void bindWorkspace(final Callbacks oldCallbacks, int pageToBindFirst) {
			final ArrayList<Long> screens;
			final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
			final HashMap<Long, FolderInfo> folders;
			synchronized (sBgLock) {
				screens = new ArrayList<Long>(sBgWorkspaceScreens);
				items.addAll(sBgWorkspaceItems);
				items.addAll(sBgAppWidgets);
				folders = new HashMap<Long, FolderInfo>(sBgFolders);
			}
			// hidden apps are not on the workspace
			Iterator<ItemInfo> it = items.iterator();
			while (it.hasNext()) {
				ItemInfo item = it.next();
				if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
						&& item.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
					it.remove();
				}
			}
			final long firstScreen;
			if (pageToBindFirst >= 0 && pageToBindFirst < screens.size()) {
				firstScreen = screens.get(pageToBindFirst);
			} else {
				firstScreen = screens.isEmpty() ? -1 : screens.get(0);
			}
			sortForBinding(items, screens, firstScreen);

			mHandler.post(new Runnable() {
				public void run() {
					Callbacks cb = tryGetCallbacks(oldCallbacks);
					if (cb != null) {
						cb.startBinding();
						cb.bindScreens(screens);
					}
				}
			});
			final int n = items.size();
			for (int i = 0; i < n; i += ITEMS_CHUNK) {
				final int start = i;
				final int chunk = Math.min(ITEMS_CHUNK, n - i);
				mHandler.post(new Runnable() {
					public void run() {
						Callbacks cb = tryGetCallbacks(oldCallbacks);
						if (cb != null) {
							cb.bindItems(items, start, start + chunk);
						}
					}
				});
			}
			mHandler.post(new Runnable() {
				public void run() {
					Callbacks cb = tryGetCallbacks(oldCallbacks);
					if (cb != null) {
						cb.bindFolders(folders);
						cb.finishBindingItems();
					}
				}
			});
		}

		private void bindAllApps(final Callbacks oldCallbacks) {
			final ArrayList<AppInfo> apps = getAllAppsDataList();
			mHandler.post(new Runnable() {
				public void run() {
					Callbacks cb = tryGetCallbacks(oldCallbacks);
					if (cb != null) {
						cb.bindAllApplications(apps);
					}
				}
			});
		}
	}

	/**
	 * Hotseat items first, then the items of the first page to bind, then the other pages in
	 * order; inside a container by row, then column.
	 */
	private static void sortForBinding(ArrayList<ItemInfo> items, final ArrayList<Long> screens,
			final long firstScreen) {
		Collections.sort(items, new Comparator<ItemInfo>() {
			private int group(ItemInfo item) {
				if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
					return -2;
				}
				if (item.screenId == firstScreen) {
					return -1;
				}
				int idx = screens.indexOf(item.screenId);
				return idx < 0 ? Integer.MAX_VALUE : idx;
			}

			public int compare(ItemInfo a, ItemInfo b) {
				int ga = group(a);
				int gb = group(b);
				if (ga != gb) {
					return ga < gb ? -1 : 1;
				}
				if (a.cellY != b.cellY) {
					return a.cellY < b.cellY ? -1 : 1;
				}
				return a.cellX < b.cellX ? -1 : (a.cellX == b.cellX ? 0 : 1);
			}
		});
	}

	/** Queries the launchable activities and fills the app list. */
	private void loadAllApps(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		ArrayList<AppInfo> loaded = new ArrayList<AppInfo>();
		if (apps != null) {
			for (ResolveInfo ri : apps) {
				if (ri.activityInfo == null || filterLauncherPkg(ri.activityInfo.packageName, context)) {
					continue;
				}
				try {
					loaded.add(new AppInfo(packageManager, ri, mIconCache, labelCache));
				} catch (RuntimeException e) {
					Log.w(TAG, "skipping app " + ri.activityInfo.name, e);
				}
			}
		}
		final Collator collator = Collator.getInstance();
		Collections.sort(loaded, new Comparator<AppInfo>() {
			public int compare(AppInfo a, AppInfo b) {
				String ta = a.title == null ? "" : a.title.toString();
				String tb = b.title == null ? "" : b.title.toString();
				return collator.compare(ta, tb);
			}
		});
		synchronized (sBgLock) {
			mBgAllAppsList.clear();
			for (AppInfo app : loaded) {
				mBgAllAppsList.add(app);
			}
			mBgAllAppsList.added.clear();
		}
	}

	/** Makes sure the provider exists and has imported the default layout once. */
	private static LauncherProvider ensureProvider(Context context) {
		LauncherProvider provider = LauncherAppState.getLauncherProvider();
		if (provider == null) {
			ContentProviderClient client = context.getContentResolver()
					.acquireContentProviderClient(LauncherSettings.Favorites.CONTENT_URI);
			if (client != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
			provider = LauncherAppState.getLauncherProvider();
		}
		return provider;
	}

	/** Reads the favorites, folders and screens from the database into the sBg* collections. */
	private void loadWorkspace(Context context) {
		final ContentResolver cr = context.getContentResolver();
		final PackageManager pm = context.getPackageManager();
		LauncherProvider provider = ensureProvider(context);
		if (provider != null) {
			provider.loadDefaultFavoritesIfNecessary(0);
		}

		synchronized (sBgLock) {
			sBgItemsIdMap.clear();
			sBgWorkspaceItems.clear();
			sBgAppWidgets.clear();
			sBgFolders.clear();
			sBgWorkspaceScreens.clear();
			mHiddenFolderInfo = null;
			mHiddenListenerAdded = false;

			final ArrayList<Long> itemsToRemove = new ArrayList<Long>();
			final HashSet<Long> folderRows = new HashSet<Long>();
			final HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
			Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
			if (c != null) {
				try {
					final int idIndex = c.getColumnIndex(BaseColumns._ID);
					final int intentIndex = c.getColumnIndex(LauncherSettings.Favorites.INTENT);
					final int titleIndex = c.getColumnIndex(LauncherSettings.Favorites.TITLE);
					final int itemTypeIndex = c.getColumnIndex(LauncherSettings.Favorites.ITEM_TYPE);
					final int containerIndex = c.getColumnIndex(LauncherSettings.Favorites.CONTAINER);
					final int screenIndex = c.getColumnIndex(LauncherSettings.Favorites.SCREEN);
					final int cellXIndex = c.getColumnIndex(LauncherSettings.Favorites.CELLX);
					final int cellYIndex = c.getColumnIndex(LauncherSettings.Favorites.CELLY);
					final int spanXIndex = c.getColumnIndex(LauncherSettings.Favorites.SPANX);
					final int spanYIndex = c.getColumnIndex(LauncherSettings.Favorites.SPANY);
					final int appWidgetIdIndex = c.getColumnIndex(LauncherSettings.Favorites.APPWIDGET_ID);
					final int providerIndex = c.getColumnIndex(LauncherSettings.Favorites.APPWIDGET_PROVIDER);
					final int iconIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON);
					final int iconPackageIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON_PACKAGE);
					final int iconResourceIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON_RESOURCE);
					final int subItemTypeIndex = c.getColumnIndex(LauncherSettings.Favorites.SUB_ITEM_TYPE);
					final int uriIndex = c.getColumnIndex(LauncherSettings.Favorites.URI);
					final int activeIndex = c.getColumnIndex(LauncherSettings.Favorites.HAS_ACTIVE_ICON);
					final int needConfigIndex = c.getColumnIndex(LauncherSettings.Favorites.NEED_CONFIG_WIDGET);

					while (c.moveToNext()) {
						final long id = c.getLong(idIndex);
						final int itemType = getInt(c, itemTypeIndex, 0);
						final long container = getLong(c, containerIndex,
								LauncherSettings.Favorites.CONTAINER_DESKTOP);
						switch (itemType) {
						case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
						case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
						case LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT: {
							String intentDescription = getString(c, intentIndex);
							Intent intent = null;
							if (intentDescription != null) {
								try {
									intent = Intent.parseUri(intentDescription, 0);
								} catch (URISyntaxException e) {
									Log.w(TAG, "bad intent of item " + id + ": " + intentDescription);
								}
							}
							ShortcutInfo info;
							if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
								info = intent == null ? null
										: getShortcutInfo(pm, intent, context, labelCache);
								if (info == null) {
									// the app is gone
									itemsToRemove.add(id);
									continue;
								}
								String title = getString(c, titleIndex);
								if (info.title == null && title != null) {
									info.title = title;
								}
							} else {
								info = new ShortcutInfo();
								info.itemType = itemType;
								info.intent = intent;
								info.title = getString(c, titleIndex);
								String pkg = getString(c, uriIndex);
								if (pkg == null && intent != null) {
									pkg = intent.getComponent() != null
											? intent.getComponent().getPackageName() : intent.getPackage();
								}
								info.packageName = pkg;
								if (intent != null && intent.getComponent() != null) {
									info.componentName = intent.getComponent();
								}
								Bitmap icon = loadItemIcon(context, c, iconIndex, iconPackageIndex,
										iconResourceIndex, info);
								if (icon == null) {
									if (itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT) {
										icon = mIconCache.getDummyIcon();
									} else {
										icon = getFallbackIcon();
										info.usingFallbackIcon = true;
									}
								}
								info.setIcon(icon);
							}
							info.id = id;
							info.container = container;
							info.screenId = getLong(c, screenIndex, 0);
							info.cellX = getInt(c, cellXIndex, 0);
							info.cellY = getInt(c, cellYIndex, 0);
							info.spanX = 1;
							info.spanY = 1;
							info.subItemType = getInt(c, subItemTypeIndex, 0);
							if (getInt(c, activeIndex, 0) != 0 || Launcher.isLiveIconApp(info)) {
								info.setActiveIconApp(true);
							}
							if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP
									|| container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
								sBgWorkspaceItems.add(info);
							} else {
								findOrMakeFolder(sBgFolders, container).contents.add(info);
							}
							sBgItemsIdMap.put(id, info);
							break;
						}
						case LauncherSettings.Favorites.ITEM_TYPE_FOLDER: {
							FolderInfo folder = findOrMakeFolder(sBgFolders, id);
							folder.title = getString(c, titleIndex);
							folder.id = id;
							folder.container = container;
							folder.screenId = getLong(c, screenIndex, 0);
							folder.cellX = getInt(c, cellXIndex, 0);
							folder.cellY = getInt(c, cellYIndex, 0);
							folder.spanX = 1;
							folder.spanY = 1;
							folderRows.add(id);
							if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP
									|| container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
								sBgWorkspaceItems.add(folder);
							} else if (container == LauncherSettings.Favorites.CONTAINER_HIDDEN) {
								mHiddenFolderInfo = folder;
							}
							sBgItemsIdMap.put(id, folder);
							break;
						}
						case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET: {
							int appWidgetId = getInt(c, appWidgetIdIndex, -1);
							String providerName = getString(c, providerIndex);
							ComponentName cn = providerName == null ? null
									: ComponentName.unflattenFromString(providerName);
							LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, cn);
							appWidgetInfo.id = id;
							appWidgetInfo.container = container;
							appWidgetInfo.screenId = getLong(c, screenIndex, 0);
							appWidgetInfo.cellX = getInt(c, cellXIndex, 0);
							appWidgetInfo.cellY = getInt(c, cellYIndex, 0);
							appWidgetInfo.spanX = Math.max(1, getInt(c, spanXIndex, 1));
							appWidgetInfo.spanY = Math.max(1, getInt(c, spanYIndex, 1));
							appWidgetInfo.minSpanX = appWidgetInfo.spanX;
							appWidgetInfo.minSpanY = appWidgetInfo.spanY;
							appWidgetInfo.label = getString(c, titleIndex);
							appWidgetInfo.title = appWidgetInfo.label;
							appWidgetInfo.needConfig = getInt(c, needConfigIndex, 0);
							appWidgetInfo.subItemType = cn == null ? DUMMY_WIDGET_NORMAL
									: getDummyWidgetSubType(context, cn);
							if (container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
								// widgets live on the workspace only
								itemsToRemove.add(id);
								continue;
							}
							sBgAppWidgets.add(appWidgetInfo);
							sBgItemsIdMap.put(id, appWidgetInfo);
							break;
						}
						case LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET: {
							LenovoWidgetViewInfo info = new LenovoWidgetViewInfo();
							info.id = id;
							info.container = container;
							info.screenId = getLong(c, screenIndex, 0);
							info.cellX = getInt(c, cellXIndex, 0);
							info.cellY = getInt(c, cellYIndex, 0);
							info.spanX = Math.max(1, getInt(c, spanXIndex, 1));
							info.spanY = Math.max(1, getInt(c, spanYIndex, 1));
							info.minSpanX = info.spanX;
							info.minSpanY = info.spanY;
							info.className = getString(c, titleIndex);
							info.packageName = getString(c, uriIndex);
							String res = getString(c, iconResourceIndex);
							try {
								info.previewImage = res == null ? 0 : Integer.parseInt(res);
							} catch (NumberFormatException e) {
								info.previewImage = 0;
							}
							if (info.packageName != null && info.className != null) {
								info.componentName = new ComponentName(info.packageName, info.className);
							}
							sBgAppWidgets.add(info);
							sBgItemsIdMap.put(id, info);
							break;
						}
						default:
							Log.w(TAG, "unknown item type " + itemType + " of item " + id);
							break;
						}
					}
				} finally {
					c.close();
				}
			}

			// contents of folders that have no row of their own
			Iterator<HashMap.Entry<Long, FolderInfo>> fit = sBgFolders.entrySet().iterator();
			while (fit.hasNext()) {
				HashMap.Entry<Long, FolderInfo> e = fit.next();
				if (!folderRows.contains(e.getKey())) {
					for (ShortcutInfo orphan : e.getValue().contents) {
						itemsToRemove.add(orphan.id);
						sBgItemsIdMap.remove(orphan.id);
					}
					fit.remove();
				}
			}
			for (FolderInfo folder : sBgFolders.values()) {
				sortFolderContents(folder);
			}

			if (!itemsToRemove.isEmpty()) {
				for (long id : itemsToRemove) {
					cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null);
				}
			}

			loadWorkspaceScreens(context);
		}
	}

	/** Reads the screen order, adding the screens that items use but that have no row. */
	private static void loadWorkspaceScreens(Context context) {
		final ContentResolver cr = context.getContentResolver();
		ArrayList<Long> screens = new ArrayList<Long>();
		Cursor sc = cr.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null,
				SCREEN_RANK);
		if (sc != null) {
			try {
				int idIndex = sc.getColumnIndex(BaseColumns._ID);
				while (sc.moveToNext()) {
					long screenId = sc.getLong(idIndex);
					if (!screens.contains(screenId)) {
						screens.add(screenId);
					}
				}
			} finally {
				sc.close();
			}
		}
		boolean changed = false;
		ArrayList<Long> used = new ArrayList<Long>();
		for (ItemInfo item : sBgItemsIdMap.values()) {
			if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
					&& !used.contains(item.screenId)) {
				used.add(item.screenId);
			}
		}
		Collections.sort(used);
		for (Long id : used) {
			if (!screens.contains(id)) {
				screens.add(id);
				changed = true;
			}
		}
		if (screens.isEmpty()) {
			screens.add(0L);
			changed = true;
		}
		sBgWorkspaceScreens.clear();
		sBgWorkspaceScreens.addAll(screens);
		if (changed) {
			writeScreens(context, screens);
		}
	}

	private static void sortFolderContents(FolderInfo folder) {
		Collections.sort(folder.contents, new Comparator<ShortcutInfo>() {
			public int compare(ShortcutInfo a, ShortcutInfo b) {
				if (a.screenId != b.screenId) {
					return a.screenId < b.screenId ? -1 : 1;
				}
				if (a.cellY != b.cellY) {
					return a.cellY < b.cellY ? -1 : 1;
				}
				return a.cellX < b.cellX ? -1 : (a.cellX == b.cellX ? 0 : 1);
			}
		});
	}

	private Bitmap loadItemIcon(Context context, Cursor c, int iconIndex, int iconPackageIndex,
			int iconResourceIndex, ShortcutInfo info) {
		Bitmap icon = null;
		String packageName = getString(c, iconPackageIndex);
		String resourceName = getString(c, iconResourceIndex);
		if (packageName != null && resourceName != null) {
			Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
			iconResource.packageName = packageName;
			iconResource.resourceName = resourceName;
			info.iconResource = iconResource;
			try {
				android.content.res.Resources resources = context.getPackageManager()
						.getResourcesForApplication(packageName);
				int id = resources.getIdentifier(resourceName, null, null);
				if (id != 0) {
					Drawable d = resources.getDrawable(id);
					if (d != null) {
						icon = Utilities.createIconBitmap(d, context);
					}
				}
			} catch (Exception e) {
				// fall back to the stored bitmap
			}
		}
		if (icon == null && iconIndex >= 0 && !c.isNull(iconIndex)) {
			byte[] data = c.getBlob(iconIndex);
			icon = Utilities.decodeIcon(data, context);
		}
		return icon;
	}

	private static FolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
		FolderInfo folderInfo = folders.get(id);
		if (folderInfo == null) {
			folderInfo = new FolderInfo();
			folderInfo.id = id;
			folders.put(id, folderInfo);
		}
		return folderInfo;
	}

	private static String getString(Cursor c, int index) {
		return index < 0 || c.isNull(index) ? null : c.getString(index);
	}

	private static int getInt(Cursor c, int index, int def) {
		return index < 0 || c.isNull(index) ? def : c.getInt(index);
	}

	private static long getLong(Cursor c, int index, long def) {
		return index < 0 || c.isNull(index) ? def : c.getLong(index);
	}

	// ------------------------------------------------------------------------------------------
	// Placing apps that no item shows

	/** Grid of the workspace and the hotseat: {columns, rows, hotseat icons}. */
	private static int[] getGridSize() {
		int[] size = { 4, 4, 4 };
		try {
			DynamicGrid grid = LauncherAppState.getInstance().getDynamicGrid();
			if (grid != null) {
				DeviceProfile dp = grid.getDeviceProfile();
				if (dp.numColumns > 0) {
					size[0] = dp.numColumns;
				}
				if (dp.numRows > 0) {
					size[1] = dp.numRows;
				}
				if (dp.numHotseatIcons > 0) {
					size[2] = (int) dp.numHotseatIcons;
				}
			}
		} catch (IllegalStateException e) {
			// no app state: defaults
		}
		return size;
	}

	/** The components of the apps that some item (workspace, hotseat, folder, hidden) shows. */
	private static HashSet<ComponentName> placedComponents() {
		HashSet<ComponentName> placed = new HashSet<ComponentName>();
		for (ItemInfo item : sBgItemsIdMap.values()) {
			if (item instanceof ShortcutInfo) {
				ShortcutInfo si = (ShortcutInfo) item;
				if (si.intent != null && si.intent.getComponent() != null) {
					placed.add(si.intent.getComponent());
				}
			}
		}
		return placed;
	}

	/** Adds the apps no item shows after the placed items, and saves them. */
	private void placeUnplacedApps(Context context) {
		ArrayList<AppInfo> apps;
		synchronized (sBgLock) {
			apps = new ArrayList<AppInfo>(mBgAllAppsList.data);
		}
		ArrayList<ItemInfo> added = addAppsToWorkspace(context, apps);
		if (DEBUG_LOADERS) {
			Log.d(TAG, "placed " + added.size() + " apps");
		}
	}

	/**
	 * Gives each app that no item shows yet a shortcut in the first free cell after the last
	 * occupied cell of the workspace, adding screens as needed; saves them and returns them.
	 */
	private ArrayList<ItemInfo> addAppsToWorkspace(Context context, List<AppInfo> apps) {
		ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
		synchronized (sBgLock) {
			HashSet<ComponentName> placed = placedComponents();
			ArrayList<ShortcutInfo> toAdd = new ArrayList<ShortcutInfo>();
			for (AppInfo app : apps) {
				if (app.componentName == null || placed.contains(app.componentName)) {
					continue;
				}
				placed.add(app.componentName);
				toAdd.add(app.makeShortcut());
			}
			if (toAdd.isEmpty()) {
				return added;
			}
			int[] grid = getGridSize();
			final int countX = grid[0];
			final int countY = grid[1];
			final int cellsPerScreen = countX * countY;
			boolean screensChanged = false;

			// the last occupied position, as (screen index, cell index)
			int screenIndex = 0;
			int cellIndex = -1;
			for (int s = 0; s < sBgWorkspaceScreens.size(); s++) {
				boolean[][] occupied = occupancy(sBgWorkspaceScreens.get(s), countX, countY);
				for (int y = 0; y < countY; y++) {
					for (int x = 0; x < countX; x++) {
						if (occupied[x][y]) {
							screenIndex = s;
							cellIndex = y * countX + x;
						}
					}
				}
			}
			boolean[][] occupied = sBgWorkspaceScreens.isEmpty() ? new boolean[countX][countY]
					: occupancy(sBgWorkspaceScreens.get(screenIndex), countX, countY);
			for (ShortcutInfo info : toAdd) {
				int x, y;
				while (true) {
					cellIndex++;
					if (cellIndex >= cellsPerScreen) {
						screenIndex++;
						cellIndex = 0;
						if (screenIndex >= sBgWorkspaceScreens.size()) {
							long newId = 0;
							for (Long id : sBgWorkspaceScreens) {
								newId = Math.max(newId, id + 1);
							}
							sBgWorkspaceScreens.add(newId);
							screensChanged = true;
							occupied = new boolean[countX][countY];
						} else {
							occupied = occupancy(sBgWorkspaceScreens.get(screenIndex), countX, countY);
						}
					}
					x = cellIndex % countX;
					y = cellIndex / countX;
					if (!occupied[x][y]) {
						break;
					}
				}
				occupied[x][y] = true;
				addItemToDatabase(context, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
						sBgWorkspaceScreens.get(screenIndex), x, y, false);
				added.add(info);
			}
			if (screensChanged) {
				writeScreens(context, sBgWorkspaceScreens);
			}
		}
		return added;
	}

	/** Which cells of a workspace screen are taken, after the sBg* collections. */
	private static boolean[][] occupancy(long screenId, int countX, int countY) {
		boolean[][] occupied = new boolean[countX][countY];
		for (ItemInfo item : sBgItemsIdMap.values()) {
			if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
					|| item.screenId != screenId) {
				continue;
			}
			int spanX = Math.max(1, item.spanX);
			int spanY = Math.max(1, item.spanY);
			for (int x = item.cellX; x < item.cellX + spanX && x < countX; x++) {
				for (int y = item.cellY; y < item.cellY + spanY && y < countY; y++) {
					if (x >= 0 && y >= 0) {
						occupied[x][y] = true;
					}
				}
			}
		}
		return occupied;
	}

	/** The first free cell of the workspace (new screen as needed): {screenId, x, y}. */
	private static long[] findFirstFreeCell(Context context) {
		int[] grid = getGridSize();
		for (Long screenId : sBgWorkspaceScreens) {
			boolean[][] occupied = occupancy(screenId, grid[0], grid[1]);
			for (int y = 0; y < grid[1]; y++) {
				for (int x = 0; x < grid[0]; x++) {
					if (!occupied[x][y]) {
						return new long[] { screenId, x, y };
					}
				}
			}
		}
		long newId = 0;
		for (Long id : sBgWorkspaceScreens) {
			newId = Math.max(newId, id + 1);
		}
		sBgWorkspaceScreens.add(newId);
		writeScreens(context, sBgWorkspaceScreens);
		return new long[] { newId, 0, 0 };
	}

	// ------------------------------------------------------------------------------------------
	// Package changes

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			Uri data = intent.getData();
			final String packageName = data == null ? null : data.getSchemeSpecificPart();
			if (packageName == null || packageName.length() == 0) {
				return;
			}
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			int op;
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = PackageUpdatedTask.OP_UPDATE;
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (replacing) {
					return;
				}
				op = PackageUpdatedTask.OP_REMOVE;
			} else {
				op = replacing ? PackageUpdatedTask.OP_UPDATE : PackageUpdatedTask.OP_ADD;
			}
			enqueuePackageUpdated(new PackageUpdatedTask(op, new String[] { packageName }));
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null) {
				for (String p : packages) {
					mExternalUnavailableTempList.remove(p);
				}
				enqueuePackageUpdated(new PackageUpdatedTask(PackageUpdatedTask.OP_ADD, packages));
			}
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
			String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packages != null) {
				for (String p : packages) {
					if (!mExternalUnavailableTempList.contains(p)) {
						mExternalUnavailableTempList.add(p);
					}
				}
			}
		}
	}

	void enqueuePackageUpdated(PackageUpdatedTask task) {
		postToWorker(task);
	}

	private class PackageUpdatedTask implements Runnable {
		static final int OP_ADD = 1;
		static final int OP_UPDATE = 2;
		static final int OP_REMOVE = 3;

		private final int mOp;
		private final String[] mPackages;

		PackageUpdatedTask(int op, String[] packages) {
			mOp = op;
			mPackages = packages;
		}

		public void run() {
			final Context context = getContext();
			final ArrayList<AppInfo> addedApps;
			final ArrayList<String> removedPackages = new ArrayList<String>();
			synchronized (sBgLock) {
				mBgAllAppsList.added.clear();
				mBgAllAppsList.removed.clear();
				mBgAllAppsList.modified.clear();
				for (String pkg : mPackages) {
					if (filterLauncherPkg(pkg, context)) {
						continue;
					}
					switch (mOp) {
					case OP_ADD:
						mBgAllAppsList.addPackage(context, pkg);
						break;
					case OP_UPDATE:
						mBgAllAppsList.updatePackage(context, pkg);
						break;
					case OP_REMOVE:
						mBgAllAppsList.removePackage(pkg);
						AllAppsList.clearNewAddApk(context, pkg);
						removedPackages.add(pkg);
						break;
					}
				}
				addedApps = new ArrayList<AppInfo>(mBgAllAppsList.added);
				if (mOp == OP_UPDATE) {
					// a package that lost all its launchable activities is as good as removed
					for (String pkg : mPackages) {
						if (AllAppsList.findActivitiesForPackage(context, pkg).isEmpty()) {
							removedPackages.add(pkg);
						}
					}
				}
				mBgAllAppsList.added.clear();
			}

			if (!removedPackages.isEmpty()) {
				synchronized (sBgLock) {
					ArrayList<ItemInfo> toDelete = new ArrayList<ItemInfo>();
					for (ItemInfo item : sBgItemsIdMap.values()) {
						if (item instanceof ShortcutInfo
								&& item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
								&& removedPackages.contains(packageOf((ShortcutInfo) item))) {
							toDelete.add(item);
						}
					}
					for (ItemInfo item : toDelete) {
						deleteItemFromDatabase(context, item);
					}
				}
			}

			final ArrayList<ItemInfo> addedItems = mWorkspaceLoaded
					? addAppsToWorkspace(context, addedApps) : new ArrayList<ItemInfo>();
			final Callbacks callbacks = currentCallbacks();
			if (callbacks == null) {
				return;
			}
			final ArrayList<AppInfo> allApps = getAllAppsDataList();
			mHandler.post(new Runnable() {
				public void run() {
					Callbacks cb = currentCallbacks();
					if (cb != callbacks || cb == null) {
						return;
					}
					if (!removedPackages.isEmpty()) {
						FolderInfo hidden = mHiddenFolderInfo;
						if (hidden != null) {
							ArrayList<ShortcutInfo> gone = new ArrayList<ShortcutInfo>();
							for (ShortcutInfo si : hidden.contents) {
								if (removedPackages.contains(packageOf(si))) {
									gone.add(si);
								}
							}
							for (ShortcutInfo si : gone) {
								hidden.remove(si);
							}
						}
						cb.bindComponentsRemoved(removedPackages);
					}
					if (!addedItems.isEmpty()) {
						cb.bindAppsAdded(addedItems);
					}
					cb.bindAllApplications(allApps);
				}
			});
		}
	}

	private static String packageOf(ShortcutInfo info) {
		if (info.intent != null && info.intent.getComponent() != null) {
			return info.intent.getComponent().getPackageName();
		}
		if (info.packageName != null) {
			return info.packageName;
		}
		return info.intent != null ? info.intent.getPackage() : null;
	}

	/** Packages whose apps went away with the external storage (until it comes back). */
	public List<String> getExternalUnavailableTempList() {
		return mExternalUnavailableTempList;
	}

	/** The launcher's own package is never offered as an app. */
	public static boolean filterLauncherPkg(String packageName, Context context) {
		return packageName != null && context != null
				&& packageName.equals(context.getPackageName());
	}

	// ------------------------------------------------------------------------------------------
	// Items

	/** A shortcut of the app the intent starts, or null when no installed activity matches. */
	public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context) {
		return getShortcutInfo(manager, intent, context, null);
	}

	private ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context,
			HashMap<Object, CharSequence> labelCache) {
		ComponentName componentName = intent.getComponent();
		ResolveInfo resolveInfo = null;
		if (componentName != null) {
			Intent probe = new Intent(Intent.ACTION_MAIN);
			probe.addCategory(Intent.CATEGORY_LAUNCHER);
			probe.setComponent(componentName);
			resolveInfo = manager.resolveActivity(probe, 0);
			if (resolveInfo == null) {
				resolveInfo = manager.resolveActivity(intent, 0);
			}
		} else {
			resolveInfo = manager.resolveActivity(intent, 0);
			if (resolveInfo != null && resolveInfo.activityInfo != null) {
				componentName = new ComponentName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
			}
		}
		if (resolveInfo == null || componentName == null || resolveInfo.activityInfo == null
				|| !resolveInfo.activityInfo.enabled) {
			return null;
		}
		final ShortcutInfo info = new ShortcutInfo();
		Bitmap icon = mIconCache.getIcon(componentName, resolveInfo, labelCache);
		if (icon == null) {
			icon = getFallbackIcon();
			info.usingFallbackIcon = true;
		}
		info.setIcon(icon);
		CharSequence label = labelCache != null ? labelCache.get(componentName) : null;
		if (label == null) {
			label = resolveInfo.activityInfo.loadLabel(manager);
			if (labelCache != null && label != null) {
				labelCache.put(componentName, label);
			}
		}
		info.title = label;
		info.setActivity(context, componentName,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return info;
	}

	/** The items (shortcuts and widgets) of a package. */
	public ArrayList<ItemInfo> getItemInfoForPackageName(String packageName) {
		ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
		if (packageName == null) {
			return result;
		}
		synchronized (sBgLock) {
			for (ItemInfo item : sBgItemsIdMap.values()) {
				String pkg = null;
				if (item instanceof ShortcutInfo) {
					pkg = packageOf((ShortcutInfo) item);
				} else if (item instanceof LauncherAppWidgetInfo) {
					ComponentName cn = ((LauncherAppWidgetInfo) item).providerName;
					pkg = cn == null ? null : cn.getPackageName();
				}
				if (packageName.equals(pkg)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * The folder of the hidden apps; made (and saved) the first time it is asked for. Items
	 * added to it are moved into it in the database.
	 */
	public FolderInfo getHiddenFolderInfo() {
		synchronized (sBgLock) {
			if (mHiddenFolderInfo == null) {
				for (FolderInfo f : sBgFolders.values()) {
					if (f.container == LauncherSettings.Favorites.CONTAINER_HIDDEN) {
						mHiddenFolderInfo = f;
						break;
					}
				}
			}
			if (mHiddenFolderInfo == null) {
				FolderInfo folder = new FolderInfo();
				folder.title = "hidden";
				addItemToDatabase(getContext(), folder, LauncherSettings.Favorites.CONTAINER_HIDDEN,
						0, 0, 0, false);
				mHiddenFolderInfo = folder;
			}
			if (!mHiddenListenerAdded) {
				mHiddenFolderInfo.addListener(mHiddenFolderListener);
				mHiddenListenerAdded = true;
			}
			return mHiddenFolderInfo;
		}
	}

	private boolean mHiddenListenerAdded;

	/** Keeps the hidden folder's database rows in step with its contents. */
	private final FolderInfo.FolderListener mHiddenFolderListener = new FolderInfo.FolderListener() {
		public void onAdd(ShortcutInfo item) {
			FolderInfo folder = mHiddenFolderInfo;
			if (folder == null) {
				return;
			}
			int rank = folder.contents.indexOf(item);
			addOrMoveItemInDatabase(getContext(), item, folder.id, 0, Math.max(rank, 0), 0);
		}

		public void onRemove(ShortcutInfo item) {
		}

		public void onRemoveHiddenApp(ShortcutInfo item) {
		}

		public void onRemoveAll() {
		}

		public void onTitleChanged(CharSequence title) {
		}

		public void onItemsChanged() {
		}

		public void onRecommendStatusChanged() {
		}
	};

	/** The hotseat's icon count, as the launcher last told it (-1: no hotseat). */
	public void setCountOfHotseat(int count) {
		mCountOfHotseat = count;
	}

	/**
	 * Puts apps taken out of the hidden folder back: where they were before they were hidden
	 * when that place is still free (a folder that still exists, a free hotseat or workspace
	 * cell), else in the first free workspace cell. Saves them, binds them and then runs
	 * onDone on the main thread.
	 */
	public void addHiddenItemsToWorkSpace(final Launcher launcher, final ArrayList<ShortcutInfo> items,
			final HiddenAppsDB hiddenAppsDB, final Runnable onDone) {
		final ArrayList<ShortcutInfo> apps = new ArrayList<ShortcutInfo>(items);
		runOnWorkerThread(new Runnable() {
			public void run() {
				final Context context = getContext();
				final ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
				int[] grid = getGridSize();
				int hotseatCount = mCountOfHotseat;
				synchronized (sBgLock) {
					for (ShortcutInfo info : apps) {
						ShortcutInfo old = null;
						String key = info.intent == null ? null : info.intent.toString();
						if (hiddenAppsDB != null && key != null) {
							old = hiddenAppsDB.dbQuerry(key);
						}
						boolean placed = false;
						if (old != null) {
							if (old.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
								if (hotseatCount >= 0 && hotseatCount < grid[2]) {
									moveItemInDatabase(context, info,
											LauncherSettings.Favorites.CONTAINER_HOTSEAT,
											hotseatCount, hotseatCount, 0);
									hotseatCount++;
									placed = true;
								}
							} else if (old.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
								if (sBgWorkspaceScreens.contains(old.screenId) && old.cellX >= 0
										&& old.cellY >= 0 && old.cellX < grid[0] && old.cellY < grid[1]
										&& !occupancy(old.screenId, grid[0], grid[1])[old.cellX][old.cellY]) {
									moveItemInDatabase(context, info,
											LauncherSettings.Favorites.CONTAINER_DESKTOP,
											old.screenId, old.cellX, old.cellY);
									placed = true;
								}
							} else if (old.container > 0) {
								FolderInfo folder = sBgFolders.get(old.container);
								if (folder != null
										&& folder.container != LauncherSettings.Favorites.CONTAINER_HIDDEN) {
									moveItemInDatabase(context, info, folder.id, 0,
											folder.contents.size(), 0);
									final FolderInfo f = folder;
									final ShortcutInfo item = info;
									mHandler.post(new Runnable() {
										public void run() {
											f.add(item);
										}
									});
									if (hiddenAppsDB != null) {
										hiddenAppsDB.dbDeleteItem(key);
									}
									continue;
								}
							}
						}
						if (!placed) {
							long[] cell = findFirstFreeCell(context);
							moveItemInDatabase(context, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
									cell[0], (int) cell[1], (int) cell[2]);
						}
						if (hiddenAppsDB != null && key != null) {
							hiddenAppsDB.dbDeleteItem(key);
						}
						added.add(info);
					}
				}
				final ArrayList<Long> screens;
				synchronized (sBgLock) {
					screens = new ArrayList<Long>(sBgWorkspaceScreens);
				}
				mHandler.post(new Runnable() {
					public void run() {
						Callbacks cb = currentCallbacks();
						if (cb != null && !added.isEmpty()) {
							cb.bindScreens(screens);
							cb.bindAppsAdded(added);
						}
						if (onDone != null) {
							onDone.run();
						}
					}
				});
			}
		});
	}

	/**
	 * Makes the dock's status bar icons dark over a bright wallpaper and light over a dark one.
	 */
	public void changeStatusBackground(final boolean bright) {
		if (mStatusBright != null && mStatusBright == bright) {
			return;
		}
		mStatusBright = bright;
		mHandler.post(new Runnable() {
			public void run() {
				Launcher launcher = getLauncherInstance();
				if (launcher == null || launcher.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return;
				}
				View decor = launcher.getWindow().getDecorView();
				int flags = decor.getSystemUiVisibility();
				if (bright) {
					flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decor.setSystemUiVisibility(flags);
			}
		});
	}

	/** Reports every installed app's package to the analytics helper, off the main thread. */
	public void updateAllappForUmeng() {
		runOnWorkerThread(new Runnable() {
			public void run() {
				UmengHelper helper = UmengHelper.getInstance();
				for (AppInfo app : getAllAppsDataList()) {
					String pkg = app.componentName != null ? app.componentName.getPackageName()
							: app.packageName;
					if (pkg != null) {
						helper.appDateToUmeng(pkg);
					}
				}
			}
		});
	}

	// ------------------------------------------------------------------------------------------
	// Database helpers

	/** Adds the item, or moves it when it has a database id already. */
	public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
			long screenId, int cellX, int cellY) {
		if (item.container == ItemInfo.NO_ID || item.id == ItemInfo.NO_ID) {
			addItemToDatabase(context, item, container, screenId, cellX, cellY, false);
		} else {
			moveItemInDatabase(context, item, container, screenId, cellX, cellY);
		}
	}

	/** Moves the item to another place. */
	public static void moveItemInDatabase(Context context, ItemInfo item, long container,
			long screenId, int cellX, int cellY) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screenId = screenId;
		final ContentValues values = new ContentValues();
		values.put(LauncherSettings.Favorites.CONTAINER, item.container);
		values.put(LauncherSettings.Favorites.CELLX, item.cellX);
		values.put(LauncherSettings.Favorites.CELLY, item.cellY);
		values.put(LauncherSettings.Favorites.SCREEN, item.screenId);
		updateItemInDatabaseHelper(context, values, item);
	}

	/** Writes every field of the item. */
	public static void updateItemInDatabase(Context context, ItemInfo item) {
		final ContentValues values = new ContentValues();
		item.onAddToDatabase(values);
		item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
		updateItemInDatabaseHelper(context, values, item);
	}

	private static void updateItemInDatabaseHelper(Context context, ContentValues values,
			ItemInfo item) {
		if (item.id == ItemInfo.NO_ID) {
			Log.w(TAG, "update of an item without id: " + item);
			return;
		}
		context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false),
				values, null, null);
		updateItemArrays(item);
	}

	/** Keeps the sBg* collections in step with an item whose place changed. */
	private static void updateItemArrays(ItemInfo item) {
		synchronized (sBgLock) {
			ItemInfo modelItem = sBgItemsIdMap.get(item.id);
			if (modelItem == null) {
				sBgItemsIdMap.put(item.id, item);
				modelItem = item;
			} else if (modelItem != item) {
				modelItem.container = item.container;
				modelItem.screenId = item.screenId;
				modelItem.cellX = item.cellX;
				modelItem.cellY = item.cellY;
			}
			boolean onWorkspace = item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
					|| item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
			if (modelItem instanceof LauncherAppWidgetInfo || modelItem instanceof LenovoWidgetViewInfo) {
				if (!sBgAppWidgets.contains(modelItem)) {
					sBgAppWidgets.add(modelItem);
				}
				return;
			}
			if (onWorkspace) {
				if (!sBgWorkspaceItems.contains(modelItem)) {
					sBgWorkspaceItems.add(modelItem);
				}
			} else {
				sBgWorkspaceItems.remove(modelItem);
			}
		}
	}

	/**
	 * Adds the item at the given place with a new id and saves it.
	 */
	public static void addItemToDatabase(Context context, final ItemInfo item, long container,
			long screenId, int cellX, int cellY, boolean notify) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screenId = screenId;
		final ContentValues values = new ContentValues();
		item.onAddToDatabase(values);
		LauncherProvider provider = ensureProvider(context);
		if (provider != null) {
			item.id = provider.generateNewItemId();
		}
		if (item.id != ItemInfo.NO_ID) {
			values.put(BaseColumns._ID, item.id);
		}
		item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
		Uri result = context.getContentResolver().insert(notify
				? LauncherSettings.Favorites.CONTENT_URI
				: LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
		if (item.id == ItemInfo.NO_ID && result != null) {
			try {
				item.id = Long.parseLong(result.getLastPathSegment());
			} catch (NumberFormatException e) {
				Log.w(TAG, "no id in " + result);
			}
		}
		saveDatabaseData(item);
	}

	/** Enters an item written to the database into the model's collections. */
	public static void saveDatabaseData(ItemInfo item) {
		if (item == null || item.id == ItemInfo.NO_ID) {
			return;
		}
		synchronized (sBgLock) {
			sBgItemsIdMap.put(item.id, item);
			if (item instanceof FolderInfo) {
				sBgFolders.put(item.id, (FolderInfo) item);
			}
			if (item instanceof LauncherAppWidgetInfo || item instanceof LenovoWidgetViewInfo) {
				if (!sBgAppWidgets.contains(item)) {
					sBgAppWidgets.add(item);
				}
			} else if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
					|| item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
				if (!sBgWorkspaceItems.contains(item)) {
					sBgWorkspaceItems.add(item);
				}
			}
		}
	}

	/** Deletes the item (for a folder: its row only; see deleteFolderContentsFromDatabase). */
	public static void deleteItemFromDatabase(Context context, final ItemInfo item) {
		if (item.id != ItemInfo.NO_ID) {
			context.getContentResolver().delete(
					LauncherSettings.Favorites.getContentUri(item.id, false), null, null);
		}
		synchronized (sBgLock) {
			sBgItemsIdMap.remove(item.id);
			sBgWorkspaceItems.remove(item);
			sBgAppWidgets.remove(item);
			if (item instanceof FolderInfo) {
				sBgFolders.remove(item.id);
			}
		}
	}

	/** Deletes a folder and everything in it. */
	public static void deleteFolderContentsFromDatabase(Context context, final FolderInfo info) {
		final ContentResolver cr = context.getContentResolver();
		cr.delete(LauncherSettings.Favorites.getContentUri(info.id, false), null, null);
		cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
				LauncherSettings.Favorites.CONTAINER + "=" + info.id, null);
		synchronized (sBgLock) {
			sBgItemsIdMap.remove(info.id);
			sBgFolders.remove(info.id);
			sBgWorkspaceItems.remove(info);
			for (ShortcutInfo childInfo : info.contents) {
				sBgItemsIdMap.remove(childInfo.id);
			}
		}
	}

	/**
	 * Puts a recommended app (replace) in the place of another recommendation (recommendInfo):
	 * the item keeps its id and place and takes the other's app, title and icon.
	 */
	public static void updateShortcutByRecommend(Context context, ShortcutInfo replace,
			ShortcutInfo recommendInfo) {
		if (replace == null || recommendInfo == null) {
			return;
		}
		recommendInfo.title = replace.title;
		recommendInfo.intent = replace.intent == null ? null : new Intent(replace.intent);
		recommendInfo.packageName = replace.packageName;
		recommendInfo.componentName = replace.componentName;
		recommendInfo.itemType = replace.itemType;
		recommendInfo.subItemType = replace.subItemType;
		recommendInfo.isStartDownload = false;
		recommendInfo.isDownloadPause = false;
		recommendInfo.downloadProgress = 0;
		Bitmap icon = replace.getIcon(null);
		if (icon != null) {
			recommendInfo.setIcon(icon);
		}
		updateItemInDatabase(context, recommendInfo);
	}

	/** Saves the workspace's screen order. */
	public static void updateWorkspaceScreenOrder(Context context, final ArrayList<Long> screens) {
		final ArrayList<Long> screensCopy = new ArrayList<Long>(screens);
		synchronized (sBgLock) {
			sBgWorkspaceScreens.clear();
			sBgWorkspaceScreens.addAll(screensCopy);
		}
		writeScreens(context, screensCopy);
	}

	private static void writeScreens(Context context, List<Long> screens) {
		final ContentResolver cr = context.getContentResolver();
		final Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
		ArrayList<Long> copy = new ArrayList<Long>(screens);
		cr.delete(uri, null, null);
		ContentValues[] values = new ContentValues[copy.size()];
		for (int i = 0; i < copy.size(); i++) {
			ContentValues v = new ContentValues();
			v.put(BaseColumns._ID, copy.get(i));
			v.put(SCREEN_RANK, i);
			values[i] = v;
		}
		if (values.length > 0) {
			cr.bulkInsert(uri, values);
		}
	}

	/** Writes the screens rows from the screens that the workspace items use (after an import). */
	public void addScreenDataByItems(Context context) {
		final ContentResolver cr = context.getContentResolver();
		ArrayList<Long> screens = new ArrayList<Long>();
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { LauncherSettings.Favorites.SCREEN },
				LauncherSettings.Favorites.CONTAINER + "=" + LauncherSettings.Favorites.CONTAINER_DESKTOP,
				null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					long screenId = c.getLong(0);
					if (!screens.contains(screenId)) {
						screens.add(screenId);
					}
				}
			} finally {
				c.close();
			}
		}
		Collections.sort(screens);
		if (screens.isEmpty()) {
			screens.add(0L);
		}
		writeScreens(context, screens);
		synchronized (sBgLock) {
			sBgWorkspaceScreens.clear();
			sBgWorkspaceScreens.addAll(screens);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Folder history (where each icon sat in a folder or the dock)

	public static void insertFolderHistory(Context context, long container, ContentValues values) {
		if (values == null) {
			return;
		}
		if (!values.containsKey(LauncherSettings.FolderHistory.CONTAINER)) {
			values.put(LauncherSettings.FolderHistory.CONTAINER, container);
		}
		context.getContentResolver().insert(LauncherSettings.FolderHistory.CONTENT_URI, values);
	}

	/** Replaces the whole history of a container. */
	public static void updateFolderHistory(Context context, long container, ContentValues[] values) {
		final ContentResolver cr = context.getContentResolver();
		cr.delete(LauncherSettings.FolderHistory.CONTENT_URI,
				LauncherSettings.FolderHistory.CONTAINER + "=" + container, null);
		if (values != null && values.length > 0) {
			cr.bulkInsert(LauncherSettings.FolderHistory.CONTENT_URI, values);
		}
	}

	public static void deleteFolderHistoryOneRow(Context context, long container, int iconKey) {
		context.getContentResolver().delete(LauncherSettings.FolderHistory.CONTENT_URI,
				LauncherSettings.FolderHistory.CONTAINER + "=" + container + " AND "
						+ LauncherSettings.FolderHistory.ICON_KEY + "=" + iconKey, null);
	}

	public static void deleteFolderHistory(Context context, long container) {
		context.getContentResolver().delete(LauncherSettings.FolderHistory.CONTENT_URI,
				LauncherSettings.FolderHistory.CONTAINER + "=" + container, null);
	}

	public static void bulkInsertFolderHistory(Context context, ArrayList<ContentValues> values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		context.getContentResolver().bulkInsert(LauncherSettings.FolderHistory.CONTENT_URI,
				values.toArray(new ContentValues[values.size()]));
	}

	// ------------------------------------------------------------------------------------------
	// The "more" folder of the default layout (where apps the layout does not name go)

	public long readFolderMoreId(Context context) {
		return context.getSharedPreferences(PREFS_MODEL, Context.MODE_PRIVATE)
				.getLong(KEY_FOLDER_MORE_ID, -1);
	}

	public void saveFolderMoreId(Context context, long id) {
		context.getSharedPreferences(PREFS_MODEL, Context.MODE_PRIVATE).edit()
				.putLong(KEY_FOLDER_MORE_ID, id).apply();
	}

	// ------------------------------------------------------------------------------------------
	// Widgets

	/** Whether the package is not installed or is disabled. */
	public static boolean isPackageDisabledOrUninstalled(PackageManager pm, String packageName) {
		if (packageName == null) {
			return true;
		}
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			return ai == null || !ai.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * The state of a widget provider: {@link #DUMMY_WIDGET_NORMAL} when installed,
	 * {@link #DUMMY_WIDGET_TO_INSTALL} when its app is missing, {@link #DUMMY_WIDGET_TO_UPDATE}
	 * when its app is there but has no such widget (an older version).
	 */
	public static int getDummyWidgetSubType(Context context, ComponentName provider) {
		if (provider == null) {
			return DUMMY_WIDGET_TO_INSTALL;
		}
		PackageManager pm = context.getPackageManager();
		if (isPackageDisabledOrUninstalled(pm, provider.getPackageName())) {
			return DUMMY_WIDGET_TO_INSTALL;
		}
		try {
			List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(context)
					.getInstalledProviders();
			if (providers != null) {
				for (AppWidgetProviderInfo info : providers) {
					if (provider.equals(info.provider)) {
						return DUMMY_WIDGET_NORMAL;
					}
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "widget providers unavailable", e);
		}
		return DUMMY_WIDGET_TO_UPDATE;
	}

	/**
	 * Checks that the widget fits the grid: its minimum span must fit, its span is cut to the
	 * grid. False when it cannot be placed.
	 */
	public static boolean verifyAppWidget(Context context, LauncherAppWidgetInfo info,
			AppWidgetProviderInfo providerInfo, int countX, int countY) {
		if (info == null || providerInfo == null) {
			return false;
		}
		if (info.minSpanX > countX || info.minSpanY > countY) {
			Log.w(TAG, "widget " + providerInfo.provider + " needs " + info.minSpanX + "x"
					+ info.minSpanY + " on a " + countX + "x" + countY + " grid");
			return false;
		}
		info.spanX = Math.max(info.minSpanX, Math.min(info.spanX, countX));
		info.spanY = Math.max(info.minSpanY, Math.min(info.spanY, countY));
		if (info.cellX + info.spanX > countX || info.cellY + info.spanY > countY) {
			return false;
		}
		return true;
	}

	/**
	 * The app widget providers and the shortcut activities (ACTION_CREATE_SHORTCUT) the
	 * launcher offers, sorted by label.
	 */
	public static ArrayList<Object> getSortedWidgetsAndShortcuts(Context context) {
		ArrayList<Object> widgetsAndShortcuts = new ArrayList<Object>();
		final PackageManager packageManager = context.getPackageManager();
		LauncherAppState app = LauncherAppState.getInstance();
		try {
			List<AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(context)
					.getInstalledProviders();
			if (widgets != null) {
				for (AppWidgetProviderInfo info : widgets) {
					if (info.provider != null && app.shouldShowAppOrWidgetProvider(info.provider)) {
						widgetsAndShortcuts.add(info);
					}
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "widget providers unavailable", e);
		}
		Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		List<ResolveInfo> shortcuts = packageManager.queryIntentActivities(shortcutsIntent, 0);
		if (shortcuts != null) {
			for (ResolveInfo info : shortcuts) {
				// The launcher's own shortcut activities are the strip's built-in entries
				// (WidgetShortcutListView places and filters them), so they are listed too.
				if (info.activityInfo != null) {
					widgetsAndShortcuts.add(info);
				}
			}
		}
		Collections.sort(widgetsAndShortcuts, new WidgetAndShortcutNameComparator(packageManager));
		return widgetsAndShortcuts;
	}

	static class WidgetAndShortcutNameComparator implements Comparator<Object> {
		private final Collator mCollator = Collator.getInstance();
		private final PackageManager mPackageManager;
		private final HashMap<Object, String> mLabelCache = new HashMap<Object, String>();

		WidgetAndShortcutNameComparator(PackageManager pm) {
			mPackageManager = pm;
		}

		private String label(Object o) {
			String label = mLabelCache.get(o);
			if (label == null) {
				if (o instanceof AppWidgetProviderInfo) {
					label = ((AppWidgetProviderInfo) o).label;
				} else if (o instanceof ResolveInfo) {
					CharSequence l = ((ResolveInfo) o).loadLabel(mPackageManager);
					label = l == null ? null : l.toString();
				}
				if (label == null) {
					label = "";
				}
				mLabelCache.put(o, label.trim());
				label = label.trim();
			}
			return label;
		}

		public final int compare(Object a, Object b) {
			return mCollator.compare(label(a), label(b));
		}
	}

	// ------------------------------------------------------------------------------------------
	// Duplicate detection for the default layout import

	/**
	 * Equality key of a shortcut: two items are the same when they start the same activity, or,
	 * when one of them names no activity (a web or settings shortcut), when they belong to the
	 * same package.
	 */
	public static class ShortcutKey {
		public final ShortcutInfo info;
		private final ComponentName mComponent;
		private final String mPackage;
		private final String mUri;

		public ShortcutKey(ShortcutInfo info) {
			this.info = info;
			Intent intent = info.intent;
			mComponent = intent != null ? intent.getComponent() : null;
			String pkg = mComponent != null ? mComponent.getPackageName() : null;
			if (pkg == null) {
				pkg = info.packageName;
			}
			if (pkg == null && intent != null) {
				pkg = intent.getPackage();
			}
			mPackage = pkg;
			mUri = intent != null ? intent.toUri(0) : String.valueOf(info.title);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof ShortcutKey)) {
				return false;
			}
			ShortcutKey other = (ShortcutKey) o;
			if (mComponent != null && other.mComponent != null) {
				return mComponent.equals(other.mComponent);
			}
			if (mPackage != null || other.mPackage != null) {
				return mPackage != null && mPackage.equals(other.mPackage);
			}
			return mUri.equals(other.mUri);
		}

		@Override
		public int hashCode() {
			return mPackage != null ? mPackage.hashCode() : mUri.hashCode();
		}
	}

	/** A set of shortcut keys that can hand back the member equal to a given key. */
	public static class ShortcutHashSet extends HashSet<ShortcutKey> {
		private static final long serialVersionUID = 1L;
		private final HashMap<ShortcutKey, ShortcutKey> mMembers = new HashMap<ShortcutKey, ShortcutKey>();

		@Override
		public boolean add(ShortcutKey key) {
			if (super.add(key)) {
				mMembers.put(key, key);
				return true;
			}
			return false;
		}

		@Override
		public boolean remove(Object key) {
			if (super.remove(key)) {
				mMembers.remove(key);
				return true;
			}
			return false;
		}

		@Override
		public void clear() {
			super.clear();
			mMembers.clear();
		}

		/** The member equal to key, or null. */
		public ShortcutKey getExistShortKey(ShortcutKey key) {
			return mMembers.get(key);
		}
	}
}
