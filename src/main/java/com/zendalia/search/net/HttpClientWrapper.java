package com.zendalia.search.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * An HttpClient with the given user agent and short timeouts, for one synchronous request.
 */
public class HttpClientWrapper {

	private static final int TIMEOUT_MS = 5000;
	private final DefaultHttpClient mClient;

	public HttpClientWrapper(Context context, String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		mClient = new DefaultHttpClient(params);
	}

	public HttpResponse execute(HttpGet request) throws IOException {
		request.setURI(java.net.URI.create(ServerAddress.of(request.getURI().toString())));
		return mClient.execute(request);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
