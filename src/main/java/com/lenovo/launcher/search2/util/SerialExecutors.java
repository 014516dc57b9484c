package com.lenovo.launcher.search2.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Single-thread executors that keep each kind of wallpaper work in order: writing the cached
 * wallpaper list, loading it, and setting a wallpaper (one at a time).
 */
public class SerialExecutors {
	public static final Executor sFileWrittingExecutor = Executors.newSingleThreadExecutor();
	public static final Executor SWallpaperLoadingExecutor = Executors.newSingleThreadExecutor();
	public static final Executor sWallpaperSettingExecutor = Executors.newSingleThreadExecutor();

	private SerialExecutors() {
	}
}
