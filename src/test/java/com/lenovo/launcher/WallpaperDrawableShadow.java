package com.lenovo.launcher;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Test stand-in for the device's wallpaper: Robolectric keeps the bitmap that setBitmap() sets but
 * WallpaperManager.getDrawable() gives none; here it draws that bitmap, as a device does.
 */
@Implements(WallpaperManager.class)
public class WallpaperDrawableShadow extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
	}
}
