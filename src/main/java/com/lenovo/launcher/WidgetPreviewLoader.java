package com.lenovo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

/**
 * Makes and caches the preview bitmaps of the widget and shortcut list: an app widget's preview
 * image (or its icon on a tile of its cell size when it has none), a shortcut activity's icon,
 * and the launcher's own widgets' preview images.
 */
public class WidgetPreviewLoader {
	private static final String TAG = "WidgetPreviewLoader";

	private static final String WIDGET_PREFIX = "Widget:";
	private static final String SHORTCUT_PREFIX = "Shortcut:";
	private static final String LEOS_WIDGET_PREFIX = "LeosWidget:";
	private static final String ITEM_PREFIX = "Item:";

	private final Launcher mLauncher;
	private final Context mContext;
	private final PackageManager mPackageManager;
	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private int mPreviewBitmapWidth;
	private int mPreviewBitmapHeight;
	private int mCellWidth;
	private int mCellHeight;
	private int mWidthGap;
	private Handler mHandler;
	private final Canvas mCanvas = new Canvas();
	private final Rect mSrcRect = new Rect();
	private final Rect mDstRect = new Rect();

	public WidgetPreviewLoader(Launcher launcher) {
		mLauncher = launcher;
		mContext = launcher;
		mPackageManager = launcher.getPackageManager();
		int iconSize = launcher.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		mPreviewBitmapWidth = mPreviewBitmapHeight = Math.max(iconSize, 1) * 2;
		mCellWidth = mCellHeight = Math.max(iconSize, 1);
	}

	/** The size previews are made at, and the cell sizes of the grid they are estimated on. */
	public void setPreviewSize(int previewWidth, int previewHeight,
			PagedViewCellLayout widgetSpacingLayout) {
		if (previewWidth > 0) {
			mPreviewBitmapWidth = previewWidth;
		}
		if (previewHeight > 0) {
			mPreviewBitmapHeight = previewHeight;
		}
		if (widgetSpacingLayout != null) {
			int w = widgetSpacingLayout.estimateCellWidth(1);
			int h = widgetSpacingLayout.estimateCellHeight(1);
			if (w > 0) {
				mCellWidth = w;
			}
			if (h > 0) {
				mCellHeight = h;
			}
			mWidthGap = Math.max(0, widgetSpacingLayout.getWidthGap());
		}
	}

	/** The handler of the thread the list uses for its loading. */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** The cached preview of an entry of the list, made on first use; null for unknown entries. */
	public Bitmap getPreview(Object o) {
		String name = getObjectName(o);
		if (name == null) {
			return null;
		}
		synchronized (mCache) {
			Bitmap b = mCache.get(name);
			if (b != null && !b.isRecycled()) {
				return b;
			}
		}
		Bitmap preview = generatePreview(o);
		if (preview != null) {
			synchronized (mCache) {
				mCache.put(name, preview);
			}
		}
		return preview;
	}

	/** Forgets the preview of one entry (its app changed, or the theme did). */
	public void updateWidget(Object o) {
		String name = getObjectName(o);
		if (name == null) {
			return;
		}
		synchronized (mCache) {
			mCache.remove(name);
		}
	}

	/** Forgets every preview. */
	public void cleanCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	/** Forgets the preview of the built-in weather widget (name as in the list's cache key). */
	public void cleanWeatherCache(String name) {
		if (name == null) {
			return;
		}
		synchronized (mCache) {
			mCache.remove(name);
		}
	}

	/** Whether the widget's own preview image can be loaded. */
	public boolean loadPreviewImage(PackageManager pm, AppWidgetProviderInfo info) {
		if (info == null || info.previewImage == 0 || info.provider == null) {
			return false;
		}
		try {
			Drawable d = pm.getDrawable(info.provider.getPackageName(), info.previewImage, null);
			return d != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String getObjectName(Object o) {
		if (o instanceof AppWidgetProviderInfo) {
			ComponentName cn = ((AppWidgetProviderInfo) o).provider;
			return cn == null ? null : WIDGET_PREFIX + cn.flattenToString();
		} else if (o instanceof ResolveInfo) {
			ResolveInfo info = (ResolveInfo) o;
			if (info.activityInfo == null) {
				return null;
			}
			return SHORTCUT_PREFIX + new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name).flattenToString();
		} else if (o instanceof LenovoWidgetViewInfo) {
			LenovoWidgetViewInfo info = (LenovoWidgetViewInfo) o;
			return LEOS_WIDGET_PREFIX + info.packageName + "/" + info.className;
		} else if (o instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) o;
			return ITEM_PREFIX + info.itemType + "/" + info.title;
		} else if (o instanceof WidgetThirdParties) {
			return ITEM_PREFIX + "other_widgets";
		}
		return null;
	}

