package com.lenovo.lsf.upgrade.ipc.vo;

/**
 * One update the update service offers: the APK's download url and the folder it was saved in
 * (desc), which UpgradeInstall installs from.
 */
public class Update {
	private final String mUrl;
	private final String mDesc;

	public Update(String url, String desc) {
		mUrl = url;
		mDesc = desc;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDesc() {
		return mDesc;
	}
}
