package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.util.Log;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The SDK's one HttpClient, shared by all transfer threads: a thread-safe connection pool for
 * http and https, fixed timeouts and the SDK's user agent.
 */
public class LCPHttpClient extends DefaultHttpClient {
	private static final String TAG = "LCPHttpClient";

	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int SOCKET_TIMEOUT = 60 * 1000;
	private static final int MAX_CONNECTIONS = 10;
	private static final int BUFFER_SIZE = 8192;

	private LCPHttpClient(ClientConnectionManager manager, HttpParams params) {
		super(manager, params);
	}

	public static LCPHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS));

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} catch (RuntimeException e) {
			// no TLS socket factory on this platform: plain http only
			Log.w(TAG, "https not available", e);
		} catch (LinkageError e) {
			// the platform's own org.apache.http.conn.ssl shadows the library's
			Log.w(TAG, "https not available", e);
		}
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new LCPHttpClient(manager, params);
	}

	/** Closes every pooled connection; the client is not used afterwards. */
	public void close() {
		getConnectionManager().shutdown();
	}
}
