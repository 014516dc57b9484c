package com.lenovo.lsf.account.model;

/**
 * A Sina Weibo user as its API describes one: id, screen name and profile picture url.
 * (The setter name "setScrrenName" is the one PsXmlDataToolkit calls.)
 */
public class WeiboInfo {
	private String mId;
	private String mScreenName;
	private String mProfileImageUrl;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public void setScrrenName(String screenName) {
		mScreenName = screenName;
	}

	public String getProfileImageUrl() {
		return mProfileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		mProfileImageUrl = profileImageUrl;
	}
}
