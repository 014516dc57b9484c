package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;

public class StretchPageIndicator extends View implements DropTarget {
	/**
	 * Each odd state value is the even value below it plus one and means "animating toward" that
	 * resting state, e.g. STATE_ANIM_TO_DRAG (5) heads to STATE_DRAG (4).
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_ANIM_TO_NORMAL = 1;
	private static final int STATE_ENTER = 2;
	private static final int STATE_ANIM_TO_ENTER = 3;
	private static final int STATE_DRAG = 4;
	private static final int STATE_ANIM_TO_DRAG = 5;
	private static final int STATE_DRAG_ON = 6;
	private static final int STATE_ANIM_TO_DRAG_ON = 7;
	/**
	 * Possible values of the theme integer indicator_anim; initData sets isHorizontal to false
	 * only for ANIM_BIGGER, and any other value counts as horizontal.
	 */
	private static final int ANIM_BIGGER = 0;
	private static final int ANIM_HORIZONTAL = 1;
	/**
	 * When true, normal state shows the sliding highlight mEnterRect that follows scrolling; when
	 * false, the current dot uses mShowingDrawable and pulses through onShow and onHide.
	 */
	private boolean isHorizontal = true;
	/**
	 * Stays -1 until a page is first set.
	 */
	private int mCurrentPage = -1;
	private PagedView mPagedView;
	/**
	 * Last page and fractional offset handled by updateScrollingIndicatorPosition; used to skip
	 * repeated calls, and changePage sets mOffsetPage to -1 so the next call always recomputes.
	 */
	private int mOffsetPage;
	private float mOffsetX;
	private int mPageCount;
	/**
	 * Holds one rect per page; onUpdatePage resizes it to the page count and the reArrangeChild*
	 * methods fill in positions, so it must be rebuilt before any layout pass reads index
	 * mPageCount-1.
	 */
	private ArrayList<Rect> mRectList = new ArrayList<Rect>();
	private boolean mDebug = false;
	private boolean mEnterEnable = false;
	/**
	 * Left offset and total width of the centred marker row, recomputed on every layout pass and
	 * used by getPageByPoint for hit testing.
	 */
	private int mPadding = 0;
	private int mShowWidth = 0;
	private int mNormalPointWidth;
	private int mNormalPointHeight;
	private int mNormalPointGap;
	private int mEnterPointGap;
	private int mEnterPointWidth;
	/**
	 * mBigHeight is the normal dot height capped at twice mSmallHeight; updateGapAndWidth starts
	 * its height interpolation from it.
	 */
	private int mSmallHeight = 0;
	private int mBigHeight = 0;
	private int mEnterShowWidth;
	private int mEnterPadding;
	private int mState = STATE_NORMAL;
	/**
	 * Last drag x and y from onDragOver; showPageCount reads the x.
	 */
	private float[] mDragViewVisualCenter = new float[2];
	private static final int PAGE_SCROLL_TIMEOUT = 300;
	private final Alarm mPageScrollAlarm = new Alarm();
	private ScrollTextView mPageTextView;
	/**
	 * Highlight rect painted by drawExtIndicator; it is twice the current point height tall and
	 * centred vertically by getEnterRectTop.
	 */
	private Rect mEnterRect = new Rect();
	/**
	 * Shared by every state-transition leg; each start cancels the previous one. On Android,
	 * cancel() on a running animator also delivers onAnimationEnd to its listeners, so cancelling
	 * can run the old leg's end handler.
	 */
	private ValueAnimator mAnimator;
	private ValueAnimator mTextViewVisibleAnimator;
	private ValueAnimator mTextViewInVisbleAnimator;
	private static final int ANIMATION_TIME = 200;
	/**
	 * Outer left edge of the first marker and right edge of the last marker, written by
	 * reArrangeChild.
	 */
	private int mIndicatorLeft = 0;
	private int mIndicatorRight = 0;
	private boolean isEditMode = false;
	/**
	 * Visibility requested by callers; checkMyVisiblility may show INVISIBLE instead.
	 */
	private int myVisibility;
	/**
	 * When false, the view hides itself whenever there are fewer than two pages.
	 */
	private boolean mSingleVisible = true;
	/**
	 * Set only around scrollToPageByX on ACTION_DOWN, so that a call to
	 * updateScrollingIndicatorPosition during that scroll is not skipped as unchanged.
	 */
	private boolean mForceShowPageTextview = false;
	/**
	 * Static, so all instances share these drawables; initData loads each one only while it is
	 * null, and clearBitmap resets the two dot drawables so the next updateTheme reloads them.
	 */
	private static Drawable mNormalDrawable = null;
	private static Drawable mShowingDrawable = null;
	private static Drawable mStretchNormalDrawable = null;
	private static Drawable mStretchShowingDrawable = null;
	private static Drawable mStretchMidShowingDrawable = null;
	/**
	 * Pulse animators for the newly current dot (showAnim) and the previous dot (hideAnim) in
	 * non-horizontal normal mode.
	 */
	private ValueAnimator showAnim = null;
	private ValueAnimator hideAnim = null;
	/**
	 * Scales applied by drawPageIndicator while the matching m*Animate flag is set.
	 */
	private float mCurrentScale = 1;
	private float mPrevScale = 1;
	private boolean mCurrentAnimate = false;
	private boolean mPrevAnimate = false;
	/**
	 * Page that was current before the last change; used by the shrinking pulse and by the drag-on
	 * extension handover.
	 */
	private int mPrePage = -1;
	private ValueAnimator onDragShowAnim = null;

	void setActiveMarker(int activePage) {
		if (mDebug) {
			Debug.R5.echo("setActiveMarker " + activePage);
		}
		changePage(activePage);
	}

	/**
	 * On a real page change in non-horizontal normal mode, the new dot pulses and the old one
	 * shrinks back; in drag-on state the widened slot moves from the old page to the new one
	 * through onDragShow.
	 */
	void changePage(int activePage) {
		if (mCurrentPage != activePage) {
			mPrePage = mCurrentPage;
			mCurrentPage = activePage;
			if (mState == STATE_NORMAL && !isHorizontal) {
				onShow(true);
				onHide(true);
			} else if (mState == STATE_DRAG_ON) {
				onDragShow(true);
			}
		}
		if (mEnterEnable || isHorizontal) {
			// Clears the cached page so the following scrollPageIndicator pass repositions the
			// highlight even when the offset is unchanged.
			mOffsetPage = -1;
			mPagedView.scrollPageIndicator();
		}
		invalidate();
	}

	void removeAllMarkers(boolean animate) {
		// Resets to zero pages with current page 0, which also zeroes the cached scroll offset.
		onUpdatePage(0, 0);
	}

	void addMarker(int index) {
		// Only the count changes; onUpdatePage rebuilds every rect and recomputes the whole
		// layout.
		Debug.R5.echo("addMarker");
		mPageCount++;
		onUpdatePage(mPageCount, mCurrentPage);
	}

