package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Preview image of the theme and wallpaper grids: its height is always its width times a ratio,
 * whatever height the parent offers (a grid item starts with a height of 0). When the grid item
 * holding it is shorter than that, the item is given the preview's height.
 */
public class CertainView extends ImageView {

	public interface OnMeasureFinishListener {
		void onMeasureFinish(int width, int height);
	}

	private float mWidthTimes = 1.0f;
	private OnMeasureFinishListener mOnMeasureFinishListener;

	public CertainView(Context context) {
		super(context);
	}

	public CertainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CertainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Height = width × times; a change takes effect at the next layout. */
	public void setWidthTimes(float times) {
		if (times > 0 && times != mWidthTimes) {
			mWidthTimes = times;
			requestLayout();
		}
	}

	public void setOnMeasureFinishListener(OnMeasureFinishListener listener) {
		mOnMeasureFinishListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			width = getMeasuredWidth();
		}
		int height = Math.round(width * mWidthTimes);
		setMeasuredDimension(width, height);

		if (mOnMeasureFinishListener != null) {
			mOnMeasureFinishListener.onMeasureFinish(width, height);
		}
		growParent(height);
	}

	/**
	 * The grid item (the direct parent) gets at least the preview's height plus its padding.
	 */
	private void growParent(int height) {
		if (!(getParent() instanceof View) || height <= 0) {
			return;
		}
		final View parent = (View) getParent();
		final ViewGroup.LayoutParams lp = parent.getLayoutParams();
		if (lp == null || lp.height < 0) {
			return;
		}
		final int wanted = height + parent.getPaddingTop() + parent.getPaddingBottom()
				+ getPaddingTop() + getPaddingBottom();
		if (lp.height < wanted) {
			lp.height = wanted;
			parent.post(new Runnable() {
				@Override
				public void run() {
					parent.setLayoutParams(lp);
				}
			});
		}
	}
}