	private Bitmap generatePreview(Object o) {
		if (o instanceof AppWidgetProviderInfo) {
			AppWidgetProviderInfo info = (AppWidgetProviderInfo) o;
			int[] cellSpans = Launcher.getSpanForWidget(mLauncher, info);
			int maxWidth = maxWidthForWidgetPreview(cellSpans[0]);
			int maxHeight = maxHeightForWidgetPreview(cellSpans[1]);
			return generateWidgetPreview(info.provider, info.previewImage, info.icon,
					cellSpans[0], cellSpans[1], maxWidth, maxHeight, null, null);
		} else if (o instanceof ResolveInfo) {
			return generateShortcutPreview((ResolveInfo) o, mPreviewBitmapWidth, mPreviewBitmapHeight);
		} else if (o instanceof LenovoWidgetViewInfo) {
			LenovoWidgetViewInfo info = (LenovoWidgetViewInfo) o;
			Drawable d = info.iconDrawable;
			if (d == null && info.previewImage != 0) {
				try {
					d = mContext.getResources().getDrawable(info.previewImage);
				} catch (Resources.NotFoundException e) {
					d = null;
				}
			}
			if (d == null) {
				return null;
			}
			return generateWidgetPreview3(d, mPreviewBitmapWidth, mPreviewBitmapHeight, null);
		} else if (o instanceof WidgetThirdParties) {
			// the "other widgets" entry: a placeholder picture
			return generateWidgetPreview3(mContext.getResources().getDrawable(R.drawable.other_widgets_preview),
					mPreviewBitmapWidth, mPreviewBitmapHeight, null);
		}
		return null;
	}

	public int maxWidthForWidgetPreview(int spanX) {
		return Math.min(mPreviewBitmapWidth, spanX * mCellWidth + Math.max(0, spanX - 1) * mWidthGap);
	}

	int maxHeightForWidgetPreview(int spanY) {
		return Math.min(mPreviewBitmapHeight, spanY * mCellHeight);
	}

