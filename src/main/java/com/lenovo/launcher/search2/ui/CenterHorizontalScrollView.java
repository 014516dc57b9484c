package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller that shows the middle of its content when laid out (the wallpaper
 * preview starts on the middle screen). It is moved by code only: touches pass through to the
 * pager above it.
 */
public class CenterHorizontalScrollView extends HorizontalScrollView {
	private int mLastContentWidth = -1;

	public CenterHorizontalScrollView(Context context) {
		this(context, null);
	}

	public CenterHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CenterHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int contentWidth = child.getWidth();
		// Centre again only when the content changed size (a new wallpaper), not on every layout.
		if (contentWidth != mLastContentWidth) {
			mLastContentWidth = contentWidth;
			int maxScroll = Math.max(0, contentWidth - getWidth());
			scrollTo(maxScroll / 2, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
