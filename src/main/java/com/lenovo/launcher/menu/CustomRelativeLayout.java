package com.lenovo.launcher.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The parent of the edit-menu sub panels. While the flag is set, onInterceptTouchEvent returns
 * true, so the panels receive no touches while the menu animates.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private boolean mShouldInterceptTouchEvent = false;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void interceptTouchEvent() {
		mShouldInterceptTouchEvent = true;
	}

	public void letTouchEventGo() {
		mShouldInterceptTouchEvent = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mShouldInterceptTouchEvent;
	}
}
