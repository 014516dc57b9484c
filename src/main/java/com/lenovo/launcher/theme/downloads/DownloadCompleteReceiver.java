package com.lenovo.launcher.theme.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lenovo.launcher.theme.function.ThemeExtractor;

/**
 * On launcher.intent.action.DOWNLOAD_COMPLETE: a theme zip (a .zip in a theme_download folder)
 * that has finished downloading is unzipped by ThemeExtractor, which marks the row unzipped.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "DownloadCompleteReceiver";
	private static final String THEME_DOWNLOAD_DIR = "/.lelauncher/theme_download/";
	private static final String ZIP_SUFFIX = ".zip";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Downloads.Impl.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(Downloads.Impl.EXTRA_DOWNLOAD_ID, -1L);
		if (id < 0) {
			return;
		}
		String path = null;
		Cursor cursor = DownloadManager.getInstance(context).query(
				new DownloadManager.Query().setFilterById(id).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				}
			} finally {
				cursor.close();
			}
		}
		if (isThemeZip(path)) {
			Log.i(TAG, "unzip theme " + path);
			ThemeExtractor.getInstance(context).extract(path, id);
		}
	}

	/** "/sdcard/.lelauncher/theme_download/Sea.zip" is a theme zip; an .apk or other folder is not. */
	static boolean isThemeZip(String path) {
		return path != null && path.endsWith(ZIP_SUFFIX) && path.contains(THEME_DOWNLOAD_DIR);
	}
}
