/*
 * Thin accessors over the LcpConfigHub passport service for the signed-in user name, a service
 * ticket for a resource id, and the device id. Each method fetches ContextUtil.getContext() and
 * asserts it is non-null. The assert only runs when assertions are enabled, and the context itself
 * is never passed on.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * @Title: LSFUtil
 * @Package com.lenovo.leos.cloud.lcp.common.util
 * @Description: LSF工具类
 */
public final class LSFUtil {

	public static final String RID = "contact.cloud.lps.lenovo.com";

	private LSFUtil() {
	}

	public static String getUserName() {
		Context context = ContextUtil.getContext();
		assert context != null;
		return LcpConfigHub.init().getLenovoPsService().getUserName();
	}

	/**
	 * RID is the default resource id for a ticket.
	 */
	public static String getServiceTicket() {
		return getServiceTicket(RID);
	}

	public static String getServiceTicket(String rid) {
		Context context = ContextUtil.getContext();
		assert context != null;
		return LcpConfigHub.init().getLenovoPsService().getStData(rid, false);
	}

	public static String getDeviceId() {
		Context context = ContextUtil.getContext();
		assert context != null;
		return LcpConfigHub.init().getLenovoPsService().getDeviceId();
	}
}
