package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;

/**
 * Turns a user's st for a realm into a CosOperator bound to a session of the storage service.
 */
public class Authenticator {
	private Config config;

	public Authenticator(Config config) {
		this.config = config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Opens the session at once, so a refused st surfaces here as AuthenticationException.
	 */
	public CosOperator getOperatorByLpsust(String realm, String lpsust) throws AuthenticationException {
		if (TextUtils.isEmpty(lpsust)) {
			throw new AuthenticationException("Empty st for realm " + realm);
		}
		Config snapshot;
		try {
			snapshot = config.clone();
		} catch (CloneNotSupportedException e) {
			snapshot = config;
		}
		Connector connector = new Connector(snapshot, realm, lpsust);
		connector.getSessionId();
		return new CosOperator(snapshot, connector);
	}
}
