/*
 * Loads the themes of one album from the theme store over HTTP, one page at a time. init keeps the
 * banner id from the caller's bundle. Each onLoadContentNet call fetches a session id, posts a
 * form with that id, the banner id and the paging values, and parses the JSON reply into ThemeNet
 * entries in mContentMap keyed by each theme's "name". init has to run before loading, or the
 * request goes out with whatever banner id was stored before.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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

public class ContentLoadThemeNetAlbum extends ContentLoadThemeNetBase {
	public static final String URL_THEME_QUERY_ALBUM = "http://theme.lenovomm.com/ThemeStore2/APP/QueryAlbumInfo";
	private final String TAG = "ContentLoadThemeNetAlbum";

	private String mBannerId;
	
	public ContentLoadThemeNetAlbum(Context context, Manager.ContentType contentType) {
		super(context, contentType);
	}

	@Override
	public void init(Bundle bundle) {
		if (bundle != null) {
			// A bundle without "bannerId" stores null here, while a null bundle keeps the previous
			// value.
			mBannerId = bundle.getString("bannerId");
		}
	}

	@Override
	public void onLoadContentNet() {
		getSessionId();
		// Paging start is 1-based, one past the number of items already loaded, so each call asks
		// for the next block of 20.
		String result = getHttpResult(URL_THEME_QUERY_ALBUM, getAlbumParams(mSessionId, mContentMap.size() + 1, 20));
		parseContentAlbum(result);
	}
	
	/**
	 * end is sent as the page size ("count"), not as a last index. For example, with 15 themes
	 * loaded the call gets start 16 and end 20, so the form carries si=16 and count=20.
	 */
	private HttpEntity getAlbumParams(String sessionId, int start, int end) {
		if(start < 1)
			start = 1;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpEntity entity = null;
		params.add(new BasicNameValuePair("bannerId", mBannerId));
		params.add(new BasicNameValuePair("sessionId", sessionId));
		params.add(new BasicNameValuePair("st", ""));
		params.add(new BasicNameValuePair("si", String.valueOf(start)));
		params.add(new BasicNameValuePair("count", String.valueOf(end)));
		params.add(new BasicNameValuePair("tempId", "{\"tempId\":{\"4\":\"1\"}}"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
	
   private void parseContentAlbum(String jsonString) {
	   // A null reply, such as from a failed request, adds nothing and leaves the map as it was.
	   if (null == jsonString) {
			if (SettingsValue.THEME_LOG_DEBUG) {
				Log.e(TAG, "jasonString is null");
			}
			return;
       }
	   
		try {
			// getJSONArray throws when "resList" is absent, and the outer catch handles that. So
			// the check below only sees an empty list.
			JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("resList");
			if (null == jsonArray || jsonArray.length() < 1) {
				if (SettingsValue.THEME_LOG_DEBUG) {
					Log.e(TAG, "jsonArray resList is null");
				}
				return;
			}

			JSONObject elem, objUrl;
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each theme has its own try, so one malformed entry is skipped while the rest
				// still load.
				try {
					elem = (JSONObject) jsonArray.get(i);
					// The name is both the identity and the map key, so a later theme with the
					// same name replaces the earlier one.
					String identity = elem.getString("name");
					Content theme = new ThemeNet(identity);
					theme.setName(elem.getString("name"));
					JSONArray subArray = elem.getJSONArray("snapList");
					for (int j = 0; j < subArray.length(); j++) {
						objUrl = (JSONObject) subArray.get(j);
						
						if (null == objUrl) {
							if (SettingsValue.THEME_LOG_DEBUG) {
								Log.e(TAG, "objUrl is null");
							}
							continue;
						}
						
						// the first three snapshots are small previews, the rest large ones
						if (j < 3) {
							theme.setPreViewList(Configuration.ORIENTATION_PORTRAIT, "http://static.theme.lenovomm.com/static/theme2/" + objUrl.getString("imgAddr"));
						} else {
							theme.setPreViewList(Configuration.ORIENTATION_LANDSCAPE, "http://static.theme.lenovomm.com/static/theme2/" + objUrl.getString("imgAddr"));
						}
					}
					// This line is only reached if every snapshot parsed. A JSONException inside
					// snapList drops the whole theme.
					mContentMap.put(identity, theme);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
