/*
 * Tracks file downloads keyed by URL and routes each Downloader's progress and errors back to the
 * caller's callback. A downloadfile call creates a Downloader bound to the shared handler. It
 * records that task with the callback and save path in fileDownMap and passes it to
 * DownloadTaskManager. A later call for the same URL only swaps the callback and resumes the task
 * if it is paused. On completion or error the handler removes the URL from both the map and the
 * manager. Pause, resume and delete find the task by URL and return false when none is registered.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.download.DownLoadConst;
import com.lenovo.launcher.networksdk.download.DownloadTaskManager;
import com.lenovo.launcher.networksdk.download.Downloader;

import java.util.HashMap;

public class FileDownLoad {
	private static String TAG = FileDownLoad.class.getSimpleName();	
	private static FileDownLoad filedownload = null;

	/**
	 * One entry per URL, and handler messages use that URL to find it; an entry lives from
	 * downloadfile until completion, error or deleteDownLoad.
	 */
	private HashMap<String, FlieDownLoadMode> fileDownMap = new HashMap<String, FlieDownLoadMode>();

	/**
	 * The handler field is initialised as part of this constructor with the no-argument Handler
	 * constructor, so it binds to the calling thread's looper; the main-looper check makes every
	 * callback run on the UI thread.
	 */
	private FileDownLoad() {
		if (Looper.myLooper() != Looper.getMainLooper()){
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		dTaskManage = DownloadTaskManager.getInstance();
	}
	/**
	 * Lazily created; the first call must come from the UI thread or the constructor throws.
	 */
	public static FileDownLoad getInstance() {
		if (filedownload == null) {
			filedownload = new FileDownLoad();
		}
		return filedownload;
	}

	/**
	 * Per-download record joining the caller's callback with its Downloader; the callback can be
	 * replaced while the task keeps running.
	 */
	private class FlieDownLoadMode {

		public FileDownLoadCallback callback = null;
		public String url = null;
		public String savePath = null;
		public boolean isneeddelete = false;

		Downloader dTask = null;

		public FlieDownLoadMode(FileDownLoadCallback c, String urlstr,
				String path, Downloader d) {
			setCallback(c);
			setUrl(urlstr);
			setSavePath(path);
			// A null save path flags the entry so that a successful finish calls deleteAll instead
			// of deleteDB.
			if (path != null) {
				this.setIsneeddelete(false);
			} else {
				this.setIsneeddelete(true);
			}
			setdTask(d);
		}

		public Downloader getdTask() {
			return dTask;
		}

		public void setdTask(Downloader dTask) {
			this.dTask = dTask;
		}

		public FileDownLoadCallback getCallback() {
			return callback;
		}

		public void setCallback(FileDownLoadCallback callback) {
			this.callback = callback;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSavePath() {
			return savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public boolean isIsneeddelete() {
			return isneeddelete;
		}

		public void setIsneeddelete(boolean isneeddelete) {
			this.isneeddelete = isneeddelete;
		}

	}
	/**
	 * On completion the calls come in the order onUpdata, onSucess, onFinish; on error, onFailue
	 * then onFinish, so onFinish is last for both outcomes.
	 */
	public interface FileDownLoadCallback {

		public void onFailue(String errorMsg);

		public void onFinish();

		public void onSucess(String savePagh);

		public void onUpdata(long done, long total);
	}

	private DownloadTaskManager dTaskManage = null;

	/**
	 * here just can set the callback ,if done to add message interface
	 */
	private Handler filedownloadhandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String url = null;
			FlieDownLoadMode info = null;
			FileDownLoadCallback callback = null;
			boolean iscomplete = false;

			String filepath = null;
			long aDone = 0;
			long total = 0;
			String errmsg = null;
			Downloader dTask = null;

			switch (msg.what) {
			// A progress message with done 512, total 1024 and complete false only calls
			// onUpdata(512, 1024); messages for a URL no longer in the map are ignored.
			case -4889: // progress
				url = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);
				total = msg.getData().getLong(DownLoadConst.HANDLER_PROGRESS_TOTALLEN);
				aDone = msg.getData().getLong(DownLoadConst.HANDLER_PARGRESS_DONE);
				iscomplete = msg.getData().getBoolean(DownLoadConst.HANDLER_PARGRESS_COMPLETEDONE);
				filepath = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_SAVEPATH);

				info = fileDownMap.get(url);

				if (info != null) {
					callback = info.getCallback();
					dTask = info.getdTask();
					if (iscomplete) {
						if (callback != null) {
							callback.onUpdata(aDone, total);
							callback.onSucess(filepath);
							callback.onFinish();
						}
						// Callbacks run before this removal, so isDownLoading still returns true
						// inside onSucess, and a downloadfile for the same URL made there would
						// only swap the callback.
						removeMap(url);

						if (info.isIsneeddelete()) {
							dTask.deleteAll();
						} else {
							dTask.deleteDB();
						}

					} else {
						if (callback != null) {
							callback.onUpdata(aDone, total);
						}
					}

				}

				break;
			// The error message carries only the URL and message text; no progress values are
			// read.
			case -4890: // error
				url = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);

				errmsg = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_ERRORMSG);
				info = fileDownMap.get(url);

				if (info != null) {
					// The entry is removed before the callbacks, so a downloadfile call made
					// inside onFailue creates a fresh Downloader; the failed task's deleteAll and
					// deleteDB are not called.
					removeMap(url);
					callback = info.getCallback();
					if (callback != null) {
						callback.onFailue(errmsg);
						callback.onFinish();
					}
				}

				break;
			default:
				break;
			}
		}

	};

	

	/**
	 * Both registries must drop the URL together, otherwise the manager would still hold a task id
	 * the map no longer knows.
	 */
	private void removeMap(String url) {
		fileDownMap.remove(url);
		dTaskManage.removeTaskIdSet(url);

	}

	public boolean resumDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		Downloader dTask = null;

		if (info != null) {
			dTask = info.getdTask();
			if (dTask != null) {
				dTask.resume();
				return true;
			}
		}
		return false;
	}

	public boolean pauseDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		Downloader dTask = null;

		if (info != null) {
			dTask = info.getdTask();
			if (dTask != null) {
				dTask.pause();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when the URL is not registered, leaving nothing to delete.
	 */
	public boolean deleteDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		Downloader dTask = null;

		if (info != null) {
			dTask = info.getdTask();
			if (dTask != null) {
				removeMap(url);
				dTask.deleteAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Also true while a task is paused, since pausing keeps the map entry.
	 */
	public boolean isDownLoading(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);

		if (info != null) {
			return true;
		}

		return false;
	}

	public boolean downloadfile(Context c, String url, String savefilename,
			FileDownLoadCallback callback, String getLenByHeadFiled,
			HashMap<String, String> headFiled) {

		// With no header options the plain four-argument overload does the same work.
		if (getLenByHeadFiled == null && headFiled == null) {
			return downloadfile(c, url, savefilename, callback);
		}

		boolean ret = false;
		FlieDownLoadMode info = null;
		Downloader dTask = null;

		// A null callback or empty URL is rejected before the map is touched, so every stored
		// entry starts with a callback.
		if (callback == null || url == null || "".equals(url)) {
			return false;
		}

		info = fileDownMap.get(url);

		// The existing Downloader is reused; the new save path and header arguments are ignored
		// for this URL.
		if (info != null) {// have the same url download task

			// log
			LogUtil.d(TAG, LogUtil.getLineInfo() + "This url is exist!!! replace callback!!! url="	+ url);

			dTask = info.getdTask();
			info.setCallback(callback);

			// A running task is left as is; only a paused one is resumed, and true is returned in
			// both cases.
			if (dTask != null && dTask.isPause()) {
				dTask.resume();
				// log
				LogUtil.d(TAG, LogUtil.getLineInfo() + "dTask.resume");
			}

			return true;
		} else {

			// log
			LogUtil.d(TAG, LogUtil.getLineInfo() + "new one Downloader for url=" + url);

			dTask = new Downloader(filedownloadhandler, url, savefilename, c);
			// Header options are set before the task reaches the manager, so they are in place
			// when the manager receives it.
			dTask.setGetLenByHeadFiled(getLenByHeadFiled);
			dTask.setHeadFiled(headFiled);

			info = new FlieDownLoadMode(callback, url, savefilename, dTask);
			fileDownMap.put(url, info);
			dTaskManage.addDownloadTask(dTask);

			ret = true;
		}

		return ret;

	}

	public boolean downloadfile(Context c, String url, String savefilename,
			FileDownLoadCallback callback) {
		boolean ret = false;
		FlieDownLoadMode info = null;
		Downloader dTask = null;

		if (callback == null || url == null || "".equals(url)) {
			return false;
		}

		info = fileDownMap.get(url);

		// Same reuse rule as the header overload: the new callback replaces the old one and the
		// save path is ignored.
		if (info != null) {// have the same url download task

			// log
			LogUtil.d(TAG, LogUtil.getLineInfo()
					+ "This url is exist!!! replace callback!!! url=" + url);

			dTask = info.getdTask();
			info.setCallback(callback);

			if (dTask != null && dTask.isPause()) {
				dTask.resume();
				// log
				LogUtil.d(TAG, LogUtil.getLineInfo() + "dTask.resume");
			}

			return true;
		} else {

			// log
			LogUtil.d(TAG, LogUtil.getLineInfo()
					+ "new one Downloader for url=" + url);

			dTask = new Downloader(filedownloadhandler, url, savefilename, c);
			info = new FlieDownLoadMode(callback, url, savefilename, dTask);
			fileDownMap.put(url, info);
			dTaskManage.addDownloadTask(dTask);

			ret = true;
		}

		return ret;
	}

	public boolean downloadfile(String url, String savefilename,
			FileDownLoadCallback callback) {
		boolean ret = false;
		FlieDownLoadMode info = null;
		Downloader dTask = null;

		if (callback == null || url == null || "".equals(url)) {
			return false;
		}

		info = fileDownMap.get(url);

		if (info != null) {// have the same url download task

			// log
			LogUtil.d(TAG, "This url is exist!!! replace callback!!! url=" + url);

			dTask = info.getdTask();
			info.setCallback(callback);

			if (dTask != null && dTask.isPause()) {
				dTask.resume();
				// log
				LogUtil.d(TAG, LogUtil.getLineInfo() + "dTask.resume");
			}

			ret = true;
		} else {

			// This overload needs no Context and uses the Downloader constructor that takes a 0L
			// argument in its place.
			dTask = new Downloader(filedownloadhandler, url, 0L, savefilename);
			info = new FlieDownLoadMode(callback, url, savefilename, dTask);
			fileDownMap.put(url, info);
			dTaskManage.addDownloadTask(dTask);

			ret = true;
		}

		return ret;
	}

}
