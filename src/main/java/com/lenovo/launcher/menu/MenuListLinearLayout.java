/*
 * A linear layout that, while its flag is set by interceptTouchEvent, claims every touch in
 * onInterceptTouchEvent so its children receive none; letTouchEventGo clears the flag and touches
 * reach the children again.
 */
package com.lenovo.launcher.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MenuListLinearLayout extends LinearLayout{

    private boolean mShouldInterceptTouchEvent = false;

    public MenuListLinearLayout(Context context, AttributeSet attrs){
       
        super(context, attrs);
       
    }
    public void interceptTouchEvent(){
        mShouldInterceptTouchEvent = true;
    }
    
    public void letTouchEventGo(){
        mShouldInterceptTouchEvent = false;
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mShouldInterceptTouchEvent ;
    }
    

}
