package com.lenovo.lsf.account;

import android.content.Context;

import com.lenovo.lsf.util.AppUtils;

/**
 * Debug level of the sign-in SDK: the app's meta-data "lenovoid:debugLevel" as a number, 0 (quiet)
 * when it is absent or not a number. Above 0 the SDK logs its requests and cache decisions.
 */
class PsLogUtil {
	static final String META_DEBUG_LEVEL = "lenovoid:debugLevel";

	static int getDebugLevel(Context context) {
		if (context == null) {
			return 0;
		}
		try {
			return Integer.parseInt(AppUtils.getLenovoMetaData(META_DEBUG_LEVEL, context).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
