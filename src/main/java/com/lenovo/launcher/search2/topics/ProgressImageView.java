/*
 * Adds a progress overlay on top of an ImageView's drawable. Once setProgress gives a value of 0
 * or more and a drawable is set, onDraw darkens the image with a cached mask and draws a faint
 * full ring. It then draws a green arc clockwise from the top and the percentage text in the
 * middle. setPause hides the arc and text but keeps the mask and ring, and the mask is rebuilt
 * after setImageDrawable or setImageResource flags a change.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.lenovo.launcher.R;

public class ProgressImageView extends ImageView{
	
	protected Paint mProgressPaint;
	/**
	 * The value -1 means no progress: mustShowProgress stays false until setProgress gives 0 or
	 * more.
	 */
	protected int mProgress = -1;
    protected float mProgressDegree = -1;
	protected boolean mPause;
	
	private boolean mChangedCompoundDrawable;
	
	private static final int MAX = 100;
	
	private int mProgressRadius = -1;
	private int mProgressWidth = -1;
	private int mProgressTextOffsetY = -1;
	
	protected RectF mTempRect;
	private Bitmap mDarkMask;
	
	public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		Resources r = getResources();
		mProgressRadius = r.getDimensionPixelSize(R.dimen.progress_radius);
		mProgressWidth = r.getDimensionPixelSize(R.dimen.progress_width);
		int progressTextSize = r.getDimensionPixelSize(R.dimen.progress_text_size);
		
		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setFilterBitmap(true);
		mProgressPaint.setTextSize(progressTextSize);
		mProgressPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fm = mProgressPaint.getFontMetricsInt();
		// top is negative and bottom positive, so half their sum is the offset from baseline to
		// text center. Subtracting it in drawText centers the text vertically on centerY.
		mProgressTextOffsetY = (fm.bottom + fm.top) / 2;
		
		mTempRect = new RectF();
	}
	public ProgressImageView(Context context) {
		this(context, null);
	}
	public ProgressImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public synchronized void setProgress(int progress) {
		// Only values above 100 are capped; a negative value is stored and hides the overlay
		// again.
		if (progress > 100) {
			progress = 100;
		}
        if (progress != mProgress) {
            mProgress = progress;
            // Example: progress 45 gives 45/100*360 = 162 degrees of arc.
            mProgressDegree = (int)((float)progress / MAX * 360);
        }
		invalidate();
	}
	
	public synchronized void setPause(boolean pause) {
		if (mPause != pause) {
			mPause = pause;
			invalidate();
		}
	}

	protected boolean mustShowProgress() {
		return mProgress >= 0 && getDrawable() != null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mChangedCompoundDrawable = true;
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mChangedCompoundDrawable = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgress(canvas);
	}

	protected void drawProgress(Canvas canvas) {
		if (mustShowProgress()) {
			Drawable drawable = getDrawable();
			drawable.getBounds();
			
			// The mask depends on the measured size, so it is built lazily here. It is reused
			// until the drawable changes or the bitmap is missing or recycled.
			if (mChangedCompoundDrawable || mDarkMask == null || mDarkMask.isRecycled()) {
				if (mChangedCompoundDrawable) {
					mChangedCompoundDrawable = false;
				}
				mDarkMask = getDarkFogBitmapWithBounds(drawable, getMeasuredWidth(), getMeasuredHeight());
			}
			mTempRect.setEmpty();
			
			Bitmap darkMask = mDarkMask;
			
			final int centerX = getWidth() / 2;
			final int centerY = getHeight() / 2;
			
			int l = centerX - darkMask.getWidth() / 2;
			int t = centerY - darkMask.getHeight() / 2;
			
			mProgressPaint.setAlpha(255);
			canvas.drawBitmap(darkMask, l, t, mProgressPaint);
			
			l = centerX -  mProgressRadius / 2;
			t = centerY - mProgressRadius / 2;
			// A square of side mProgressRadius, centered on the view, bounds both arcs.
			mTempRect.set(l, t, l + mProgressRadius, t + mProgressRadius);
			
			mProgressPaint.setStrokeWidth(mProgressWidth);
			mProgressPaint.setColor(0x33FFFFFF);
			canvas.drawArc(mTempRect, 0, 360, false, mProgressPaint);
			
			if (!mPause) {
				mProgressPaint.setColor(0xff00ff00);
				// A start angle of -90 puts the arc's start at twelve o'clock, and a positive
				// sweep runs clockwise.
				canvas.drawArc(mTempRect, -90, mProgressDegree, false, mProgressPaint);
				
				mProgressPaint.setColor(0xffffffff);
				mProgressPaint.setStrokeWidth(0);
				canvas.drawText(mProgress + "%", centerX, centerY - mProgressTextOffsetY, mProgressPaint);
			}
		}
	}
	
	public static Bitmap getDarkFogBitmapWithBounds(Drawable drawable, int w, int h) {
		// The drawable must be a BitmapDrawable for this cast, and its bitmap is scaled to w by h
		// first.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		// SRC_IN keeps only pixels where the drawn image is opaque, so the half-transparent black
		// fill darkens the image's shape and leaves its transparent areas clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setColor(0x7f000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

		canvas.setBitmap(null);
		
		return output;
	}
	
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
	    super.onInitializeAccessibilityEvent(event);
	    // Accessibility services see this view's own class name rather than the inherited
	    // ImageView one.
	    event.setClassName(ProgressImageView.class.getName());
	}
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	    super.onInitializeAccessibilityNodeInfo(info);
	    info.setClassName(ProgressImageView.class.getName());
	}

}
