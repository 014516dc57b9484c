/*
 * Stand-in for WallpaperManagerEx, the maker's ROM extension of WallpaperManager for lock-screen
 * wallpapers (not available off its devices). Encoded images go to the platform's lock-screen
 * wallpaper (API 24+); the raw-pixel "byte file" variants have no platform counterpart and throw,
 * which WallpaperUtils catches and logs.
 */
package com.lenovo.launcher.theme;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperManagerEx {
	private WallpaperManager mRealObject;

	public void setRealObject(WallpaperManager wallpaperManager) {
		mRealObject = wallpaperManager;
	}

	/** An encoded (JPEG/PNG) image as the lock-screen wallpaper. */
	public void setLockScreenStream(InputStream data) throws IOException {
		checkReady();
		mRealObject.setStream(data, null, true, WallpaperManager.FLAG_LOCK);
	}

	public void setLockScreenBitmap(Bitmap bitmap) throws IOException {
		checkReady();
		mRealObject.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
	}

	/** Raw pixels without a size: not supported by the platform. */
	public void setLockScreenStreamByteFile(InputStream data) throws IOException {
		throw new UnsupportedOperationException("raw lock-screen wallpaper is not supported");
	}

	public void setHorizontalLockScreenStreamByteFile(InputStream data) throws IOException {
		throw new UnsupportedOperationException("raw landscape lock-screen wallpaper is not supported");
	}

	private void checkReady() {
		if (mRealObject == null) {
			throw new IllegalStateException("no WallpaperManager set");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			throw new UnsupportedOperationException("lock-screen wallpaper needs API 24");
		}
	}
}
