/*
 * Turns touch events into vertical scroll calls on a Scrollable. onInterceptTouchEvent records the
 * down point and checks it with canHandleMoveEvent. It claims the gesture once a move passes the
 * touch slop more vertically than horizontally. After that, onTouchEvent feeds each move as a
 * moveUp or moveDown delta. On up or cancel it ends the scroll, picks snapUp or snapDown from
 * velocity and direction, and resets the state and velocity tracker.
 */
package com.lenovo.launcher.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScrollableMotionHelper {
    
    /**
     * 500 * 0.25 gives 125. The constructor scales this by screen density, so at density 2 a fling
     * needs more than 250 pixels per second.
     */
    private static final int FLING_THRESHOLD_VELOCITY = (int) (500 * .25f);
    
    /**
     * state change values
     */
    enum TouchState {
        REST, SCROLLING
    }

    private VelocityTracker mVelocityTracker;

    private float mLastMotionY;
    private float mLastMotionX;
    
    float downX, downY;

    private int mTouchSlopSquare;
    private int mMaximumVelocity;
    private int mFlingThresholdVelocity;

    // The current state of the touch.
    private TouchState mTouchState = TouchState.REST;
    private boolean mTouchDownInSide = false;
    private boolean mRecordScroller = false;

    private Scrollable mScrollable;

    private boolean preFlagDown = false;
    
    public ScrollableMotionHelper(Context context, Scrollable scrollable) {
        final ViewConfiguration conf = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        // The slop is 8 dp in pixels and is stored squared so distances can be compared without a
        // square root. At density 2 it is 16 px, stored as 256.
        int slop = (int) (density * 8);
        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
        mTouchSlopSquare = slop * slop;
        
        mScrollable = scrollable;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    public void onTouchEvent(MotionEvent ev) {
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	downX = mLastMotionX = ev.getX();
            	downY = mLastMotionY = ev.getY();
                break;
            
            case MotionEvent.ACTION_MOVE:
                checkForMove(ev);
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollable.endScroll();
                // Snapping happens only if a scroll had started; a tap or a rejected horizontal
                // move just resets.
                if (mTouchState == TouchState.SCROLLING)
                    snap(ev);
                resetTouchState();
                releaseVelocityTracker();
                break;
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTrackerAndAddMovement(ev);
        /*
         * Shortcut the most recurring case: the user is in the dragging state
         * and he is moving his finger. We want to intercept this motion.
         */
        final int action = ev.getAction();
        // Once scrolling, every move is claimed without checking again.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TouchState.SCROLLING)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	downX = mLastMotionX = ev.getX();
            	downY = mLastMotionY = ev.getY();
            	// Later moves are examined only if the Scrollable accepts this down point.
            	if(mScrollable.canHandleMoveEvent((int)downX, (int) downY)){
                    mTouchDownInSide = true;
                }else{
                	mTouchDownInSide = false;
                }
                break;
            
            case MotionEvent.ACTION_MOVE:
                if(mTouchDownInSide)
                checkForMove(ev);
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mScrollable.endScroll();
                resetTouchState();
                break;
        }

        // Claims the gesture only when a scroll has begun and the down point was accepted.
        return mTouchState != TouchState.REST && mTouchDownInSide;
    }

    private void snap(MotionEvent ev) {
        
        float touchY = ev.getY();
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Velocity is in pixels per second, capped at the system maximum fling speed. The tracker
        // is not null here, because onTouchEvent acquired it at its start.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int velocityY = (int) velocityTracker.getYVelocity();
        // Direction comes from the total travel since the down point, not from the sign of the
        // velocity.
        int deltaY = (int) (touchY - downY);
        
        boolean isFling = Math.abs(velocityY) > mFlingThresholdVelocity;
        mScrollable.startScroll();
        if (mScrollable.canDealWithGesture()) {
            if (isFling) {
                if (deltaY > 0) {
                    mScrollable.snapDown();
                } else {
                    mScrollable.snapUp();
                }
            } else {
                // On a slow release snapDown is asked first, so it wins when both snaps are
                // possible.
                if (mScrollable.canSnapDownWhenActionUp()) {
                    mScrollable.snapDown();
                } else if (mScrollable.canSnapUpWhenActionUp()) {
                    mScrollable.snapUp();
                }
            }
        }
    }
    
    protected void determineScrollingStart(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        
        int deltaX = (int) Math.abs(x - downX);
        int deltaY = (int) Math.abs(y - downY);

        int distance = deltaX * deltaX + deltaY * deltaY;

        if (distance >= mTouchSlopSquare) {
        	// tan(PI/4) is about 1, so this reads roughly as deltaY > deltaX. With deltaX 10 and
        	// deltaY 20 at density 2, the distance 500 reaches 256 and the move is vertical, so
        	// scrolling starts; with the two numbers swapped it resets.
        	if(Math.tan(Math.PI / 4) * deltaX < deltaY) {
        		startScroll(x);
        	} else {
        		resetTouchState();
        	}
        } else {
        	resetTouchState();
        }
    }

    protected void startScroll(float x) {
        mTouchState = TouchState.SCROLLING;
    }

    private void checkForMove(MotionEvent ev) {
        // A scrolling child cancels this helper's scroll state on every move.
        if (mScrollable.isChildScrolling()) {
            resetTouchState();
        }else{
            if (mTouchState != TouchState.SCROLLING) {
                determineScrollingStart(ev);
            }
            // The state is checked again after determineScrollingStart, so the move that starts
            // scrolling is applied at once. mLastMotionY still holds the down point at that
            // moment, so the first delta covers all travel so far.
            if (mTouchState == TouchState.SCROLLING) {
                scrollByEvent(ev);
            }
        }
    }

    private void scrollByEvent(MotionEvent event) {
        float y = event.getY();
        
        float deltaY = y - mLastMotionY;
        // mLastMotionY is updated before the check below, so sub-pixel steps are dropped rather
        // than summed. Going from 100 to 100.6 moves nothing, and the next delta starts from
        // 100.6.
        mLastMotionY = y;

        if (Math.abs(deltaY) < 1) return;

        if (mScrollable.canDealWithGesture()) {
            if (deltaY > 0) {
                mScrollable.moveDown(deltaY);
            } else {
                // deltaY is negative here and is passed on unchanged.
                mScrollable.moveUp(deltaY);
            }
            // startScroll is sent once per scroll; resetTouchState clears this flag.
            if(!mRecordScroller){
                mScrollable.startScroll();
                mRecordScroller = true;
            }
        }
    }

    public void setPreFlagDown(boolean preFlagDown) {
        this.preFlagDown = preFlagDown;
    }

    public boolean getPreFlagDown(){
    	return preFlagDown;
    }
    
    public void resetTouchState() {
        // This also drops the velocity tracker; the next event acquires a new one.
        releaseVelocityTracker();
        setPreFlagDown(false);
        mTouchState = TouchState.REST;
        mRecordScroller = false;
    }

}
