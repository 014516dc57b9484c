package com.lenovo.launcher.theme.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one download row: resumes a partial file with a Range request, keeps the byte counts
 * and the status of the row current, and broadcasts Downloads.Impl.ACTION_DOWNLOAD_COMPLETE to
 * this app when the file is complete.
 */
class DownloadThread extends Thread {
	private static final String TAG = "DownloadManager";
	private static final int BUFFER_SIZE = 8192;
	private static final long PROGRESS_INTERVAL_MS = 500;
	private static final int TIMEOUT_MS = 20 * 1000;
	/** Address rewrite for the theme store's hosts (see README: theme.server). */
	private static final String SERVER_PROPERTY = "theme.server";
	private static final String[] THEME_HOSTS = { "store.example", "images.example", "static.theme.example",
			"theme.lenovomm.com", "static.theme.lenovomm.com", "launcher.lenovo.com" };

	private final Context mContext;
	private final SystemFacade mSystemFacade;
	private final long mId;
	private final DownloadManager mManager;
	private volatile boolean mCancelled = false;

	DownloadThread(Context context, SystemFacade systemFacade, long id, DownloadManager manager) {
		super("Download-" + id);
		mContext = context;
		mSystemFacade = systemFacade;
		mId = id;
		mManager = manager;
	}

	/** Stops the transfer; the row keeps the status the manager gave it. */
	void cancel() {
		mCancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		try {
			download();
		} finally {
			mManager.onThreadFinished(mId, this);
		}
	}

	private void download() {
		String url;
		String path;
		long current;
		Cursor cursor = mContext.getContentResolver().query(DownloadManager.uriFor(mId), new String[] {
				Downloads.Impl.COLUMN_URI, Downloads.Impl.COLUMN_DATA, Downloads.Impl.COLUMN_CURRENT_BYTES,
				Downloads.Impl.COLUMN_STATUS }, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.moveToFirst() || cursor.getInt(3) != Downloads.Impl.STATUS_PENDING) {
				return;
			}
			url = cursor.getString(0);
			path = cursor.getString(1);
			current = cursor.getLong(2);
		} finally {
			cursor.close();
		}

		NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			finish(Downloads.Impl.STATUS_WAITING_FOR_NETWORK, "no network");
			return;
		}

		try {
			transfer(url, path, current);
			if (mCancelled) {
				return;
			}
			finish(Downloads.Impl.STATUS_SUCCESS, null);
			Intent intent = new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETE);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra(Downloads.Impl.EXTRA_DOWNLOAD_ID, mId);
			mContext.sendBroadcast(intent);
		} catch (StopRequestException e) {
			if (!mCancelled) {
				Log.w(TAG, "download " + mId + " failed: " + e.getMessage());
				finish(e.getFinalStatus(), e.getMessage());
			}
		}
	}

	private void transfer(String address, String path, long current) throws StopRequestException {
		if (path == null) {
			throw new StopRequestException(Downloads.Impl.STATUS_FILE_ERROR, "no destination");
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			throw new StopRequestException(Downloads.Impl.STATUS_FILE_ERROR, "cannot create " + file.getParent());
		}
		if (!file.isFile()) {
			current = 0;
		} else if (current != file.length()) {
			current = file.length();
		}

		HttpURLConnection conn = null;
		FileOutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(address)).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !resumed) {
				throw new StopRequestException(code >= 400 && code < 600 ? code
						: Downloads.Impl.STATUS_HTTP_DATA_ERROR, "http " + code);
			}
			if (!resumed) {
				current = 0;
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : current + length;
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
			values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
			if (!update(values, "status = " + Downloads.Impl.STATUS_PENDING)) {
				mCancelled = true;
				return;
			}

			in = conn.getInputStream();
			out = new FileOutputStream(file, resumed);
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastProgress = mSystemFacade.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (mCancelled) {
					return;
				}
				out.write(buffer, 0, n);
				current += n;
				long now = mSystemFacade.currentTimeMillis();
				if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
					lastProgress = now;
					ContentValues progress = new ContentValues();
					progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
					update(progress, "status = " + Downloads.Impl.STATUS_RUNNING);
				}
			}
			if (total >= 0 && current != total) {
				throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR, "closed at " + current
						+ " of " + total);
			}
			ContentValues done = new ContentValues();
			done.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
			done.put(Downloads.Impl.COLUMN_TOTAL_BYTES, current);
			update(done, null);
		} catch (IOException e) {
			if (mCancelled) {
				return;
			}
			throw new StopRequestException(Downloads.Impl.STATUS_HTTP_DATA_ERROR, e.toString());
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The final status, unless the row was paused or removed meanwhile. */
	private void finish(int status, String message) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		values.put(Downloads.Impl.COLUMN_ERROR_MSG, message);
		update(values, "status IN (" + Downloads.Impl.STATUS_PENDING + ", " + Downloads.Impl.STATUS_RUNNING + ")");
		if (SettingsValue.THEME_LOG_DEBUG) {
			Log.d(TAG, "download " + mId + " ended with " + status);
		}
	}

	private boolean update(ContentValues values, String where) {
		return mContext.getContentResolver().update(DownloadManager.uriFor(mId), values, where, null) > 0;
	}

	/**
	 * With -Dtheme.server=http://127.0.0.1:8080 an address on one of the theme hosts is fetched
	 * from that origin; other addresses are kept.
	 */
	static String serverUrl(String address) {
		try {
			String host = address == null ? null : new URL(address).getHost();
			for (String theme : THEME_HOSTS) {
				if (theme.equalsIgnoreCase(host)) {
					return com.lenovo.launcher.search2.util.ServerAddress.of(SERVER_PROPERTY, address);
				}
			}
		} catch (IOException e) {
			// not a URL: kept as it is
		}
		return address;
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignore) {
			}
		}
	}
}
