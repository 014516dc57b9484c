/*
 * Loads wallpaper categories in pages of 30 through a GET URL. parser adds every category except
 * the one with id "19" and reports how many entries the page held. onLoadContentNet uses that
 * count and the raw body to decide whether more pages remain.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadWallpaperNetClassification extends ContentLoadNet {
	private final String TAG = "ContentLoadWallpaperNetClassification";
	protected final int APPENDED_SIZE = 30;
	/**
	 * This is compared against the whole reply with equals, so any other spacing or extra fields
	 * will not match.
	 */
	protected final String NO_MORE_CONTENT = "{\"code\":\"0\"}";

	private static final String URL_REPLACE_START = "START";
	private static final String URL_REPLACE_SIZE = "SIZE";

	public static final String URL_WALLPAPER_CLASSIFICATION = "http://launcher.lenovo.com/wp/cate/list?s="
			+ URL_REPLACE_START + "&t=" + URL_REPLACE_SIZE;

	public ContentLoadWallpaperNetClassification(Context context,
			Manager.ContentType contentType) {
		super(context, contentType);
	}

	@Override
	public void onLoadContentNet() {
		// The offset is the number of stored categories, which leaves out the "19" entry and
		// merges duplicate names. For example, a first page of 30 that includes "19" stores 29, so
		// the next request starts at s=29.
		String url = getUrl(URL_WALLPAPER_CLASSIFICATION, mContentMap.size(),
				APPENDED_SIZE);
		String result = getHttpResult(url);
		if (null != result) {
			int returned = parser(result);
			if (NO_MORE_CONTENT.equals(result)) {
				mHasMore = false;
			}
			// A page that the server filled with some entries but fewer than 30 is the last. An
			// empty page leaves mHasMore unchanged unless the body matched NO_MORE_CONTENT.
			if (returned > 0 && returned < APPENDED_SIZE) {
				mHasMore = false;
			}
		}
	}

	protected String getUrl(String urlOrigin, int startIndex, int appendedSize) {
		return urlOrigin
				.replaceFirst(URL_REPLACE_START, String.valueOf(startIndex))
				.replaceFirst(URL_REPLACE_SIZE, String.valueOf(appendedSize));
	}

	/** Adds the reply's categories; returns how many the server sent (skipped ones too). */
	public int parser(String jsonString) {
		if (null == jsonString) {
			if (SettingsValue.THEME_LOG_DEBUG) {
				Log.e(TAG, "jasonString is null");
			}
			return 0;
		}

		try {
			JSONArray jsonArray = new JSONObject(jsonString)
					.getJSONArray("cate");
			if (null == jsonArray || jsonArray.length() < 1) {
				if (SettingsValue.THEME_LOG_DEBUG) {
					Log.e(TAG, "jsonArray is null");
				}
				return 0;
			}

			JSONObject json;
			Content content;
			String identity;
			String code;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					json = (JSONObject) jsonArray.get(i);
					code = json.getString("id");
					// The category with id "19" is never added.
					if (!"19".equals(code)) {
						identity = json.getString("nm");
						content = new WallpaperNetClassification(identity);
						content.setName(identity);
						content.setInfo("name", identity);
						content.setPreViewList(Configuration.ORIENTATION_PORTRAIT,
								json.getString("ic"));
						// The server id is kept under "id" next to the name. The name, not the id,
						// is the map key.
						content.setInfo("id", json.getString("id"));
						mContentMap.put(identity, content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 0 is also returned when the body is not JSON or has no "cate" array.
		return 0;
	}
}
