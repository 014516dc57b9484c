package com.lenovo.lsf.account.model;

/**
 * Outcome of a sign-in: resultData holds the TGT on success or an error code ("USS-xxxx")
 * otherwise; the third-party sign-in also fills the TGT, its TTL, the user id, the screen name and
 * the profile picture url.
 */
public class LoginResultInfo {
	private String mResultData;
	private String mUsername;
	private String mTgtData;
	private String mTtl;
	private String mUserId;
	private String mScreenName;
	private String mProfileUrl;

	public String getResultData() {
		return mResultData;
	}

	public void setResultData(String resultData) {
		mResultData = resultData;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getTgtData() {
		return mTgtData;
	}

	public void setTgtData(String tgtData) {
		mTgtData = tgtData;
	}

	public String getTtl() {
		return mTtl;
	}

	public void setTtl(String ttl) {
		mTtl = ttl;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public String getProfileUrl() {
		return mProfileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		mProfileUrl = profileUrl;
	}
}
