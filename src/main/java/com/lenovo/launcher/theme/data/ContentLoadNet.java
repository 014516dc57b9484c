package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Base of the online loaders: HTTP helpers and the end-of-list rule (a page that adds nothing
 * ends paging).
 */
public abstract class ContentLoadNet extends ContentLoad {
	private static final String TAG = "ContentLoadNet";

	/** System property that points every theme/wallpaper server address at another origin. */
	public static final String SERVER_PROPERTY = "theme.server";

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	public ContentLoadNet(Context context, Manager.ContentType contentType) {
		super(context, contentType);
	}

	@Override
	protected void onLoadContent() {
		int before = mContentMap.size();
		onLoadContentNet();
		if (mContentMap.size() == before) {
			mHasMore = false;
		}
	}

	public abstract void onLoadContentNet();

	/** HTTP GET; the body as a String, or null on any failure or a status other than 200. */
	public String getHttpResult(String url) {
		return request(url, null);
	}

	/** HTTP POST of the given (form) entity; the body as a String, or null on failure. */
	public String getHttpResult(String url, HttpEntity body) {
		if (body == null) {
			return null;
		}
		return request(url, body);
	}

	/**
	 * "http://host:80/a/b?c" with -Dtheme.server=http://127.0.0.1:8080 gives
	 * "http://127.0.0.1:8080/a/b?c"; without the property the address is kept.
	 */
	public static String serverUrl(String url) {
		return com.lenovo.launcher.search2.util.ServerAddress.of(SERVER_PROPERTY, url);
	}

	private String request(String address, HttpEntity body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(address)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				Header type = body.getContentType();
				if (type != null) {
					conn.setRequestProperty("Content-Type", type.getValue());
				}
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (SettingsValue.THEME_LOG_DEBUG) {
					Log.e(TAG, address + " answered " + conn.getResponseCode());
				}
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "request " + address + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
