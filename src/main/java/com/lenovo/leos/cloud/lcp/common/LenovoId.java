/*
 * Defines how callers get an st value for a realm, optionally forcing a refresh, and the current
 * user name. The nested implementation keeps no state and forwards every call to the service
 * returned by LcpConfigHub.init().
 */
package com.lenovo.leos.cloud.lcp.common;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;

public interface LenovoId {

	public String getSt(final String realmId);

	public String getSt(final String realmId, boolean forceRefresh);

	public String getUsername();

	static class LenovoIdImpl implements LenovoId {
		/**
		 * 从LenovoPsService获取st
		 * 
		 * @param realmId
		 * @return st
		 */
		@Override
		public String getSt(final String realmId) {
			// Passes forceRefresh as false, so no refresh is forced.
			return getSt(realmId, false);
		}

		@Override
		public String getSt(final String realmId, boolean forceRefresh) {
			return LcpConfigHub.init().getLenovoPsService().getStData(realmId, forceRefresh);
		}

		@Override
		public String getUsername() {
			return LcpConfigHub.init().getLenovoPsService().getUserName();
		}
	}
}
