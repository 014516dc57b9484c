package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

/**
 * HTTP transport of the sign-in SDK over HttpURLConnection. Every call returns a PsPushHttpReturn:
 * the status and body of the server's answer (error answers included, their body carries the
 * USS fault), or, when no answer came, CODE_RETRY for a failed https request and CODE_USE_HTTP
 * when the secure connection itself failed. The http calls turn an https url into http (that is
 * the fallback the callers take after CODE_USE_HTTP).
 */
class PsPushHttpRequest {
	private static final String TAG = "PsPushHttpRequest";
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;
	private static final int CODE_NO_ANSWER = 0;

	private final boolean mFollowRedirects;

	PsPushHttpRequest(boolean followRedirects) {
		mFollowRedirects = followRedirects;
	}

	PsPushHttpReturn executeHttpsPost(Context context, String url, String body, String contentType) {
		return execute(url, "POST", body, contentType, true);
	}

	PsPushHttpReturn executeHttpPost(Context context, String url, String body, String contentType) {
		return execute(toHttp(url), "POST", body, contentType, false);
	}

	PsPushHttpReturn executeHttpsGet(Context context, String url) {
		return execute(url, "GET", null, null, true);
	}

	PsPushHttpReturn executeHttpGet(Context context, String url) {
		return execute(toHttp(url), "GET", null, null, false);
	}

	private static String toHttp(String url) {
		if (url != null && url.startsWith("https://")) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}

	private PsPushHttpReturn execute(String url, String method, String body, String contentType,
			boolean secure) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(mFollowRedirects);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				}
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new PsPushHttpReturn(code, readAll(in));
		} catch (SSLException e) {
			Log.w(TAG, method + " " + url + ": secure connection failed: " + e);
			return new PsPushHttpReturn(PsPushHttpReturn.CODE_USE_HTTP, null);
		} catch (IOException e) {
			Log.w(TAG, method + " " + url + ": " + e);
			return new PsPushHttpReturn(secure ? PsPushHttpReturn.CODE_RETRY : CODE_NO_ANSWER, null);
		} catch (RuntimeException e) {
			Log.w(TAG, method + " " + url + ": " + e);
			return new PsPushHttpReturn(CODE_NO_ANSWER, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
