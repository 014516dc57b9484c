package com.lenovo.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lenovo.launcher.activeicon.ActiveIconApps;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Theme-aware access to the resources the home screen draws with: text colour, dimensions,
 * integers, drawables and icon bitmaps. Each lookup takes the id of the themed value and the id of
 * the built-in default; when the themed value is missing the default is used. Images of an applied
 * zip theme are read by name from the theme folder theme/ThemeApplyReceiver unpacks; other values
 * are resolved by name against this package's resources.
 */
public class LauncherContext {
	private static final String TAG = "LauncherContext";
	private static final String PREF_TEXT_COLOR = "pref_launcher_text_color";
	/** Where a zip theme's images are looked for, in order (as activeicon/ActiveIconApps). */
	private static final String[] ZIP_THEME_DRAWABLE_DIRS = { ActiveIconApps.DRAWABLE_NODPI,
			ActiveIconApps.DRAWABLE_XXHDPI, ActiveIconApps.DRAWABLE_XHDPI, ActiveIconApps.DRAWABLE_HDPI };

	private final Context mContext;
	private final Resources mResources;
	private int mTextColor;
	private Rect mOldBounds = new Rect();

	public LauncherContext(Context context) {
		mContext = context;
		mResources = context.getResources();
		mTextColor = prefs().getInt(PREF_TEXT_COLOR, getTextColorFromTheme());
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE);
	}

	/** True when no theme has been applied (theme id 0 and not a zip theme). */
	public static boolean isCurrentThemeIsDefaultTheme(Context context) {
		if (context == null) {
			return true;
		}
		return SettingsValue.getThemeId(context) == 0 && !SettingsValue.isUsingZipTheme(context);
	}

	/** Current label colour of icons on the home screen. */
	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * Sets the label colour; with save it is kept for the next start (the auto colour follows the
	 * wallpaper brightness, see TextShadowsHelper).
	 */
	public void setTextColor(int color, boolean save) {
		mTextColor = color;
		if (save) {
			prefs().edit().putInt(PREF_TEXT_COLOR, color).apply();
		}
	}

	/** The label colour the theme defines (white for the built-in theme). */
	public int getTextColorFromTheme() {
		try {
			return mResources.getColor(R.color.core_launcher_text_color);
		} catch (Resources.NotFoundException e) {
			return Color.WHITE;
		}
	}

	public ColorStateList getColor(int resId, int defResId) {
		try {
			ColorStateList colors = mResources.getColorStateList(resId);
			if (colors != null) {
				return colors;
			}
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "color not found: " + resId);
		}
		return mResources.getColorStateList(defResId);
	}

	public int getDimensionPixel(int resId, int defResId) {
		try {
			return mResources.getDimensionPixelSize(resId);
		} catch (Resources.NotFoundException e) {
			return mResources.getDimensionPixelSize(defResId);
		}
	}

	/**
	 * Dimension of the applied zip theme: the value with the same name, or the default when the
	 * theme does not define it.
	 */
	public int getDimensionPixelFromZipPkg(int resId, int defResId) {
		int id = findThemedId(resId, "dimen");
		if (id != 0) {
			return getDimensionPixel(id, defResId);
		}
		return mResources.getDimensionPixelSize(defResId);
	}

	public int getIntegerByDefault(int resId, int defResId) {
		try {
			return mResources.getInteger(resId);
		} catch (Resources.NotFoundException e) {
			return mResources.getInteger(defResId);
		}
	}

	public Drawable getDrawable(int resId) {
		try {
			return mResources.getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "drawable not found: " + resId);
			return null;
		}
	}

	/**
	 * Drawable of the theme by name, or null when the theme has none (callers then use their own).
	 * An applied zip theme's image (filesDir/themefolder/res/drawable-<dpi>/<name>.png, unpacked by
	 * theme/ThemeApplyReceiver) comes first.
	 */
	public Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		if (SettingsValue.isUsingZipTheme(mContext)) {
			Drawable themed = loadZipThemeDrawable(name);
			if (themed != null) {
				return themed;
			}
		}
		int id = mResources.getIdentifier(name, "drawable", mContext.getPackageName());
		return id == 0 ? null : getDrawable(id);
	}

	/**
	 * The icon an applied zip theme gives an app: its image named after the package, dots as
	 * underscores ("com_android_camera2"); null without a zip theme or when the theme has none.
	 */
	public Drawable getZipThemeAppIcon(String packageName) {
		if (packageName == null || !SettingsValue.isUsingZipTheme(mContext)) {
			return null;
		}
		return loadZipThemeDrawable(packageName.replace('.', '_'));
	}

	/** The zip theme's image of that name from the first density folder that has it, or null. */
	private Drawable loadZipThemeDrawable(String name) {
		for (String dir : ZIP_THEME_DRAWABLE_DIRS) {
			File file = new File(ActiveIconApps.getZipThemeImagePath(mContext, dir, name));
			if (!file.isFile()) {
				continue;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				Bitmap image = BitmapFactory.decodeStream(in);
				if (image != null) {
					return new BitmapDrawable(mResources, image);
				}
			} catch (IOException e) {
				Log.w(TAG, "theme image not read: " + file);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return null;
	}

	private int findThemedId(int resId, String type) {
		try {
			String name = mResources.getResourceEntryName(resId);
			return mResources.getIdentifier(name, type, mContext.getPackageName());
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}

	/** Theme mask behind icons; the built-in theme has none. */
	public Bitmap getMaskThemeBg() {
		return null;
	}

	/** Theme shadow under icons; the built-in theme has none. */
	public Drawable getShadowBg() {
		return null;
	}

	/** Icon bitmap of another package's resource, scaled to the launcher's icon size. */
	public Bitmap getIconBitmap(IconCache iconCache, Resources res, int id, String packageName) {
		if (res == null || id == 0) {
			return null;
		}
		try {
			Drawable d = res.getDrawable(id);
			return d == null ? null : createCustomIconBitmap(d, mContext);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "icon not found in " + packageName + ": " + id);
			return null;
		}
	}

	/** Same as getIconBitmap; a zip theme's icon replaces the package's when it has one by name. */
	public Bitmap getIconBitmapFromZipFile(IconCache iconCache, Resources res, int id, String packageName) {
		if (res != null && id != 0) {
			try {
				Drawable themed = SettingsValue.isUsingZipTheme(mContext)
						? loadZipThemeDrawable(res.getResourceEntryName(id)) : null;
				if (themed != null) {
					return createCustomIconBitmap(themed, mContext);
				}
			} catch (Resources.NotFoundException e) {
				// fall back to the package's own icon
			}
		}
		return getIconBitmap(iconCache, res, id, packageName);
	}

	/** Draws the drawable centred into a square bitmap of the launcher's icon size. */
	public Bitmap createCustomIconBitmap(Drawable icon, Context context) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		if (size <= 0) {
			size = 1;
		}
		int width = size;
		int height = size;
		if (icon instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
				if (ratio > 1.0f) {
					height = (int) (width / ratio);
				} else if (ratio < 1.0f) {
					width = (int) (height * ratio);
				}
			}
		}
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		final int left = (size - width) / 2;
		final int top = (size - height) / 2;
		mOldBounds.set(icon.getBounds());
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(mOldBounds);
		canvas.setBitmap(null);
		return result;
	}
}
