/*
 * X509TrustManager that hands every check to the platform default trust manager found at
 * construction. If none is found, both trust checks throw CertificateException and no issuers are
 * reported.
 */
package com.zendalia.search.ad;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertsManager implements X509TrustManager {

		final SearchManager searchManager;

		// 系统默认的证书校验
		private final X509TrustManager defaultManager;
	
		TrustAllCertsManager(SearchManager searchManager) {
			this.searchManager = searchManager;
			defaultManager = findDefaultTrustManager();
		}

		/**
		 * Initialising the factory with a null KeyStore loads the system default trust store; the
		 * first X509TrustManager is used, and null is returned on error or when none exists.
		 */
		private static X509TrustManager findDefaultTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// An empty array, not null, when there is no default manager.
			if (defaultManager == null) {
				return new X509Certificate[0];
			}
			return defaultManager.getAcceptedIssuers();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// With no default manager every chain is rejected.
			if (defaultManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultManager.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultManager.checkClientTrusted(chain, authType);
		}
		
	
}
