/*
 * Builds and runs the wallpaper row of the launcher menu. loadData fills a list of Item subclasses
 * and hands it to a horizontal list, which forwards each click to the clicked item. The items are
 * shortcuts to the theme app, a blur toggle, a random-wallpaper entry, a restore entry, drawables
 * from a helper package and files from storage folders. Choosing a wallpaper sets it through
 * WallpaperManager and records it as the current wallpaper, both in static fields and in the
 * default preferences. The blur item cycles through four levels; it keeps the unblurred source in
 * a static bitmap and a private temp file, and recognises its own output by a four-corner pixel
 * signature. A background thread saves the current wallpaper as a cache PNG so that the restore
 * entry can put it back.
 */
package com.lenovo.launcher.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.WallpaperCropActivity;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.data.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Menu panel holding the wallpaper list and acting as its own click listener; it uses the
 * inherited mLauncher and mContext throughout.
 */
public class WallpaperContainer extends MenuItemContainer implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "WallpaperContainer";

	/**
	 * Package whose resources hold the wallpaper drawables. loadApkWallpaper switches it to the
	 * fallback package when only that one resolves, and apk items and the blur restore read
	 * resources from whatever it holds at the time.
	 */
	private String mWallpaperPackage = WALLPAPER_PACKAGE;

	/**
	 * Preference keys: the cache snapshot's signature, the signature of the last wallpaper this
	 * class set, the blur level 0 to 3, and the current wallpaper stored either as a file path or
	 * as a resource id in decimal.
	 */
	private static final String KEY_CACHE_WALLPAPER_SIGN = "cacheWallpaperSign";
	private static final String KEY_WALLPAPER_SIGN = "wallpaperSign";
	private static final String KEY_BLUR_STATE = "blurState";
	private static final String KEY_CURRENT_WALLPAPER = "currentWallpaper";

	private static final String WALLPAPER_PACKAGE = "com.lenovo.ideawallpaper";
	private static final String WALLPAPER_PACKAGE_EX = "com.lenovo.syswallpaper";

	/**
	 * Relative to the external storage root; it is scanned only when the theme app is present,
	 * otherwise the applied-wallpaper path from Constants is scanned.
	 */
	private static final String WALLPAPER_DIR = "/Download/pictures/";
	private static final String WALLPAPER_TEMP = ".wallpaper";

	/**
	 * Every file here is listed, and changeLocalWallpaper draws from it; the path ends with a
	 * separator because names are appended to it directly.
	 */
	private static final String WALLPAPER_FIND_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/find/wallpaper/";

	private HorizontalListView mListView;
	private final WallpaperManager mWallpaperManager;
	/**
	 * Unblurred wallpaper from which the blur levels are computed. It is captured when blurring
	 * starts from level 0, read back from the temp file when null, and dropped on back, home and
	 * detach.
	 */
	private static Bitmap sWallpaperTemp;
	/**
	 * Lazily created cache snapshot file; the reference object also serves as the lock shared by
	 * file creation, deletion and the thread's reset check.
	 */
	private static final AtomicReference<File> CACHE_WALLPAPER_FILE = new AtomicReference<File>();

	private CacheWallpaperThread mCacheWallpaperThread;
	/**
	 * Stream the cache thread is writing to, kept so that deleteCacheWallpaperFile can close it
	 * before deleting the file.
	 */
	private static FileOutputStream sPreWallpaperFos;
	private boolean mWallpaperSetFlag;
	/**
	 * Current wallpaper as chosen through this class: a file path or a positive resource id. Each
	 * setter clears the other value.
	 */
	private static String sCurrentWallpaperFile;
	private static int sCurrentWallpaperResId;

	// Local wallpapers found on storage
	private static List<String> sLocalFindWallpaper;

	// Random wallpaper
	private final List<com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper> mRandomWallpapers = new ArrayList<com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper>();
	private int mCurrent = 0;

	/**
	 * Any message leaves the menu: it flags the launcher, runs its home action and clears the
	 * wallpaper cache. exitEditMode sends the message, and resetWallpaper and refresh post
	 * runnables here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLauncher.setisSettingStart(true);
			mLauncher.onHomePressed(true);
			onHomePressed();
		}
	};

	static {
		// Runs once per process. A value that parses as an int is a resource id, kept only when
		// positive: "123" sets the id, while "/sdcard/a.jpg" throws NumberFormatException and is
		// kept as a file path.
		final String currentWallpaper = PreferenceManager
				.getDefaultSharedPreferences(LauncherAppState.getInstance().getContext())
				.getString(KEY_CURRENT_WALLPAPER, null);
		if (currentWallpaper != null) {
			try {
				final int currentWallpaperResId = Integer
						.parseInt(currentWallpaper);
				if (currentWallpaperResId > 0) {
					sCurrentWallpaperResId = currentWallpaperResId;
				}
			} catch (NumberFormatException e) {
				sCurrentWallpaperFile = currentWallpaper;
			}
		}
		sLocalFindWallpaper = new ArrayList<String>();
	}

	public WallpaperContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWallpaperManager = WallpaperManager.getInstance(context);
		mPicassoHelper = PicassoHelper.getInstance(context);
	}

	/**
	 * Builds the item list and starts background thumbnail fetches for file and apk items before
	 * installing a new adapter. A later call replaces the adapter with a fresh list.
	 */
	@Override
	public void loadData() {
		final List<Item> list = new ArrayList<Item>();
		loadWallpaper(list);

		// Runs before the adapter is set, so thumbnails are already loading when rows first bind.
		preCache(list);

		mListView.setAdapter(new Adapter(list));
		mListView.setOnItemClickListener(this);
	}

	private void preCache(List<Item> list) {
		for (int i = 0; i < list.size(); ++i) {
			final Item item = list.get(i);
			if (item instanceof ItemPreCache) {
				((ItemPreCache) item).preCache();
			}
		}
	}

	/**
	 * Empties the image loader's cache and the name list used by changeLocalWallpaper, so the next
	 * draw rescans the folder, then clears the launcher's wallpaper cache.
	 */
	public static void clearCache(Context context) {
		PicassoHelper picassoHelper = PicassoHelper.getInstance(context);

		if (picassoHelper != null) {
			picassoHelper.clear();
		}

		if (sLocalFindWallpaper != null) {
			sLocalFindWallpaper.clear();
		}
		Launcher.clearWallpaperCache(context);
	}

	/**
	 * Fixed order: theme entries first (one with the full theme app, two with the lite build or
	 * without the app), then blur, random and restore, then package drawables, then image files,
	 * then every file of the find folder. With the full theme app the list starts theme, blur,
	 * random, restore.
	 */
	protected void loadWallpaper(List<Item> list) {
		final boolean containThemeCenter = containThemeCenter();
		if (containThemeCenter && !isThemeCenterLite()) {
			initThemeCenterItem(list);
		} else if (containThemeCenter && isThemeCenterLite()) {
			list.add(new ItemThemeCenter());
			list.add(new ItemThemeCenterWallpaperLite());
		} else {
			list.add(new ItemThemeCenterTheme());
			list.add(new ItemThemeCenterWallpaper());
		}
		list.add(new ItemBlurWallpaper());
		list.add(new ItemRandomWallpaper());
		// Constructing this item starts a new cache snapshot thread and reads the launcher
		// thumbnail, so each loadData starts a fresh snapshot.
		list.add(new ItemWallpaperDefault());

		loadApkWallpaper(list);

		String wallpaperPath;
		// The storage folder depends on whether the theme app is present; only names with image
		// extensions are kept from this folder.
		if (containThemeCenter) {
			wallpaperPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + WALLPAPER_DIR;
		} else {
			wallpaperPath = Constants.getAppliedWallpaperPath();
		}

		loadFileWallpaper(list, wallpaperPath, true);

		loadFileWallpaper(list, WALLPAPER_FIND_DIR, false);
	}

	@Override
	protected void onFinishInflate() {
		// loadData depends on this view, so it can only be called after inflation.
		mListView = (HorizontalListView) findViewById(R.id.menu_list_wallpaper);
	}

	@Override
	protected boolean onBackPressed() {
		// Dropping the source bitmap makes the next blur start recapture the wallpaper.
		sWallpaperTemp = null;
		Launcher.clearWallpaperCache(mWallpaperManager);
		return true;
	}

	@Override
	protected void onHomePressed() {
		Launcher.clearWallpaperCache(mWallpaperManager);
		sWallpaperTemp = null;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every adapter object is an Item, so this cast holds for every position.
		final Item item = (Item) parent.getItemAtPosition(position);
		item.onItemClick(parent, view, position, id);
	}

	private boolean containThemeCenter() {
		// True only when SettingsValue.getVerisonWWConfiguration is false and
		// SettingsValue.isContainsThemeCenter is true.
		return (!SettingsValue.getVerisonWWConfiguration(mContext)) &&  (SettingsValue.isContainsThemeCenter(mContext));
	}

	private boolean isThemeCenterLite() {
		// The lite build is recognised by a version name ending in "lite_apk"; a missing package,
		// or any other failure, counts as not lite.
		boolean isLite = false;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(
					"com.lenovo.themecenter", 0);
			String appVersion = info.versionName;
			if (appVersion != null && appVersion.endsWith("lite_apk")) {
				isLite = true;
			}
		} catch (Exception e) {

		}
		return isLite;
	}

	private void initThemeCenterItem(List<Item> list) {
		list.add(new ItemThemeCenter());
	}

	/**
	 * An intent with only a package set resolves when that package has a matching activity. The
	 * primary package is tried first and the fallback only when the primary resolves nothing, so
	 * drawables from at most one package are listed. The fallback contributes two arrays,
	 * "wallpapers" and then "extra_wallpapers".
	 */
	private void loadApkWallpaper(List<Item> list) {
		final PackageManager pm = getContext().getPackageManager();

		final Intent intent = new Intent();
		intent.setPackage(WALLPAPER_PACKAGE);

		ResolveInfo info = pm.resolveActivity(intent,
				PackageManager.GET_META_DATA);
		if (info != null) {
			try {
				// Set before scanning, because apk items resolve their resources through this
				// field rather than through the package they were scanned from.
				mWallpaperPackage = WALLPAPER_PACKAGE;
				final Resources resources = pm.getResourcesForApplication(info.activityInfo.applicationInfo);
				int id = resources.getIdentifier("wallpapers", "array",
						WALLPAPER_PACKAGE);
				String[] extras = resources.getStringArray(id);

				scanApkWallpaper(resources, WALLPAPER_PACKAGE, extras, list);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			final Intent intentEx = new Intent();
			intentEx.setPackage(WALLPAPER_PACKAGE_EX);

			info = pm.resolveActivity(intentEx, PackageManager.GET_META_DATA);

			if (info != null) {
				try {
					mWallpaperPackage = WALLPAPER_PACKAGE_EX;
					final Resources resources = pm.getResourcesForApplication(info.activityInfo.applicationInfo);

					int id = resources.getIdentifier("wallpapers", "array",
							WALLPAPER_PACKAGE_EX);
					String[] extras = resources.getStringArray(id);
					scanApkWallpaper(resources, WALLPAPER_PACKAGE_EX, extras,
							list);

					id = resources.getIdentifier("extra_wallpapers", "array",
							WALLPAPER_PACKAGE_EX);
					extras = resources.getStringArray(id);
					scanApkWallpaper(resources, WALLPAPER_PACKAGE_EX, extras,
							list);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each array entry is a drawable name looked up in the package. Names that resolve to 0 (not
	 * found) are skipped, and items follow the array's order.
	 */
	private void scanApkWallpaper(Resources resources, String packageName,
			String[] extras, List<Item> list) {

		for (String extra : extras) {
			final int id = resources.getIdentifier(extra, "drawable",
					packageName);

			if (id != 0) {
				final Item item = new ItemWallpaperApk(id);
				list.add(item);
			}

		}
	}

	/**
	 * The path must end with a separator because names are appended directly. A missing or
	 * unreadable dir yields a null list and adds nothing. A false imagesOnly accepts every name.
	 */
	private void loadFileWallpaper(List<Item> list, String path, boolean imagesOnly) {
		// File.list returns bare names in no guaranteed order, so items follow whatever order the
		// filesystem gives.
		final File file = new File(path);
		final String[] wallpaperList = file.list();

		if (wallpaperList != null && wallpaperList.length != 0) {
			for (String wallpaperName : wallpaperList) {
				if (!imagesOnly || isImageFile(wallpaperName)) {
					list.add(new ItemWallpaperFile(path + wallpaperName));
				}
			}
		}
	}

	/**
	 * Accepts jpg, jpeg, png and bmp in any case; a name without a usable extension yields null,
	 * which matches none of them.
	 */
	private boolean isImageFile(String filePath) {
		final String nameExt = getFileNameExt(filePath);
		return "jpg".equalsIgnoreCase(nameExt)
				|| "jpeg".equalsIgnoreCase(nameExt)
				|| "png".equalsIgnoreCase(nameExt)
				|| "bmp".equalsIgnoreCase(nameExt);
	}

	/**
	 * Returns the lower-cased text after the last dot, or null. "Photo.JPG" gives "jpg";
	 * ".nomedia" gives null because the dot is at index 0; "name." gives null because nothing
	 * follows the dot.
	 */
	@SuppressLint("DefaultLocale")
	private String getFileNameExt(String filePath) {
		String ext = filePath.toLowerCase();
		final int lastDot = ext.lastIndexOf('.');
		final int strLen = ext.length();
		if ((lastDot > 0) && (lastDot < strLen - 1)) {
			ext = ext.substring(lastDot + 1, strLen);
		} else {
			ext = null;
		}
		return ext;
	}

	/**
	 * Cancel puts back the cached snapshot, or asks the cache thread to do so once it finishes
	 * writing. OK keeps the new wallpaper, clears mWallpaperSetFlag and leaves through the
	 * launcher's back action. The dialog cannot be cancelled, so the user has to press one of the
	 * buttons.
	 */
	private void showConfirmDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getContext(), R.style.Theme_LeLauncher_Dialog_Shortcut);
		builder.setTitle(R.string.menu_list_wallpaper_set_confirm);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCacheWallpaperThread.isAlive()) {
							mCacheWallpaperThread.setResetFlag();
						} else {
							resetWallpaper();
						}
					}
				});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWallpaperSetFlag = false;
						mLauncher.onBackPressed();
					}
				});
		builder.setCancelable(false);

		builder.show();

	}

	/**
	 * Restores the wallpaper from the cache snapshot file; if the file is missing it returns at
	 * once and changes nothing. On success it records the snapshot path as the current file and
	 * resets the blur level through refresh. The scale animation is posted to the UI handler,
	 * because the cache thread also calls this method.
	 */
	public void resetWallpaper() {
		final FileInputStream fis;
		try {
			fis = new FileInputStream(getCacheWallpaperFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			WallpaperCropActivity
					.resetSuggestWallpaperDimension(mWallpaperManager);
			mWallpaperManager.setStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Launcher.clearWallpaperCache(mWallpaperManager);
		refresh();
		setCurrentWallpaperFile(getContext(), getCacheWallpaperFile().getPath());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Launcher.startWallpaperScale(true);

			}
		});
	}

	/**
	 * Resets the blur level to 0, since a newly chosen wallpaper is unblurred, and redraws the
	 * rows after 100 ms so that the blur icon rebinds from that level.
	 */
	public void refresh() {
		saveBlurState(mContext, BLUR_STATE_0);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		}, 100);
	}

	/**
	 * Leaves fullscreen, then after 500 ms sends the message that runs the home action; items call
	 * this just before starting another activity.
	 */
	private void exitEditMode() {
		mLauncher.setFullscreen(false);
		// Leave the menu once the fullscreen change has settled
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * One kind of row. getRootView inflates a fresh row, setContent binds it (recycled rows
	 * included), onItemClick handles a tap, and getItemViewType groups rows that can share views.
	 */
	private abstract class Item {
		abstract View getRootView();

		abstract void setContent(View rootView);

		abstract void onItemClick(AdapterView<?> parent, View view,
				int position, long id);

		abstract int getItemViewType(int position);
	}

	private class Adapter extends BaseAdapter {

		private final List<Item> mList;
		private int mViewTypeCount = 0;

		/**
		 * The view type count is the largest type any item reports plus one; types 0, 1 and 2 give
		 * 3, which keeps every type below the count as the list requires. Types are read at
		 * position 0 because every item here returns a constant.
		 */
		public Adapter(List<Item> list) {
			// A null list leaves the type count at 0 and shows no rows.
			if (list == null) {
				mList = new ArrayList<Item>();
			} else {
				mList = list;

				int count;
				for (Item item : mList) {
					count = item.getItemViewType(0);
					if (mViewTypeCount < count) {
						mViewTypeCount = count;
					}
				}
				++mViewTypeCount;
			}
		}

		@Override
		public int getItemViewType(int position) {
			return mList.get(position).getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mViewTypeCount;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled. Each type inflates a single layout, so
			// a recycled row always has the views that setContent looks up, and content is rebound
			// every time.
			if (convertView == null) {
				convertView = mList.get(position).getRootView();
			}

			mList.get(position).setContent(convertView);

			return convertView;
		}

	}

	/**
	 * Rows that can warm the image loader before they are shown; loadData calls preCache on each
	 * of them.
	 */
	private abstract class ItemPreCache extends Item {
		private ItemPreCache() {
		}

		abstract void preCache();
	}

	/**
	 * Opens the theme app. Subclasses reuse its layout and type 0, and change the label, the icon
	 * or the target.
	 */
	private class ItemThemeCenter extends Item {

		private ItemThemeCenter() {
		}

		@Override
		int getItemViewType(int position) {
			return 0;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_theme_center,
					null);
		}

		@Override
		void setContent(View rootView) {
			((ImageView) rootView.findViewById(R.id.menu_function_icon))
					.setImageResource(R.drawable.menu_list_item_theme_center);
			((TextView) rootView.findViewById(R.id.menu_function_name))
					.setText(R.string.theme_center);
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Depending on SettingsValue.getCurentVersionName, the app is started either by action
			// with an external-invoke extra or through its loading activity.
			if(SettingsValue.getCurentVersionName(mContext, "com.lenovo.themecenter")){
				intent.setAction("com.lenovo.themecenter.main");
				intent.putExtra("invoke_external", true);
			} else {
				intent.setComponent(new ComponentName("com.lenovo.themecenter",
						"com.lenovo.themecenter.LoadingActivity"));
			}

			if ("com.lenovo.launcher.action.THEME_SETTING".equals(intent.getAction())) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			// exitEditMode runs before the start, so the menu closes even when the start then
			// fails and the error is only logged.
			try {
				exitEditMode();
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same row as the theme entry, but it opens the phone theme settings by action, single-top in
	 * a new task.
	 */
	private class ItemThemeCenterTheme extends ItemThemeCenter {

		private ItemThemeCenterTheme() {
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Intent intent = new Intent(
					"com.lenovo.launcher.action.THEME_SETTING_PHONE");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				exitEditMode();
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wallpaper-settings entry used when the theme app is missing; it has its own icon and label
	 * and starts by action.
	 */
	private class ItemThemeCenterWallpaper extends ItemThemeCenter {

		private ItemThemeCenterWallpaper() {
		}

		@Override
		void setContent(View rootView) {
			((ImageView) rootView.findViewById(R.id.menu_function_icon))
					.setImageResource(R.drawable.menu_list_item_theme_center_wallpaper);
			((TextView) rootView.findViewById(R.id.menu_function_name))
					.setText(R.string.title_bar_custom_wallpaper);
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Intent intent = new Intent(
					"com.lenovo.launcher.action.WALLPAPER_SETTING_PHONE");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				exitEditMode();
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lite variant: keeps the wallpaper-settings row's look but starts the theme app's wallpaper
	 * action.
	 */
	private class ItemThemeCenterWallpaperLite extends ItemThemeCenterWallpaper {

		private ItemThemeCenterWallpaperLite() {
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Intent intent = new Intent(
					"com.lenovo.themecenter.action.wallpaperex");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				exitEditMode();
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cycles the current wallpaper through four blur levels. The wallpaper on screen is judged to
	 * be this class's own output by comparing its corner signature with the saved one; a mismatch
	 * means it was changed elsewhere, and the level falls back to 0.
	 */
	private class ItemBlurWallpaper extends Item {

		private ItemBlurWallpaper() {
		}

		@Override
		int getItemViewType(int position) {
			return 0;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_theme_center,
					null);
		}

		@Override
		synchronized void setContent(final View rootView) {
			final ImageView blurIcon = (ImageView) rootView
					.findViewById(R.id.menu_function_icon);

			// The check runs in a runnable 10 ms later, after the stored level's icon below has
			// been shown. If the wallpaper no longer matches the saved signature, the level is
			// reset to 0 and the icon is redrawn.
			blurIcon.postDelayed(new Runnable() {

				@Override
				public void run() {
					int blurState = getBlurState(mContext);
					if (blurState != BLUR_STATE_0
							&& !isEqualWallpaper(mContext,
									mWallpaperManager.getBitmap())) {
						blurState = saveBlurState(mContext, BLUR_STATE_0);
					}

					blurIcon.setImageResource(getBlurWallpaperIcon(blurState));
					Launcher.clearWallpaperCache(mWallpaperManager);
				}
			}, 10);
			blurIcon.setImageResource(getBlurWallpaperIcon(getBlurState(mContext)));
			((TextView) rootView.findViewById(R.id.menu_function_name))
					.setText(R.string.blur_wallpaper);
		}

		/**
		 * Advances the level by one, wrapping from 3 back to 0. Starting from 0 it captures the
		 * wallpaper as the source; arriving at 0 it restores the unblurred wallpaper. If the
		 * wallpaper was changed elsewhere, the temp copy and the signature are dropped and the
		 * level counts as 0, so the first click gives level 1 of the new wallpaper.
		 */
		@Override
		synchronized void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			final Bitmap wallpaper = mWallpaperManager.getBitmap();
			boolean wallpaperChanged = !isEqualWallpaper(mContext, wallpaper);
			int blurState;
			if (wallpaperChanged) {
				// When wallpaper is changed, and at this meaning, the wallpaper
				// is not blur.
				blurState = saveBlurState(mContext, BLUR_STATE_0);
			} else {
				// Get blur state from preference.
				blurState = getBlurState(mContext);
			}

			if (wallpaperChanged) {
				// Clear wallpaper temp first.
				clearWallpaperTemp(mContext);
				// Clear wallpaper sign.
				clearWallpaperSign(mContext);
			}

			// At level 0 the wallpaper on screen is the unblurred source. A recorded current file
			// or resource that no longer matches it is forgotten, so a later restore won't bring
			// back a stale choice; lookup failures are ignored.
			if (blurState == BLUR_STATE_0) {
				try {
					// The recorded current wallpaper may no longer be the one applied.
					if (sCurrentWallpaperFile != null) {
						if (!isEqualWallpaper(wallpaper,
								BitmapFactory
										.decodeFile(sCurrentWallpaperFile))) {
							clearCurrentWallpaper(mContext);
						}
					}
					if (sCurrentWallpaperResId > 0) {
						final Resources resources = mContext
								.getPackageManager().getResourcesForApplication(
										mWallpaperPackage);
						if (!isEqualWallpaper(
								wallpaper,
								BitmapFactory.decodeResource(resources,
										sCurrentWallpaperResId))) {
							clearCurrentWallpaper(mContext);
						}
					}
				} catch (Exception e) {
				}
				sWallpaperTemp = wallpaper;
				// The temp file is written only when it is absent. A wallpaper changed elsewhere
				// had it deleted above, so it is rewritten from the new source.
				if(!getWallpaperTempFile(mContext).exists()) {
					saveWallpaperTemp(mContext, sWallpaperTemp);
				}
			}
			// Cycle: 0 to 1 to 2 to 3 and back to 0.
			blurState++;
			blurState %= 4;

			Log.d("", "Robin - blurState=" + blurState);
			try {
				// Restore order at level 0: the recorded file, then the recorded resource, then
				// the temp file, then the in-memory source. Each success saves a signature, so the
				// next click sees the wallpaper as unchanged.
				if (blurState == BLUR_STATE_0) {
					boolean wallpaperSetted = false;

					if (sCurrentWallpaperFile != null) {
						try {
							final FileInputStream fis = new FileInputStream(
									sCurrentWallpaperFile);
							WallpaperCropActivity
									.resetSuggestWallpaperDimension(mWallpaperManager);
							mWallpaperManager.setStream(fis);
							fis.close();
							saveWallpaperSign(
									mContext,
									BitmapFactory
											.decodeFile(sCurrentWallpaperFile));
							wallpaperSetted = true;

							Log.d("", "Robin - Set wallpaper "
									+ sCurrentWallpaperFile);
						} catch (IOException e) {
						}
					} else if (sCurrentWallpaperResId > 0) {
						try {
							final Resources resources = mContext
									.getPackageManager().getResourcesForApplication(
											mWallpaperPackage);
							InputStream inputStream = resources
									.openRawResource(sCurrentWallpaperResId);

							WallpaperCropActivity
									.resetSuggestWallpaperDimension(mWallpaperManager);
							mWallpaperManager.setStream(inputStream);
							inputStream.close();
							saveWallpaperSign(
									mContext,
									BitmapFactory.decodeResource(resources,
											sCurrentWallpaperResId));
							wallpaperSetted = true;

							Log.d("", "Robin - Set wallpaper "
									+ sCurrentWallpaperResId);
						} catch (PackageManager.NameNotFoundException e) {
						} catch (IOException e) {
						}
					}
					if (!wallpaperSetted) {
						final File wallpaperTempFile = getWallpaperTempFile(mContext);
						if (wallpaperTempFile.exists()) {
							FileInputStream fis = null;
							try {
								WallpaperCropActivity
										.resetSuggestWallpaperDimension(mWallpaperManager);
								fis = new FileInputStream(wallpaperTempFile);
								mWallpaperManager.setStream(fis);
								saveWallpaperSign(
										mContext,
										BitmapFactory
												.decodeFile(wallpaperTempFile
														.getPath()));
							} finally {
								if (fis != null) {
									fis.close();
								}
							}
						} else {
							if (sWallpaperTemp != null) {
								mWallpaperManager.setBitmap(sWallpaperTemp);
								saveWallpaperSign(mContext, sWallpaperTemp);
							}
						}
					}
				} else {
					// After a process restart the static source is null, so it is read back from
					// the temp file.
					if (sWallpaperTemp == null) {
						sWallpaperTemp = readWallpaperTemp(mContext);
					}
					// Levels 1, 2 and 3 use blur radii 6, 12 and 24.
					Bitmap blurWallpaper = getBlurWallpaper(blurState);
					// Always use the suggested dimensions.
					boolean scrollable = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && (sWallpaperTemp
							.getWidth() > getResources().getDisplayMetrics().widthPixels));
					scrollable = false;
					if (scrollable) {
						blurWallpaper = scaleWallpaperToScroll(blurWallpaper);
						mWallpaperManager.suggestDesiredDimensions(
								sWallpaperTemp.getWidth(),
								sWallpaperTemp.getHeight());
						blurWallpaper = setWallpaper(mWallpaperManager,
								blurWallpaper);
					} else {
						// Desired dimensions come from the unblurred source, not from the smaller
						// blurred bitmap.
						mWallpaperManager.suggestDesiredDimensions(
								sWallpaperTemp.getWidth(),
								sWallpaperTemp.getHeight());
						mWallpaperManager.setBitmap(blurWallpaper);
					}
					// Saving the blurred bitmap's signature is what lets the next click treat the
					// wallpaper as unchanged and keep cycling.
					saveWallpaperSign(mContext, blurWallpaper);
				}
				// The level is stored only after the set succeeds, so on an exception the saved
				// level stays as it was and a toast reports the failure.
				Reaper.processReaper(mContext, "GAUSSIAN_WALLPAPER", "GAUSSIAN_WALLPAPER", "" + blurState,-1);
				saveBlurState(mContext, blurState);

				((ImageView) view.findViewById(R.id.menu_function_icon))
						.setImageResource(getBlurWallpaperIcon(blurState));
				mWallpaperSetFlag = true;

				Launcher.startWallpaperScale(true);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Failed to blur wallpaper");
				mLauncher.showMessageToast(R.string.msg_blur_wallpaper_failed);
			}

			// Runs on both success and failure.
			Launcher.clearWallpaperCache(mWallpaperManager);
		}
	}

	/**
	 * Blur levels; 0 means unblurred.
	 */
	private static final int BLUR_STATE_0 = 0;
	private static final int BLUR_STATE_1 = 1;
	private static final int BLUR_STATE_2 = 2;
	private static final int BLUR_STATE_3 = 3;
	private PicassoHelper mPicassoHelper;

	/**
	 * Any value other than 1 to 3 maps to the off icon.
	 */
	private int getBlurWallpaperIcon(int blurState) {
		int iconId = R.drawable.blur_wallpaper_off;
		if (blurState == BLUR_STATE_1) {
			iconId = R.drawable.blur_wallpaper_1;
		} else if (blurState == BLUR_STATE_2) {
			iconId = R.drawable.blur_wallpaper_2;
		} else if (blurState == BLUR_STATE_3) {
			iconId = R.drawable.blur_wallpaper_3;
		}

		return iconId;
	}

	/**
	 * Level 1 uses radius 6, level 2 uses 12, and any other value uses 24.
	 */
	private Bitmap getBlurWallpaper(int blurState) {
		Bitmap blurWallpaper;
		if (blurState == BLUR_STATE_1) {
			blurWallpaper = blurWallpaper(sWallpaperTemp, 6);
		} else if (blurState == BLUR_STATE_2) {
			blurWallpaper = blurWallpaper(sWallpaperTemp, 12);
		} else {
			blurWallpaper = blurWallpaper(sWallpaperTemp, 24);
		}
		return blurWallpaper;
	}

	/**
	 * Rescales to a fixed width of 1280, keeping the aspect ratio: a 108x192 bitmap becomes
	 * 1280x2275, since 1280/108*192 is about 2275.6 and the cast truncates it. Bitmap filtering
	 * smooths the upscale.
	 */
	private Bitmap scaleWallpaperToScroll(Bitmap blurWallpaper) {
		RectF src_rect = new RectF(0f, 0f, blurWallpaper.getWidth(),
				blurWallpaper.getHeight());
		int desireWidth = 1280;
		int desireHeight = (int) (1.0f * desireWidth / blurWallpaper.getWidth() * blurWallpaper
				.getHeight());
		RectF dst_rect = new RectF(0f, 0f, desireWidth, desireHeight);

		Log.d("", "Robin - dstRect=" + dst_rect);
		Matrix m = new Matrix();
		m.setRectToRect(src_rect, dst_rect, Matrix.ScaleToFit.FILL);
		Bitmap tmp = Bitmap.createBitmap(desireWidth, desireHeight,
				Bitmap.Config.ARGB_8888);
		if (tmp != null) {
			Canvas c = new Canvas(tmp);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			c.drawBitmap(blurWallpaper, m, paint);
			blurWallpaper = tmp;
		}
		return blurWallpaper;
	}

	/**
	 * Sets the wallpaper from a JPEG at quality 100 and returns the bitmap decoded from those same
	 * bytes, so a signature taken from the result matches what was set. On a compression or write
	 * failure the input bitmap is returned.
	 */
	private static Bitmap setWallpaper(WallpaperManager wallpaperManager,
			Bitmap wallpaper) {
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);

		if (wallpaper.compress(Bitmap.CompressFormat.JPEG, 100, tmpOut)) {
			final byte[] outByteArray;
			try {
				outByteArray = tmpOut.toByteArray();
				Log.d("", "Robin - Set wallpaper");
				wallpaperManager.setStream(new ByteArrayInputStream(
						outByteArray));
				wallpaper = BitmapFactory.decodeByteArray(outByteArray, 0,
						outByteArray.length);
			} catch (IOException e) {
				Log.w("", "cannot write stream to wallpaper", e);
			}
		} else {
			Log.w("", "cannot compress bitmap");
		}
		return wallpaper;
	}

	/**
	 * Divides the width by the factor from getBlurScale before blurring; radius 12 with factor 10
	 * turns a 1080-wide source into 108 wide, which is then blurred at radius 12. The downscaled
	 * copy is recycled in finally, even when blurring throws.
	 */
	private Bitmap blurWallpaper(Bitmap source, int blurRadius) {

		Bitmap blurWallpaper = null;
		Bitmap scaledWallpaper = null;
		try {
			final float blurScale = 1 / getBlurScale(blurRadius);

			scaledWallpaper = ScalingUtilities.createScaledBitmapByWidth(
					source, (int) (source.getWidth() * blurScale), ScalingUtilities.ScalingLogic.CROP);

			blurWallpaper = Blur.fastblur(mContext, scaledWallpaper, blurRadius);
		} finally {
			if (scaledWallpaper != null) {
				scaledWallpaper.recycle();
			}
		}

		return blurWallpaper;
	}

	/**
	 * Divisor applied to the source width before blurring: radii 6, 12 and 24 all give 10, and any
	 * other radius gives 1.
	 */
	protected static float getBlurScale(int blurRadius) {
		float blurScale = 1;
		if (blurRadius == 6) {
			blurScale = 10;
		} else if (blurRadius == 12) {
			blurScale = 10;
		} else if (blurRadius == 24) {
			blurScale = 10;
		}
		return blurScale;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap readWallpaperTemp(Context context) {
		final File wallpaperTempFile = getWallpaperTempFile(context);
		return BitmapFactory.decodeFile(wallpaperTempFile
				.getPath());
	}

	/**
	 * Clears both the in-memory source and its file, so the next blur start recaptures them.
	 */
	public static void clearWallpaperTemp(Context context) {
		sWallpaperTemp = null;
		clearWallpaperFileTemp(context);
	}

	/**
	 * Kept in the app's private files directory, so it survives a process restart and
	 * readWallpaperTemp can reload it.
	 */
	public static File getWallpaperTempFile(Context context) {
		return new File(context.getFilesDir(), WALLPAPER_TEMP);
	}

	public static void clearWallpaperFileTemp(Context context) {
		final File wallpaperTempFile = getWallpaperTempFile(context);
		if (wallpaperTempFile.exists()) {
			wallpaperTempFile.delete();
		}
	}

	private static void saveWallpaperTemp(Context context, Bitmap wallpaper) {
		saveBitmap(wallpaper, getWallpaperTempFile(context));
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100, creating any missing parent folders and
	 * replacing an existing file.
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			File pf = file.getParentFile();

			if (pf != null && !pf.exists()) {
				pf.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			out = new FileOutputStream(file);
			if (out != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			}
		} catch (Exception e) {
			new RuntimeException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A BitmapDrawable's own bitmap is returned as is. Other drawables are drawn into a new
	 * ARGB_8888 bitmap at their intrinsic size, and a non-positive size (as a colour drawable
	 * reports) is raised to 1, so createBitmap never receives zero.
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// Draw the drawable into a new bitmap of at least 1x1
		int width = drawable.getIntrinsicWidth();
		if (width <= 0) {
			width = 1;
		}

		int height = drawable.getIntrinsicHeight();
		if (height <= 0) {
			height = 1;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * A missing preference reads as level 0.
	 */
	public static int getBlurState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_BLUR_STATE, BLUR_STATE_0);
	}

	/**
	 * commit writes synchronously; the level is returned so that callers can assign and store it
	 * in one step.
	 */
	public static int saveBlurState(Context context, int blurState) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(KEY_BLUR_STATE, blurState).commit();
		return blurState;
	}

	/**
	 * Signature built from the four corner pixels as signed ARGB ints, comma separated, in the
	 * order top-left, top-right, bottom-left, bottom-right. Opaque white corners give
	 * "-1,-1,-1,-1". The bitmap must be at least 1x1.
	 */
	public static String getWallpaperSign(Bitmap wallpaper) {
		final StringBuilder sign = new StringBuilder();
		sign.append(wallpaper.getPixel(0, 0))
				.append(',')
				.append(wallpaper.getPixel(wallpaper.getWidth() - 1, 0))
				.append(',')
				.append(wallpaper.getPixel(0, wallpaper.getHeight() - 1))
				.append(',')
				.append(wallpaper.getPixel(wallpaper.getWidth() - 1,
						wallpaper.getHeight() - 1));
		return sign.toString();
	}

	public static void saveWallpaperSign(Context context, Bitmap wallpaper) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(KEY_WALLPAPER_SIGN, getWallpaperSign(wallpaper))
				.commit();
	}

	/**
	 * Signature of the wallpaper this class last set; empty when none has been saved.
	 */
	public static String getWallpaperSign(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				KEY_WALLPAPER_SIGN, "");
	}

	/**
	 * Once it is removed, isEqualWallpaper(Context, Bitmap) returns false until a new signature is
	 * saved.
	 */
	public static void clearWallpaperSign(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(KEY_WALLPAPER_SIGN).commit();
	}

	/**
	 * Separate signature for the cache snapshot; isEqualCacheWallpaper compares it by exact string
	 * equality rather than by hue.
	 */
	public static void saveCacheWallpaperSign(Context context, Bitmap wallpaper) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString(KEY_CACHE_WALLPAPER_SIGN, getWallpaperSign(wallpaper))
				.commit();
	}

	public static String getCacheWallpaperSign(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_CACHE_WALLPAPER_SIGN, "");
	}

	public static void clearCacheWallpaperSign(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(KEY_CACHE_WALLPAPER_SIGN).commit();
	}

	/**
	 * With no saved signature the result is false. Otherwise both signatures are split on commas
	 * and compared corner by corner by hue.
	 */
	public static boolean isEqualWallpaper(Context context, Bitmap wallpaper) {
		final String savedSign = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						KEY_WALLPAPER_SIGN, "");
		boolean wallpaperEquals = false;
		if (!TextUtils.isEmpty(savedSign)) {
			final String wallpaperSign = getWallpaperSign(wallpaper);

			final Pattern spliter = Pattern.compile(",");
			if (!TextUtils.isEmpty(savedSign) && !TextUtils.isEmpty(wallpaperSign)) {
				wallpaperEquals = isEqualWallpaper(spliter.split(savedSign),
						spliter.split(wallpaperSign));
			}
			Log.d("", "Robin - savedSign=" + savedSign);
			Log.d("", "Robin - wallpaperSign=" + wallpaperSign);
			Log.d("", "Robin - wallpaperEquals=" + wallpaperEquals);
		}

		return wallpaperEquals;
	}

	/**
	 * Compares two bitmaps by the hues of their corners; both must be non-null, since their pixels
	 * are read directly.
	 */
	public static boolean isEqualWallpaper(Bitmap wallpaper1, Bitmap wallpaper2) {
		String wallpaperSign1 = getWallpaperSign(wallpaper1);
		String wallpaperSign2 = getWallpaperSign(wallpaper2);
		boolean wallpaperEquals = false;
		final Pattern spliter = Pattern.compile(",");
		if (!TextUtils.isEmpty(wallpaperSign1) && !TextUtils.isEmpty(wallpaperSign2)) {
			wallpaperEquals = isEqualWallpaper(spliter.split(wallpaperSign1),
					spliter.split(wallpaperSign2));
		}
		Log.d("", "Robin - wallpaperSign1=" + wallpaperSign1);
		Log.d("", "Robin - wallpaperSign2=" + wallpaperSign2);
		Log.d("", "Robin - wallpaperEquals=" + wallpaperEquals);
		return wallpaperEquals;
	}

	/**
	 * Requires an exact match of the full signature. An empty cached signature never matches,
	 * which forces a new snapshot.
	 */
	public static boolean isEqualCacheWallpaper(Bitmap wallpaper, String cacheWallpaperSign) {
		String wallpaperSign = getWallpaperSign(wallpaper);
		boolean wallpaperEquals = false;
		if (!TextUtils.isEmpty(wallpaperSign) && !TextUtils.isEmpty(cacheWallpaperSign)) {
			wallpaperEquals = wallpaperSign.equals(cacheWallpaperSign);
		}
		Log.d("", "Robin - wallpaper Sign=" + wallpaperSign);
		Log.d("", "Robin - cacheWallpaperSign=" + cacheWallpaperSign);
		Log.d("", "Robin - wallpaperEquals=" + wallpaperEquals);
		return wallpaperEquals;
	}

	/** Hue of the colour, 0 to 360 (Color.hue is not public API; colorToHSV gives the same). */
	private static float hue(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	/**
	 * Walks the shorter array and fails at the first corner whose hues differ by more than 0.05
	 * degrees; hues 120.00 and 120.03 still match. Only hue is compared, so differences in
	 * saturation or brightness alone don't count. Non-numeric entries throw NumberFormatException.
	 */
	public static boolean isEqualWallpaper(String[] pixels1, String[] pixels2) {
		boolean equals = true;
		for (int i = 0; i < pixels1.length && i < pixels2.length; ++i) {
			final float hue1 = hue(Integer.parseInt(pixels1[i]));
			final float hue2 = hue(Integer.parseInt(pixels2[i]));
			Log.d("", "Robin - hue1=" + hue1 + "|hue2=" + hue2);
			if (Math.abs(hue1 - hue2) > 0.05f) {
				equals = false;
				break;
			}
		}
		return equals;
	}

	private int getRandom() {
		final Random random = new Random();
		int next = random.nextInt(mRandomWallpapers.size() - 1);
		if (mCurrent == next) {
			mCurrent = (mCurrent + 1) / (mRandomWallpapers.size() - 1);
		} else {
			mCurrent = next;
		}
		return mCurrent;
	}

	/**
	 * Restore entry showing the launcher's thumbnail of the wallpaper at load time; tapping it
	 * puts back the cache snapshot.
	 */
	private class ItemWallpaperDefault extends Item {

		private Bitmap mIcon;

		/**
		 * Each construction starts a new cache thread and replaces the field that the dialog and
		 * the tap handler check.
		 */
		public ItemWallpaperDefault() {
			mCacheWallpaperThread = new CacheWallpaperThread(mContext);
			mCacheWallpaperThread.start();
			mIcon = Launcher.getWallpaperThumbnail();
		}

		@Override
		int getItemViewType(int position) {
			return 1;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_wallpaper,
					null);
		}

		@Override
		void setContent(View rootView) {
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.menu_function_icon);
			imageView.setImageBitmap(mIcon);
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// While the snapshot is still being written, the thread is asked to restore once it
			// finishes; otherwise the restore runs at once.
			if (mCacheWallpaperThread.isAlive()) {
				mCacheWallpaperThread.setResetFlag();
			} else {
				resetWallpaper();
			}

		}

	}

	private class ItemWallpaperApk extends ItemPreCache {

		private final int mResourceId;

		private ItemWallpaperApk(int id) {
			mResourceId = id;
		}

		@Override
		int getItemViewType(int position) {
			return 1;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_wallpaper,
					null);
		}

		@Override
		void setContent(View rootView) {
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.menu_function_icon);
			mPicassoHelper
					.getPicasso()
					.load(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
							+ "://" + mWallpaperPackage + "/drawable/"
							+ mResourceId))
					.resizeDimen(R.dimen.menu_list_icon_width,
							R.dimen.menu_list_icon_width).into(imageView);

		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Streams the raw drawable into WallpaperManager, then records its id as current,
			// which also drops the blur signature. refresh and the scale animation run even when
			// setting the wallpaper failed.
			try {
				final Resources res = getContext().getPackageManager()
						.getResourcesForApplication(mWallpaperPackage);
				InputStream is = res.openRawResource(mResourceId);
				WallpaperCropActivity
						.resetSuggestWallpaperDimension(mWallpaperManager);
				mWallpaperManager.setStream(is);
				is.close();

				setCurrentWallpaperResId(getContext(), mResourceId);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			refresh();
			Launcher.startWallpaperScale(true);

		}

		/**
		 * fetch warms the loader's cache with the same URI and size as setContent, so the later
		 * into call can be served from it.
		 */
		@Override
		void preCache() {
			mPicassoHelper
					.getPicasso()
					.load(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
							+ "://" + mWallpaperPackage + "/drawable/"
							+ mResourceId))
					.resizeDimen(R.dimen.menu_list_icon_width,
							R.dimen.menu_list_icon_width).fetch();
		}

	}

	private class ItemWallpaperFile extends ItemPreCache {

		private final String mPath;

		private ItemWallpaperFile(String path) {
			mPath = path;
		}

		@Override
		int getItemViewType(int position) {
			return 1;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_wallpaper,
					null);
		}

		@Override
		void setContent(View rootView) {
			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.menu_function_icon);

			mPicassoHelper
					.getPicasso()
					.load(new File(mPath))
					.resizeDimen(R.dimen.menu_list_icon_width,
							R.dimen.menu_list_icon_width).into(imageView);

		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Same flow as the apk item but from a file path, recorded through
			// setCurrentWallpaperFile. A missing file raises FileNotFoundException, an IOException
			// that is only logged.
			try {
				final FileInputStream fis = new FileInputStream(mPath);
				WallpaperCropActivity
						.resetSuggestWallpaperDimension(mWallpaperManager);
				mWallpaperManager.setStream(fis);
				fis.close();
				setCurrentWallpaperFile(getContext(), mPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			refresh();
			Launcher.startWallpaperScale(true);

		}

		@Override
		void preCache() {
			mPicassoHelper
					.getPicasso()
					.load(new File(mPath))
					.resizeDimen(R.dimen.menu_list_icon_width,
							R.dimen.menu_list_icon_width).fetch();
		}
	}


	/**
	 * Type 2 keeps these rows apart from the other rows that use the theme layout. A tap passes
	 * the launcher a preference key, the list view and the item label for its network check.
	 */
	private class ItemRandomWallpaper extends Item {
		private static final String KEY_ALWAYS_USE_MOBILE=  "random_wallpaper_use_mobile";

		private ItemRandomWallpaper() {
		}

		@Override
		int getItemViewType(int position) {
			return 2;
		}

		@Override
		View getRootView() {
			return View.inflate(mLauncher, R.layout.menu_list_item_theme_center,
					null);
		}

		@Override
		void setContent(View rootView) {
			((ImageView) rootView.findViewById(R.id.menu_function_icon))
					.setImageResource(R.drawable.menu_list_item_random_wallpaper);
			((TextView) rootView.findViewById(R.id.menu_function_name))
					.setText(R.string.menu_item_random_wallpaper);
		}

		@Override
		void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mLauncher != null) {
				mLauncher.checkNetwork(KEY_ALWAYS_USE_MOBILE,
										mListView,
										getResources().getString(R.string.menu_item_random_wallpaper));
			}
		}
	}

	/**
	 * Saves the wallpaper as the cache PNG together with its signature, skipping the write when
	 * the existing file already matches. Afterwards it runs a restore if one was requested while
	 * it was writing.
	 */
	private class CacheWallpaperThread extends Thread {

		private boolean mResetFlag = false;
		private Context mContext;

		public CacheWallpaperThread(Context context) {
			mContext = context;
		}

		public void setResetFlag() {
			mResetFlag = true;
		}

		@Override
		public void run() {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(mContext);
			Bitmap wallpaper = wallpaperManager.getBitmap();
			if (wallpaper == null) return; // no bitmap wallpaper: nothing to cache
			// A stale snapshot whose signature no longer matches the wallpaper is deleted before a
			// new one is written. A missing one (the app cache cleared) drops the signature too.
			if (!getCacheWallpaperFile().exists()
					|| !isEqualCacheWallpaper(wallpaper, getCacheWallpaperSign(mContext))) {
				deleteCacheWallpaperFile();
				clearCacheWallpaperSign(mContext);
			}
			synchronized (this) {
				FileOutputStream fos = null;
				Log.d("", "Robin - CacheWallpaperThread - Start cache wallpaper");

				final File cacheFile = getCacheWallpaperFile();
				try {
					// createNewFile does nothing for an existing file; if creation fails, the
					// snapshot is abandoned.
					cacheFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
				try {
					// An unchanged wallpaper leaves the existing file untouched; for a changed one
					// the signature is saved before the file is written.
					if (!isEqualCacheWallpaper(wallpaper, getCacheWallpaperSign(mContext))) {
						saveCacheWallpaperSign(mContext, wallpaper);
						fos = new FileOutputStream(cacheFile);
						sPreWallpaperFos = fos;
						wallpaper.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}

					// The reset check runs under the file lock, so a deletion can't interleave
					// with it. If the file is missing by this point, its signature is dropped so
					// the next run rewrites it.
					synchronized (CACHE_WALLPAPER_FILE) {
						if (getCacheWallpaperFile().exists()) {
							if (mResetFlag) {
								resetWallpaper();
							}
						}else {
							clearCacheWallpaperSign(mContext);
						}
					}
				} catch (IOException e) {
					Log.e("", "Robin - CacheWallpaperThread - Get exception when cache wallpaper");
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					// Runs in every case, after the stream is closed.
					Launcher.clearWallpaperCache(wallpaperManager);
				}
				Log.d("", "Robin - CacheWallpaperThread - End cache wallpaper");
			}
		}
	}

	/**
	 * Double-checked lazy creation. The first call needs Launcher.getLauncher() for the cache
	 * directory, and later calls return the same File.
	 */
	public static File getCacheWallpaperFile() {
		if (CACHE_WALLPAPER_FILE.get() != null)
			return CACHE_WALLPAPER_FILE.get();
		synchronized (CACHE_WALLPAPER_FILE) {
			if (CACHE_WALLPAPER_FILE.get() == null) {
				CACHE_WALLPAPER_FILE.set(new File(Launcher.getLauncher()
						.getCacheDir(), "cacheWallpaper.png"));
			}
		}
		return CACHE_WALLPAPER_FILE.get();
	}

	/**
	 * Closes any stream the thread may still be writing before deleting the file, under the same
	 * lock as the thread's reset check.
	 */
	private static void deleteCacheWallpaperFile() {
		synchronized (CACHE_WALLPAPER_FILE) {
			if (sPreWallpaperFos != null) {
				try {
					sPreWallpaperFos.close();
				} catch (IOException ex) {

				}
			}
			final boolean result = getCacheWallpaperFile().delete();
			Log.d("", "Robin - CacheWallpaper delete result is " + result);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the source bitmap when the panel leaves the window.
		sWallpaperTemp = null;
	}

	/**
	 * Applies a random file from the find folder without repeats. The name list is filled only
	 * when empty, and each applied name is removed, so every file is used once before the folder
	 * is rescanned. An empty or missing folder returns false, and any failure clears the list so
	 * the next call rescans. The choice is not recorded as the current wallpaper.
	 */
	public static boolean changeLocalWallpaper(Context context) {
		boolean success = false;

		try {
			final Random random = new Random();
			if (sLocalFindWallpaper.isEmpty()) {
				String[] wallpapers = new File(WALLPAPER_FIND_DIR).list();
				if (wallpapers != null && wallpapers.length != 0) {
					sLocalFindWallpaper.addAll(Arrays.asList(wallpapers));
				} else {
					return success;
				}
			}

			// nextInt(size) returns 0 to size-1; with three names left it picks index 0, 1 or 2.
			int next = random.nextInt(sLocalFindWallpaper.size());
			String url = sLocalFindWallpaper.get(next);
			Log.d(TAG, "changeLocalWallpaper = " + url);

			FileInputStream fis = new FileInputStream(WALLPAPER_FIND_DIR + url);
			WallpaperManager wm = WallpaperManager.getInstance(context);
			WallpaperCropActivity.resetSuggestWallpaperDimension(wm);
			wm.setStream(fis);
			fis.close();
			sLocalFindWallpaper.remove(next);
			success = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			sLocalFindWallpaper.clear();
		}

		return success;
	}

	public static String getCurrentWallpaperFile() {
		return sCurrentWallpaperFile;
	}

	/**
	 * Replaces the file choice and clears the resource choice, both in memory and in preferences.
	 * Removing the saved signature makes the blur item treat the next wallpaper as changed.
	 */
	public static void setCurrentWallpaperFile(Context context,
			String currentWallpaperFile) {
		sCurrentWallpaperFile = currentWallpaperFile;
		sCurrentWallpaperResId = 0;
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putString(KEY_CURRENT_WALLPAPER, currentWallpaperFile)
				.remove(KEY_WALLPAPER_SIGN).commit();
	}

	public static int getCurrentWallpaperResId() {
		return sCurrentWallpaperResId;
	}

	/**
	 * Stored as decimal text so the static initializer can tell it apart from a path by parsing
	 * it.
	 */
	public static void setCurrentWallpaperResId(Context context,
			Integer currentWallpaperResId) {
		sCurrentWallpaperResId = currentWallpaperResId;
		sCurrentWallpaperFile = null;
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putString(KEY_CURRENT_WALLPAPER,
						currentWallpaperResId.toString())
				.remove(KEY_WALLPAPER_SIGN).commit();
	}

	/**
	 * Returns the path as a String, the resource id as an Integer, or null when neither is set.
	 */
	public static Object getCurrentWallpaper() {
		return sCurrentWallpaperFile != null ? sCurrentWallpaperFile
				: (sCurrentWallpaperResId > 0 ? sCurrentWallpaperResId : null);
	}

	/**
	 * Forgets both choices, so the blur restore falls back to the temp copy.
	 */
	public static void clearCurrentWallpaper(Context context) {
		sCurrentWallpaperFile = null;
		sCurrentWallpaperResId = 0;

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(KEY_CURRENT_WALLPAPER).commit();
	}
}
