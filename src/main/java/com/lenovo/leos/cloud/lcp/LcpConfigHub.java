/*
 * Keeps one process-wide holder for the two service objects built in its constructor and the
 * Context taken from ContextUtil. init creates the instance. getInstance only returns an instance
 * that already exists, so init has to run before any getInstance call.
 */
package com.lenovo.leos.cloud.lcp;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfLenovoPsServiceImpl;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public final class LcpConfigHub {
	/**
	 * Set at the end of the constructor; init rebuilds any instance that lacks it.
	 */
	private boolean inited = false;
	private static LcpConfigHub instance = null;
	private LenovoId lenovoId;
	private LenovoPsService lenovoPsService;
	private Context context;

	private LcpConfigHub() {
		lenovoId = new LenovoId.LenovoIdImpl();
		lenovoPsService = new LsfLenovoPsServiceImpl();
		context = ContextUtil.getContext();
		assert context != null;
		inited = true;
	}

	public Context getContext() {
		return context;
	}

	public LenovoPsService getLenovoPsService() {
		return lenovoPsService;
	}

	public LenovoId getLenovoId() {
		return lenovoId;
	}

	/**
	 * Logs a reminder and returns null when init has not run yet.
	 */
	public static LcpConfigHub getInstance() {
		if (instance == null) {
			Log.d("Integration", "MUST invoke init(application) before this LcpConfigHub.getInstance!!!");
		} else {
			return instance;
		}
		assert instance != null;
		return null;
	}

	/**
	 * Creates the instance if it is missing or not yet initialized.
	 * 
	 * @return instance
	 */
	public static LcpConfigHub init() {
		if (instance == null || !instance.inited) {
			synchronized (LcpConfigHub.class) {
				// Checked again under the class lock so that a thread which waited does not
				// replace an instance another thread just built.
				if (instance == null || !instance.inited) {
					instance = new LcpConfigHub();
				}
			}
		}
		return instance;
	}
}
