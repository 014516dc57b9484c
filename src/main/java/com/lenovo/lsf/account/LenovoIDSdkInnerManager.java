package com.lenovo.lsf.account;

import android.content.Context;

/**
 * Account facts the screens ask for outside the ticket flow. isNoUi is raised while a caller asked
 * for a one-key sign-in without any screen: SSO and the shared account app are then not used.
 */
class LenovoIDSdkInnerManager {
	static boolean isNoUi = false;

	/** The user id saved for the account at its last sign-in, or null. */
	static String getUserId(Context context, String account) {
		if (context == null || account == null) {
			return null;
		}
		return LenovoIDSdkInnerDataCatche.getUserData(context,
				LenovoIDSdkInnerDataCatche.CONF_USSUSERID, account);
	}
}
