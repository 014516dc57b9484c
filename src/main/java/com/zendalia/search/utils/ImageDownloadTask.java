package com.zendalia.search.utils;

import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zendalia.common.StringUtils;

class ImageDownloadTask implements Runnable {

	final ImageLoader2 loader;
	/** Copied from the loader when the task is made, as a later display changes the loader's. */
	final String url;
	final ImageView imageView;
	final String cacheKey;
	byte[] imageData;

	ImageDownloadTask(ImageLoader2 loader) {
		this.loader = loader;
		url = loader.url;
		imageView = loader.imageView;
		cacheKey = loader.cacheKey;
	}

	@Override
	public void run() {

		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			URL uri = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) uri
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setReadTimeout(10000);
			// Only a 200 reply is read. Any other status or an IOException sends no message, so
			// the view keeps its previous content.
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpURLConnection.getInputStream();
				bout = new ByteArrayOutputStream();
				byte[] by = new byte[1024];
				int len = -1;
				while ((len = in.read(by)) != -1) {
					bout.write(by, 0, len);
				}
				imageData = bout.toByteArray();
				Message msg = new Message();
				// ImageHandler reacts only to what == 1, so this value must match its check.
				msg.what = 1;
				msg.obj = this;
				loader.handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StringUtils.close(bout);
			StringUtils.close(in);
		}
	}
}
