package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws a soft glowing outline around the opaque pixels of a bitmap: the shape's alpha is blurred
 * outward and painted in a glow colour, under a thin sharp outline. One instance is shared
 * (obtain), since its paints carry no per-call state.
 */
public class HolographicOutlineHelper {
    private static HolographicOutlineHelper sInstance;

    private final Paint mHolographicPaint = new Paint();
    private final Paint mBlurPaint = new Paint();
    private final Paint mErasePaint = new Paint();
    private final BlurMaskFilter mOuterBlurMaskFilter;
    private final BlurMaskFilter mThinOuterBlurMaskFilter;

    private HolographicOutlineHelper(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        mOuterBlurMaskFilter = new BlurMaskFilter(scale * 6.0f, BlurMaskFilter.Blur.OUTER);
        mThinOuterBlurMaskFilter = new BlurMaskFilter(scale * 1.0f, BlurMaskFilter.Blur.OUTER);

        mHolographicPaint.setFilterBitmap(true);
        mHolographicPaint.setAntiAlias(true);
        mBlurPaint.setFilterBitmap(true);
        mBlurPaint.setAntiAlias(true);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mErasePaint.setFilterBitmap(true);
        mErasePaint.setAntiAlias(true);
    }

    public static HolographicOutlineHelper obtain(Context context) {
        if (sInstance == null) {
            sInstance = new HolographicOutlineHelper(context);
        }
        return sInstance;
    }

    /**
     * Replaces the content of srcDst (drawn through canvas) with a glow around its shape: a wide
     * blurred halo in glowColor and a thin line in outlineColor; the shape itself is cut out.
     */
    void applyOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int outlineColor,
            int glowColor) {
        Bitmap glowShape = srcDst.extractAlpha();

        mBlurPaint.setMaskFilter(mOuterBlurMaskFilter);
        int[] outerBlurOffset = new int[2];
        Bitmap outerBlur = glowShape.extractAlpha(mBlurPaint, outerBlurOffset);

        mBlurPaint.setMaskFilter(mThinOuterBlurMaskFilter);
        int[] thinOuterBlurOffset = new int[2];
        Bitmap thinOuterBlur = glowShape.extractAlpha(mBlurPaint, thinOuterBlurOffset);

        srcDstCanvas.setBitmap(srcDst);
        srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mHolographicPaint.setColor(glowColor);
        srcDstCanvas.drawBitmap(outerBlur, outerBlurOffset[0], outerBlurOffset[1],
                mHolographicPaint);
        mHolographicPaint.setColor(outlineColor);
        srcDstCanvas.drawBitmap(thinOuterBlur, thinOuterBlurOffset[0], thinOuterBlurOffset[1],
                mHolographicPaint);
        // The shape itself stays clear, so only the glow shows around the icon.
        srcDstCanvas.drawBitmap(glowShape, 0, 0, mErasePaint);
        srcDstCanvas.setBitmap(null);

        glowShape.recycle();
        outerBlur.recycle();
        thinOuterBlur.recycle();
    }
}
