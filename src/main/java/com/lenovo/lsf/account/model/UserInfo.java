package com.lenovo.lsf.account.model;

/**
 * Account details as the sign-in server reports them (PsXmlDataToolkit.parseUserInfo): account id,
 * name, the device it was registered from, whether it is verified, its registration location and
 * the first bound alias, if any.
 */
public class UserInfo {
	private String mUserId;
	private String mUserName;
	private String mDeviceID;
	private boolean mVerified;
	private String mLocation;
	private BindAccountInfo mBindAccount;

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(String deviceID) {
		mDeviceID = deviceID;
	}

	public boolean isVerified() {
		return mVerified;
	}

	public void setVerified(boolean verified) {
		mVerified = verified;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public BindAccountInfo getBindAccount() {
		return mBindAccount;
	}

	public void setBindAccount(BindAccountInfo bindAccount) {
		mBindAccount = bindAccount;
	}

	@Override
	public String toString() {
		return "UserInfo[id=" + mUserId + ", name=" + mUserName + ", verified=" + mVerified
				+ ", location=" + mLocation + ", bind=" + mBindAccount + "]";
	}
}
