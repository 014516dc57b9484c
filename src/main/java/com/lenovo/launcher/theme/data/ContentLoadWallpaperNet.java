/*
 * Fetches the newest wallpapers page by page with a GET URL whose start and size placeholders are
 * filled in per call. parse turns the "wallpapers" array into WallpaperNet entries keyed by the
 * URL of the large image. This loader never changes mHasMore.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadWallpaperNet extends ContentLoadNet {
	private final String TAG = "ContentLoadWallpaperNetAlbum";

	private static final String URL_REPLACE_START = "START";
	private static final String URL_REPLACE_SIZE = "SIZE";

	public static String URL_WALLPAPER_STATIC = "http://launcher.lenovo.com/wp/new?s="
			+ URL_REPLACE_START + "&t=" + URL_REPLACE_SIZE;

	public ContentLoadWallpaperNet(Context context, Manager.ContentType contentType) {
		super(context, contentType);
	}

	@Override
	public void onLoadContentNet() {
		// Start is 0-based and equals the number of wallpapers already held. With 40 held, the
		// query becomes s=40&t=20.
		String url = getUrl(URL_WALLPAPER_STATIC, mContentMap.size(), 20);
		String result = getHttpResult(url);
		if (null != result) {
			parse(result);
		}
	}

	private String getUrl(String urlOrigin, int startIndex, int appendedSize) {
		// replaceFirst treats its first argument as a regex, but the placeholders are plain
		// letters, so they match literally.
		return urlOrigin.replaceFirst(URL_REPLACE_START, String.valueOf(startIndex))
				.replaceFirst(URL_REPLACE_SIZE, String.valueOf(appendedSize));
	}

	protected void parse(String jsonString) {
		if (null == jsonString) {
			if (SettingsValue.THEME_LOG_DEBUG) {
				Log.e(TAG, "jasonString is null");
			}
			return;
		}

		try {
			JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("wallpapers");
			if (null == jsonArray || jsonArray.length() < 1) {
				if (SettingsValue.THEME_LOG_DEBUG) {
					Log.e(TAG, "jsonArray is null");
				}
				return;
			}

			JSONObject element, obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					element = (JSONObject) jsonArray.get(i);
					String id = element.getString("id");
					// getJSONObject throws when "fobjs" is absent, which skips the entry through
					// the inner catch.
					obj = element.getJSONObject("fobjs");
					if (null == obj) {
						if (SettingsValue.THEME_LOG_DEBUG) {
							Log.e(TAG, "objUrl is null");
						}
						continue;
					}
					// The large image URL is both the identity and the key. The small and large
					// URLs are both added as portrait previews, in that order.
					String name = obj.getString("_2160x1920");
					Content wallpaper = new WallpaperNet(name);
					wallpaper.setPreViewList(Configuration.ORIENTATION_PORTRAIT,
							obj.getString("_394x328"));
					wallpaper.setPreViewList(Configuration.ORIENTATION_PORTRAIT, name);
					// The server id is used as both the name and the "name" info.
					wallpaper.setName(id);
					wallpaper.setInfo("name", id);
					mContentMap.put(name, wallpaper);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
