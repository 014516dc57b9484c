package com.zendalia.search.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader2 {

	private static ImageLoader2 instance;
	ImageView imageView;
	/**
	 * The handler is created with the instance, so it binds to the looper of the thread that first
	 * calls getInstance; that thread must have a looper.
	 */
	Handler handler = new ImageHandler(this);
	String url;
	String cacheKey;
	HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();

	private ImageLoader2() {
	}

	public static ImageLoader2 getInstance() {
		if (instance == null) {
			instance = new ImageLoader2();
		}
		return instance;
	}

	/**
	 * The cache key is the MD5 of the URL. A key whose weak bitmap was already collected counts as
	 * a miss and starts a fresh download thread.
	 */
	public void display(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
		cacheKey = HashUtils.md5(url);
		if (cache.containsKey(cacheKey)) {
			Bitmap bitmap = cache.get(cacheKey).get();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				new Thread(new ImageDownloadTask(this)).start();
			}
		} else {
			new Thread(new ImageDownloadTask(this)).start();
		}
	}

	/** Shows the image at url in imageView (see display). */
	public void displayImage(String url, ImageView imageView) {
		display(url, imageView);
	}
}
