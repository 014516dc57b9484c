package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A PagedView whose items can be picked up: a long press on an item starts a drag, unless the
 * pages are moving. Items register this view as their OnTouchListener and
 * OnLongClickListener; subclasses start the actual drag in beginDragging (or in their own
 * onLongClick).
 */
public abstract class PagedViewWithDraggableItems extends PagedView
		implements View.OnLongClickListener, View.OnTouchListener {
	private static final String TAG = "PagedViewWithDraggableItems";

	private View mLastTouchedItem;
	private boolean mIsDragging;
	private boolean mIsDragEnabled;
	/** Upward drags steeper than this (dy/dx) pick the item up instead of scrolling. */
	private float mDragSlopeThreshold = 0.45f;

	public PagedViewWithDraggableItems(Context context) {
		this(context, null);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marks a drag as started; false when one was already running.
	 */
	protected boolean beginDragging(final View v) {
		boolean wasDragging = mIsDragging;
		mIsDragging = true;
		return !wasDragging;
	}

	protected void cancelDragging() {
		mIsDragging = false;
		mLastTouchedItem = null;
		mIsDragEnabled = false;
	}

	public boolean isDragging() {
		return mIsDragging;
	}

	private void handleTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			cancelDragging();
			mIsDragEnabled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && !mIsDragging && mIsDragEnabled) {
				determineDraggingStart(ev);
			}
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mLastTouchedItem = v;
		mIsDragEnabled = true;
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press while the pages move or settle is not a pick-up.
		if (!v.isInTouchMode()) {
			return false;
		}
		if (mNextPage != INVALID_PAGE || isPageMoving()) {
			return false;
		}
		Context context = getContext();
		if (context instanceof Launcher && !((Launcher) context).isDraggingEnabled()) {
			return false;
		}
		return beginDragging(v);
	}

	/**
	 * Picks up the touched item when the finger moved mostly upward from it by more than the
	 * touch slop: the gesture is a drag of the item, not a page scroll.
	 */
	protected void determineDraggingStart(MotionEvent ev) {
		final int pointerIndex = ev.findPointerIndex(mActivePointerId);
		if (pointerIndex < 0 || mLastTouchedItem == null) {
			return;
		}
		final float x = ev.getX(pointerIndex);
		final float y = ev.getY(pointerIndex);
		final int xDiff = (int) Math.abs(x - mLastMotionX);
		final int yDiff = (int) Math.abs(y - mLastMotionY);
		final boolean yMoved = yDiff > mTouchSlop;
		final boolean isUpwardMotion = (yDiff / (float) Math.max(1, xDiff)) > mDragSlopeThreshold
				&& y < mLastMotionY;
		if (isUpwardMotion && yMoved && mLastTouchedItem != null) {
			beginDragging(mLastTouchedItem);
		}
	}

	@Override
	protected void viewOnDetachedFromWindow() {
		cancelDragging();
		super.viewOnDetachedFromWindow();
	}
}
