package com.lenovo.lsf.account.model;

/**
 * An alias (second e-mail or phone number) bound to an account, with its verification status as
 * the server gives it ("AliasVerified").
 */
public class BindAccountInfo {
	private String mBindName;
	private String mStatus;

	public String getBindName() {
		return mBindName;
	}

	public void setBindName(String bindName) {
		mBindName = bindName;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	@Override
	public String toString() {
		return "BindAccountInfo[" + mBindName + ", " + mStatus + "]";
	}
}
