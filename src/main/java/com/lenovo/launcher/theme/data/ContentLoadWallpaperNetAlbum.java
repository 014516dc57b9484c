package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

/**
 * The wallpapers of one online category. The listing answers in the same "wallpapers" shape as
 * the new-wallpaper list, so its parser is reused.
 */
public class ContentLoadWallpaperNetAlbum extends ContentLoadWallpaperNet {

	private static final String URL_REPLACE_ID = "CATEGORY";
	private static final String URL_REPLACE_START = "START";
	private static final String URL_REPLACE_SIZE = "SIZE";
	private static final int APPENDED_SIZE = 20;

	public static final String URL_WALLPAPER_CATEGORY = "http://launcher.lenovo.com/wp/cate?id="
			+ URL_REPLACE_ID + "&s=" + URL_REPLACE_START + "&t=" + URL_REPLACE_SIZE;

	private String mCategoryId;

	public ContentLoadWallpaperNetAlbum(Context context, Manager.ContentType contentType) {
		super(context, contentType);
	}

	/**
	 * The category id comes as "id" (WallpaperNetClassification.onContentClick).
	 */
	@Override
	public void init(Bundle bundle) {
		if (bundle != null) {
			mCategoryId = bundle.getString("id");
		}
	}

	@Override
	public void onLoadContentNet() {
		if (mCategoryId == null) {
			return;
		}
		int before = mContentMap.size();
		String url = URL_WALLPAPER_CATEGORY.replaceFirst(URL_REPLACE_ID, mCategoryId)
				.replaceFirst(URL_REPLACE_START, String.valueOf(before))
				.replaceFirst(URL_REPLACE_SIZE, String.valueOf(APPENDED_SIZE));
		String result = getHttpResult(url);
		if (null != result) {
			parse(result);
		}
		// A short page is the last one.
		if (mContentMap.size() - before < APPENDED_SIZE) {
			mHasMore = false;
		}
	}
}
