package com.lenovo.launcher.theme.event;

/**
 * Posted after a wallpaper has been copied into the saved-wallpaper folder.
 */
public class EventWallpaperSaved {
	private final String mPath;

	public EventWallpaperSaved(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}
}
