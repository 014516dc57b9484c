package com.lenovo.lsf.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the captcha picture the sign-in server makes for a captcha id (the "t" the register and
 * forgot-password requests send with the typed text "c"). Null when no picture came.
 */
class PsCaptServerToolkit {
	private static final String TAG = "PsCaptServerToolkit";
	private static final int TIMEOUT = 20000;

	static Drawable captGetImage(Context context, String id) {
		String base = PsServerInfo.queryServerUrl(context, "uss");
		if (base == null || id == null) {
			return null;
		}
		String url = base + "accounts/1.2/captcha/image?t=" + id + "&source=" + ToolUtil.getSource(context);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != 200) {
				Log.w(TAG, "captcha answer " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot fetch the captcha: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
