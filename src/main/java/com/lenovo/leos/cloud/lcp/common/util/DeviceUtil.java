package com.lenovo.leos.cloud.lcp.common.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * The device's id (from the account service, as the server keys backups by it) and model name.
 */
public final class DeviceUtil {
	private static final String UNKNOWN = "unknown";

	private DeviceUtil() {
	}

	public static String getDeviceId() {
		String id = null;
		try {
			id = LSFUtil.getDeviceId();
		} catch (RuntimeException e) {
			LogUtil.w(e);
		}
		return TextUtils.isEmpty(id) ? UNKNOWN : id;
	}

	public static String getDeviceModel() {
		String model = Build.MODEL;
		return TextUtils.isEmpty(model) ? UNKNOWN : model;
	}
}
