package com.lenovo.launcher.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales bitmaps to a wanted width, keeping the aspect ratio, either filling it exactly (CROP:
 * the source is cut to the destination's ratio) or fitting it (FIT: the whole source shows).
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * The destination has the given width and the height that keeps the source's aspect ratio;
	 * returns the source when it already has that width.
	 */
	public static Bitmap createScaledBitmapByWidth(Bitmap unscaledBitmap, int dstWidth, ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		dstWidth = Math.max(1, dstWidth);
		if (dstWidth == srcWidth) {
			return unscaledBitmap;
		}
		int dstHeight = Math.max(1, Math.round(srcHeight * (dstWidth / (float) srcWidth)));
		return createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
	}

	static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight,
				scalingLogic);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight,
				scalingLogic);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/** The part of the source that is drawn: all of it for FIT, the centre cut to the ratio for CROP. */
	static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				int srcRectWidth = (int) (srcHeight * dstAspect);
				int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				int srcRectHeight = (int) (srcWidth / dstAspect);
				int srcRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
			}
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	/** The destination size: the wanted one for CROP, the largest inside it with the source ratio for FIT. */
	static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
			} else {
				return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
			}
		}
		return new Rect(0, 0, dstWidth, dstHeight);
	}
}
