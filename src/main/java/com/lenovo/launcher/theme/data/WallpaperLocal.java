package com.lenovo.launcher.theme.data;

/**
 * Wallpaper stored on this device.
 */
public abstract class WallpaperLocal extends Wallpaper {

	public WallpaperLocal(String identity) {
		super(identity);
	}
}