	void removeMarker(int index) {
		Debug.R5.echo("removeMarker");
		mPageCount--;
		onUpdatePage(mPageCount, mCurrentPage);
	}

	public StretchPageIndicator(Context context) {
		this(context, null);
	}

	public StretchPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Launcher mLauncher;

	/**
	 * The context is cast to Launcher, so this view can only be inflated inside one; updateTheme
	 * then loads metrics and drawables before the first layout.
	 */
	public StretchPageIndicator(Context context, AttributeSet attrs,
            int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mLauncher = (Launcher) context;
		updateTheme();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Markers are drawn first so the highlight lands on top of them.
		drawPageIndicator(canvas);
		drawExtIndicator(canvas);
	}

	private boolean beginAnim;
	private float mPercent;


	private int mTransX;

	/**
	 * Bounds are set at the origin and the canvas is translated, because the drawables are shared
	 * statics. When scaling, the marker grows around its centre: w=h=20 and scale 1.3 give a 26 by
	 * 26 marker with left = rect.left + (20-26)/2 = rect.left-3.
	 */
	private void drawPageIndicator(Canvas canvas) {
		for (int i = 0; i < mPageCount; i++) {
			Drawable myDrawable = getCurrentDrawable(i);
			Rect rect = mRectList.get(i);
			int w = rect.width();
			int h = rect.height();

			boolean isScale = false;
			float scale = 1;
			// Pulse scaling applies only in STATE_NORMAL; the current page's pulse wins if the
			// same index is also mPrePage.
			if(mState==STATE_NORMAL) {
				if(mCurrentAnimate && mCurrentPage==i) {
					isScale = true;
					scale = mCurrentScale;
				} else if(mPrevAnimate && mPrePage==i) {
					isScale = true;
					scale = mPrevScale;
				}
			}
			if (myDrawable != null) {
				if(isScale) {
					int scaleW = (int) (w*scale);
					int scaleH = (int) (h*scale);
					int l = (w-scaleW)/2 + rect.left;
					int t = (h-scaleH)/2 + rect.top;
					
					myDrawable.setBounds(0, 0, scaleW, scaleH);
					canvas.translate(l, t);
					myDrawable.draw(canvas);
					canvas.translate(-l, -t);
				} else {
					myDrawable.setBounds(0, 0, w, h);
					canvas.translate(rect.left, rect.top);
					myDrawable.draw(canvas);
					canvas.translate(-rect.left, -rect.top);					
				}
			}
		}
	}

	/**
	 * Normal state uses dot drawables, showing the current dot only in non-horizontal mode;
	 * resting enter and drag states draw every marker plain; other states draw the current marker
	 * with the showing bar.
	 */
	private Drawable getCurrentDrawable(int i) {
		Drawable myDrawable;
		if (mState == STATE_NORMAL) {
			if (mCurrentPage == i && !isHorizontal) {
				myDrawable = mShowingDrawable;
			} else {
				myDrawable = mNormalDrawable;
			}
		} else {
			if (mState == STATE_ENTER || mState == STATE_DRAG) {
				myDrawable = mStretchNormalDrawable;
			} else {
				if (mCurrentPage == i) {
					// beginAnim is set during the enter-to-drag leg, so the current marker stays
					// plain while the highlight fades in over it.
					if (beginAnim) {
						myDrawable = mStretchNormalDrawable;
					} else {
						myDrawable = mStretchShowingDrawable;
					}
				} else {
					myDrawable = mStretchNormalDrawable;
				}
			}
		}
		return myDrawable;
	}

