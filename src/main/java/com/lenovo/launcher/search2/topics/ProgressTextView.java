/*
 * Draws a circular download-progress overlay on top of a TextView's top compound drawable.
 * setProgress clamps the value, turns it into a sweep angle and invalidates. onDraw then lets
 * TextView draw normally and, while progress is non-negative and a top drawable exists, paints a
 * darkened copy of that drawable, a faint full ring, a green progress arc and a centered
 * percentage label. The darkened bitmap is cached and rebuilt only after setCompoundDrawables
 * flags a change, or when the cached bitmap is missing or recycled.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.lenovo.launcher.R;

public class ProgressTextView extends TextView {
    private static final int MAX = 100;
    /**
     * Current percentage, or -1 for none. mustShowProgress needs a value of 0 or more, so the
     * overlay stays hidden until setProgress passes a non-negative value.
     */
    private int mProgress;
    /**
     * Sweep angle in degrees, derived from mProgress by setProgress, from 0 to 360.
     */
    private float mProgressDegree;
    /**
     * Shared by every instance. Each constructor assigns a new Paint set up from its own
     * resources, and drawProgress resets alpha, color and stroke width before each use.
     */
    private static Paint sProgressPaint;
    private int mProgressRadius;
    private int mProgressWidth;
    private int mProgressTextOffsetY;
    /**
     * Raised by setCompoundDrawables and cleared when drawProgress rebuilds mDarkMask, so a new
     * top icon gets a new mask.
     */
    private boolean mChangedCompoundDrawable;
    private Bitmap mDarkMask;
    /**
     * Reused box for the progress arcs, kept as a field so drawing does not allocate each frame.
     */
    private RectF mTempRect;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The -1 values are defaults, and most of them are replaced by the resource lookups just
        // below.
        mProgress = -1;
        mProgressDegree = -1;
        mProgressRadius = -1;
        mProgressWidth = -1;
        mProgressTextOffsetY = -1;
        Resources r = getResources();
        mProgressRadius = r.getDimensionPixelSize(R.dimen.progress_radius);
        mProgressWidth = r.getDimensionPixelSize(R.dimen.progress_width);
        final int progressTextSize = r.getDimensionPixelSize(R.dimen.progress_text_size);

        sProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sProgressPaint.setStyle(Paint.Style.STROKE);
        sProgressPaint.setFilterBitmap(true);
        sProgressPaint.setTextSize(progressTextSize);
        sProgressPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = sProgressPaint.getFontMetricsInt();
        // top is negative and bottom positive, so their average is the offset from the baseline to
        // the glyphs' vertical middle. For example, top -30 and bottom 8 give -11, and
        // drawProgress draws at centerY + 11 to center the text on the ring.
        mProgressTextOffsetY = (fm.bottom + fm.top) / 2;
        mTempRect = new RectF();
    }

    /**
     * Set progress which will be used to draw.
     *
     * @param progress Progress data, values above 100 are clamped to 100.
     */
    public synchronized void setProgress(int progress) {
        // Only the upper end is clamped. A negative value passes through and hides the overlay
        // again through mustShowProgress.
        if (progress > MAX) {
            progress = MAX;
        }
        if (progress != mProgress) {
            mProgress = progress;
            // The cast truncates: progress 33 gives 0.33 * 360 = 118.8, stored as 118. Progress
            // 100 gives a full 360 circle.
            mProgressDegree = (int) (((float) progress / (float) MAX) * 360);
        }
        // Redraws even when the value did not change.
        invalidate();
    }

    /**
     * Check whether need to show progress.
     *
     * @return True if valid progress data set and top Drawable is not null.
     */
    private boolean mustShowProgress() {
        return mProgress >= 0 && getTopCompoundDrawable() != null;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Lets the next draw rebuild the cached mask for the new top drawable.
        mChangedCompoundDrawable = true;
    }

    /**
     * Get drawable on top.
     *
     * @return The top Drawable of compound Drawable.
     */
    private Drawable getTopCompoundDrawable() {
        Drawable drawables[] = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top drawable.
        return drawables[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is drawn after the normal text and icon so it sits above them.
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    /**
     * Draw a dark mask on Drawble and progress.
     *
     * @param canvas Available canvas.
     */
    private void drawProgress(Canvas canvas) {
        if (mustShowProgress()) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // Shifting by the scroll offset keeps the overlay fixed in view coordinates while the
            // text content scrolls. It is undone at the end of this block.
            canvas.translate(scrollX, scrollY);

            Drawable topDrawable = getTopCompoundDrawable();
            Rect rect = topDrawable.getBounds();
            // To avoid always create dark fog bitmap.
            if (mChangedCompoundDrawable || mDarkMask == null || mDarkMask.isRecycled()) {
                if (mChangedCompoundDrawable) {
                    mChangedCompoundDrawable = false;
                }
                // The mask is built from the drawable's current bounds. The helper makes it 5 px
                // larger in each dimension.
                mDarkMask = getDarkFogBitmapWithBounds(topDrawable, rect.width(), rect.height());
            }
            // Reset to default.
            mTempRect.setEmpty();

            // Draw dark mask for top Drawble.
            Bitmap darkMask = mDarkMask;
            int centerX = getWidth() / 2;
            // The vertical center is half the drawable's height measured from the view's top edge,
            // not from the bounds' own top.
            int centerY = rect.height() / 2;
            // Since the mask is 5 px larger than the bounds, centering it makes it overhang the
            // icon by about 2 px on each side.
            int l = centerX - darkMask.getWidth() / 2;
            int t = centerY - darkMask.getHeight() / 2;
            sProgressPaint.setAlpha(255);
            canvas.drawBitmap(darkMask, l, t, sProgressPaint);

            // Draw progres.
            l = centerX - mProgressRadius / 2;
            t = centerY - mProgressRadius / 2;
            mTempRect.set(l, t, l + mProgressRadius, t + mProgressRadius);
            sProgressPaint.setStrokeWidth(mProgressWidth);
            sProgressPaint.setColor(0x33FFFFFF);
            // First a full 360-degree track at 0x33 alpha, about 20% white.
            canvas.drawArc(mTempRect, 0, 360, false, sProgressPaint);
            sProgressPaint.setColor(Color.GREEN);
            // Starts at -90 degrees (12 o'clock) and sweeps clockwise by mProgressDegree.
            canvas.drawArc(mTempRect, -90, mProgressDegree, false, sProgressPaint);
            // Draw progress text.
            sProgressPaint.setColor(Color.WHITE);
            // The paint is in STROKE style. This clears the arc width so it does not thicken the
            // label.
            sProgressPaint.setStrokeWidth(0f);
            canvas.drawText(mProgress + "%", centerX, centerY - mProgressTextOffsetY, sProgressPaint);

            canvas.translate(-scrollX, -scrollY);
        }
    }

    /**
     * Create a bitmap with dark mask on drawable.
     *
     * @param drawable Origin icon which need to add DarkFog.
     * @param w        Special width.
     * @param h        Special height.
     * @return Drawable with mask.
     */
    public static Bitmap getDarkFogBitmapWithBounds(Drawable drawable, int w, int h) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The bitmap
        // is scaled to 5 px more than w and h, so 48x48 becomes 53x53.
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), w + 5, h + 5, true);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Starts from a fully transparent bitmap so only the icon's pixels carry alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // SRC_IN keeps the fill only where the icon already has alpha. The result is a
        // half-transparent black (0x7F) silhouette in the icon's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(0x7F000000);
        paint.setStyle(Paint.Style.FILL);
        // The rectangle reaches past the bitmap's edges. Drawing is clipped to the bitmap, so the
        // whole bitmap is covered.
        canvas.drawRect(0, 0, bitmap.getWidth() + 5, bitmap.getHeight() + 5, paint);
        // Detaches the canvas from the output bitmap before it is returned.
        canvas.setBitmap(null);
        return output;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of TextView's.
        event.setClassName(ProgressTextView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ProgressTextView.class.getName());
    }
}
