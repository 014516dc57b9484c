package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The left screen's two layers: child 0 is the menu (login button, list of the sort pages) at
 * the left edge, child 1 the page shown over it. Dragging the page to the right uncovers the
 * menu; dragging it back, a tap on the page or choosing a page covers it again. A drag to the
 * left while the menu is covered is left to the home screen (it pages to the workspace).
 */
public class SlideMenu extends ViewGroup {
	private static final int SNAP_DURATION = 220;

	private int mOffset;
	private boolean mDragging;
	private boolean mFlingIsLeft;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mSnapAnimator;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	private View getMenu() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getMain() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getMenuWidth() {
		View menu = getMenu();
		return menu == null ? 0 : menu.getMeasuredWidth();
	}

	/** Shows v as the page (replacing the one shown) and covers the menu. */
	public void changedscreenmain(View v) {
		if (v == null) {
			return;
		}
		View old = getMain();
		if (old != v) {
			if (old != null) {
				removeViewAt(1);
			}
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			addView(v, 1);
		}
		snapTo(0);
	}

	/** True while the menu is uncovered (fully or partly). */
	public boolean isMenuScreenShowing() {
		return mOffset > 0;
	}

	/** True when the last drag with the menu covered went to the left (towards the workspace). */
	public boolean getFilingIsLeft() {
		return mFlingIsLeft;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getMenu();
		if (menu != null) {
			LayoutParams lp = menu.getLayoutParams();
			int menuWidthSpec = lp != null && lp.width > 0
					? MeasureSpec.makeMeasureSpec(Math.min(lp.width, width), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width * 3 / 5, MeasureSpec.EXACTLY);
			menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getMenu();
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			child.setTranslationX(mOffset);
		}
		View main = getMain();
		if (menu != null) {
			menu.setVisibility(main == null || mOffset > 0 ? VISIBLE : INVISIBLE);
		}
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(mOffset);
		}
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(getMain() == null || mOffset > 0 ? VISIBLE : INVISIBLE);
		}
	}

	private void snapTo(int target) {
		if (mSnapAnimator != null) {
			mSnapAnimator.cancel();
		}
		if (mOffset == target) {
			setOffset(target);
			return;
		}
		mSnapAnimator = ValueAnimator.ofInt(mOffset, target);
		mSnapAnimator.setDuration(SNAP_DURATION);
		mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mSnapAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mFlingIsLeft = false;
			// A tap on the uncovered page's edge covers the menu again.
			return isMenuScreenShowing() && ev.getX() >= mOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0 && !isMenuScreenShowing()) {
					// Leftward with the menu covered: the home screen pages away.
					mFlingIsLeft = true;
					return false;
				}
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				setOffset(mOffset + (int) (ev.getX() - mLastX));
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (!mDragging) {
				// A tap on the page while the menu shows covers it.
				snapTo(0);
			} else if (Math.abs(vx) > mMinFlingVelocity) {
				snapTo(vx > 0 ? getMenuWidth() : 0);
			} else {
				snapTo(mOffset > getMenuWidth() / 2 ? getMenuWidth() : 0);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
