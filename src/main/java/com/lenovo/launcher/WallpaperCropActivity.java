package com.lenovo.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the picture given as the intent's data as the wallpaper: the picture is cropped around its
 * centre to the shape of the suggested wallpaper size, scaled to it, and set. Also the place where
 * the suggested wallpaper size is computed for every wallpaper the launcher sets.
 */
public class WallpaperCropActivity extends Activity {
	private static final String TAG = "WallpaperCropActivity";
	private static final float WALLPAPER_SCREENS_SPAN = 2f;

	private static Point sDefaultWallpaperSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent() == null ? null : getIntent().getData();
		if (uri == null) {
			Log.w(TAG, "no picture given");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		boolean ok = cropAndSetWallpaper(uri);
		setResult(ok ? RESULT_OK : RESULT_CANCELED);
		if (ok) {
			Launcher.clearWallpaperCache(this);
		}
		finish();
	}

	private boolean cropAndSetWallpaper(Uri uri) {
		WallpaperManager wm = WallpaperManager.getInstance(this);
		Point size = getDefaultWallpaperSize(this);
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			while (opts.outWidth / (opts.inSampleSize * 2) >= size.x
					&& opts.outHeight / (opts.inSampleSize * 2) >= size.y) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap src = BitmapFactory.decodeStream(in, null, opts);
			if (src == null) {
				return false;
			}
			Rect crop = centerCrop(src.getWidth(), src.getHeight(), size.x, size.y);
			Bitmap cropped = Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height());
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, size.x, size.y, true);
			resetSuggestWallpaperDimension(wm);
			wm.setBitmap(scaled);
			return true;
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			Log.e(TAG, "cannot set wallpaper from " + uri, e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** Largest centred rectangle of the source with the aspect ratio of the target. */
	static Rect centerCrop(int srcW, int srcH, int dstW, int dstH) {
		float dstRatio = (float) dstW / dstH;
		int w = srcW;
		int h = (int) (srcW / dstRatio);
		if (h > srcH) {
			h = srcH;
			w = (int) (srcH * dstRatio);
		}
		int left = (srcW - w) / 2;
		int top = (srcH - h) / 2;
		return new Rect(left, top, left + Math.max(1, w), top + Math.max(1, h));
	}

	/**
	 * Suggested wallpaper size: as high as the longer side of the screen and two screens wide (at
	 * least the longer side), so that it scrolls with the pages.
	 */
	static Point getDefaultWallpaperSize(Context context) {
		if (sDefaultWallpaperSize == null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point realSize = new Point();
			display.getRealSize(realSize);
			int maxDim = Math.max(realSize.x, realSize.y);
			int minDim = Math.min(realSize.x, realSize.y);
			int width = Math.max((int) (minDim * WALLPAPER_SCREENS_SPAN), maxDim);
			sDefaultWallpaperSize = new Point(width, maxDim);
		}
		return sDefaultWallpaperSize;
	}

	/** Tells the system the wallpaper size the launcher wants before a wallpaper is set. */
	public static void resetSuggestWallpaperDimension(WallpaperManager wallpaperManager) {
		if (wallpaperManager == null) {
			return;
		}
		Context context = LauncherAppState.getInstance().getContext();
		Point size = getDefaultWallpaperSize(context);
		if (size.x != wallpaperManager.getDesiredMinimumWidth()
				|| size.y != wallpaperManager.getDesiredMinimumHeight()) {
			wallpaperManager.suggestDesiredDimensions(size.x, size.y);
		}
	}
}
