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
		// Decodes the bytes the download task kept, shows them in its view, and caches the
		// bitmap only weakly under its key, so a collected entry means a new download.
		ImageDownloadTask task = (ImageDownloadTask) msg.obj;
		if (msg.what == 1 && task.imageData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(task.imageData, 0,
					task.imageData.length);
			task.imageView.setImageBitmap(bitmap);
			WeakReference<Bitmap> value = new WeakReference<Bitmap>(bitmap);
			loader.cache.put(task.cacheKey, value);
		}
	}
}
