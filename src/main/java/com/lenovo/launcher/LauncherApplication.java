package com.lenovo.launcher;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * The application object. It hands its context to LauncherAppState before any activity starts,
 * and it opens the pinyin table (sDbPath) that PinyinHelper reads through mPinYinManager.
 */
public class LauncherApplication extends Application {
	private static final String TAG = "LauncherApplication";
	private static final String PINYIN_DB_NAME = "pinyin.db";

	/** Path of the pinyin SQLite file (table "pinyin": _id, hanzi, pinyin). */
	public static String sDbPath;
	/** Read-only pinyin lookups; set once onCreate has made sure the file exists. */
	public static PinYinManager mPinYinManager;

	@Override
	public void onCreate() {
		super.onCreate();
		LauncherAppState.setApplicationContext(this);
		initPinYinDatabase();
		initCategory();
		initAppRecommend();
		// Network SDK image loader (icons of recommended apps): must be made on the main thread.
		com.lenovo.launcher.networksdk.api.ImageLoader.init(this);
		// Weather: background refresh (alarm tasks, minute tick, relocation) for the widget and screens.
		com.lenovo.weather.api.WeatherBroadcastApi.getInstance(this).registerReceiver();
	}

	/**
	 * Game detection and game recommendations: their preferences and database (the category table
	 * answers before the server's game list has been fetched).
	 */
	private void initAppRecommend() {
		try {
			com.lenovo.launcher.apprecommend.api.AppRecommendApi.initPreferences(this);
			com.lenovo.launcher.apprecommend.api.AppRecommendApi.init(this);
		} catch (RuntimeException e) {
			Log.e(TAG, "app recommendations unavailable", e);
		}
	}

	/**
	 * The app categories (category folders, the left category screen): their context, database
	 * and preferences must be set before any lookup, and the category pages are on.
	 */
	private void initCategory() {
		try {
			com.lenovo.launcher.category.api.CategoryInit.setApplicationContext(this);
			com.lenovo.launcher.category.db.CategoryPreference.setCategorySharedPreferences(this);
			com.lenovo.launcher.category.db.DBCategoryDao.initDBCategoryDao(this);
			com.lenovo.launcher.category.api.CategoryInit.categoryisopen = true;
			com.lenovo.launcher.category.api.CategoryInit.initCategorys();
		} catch (RuntimeException e) {
			Log.e(TAG, "categories unavailable", e);
		}
	}

	/**
	 * Fills the new pinyin table from assets/pinyin/hanzi_pinyin.txt: one line per Chinese
	 * character (GB2312), "HEX reading", e.g. "4E2D zhong" (ü written "u:", as PinyinHelper reads it).
	 */
	private void importPinYin(SQLiteDatabase db) {
		java.io.BufferedReader in = null;
		db.beginTransaction();
		try {
			in = new java.io.BufferedReader(new java.io.InputStreamReader(
					getAssets().open("pinyin/hanzi_pinyin.txt"), "UTF-8"));
			android.database.sqlite.SQLiteStatement insert = db.compileStatement(
					"INSERT INTO pinyin (hanzi, pinyin) VALUES (?, ?)");
			String line;
			while ((line = in.readLine()) != null) {
				int space = line.indexOf(' ');
				if (space <= 0) {
					continue;
				}
				insert.bindString(1, line.substring(0, space));
				insert.bindString(2, line.substring(space + 1).trim());
				insert.executeInsert();
			}
			db.execSQL("CREATE INDEX IF NOT EXISTS pinyin_hanzi ON pinyin (hanzi)");
			db.setTransactionSuccessful();
		} catch (java.io.IOException e) {
			Log.w(TAG, "no pinyin data, Chinese names sort by their characters", e);
		} finally {
			db.endTransaction();
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * The pinyin table ships empty when no data file was installed: lookups then give "" and
	 * PinyinHelper falls back to its in-memory map.
	 */
	private void initPinYinDatabase() {
		File dbFile = getDatabasePath(PINYIN_DB_NAME);
		sDbPath = dbFile.getPath();
		try {
			if (!dbFile.exists()) {
				File dir = dbFile.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS pinyin (_id INTEGER PRIMARY KEY, hanzi TEXT, pinyin TEXT)");
				importPinYin(db);
				db.close();
			}
			mPinYinManager = PinYinManager.getPinYinManager(this);
		} catch (Exception e) {
			Log.e(TAG, "pinyin database unavailable: " + sDbPath, e);
		}
	}
}
