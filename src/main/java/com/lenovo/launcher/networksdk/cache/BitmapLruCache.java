package com.lenovo.launcher.networksdk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of ImageLoader: decoded bitmaps by key (the url, or url + width + height),
 * least recently used dropped first once the total passes an eighth of the heap.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

	/** One eighth of the maximum heap, in KB, the unit sizeOf measures in. */
	private static final int DEFAULT_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

	public BitmapLruCache() {
		super(DEFAULT_SIZE_KB);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// At least 1, so that a tiny bitmap still counts and the cache size stays bounded.
		return Math.max(1, value.getByteCount() / 1024);
	}
}
