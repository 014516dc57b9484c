package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A PagedView whose snaps settle with a slight overshoot, the overshoot getting smaller the
 * more pages the snap crosses. Flings snap faster the faster the fling.
 */
public abstract class SmoothPagedView extends PagedView {
	private static final String TAG = "SmoothPagedView";

	/** Snaps with the overshoot curve. */
	static final int DEFAULT_MODE = 0;
	/** Snaps with the plain decelerating curve of PagedView. */
	static final int X_LARGE_MODE = 1;

	int mScrollMode;
	private float mBaseLineFlingVelocity;
	private float mFlingVelocityInfluence;
	private OvershootInterpolator mScrollInterpolator;

	/**
	 * Overshoots the end by an amount set by the tension, then settles back. The curve is
	 * t' = (t-1)^2 * ((tension+1)(t-1) + tension) + 1.
	 */
	public static class OvershootInterpolator implements Interpolator {
		private static final float DEFAULT_TENSION = 1.3f;
		private float mTension;

		public OvershootInterpolator() {
			mTension = DEFAULT_TENSION;
		}

		/** A snap across several pages overshoots less: the tension is divided by the pages. */
		public void setDistance(int distance) {
			mTension = distance > 0 ? DEFAULT_TENSION / distance : DEFAULT_TENSION;
		}

		public void disableSettle() {
			mTension = 0.f;
		}

		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * ((mTension + 1) * t + mTension) + 1.0f;
		}
	}

	public SmoothPagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScrollMode = getScrollMode();
		if (mScrollMode == DEFAULT_MODE) {
			mBaseLineFlingVelocity = 2500.0f;
			mFlingVelocityInfluence = 0.4f;
			mScrollInterpolator = new OvershootInterpolator();
			mScroller = new Scroller(getContext(), mScrollInterpolator);
		}
	}

	protected int getScrollMode() {
		return DEFAULT_MODE;
	}

	private void snapToPageWithVelocityInternal(int whichPage, int velocity, boolean settle) {
		if (mScrollMode == X_LARGE_MODE) {
			super.snapToPageWithVelocity(whichPage, velocity);
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		final int screenDelta = Math.max(1, Math.abs(whichPage - mCurrentPage));
		final int newX = getScrollForPage(whichPage);
		final int delta = newX - getScrollX();
		int duration = (screenDelta + 1) * 100;

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (settle) {
			mScrollInterpolator.setDistance(screenDelta);
		} else {
			mScrollInterpolator.disableSettle();
		}

		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration += (duration / (velocity / mBaseLineFlingVelocity)) * mFlingVelocityInfluence;
		} else {
			duration += 100;
		}
		snapToPage(whichPage, delta, duration, false);
	}

	@Override
	protected void snapToPageWithVelocity(int whichPage, int velocity) {
		snapToPageWithVelocityInternal(whichPage, velocity, true);
	}

	@Override
	public void snapToPage(int whichPage) {
		if (mScrollMode == X_LARGE_MODE) {
			super.snapToPage(whichPage);
		} else {
			snapToPageWithVelocityInternal(whichPage, 0, false);
		}
	}
}
