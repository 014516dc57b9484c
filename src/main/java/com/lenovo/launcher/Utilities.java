package com.lenovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.util.List;

/**
 * Static helpers of the home screen: icon bitmaps of the launcher's icon size, view coordinate
 * maths, app choice for an intent and a few device checks.
 */
public final class Utilities {
	private static final String TAG = "Launcher.Utilities";

	/** Size of an icon drawn in a cell, in pixels. */
	static int sIconWidth = -1;
	static int sIconHeight = -1;
	/** Size of the bitmap an icon is drawn into (the icon plus no extra border here). */
	public static int sIconTextureWidth = -1;
	public static int sIconTextureHeight = -1;

	private static final Rect sOldBounds = new Rect();
	private static final Canvas sCanvas = new Canvas();

	/** Class names of the dialer and messaging activities that carry call and sms badges. */
	private static final String[] CALL_ICON_CLASSES = {
		"com.android.dialer.DialtactsActivity",
		"com.android.contacts.activities.DialtactsActivity",
		"com.android.dialer.app.DialtactsActivity",
		"com.lenovo.ideafriend.alias.DialtactsActivity",
	};
	private static final String[] SMS_ICON_CLASSES = {
		"com.android.mms.ui.ConversationList",
		"com.android.messaging.ui.conversationlist.ConversationListActivity",
		"com.lenovo.ideafriend.alias.MmsActivity",
	};

	static {
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	private Utilities() {
	}

	/** Reads the icon size from the current grid, or from the app_icon_size dimension. */
	static void initStatics(Context context) {
		int size = 0;
		try {
			LauncherAppState app = LauncherAppState.getInstance();
			if (app.getDynamicGrid() != null) {
				size = app.getDynamicGrid().getDeviceProfile().iconSizePx;
			}
		} catch (IllegalStateException e) {
			// no app state yet
		}
		if (size <= 0 && context != null) {
			size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		}
		if (size <= 0) {
			size = 96;
		}
		sIconWidth = sIconHeight = size;
		sIconTextureWidth = sIconTextureHeight = size;
	}

	private static void ensureStatics(Context context) {
		if (sIconWidth <= 0) {
			initStatics(context);
		}
	}

	/** Draws a drawable into a new icon-sized bitmap, keeping its aspect ratio and centring it. */
	static Bitmap createIconBitmap(Drawable icon, Context context) {
		synchronized (sCanvas) {
			ensureStatics(context);
			int width = sIconWidth;
			int height = sIconHeight;
			if (icon instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
					bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
				}
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();
			if (sourceWidth > 0 && sourceHeight > 0) {
				final float ratio = (float) sourceWidth / sourceHeight;
				if (sourceWidth > sourceHeight) {
					height = (int) (width / ratio);
				} else if (sourceHeight > sourceWidth) {
					width = (int) (height * ratio);
				}
			}
			final int textureWidth = sIconTextureWidth;
			final int textureHeight = sIconTextureHeight;
			final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;
			canvas.setBitmap(bitmap);
			final int left = (textureWidth - width) / 2;
			final int top = (textureHeight - height) / 2;
			sOldBounds.set(icon.getBounds());
			icon.setBounds(left, top, left + width, top + height);
			icon.draw(canvas);
			icon.setBounds(sOldBounds);
			canvas.setBitmap(null);
			return bitmap;
		}
	}

	/** Scales a bitmap to the icon size, unless it has that size already. */
	static Bitmap createIconBitmap(Bitmap icon, Context context) {
		ensureStatics(context);
		if (icon == null) {
			return null;
		}
		if (icon.getWidth() == sIconTextureWidth && icon.getHeight() == sIconTextureHeight) {
			return icon;
		}
		final Resources resources = context.getResources();
		return createIconBitmap(new BitmapDrawable(resources, icon), context);
	}

	/** An icon drawable of the launcher's icon size over the bitmap. */
	public static Drawable createIconDrawable(Bitmap icon) {
		FastBitmapDrawable d = new FastBitmapDrawable(icon);
		resizeIconDrawable(d);
		return d;
	}

	/** Sets the drawable's bounds to the icon size, for use as a compound drawable. */
	public static void resizeIconDrawable(Drawable icon) {
		if (icon == null) {
			return;
		}
		ensureStatics(LauncherAppState.getInstance().getContext());
		icon.setBounds(0, 0, sIconTextureWidth, sIconTextureHeight);
	}

	/** An icon for a widget-list entry drawn from a resource, at the icon size. */
	public static Bitmap getCustomFolderIconForWidget(int resId, Context context) {
		return getCustomFolderIcon(resId, context);
	}

	/**
	 * An icon from a drawable resource at the launcher's icon size (the entries that behave like
	 * folders: recommended apps, all apps).
	 */
	public static Bitmap getCustomFolderIcon(int resId, Context context) {
		Drawable d;
		try {
			d = context.getResources().getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "no drawable for custom folder icon " + resId);
			return null;
		}
		if (d == null) {
			return null;
		}
		return createIconBitmap(d, context);
	}

	/**
	 * Given a coordinate relative to the descendant, finds the coordinate in the root view's
	 * coordinates, taking the scale of the views in between into account. Returns the total
	 * scale from the descendant to the root.
	 */
	public static float getDescendantCoordRelativeToParent(View descendant, View root,
			int[] coord, boolean includeRootScroll) {
		float[] pt = { coord[0], coord[1] };
		float scale = 1.0f;
		// the descendant's own transform and place in its parent
		descendant.getMatrix().mapPoints(pt);
		scale *= descendant.getScaleX();
		pt[0] += descendant.getLeft();
		pt[1] += descendant.getTop();
		// then each ancestor's, minus its scroll, up to (not including) the root
		ViewParent parent = descendant.getParent();
		while (parent instanceof View && parent != root) {
			final View view = (View) parent;
			view.getMatrix().mapPoints(pt);
			scale *= view.getScaleX();
			pt[0] += view.getLeft() - view.getScrollX();
			pt[1] += view.getTop() - view.getScrollY();
			parent = view.getParent();
		}
		if (includeRootScroll && root != null) {
			pt[0] -= root.getScrollX();
			pt[1] -= root.getScrollY();
		}
		coord[0] = Math.round(pt[0]);
		coord[1] = Math.round(pt[1]);
		return scale;
	}

