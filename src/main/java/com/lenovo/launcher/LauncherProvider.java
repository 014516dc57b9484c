package com.lenovo.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.launcher.LauncherSettings.Favorites;
import com.lenovo.launcher.config.ProviderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's database: the favorites (everything placed on the home screen), the workspace
 * screens, the folder history and the folder titles per locale. On the first load after the
 * database was created, the default layout (assets/profile/apps_config.xml) is imported through
 * AppsConfigReader.
 */
public class LauncherProvider extends ContentProvider {
	private static final String TAG = "Launcher.LauncherProvider";
	private static final boolean LOGD = false;

	private static final String DATABASE_NAME = "launcher.db";
	private static final int DATABASE_VERSION = 1;

	static final String AUTHORITY = ProviderConfig.AUTHORITY;

	static final String PREFERENCES_NAME = "com.lenovo.launcher.provider";

	/**
	 * Set when the database was created empty, cleared once the default layout was imported.
	 */
	static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";

	/**
	 * True when this process upgraded an existing database of an older version.
	 */
	private static boolean sIsOldDB = false;

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		LauncherAppState.setLauncherProvider(this);
		return true;
	}

	public static boolean isOldDB() {
		return sIsOldDB;
	}

	@Override
	public String getType(Uri uri) {
		SqlArguments args = new SqlArguments(uri, null, null);
		if (TextUtils.isEmpty(args.where)) {
			return "vnd.android.cursor.dir/" + args.table;
		} else {
			return "vnd.android.cursor.item/" + args.table;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(args.table);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor result = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Inserts one row. A row without an _id gets the next id of its table.
	 */
	private long dbInsertAndCheck(SQLiteDatabase db, String table, ContentValues values) {
		if (values == null) {
			throw new RuntimeException("Error: attempting to insert null values");
		}
		if (!values.containsKey(LauncherSettings.BaseLauncherColumns._ID)) {
			long id = mOpenHelper.generateNewId(table);
			if (id >= 0) {
				values.put(LauncherSettings.BaseLauncherColumns._ID, id);
			}
		}
		long rowId = db.insert(table, null, values);
		if (rowId >= 0) {
			mOpenHelper.noteId(table, rowId);
		}
		return rowId;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SqlArguments args = new SqlArguments(uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final long rowId = dbInsertAndCheck(db, args.table, new ContentValues(initialValues));
		if (rowId <= 0) {
			return null;
		}

		uri = ContentUris.withAppendedId(uri, rowId);
		sendNotify(uri);
		return uri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SqlArguments args = new SqlArguments(uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				if (values[i] == null) {
					continue;
				}
				if (dbInsertAndCheck(db, args.table, new ContentValues(values[i])) < 0) {
					return 0;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		sendNotify(uri);
		return values.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(args.table, args.where, args.args);
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(args.table, values, args.where, args.args);
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	private void sendNotify(Uri uri) {
		String notify = uri.getQueryParameter(LauncherSettings.PARAMETER_NOTIFY);
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	public long generateNewItemId() {
		return mOpenHelper.generateNewId(Favorites.TABLE_NAME);
	}

	/**
	 * Records id as handed out, so the next generated item id is after it.
	 */
	public void updateMaxItemId(long id) {
		mOpenHelper.noteId(Favorites.TABLE_NAME, id);
	}

	public long generateNewScreenId() {
		return mOpenHelper.generateNewId(LauncherSettings.WorkspaceScreens.TABLE_NAME);
	}

	public long generateNewHistoryId() {
		return mOpenHelper.generateNewId(LauncherSettings.FolderHistory.TABLE_NAME);
	}

	/**
	 * Stores the title a default-layout folder has in each locale (folder_id, country, title).
	 */
	public void bulkInsertFolderTitles(ContentValues[] values) {
		if (values == null || values.length == 0) {
			return;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (v != null) {
					db.insert(LauncherSettings.FolderTitles.TABLE_NAME, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Imports the default layout when the database was just created empty. The flag is cleared
	 * before the import, because the import ends by calling this method again.
	 * origWorkspaceResId is not used: the layout comes from apps_config.xml.
	 */
	synchronized public void loadDefaultFavoritesIfNecessary(int origWorkspaceResId) {
		// Opening the database creates it (and sets the flag) when it does not exist yet.
		mOpenHelper.getWritableDatabase();
		SharedPreferences sp = getPreferences();
		if (sp.getBoolean(EMPTY_DATABASE_CREATED, false)) {
			Log.d(TAG, "loading default workspace");
			sp.edit().remove(EMPTY_DATABASE_CREATED).commit();
			loadDefaultLayout();
		}
	}

	private void loadDefaultLayout() {
		Context context = getContext();
		int[] grid = getGridSize(context);
		IconCache iconCache = null;
		LauncherAppState app = LauncherAppState.getInstance();
		if (app != null) {
			iconCache = app.getIconCache();
		}
		if (iconCache == null) {
			Log.w(TAG, "no icon cache, default layout not imported");
			return;
		}
		ArrayList<AppInfo> apps = loadLaunchableApps(context, iconCache);
		AppsConfigReader reader = new AppsConfigReader(grid[0], grid[1], grid[2]);
		boolean loaded = false;
		try {
			loaded = reader.loadAppsConfig(context, apps);
		} catch (RuntimeException e) {
			Log.e(TAG, "default layout import failed", e);
		}
		Log.d(TAG, "default layout imported: " + loaded);
	}

	/**
	 * Imports the layout of a restored profile (the lbk's files/other/apps_config.xml, else the
	 * asset) into the favorites the restore has emptied. The database then holds a layout, so the
	 * loader's first-load import is dropped. False when nothing was imported.
	 */
	public synchronized boolean importLayoutFromProfile() {
		mOpenHelper.getWritableDatabase();
		getPreferences().edit().remove(EMPTY_DATABASE_CREATED).commit();
		Context context = getContext();
		LauncherAppState app;
		try {
			app = LauncherAppState.getInstance();
		} catch (IllegalStateException e) {
			// restored before any activity started (e.g. by a broadcast)
			LauncherAppState.setApplicationContext(context);
			app = LauncherAppState.getInstance();
		}
		IconCache iconCache = app.getIconCache();
		if (iconCache == null) {
			Log.w(TAG, "no icon cache, profile layout not imported");
			return false;
		}
		int[] grid = getGridSize(context);
		AppsConfigReader reader = new AppsConfigReader(grid[0], grid[1], grid[2]);
		return reader.loadAppsConfig(context, loadLaunchableApps(context, iconCache));
	}

	/**
	 * Columns, rows and hotseat size of the workspace grid: the device profile's when the grid
	 * was built, the resource values otherwise.
	 */
	private static int[] getGridSize(Context context) {
		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile profile = null;
		if (app != null && app.getDynamicGrid() != null) {
			profile = app.getDynamicGrid().getDeviceProfile();
		}
		if (profile != null) {
			return new int[] { profile.numColumns, profile.numRows, (int) profile.numHotseatIcons };
		}
		Resources res = context.getResources();
		return new int[] { res.getInteger(R.integer.workspace_apps_numcolumns),
				res.getInteger(R.integer.workspace_apps_numrows),
				res.getInteger(R.integer.hotseat_apps_numcolumns) };
	}

	/**
	 * Every activity of MAIN/LAUNCHER, as the default layout picks its apps from them.
	 */
	private static ArrayList<AppInfo> loadLaunchableApps(Context context, IconCache iconCache) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
		if (infos == null) {
			return apps;
		}
		HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		for (ResolveInfo info : infos) {
			if (info.activityInfo == null) {
				continue;
			}
			apps.add(new AppInfo(pm, info, iconCache, labelCache, false, false));
		}
		return apps;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context mContext;
		private final HashMap<String, Long> mMaxIds = new HashMap<String, Long>();

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (LOGD) Log.d(TAG, "creating new launcher database");
			createTables(db);
			synchronized (mMaxIds) {
				mMaxIds.clear();
			}
			setFlagEmptyDbCreated();
		}

		private void createTables(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " (" +
					"_id INTEGER PRIMARY KEY," +
					"title TEXT," +
					"intent TEXT," +
					"container INTEGER," +
					"screen INTEGER," +
					"cellX INTEGER," +
					"cellY INTEGER," +
					"spanX INTEGER," +
					"spanY INTEGER," +
					"itemType INTEGER," +
					"appWidgetId INTEGER NOT NULL DEFAULT -1," +
					"isShortcut INTEGER," +
					"iconType INTEGER," +
					"iconPackage TEXT," +
					"iconResource TEXT," +
					"icon BLOB," +
					"uri TEXT," +
					"displayMode INTEGER," +
					"appWidgetProvider TEXT," +
					"needConfig INTEGER NOT NULL DEFAULT 0," +
					"subItemType INTEGER NOT NULL DEFAULT 0," +
					"hasActiveIcon INTEGER NOT NULL DEFAULT 0," +
					"modified INTEGER NOT NULL DEFAULT 0" +
					");");
			db.execSQL("CREATE TABLE " + LauncherSettings.WorkspaceScreens.TABLE_NAME + " (" +
					"_id INTEGER PRIMARY KEY," +
					"screenRank INTEGER," +
					"modified INTEGER NOT NULL DEFAULT 0" +
					");");
			db.execSQL("CREATE TABLE " + LauncherSettings.FolderHistory.TABLE_NAME + " (" +
					"_id INTEGER PRIMARY KEY," +
					"container INTEGER," +
					"iconKey INTEGER," +
					"iconIndex INTEGER," +
					"title TEXT" +
					");");
			db.execSQL("CREATE TABLE " + LauncherSettings.FolderTitles.TABLE_NAME + " (" +
					"_id INTEGER PRIMARY KEY," +
					"folder_id INTEGER," +
					"country TEXT," +
					"title TEXT" +
					");");
		}

		/**
		 * An older database is replaced by an empty one, which then gets the default layout.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "upgrading launcher database from " + oldVersion + " to " + newVersion);
			sIsOldDB = true;
			db.execSQL("DROP TABLE IF EXISTS " + Favorites.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LauncherSettings.WorkspaceScreens.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LauncherSettings.FolderHistory.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LauncherSettings.FolderTitles.TABLE_NAME);
			onCreate(db);
		}

		private void setFlagEmptyDbCreated() {
			SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			sp.edit().putBoolean(EMPTY_DATABASE_CREATED, true).commit();
		}

		private long readMaxId(String table) {
			long id = 0;
			Cursor c = getWritableDatabase().rawQuery("SELECT MAX(_id) FROM " + table, null);
			try {
				if (c != null && c.moveToNext()) {
					id = c.getLong(0);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return id;
		}

		private long maxId(String table) {
			Long max = mMaxIds.get(table);
			if (max == null) {
				max = readMaxId(table);
				mMaxIds.put(table, max);
			}
			return max;
		}

		/**
		 * The id after the largest one used or handed out in the table.
		 */
		long generateNewId(String table) {
			synchronized (mMaxIds) {
				long id = maxId(table) + 1;
				mMaxIds.put(table, id);
				return id;
			}
		}

		/**
		 * Records an id as used, so later generated ids come after it.
		 */
		void noteId(String table, long id) {
			synchronized (mMaxIds) {
				if (id > maxId(table)) {
					mMaxIds.put(table, id);
				}
			}
		}
	}

	/**
	 * The table and the selection a content uri names: content://AUTHORITY/table for the whole
	 * table, content://AUTHORITY/table/id for one row.
	 */
	static class SqlArguments {
		public final String table;
		public final String where;
		public final String[] args;

		SqlArguments(Uri url, String where, String[] args) {
			if (url.getPathSegments().size() == 1) {
				this.table = url.getPathSegments().get(0);
				this.where = where;
				this.args = args;
			} else if (url.getPathSegments().size() != 2) {
				throw new IllegalArgumentException("Invalid URI: " + url);
			} else if (!TextUtils.isEmpty(where)) {
				throw new UnsupportedOperationException("WHERE clause not supported: " + url);
			} else {
				this.table = url.getPathSegments().get(0);
				this.where = "_id=" + ContentUris.parseId(url);
				this.args = null;
			}
		}

		SqlArguments(Uri url) {
			if (url.getPathSegments().size() == 1) {
				table = url.getPathSegments().get(0);
				where = null;
				args = null;
			} else {
				throw new IllegalArgumentException("Invalid URI: " + url);
			}
		}
	}
}