	/**
	 * Paints the highlight at mEnterRect in the resting stretched states and in horizontal normal
	 * mode. During an enter-to-drag leg aimed at drag or enter it draws the mid drawable at alpha
	 * 255*mPercent, e.g. 127 at mPercent 0.5; otherwise nothing extra is drawn.
	 */
	private void drawExtIndicator(Canvas canvas) {
		Drawable myDrawable = null;

		if (mState == STATE_ENTER || mState == STATE_DRAG || (mState==STATE_NORMAL && isHorizontal) || mState==STATE_DRAG_ON) {
			myDrawable = mStretchShowingDrawable;
		} else if (beginAnim && (mState == STATE_ANIM_TO_DRAG || mState == STATE_ANIM_TO_ENTER)) {
			myDrawable = mStretchMidShowingDrawable;
			myDrawable.setAlpha((int) (255 * mPercent));
		}

		if (myDrawable != null) {
			myDrawable.setBounds(0, 0, mEnterRect.width(), mEnterRect.height());
			canvas.translate(mEnterRect.left, mEnterRect.top);
			myDrawable.draw(canvas);
			canvas.translate(-mEnterRect.left, -mEnterRect.top);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		calculateLayout();
	}

	/**
	 * Order matters: the rect list must have pageCount entries before calculateLayout fills it,
	 * and the text snapshot is regenerated for the new count.
	 */
	private void onUpdatePage(int pageCount, int currentPage) {
		if (mDebug) {
			Debug.R5.echo("pageCount = " + pageCount);
		}
		mPageCount = pageCount;
		mCurrentPage = currentPage;
		checkMyVisiblility();
		mRectList.clear();
		for (int i = 0; i < pageCount; i++) {
			mRectList.add(new Rect());
		}
		if(mPageTextView != null){
			mPageTextView.generateSnapBitmap(pageCount);
		}
		calculateLayout();
		calculateEnterGap();
		// With no pages, the cached offsets are reset so a later page set starts from page 0.
		if (pageCount == 0) {
			mOffsetX = 0;
			mOffsetPage = 0;
		}
		if (mEnterEnable || isHorizontal) {
			mPagedView.scrollPageIndicator();
		}
		invalidate();
	}

	/**
	 * Raw x of the last touch event; processLongClick scrolls to it.
	 */
	int mOldX;

	/**
	 * Turns an x position into a page plus a fraction measured from that slot's centre in the
	 * enter layout. Example: mEnterPadding 10, width 60, gap 10, 4 pages give mEnterShowWidth 270;
	 * x=115 gives i=(105*4)/270=1 and offset (115-10-70-30)/70≈0.07.
	 */
	private void scrollToPageByX(float x) {
		if (mPagedView == null || mState==STATE_NORMAL) {
			return;
		}
		int i = getPageByPointWhenEnter((int) x);
		float offset = ((x - mEnterPadding - i
				* (mEnterPointWidth + mEnterPointGap) - mEnterPointWidth / 2.0f))
				/ (mEnterPointWidth + mEnterPointGap);
		if (mDebug) {
			Debug.R5.echo("i = " + i + "offsetX = " + offset);
		}
		// Left of the first centre or right of the last centre, the offset is clamped to 0 so
		// scrolling does not run past the ends.
		if ((i == 0 && offset < 0)
				|| (i == mPagedView.getPageCount() - 1 && offset > 0)) {
			offset = 0;
		}
		mPagedView.scrollToPage(i, offset);
	}

	public void setPagedView(PagedView pagedView) {
		this.mPagedView = pagedView;
	}

	public void setTextView(ScrollTextView textView) {
		// Regenerates the text snapshot for the current count straight away.
		this.mPageTextView = textView;	
		mPageTextView.generateSnapBitmap(mPageCount);
	}

	/**
	 * Snaps the paged view to the page under the last drag x, using the current row's hit testing.
	 */
	private void showPageCount() {
		int i = getPageByPoint((int) mDragViewVisualCenter[0]);
		mPagedView.snapToPage(i, 80, false);
	}
	
	public int getHomePointGap() {
		// Returns the gap of the current state, which differs from the theme gap while stretched.
		return mPointGap;
	}

	/**
	 * Reads theme metrics from the zip theme package when one is in use, otherwise from the
	 * launcher context. The mOrign* copies keep the theme values so getNormalWidthAndGap can
	 * shrink and restore them.
	 */
	private void initData() {
		boolean isUsingZipTheme = SettingsValue.isUsingZipTheme(mLauncher);
		LauncherContext launcherContext = LauncherAppState.getInstance()
				.getLauncherContext();
		if (isUsingZipTheme) {
			mOrignNormalPointWidth = mNormalPointWidth = mPointWidth = launcherContext
					.getDimensionPixelFromZipPkg(R.dimen.home_point_width,
							R.dimen.def__home_point_width);
			mPointHeight = mNormalPointHeight = launcherContext.getDimensionPixelFromZipPkg(
					R.dimen.home_point_height, R.dimen.def__home_point_height);
			mOrignHomePointGap = launcherContext.getDimensionPixelFromZipPkg(
					R.dimen.home_point_gap, R.dimen.def__home_point_gap);

		} else {
			mOrignNormalPointWidth = mNormalPointWidth = mPointWidth = launcherContext.getDimensionPixel(
					R.dimen.home_point_width,
					R.dimen.def__home_point_width);

			mPointHeight = mNormalPointHeight = launcherContext.getDimensionPixel(R.dimen.home_point_height,
					R.dimen.def__home_point_height);
			mOrignHomePointGap = launcherContext.getDimensionPixel(R.dimen.home_point_gap,
					R.dimen.def__home_point_gap);
		}
		int anim = launcherContext.getIntegerByDefault(R.integer.indicator_anim, R.integer.def__indicator_anim);
		if (anim == ANIM_BIGGER) {
			isHorizontal = false;
		} else {
			isHorizontal = true;
		}
		Debug.R5.echo("StretchPageIndicator anim = " + anim);
		mPonitPaddingTop = getResources().getDimensionPixelSize(
				R.dimen.workspace_indicator_top);
		mOrignEnterPointGap = getResources().getDimensionPixelSize(
				R.dimen.xpage_indicator_enter_gap);

		mSmallHeight = getResources().getDimensionPixelOffset(
				R.dimen.xpage_indicator_enter_height);
		// Example: normal height 30 with small height 10 gives 20; normal height 16 stays 16.
		mBigHeight = (mNormalPointHeight > (mSmallHeight * 2)) ? mSmallHeight * 2
				: mNormalPointHeight;
		mDragHeight = getResources().getDimensionPixelOffset(
				R.dimen.xpage_indicator_drag_height);
		mInitDragExtWidth = getResources().getDimensionPixelSize(
				R.dimen.xpage_indicator_drag_ext_width);
		if (mNormalDrawable == null) {
			if (isUsingZipTheme) {
				// A zip theme may lack the named drawable, so the bundled resource is used as a
				// fallback.
				mNormalDrawable = launcherContext.loadDrawable("blackpoint");
				if(mNormalDrawable==null) {
					mNormalDrawable = getResources().getDrawable(R.drawable.blackpoint);
				}
			} else {
				mNormalDrawable = launcherContext.getDrawable(R.drawable.blackpoint);
			}
		}
		if (mShowingDrawable == null) {
			if (isUsingZipTheme) {
				mShowingDrawable = launcherContext.loadDrawable("whitepoint");
				if(mShowingDrawable==null) {
					mShowingDrawable = getResources().getDrawable(R.drawable.whitepoint);
				}
			} else {
				mShowingDrawable = launcherContext.getDrawable(R.drawable.whitepoint);
			}
		}
		if (mStretchNormalDrawable == null) {
			mStretchNormalDrawable = getResources().getDrawable(
					R.drawable.xpage_indicator_normal);
		}
		if (mStretchMidShowingDrawable == null) {
			mStretchMidShowingDrawable = getResources().getDrawable(
					R.drawable.xpage_indicator_normal);
		}
		if (mStretchShowingDrawable == null) {
			mStretchShowingDrawable = getResources().getDrawable(
					R.drawable.xpage_indicator_current);
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	/**
	 * Drawables are reloaded only when null, so the three stretch drawables stay as first loaded.
	 */
	public final void updateTheme() {
		initData();
		calculateLayout();
	}

	private int mPonitPaddingTop;
	/**
	 * Current marker metrics read by the reArrangeChild* methods; they equal the normal values at
	 * rest and are interpolated toward the enter values during legs.
	 */
	private int mPointGap;
	private int mPointWidth;
	private int mPointHeight;

	/**
	 * Lays the markers out as a centred row. Example: 5 pages, width 12, gap 8 give
	 * mShowWidth=20*5-8=92; in a 200 px view mPadding=54.
	 */
	private void reArrangeChild() {

		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap;

		mPadding = (getWidth() - mShowWidth) / 2;
		if (mDebug)
			Debug.R5.echo("mPadding = " + mPadding);

		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;

		int tmpLeft = mPadding;
		// Runs after mPadding is computed because the highlight position is derived from it; force
		// bypasses the unchanged-position check.
		updateScrollingIndicatorPosition(mCurrentPage, mOffsetX, true);
		for (int i = 0; i < mPageCount; i++) {
			Rect rect = mRectList.get(i);
			rect.set(tmpLeft, mPonitPaddingTop, tmpLeft + mPointWidth,
					mPonitPaddingTop + mPointHeight);
			if (i == 0) {
				mIndicatorLeft = tmpLeft;
			} else if (i == mPageCount - 1) {
				mIndicatorRight = tmpLeft + mPointWidth;
			}
			tmpLeft += mPointGap + mPointWidth;
		}
		invalidate();
	}

	private int mOrignNormalPointWidth;
	private int mOrignHomePointGap;

	/**
	 * Fits the row inside the view when the theme sizes are too wide. Example: width 300, dot 20,
	 * gap 10, 12 pages need 10+30*12=370; horizontal mode keeps gap 10 and narrows dots to
	 * (300-130)/12=14, otherwise dots stay 20 and the gap becomes (300-240)/13=4.
	 */
	private void getNormalWidthAndGap() {

		int width = mOrignHomePointGap
				+ (mOrignNormalPointWidth + mOrignHomePointGap) * mPageCount;
		
		if (width > getWidth() && mPageCount > 1) {
			if (isHorizontal) {
				mNormalPointGap = mOrignHomePointGap;

				mNormalPointWidth = (getWidth() - mNormalPointGap
						* (mPageCount + 1))
						/ mPageCount;
			} else {
				mNormalPointWidth = mOrignNormalPointWidth;

				mNormalPointGap = (getWidth() - mNormalPointWidth * mPageCount)
						/ (mPageCount + 1);
			}
		} else {
			mNormalPointWidth = mOrignNormalPointWidth;
			mNormalPointGap = mOrignHomePointGap;
		}
		if (mDebug)
			Debug.R5.echo("mNormalPointGap = " + mNormalPointGap
					+ "mNormalPointWidth = " + mNormalPointWidth);
	}

	/**
	 * Resting states set the final point metrics; animating states only refresh the enter metrics,
	 * because the running leg sets point metrics on each frame.
	 */
	private void calculateLayout() {
		getNormalWidthAndGap();
		if (mState == STATE_NORMAL) {
			mPointGap = mNormalPointGap;
			mPointWidth = mNormalPointWidth;
			mPointHeight = mNormalPointHeight;
			reArrangeChild();
		} else if (mState == STATE_ENTER) {
			calculateEnterGap();
			updateGapAndWidth(1.0f, false);
		} else if (mState == STATE_DRAG) {
			calculateEnterGap();
			updateGapAndWidth(1.0f, true);
		} else if (mState == STATE_DRAG_ON) {
			mPointHeight = getEnterHeight(true);
			calculateEnterGap();
			updateExtWidth(1.0f);
		} else {//when state is in animator
			calculateEnterGap();
		}
	}

	public void setSingleIndicatorVisible(boolean visible) {
		mSingleVisible = visible;
		checkMyVisiblility();
	}

	public boolean isSingleVisible() {
		return mSingleVisible;
	}

	/**
	 * When Utilities.checkSDKEqual15() is true it jumps straight to the end layout; otherwise it
	 * animates 0 to 1 over ANIMATION_TIME. Either way onEnterAnimationEnd settles the enter state
	 * or chains the next leg.
	 */
	private void startNormalToEnterAnimation() {
		if (mDebug)
			Debug.R5.echo("startEnterDeployAnimation");
		calculateEnterGap();
		if (Utilities.checkSDKEqual15()) {
			updateGapAndWidth(1.0f, false);
			onEnterAnimationEnd();
		} else {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			mAnimator.setDuration(ANIMATION_TIME);
			mAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
			mAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animationValue) {
							float percent = ((Float) animationValue
									.getAnimatedValue()).floatValue();
							updateGapAndWidth(percent, false);
						}
					});
			mAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					onEnterAnimationEnd();
				}
			});
			mAnimator.start();
		}
	}

	/**
	 * Does nothing until setEnterEnabel has been called.
	 */
	public void startEnterAnimation(boolean isDrag) {
		if (mEnterEnable) {
			Debug.R5.echo("startEnterAnimation isDrag = " + isDrag);
			if (isDrag) {
				changeDragState();
			} else {
				changeEnterState();
			}
		}
	}
	private int mOrignEnterPointGap;
	/**
	 * Extra width added to the current slot in drag-on; mOriginDragExtWidth is its full target and
	 * mCurrentDragExtWidth the part moved so far during a page change.
	 */
	private int mDragExtWidth=0;
	private int mDragHeight=0;
	private int mCurrentDragExtWidth=0;
	private int mOriginDragExtWidth=0;
	/**
	 * Example: view width 300, gap 10, 4 pages give mEnterPointWidth=290/4-10=62,
	 * mEnterShowWidth=72*4-10=278 and mEnterPadding=11. The extension target is half a slot but
	 * never below mInitDragExtWidth. With zero pages the previous values are kept.
	 */
	private void calculateEnterGap() {
		if (mPageCount > 0) {
			mEnterPointGap = mOrignEnterPointGap;
			mEnterPointWidth = (getWidth() - mEnterPointGap) / mPageCount - mEnterPointGap;
			
			mOriginDragExtWidth = Math.max((int) (0.5*mEnterPointWidth),mInitDragExtWidth);
			
			mEnterShowWidth = (mEnterPointGap + mEnterPointWidth) * mPageCount
					- mEnterPointGap;
			Debug.R5.echo("mOrignEnterPointGap = " + mOrignEnterPointGap
					+ "homePointGap = " + mPointGap + "mEnterPointWidth = "
					+ mEnterPointWidth
					+"mOriginDragExtWidth = "+mOriginDragExtWidth);
			mEnterPadding = (getWidth() - mEnterShowWidth) / 2;
		}
	}
	private int mInitDragExtWidth=0;

	public int getHomePointHeight() {
		return mNormalPointHeight;
	}

	public int getTouchHomePointHeight() {
		// Touch height is the whole view, not just the dots.
		return getHeight();
	}

	public void setEnterEnabel() {
		mEnterEnable = true;
	}

	public boolean isEnterEnabel() {
		return mEnterEnable;
	}

	public void startNormalAnimation() {
		// Fades out the page text before collapsing, so both run together.
		if (mEnterEnable) {
			if (mPageTextView.getVisibility() == View.VISIBLE) {
				startPageTextInVisibleAnimation();
			}
			changeNormalState();
		}
	}

	/**
	 * Same leg as the enter animation run backwards: the interpolation goes from 1 to 0 with
	 * deceleration.
	 */
	private void startEnterToNormalenAnimation() {
		if (mDebug)
			Debug.R5.echo("startEnterToNormalenAnimation");
		if (Utilities.checkSDKEqual15()) {
			updateGapAndWidth(0.0f, false);
			onNormalAnimationEnd();
		} else {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			mAnimator.setDuration(ANIMATION_TIME);
			mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
			mAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animationValue) {
							float percent = ((Float) animationValue
									.getAnimatedValue()).floatValue();
							updateGapAndWidth(1.0f - percent, false);
						}
					});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onNormalAnimationEnd();
				}
			});
			mAnimator.start();
		}
	}

	/**
	 * Interpolates linearly between the normal and enter metrics. Example: normal gap 8, enter gap
	 * 10 and percent 0.5 give gap 9; height moves from mBigHeight to the drag or small height.
	 */
	private void updateGapAndWidth(float percent, boolean isDrag) {
		mPointGap = (int) ((mEnterPointGap - mNormalPointGap) * percent)
				+ mNormalPointGap;
		mPointWidth = (int) ((mEnterPointWidth - mNormalPointWidth) * percent)
				+ mNormalPointWidth;
		
		mPointHeight = (int) ((getEnterHeight(isDrag) - mBigHeight) * percent)
				+ mBigHeight;
		reArrangeChild();
	}

	/**
	 * Maps x to a page in the current row. Example: mPadding 54, mShowWidth 92, 5 pages, x=100
	 * gives (46*5)/92=2; results are clamped to 0..mPageCount-1.
	 */
	public int getPageByPoint(int x) {
		int i = ((x - mPadding) * mPageCount) / mShowWidth;
		if (i < 0) {
			i = 0;
		} else if (i > mPageCount - 1) {
			i = mPageCount - 1;
		}
		return i;
	}

	/**
	 * Same mapping, but on the enter-layout metrics so it matches scrollToPageByX.
	 */
	private int getPageByPointWhenEnter(int x) {
		int i = ((x - mEnterPadding) * mPageCount) / mEnterShowWidth;
		
		if (i < 0) {
			i = 0;
		} else if (i > mPageCount - 1) {
			i = mPageCount - 1;
		}
		return i;
	}
	
	/**
	 * Returns the live list; callers see later layout changes.
	 */
	public ArrayList<Rect> getRectLists(){
		return mRectList;
	}
	
	/**
	 * Visibility is set first so the 0 to 1 alpha fade is seen; a fade-in already running is left
	 * alone rather than restarted.
	 */
	private void startPageTextVisibleAnimation() {
		mPageTextView.setVisibility(View.VISIBLE);
		if (mTextViewInVisbleAnimator != null) {
			mTextViewInVisbleAnimator.cancel();
		}

		if (mTextViewVisibleAnimator == null || !mTextViewVisibleAnimator.isRunning()) {
			mTextViewVisibleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			mTextViewVisibleAnimator.setDuration(ANIMATION_TIME);
			mTextViewVisibleAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animationValue) {
							float percent = ((Float) animationValue
									.getAnimatedValue()).floatValue();
							mPageTextView.setAlpha(percent);
						}
					});
			mTextViewVisibleAnimator
					.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
						}
					});
			mTextViewVisibleAnimator.start();
		}
	}

	/**
	 * Fades alpha 1 to 0 and sets the view GONE when that animator ends.
	 */
	private void startPageTextInVisibleAnimation() {
		if (mTextViewVisibleAnimator != null) {
			mTextViewVisibleAnimator.cancel();
		}

		if (mTextViewInVisbleAnimator == null || !mTextViewInVisbleAnimator.isRunning()) {
			mTextViewInVisbleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
			mTextViewInVisbleAnimator.setDuration(ANIMATION_TIME);
			mTextViewInVisbleAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animationValue) {
							float percent = ((Float) animationValue
									.getAnimatedValue()).floatValue();
							mPageTextView.setAlpha(percent);
						}
					});
			mTextViewInVisbleAnimator
					.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							Debug.R5.echo("mPageTextView.setVisibility false");
							mPageTextView.setVisibility(View.GONE);
						}
					});
			mTextViewInVisbleAnimator.start();
		}
	}

	/**
	 * Places the highlight at page plus fractional offset. Example: mPadding 54, gap 8, width 12,
	 * page 2, offset 0.25 give left 54+20*2=94 and mTransX=94+0.25*20=99. It returns early with no
	 * pages, when neither enter-enabled nor horizontal, or when the position is unchanged and not
	 * forced.
	 */
	public void updateScrollingIndicatorPosition(int page, float offsetX,
			boolean force) {
		if (mPageCount == 0 || (!mEnterEnable && !isHorizontal))
			return;
		if (!force && !mForceShowPageTextview && mOffsetPage == page && Float.compare(mOffsetX, offsetX) == 0)
			return;
		mOffsetPage = page;
		mOffsetX = offsetX;

		if (mDebug) {
			Debug.R5.echo("updateScrollingIndicatorPosition page = " + page
					+ "offsetX = " + offsetX);
		}
		
		// Only resting layouts move the highlight here; animating states keep whatever rect their
		// leg sets.
		if(mState == STATE_ENTER || mState == STATE_DRAG
				|| (mState == STATE_NORMAL && isHorizontal)){
			if (mDebug)
				Debug.R5.echo("isLayoutRtl = " + isLayoutRtl());
			if (isLayoutRtl()) {
				int lastPageLeft2 = mPadding + (mPointGap + mPointWidth)
						* page - mPointGap;
				mTransX = (int) (lastPageLeft2
						+ (1 - mOffsetX) * (mPointWidth + mPointGap));
				mEnterRect
						.set(getWidth() - mTransX, getEnterRectTop(), 
								getWidth() - mTransX + mPointWidth,
								getEnterRectTop() + mPointHeight *2);
			} else {
				int tmpLeft = mPadding + (mPointGap + mPointWidth) * page;
				mTransX = (int) (tmpLeft + mOffsetX * (mPointWidth + mPointGap));

				mEnterRect.set(mTransX, getEnterRectTop(), mTransX
						+ mPointWidth, getEnterRectTop() + mPointHeight *2);
			}
		}else if (mState == STATE_DRAG_ON) {

		}
		if (mDebug)
			Debug.R5.echo("mEnterRect = " + mEnterRect.toShortString());
		// The text view follows the scroll in every state.
		updatePageTextPosition(page, offsetX);
		invalidate();
	}

	/**
	 * Folds offsets of one page or more into the page number. Example: page 1 and offset 2.3 give
	 * page 3 and offset about 0.3; past the last page it clamps to the last page with offset 0,
	 * and negative pages are skipped.
	 */
	private void updatePageTextPosition(int page, float offsetX) {
		if (mPageTextView == null)
			return;

		if (mPageTextView.getVisibility() == View.VISIBLE) {
			int currentPage = page;
			float currentOffset = offsetX;
			while (currentOffset >= 1) {
				currentOffset -= 1;
				currentPage++;
			}
			while (currentOffset <= -1) {
				currentOffset += 1;
				currentPage--;
			}
			if (currentPage > mPageCount - 1) {
				currentPage = mPageCount - 1;
				currentOffset = 0f;
			}
			if (currentPage >= 0) {
				mPageTextView.scrollToPage(currentPage, currentOffset,
						mPageCount, false);
			}
		}
	}

	public int getState() {
		return mState;
	}

	@Override
	public void onDrop(DragObject dragObject) {
		if (dragObject.dragSource instanceof XFolder) {
			int[] loc = new int[2];
			mLauncher.getWorkspace().getCurrentDropLayout().findCellForSpan(loc, 1, 1);
			mLauncher.getWorkspace().setDropToFirstNotOccupied(loc[0], loc[1]);
			mLauncher.getWorkspace().onDrop(dragObject);
		}
		
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
		// Clears the drag controller's scroll runnable as the drag enters the indicator.
		Log.d("KXX", "PageIndicator onDragEnter--");
		mLauncher.getDragController().clearScrollRunnable();
		
	}

	@Override
	public void onDragOver(DragObject dragObject) {
		Log.d("KXX", "PageIndicator onDragOver---mPageTextView.getVisibility()="+mPageTextView.getVisibility());
		if (mDebug) {
			Debug.R5.echo("XPagedViewIndicator onDragOver x = " + dragObject.x
					+ "y = " + dragObject.y);
		}
		if (mLauncher != null && mLauncher.isFolderOpened()){
			return;
		}
		mDragViewVisualCenter[0] = dragObject.x;
		mDragViewVisualCenter[1] = dragObject.y;
		
		if (mPageTextView.getVisibility() == View.VISIBLE) {
			showPageCount();
		} else {
			if (!mPageScrollAlarm.alarmPending() && mPagedView != null) {
				if (mDebug)
					Debug.R5.echo("setOnAlarmListener");
				mPageScrollAlarm.setOnAlarmListener(new OnAlarmListener() {
					public void onAlarm(Alarm alarm) {
						if (mDebug)
							Debug.R5.echo("onAlarm");
						startPageTextVisibleAnimation();
						showPageCount();
						changeDragOnState();
					}
				});
				mPageScrollAlarm.setAlarm(PAGE_SCROLL_TIMEOUT);
			}
		}

	}

	@Override
	public void onDragExit(DragObject dragObject) {
		Log.d("KXX", "PageIndicator onDragExit---");
		if (mPageTextView.getVisibility() == View.VISIBLE) {
			startPageTextInVisibleAnimation();
		}
		if (mDebug)
			Debug.R5.echo("cancelAlarm");
		mPageScrollAlarm.cancelAlarm();
		changeDragState();
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y,
			PointF vec) {
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		if (dragObject.dragSource instanceof XFolder) {
			if(mLauncher.getWorkspace().getCurrentDropLayout().findPreviousUnOccupiedCell(new int[2], 1, 1)){
				return true;		
			}
		}
		mLauncher.getWorkspace().animateToOldPlace(dragObject);
		return false;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
	}

	@Override
	public boolean isDropEnabled() {
		return getVisibility() == View.VISIBLE && isEnterEnabel();
	}

	@Override
	public boolean isLayoutRtl() {
		return false;
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	/**
	 * After changeEnterState the state is at least STATE_ANIM_TO_ENTER, so scrollToPageByX no
	 * longer returns early and can scroll to the last touch x.
	 */
	public boolean processLongClick() {
		Debug.R5.echo("performLongClick");
		startEnterAnimation(false);
		scrollToPageByX(mOldX);
		if((mPagedView instanceof Workspace) && !((Workspace) mPagedView)
				.isInEditViewMode()){
			startPageTextVisibleAnimation();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLauncher != null) {
			XDockView dockView = mLauncher.getDockView();
			if (dockView != null && dockView.getAnimationStatus()) {
				Log.d("DropTarget", "XDockView is Animation");
				return true;
			}
		}
		
		if (mState == STATE_NORMAL || STATE_ANIM_TO_NORMAL == mState){
			return false;
		}
		
		if (mLauncher.getWorkspace().getOpenFolder() != null || mLauncher.isFolderAnimating()) {
			cancelLongPress();
			return false;
		}

		final int action = ev.getAction();
		// Raw screen x is compared directly with the view's layout positions.
		int x = (int) ev.getRawX();
		if (mDebug)
			Debug.R5.echo("onTouchEvent x = " + x);
		boolean result = false;
		// True when one more slot to the right would pass the row's right edge and the highlight
		// already touches that edge; moves are then ignored.
		boolean out_of_range = (x + mEnterPointWidth) > (mEnterShowWidth + mEnterPadding)
				&& mEnterRect.right >= mEnterShowWidth + mEnterPadding;
		mOldX = x;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mState == STATE_ENTER) {
				if (mTextViewInVisbleAnimator != null) {
					mTextViewInVisbleAnimator.cancel();
				}
				
				mPageTextView.setVisibility(View.VISIBLE);
				mPageTextView.setAlpha(1.0f);
				if (mLauncher.getWorkspace().getOpenFolder() != null 
						|| mLauncher.isFolderAnimating()) {  
					break;
				}
				// Forces the highlight and text view to update even if the scroll lands on the
				// cached position.
				mForceShowPageTextview = true;
				scrollToPageByX(x);
				mForceShowPageTextview = false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mLauncher.getWorkspace().getOpenFolder() != null
					|| mLauncher.isFolderAnimating()) {
				break;
			}
			if (!out_of_range) {
				scrollToPageByX(x);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// On release, snaps to the page under x using the current row metrics, fades the text and,
		// outside edit view mode, collapses back to normal.
		case MotionEvent.ACTION_UP:
			if (mDebug)
				Debug.R5.echo("XPagedViewIndicator ACTION_UP ACTION_CANCEL");
			if (mPagedView != null && mLauncher.getWorkspace().getOpenFolder() == null
					&& !mLauncher.isFolderAnimating()) {
				int i = getPageByPoint(x);
				mPagedView.snapToPage(i);
			}
			if (mPageTextView.getVisibility() == View.VISIBLE) {
				startPageTextInVisibleAnimation();
			}
			if (!mLauncher.getWorkspace().isInEditViewMode()) {
				startNormalAnimation();
			}
			break;
		default:
			break;
		}

		// The return value comes from View's own touch handling.
		result = super.onTouchEvent(ev);
		return result;
	}

	/**
	 * Shrinks the previous dot from 1.3 to 1.0 over 300 ms; mPrevAnimate is cleared on end or
	 * cancel so drawPageIndicator stops scaling it.
	 */
	private void onHide(boolean bAnim) {
		if (hideAnim != null)
			hideAnim.cancel();
		mPrevAnimate = true;
		hideAnim = ValueAnimator.ofFloat(1.3f, 1.0f);
		hideAnim.setDuration(300);
		hideAnim.setInterpolator(new DecelerateInterpolator());
		hideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				mPrevScale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		hideAnim.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mPrevAnimate = false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mPrevAnimate = false;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		hideAnim.start();
	}
	/**
	 * Grows the new current dot 0.8 to 1.3 then settles to 1.0 over 350 ms; mCurrentAnimate is
	 * cleared on end or cancel.
	 */
	private void onShow(boolean bAnim) {
		if (showAnim != null)
			showAnim.cancel();
		mCurrentAnimate = true;
		showAnim = ValueAnimator.ofFloat(0.8f,1.3f,1.0f);
		showAnim.setDuration(350);
		showAnim.setInterpolator(new DecelerateInterpolator());
		showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCurrentScale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		showAnim.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimate = false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimate = false;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		showAnim.start();
	}

	public void startSmallAnimation() {
		changeEnterState();
	}

	/**
	 * No animation here: any running leg is cancelled and the end handler runs at once, which
	 * settles STATE_ENTER when the target is still enter.
	 */
	private void startDragToEnterAnimation() {
		if (mDebug)
			Debug.R5.echo("startDragToEnterAnimation");
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		onEnterAnimationEnd();

	}

	/**
	 * Grows the highlight outward from its centre. Centre and half-width are captured before the
	 * leg starts: a rect at left 100, width 40 gives centre 120 and half-width 20, so at percent
	 * 0.5 it spans 110 to 130.
	 */
	private void startEnterToDragAnimation() {
		if (mDebug)
			Debug.R5.echo("startEnterToDragAnimation");
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		
		// Stored in fields because the update listener reads them on every frame.
		center = mEnterRect.left + mEnterRect.width() / 2;
		width = mEnterRect.width() / 2;
		mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animationValue) {
						float percent = ((Float) animationValue
								.getAnimatedValue()).floatValue();
						mPercent = percent;
						beginAnim = true;
						updateWidth(percent, center, width);
					}
				});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.d("KXX", "onAnimationEnd---mstate="+mState);
				beginAnim = false;
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	private int getEnterHeight(boolean isDrag) {
		if (isDrag) {
			return mDragHeight;
		}
		return mSmallHeight;
	}

	/**
	 * Doubles the highlight height at percent 1 and keeps it centred.
	 */
	private void updateHeight(float percent) {
		int height = (int) (mPointHeight * (1 + percent));
		int top = (getHeight() - height) / 2;
		mEnterRect.set(mEnterRect.left, top, mEnterRect.left
				+ mEnterRect.width(), top + height);
		reArrangeChild();
	}
	private int center;
	private int width;

	/**
	 * The position pass inside reArrangeChild leaves mEnterRect untouched in animating states, so
	 * the width set here survives.
	 */
	private void updateWidth(float percent, int center, int width) {
		int tmpwidth = (int) (width * percent);
		mEnterRect.set(center - tmpwidth, mEnterRect.top, center + tmpwidth,
				mEnterRect.top + mEnterRect.height());
		reArrangeChild();
	}

	/**
	 * Grows the current slot's extension from 0 to full width, then onDragOnAnimationEnd settles
	 * or chains.
	 */
	private void startDragToDragOnAnimation() {
		if (mDebug)
			Debug.R5.echo("startDragAnimation");
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animationValue) {
						float percent = ((Float) animationValue
								.getAnimatedValue()).floatValue();
						updateExtWidth(percent);
					}
				});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onDragOnAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * Other slots shrink to make room for the extension. Example: width 300, gap 10, extension 31,
	 * 4 pages give (300-10-31)/4-10=54.
	 */
	private void updateExtWidth(float percent) {
		mDragExtWidth = (int) (mOriginDragExtWidth * percent);
		mPointWidth = (getWidth()-mEnterPointGap-mDragExtWidth)/mPageCount-mEnterPointGap;
		reArrangeChildDrag();
	}

	/**
	 * Runs the extension back to 0; at the end it snaps to the full drag metrics and hands over to
	 * onDragAnimationEnd, which settles drag or continues toward normal or enter.
	 */
	private void startDragOnToDragAnimation() {
		if (mDebug)
			Debug.R5.echo("startDragAnimation");
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animationValue) {
						float percent = ((Float) animationValue
								.getAnimatedValue()).floatValue();
						updateExtWidth(percent);
					}
				});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				updateGapAndWidth(1.0f, true);
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	private int mActivePointPaddingTop;

	/**
	 * Centres a highlight twice the point height tall and caches that top.
	 */
	private int getEnterRectTop() {
		mActivePointPaddingTop = (getHeight() - mPointHeight * 2)/2;
		return mActivePointPaddingTop;
	}
	/**
	 * Moves the drag-on extension from the previous page to the new current page over 350 ms.
	 */
	private void onDragShow(boolean bAnim) {
		if (onDragShowAnim != null)
			onDragShowAnim.cancel();

		onDragShowAnim = ValueAnimator.ofFloat(0.0f,1.0f);
		onDragShowAnim.setDuration(350);
		onDragShowAnim.setInterpolator(new DecelerateInterpolator());
		onDragShowAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateDragOnIndicator(percent);
			}
		});
		onDragShowAnim.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
		});
		onDragShowAnim.start();
	}

	public void updateDragOnIndicator(float percent){
		if(mEnterEnable){
			// Ignored until enter is enabled.
			mCurrentDragExtWidth = (int) (mDragExtWidth * percent);
			reArrangeChildDragAnimate();
		}
	}
	
	/**
	 * Row with the full extension on the current slot; the highlight spans that slot plus the
	 * extension.
	 */
	private void reArrangeChildDrag() {
		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap + mDragExtWidth;
		mPadding = (getWidth() - mShowWidth) / 2;
		if (mDebug)
			Debug.R5.echo("mPadding = " + mPadding);
		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;
		mTransX = mPadding+(mPointGap + mPointWidth) * mCurrentPage;
		mEnterRect.set(mTransX, getEnterRectTop(), mTransX
				+ mPointWidth + mDragExtWidth,
				getEnterRectTop() + mPointHeight * 2);

		int tmpLeft = mPadding;
		for (int i = 0; i < mPageCount; i++) {
			int realWidth = mPointWidth;
			if (i == mCurrentPage) {
				realWidth += mDragExtWidth;
			}
			Rect rect = mRectList.get(i);
			rect.set(tmpLeft, mPonitPaddingTop, tmpLeft + realWidth,
					mPonitPaddingTop + mPointHeight);
			tmpLeft += mPointGap + realWidth;
		}
		invalidate();
	}

	/**
	 * Splits the extension between the current and previous slots so the total width and padding
	 * stay constant. Example: extension 30 at percent 0.4 gives current +12 and previous +18.
	 */
	private void reArrangeChildDragAnimate() {
		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap + mDragExtWidth;
		mPadding = (getWidth() - mShowWidth) / 2;
		if (mDebug)
			Debug.R5.echo("mPadding = " + mPadding);
		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;
		mTransX = mPadding+(mPointGap + mPointWidth) * mCurrentPage;
		
		int tmpLeft = mPadding;
		for (int i = 0; i < mPageCount; i++) {
			int realWidth = mPointWidth;
			if (i == mCurrentPage) {
				realWidth += mCurrentDragExtWidth;
				mEnterRect.set(tmpLeft, getEnterRectTop(), tmpLeft
						+ realWidth, getEnterRectTop() + mPointHeight
						* 2);
			}else if(i == mPrePage){
				realWidth += mDragExtWidth - mCurrentDragExtWidth;
			}
			Rect rect = mRectList.get(i);
			rect.set(tmpLeft, mPonitPaddingTop, tmpLeft + realWidth,
					mPonitPaddingTop + mPointHeight);
			tmpLeft += mPointGap + realWidth;
		}
		invalidate();
	}
	
	/**
	 * Used for both drag and drag-on targets; a drag-on target continues after this leg through
	 * onDragAnimationEnd into startDragToDragOnAnimation.
	 */
	private void startNormalToDragAnimation() {
		if (mDebug)
			Debug.R5.echo("startDragAnimation");
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animationValue) {
				float percent = ((Float) animationValue.getAnimatedValue())
						.floatValue();
				updateGapAndWidth(percent, true);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	private void startDragToNormalAnimation() {
		if (mDebug)
			Debug.R5.echo("startNormalLineShortenAnimation");
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new AccelerateInterpolator(2.5f));
		mAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animationValue) {
						float percent = ((Float) animationValue
								.getAnimatedValue()).floatValue();
						updateGapAndWidth(1.0f - percent, true);
					}
				});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onNormalAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * End of a leg that reached the normal layout: if mState was retargeted while it ran, the next
	 * leg starts from normal; otherwise the state settles on STATE_NORMAL.
	 */
	private void onNormalAnimationEnd() {
		if (mState == STATE_ANIM_TO_ENTER) {
			startNormalToEnterAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startNormalToDragAnimation();
		}else if (mState == STATE_ANIM_TO_DRAG_ON) {
			startNormalToDragAnimation();
		}else {
			mState = STATE_NORMAL;
			calculateLayout();
		}
	}

	/**
	 * End of a leg that reached the enter layout; a drag or drag-on target continues with the
	 * enter-to-drag leg, otherwise enter settles and the paged view repositions the highlight.
	 */
	private void onEnterAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startEnterToNormalenAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startEnterToDragAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG_ON) {
			startEnterToDragAnimation();
		} else {
			mState = STATE_ENTER;
			calculateLayout();
			mPagedView.scrollPageIndicator();
		}
	}

	/**
	 * End of a leg that reached the drag layout; drag is the hub from which normal, enter and
	 * drag-on legs leave.
	 */
	private void onDragAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startDragToNormalAnimation();
		} else if (mState == STATE_ANIM_TO_ENTER) {
			startDragToEnterAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG_ON) {
			startDragToDragOnAnimation();
		} else {
			mState = STATE_DRAG;
			calculateLayout();
			mPagedView.scrollPageIndicator();
		}
	}

	/**
	 * Any target other than drag-on first collapses the extension back to drag, whose end handler
	 * then continues toward the target.
	 */
	private void onDragOnAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startDragOnToDragAnimation();
		} else if (mState == STATE_ANIM_TO_ENTER) {
			startDragOnToDragAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startDragOnToDragAnimation();
		} else {
			mState = STATE_DRAG_ON;
			calculateLayout();
			invalidate();
		}
	}

	/**
	 * Resting states start a leg toward enter. While a leg runs only mState is retargeted, and the
	 * running leg's end handler picks up the new target. Drag-on passes through drag first.
	 */
	private void changeEnterState() {
		switch (mState) {
		case STATE_NORMAL:
			mState = STATE_ANIM_TO_ENTER;
			startNormalToEnterAnimation();
			break;
		case STATE_ANIM_TO_ENTER://when system is in motion
			break;
		case STATE_ANIM_TO_NORMAL:// when system is in motion
		case STATE_ANIM_TO_DRAG:
		case STATE_ANIM_TO_DRAG_ON:
			Log.d("KXX", "wait for animation end");
			mState = STATE_ANIM_TO_ENTER;
			break;
		case STATE_ENTER:// it has been in enter state
			break;
		case STATE_DRAG:
			mState = STATE_ANIM_TO_ENTER;
			startDragToEnterAnimation();
			break;
		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_ENTER;
			startDragOnToDragAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Same scheme as changeEnterState, targeting the drag layout.
	 */
	private void changeDragState() {
		switch (mState) {
		case STATE_NORMAL://when system is normal
			mState = STATE_ANIM_TO_DRAG;
			startNormalToDragAnimation();
			break;
		case STATE_ANIM_TO_DRAG://when system is in motion
			break;
		case STATE_ANIM_TO_NORMAL:// when system is in motion
		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG_ON:
			mState = STATE_ANIM_TO_DRAG;
			break;
		case STATE_ENTER:// it has been in enter state
			mState = STATE_ANIM_TO_DRAG;
			startEnterToDragAnimation();
			break;
		case STATE_DRAG:
			break;
		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_DRAG;
			startDragOnToDragAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Same scheme, targeting normal; drag-on collapses its extension before leaving drag.
	 */
	private void changeNormalState() {
		switch (mState) {
		case STATE_NORMAL:
			break;
		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG:
		case STATE_ANIM_TO_DRAG_ON:
			mState = STATE_ANIM_TO_NORMAL;
			break;
		case STATE_ANIM_TO_NORMAL:// when system is in motion
			break;
		case STATE_ENTER:
			mState = STATE_ANIM_TO_NORMAL;
			startEnterToNormalenAnimation();
			break;
		case STATE_DRAG:
			mState = STATE_ANIM_TO_NORMAL;
			startDragToNormalAnimation();
			break;
		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_NORMAL;
			startDragOnToDragAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Same scheme, targeting drag-on; from normal or enter it first reaches drag, then grows the
	 * extension.
	 */
	private void changeDragOnState() {
		switch (mState) {
		case STATE_NORMAL://when system is normal
			mState = STATE_ANIM_TO_DRAG_ON;
			startNormalToDragAnimation();
			break;
		case STATE_ANIM_TO_NORMAL:// when system is in motion
		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG:
			mState = STATE_ANIM_TO_DRAG_ON;
			break;
		case STATE_DRAG_ON://it has been DRAG_ON state
			break;
		case STATE_ENTER:// it has been in enter state
			mState = STATE_ANIM_TO_DRAG_ON;
			startEnterToDragAnimation();
			break;
		case STATE_DRAG:
			mState = STATE_ANIM_TO_DRAG_ON;
			startDragToDragOnAnimation();
			break;
		default:
			break;
		}
	}

	public void processIndicatorAfterDrop(boolean isEdit){
		// Acts on the workspace's page indicator, which may be a different instance from this one.
		if(isEdit){
			Log.d("KXX","processIndicatorAfterDrop---");
			mLauncher.getWorkspace().getPageIndicator().startSmallAnimation();
		}else{
			mLauncher.getWorkspace().getPageIndicator().startNormalAnimation();			
		}
	}
	public static void clearBitmap(){
		mNormalDrawable = null;
		mShowingDrawable = null;
	}
	@Override
	public void setVisibility(int visibility) {
		myVisibility = visibility;
		checkMyVisiblility();
	}

	private void checkMyVisiblility() {
		// Example: with mSingleVisible false, one page and VISIBLE requested, the view is
		// INVISIBLE; a GONE request is always applied as is.
		if (mSingleVisible || myVisibility != View.VISIBLE || mPageCount > 1) {
			super.setVisibility(myVisibility);
		} else {
			super.setVisibility(View.INVISIBLE);
		}
	}

}
