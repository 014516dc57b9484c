package com.lenovo.launcher.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top pinned while the list scrolls.
 * The adapter (a {@link PinnedAdapter}) says for each first visible position whether the header
 * is hidden, shown, or being pushed up by the next section, and fills the header view for it.
 * It also reports the visible range (used by the letter bar to mark the letters on screen).
 */
public class PinnedListView extends ListView {

	/** Adapter side of the pinned header. */
	public interface PinnedAdapter {
		/** No header for this position. */
		int PINNED_HEADER_GONE = 0;
		/** The header stands at the top. */
		int PINNED_HEADER_VISIBLE = 1;
		/** The next section's row pushes the header up. */
		int PINNED_HEADER_PUSHED_UP = 2;

		/** One of the PINNED_HEADER_* states for the first visible position. */
		int getPinnedState(int position);

		/** Fills the header for the position; alpha 0..255 fades it while pushed up. */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	/** Told the first visible position and the number of visible rows after each scroll. */
	public interface VisibleItemListener {
		void getCurrentVisibleItem(int start, int count);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private VisibleItemListener mVisibleItemListener;

	public PinnedListView(Context context) {
		super(context);
	}

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setVisibleItemListener(VisibleItemListener listener) {
		mVisibleItemListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedAdapter ? (PinnedAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			layoutHeader(0);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void layoutHeader(int top) {
		int left = 0;
		android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp instanceof MarginLayoutParams) {
			left = ((MarginLayoutParams) lp).leftMargin;
			top += ((MarginLayoutParams) lp).topMargin;
		}
		mHeaderView.layout(left, top, left + mHeaderViewWidth, top + mHeaderViewHeight);
	}

	/** Places and fills the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedState(position);
		switch (state) {
		case PinnedAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				layoutHeader(0);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
					alpha = headerHeight == 0 ? MAX_ALPHA : MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				layoutHeader(y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			break;
		}
	}

	/** Passes the visible range on to the listener. */
	public void getVisibleItemMessage(int firstVisibleItem, int visibleItemCount) {
		if (mVisibleItemListener != null) {
			mVisibleItemListener.getCurrentVisibleItem(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
