/*
 * Supplies the wallpaper list to a listener from a JSON file in app storage and keeps that file
 * current from the server. load uses the cached file when one exists and starts a version check.
 * The check downloads the list when the server version differs from the one in shared preferences,
 * or when a listener is still waiting. Downloads go through WallpaperFileWriter into an update
 * file, which canReadCacheFile later renames over the cache file. The version is saved only after
 * a successful write, and when a listener is waiting the new cache is read back to it through
 * WallpaperFileReader.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.search2.util.SerialExecutors;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class WallpaperDataLoader {
	private static final String TAG = "WallpaperDataLoader";
	private static final String VERSION_JSON_KEY = "wallpaper_list_version";
	private static final String VERSION_SP_KEY = "wallpaper_list_version";
	private static final String FILE_NAME = "search_wallpaper_default.json";
	/**
	 * Sentinel for a version missing from the server reply or from shared preferences; a server
	 * reply without a version never triggers a download.
	 */
	private static final int INVALID_VERSION = -1;

	private static final String SERVER_WALLPAPER_JSON_URL = "http://api.example/launcher/wallpaper";
	private static final String SERVER_VERSION_JSON_URL = "http://api.example/launcher/version";

	/**
	 * Shared static paths filled once by genCacheFilePath; cache reads, writes and
	 * canReadCacheFile need them set, which load does first.
	 */
	private static String CACHE_FILE_PATH;
	private static String CACHE_FILE_UPDATE_PATH;

	private WallpaperDataLoader() {

	}

	/**
	 * 加载壁纸数据
	 *
	 * @param listener data load listener
	 */
	public static void load(Context context, OnDataLoadListener listener) {
		if (context == null) {
			LogUtil.e(TAG, "Context is null, will not start to load!");
			return;
		}
		genCacheFilePath(context);
		// -1 is taken to mean no network connection.
		if (SettingsValue.getNetworkConnectType(context) != -1) {
			if (canReadCacheFile()) { //有cache文件(直接读取)或有update文件(先重命名update文件)
				// Cached data goes to the listener at once, and the refresh runs with a null
				// listener so the listener is called only once.
				loadDataFromCache(listener);
				checkIfNeedUpdateCache(context, null);
			} else {
				// With no cache, the listener waits on the refresh and gets either the downloaded
				// list or null on any failure or when no update is needed.
				checkIfNeedUpdateCache(context, listener);
			}
		} else {
			// The result is ignored; this call only promotes a pending update file before the
			// read.
			canReadCacheFile(); //有update文件时先重命名update文件
			loadDataFromCache(listener);
			// The version check is still attempted offline and only updates the cache in the
			// background.
			checkIfNeedUpdateCache(context, null); //无网，但有网后尝试更新数据
		}
	}

	/**
	 * 更新cache文件，例如没有cache文件、有新版本数据等
	 *
	 * @param listener data load listener
	 */
	private static void checkIfNeedUpdateCache(final Context context, final OnDataLoadListener listener) {
		//①拿版本号 ②本地/sp
		/*
		 * 如果没有cache文件，就下载
		 * 有cache，如果cache版本不同于服务器版本，下载并覆盖
		 * 下载后写入update文件，再由update文件覆盖cache
		 * 更新版本号
		 */
		HttpUtil.get(ServerAddress.of(SERVER_VERSION_JSON_URL), null, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Status-code failures go through the same handler as throwable failures.
				onFailure(throwable, (JSONObject) null);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "Server error: Check version failed, load from cache");
				if (listener != null) {
					listener.onDataLoaded(null);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (response != null) {
					int version = response.optInt(VERSION_JSON_KEY, INVALID_VERSION);
					int cacheVersion = getCacheVersion(context, INVALID_VERSION);
					LogUtil.d(TAG, "version: " + version + " cacheVersion: " + cacheVersion);
					// Example: server 5 and cache 5 download only when a listener is waiting,
					// meaning no cache file existed; server 6 and cache 5 always download.
					if (version != INVALID_VERSION && (version != cacheVersion || listener != null)) { //服务器也可能没有准备好version
						LogUtil.d(TAG, "cache:server [" + version + ":" + cacheVersion + "] Need to update");
						HttpUtil.get(ServerAddress.of(SERVER_WALLPAPER_JSON_URL), null, new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								LogUtil.d(getClass(), "Server error: update cache from server failed");
								if (listener != null) {
									listener.onDataLoaded(null);
								}
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								// HTTP 204 is treated as no data to store.
								if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
									// The background refresh only records the version, while a
									// waiting listener also gets the new file read back to it.
									writeDataToCache(responseString, listener == null
											? new VersionSaver(version, context)
											: new SaveAndReadCache(version, context, listener));
								} else if (listener != null) {
									listener.onDataLoaded(null);
								}
							}
						});
					} else if (listener != null) {
						listener.onDataLoaded(null);
					}
				}
			}
		});
	}

	/**
	 * 从服务器加载数据
	 */
	public static void loadFromServer(final OnDataLoadListener listener) {
		// Fetches the list directly for the listener without touching the cache files or the
		// stored version, so it does not need genCacheFilePath.
		HttpUtil.get(ServerAddress.of(SERVER_WALLPAPER_JSON_URL), null, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.d(getClass(), "Server error: load data from server failed, load from cache");
                if (listener != null) {
                    listener.onDataLoaded(null);
                }
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
					// Unparseable data yields a null container and the listener gets null.
					WallpaperContainer container = WallpaperContainer.createFromJsonString(responseString);
					if (listener != null) {
						if (container != null) {
							listener.onDataLoaded(container.wallpapers);
						} else {
							listener.onDataLoaded(null);
						}
					}
				} else if (listener != null) {
					listener.onDataLoaded(null);
				}
			}
		});
	}

	private static void writeDataToCache(String data, OnDataWroteListener listener) {
		LogUtil.d(TAG, "Start to update data to cache file :" + CACHE_FILE_UPDATE_PATH);
		// Data goes to the update path, not the cache path, and becomes the cache only when
		// canReadCacheFile renames it; the serial executor keeps writes in order.
		WallpaperFileWriter.newTask(CACHE_FILE_UPDATE_PATH).setOnDataWroteListener(listener)
				.executeOnExecutor(SerialExecutors.sFileWrittingExecutor, data);
	}

	private static void loadDataFromCache(OnDataLoadListener listener) {
		LogUtil.d(TAG, "Start to load data from cache file: " + CACHE_FILE_PATH);
		// The reader reports null when the cache file is missing or cannot be parsed.
		WallpaperFileReader.newTask().setDataLoadListener(listener)
				.executeOnExecutor(SerialExecutors.SWallpaperLoadingExecutor, CACHE_FILE_PATH);
	}

	private static int getCacheVersion(Context context, int defaultVersion) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(VERSION_SP_KEY, defaultVersion);
	}

	private static void saveCacheVersion(Context context, int version) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(VERSION_SP_KEY, version).apply();
	}

	private static void genCacheFilePath(Context context) {
		// Paths come from the first context passed and are reused afterwards.
		if (CACHE_FILE_PATH == null) {
			CACHE_FILE_PATH = context.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
		}
		if (CACHE_FILE_UPDATE_PATH == null) {
			CACHE_FILE_UPDATE_PATH = context.getFilesDir().getAbsolutePath() + "/" + FILE_NAME + ".up";
		}
	}

	private static boolean canReadCacheFile() {
		boolean result = false;
		File file = new File(CACHE_FILE_PATH);
		File fileUp = new File(CACHE_FILE_UPDATE_PATH);
		// A pending update file takes priority, and the result is then the rename's success rather
		// than whether an older cache exists.
		if (fileUp.exists()) { //cache file will be overwritten
			LogUtil.d(TAG, "Find update file, replace older one");
			result = fileUp.renameTo(file);
		} else if (file.exists()) {
			LogUtil.d(TAG, "Find cache file only");
			result = true;
		}
		return result;
	}

	public interface OnDataLoadListener {
		void onDataLoaded(List<WallpaperContainer.Wallpaper> data);
	}

	public interface OnDataWroteListener {
		void onDataWrote(boolean writeResult);
	}

	/**
	 * Saves the version only after a successful write, so the stored version never names data that
	 * failed to reach disk.
	 */
	private static class VersionSaver implements OnDataWroteListener {

		public int mVersion;
		public Context mContext;

		private VersionSaver(int version, Context context) {
			mVersion = version;
			mContext = context;
		}

		@Override
		public void onDataWrote(boolean writeResult) {
			if (writeResult) {
				saveCacheVersion(mContext, mVersion);
			}
		}
	}

	private static class SaveAndReadCache extends VersionSaver {

		public OnDataLoadListener mDataListener;

		private SaveAndReadCache(int version, Context context, OnDataLoadListener dataListener) {
			super(version, context);
			mDataListener = dataListener;
		}

		@Override
		public void onDataWrote(boolean writeResult) {
			super.onDataWrote(writeResult);
			// Going through canReadCacheFile renames the freshly written update file over the
			// cache before it is read back.
			if (writeResult && WallpaperDataLoader.canReadCacheFile()) {
				WallpaperDataLoader.loadDataFromCache(mDataListener);
			}
		}
	}
}
