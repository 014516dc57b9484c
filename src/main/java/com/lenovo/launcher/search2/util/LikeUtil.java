/*
 * Wraps the like feature of the social SDK around a topic string: each public method gets the
 * UMSocialService for that topic from UMServiceFactory. The getters read the service's current
 * entity directly. The post, toggle and init calls are asynchronous and report back through a
 * SocializeListener. That listener holds the caller's OnLikeChangeListener weakly and turns a
 * status of 200 into onLikeChanged with the like flag and count, and any other status into
 * onFailure. Loading the class switches on SDK debug logging.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 封装有关点赞功能的实现.
 */
public final class LikeUtil {
	static {
		// Runs once on class load and changes global SDK flags for the whole process, not only for
		// like calls.
		SocializeConstants.DEBUG_MODE = true;
		Log.LOG = true;
	}
	
	private LikeUtil() {
	}
	
	/**
	 * 获得当前专题是否已点赞.
	 * @param likeTopic
	 * @return
	 */
	public static boolean getIsLikeState(String likeTopic) {
		// The topic string is the key that picks the service, so all methods called with the same
		// topic share one entity.
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		// Reports false for every status other than LIKE, including an entity that has not been
		// initialized yet.
		return LIKESTATUS.LIKE == umSocialService.getEntity().getLikeStatus();
	}
	
	/**
	 * 获得当前专题点赞的数量.
	 * @param likeTopic
	 * @return
	 */
	public static int getLikeCount(String likeTopic) {
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		return umSocialService.getEntity().getLikeCount();
	}
	
	/**
	 * 点赞状态变化.
	 * note: 提供给前端使用.
	 * @param likeTopic: 点赞专题.
	 * @param onLikeChanged: server执行回调.
	 */
	public static void likeChanged(Context context, String likeTopic, OnLikeChangeListener onLikeChanged) {
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		// Here and in the two post methods, false marks the callback as the result of a user
		// action rather than of initialization.
		umSocialService.likeChange(context, new SocializeListener(onLikeChanged, false));
	}
	
	/**
	 * 执行点赞操作
	 * @param context
	 * @param likeTopic
	 * @param onLikeChangeListener
	 */
	public static void postLike(Context context, String likeTopic, OnLikeChangeListener onLikeChangeListener) {
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		umSocialService.postLike(context, new SocializeListener(onLikeChangeListener, false));
	}
	
	/**
	 * 执行取消点赞操作/
	 * @param context
	 * @param likeTopic
	 * @param onLikeChangeListener
	 */
	public static void postUnlikeChanged(Context context, String likeTopic, OnLikeChangeListener onLikeChangeListener) {
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		umSocialService.postUnLike(context, new SocializeListener(onLikeChangeListener, false));
	}
	
	/**
	 * 初始化点赞的状态,及相关内容.
	 * @param likeTopic
	 * @param onLikeChanged: server执行回调.
	 */
	public static void initLike(Context context, String likeTopic, OnLikeChangeListener onLikeChanged) {
		//取点赞统计数、是否点赞.
		final UMSocialService umSocialService = UMServiceFactory.getUMSocialService(likeTopic);
		// 每次启动只做一次初始化,之后使用该数值.
		if (!umSocialService.getEntity().mInitialized) {
			// Init is requested only while the entity's mInitialized flag is false, so later calls
			// send no request and fire no callback at all.
			umSocialService.initEntity(context, new SocializeListener(onLikeChanged, true));
		}
	}

	/**
	 * Adapts the SDK's client callbacks to OnLikeChangeListener and tags each result with whether
	 * it came from initialization.
	 */
	private static class SocializeListener implements SocializeListeners.SocializeClientListener {
		/**
		 * Held weakly, so a listener that the caller does not keep strongly referenced, such as an
		 * inline anonymous one, can be collected before the reply and its result is dropped
		 * without notice.
		 */
		private WeakReference<OnLikeChangeListener> listener;
		private boolean mFromServerInit;
		
		public SocializeListener(OnLikeChangeListener listener, boolean isInitFromServer) {
			this.listener = new WeakReference<OnLikeChangeListener>(listener);
			mFromServerInit = isInitFromServer;
		}
		
		@Override
		public void onStart() {
			if (listener != null && listener.get() != null) {
				listener.get().onStart();
			}
		}

		@Override
		public void onComplete(int status, SocializeEntity entity) {
			if (listener != null && listener.get() != null) {
				// Only 200 counts as success; the like flag and count are then read from the
				// entity delivered with the reply.
				if (status == 200) {
					final boolean isLike = LIKESTATUS.LIKE == entity.getLikeStatus();
					final int likeCount = entity.getLikeCount();
					listener.get().onLikeChanged(mFromServerInit, isLike, likeCount);
				} else {
					listener.get().onFailure();
				}
			}
		}
	}
	
	/**
	 * Implemented by the UI, which receives the start, the result or a failure of each like
	 * request.
	 */
	public static interface OnLikeChangeListener {
		/**
		 * 
		 * @param isFromServer
		 * @param isLike
		 * @param likeCount
		 */
		void onLikeChanged(boolean isFromServer, boolean isLike, int likeCount);
		/**
		 * Forwarded when the SDK starts a request, before any result.
		 */
		void onStart();
		void onFailure();
	}
	
	
}
