package com.lenovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the number of the page under the finger while the page indicator is dragged. The
 * numbers of all pages are drawn once into bitmaps (generateSnapBitmap) and slide horizontally
 * with the scroll offset: at offset 0.5 half of page N's number has left and half of N+1's has
 * come in.
 */
public class ScrollTextView extends View {
	private static final String TAG = "ScrollTextView";

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ArrayList<Bitmap> mSnapBitmaps = new ArrayList<Bitmap>();
	private int mPageCount;
	private int mPage;
	private float mOffset;

	public ScrollTextView(Context context) {
		this(context, null);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		mTextPaint.setTextSize(res.getDimension(R.dimen.core_pages_page_text_size));
		mTextPaint.setColor(res.getColor(R.color.core_pages_page_text_color));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setShadowLayer(2f, 0f, 1f, res.getColor(R.color.core_pages_page_text_shadow));
	}

	/**
	 * Renders the numbers 1..pageCount into bitmaps, dropping the old ones. A count of 0 leaves
	 * nothing to draw.
	 */
	public void generateSnapBitmap(int pageCount) {
		recycleBitmaps();
		mPageCount = Math.max(0, pageCount);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent) + 4;
		for (int i = 0; i < mPageCount; i++) {
			String text = String.valueOf(i + 1);
			int width = (int) Math.ceil(mTextPaint.measureText(text)) + 4;
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawText(text, width / 2f, 2 - fm.ascent, mTextPaint);
			mSnapBitmaps.add(b);
		}
		if (mPage >= mPageCount) {
			mPage = Math.max(0, mPageCount - 1);
			mOffset = 0;
		}
		invalidate();
	}

	/**
	 * Moves the numbers to show page plus offset (offset within -1..1, positive toward the next
	 * page). A page count that differs from the rendered one renders again first. Unchanged
	 * positions are skipped unless force is set.
	 */
	public void scrollToPage(int page, float offset, int pageCount, boolean force) {
		if (pageCount != mPageCount) {
			generateSnapBitmap(pageCount);
			force = true;
		}
		if (!force && page == mPage && Float.compare(offset, mOffset) == 0) {
			return;
		}
		mPage = page;
		mOffset = offset;
		invalidate();
	}

	public int getPage() {
		return mPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSnapBitmaps.isEmpty()) {
			return;
		}
		// One slot is the view width: the current number sits in the middle and its neighbour a
		// slot away, both moved against the offset.
		float slot = getWidth();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		drawNumber(canvas, mPage, centerX - mOffset * slot, centerY, 1f - Math.abs(mOffset));
		if (mOffset > 0) {
			drawNumber(canvas, mPage + 1, centerX + (1f - mOffset) * slot, centerY, mOffset);
		} else if (mOffset < 0) {
			drawNumber(canvas, mPage - 1, centerX - (1f + mOffset) * slot, centerY, -mOffset);
		}
	}

	private void drawNumber(Canvas canvas, int page, float cx, float cy, float alpha) {
		if (page < 0 || page >= mSnapBitmaps.size()) {
			return;
		}
		Bitmap b = mSnapBitmaps.get(page);
		if (b == null || b.isRecycled()) {
			return;
		}
		mBitmapPaint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
		canvas.drawBitmap(b, cx - b.getWidth() / 2f, cy - b.getHeight() / 2f, mBitmapPaint);
	}

	private void recycleBitmaps() {
		for (Bitmap b : mSnapBitmaps) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		mSnapBitmaps.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycleBitmaps();
		mPageCount = 0;
	}
}
