package com.lenovo.lsf.account;

import android.content.Context;

/**
 * Base addresses of the sign-in services, by service id. "uss" is the user sign-in server; its
 * address is the SDK's default unless the "lsf.server" system property names another one (a
 * stand-in on this machine). The answer always ends with "/", as callers append paths to it.
 */
class PsServerInfo {
	static final String SID_USS = "uss";
	static final String DEFAULT_USS_URL = "https://account.example/";
	static final String PROPERTY_SERVER = "lsf.server";

	static String queryServerUrl(Context context, String sid) {
		if (sid == null) {
			return null;
		}
		String url = System.getProperty(PROPERTY_SERVER + "." + sid);
		if (url == null && SID_USS.equals(sid)) {
			url = System.getProperty(PROPERTY_SERVER, DEFAULT_USS_URL);
		}
		if (url == null) {
			return null;
		}
		return url.endsWith("/") ? url : url + "/";
	}
}
