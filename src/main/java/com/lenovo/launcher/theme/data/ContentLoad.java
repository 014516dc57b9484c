package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.event.EventContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one type of content into an ordered map (identity → content). Every load, delete or
 * change posts an EventContent with the whole list on the EventBus.
 */
public abstract class ContentLoad {
	private static final String TAG = "ContentLoad";

	protected final Context mContext;
	protected final Manager.ContentType mContentType;
	/** Keeps insertion order (the order shown in the grids). Guarded by itself. */
	protected final Map<String, Content> mContentMap = Collections.synchronizedMap(new LinkedHashMap<String, Content>());
	protected volatile boolean mHasMore = true;

	private Thread mAsyncLoadTask;
	private volatile boolean mExited = false;

	public ContentLoad(Context context, Manager.ContentType contentType) {
		mContext = context;
		mContentType = contentType;
	}

	/** Takes the caller's extras (album id, ...); nothing by default. */
	public void init(Bundle bundle) {
	}

	public Content getContent(String identity) {
		synchronized (mContentMap) {
			return mContentMap.get(identity);
		}
	}

	public boolean hasMore() {
		return mHasMore;
	}

	/**
	 * Loads the first page (more == false, which drops what was loaded) or the next one, then
	 * posts the whole list.
	 */
	public Map<String, Content> loadContent(boolean more) {
		if (!more) {
			synchronized (mContentMap) {
				mContentMap.clear();
			}
			mHasMore = true;
		}
		try {
			onLoadContent();
			onLoadContentFinish();
		} catch (RuntimeException e) {
			Log.e(TAG, "load " + mContentType + " failed", e);
		}
		notifyDataSetChanged();
		return mContentMap;
	}

	/**
	 * Runs loadContent on a worker thread. A request while a load is running is dropped: the running
	 * load posts its result anyway.
	 */
	public synchronized void loadContentAsync(final boolean more) {
		if (mAsyncLoadTask != null && mAsyncLoadTask.isAlive()) {
			if (SettingsValue.THEME_LOG_DEBUG) {
				Log.d(TAG, mContentType + " is loading, request dropped");
			}
			return;
		}
		mAsyncLoadTask = new Thread("ContentLoad-" + mContentType) {
			@Override
			public void run() {
				loadContent(more);
			}
		};
		mAsyncLoadTask.start();
	}

	public Thread getAsyncLoadTask() {
		return mAsyncLoadTask;
	}

	public boolean deleteContent(Content content) {
		if (content == null || !content.delete(mContext)) {
			return false;
		}
		synchronized (mContentMap) {
			mContentMap.remove(content.getIdentity());
		}
		notifyDataSetChanged();
		return true;
	}

	/** Posts the whole current list. */
	public void notifyDataSetChanged() {
		if (mExited) {
			return;
		}
		List<Content> list;
		synchronized (mContentMap) {
			list = new ArrayList<Content>(mContentMap.values());
		}
		EventBus.getDefault().post(new EventContent(mContentType, list));
	}

	/** The loader is dropped by Manager after this; later results are not posted. */
	public void exit() {
		mExited = true;
	}

	protected abstract void onLoadContent();

	/** Hook run after each load, before the list is posted. */
	protected void onLoadContentFinish() {
	}
}
