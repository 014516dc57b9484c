/*
 * Lays its children out side by side, each as wide as the layout, and shows one at a time by
 * setting the horizontal scroll to the screen index times the width. onInterceptTouchEvent takes
 * from the children any horizontal drag that beats the touch slop, and onTouchEvent follows it
 * with scrollBy. On release, a fling or the nearest page picks the target screen. snapToScreen
 * animates there with a Scroller, whose steps computeScroll applies during drawing. An optional
 * Handler gets messages while dragging and on release, and an optional listener is told the new
 * screen index.
 */
package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.lenovo.weather.utlis.Logging;

/**
 * This is a simple implementation of horizontal scroller, it can be set cur
 * screen and can be scrolled to left or right of the current screen.
 * 
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Message codes sent as empty messages to the Handler from setHandler: MSG_SCROLLING_CHANGE on
     * each drag step, and MSG_SCROLL_END once each gesture ends.
     */
    public static final int MSG_SCROLLING_CHANGE = 0;
    public static final int MSG_SCROLL_END = 1;

    /**
     * Fling threshold in pixels per second, because onTouchEvent measures velocity over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * onInterceptTouchEvent returns true whenever the state is not REST, so SCROLLING means this
     * layout owns the gesture.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    // default id of which screen should be displayed first.
    private int mDefaultScreen = 0;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    /**
     * The last finger position is written by onInterceptTouchEvent on ACTION_DOWN and by
     * onTouchEvent. A drag taken mid-gesture therefore measures its first step from the down
     * position, and the whole slop distance is applied at once.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Scaled slop from ViewConfiguration; a horizontal move must exceed it before the gesture is
     * intercepted.
     */
    private int mTouchSlop;

    /**
     * When false, both touch methods return false and children keep the gesture.
     * dispatchTouchEvent sets it back to true on each ACTION_DOWN, so a false value lasts one
     * gesture at most.
     */
    private boolean mCanInterceptTouch = true;

    // current cur screen index.
    private int mCurScreen;

    private OnViewChangeListener mOnViewChangeListener;

    /**
     * Width from the last onLayout, r - l.
     */
    private int mLayoutWidth;

    // handler used to send scroll messages to outer components.
    private Handler mHandler;

    // whether display show option animation or not.
    private boolean mIsShowOptionAnimation = false;

    /**
     * ScrolLayout constructor.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mCurScreen = mDefaultScreen;

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * ScrolLayout constructor.
     * 
     * @param context
     * @param attrs
     */
    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void startOptionAnimation() {
        mIsShowOptionAnimation = true;
    }

    /**
     * Runs only when the width is known and the view sits at scroll 0. It jumps to the offset of
     * the second screen and animates back to mCurScreen. With width 720 and mCurScreen 0, it
     * scrolls to 720 and starts a 360 ms scroll back to 0. If mCurScreen is 1, the snap finds the
     * scroll already at 720 and nothing moves.
     */
    private void runOptionAnimation() {
        int width = getWidth();
        if (width != 0 && getScrollX() == 0) {
            scrollTo(width, 0);
            snapToScreen(mCurScreen);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logging.d("onLayout");
        int childLeft = 0;
        final int childCount = getChildCount();

        mLayoutWidth = r - l;

        // Children are placed at x offsets in index order, and GONE children take no space. All
        // share top 0 and keep their measured height.
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView
                        .getMeasuredHeight());
                childLeft += childWidth;
            }
        }

        // The flag set by startOptionAnimation is cleared before running, so the animation plays
        // once, after the next layout.
        if (mIsShowOptionAnimation) {
            mIsShowOptionAnimation = false;
            runOptionAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logging.d("onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every child is forced to exactly this layout's width, which is what lets a screen index
        // map to scroll x through a multiplication by the width.
        final int width = getMeasuredWidth();

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        int height = 0;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // In this branch every child, GONE ones included, is measured twice. The first pass uses
        // the parent's height spec to find the tallest child, and the second remeasures all
        // children at that exact height, so every page ends up the same height.
        if (heightMode != MeasureSpec.EXACTLY) {
            // First pass. Measure based on child height to allow
            // child to choose its height.
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(childWidthMeasureSpec, heightMeasureSpec);
                final int childHeight = getChildAt(i).getMeasuredHeight();
                if (childHeight > height) {
                    height = childHeight;
                }
            }
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    height, MeasureSpec.EXACTLY);
            // Set children height to the max height.
            for (int i = 0; i < count; i++) {
                getChildAt(i)
                        .measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        } else {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(childWidthMeasureSpec, heightMeasureSpec);
            }
        }

        // Realigns the scroll to the current screen after any size change. On screen 2, a width
        // change from 720 to 1080 moves the scroll from 1440 to 2160.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draws the children directly.
        final long drawingTime = this.getDrawingTime();

        boolean more = false;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            drawChild(canvas, child, drawingTime);
        }

        if (more) {
            canvas.restore();
        }
    }

    public void setCanInterceptTouch(boolean b) {
        mCanInterceptTouch = b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setCanInterceptTouch(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * snap current screen to right screen.
     */
    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Adding half a width before the integer division rounds to the nearest page. With width
        // 720, scroll 1000 gives (1000 + 360) / 720 = 1, and scroll 1100 gives 2. The width must
        // not be zero, because the division is on ints.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    /**
     * snap scroll to some screen.
     * 
     * @param whichScreen
     */
    public void snapToScreen(int whichScreen) {
        // get the valid layout page
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // With no children the clamp still yields 0. When the scroll already sits on the target,
        // nothing happens and the listener is not called.
        if (getScrollX() != (whichScreen * getWidth())) {

            final int delta = whichScreen * getWidth() - getScrollX();
            // Duration in ms is half the distance in pixels, so a full 720 px page takes 360 ms.
            // mCurScreen and the listener are updated when the animation starts, not when it ends.
            mScroller.startScroll(getScrollX(), 0, delta, 0,
                    Math.abs(delta) / 2);
            mCurScreen = whichScreen;
            invalidate(); // Redraw the layout

            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.OnViewChange(mCurScreen);
            }
        }
    }

    /**
     * snap to some screen without animation
     * 
     * @param whichScreen
     */
    public void setToScreen(int whichScreen) {
        // Jumps without animation, and unlike snapToScreen it notifies the listener even when the
        // screen does not change.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);

        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    /**
     * get cur screen index.
     * 
     * @return
     */
    public int getCurScreen() {
        return mCurScreen;
    }

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Each call applies the Scroller's current
        // position and posts another redraw until computeScrollOffset reports that the animation
        // has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While interception is disabled, every event is refused and the method returns false.
        if (mCanInterceptTouch) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);

            final int action = event.getAction();
            final float x = event.getX();

            Logging.d("ScrollLayout onTouchEvent action=" + action);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stopping a running snap lets the finger catch the page where it is.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }

                    mLastMotionX = x;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A finger moving left lowers x and gives a positive delta, which scrolls
                    // toward later screens. The drag has no bounds and can pass the first or last
                    // screen until the release snaps it back within range.
                    int deltaX = (int) (mLastMotionX - x);

                    mLastMotionX = x;

                    scrollBy(deltaX, 0);

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SCROLLING_CHANGE);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second; a positive value means the finger moved
                    // right.
                    velocityTracker.computeCurrentVelocity(1000);

                    int velocityX = (int) velocityTracker.getXVelocity();

                    // A fast enough rightward fling goes to the previous screen and a leftward one
                    // to the next, unless the layout is already at that end. Otherwise the nearest
                    // screen by scroll position wins. On a 720 px page, a slow 400 px drag from
                    // screen 0 gives (400 + 360) / 720 = 1 and moves on.
                    if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                        // Fling enough to move left
                        snapToScreen(mCurScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY
                            && mCurScreen < getChildCount() - 1) {
                        // Fling enough to move right
                        snapToScreen(mCurScreen + 1);
                    } else {
                        snapToDestination();
                    }

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_SCROLL_END);
                    }

                    // The tracker is released on each up or cancel, and a new one is obtained on
                    // the next event that reaches this method.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }

                    mTouchState = TOUCH_STATE_REST;
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCanInterceptTouch) {
            final int action = ev.getAction();
            Logging.d("ScrollLayout onInterceptTouchEvent action=" + action);
            // Once a drag has been claimed, further moves are taken without checking again.
            if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
                return true;
            }

            final float x = ev.getX();
            final float y = ev.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // A down that lands while a snap is still running claims the gesture at once,
                    // so onTouchEvent can stop the snap and catch the page.
                    mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                            : TOUCH_STATE_SCROLLING;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final int xDiff = (int) Math.abs(mLastMotionX - x);
                    final int yDiff = (int) Math.abs(mLastMotionY - y);
                    // Claims the gesture only when horizontal travel exceeds both the slop and the
                    // vertical travel, so mostly vertical drags stay with the children.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mTouchState = TOUCH_STATE_REST;
                    break;
                default:
                    break;
            }

            // Returning true sends the rest of the gesture to onTouchEvent, starting with the
            // current event.
            return mTouchState != TOUCH_STATE_REST;
        } else {
            return false;
        }
    }

    /**
     * set on view change listener.
     * 
     * @param listener
     */
    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * interface which used to listen view changed event.
     */
    public interface OnViewChangeListener {
        /**
         * callback when view is changed
         * 
         * @param whichScreen
         */
        void OnViewChange(int whichScreen);
    }
}
