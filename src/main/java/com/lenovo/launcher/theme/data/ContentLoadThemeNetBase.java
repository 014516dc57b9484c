package com.lenovo.launcher.theme.data;

import android.content.Context;

import com.lenovo.launcher.theme.function.NetThemeJsonParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the theme store loaders: every store request carries a session id, fetched once per
 * loader.
 */
public abstract class ContentLoadThemeNetBase extends ContentLoadNet {

	public static final String URL_THEME_QUERY_SESSION = "http://store.example/ThemeStore2/APP/QuerySessionId";

	protected final NetThemeJsonParser mNetThemeJsonParser = new NetThemeJsonParser();
	protected String mSessionId;
	/** Page size of the store requests. */
	protected int mAppendedSize = 20;

	public ContentLoadThemeNetBase(Context context, Manager.ContentType contentType) {
		super(context, contentType);
	}

	/**
	 * Fetches the session id when none is held yet; mSessionId stays null when the store does not
	 * answer.
	 */
	public String getSessionId() {
		if (mSessionId == null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("platform", Constants.isTablet(mContext) ? "tablet" : "phone"));
			try {
				String result = getHttpResult(URL_THEME_QUERY_SESSION, new UrlEncodedFormEntity(params, "UTF-8"));
				if (result != null) {
					mSessionId = mNetThemeJsonParser.parserSessionId(result);
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
		return mSessionId;
	}
}
