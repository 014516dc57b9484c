package com.lenovo.launcher.menu;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * One Picasso for the wallpaper panel, with its own memory cache so the panel can drop its
 * thumbnails (clear) without touching the rest of the app.
 */
public class PicassoHelper {

	private static final String TAG = "PicassoHelper";
	/** Thumbnails kept in memory: one eighth of the heap. */
	private static final int CACHE_DIVISOR = 8;

	private static PicassoHelper sInstance;

	private final Picasso mPicasso;
	private final LruCache mCache;

	private PicassoHelper(Context context) {
		int size = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / CACHE_DIVISOR);
		mCache = new LruCache(Math.max(1024 * 1024, size));
		mPicasso = new Picasso.Builder(context.getApplicationContext()).memoryCache(mCache).build();
	}

	public static synchronized PicassoHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PicassoHelper(context);
		}
		return sInstance;
	}

	public Picasso getPicasso() {
		return mPicasso;
	}

	/** Evicts every cached thumbnail (the wallpaper list changed or the panel closed). */
	public void clear() {
		mCache.evictAll();
	}
}
