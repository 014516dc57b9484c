/*
 * Gives the whole process one bitmap LRU cache, created on first use and weighed in kilobytes. Its
 * budget is one eighth of the maximum heap.
 */
package com.lenovo.launcher.theme;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.lenovo.launcher.customui.SettingsValue;

public class LazyCache {
	private static final int CACHE_SIZE;
	static {
		// For example, a 256 MB maximum heap is 262144 KB, divided by 8 gives 32768 KB.
		CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;
	}

	private static  LruCache<String , Bitmap> mLruCache;
	private LazyCache() {
	}

	public static LruCache<String, Bitmap> cache() {
		if (null == mLruCache) {
			if(SettingsValue.THEME_LOG_DEBUG) Log.d("LazyCache", "Cache size: " + CACHE_SIZE);
			mLruCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Each entry costs its bitmap's byte count in kilobytes, the same unit as
					// CACHE_SIZE.
					return value.getByteCount() / 1024;
				}
			};
		}
		return mLruCache;
	}
}
