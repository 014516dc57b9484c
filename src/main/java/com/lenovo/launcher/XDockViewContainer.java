package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of icons inside the {@link XDockView}: the selected items side by side, centred, each
 * an equal share of the width up to the dock's capacity.
 */
public class XDockViewContainer extends LinearLayout {

	/** How many icons share the row; more are squeezed. */
	private final int mMaxCount = XDockView.MAX_ITEMS;

	public XDockViewContainer(Context context) {
		this(context, null);
	}

	public XDockViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each visible icon gets one share of the width, so the row never grows past the dock.
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		final int count = Math.max(mMaxCount, getChildCount());
		final int cellWidth = count > 0 ? Math.max(0, width / count) : width;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.width != cellWidth) {
				lp.width = cellWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
