package com.zendalia.search.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ImageHandler extends Handler {

	final ImageLoader2 loader;

	ImageHandler(ImageLoader2 loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Decodes the bytes the download task left on the loader, shows them, and caches the
		// bitmap only weakly, so a collected entry means a new download.
		if (msg.what == 1 && loader.imageData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(loader.imageData, 0,
					loader.imageData.length);
			loader.imageView.setImageBitmap(bitmap);
			WeakReference<Bitmap> value = new WeakReference<Bitmap>(bitmap);
			loader.cache.put(loader.cacheKey, value);
		}
	}
}
