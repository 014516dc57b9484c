package com.lenovo.launcher.networksdk.download;

import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the Downloaders of FileDownLoad and ImageLoader on a small shared pool of worker threads.
 * A url is queued once: its task id (the url) stays in the id set until the caller removes it with
 * removeTaskIdSet, when the download ended, failed or was cancelled; a retry removes it and adds the
 * same task again.
 */
public class DownloadTaskManager {
	private static final String TAG = DownloadTaskManager.class.getSimpleName();
	private static final int MAX_RUNNING_TASKS = 3;

	private static DownloadTaskManager sInstance = null;

	private final HashSet<String> mTaskIdSet = new HashSet<String>();
	private final ExecutorService mExecutor;

	private DownloadTaskManager() {
		mExecutor = Executors.newFixedThreadPool(MAX_RUNNING_TASKS, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "DownloadTask #" + mCount.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadTaskManager();
		}
		return sInstance;
	}

	/**
	 * Queues the task unless a task for the same url is already queued or running.
	 */
	public void addDownloadTask(Downloader task) {
		if (task == null) {
			return;
		}
		String id = task.getPath();
		synchronized (mTaskIdSet) {
			if (id != null && mTaskIdSet.contains(id)) {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "task already queued, url=" + id);
				return;
			}
			if (id != null) {
				mTaskIdSet.add(id);
			}
		}
		mExecutor.execute(task);
	}

	/**
	 * Forgets the url, so that a task for it can be queued again.
	 */
	public void removeTaskIdSet(String url) {
		synchronized (mTaskIdSet) {
			mTaskIdSet.remove(url);
		}
	}
}
