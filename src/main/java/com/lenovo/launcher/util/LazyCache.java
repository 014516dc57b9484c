package com.lenovo.launcher.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The shared bitmap cache under the name the launcher's util code uses. It is the very cache of
 * theme.LazyCache (one LruCache for the whole process), not a second one.
 */
public final class LazyCache {
	private LazyCache() {
	}

	public static LruCache<String, Bitmap> cache() {
		return com.lenovo.launcher.theme.LazyCache.cache();
	}
}
