package com.zendalia.search.utils;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zendalia.common.StringUtils;

class ImageDownloadTask implements Runnable {

	final ImageLoader2 loader;

	ImageDownloadTask(ImageLoader2 loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			URL uri = new URL(loader.url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) uri
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setReadTimeout(10000);
			// Only a 200 reply is read. Any other status or an IOException sends no message, so
			// imageData and the view keep their previous content.
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpURLConnection.getInputStream();
				bout = new ByteArrayOutputStream();
				byte[] by = new byte[1024];
				int len = -1;
				while ((len = in.read(by)) != -1) {
					bout.write(by, 0, len);
				}
				loader.imageData = bout.toByteArray();
				Message msg = new Message();
				// ImageHandler reacts only to what == 1, so this value must match its check.
				msg.what = 1;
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
