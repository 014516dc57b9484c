/*
 * Reads the cached wallpaper JSON file on a background thread, parses it into a wallpaper list and
 * passes the result to the listener on the main thread. newTask cancels any earlier reader, so
 * only the most recent request delivers a result.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.os.AsyncTask;

import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class WallpaperFileReader extends AsyncTask<String, Integer, List<WallpaperContainer.Wallpaper>> {

	private static WallpaperFileReader sReader;
	private WallpaperDataLoader.OnDataLoadListener mListener;

	public static WallpaperFileReader newTask() {
		if (sReader != null) {
			// Per AsyncTask, a cancelled task does not run onPostExecute, so the superseded
			// listener is never called.
			sReader.cancel(true);
		}
		sReader = new WallpaperFileReader();
		return sReader;
	}

	public WallpaperFileReader setDataLoadListener(WallpaperDataLoader.OnDataLoadListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	protected List<WallpaperContainer.Wallpaper> doInBackground(String... params) {
		String path = params[0];
		// A cancelled task or a null path gives null, as do a missing file, an IO error or
		// unparseable JSON.
		if (isCancelled() || path == null) {
			return null;
		}
		List<WallpaperContainer.Wallpaper> resultList = null;
		File file = new File(path);
		if (!file.exists()) {
			LogUtil.d(getClass(), "Not exists: file " + path);
			return null;
		}

		BufferedReader reader = null;
		try {
			if (isCancelled()) {
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, which the JSON parse tolerates because line
			// breaks only separate tokens.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String jsonString = sb.toString();
			WallpaperContainer container = WallpaperContainer.createFromJsonString(jsonString);
			resultList = container != null ? container.wallpapers : null;
		} catch (IOException e) {
			LogUtil.e(getClass(), "IO error when create wallpapers from json.");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultList;
	}

	@Override
	protected void onPostExecute(List<WallpaperContainer.Wallpaper> wallpapers) {
		// onPostExecute runs on the main thread, so the listener may touch UI.
		if (mListener != null) {
			mListener.onDataLoaded(wallpapers);
		}
	}
}
