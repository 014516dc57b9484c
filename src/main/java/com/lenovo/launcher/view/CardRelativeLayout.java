/*
 * Root layout of each card. One flag switches its touch handling: after interceptTouchEvent it
 * takes touch events from its children and reports them as consumed, and letTouchEventGo hands
 * them back. It also stores a CardStackView link, a click-animation flag and clip-rect settings
 * that callers set.
 */
package com.lenovo.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Card's root relative layout
 */
public class CardRelativeLayout extends RelativeLayout {

    private boolean mShouldInterceptTouchEvent = false;
    private CardStackView mCardStackView;
    private boolean mIsClipRect = false;
    private Rect mDrawRect;
    private boolean ignoreClipRect = true;
    private boolean mInClickAnimation = false;

    public CardRelativeLayout(Context context) {
        super(context);
    }

    public CardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void interceptTouchEvent() {
        mShouldInterceptTouchEvent = true;
    }

    public void letTouchEventGo() {
        mShouldInterceptTouchEvent = false;
    }

    public void attach(CardStackView view) {
        mCardStackView = view;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children receive events only while the flag is false.
        return mShouldInterceptTouchEvent;
    }    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling still runs, but the return value comes from the flag alone.
        super.onTouchEvent(event);
        return mShouldInterceptTouchEvent;
    }

    public void setInClickAnimation(boolean inClickAnimation) {
        mInClickAnimation = inClickAnimation;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }

    public void setClipRect(boolean value) {
        mIsClipRect = value;
    }

    public boolean isClipRect() {
        return mIsClipRect;
    }

    public void setDrawRect(int left,int top,int right,int bottom){
        // The rect is created on the first call and reused after that.
        if(mDrawRect == null){
            mDrawRect = new Rect();
        }

        mDrawRect.set(left,top,right,bottom);

        // setDrawRect and ignoreClipRect move this flag in opposite directions.
        ignoreClipRect = false;
    }

    public void ignoreClipRect(){
        ignoreClipRect = true;
        // Dropping the clip rect also clears the clip flag, so isClipRect then reports false.
        mIsClipRect = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
