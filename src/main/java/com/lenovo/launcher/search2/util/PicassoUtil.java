package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Owns the discovery screen's own Picasso instance (not the Picasso.with singleton, which other
 * views share and which must never be shut down). SearchActivity shuts it down when it goes away;
 * the next gen() builds a new one.
 */
public class PicassoUtil {
	private static Picasso sPicasso;

	private PicassoUtil() {
	}

	public static synchronized Picasso gen(Context context) {
		if (sPicasso == null) {
			sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
		}
		return sPicasso;
	}

	public static synchronized void shutDown() {
		if (sPicasso != null) {
			sPicasso.shutdown();
			sPicasso = null;
		}
	}
}