	/** Android 4.0.3/4.0.4 (API 15) needs the indicator's older drawing path. */
	public static boolean checkSDKEqual15() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static boolean isLmpOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * The activity to start for an intent when several match: the one whose component the intent
	 * names, else the system's default choice, else the first system app, else the first match.
	 * Null when nothing handles the intent.
	 */
	public static ResolveInfo chooseBetterApp(Context context, Intent intent) {
		if (context == null || intent == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		if (infos == null || infos.isEmpty()) {
			if (intent.getComponent() != null) {
				Intent main = new Intent(Intent.ACTION_MAIN);
				main.addCategory(Intent.CATEGORY_LAUNCHER);
				main.setPackage(intent.getComponent().getPackageName());
				infos = pm.queryIntentActivities(main, 0);
			}
			if (infos == null || infos.isEmpty()) {
				return null;
			}
		}
		if (infos.size() == 1) {
			return infos.get(0);
		}
		if (intent.getComponent() != null) {
			for (ResolveInfo ri : infos) {
				ActivityInfo ai = ri.activityInfo;
				if (ai != null && ai.packageName.equals(intent.getComponent().getPackageName())
						&& ai.name.equals(intent.getComponent().getClassName())) {
					return ri;
				}
			}
		}
		ResolveInfo def = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (def != null && def.activityInfo != null) {
			for (ResolveInfo ri : infos) {
				if (ri.activityInfo != null
						&& ri.activityInfo.packageName.equals(def.activityInfo.packageName)
						&& ri.activityInfo.name.equals(def.activityInfo.name)) {
					return ri;
				}
			}
		}
		for (ResolveInfo ri : infos) {
			if (ri.activityInfo != null && ri.activityInfo.applicationInfo != null
					&& (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return ri;
			}
		}
		return infos.get(0);
	}

	/**
	 * Whether this is the launcher maker's own device (its manufacturer is the middle part of
	 * the launcher's package name), which gets the long layout-lock message.
	 */
	public static boolean isWhiteList() {
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null) {
			return false;
		}
		String[] parts = Utilities.class.getPackage().getName().split("\\.");
		return parts.length > 1 && parts[1].equalsIgnoreCase(manufacturer.trim());
	}

	/** A half-transparent black copy of the bitmap's shape, drawn over an icon while it loads. */
	public static Bitmap getDarkFogBitmap(Bitmap data) {
		if (data == null || data.isRecycled()) {
			ensureStatics(LauncherAppState.getInstance().getContext());
			Bitmap b = Bitmap.createBitmap(Math.max(1, sIconTextureWidth),
					Math.max(1, sIconTextureHeight), Bitmap.Config.ARGB_8888);
			b.eraseColor(0x7f000000);
			return b;
		}
		Bitmap result = Bitmap.createBitmap(data.getWidth(), data.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(data.extractAlpha(), 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setColor(0x7f000000);
		canvas.drawRect(0, 0, data.getWidth(), data.getHeight(), paint);
		return result;
	}

	public static boolean isCallIcon(String className) {
		return contains(CALL_ICON_CLASSES, className);
	}

	public static boolean isSmsIcon(String className) {
		return contains(SMS_ICON_CLASSES, className);
	}

	private static boolean contains(String[] list, String value) {
		if (value == null) {
			return false;
		}
		for (String s : list) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scrolling wallpapers are offered when the wallpaper service exists and allows setting a
	 * wallpaper.
	 */
	public static boolean isEnableWallpaper(Context context) {
		android.app.WallpaperManager wm;
		try {
			wm = android.app.WallpaperManager.getInstance(context);
		} catch (RuntimeException e) {
			return false;
		}
		if (wm == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return wm.isWallpaperSupported() && wm.isSetWallpaperAllowed();
		}
		return true;
	}

	/** Whether the view is attached and reachable from its root through visible parents. */
	public static boolean isInViewTree(View view) {
		if (view == null || view.getWindowToken() == null) {
			return false;
		}
		View v = view;
		while (true) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
			ViewParent parent = v.getParent();
			if (!(parent instanceof View)) {
				return parent != null;
			}
			v = (View) parent;
		}
	}

	/** Trims white space at both ends, no-break spaces included. Null gives "". */
	public static String trimString(CharSequence s) {
		if (s == null) {
			return "";
		}
		String str = s.toString().replaceAll("^[\\s\\u00A0\\u3000]+", "");
		return str.replaceAll("[\\s\\u00A0\\u3000]+$", "");
	}

	/** Decodes an icon from raw bytes stored in the database; null when they are not an image. */
	static Bitmap decodeIcon(byte[] data, Context context) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			return b == null ? null : createIconBitmap(b, context);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A plain coloured square of the icon size, used when no icon can be had at all. */
	static Bitmap makeDefaultIcon(Context context) {
		ensureStatics(context);
		Bitmap b = Bitmap.createBitmap(Math.max(1, sIconTextureWidth),
				Math.max(1, sIconTextureHeight), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.GRAY);
		float r = b.getWidth() / 2f;
		c.drawCircle(r, b.getHeight() / 2f, r * 0.9f, p);
		return b;
	}
}
