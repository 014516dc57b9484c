package com.lenovo.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's items out side by side and scrolls them horizontally (drag and
 * fling). Only the items in view are children; items that scroll out are kept for reuse as
 * convertView of the same view type. Taps and long presses on an item go to the AdapterView
 * item listeners. The base of the edit-menu strips (desktop settings lists, wallpapers, widgets).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private static final String TAG = "HorizontalListView";

	/** Told when the list starts or stops being dragged or flung. */
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			/** The list rests. */
			SCROLL_STATE_IDLE,
			/** A finger drags the list. */
			SCROLL_STATE_TOUCH_SCROLL,
			/** The list moves on after the finger left it (fling or scrollTo). */
			SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	protected Context mContext;
	protected ListAdapter mAdapter;
	/** Scroll offset of the list content, in pixels, as laid out. */
	protected int mCurrentX;
	/** Scroll offset the next layout moves to. */
	protected int mNextX;
	protected Scroller mScroller;

	/** Largest offset; known once the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Adapter position of the first child. */
	private int mFirstPosition = 0;
	/** Left edge of the first child in content coordinates. */
	private int mFirstLeft = 0;
	/** Offset kept when the adapter is replaced (scollToLastPostion goes back to it). */
	private int mLastX = 0;
	private boolean mDataChanged = false;

	private final SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();
	private GestureDetector mGestureDetector;
	private OnScrollStateChangedListener mOnScrollStateChangedListener;
	private OnScrollStateChangedListener.ScrollState mScrollState =
			OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			resetList();
			mCurrentX = 0;
			mNextX = 0;
			invalidate();
			requestLayout();
		}
	};

	private final Runnable mRequestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		setWillNotDraw(false);
	}

	// ------------------------------------------------------------------------------------------
	// Adapter
	// ------------------------------------------------------------------------------------------

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Replaces the items; the list goes back to its start (scollToLastPostion restores it). */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mLastX = mCurrentX;
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScroller.forceFinished(true);
		resetList();
		mCurrentX = 0;
		mNextX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at the position is the first one in view. */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int offset = 0;
		for (int i = 0; i < position; i++) {
			View child = obtainView(i);
			measureItem(child, contentWidth, contentHeight);
			offset += child.getMeasuredWidth();
			addRecycled(mAdapter.getItemViewType(i), child);
		}
		mScroller.forceFinished(true);
		mNextX = offset;
		requestLayout();
	}

	private void resetList() {
		while (getChildCount() > 0) {
			recycle(0);
		}
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	// ------------------------------------------------------------------------------------------
	// Public scrolling
	// ------------------------------------------------------------------------------------------

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mOnScrollStateChangedListener = listener;
	}

	/** Smoothly scrolls the content to the offset x (pixels from the first item's left edge). */
	public void scrollTo(int x) {
		int target = Math.max(0, Math.min(x, mMaxX));
		mScroller.forceFinished(true);
		mScroller.startScroll(mNextX, 0, target - mNextX, 0);
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
		requestLayout();
	}

	/** Goes back to the offset the list had before its adapter was last replaced. */
	public void scollToLastPostion() {
		if (mLastX > 0) {
			mScroller.forceFinished(true);
			mNextX = mLastX;
			requestLayout();
		}
	}

	/** Stops any drag or fling where the list is now. */
	public void forceStop() {
		mScroller.forceFinished(true);
		mNextX = mCurrentX;
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
	}

	/** Adapter position of the leftmost item in view. */
	public int getLeftVisiableIndex() {
		if (getChildCount() == 0) {
			return mFirstPosition;
		}
		int paddingLeft = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > paddingLeft) {
				return mFirstPosition + i;
			}
		}
		return mFirstPosition;
	}

	/** Adapter position of the rightmost item in view. */
	public int getRightVisiableIndex() {
		int count = getChildCount();
		if (count == 0) {
			return mFirstPosition;
		}
		int right = getWidth() - getPaddingRight();
		for (int i = count - 1; i >= 0; i--) {
			if (getChildAt(i).getLeft() < right) {
				return mFirstPosition + i;
			}
		}
		return mFirstPosition + count - 1;
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollStateChangedListener != null) {
				mOnScrollStateChangedListener.onScrollStateChanged(state);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Measure and layout
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && getChildCount() > 0) {
			// Wrap the height around the items in view.
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				height = Math.max(height, getChildAt(i).getMeasuredHeight());
			}
			height += getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		} else if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Not laid out yet: wrap the height around the first item.
			View child = obtainView(0);
			measureItem(child, MeasureSpec.getSize(widthMeasureSpec),
					heightMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			addRecycled(mAdapter.getItemViewType(0), child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged) {
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			mRecycled.clear();
			mMaxX = Integer.MAX_VALUE;
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				mFirstLeft = 0;
			}
		}
		if (count == 0) {
			resetList();
			mCurrentX = mNextX = 0;
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());

		// Two passes: the first may find the end of the list and so a smaller maximum offset.
		for (int pass = 0; pass < 2; pass++) {
			if (mNextX < 0) {
				mNextX = 0;
				mScroller.forceFinished(true);
			} else if (mNextX > mMaxX) {
				mNextX = mMaxX;
				mScroller.forceFinished(true);
			}
			mCurrentX = mNextX;
			removeInvisibleChildren(contentWidth);
			fillList(count, contentWidth, contentHeight);
			int lastPosition = mFirstPosition + getChildCount() - 1;
			if (lastPosition == count - 1) {
				int contentRight = mFirstLeft + childrenWidth();
				mMaxX = Math.max(0, contentRight - contentWidth);
			}
			if (mNextX <= mMaxX) {
				break;
			}
		}
		positionChildren(contentHeight);

		if (!mScroller.isFinished()) {
			postOnAnimation(mRequestLayoutRunnable);
		} else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private int childrenWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}

	private void removeInvisibleChildren(int contentWidth) {
		// From the left: children whose right edge is left of the view.
		while (getChildCount() > 0) {
			View child = getChildAt(0);
			int childRight = mFirstLeft + child.getMeasuredWidth();
			if (childRight > mCurrentX) {
				break;
			}
			mFirstLeft = childRight;
			recycle(0);
			mFirstPosition++;
		}
		// From the right: children whose left edge is right of the view.
		int left = mFirstLeft + childrenWidth();
		while (getChildCount() > 0) {
			int last = getChildCount() - 1;
			View child = getChildAt(last);
			left -= child.getMeasuredWidth();
			if (left < mCurrentX + contentWidth) {
				break;
			}
			recycle(last);
		}
	}

	private void fillList(int count, int contentWidth, int contentHeight) {
		if (getChildCount() == 0) {
			if (mFirstPosition >= count) {
				mFirstPosition = count - 1;
			}
			// Jumped far: walk from the known first item to the offset.
			View child = addItem(mFirstPosition, -1, contentWidth, contentHeight);
			while (mFirstLeft + child.getMeasuredWidth() <= mCurrentX && mFirstPosition < count - 1) {
				mFirstLeft += child.getMeasuredWidth();
				recycle(0);
				mFirstPosition++;
				child = addItem(mFirstPosition, -1, contentWidth, contentHeight);
			}
		}
		// Left side.
		while (mFirstLeft > mCurrentX && mFirstPosition > 0) {
			mFirstPosition--;
			View child = addItem(mFirstPosition, 0, contentWidth, contentHeight);
			mFirstLeft -= child.getMeasuredWidth();
		}
		if (mFirstPosition == 0 && mFirstLeft != 0) {
			// Item widths changed: the first item always starts the content.
			mFirstLeft = 0;
		}
		// Right side.
		int right = mFirstLeft + childrenWidth();
		int last = mFirstPosition + getChildCount() - 1;
		while (right < mCurrentX + contentWidth && last < count - 1) {
			last++;
			View child = addItem(last, -1, contentWidth, contentHeight);
			right += child.getMeasuredWidth();
		}
	}

	private View addItem(int position, int index, int contentWidth, int contentHeight) {
		View child = obtainView(position);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, lp, true);
		measureItem(child, contentWidth, contentHeight);
		return child;
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		LinkedList<View> recycled = type >= 0 ? mRecycled.get(type) : null;
		if (recycled != null && !recycled.isEmpty()) {
			convertView = recycled.removeFirst();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void measureItem(View child, int contentWidth, int contentHeight) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec;
		int heightSpec;
		if (lp != null && lp.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (contentWidth <= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, contentWidth), MeasureSpec.AT_MOST);
		}
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT && contentHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
		} else if (contentHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);
		} else {
			// Height not known yet: the item takes what it needs.
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void positionChildren(int contentHeight) {
		int left = getPaddingLeft() + mFirstLeft - mCurrentX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Items lower than the list are centred vertically.
			int childTop = top + Math.max(0, (contentHeight - h) / 2);
			child.layout(left, childTop, left + w, childTop + h);
			left += w;
		}
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		int position = mFirstPosition + index;
		removeViewInLayout(child);
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
			addRecycled(mAdapter.getItemViewType(position), child);
		}
	}

	private void addRecycled(int type, View view) {
		if (type < 0) {
			return;
		}
		LinkedList<View> list = mRecycled.get(type);
		if (list == null) {
			list = new LinkedList<View>();
			mRecycled.put(type, list);
		}
		list.add(view);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// ------------------------------------------------------------------------------------------
	// Touch
	// ------------------------------------------------------------------------------------------

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mScroller.isFinished()) {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		return handled;
	}

	private View childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener =
			new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mNextX = mCurrentX;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) < Math.abs(distanceY)
					&& mScrollState != OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
				return false;
			}
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityX) < ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				return false;
			}
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0,
					mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			View child = childAt(e.getX(), e.getY());
			if (child != null && mAdapter != null) {
				int position = mFirstPosition + indexOfChild(child);
				performItemClick(child, position, mAdapter.getItemId(position));
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mScrollState != OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
				return;
			}
			View child = childAt(e.getX(), e.getY());
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (child != null && listener != null && mAdapter != null) {
				int position = mFirstPosition + indexOfChild(child);
				if (listener.onItemLongClick(HorizontalListView.this, child, position,
						mAdapter.getItemId(position))) {
					performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	};
}