	/**
	 * The preview of an app widget: its preview image scaled into maxPreviewWidth x
	 * maxPreviewHeight, or, without one, its icon centred on a tile of its cell size. Draws into
	 * preview when it is given and big enough. preScaledWidthOut[0] gets the width before
	 * scaling.
	 */
	public Bitmap generateWidgetPreview(ComponentName provider, int previewImage,
			int iconId, int cellHSpan, int cellVSpan, int maxPreviewWidth, int maxPreviewHeight,
			Bitmap preview, int[] preScaledWidthOut) {
		if (maxPreviewWidth < 0) {
			maxPreviewWidth = Integer.MAX_VALUE;
		}
		if (maxPreviewHeight < 0) {
			maxPreviewHeight = Integer.MAX_VALUE;
		}
		String packageName = provider == null ? null : provider.getPackageName();
		Drawable drawable = null;
		if (previewImage != 0 && packageName != null) {
			try {
				drawable = mPackageManager.getDrawable(packageName, previewImage, null);
			} catch (RuntimeException e) {
				drawable = null;
			}
			if (drawable == null) {
				Log.w(TAG, "Can't load widget preview drawable 0x" + Integer.toHexString(previewImage)
						+ " for provider: " + provider);
			}
		}

		int previewWidth;
		int previewHeight;
		Bitmap defaultPreview = null;
		boolean widgetPreviewExists = drawable != null && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0;
		if (widgetPreviewExists) {
			previewWidth = drawable.getIntrinsicWidth();
			previewHeight = drawable.getIntrinsicHeight();
		} else {
			// a tile of the widget's cell size with the app's icon in the middle
			if (cellHSpan < 1) {
				cellHSpan = 1;
			}
			if (cellVSpan < 1) {
				cellVSpan = 1;
			}
			previewWidth = Math.max(1, mCellWidth * cellHSpan);
			previewHeight = Math.max(1, mCellHeight * cellVSpan);
			defaultPreview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(defaultPreview);
			c.drawColor(0x33ffffff);
			Drawable icon = null;
			if (iconId > 0 && packageName != null) {
				try {
					icon = mPackageManager.getDrawable(packageName, iconId, null);
				} catch (RuntimeException e) {
					icon = null;
				}
			}
			Bitmap iconBitmap = icon != null ? Utilities.createIconBitmap(icon, mContext)
					: LauncherAppState.getInstance().getIconCache().getDefaultIcon();
			int iconSize = Math.min(Math.min(previewWidth, previewHeight),
					Math.max(iconBitmap.getWidth(), iconBitmap.getHeight()));
			int left = (previewWidth - iconSize) / 2;
			int top = (previewHeight - iconSize) / 2;
			synchronized (mCanvas) {
				mSrcRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
				mDstRect.set(left, top, left + iconSize, top + iconSize);
				c.drawBitmap(iconBitmap, mSrcRect, mDstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
			}
			c.setBitmap(null);
		}

		// scale to fit
		float scale = 1f;
		if (preScaledWidthOut != null && preScaledWidthOut.length > 0) {
			preScaledWidthOut[0] = previewWidth;
		}
		if (previewWidth > maxPreviewWidth) {
			scale = maxPreviewWidth / (float) previewWidth;
		}
		if (previewHeight * scale > maxPreviewHeight) {
			scale = maxPreviewHeight / (float) previewHeight;
		}
		if (scale != 1f) {
			previewWidth = Math.max(1, (int) (scale * previewWidth));
			previewHeight = Math.max(1, (int) (scale * previewHeight));
		}

		if (preview == null || preview.isRecycled() || preview.getWidth() < previewWidth
				|| preview.getHeight() < previewHeight) {
			preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		} else {
			synchronized (mCanvas) {
				mCanvas.setBitmap(preview);
				mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				mCanvas.setBitmap(null);
			}
		}

		final int x = (preview.getWidth() - previewWidth) / 2;
		if (widgetPreviewExists) {
			renderDrawableToBitmap(drawable, preview, x, 0, previewWidth, previewHeight);
		} else {
			synchronized (mCanvas) {
				mCanvas.setBitmap(preview);
				mSrcRect.set(0, 0, defaultPreview.getWidth(), defaultPreview.getHeight());
				mDstRect.set(x, 0, x + previewWidth, previewHeight);
				mCanvas.drawBitmap(defaultPreview, mSrcRect, mDstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
				mCanvas.setBitmap(null);
			}
			defaultPreview.recycle();
		}
		return preview;
	}

	/** A drawable (the launcher's own widgets' preview) scaled to fit maxWidth x maxHeight. */
	public Bitmap generateWidgetPreview3(Drawable drawable, int maxWidth, int maxHeight,
			Bitmap preview) {
		if (drawable == null) {
			return null;
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, maxWidth);
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, maxHeight);
		float scale = 1f;
		if (maxWidth > 0 && w > maxWidth) {
			scale = maxWidth / (float) w;
		}
		if (maxHeight > 0 && h * scale > maxHeight) {
			scale = maxHeight / (float) h;
		}
		w = Math.max(1, (int) (w * scale));
		h = Math.max(1, (int) (h * scale));
		if (preview == null || preview.isRecycled() || preview.getWidth() < w || preview.getHeight() < h) {
			preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		renderDrawableToBitmap(drawable, preview, (preview.getWidth() - w) / 2, 0, w, h);
		return preview;
	}

	private Bitmap generateShortcutPreview(ResolveInfo info, int maxWidth, int maxHeight) {
		Drawable icon = null;
		try {
			icon = info.loadIcon(mPackageManager);
		} catch (RuntimeException e) {
			icon = null;
		}
		Bitmap iconBitmap = icon != null ? Utilities.createIconBitmap(icon, mContext)
				: LauncherAppState.getInstance().getIconCache().getDefaultIcon();
		int size = Math.min(Math.min(maxWidth, maxHeight),
				Math.max(iconBitmap.getWidth(), iconBitmap.getHeight()));
		size = Math.max(size, 1);
		Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		renderDrawableToBitmap(new BitmapDrawable(mContext.getResources(), iconBitmap), preview, 0, 0,
				size, size);
		return preview;
	}

	private void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
		synchronized (mCanvas) {
			mCanvas.setBitmap(bitmap);
			Rect oldBounds = d.copyBounds();
			d.setBounds(x, y, x + w, y + h);
			d.draw(mCanvas);
			d.setBounds(oldBounds);
			mCanvas.setBitmap(null);
		}
	}
}
