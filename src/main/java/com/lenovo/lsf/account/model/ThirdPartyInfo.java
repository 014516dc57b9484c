package com.lenovo.lsf.account.model;

/**
 * The app key and OAuth callback url the server hands out for a third-party sign-in (QQ, Sina).
 */
public class ThirdPartyInfo {
	private String mAppkey;
	private String mCallbackurl;

	public String getAppkey() {
		return mAppkey;
	}

	public void setAppkey(String appkey) {
		mAppkey = appkey;
	}

	public String getCallbackurl() {
		return mCallbackurl;
	}

	public void setCallbackurl(String callbackurl) {
		mCallbackurl = callbackurl;
	}
}
