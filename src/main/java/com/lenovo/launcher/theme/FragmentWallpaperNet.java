package com.lenovo.launcher.theme;

import com.lenovo.launcher.theme.data.Manager;

/**
 * Online "new" wallpapers, paged; the base's wallpaper grid and item layouts are used as they are.
 * The thumbnails are 394x328, so the preview height is 0.83 of its width.
 */
public class FragmentWallpaperNet extends FragmentContentNet {
	private final String TAG = "FragmentWallpaperNet";

	public FragmentWallpaperNet() {
		mContentType = Manager.ContentType.WallpaperNet;
		mWidthTimesPort = 0.83f;
		mWidthTimesLand = mWidthTimesPort;
	}
}
