/*
 * Works out a wallpaper size from the screen once per process and passes it to the system
 * WallpaperManager as the desired dimensions. The first getInstance call builds the singleton,
 * measures the display and then makes the suggestion. Later calls return that same instance and
 * ignore their context argument. The getters only return values cached by that first measurement;
 * they stay 0 if the context was null.
 */
package com.lenovo.launcher.theme;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

public class WallpaperDimensionUtil {
	private static WallpaperDimensionUtil util = null;

	private WallpaperManager mWallpaperManager;

	private Context mContext;

	private int mSuggestHeight = 0, mSuggestWidth = 0;
	private float mLockScreenRatio = 1;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	private WallpaperDimensionUtil(Context context) {
		mContext = context;
		mWallpaperManager = WallpaperManager.getInstance(mContext);
	}

	public static synchronized WallpaperDimensionUtil getInstance(
			Context context) {
		if (util == null) {
			util = new WallpaperDimensionUtil(context);
			// The measurement must run before the suggestion, because suggestWallpaperDimension
			// reads mSuggestHeight; in the other order it would suggest 0 x 0.
			util.setWallPaperDimension();
		}
		return util;
	}

	@TargetApi(17)
	private void caculateDimension() {
		if (mContext != null) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			// On API 17 and later, getRealMetrics counts the area under system bars; older
			// versions fall back to getMetrics, which can report a smaller size.
			if (android.os.Build.VERSION.SDK_INT > 16) {
				wm.getDefaultDisplay().getRealMetrics(dm);
			} else {
				wm.getDefaultDisplay().getMetrics(dm);
			}

			if (SettingsValue.THEME_LOG_DEBUG) {
				Debug.R5.echo("heightPixels = " + dm.heightPixels
						+ "   widthPixels = " + dm.widthPixels);
			}

			// The longer side is taken whatever the current orientation. For example, a 1080 x
			// 1920 screen gives heightPixels 1920, widthPixels 1080, mDisplayWidth 1920,
			// mSuggestWidth (int)(1920 * 1.55) = 2976 and mSuggestHeight 1920.
			int heightPixels = Math.max(dm.heightPixels, dm.widthPixels);
			int widthPixels = Math.min(dm.heightPixels, dm.widthPixels);

			mDisplayWidth = heightPixels;
			mDisplayHeight = widthPixels;
			mLockScreenRatio = heightPixels * 1.0f / widthPixels;
			mSuggestWidth = (int) (heightPixels * 1.55);
			mLockScreenRatio = 1.55f;
			mSuggestHeight = heightPixels;
		}
	}

	private void setWallPaperDimension() {
		caculateDimension();
		suggestWallpaperDimension();
	};

	public int getWallpaperDimensionHeight() {
		return mSuggestHeight;
	}

	public int getWallpaperDimensionWidth() {
		return mSuggestWidth;
	}

	public void suggestWallpaperDimension() {
		// Width is derived again from mSuggestHeight with the same 1.55 factor, so it matches
		// mSuggestWidth. A height of 1920 suggests 2976 x 1920.
		int width = (int) (1.55 * mSuggestHeight);
		int height = mSuggestHeight;
		if (SettingsValue.THEME_LOG_DEBUG)
			Log.v("jl", "suggestWallpaperDimension ----- Width = " + width
					+ ", ----- Height = " + height);
		mWallpaperManager.suggestDesiredDimensions(width, height);
	}

	public float getLockScreenRatio() {
		return mLockScreenRatio;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}
}
