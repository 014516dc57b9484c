package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lenovo.launcher.effect.PageDrawAdapter;

import java.util.ArrayList;

/**
 * A horizontally paged container: every child is one page as wide as the viewport. A swipe
 * scrolls the pages and, when released, snaps to the nearest page, or to the next one after a
 * fling or a move of more than 40% of a page. Subclasses whose pages are built from data
 * (folder pages, the screen manager) implement syncPages and syncPageItems and call
 * invalidatePageData; the Workspace adds its pages directly. A StretchPageIndicator, when set,
 * is told of page additions, removals, page changes and the scroll position.
 */
public abstract class PagedView extends ViewGroup {
	private static final String TAG = "PagedView";
	private static final boolean DEBUG = false;

	protected static final int INVALID_PAGE = -1;
	protected static final int INVALID_POINTER = -1;

	protected static final int PAGE_SNAP_ANIMATION_DURATION = 550;
	protected static final int MAX_PAGE_SNAP_DURATION = 750;
	protected static final int SLOW_PAGE_SNAP_ANIMATION_DURATION = 950;
	protected static final float NANOTIME_DIV = 1000000000.0f;

	/** A release after moving more than this part of a page goes to the neighbour page. */
	private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
	private static final int FLING_THRESHOLD_VELOCITY = 500;
	private static final int MIN_SNAP_VELOCITY = 1500;
	private static final int MIN_FLING_VELOCITY = 250;
	/** Resistance when dragging past the first or last page: the move counts this much. */
	private static final float OVERSCROLL_DAMP = 0.3f;

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;
	protected static final int TOUCH_STATE_PREV_PAGE = 2;
	protected static final int TOUCH_STATE_NEXT_PAGE = 3;

	protected int mCurrentPage;
	protected int mNextPage = INVALID_PAGE;
	protected int mCellCountX = 0;
	protected int mCellCountY = 0;
	protected boolean mIsDataReady = false;
	/** The view being dragged out of these pages, if any. */
	protected View mDragView;

	protected Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	protected int mTouchState = TOUCH_STATE_REST;
	protected int mTouchSlop;
	private int mPagingTouchSlop;
	private int mMaximumVelocity;
	private float mDensity;
	protected int mFlingThresholdVelocity;
	protected int mMinFlingVelocity;
	protected int mMinSnapVelocity;

	private float mDownMotionX;
	private float mDownMotionY;
	protected float mLastMotionX;
	protected float mLastMotionXRemainder;
	protected float mLastMotionY;
	private float mTotalMotionX;
	protected int mActivePointerId = INVALID_POINTER;

	protected boolean mAllowOverScroll = true;
	protected boolean mAllowLongPress = true;
	protected boolean mIsPageMoving = false;
	private boolean mAnimating = false;
	protected boolean mLoop = false;
	protected boolean mFirstLayout = true;

	protected boolean mContentIsRefreshable = true;
	/** One entry a page: true while its items still have to be synced. */
	protected ArrayList<Boolean> mDirtyPageContent = new ArrayList<Boolean>();
	/** The pages in child order, to know the index a removed page had. */
	private final ArrayList<View> mPageViews = new ArrayList<View>();

	protected StretchPageIndicator mPageIndicator;
	protected PageDrawAdapter mDrawAdapter;
	/** Whether mDrawAdapter draws the page itself (true) or only transforms the canvas. */
	protected boolean mDrawAdapterDrawsPage = false;

	protected PageSwitchListener mPageSwitchListener;

