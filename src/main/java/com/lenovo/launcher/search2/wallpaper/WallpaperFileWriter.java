/*
 * Writes a string to a target path on a background thread by writing a temporary ".download" file
 * and renaming it onto the target, then reports success or failure to a listener on the main
 * thread. newTask cancels the previous writer, whose listener then gets no callback.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.os.AsyncTask;

import com.lenovo.launcher.search2.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WallpaperFileWriter extends AsyncTask<String, Integer, Boolean> {

	private static WallpaperFileWriter sWriter;
	private static final String TEMP_FILE_SUFFIX = ".download";

	private WallpaperDataLoader.OnDataWroteListener mListener;

	private String mPath;


	public static WallpaperFileWriter newTask(String path) {
		if (sWriter != null) {
			// A cancelled AsyncTask skips onPostExecute, so only the newest writer reports back.
			sWriter.cancel(true);
		}
		sWriter = new WallpaperFileWriter(path);
		return sWriter;
	}

	public WallpaperFileWriter setOnDataWroteListener(WallpaperDataLoader.OnDataWroteListener listener) {
		mListener = listener;
		return this;
	}

	private WallpaperFileWriter(String path) {
		mPath = path;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (isCancelled() || params[0] == null) {
			return false;
		}
		String content = params[0];
		// Writing to a temporary file first means the target path never holds half-written
		// content.
		File tempFile = new File(mPath + TEMP_FILE_SUFFIX);
		FileWriter writer = null;
		try {
			writer = new FileWriter(tempFile);
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			LogUtil.e(getClass(), "IO error: Can not write to cached file");
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LogUtil.e(getClass(), "IO error: Can not close writer");
				}
			}
		}
		// The reported result is whether the rename onto the target succeeded.
		return tempFile.renameTo(new File(mPath));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onDataWrote(result);
		}
	}
}
