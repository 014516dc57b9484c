package com.lenovo.launcher;

import android.content.Context;

import com.lenovo.launcher.search2.util.TopicDownload;

/**
 * Download state and start of the apps shown on the discovery screen's app cards. It works
 * through the discovery screen's app downloader (TopicDownload), on the application context.
 * Tags: 1 waiting, 3 downloading, 4 paused (all "in progress"), 2 not downloaded (or failed).
 */
public class DummyForSearchHelper {
	public static final int TAG_PENDING = 1;
	public static final int TAG_NOT_DOWNLOADED = 2;
	public static final int TAG_RUNNING = 3;
	public static final int TAG_PAUSED = 4;

	/** Status values of the download engine (the same as android.app.DownloadManager's). */
	private static final int STATUS_PENDING = 1;
	private static final int STATUS_RUNNING = 2;
	private static final int STATUS_PAUSED = 4;
	private static final int STATUS_SUCCESSFUL = 8;

	private static DummyForSearchHelper sInstance;

	private DummyForSearchHelper() {
	}

	public static synchronized DummyForSearchHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DummyForSearchHelper();
		}
		return sInstance;
	}

	private TopicDownload getDownloader() {
		Context context = LauncherAppState.getInstance().getContext();
		return context == null ? null : TopicDownload.getInstance(context);
	}

	public int getTag(String pkg) {
		TopicDownload downloader = getDownloader();
		if (downloader == null || pkg == null) {
			return TAG_NOT_DOWNLOADED;
		}
		switch (downloader.getDownloadStatus(pkg)) {
		case STATUS_PENDING:
			return TAG_PENDING;
		case STATUS_RUNNING:
			return TAG_RUNNING;
		case STATUS_PAUSED:
			return TAG_PAUSED;
		case STATUS_SUCCESSFUL:
			// Downloaded: the install is under way, still "in progress" for the card.
			return TAG_PENDING;
		default:
			return TAG_NOT_DOWNLOADED;
		}
	}

	/** Starts downloading the app (found by its package on the app store); it installs when done. */
	public void addshortcut(String pkg, String title) {
		TopicDownload downloader = getDownloader();
		if (downloader != null && pkg != null && pkg.length() > 0) {
			downloader.addTask(title, pkg, null);
		}
	}
}
