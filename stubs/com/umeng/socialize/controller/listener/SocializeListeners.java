/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): request callbacks.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SocializeClientListener {
		void onStart();

		/** status 200 = success. */
		void onComplete(int status, SocializeEntity entity);
	}
}
