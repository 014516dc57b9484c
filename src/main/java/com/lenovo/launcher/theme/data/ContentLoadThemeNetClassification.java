/*
 * Fetches the theme store's list of category banners and turns each banner into a
 * ThemeNetClassification entry keyed by its banner name. onLoadContentNet gets a session id, posts
 * it with a fixed bannerType and parses the reply. It clears mHasMore when the reply opens with an
 * empty bannerList. The request has no paging values, so each call asks for the full list.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadThemeNetClassification extends
		ContentLoadThemeNetBase {

	public ContentLoadThemeNetClassification(Context context,
			Manager.ContentType contentType) {
		super(context, contentType);
		// This replaces the inherited page size with 30 for this loader.
		mAppendedSize = 30;
	}

	public static final String URL_THEME_QUERY_BANNER = "http://theme.lenovomm.com/ThemeStore2/APP/QueryBannerList";
	private final String TAG = "ContentLoadThemeNetClassification";
	/**
	 * This is matched as a prefix of the raw reply. It only detects an empty list written exactly
	 * this way, with no spaces and with bannerList as the first key.
	 */
	private final String NO_MORE_CONTENT = "{\"bannerList\":[]";

	@Override
	public void onLoadContentNet() {
		getSessionId();
		String result = getHttpResult(URL_THEME_QUERY_BANNER,
				getBannerParams(mSessionId));
		// A null reply leaves mHasMore unchanged, so the caller may try again.
		if (null != result) {
			parseBanner(result);
			if (result.startsWith(NO_MORE_CONTENT))
				mHasMore = false;
		}
	}

	private void parseBanner(String jsonString) {
		try {
			JSONArray jsonArray = new JSONObject(jsonString)
					.getJSONArray("bannerList");
			if (null == jsonArray || jsonArray.length() < 1) {
				if (SettingsValue.THEME_LOG_DEBUG) {
					Log.e(TAG, "jsonArray resList is null");
				}
				return;
			}

			JSONObject element;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					element = (JSONObject) jsonArray.get(i);
					String identity = element.getString("bannerName");
					Content content = new ThemeNetClassification(identity);
					// The banner id is stored under "bannerId", the same key
					// ContentLoadThemeNetAlbum.init reads from its bundle.
					content.setInfo("bannerId", element.getString("bannerId"));
					content.setName(identity);
					// The banner has a single image, so portrait and landscape get the same URL.
					content.setPreViewList(Configuration.ORIENTATION_PORTRAIT, "http://static.theme.lenovomm.com/static/theme2/" + element.getString("location"));
					content.setPreViewList(Configuration.ORIENTATION_LANDSCAPE, "http://static.theme.lenovomm.com/static/theme2/" + element.getString("location"));
					mContentMap.put(identity, content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private HttpEntity getBannerParams(String sessionId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpEntity entity = null;
		params.add(new BasicNameValuePair("sessionId", sessionId));
		params.add(new BasicNameValuePair("bannerType", "3"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
}
