package com.lenovo.launcher.search2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.LoadData;

import java.util.ArrayList;

/**
 * Runs app-name searches on one worker thread and hands each result to the asking handler as a
 * message with what = {@link #MSG_RESULT}, obj = the ArrayList of matching AppInfo, arg1 = the
 * request's type. A newer request for the same handler drops an older one still waiting.
 */
public class SearcherExtractor {
	private static final String TAG = "SearcherExtractor";
	/** what of the result message. */
	public static final int MSG_RESULT = 2;

	private static SearcherExtractor sInstance;

	private final Context mContext;
	private HandlerThread mThread;
	private Handler mWorker;

	private SearcherExtractor(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SearcherExtractor getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SearcherExtractor(context);
		}
		return sInstance;
	}

	private synchronized Handler worker() {
		if (mWorker == null) {
			mThread = new HandlerThread(TAG);
			mThread.start();
			mWorker = new Handler(mThread.getLooper());
		}
		return mWorker;
	}

	/** Searches the apps for input on the worker thread and sends the result to target. */
	public void extract(final String input, final Handler target, final int type) {
		if (target == null) {
			return;
		}
		Handler worker = worker();
		worker.removeCallbacksAndMessages(target);
		worker.postAtTime(new Runnable() {
			public void run() {
				ArrayList<AppInfo> result = new ArrayList<AppInfo>(
						LoadData.getInstance(mContext).getLetterSearchItems(input));
				Message msg = Message.obtain(target, MSG_RESULT, type, 0, result);
				target.sendMessage(msg);
			}
		}, target, android.os.SystemClock.uptimeMillis());
	}

	/** Stops the worker thread (the search screen closes); a later search starts a new one. */
	public synchronized void destoryHandlerThread() {
		if (mThread != null) {
			mThread.quit();
		}
		mThread = null;
		mWorker = null;
	}
}
