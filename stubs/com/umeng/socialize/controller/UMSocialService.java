/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): the social service of one
 * key. Instead of the cloud it keeps the like state and count of each key in the app's
 * SharedPreferences ("umeng_like_standin"); a like adds one to the count, an unlike takes one off.
 * Results are delivered like the SDK does: onStart at once, onComplete(200, entity) on the main
 * thread afterwards.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;

public class UMSocialService {
	private static final String PREFS = "umeng_like_standin";
	private static final int STATUS_OK = 200;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final SocializeEntity mEntity;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeEntity getEntity() {
		return mEntity;
	}

	/** Reads the stored state of this key. */
	public void initEntity(Context context, SocializeClientListener listener) {
		synchronized (mEntity) {
			SharedPreferences prefs = prefs(context);
			mEntity.setLike(prefs.getBoolean(likedKey(), false), prefs.getInt(countKey(), 0));
			mEntity.mInitialized = true;
		}
		deliver(listener);
	}

	/** Toggles the like. */
	public void likeChange(Context context, SocializeClientListener listener) {
		ensureLoaded(context);
		setLiked(context, mEntity.getLikeStatus() != LIKESTATUS.LIKE);
		deliver(listener);
	}

	public void postLike(Context context, SocializeClientListener listener) {
		ensureLoaded(context);
		setLiked(context, true);
		deliver(listener);
	}

	public void postUnLike(Context context, SocializeClientListener listener) {
		ensureLoaded(context);
		setLiked(context, false);
		deliver(listener);
	}

	private void ensureLoaded(Context context) {
		synchronized (mEntity) {
			if (!mEntity.mInitialized) {
				SharedPreferences prefs = prefs(context);
				mEntity.setLike(prefs.getBoolean(likedKey(), false), prefs.getInt(countKey(), 0));
				mEntity.mInitialized = true;
			}
		}
	}

	private void setLiked(Context context, boolean like) {
		synchronized (mEntity) {
			boolean was = mEntity.getLikeStatus() == LIKESTATUS.LIKE;
			int count = mEntity.getLikeCount();
			if (like && !was) {
				count++;
			} else if (!like && was) {
				count = Math.max(0, count - 1);
			}
			mEntity.setLike(like, count);
			prefs(context).edit().putBoolean(likedKey(), like).putInt(countKey(), count).apply();
		}
	}

	private void deliver(final SocializeClientListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	private String likedKey() {
		return mEntity.mDescriptor + ".liked";
	}

	private String countKey() {
		return mEntity.mDescriptor + ".count";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
