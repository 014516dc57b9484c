package com.lenovo.launcher.theme;

import com.lenovo.launcher.theme.data.Manager;

/**
 * The wallpapers of one online category (the category id comes in the activity's extras, which the
 * base hands to the loader's init).
 */
public class FragmentWallpaperAlbum extends FragmentContentNet {
	private final String TAG = "FragmentWallpaperAlbum";

	public FragmentWallpaperAlbum() {
		mContentType = Manager.ContentType.WallpaperNetAlbum;
		mWidthTimesPort = 0.83f;
		mWidthTimesLand = mWidthTimesPort;
	}
}
