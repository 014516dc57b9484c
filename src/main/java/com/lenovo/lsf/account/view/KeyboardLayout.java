package com.lenovo.lsf.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the sign-in and forgot-password forms. It tells its listener when the soft keyboard
 * comes up or goes away, which it sees as the window resizing its height (adjustResize): a shrink
 * of the height is KEYBOARD_STATE_SHOW (-3), a growth back is KEYBOARD_STATE_HIDE (-2). The first
 * layout reports KEYBOARD_STATE_INIT (-1).
 */
public class KeyboardLayout extends FrameLayout {
	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener mListener;
	private boolean mHasInit;
	private boolean mHasKeyboard;
	private int mHeight;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b - t;
			notifyState(KEYBOARD_STATE_INIT);
		} else {
			mHeight = mHeight < b - t ? b - t : mHeight;
		}
		if (mHasInit && mHasKeyboard && mHeight == b - t) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh > 0 && h < oldh && w == oldw) {
			mHasKeyboard = true;
			notifyState(KEYBOARD_STATE_SHOW);
		}
	}

	private void notifyState(int state) {
		if (mListener != null) {
			mListener.onKeyBoardStateChange(state);
		}
	}
}