	public interface PageSwitchListener {
		void onPageSwitch(View newPage, int newPageIndex);
	}

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		mDirtyPageContent.ensureCapacity(32);
		mScroller = new Scroller(getContext(), new ScrollInterpolator());
		mCurrentPage = 0;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mDensity = getResources().getDisplayMetrics().density;
		mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * mDensity);
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * mDensity);
		mMinSnapVelocity = (int) (MIN_SNAP_VELOCITY * mDensity);
		setHapticFeedbackEnabled(false);
		setWillNotDraw(false);
	}

	/**
	 * Decelerating curve of page snaps: fast start, soft landing.
	 */
	private static class ScrollInterpolator implements Interpolator {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	}

	public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
		mPageSwitchListener = pageSwitchListener;
		if (mPageSwitchListener != null) {
			mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
		}
	}

	// ---- pages -------------------------------------------------------------------------

	public int getPageCount() {
		return getChildCount();
	}

	public View getPageAt(int index) {
		return getChildAt(index);
	}

	protected int indexToPage(int index) {
		return index;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * The page a running snap goes to, or the current page when none runs.
	 */
	public int getNextPage() {
		return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
	}

	public int getCellCountX() {
		return mCellCountX;
	}

	public int getCellCountY() {
		return mCellCountY;
	}

	public boolean isLoop() {
		return mLoop;
	}

	public int getViewportWidth() {
		return getMeasuredWidth();
	}

	public int getViewportHeight() {
		return getMeasuredHeight();
	}

	/** Width of one page stop: the viewport width without the horizontal padding. */
	protected int getPageWidth() {
		int w = getViewportWidth() - getPaddingLeft() - getPaddingRight();
		return w > 0 ? w : getViewportWidth();
	}

	public int getScrollForPage(int index) {
		if (index < 0) {
			return 0;
		}
		return index * getPageWidth();
	}

	protected int getChildOffset(int index) {
		return getPaddingLeft() + getScrollForPage(index);
	}

	/**
	 * Moves straight to a page with no animation. Out-of-range indexes are clamped; with no
	 * pages nothing happens.
	 */
	public void setCurrentPage(int currentPage) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (getChildCount() == 0) {
			// Kept for the pages to come: the first layout scrolls to it.
			mCurrentPage = Math.max(0, currentPage);
			return;
		}
		mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
		mNextPage = INVALID_PAGE;
		updateCurrentPageScroll();
		notifyPageSwitchListener();
		loadAssociatedPages(mCurrentPage);
		invalidate();
	}

	protected void updateCurrentPageScroll() {
		int newX = getScrollForPage(mCurrentPage);
		scrollTo(newX, 0);
		mScroller.setFinalX(newX);
		mScroller.forceFinished(true);
	}

	protected void notifyPageSwitchListener() {
		if (mPageSwitchListener != null) {
			mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
		}
		if (mPageIndicator != null) {
			mPageIndicator.setActiveMarker(getNextPage());
		}
	}

	// ---- moving state ------------------------------------------------------------------

	protected void pageBeginMoving() {
		if (!mIsPageMoving) {
			mIsPageMoving = true;
			onPageBeginMoving();
		}
	}

	/**
	 * Ends the moving state (the draw adapter's effect is reset). Also called by owners at the
	 * end of their animations to put the pages back in place.
	 */
	public void pageEndMoving() {
		if (mIsPageMoving) {
			mIsPageMoving = false;
			onPageEndMoving();
		}
	}

	public boolean isPageMoving() {
		return mIsPageMoving;
	}

	protected void onPageBeginMoving() {
	}

	protected void onPageEndMoving() {
		if (mDrawAdapter != null) {
			mDrawAdapter.reset();
		}
		invalidate();
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	public void setAnimating(boolean animating) {
		mAnimating = animating;
	}

	// ---- page data ---------------------------------------------------------------------

	/** Rebuilds the (empty) pages from the data. */
	public abstract void syncPages();

	/** Fills one page with its items. */
	public abstract void syncPageItems(int page, boolean immediate);

	/** Builds the adapter for the slide effects, when the subclass uses one. */
	public void initDrawPageAdaper() {
		mDrawAdapter = new NormalDrawAdapter(this);
		mDrawAdapterDrawsPage = false;
	}

	/** Builds the sphere adapter, when the subclass uses one. */
	public void initSphereDrawAdapter() {
		mDrawAdapter = new com.lenovo.launcher.effect.SphereDrawAdapter(true, this);
		mDrawAdapterDrawsPage = true;
	}

	public boolean isDataReady() {
		return mIsDataReady;
	}

	protected void setDataIsReady() {
		mIsDataReady = true;
	}

	protected int getAssociatedLowerPageBound(int page) {
		return Math.max(0, page - 1);
	}

	protected int getAssociatedUpperPageBound(int page) {
		final int count = getChildCount();
		return Math.min(page + 1, count - 1);
	}

	/**
	 * Syncs the items of the dirty pages around a page (its neighbours by default).
	 */
	protected void loadAssociatedPages(int page) {
		loadAssociatedPages(page, false);
	}

	protected void loadAssociatedPages(int page, boolean immediateAndOnly) {
		if (!mContentIsRefreshable) {
			return;
		}
		final int count = getChildCount();
		if (page < 0 || page >= count) {
			return;
		}
		int lowerPageBound = getAssociatedLowerPageBound(page);
		int upperPageBound = getAssociatedUpperPageBound(page);
		for (int i = 0; i < count; ++i) {
			if (immediateAndOnly && i != page) {
				continue;
			}
			if (lowerPageBound <= i && i <= upperPageBound && i < mDirtyPageContent.size()
					&& mDirtyPageContent.get(i)) {
				syncPageItems(i, (i == page) && immediateAndOnly);
				mDirtyPageContent.set(i, false);
			}
		}
	}

	public void invalidatePageData() {
		invalidatePageData(-1, false);
	}

	/**
	 * Drops the pages and builds them again from the data, then shows currentPage (or keeps
	 * the current one for -1). With immediateAndOnly only that page's items are synced now,
	 * the others when they come near.
	 */
	public void invalidatePageData(int currentPage, boolean immediateAndOnly) {
		if (!mIsDataReady) {
			return;
		}
		if (mContentIsRefreshable) {
			mScroller.forceFinished(true);
			mNextPage = INVALID_PAGE;

			syncPages();

			// The new pages have to be measured before a page can be scrolled to.
			measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

			if (currentPage > -1) {
				mCurrentPage = currentPage;
			}
			mCurrentPage = Math.max(0, Math.min(mCurrentPage, getPageCount() - 1));

			mDirtyPageContent.clear();
			for (int i = 0; i < getPageCount(); ++i) {
				mDirtyPageContent.add(true);
			}
			loadAssociatedPages(mCurrentPage, immediateAndOnly);
			if (getPageCount() > 0) {
				setCurrentPage(mCurrentPage);
			}
			requestLayout();
		}
	}

	// ---- page indicator ----------------------------------------------------------------

	public StretchPageIndicator getPageIndicator() {
		return mPageIndicator;
	}

	/**
	 * Creates a page indicator in the given group and binds it to these pages.
	 */
	public void initPageIndicator(ViewGroup group) {
		if (group == null) {
			return;
		}
		StretchPageIndicator indicator = new StretchPageIndicator(getContext());
		group.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height)));
		setPageIndicator(indicator);
	}

	/**
	 * Binds an indicator to these pages and gives it one marker a page.
	 */
	protected void setPageIndicator(StretchPageIndicator indicator) {
		mPageIndicator = indicator;
		if (indicator == null) {
			return;
		}
		indicator.setPagedView(this);
		indicator.removeAllMarkers(false);
		for (int i = 0; i < getChildCount(); i++) {
			indicator.addMarker(i);
		}
		indicator.setActiveMarker(getNextPage());
	}

	/**
	 * Tells the indicator where the pages are: the page left of the viewport and how far
	 * (0..1) the scroll has gone toward the next one.
	 */
	public void scrollPageIndicator() {
		if (mPageIndicator == null) {
			return;
		}
		int pageWidth = getPageWidth();
		if (pageWidth <= 0 || getChildCount() == 0) {
			return;
		}
		float pos = getScrollX() / (float) pageWidth;
		int last = getChildCount() - 1;
		pos = Math.max(0f, Math.min(pos, last));
		int page = (int) Math.floor(pos);
		float offset = pos - page;
		mPageIndicator.updateScrollingIndicatorPosition(page, offset, false);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		mPageViews.add(Math.min(indexOfChild(child), mPageViews.size()), child);
		if (mPageIndicator != null) {
			mPageIndicator.addMarker(indexOfChild(child));
		}
		if (mDirtyPageContent.size() < getChildCount()) {
			mDirtyPageContent.add(false);
		}
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		int removedIndex = mPageViews.indexOf(child);
		mPageViews.remove(child);
		if (mDirtyPageContent.size() > getChildCount()) {
			mDirtyPageContent.remove(removedIndex >= 0 && removedIndex < mDirtyPageContent.size()
					? removedIndex : mDirtyPageContent.size() - 1);
		}
		if (mPageIndicator != null) {
			mPageIndicator.removeMarker(0);
		}
		if (mCurrentPage >= getChildCount()) {
			mCurrentPage = Math.max(0, getChildCount() - 1);
			mNextPage = INVALID_PAGE;
			if (mPageIndicator != null) {
				mPageIndicator.setActiveMarker(mCurrentPage);
			}
		}
	}

	// ---- layout ------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);

		int pageWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int pageHeight = heightSize - getPaddingTop() - getPaddingBottom();
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthMode = (lp != null && lp.width == LayoutParams.WRAP_CONTENT)
					? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
			int childHeightMode = (lp != null && lp.height == LayoutParams.WRAP_CONTENT)
					? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, pageWidth), childWidthMode),
					MeasureSpec.makeMeasureSpec(Math.max(0, pageHeight), childHeightMode));
		}
	}

	/** The scroll of the last page: pages added or removed count at once. */
	protected int getMaxScrollX() {
		return getScrollForPage(Math.max(0, getChildCount() - 1));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		final int pageWidth = getPageWidth();
		final int childTop = getPaddingTop();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			final int childWidth = child.getMeasuredWidth();
			// Pages narrower than a page stop are centred in it.
			int childLeft = getChildOffset(i) + Math.max(0, (pageWidth - childWidth) / 2);
			child.layout(childLeft, childTop, childLeft + childWidth,
					childTop + child.getMeasuredHeight());
		}
		// At rest the current page is in view, also after pages were added, removed or resized.
		mCurrentPage = Math.max(0, Math.min(mCurrentPage, childCount - 1));
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST && !mIsPageMoving
				&& mNextPage == INVALID_PAGE
				&& (mFirstLayout || changed || getScrollX() != getScrollForPage(mCurrentPage))) {
			updateCurrentPageScroll();
		}
		mFirstLayout = false;
		scrollPageIndicator();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Layout parameters of one page.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	// ---- scrolling ---------------------------------------------------------------------

	@Override
	public void scrollBy(int x, int y) {
		scrollTo(getScrollX() + x, getScrollY() + y);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (!mLoop) {
			if (!mAllowOverScroll || mTouchState != TOUCH_STATE_SCROLLING) {
				x = Math.max(0, Math.min(x, getMaxScrollX()));
			}
		}
		super.scrollTo(x, y);
		scrollPageIndicator();
	}

	@Override
	public void computeScroll() {
		computeScrollHelper();
	}

	protected boolean computeScrollHelper() {
		if (mScroller.computeScrollOffset()) {
			if (getScrollX() != mScroller.getCurrX() || getScrollY() != mScroller.getCurrY()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			}
			invalidate();
			return true;
		} else if (mNextPage != INVALID_PAGE) {
			mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
			mNextPage = INVALID_PAGE;
			notifyPageSwitchListener();
			loadAssociatedPages(mCurrentPage);
			if (mTouchState == TOUCH_STATE_REST) {
				pageEndMoving();
			}
			onPageSnapEnd();
			return true;
		}
		return false;
	}

	/** Called once a snap has settled on mCurrentPage. */
	protected void onPageSnapEnd() {
	}

	/**
	 * Scrolls to page plus a part (-1..1) of the way to its neighbour, at once; the page
	 * indicator drives the pages this way while the finger slides over it.
	 */
	public void scrollToPage(int page, float offset) {
		if (getChildCount() == 0) {
			return;
		}
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		pageBeginMoving();
		int x = (int) (getScrollForPage(page) + offset * getPageWidth());
		scrollTo(x, 0);
		invalidate();
	}

	protected int getPageNearestToCenterOfScreen() {
		int pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			return mCurrentPage;
		}
		int page = Math.round(getScrollX() / (float) pageWidth);
		return Math.max(0, Math.min(page, getPageCount() - 1));
	}

	public void snapToDestination() {
		snapToPage(getPageNearestToCenterOfScreen(), PAGE_SNAP_ANIMATION_DURATION);
	}

	public void snapToPage(int whichPage) {
		snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
	}

	public void snapToPage(int whichPage, int duration) {
		snapToPage(whichPage, duration, false);
	}

	/**
	 * Animates to a page over duration ms; immediate jumps there at once.
	 */
	public void snapToPage(int whichPage, int duration, boolean immediate) {
		if (getChildCount() == 0) {
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
		int newX = getScrollForPage(whichPage);
		final int sX = getScrollX();
		final int delta = newX - sX;
		snapToPage(whichPage, delta, duration, immediate);
	}

	protected void snapToPage(int whichPage, int delta, int duration, boolean immediate) {
		mNextPage = whichPage;
		if (mPageIndicator != null) {
			mPageIndicator.setActiveMarker(mNextPage);
		}
		pageBeginMoving();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (immediate || duration <= 0 || delta == 0) {
			scrollTo(getScrollX() + delta, 0);
			computeScrollHelper();
			if (mTouchState == TOUCH_STATE_REST) {
				pageEndMoving();
			}
			invalidate();
			return;
		}
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		loadAssociatedPages(mNextPage);
		invalidate();
	}

	/**
	 * Snaps to a page with a duration fitting the fling speed: a quick fling lands sooner.
	 */
	protected void snapToPageWithVelocity(int whichPage, int velocity) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		int halfScreenSize = Math.max(1, getPageWidth() / 2);
		final int newX = getScrollForPage(whichPage);
		int delta = newX - getScrollX();
		if (Math.abs(velocity) < mMinFlingVelocity) {
			snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
			return;
		}
		// The move is taken along a softened distance so that longer moves do not take
		// proportionally longer.
		float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * halfScreenSize));
		float distance = halfScreenSize + halfScreenSize
				* distanceInfluenceForSnapDuration(distanceRatio);
		velocity = Math.max(mMinSnapVelocity, Math.abs(velocity));
		int duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		duration = Math.min(duration, MAX_PAGE_SNAP_DURATION);
		snapToPage(whichPage, delta, duration, false);
	}

	private float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f;
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	public void scrollLeft() {
		if (getNextPage() > 0) {
			snapToPage(getNextPage() - 1);
		}
	}

	public void scrollRight() {
		if (getNextPage() < getChildCount() - 1) {
			snapToPage(getNextPage() + 1);
		}
	}

	// ---- touch -------------------------------------------------------------------------

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		acquireVelocityTrackerAndAddMovement(ev);
		if (getChildCount() <= 0) {
			return false;
		}
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (mActivePointerId != INVALID_POINTER) {
				determineScrollingStart(ev);
			}
			break;
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();
			mDownMotionX = x;
			mDownMotionY = y;
			mLastMotionX = x;
			mLastMotionY = y;
			mLastMotionXRemainder = 0;
			mTotalMotionX = 0;
			mActivePointerId = ev.getPointerId(0);
			mAllowLongPress = true;
			// A touch during a snap that is nearly done lets the children have it; otherwise
			// it catches the pages where they are.
			final int xDist = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
			final boolean finishedScrolling = mScroller.isFinished() || xDist < mTouchSlop;
			if (finishedScrolling) {
				mTouchState = TOUCH_STATE_REST;
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					computeScrollHelper();
				}
			} else {
				mScroller.abortAnimation();
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetTouchState();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			releaseVelocityTracker();
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	protected void determineScrollingStart(MotionEvent ev) {
		determineScrollingStart(ev, 1.0f);
	}

	/**
	 * Starts scrolling once the finger has moved sideways more than the touch slop and more
	 * than it moved up or down.
	 */
	protected void determineScrollingStart(MotionEvent ev, float touchSlopScale) {
		final int pointerIndex = ev.findPointerIndex(mActivePointerId);
		if (pointerIndex == -1) {
			return;
		}
		final float x = ev.getX(pointerIndex);
		final float y = ev.getY(pointerIndex);
		final int xDiff = (int) Math.abs(x - mLastMotionX);
		final int yDiff = (int) Math.abs(y - mLastMotionY);
		final int touchSlop = Math.round(touchSlopScale * mTouchSlop);
		boolean xPaged = xDiff > mPagingTouchSlop;
		boolean xMoved = xDiff > touchSlop;
		boolean yMoved = yDiff > touchSlop;
		if (xMoved || xPaged || yMoved) {
			if (xPaged && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mTotalMotionX += Math.abs(mLastMotionX - x);
				mLastMotionX = x;
				mLastMotionXRemainder = 0;
				onScrollInteractionBegin();
				pageBeginMoving();
				// A scroll is no long press, of the pages or of this view.
				cancelLongPress();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			cancelCurrentPageLongPress();
		}
	}

	protected void onScrollInteractionBegin() {
	}

	protected void onScrollInteractionEnd() {
	}

	protected void cancelCurrentPageLongPress() {
		if (mAllowLongPress) {
			mAllowLongPress = false;
			final View currentPage = getPageAt(mCurrentPage);
			if (currentPage != null) {
				currentPage.cancelLongPress();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() <= 0) {
			return super.onTouchEvent(ev);
		}
		if (isLongClickable() && mTouchState == TOUCH_STATE_REST) {
			// Lets a long press on an empty spot reach the long click listener.
			super.onTouchEvent(ev);
		}
		acquireVelocityTrackerAndAddMovement(ev);
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownMotionX = mLastMotionX = ev.getX();
			mDownMotionY = mLastMotionY = ev.getY();
			mLastMotionXRemainder = 0;
			mTotalMotionX = 0;
			mActivePointerId = ev.getPointerId(0);
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				pageBeginMoving();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final int pointerIndex = ev.findPointerIndex(mActivePointerId);
				if (pointerIndex == -1) {
					return true;
				}
				final float x = ev.getX(pointerIndex);
				float deltaX = mLastMotionX + mLastMotionXRemainder - x;
				mTotalMotionX += Math.abs(deltaX);
				if (Math.abs(deltaX) >= 1.0f) {
					// Past the ends the pages follow the finger with resistance.
					int sx = getScrollX();
					if (!mLoop && ((sx <= 0 && deltaX < 0) || (sx >= getMaxScrollX() && deltaX > 0))) {
						deltaX *= OVERSCROLL_DAMP;
					}
					scrollBy((int) deltaX, 0);
					mLastMotionX = x;
					mLastMotionXRemainder = deltaX - (int) deltaX;
				} else {
					awakenScrollBars();
				}
			} else {
				determineScrollingStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final int activePointerId = mActivePointerId;
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = pointerIndex >= 0 ? ev.getX(pointerIndex) : mLastMotionX;
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
				final int deltaX = (int) (x - mDownMotionX);
				final int pageWidth = getPageWidth();
				boolean isSignificantMove = Math.abs(deltaX) > pageWidth * SIGNIFICANT_MOVE_THRESHOLD;
				mTotalMotionX += Math.abs(mLastMotionX + mLastMotionXRemainder - x);
				boolean isFling = mTotalMotionX > MIN_FLING_VELOCITY * mDensity / 10
						&& Math.abs(velocityX) > mFlingThresholdVelocity;
				// A fling against the move direction cancels the move.
				boolean returnToOriginalPage = false;
				if (isSignificantMove && isFling && Math.signum(velocityX) != Math.signum(deltaX)) {
					returnToOriginalPage = true;
				}
				int finalPage;
				if (((isSignificantMove && deltaX > 0 && !isFling) || (isFling && velocityX > 0))
						&& mCurrentPage > 0) {
					finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage - 1;
					snapToPageWithVelocity(finalPage, velocityX);
				} else if (((isSignificantMove && deltaX < 0 && !isFling) || (isFling && velocityX < 0))
						&& mCurrentPage < getChildCount() - 1) {
					finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage + 1;
					snapToPageWithVelocity(finalPage, velocityX);
				} else {
					snapToDestination();
				}
				onScrollInteractionEnd();
			} else {
				onUnhandledTap(ev);
			}
			resetTouchState();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
				onScrollInteractionEnd();
			}
			resetTouchState();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}

	/** A touch that ended without scrolling the pages. */
	protected void onUnhandledTap(MotionEvent ev) {
	}

	private void resetTouchState() {
		releaseVelocityTracker();
		mTouchState = TOUCH_STATE_REST;
		mActivePointerId = INVALID_POINTER;
		if (mScroller.isFinished() && mNextPage == INVALID_PAGE) {
			pageEndMoving();
		}
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = ev.getActionIndex();
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId) {
			// The remaining finger takes over, from where it is.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mLastMotionX = mDownMotionX = ev.getX(newPointerIndex);
			mLastMotionY = ev.getY(newPointerIndex);
			mLastMotionXRemainder = 0;
			mActivePointerId = ev.getPointerId(newPointerIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		int page = indexToPage(indexOfChild(child));
		if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
			snapToPage(page);
		}
	}

	// ---- drawing -----------------------------------------------------------------------

	/**
	 * Lets a draw adapter draw a page (or an item) through the protected drawChild.
	 */
	public void drawChildWrap(Canvas canvas, View child, long drawingTime) {
		drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final int pageCount = getChildCount();
		if (mDrawAdapter == null || !mIsPageMoving || pageCount == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		final int pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		final long drawingTime = getDrawingTime();
		final int scrollX = getScrollX();
		// Only the pages that reach into the viewport are drawn, each with its offset.
		for (int i = 0; i < pageCount; i++) {
			View page = getPageAt(i);
			if (page == null || page.getVisibility() != View.VISIBLE) {
				continue;
			}
			float offset = (scrollX - getScrollForPage(i)) / (float) pageWidth;
			if (offset <= -1f || offset >= 1f) {
				continue;
			}
			int save = canvas.save();
			try {
				mDrawAdapter.drawPage(canvas, i, offset, 0f);
				if (!mDrawAdapterDrawsPage) {
					drawChild(canvas, page, drawingTime);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "page effect failed on page " + i, e);
				canvas.restoreToCount(save);
				save = canvas.save();
				drawChild(canvas, page, drawingTime);
			}
			canvas.restoreToCount(save);
		}
	}

	/**
	 * Called from the subclass's onDetachedFromWindow: drops the effect and stops a snap.
	 */
	protected void viewOnDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (mDrawAdapter != null) {
			mDrawAdapter.reset();
		}
		releaseVelocityTracker();
	}

	@Override
	protected void onDetachedFromWindow() {
		viewOnDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (DEBUG) {
			Log.d(TAG, "onSizeChanged " + w + "x" + h);
		}
	}
}
