package com.lenovo.launcher.search2.util;

import android.content.Context;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Owns the discovery screen's own Picasso instance (not the Picasso.with singleton, which other
 * views share and which must never be shut down). SearchActivity shuts it down when it goes away;
 * the next gen() builds a new one. Image addresses go through ServerAddress, like the topic
 * server's.
 */
public class PicassoUtil {
	private static Picasso sPicasso;

	private PicassoUtil() {
	}

	public static synchronized Picasso gen(Context context) {
		if (sPicasso == null) {
			sPicasso = new Picasso.Builder(context.getApplicationContext())
					.requestTransformer(new Picasso.RequestTransformer() {
						@Override
						public Request transformRequest(Request request) {
							return request.uri == null ? request : request.buildUpon().setUri(Uri.parse(ServerAddress.of(request.uri.toString()))).build();
						}
					}).build();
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
