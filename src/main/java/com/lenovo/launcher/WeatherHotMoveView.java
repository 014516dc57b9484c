/*
 * Weather widget view that lets the launcher's long-press drag start on the widget while its
 * children still receive taps. A CheckLongPressHelper is armed on ACTION_DOWN in
 * onInterceptTouchEvent and cancelled on up, on cancel, or through cancelLongPress. Once the
 * helper reports a performed long press, the view intercepts the rest of the gesture. The
 * constructor requires the context to be the Launcher.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.laweather.theme.HotMoveWidgetView;

public class WeatherHotMoveView extends HotMoveWidgetView implements WeatherWidgetInterface {
    private CheckLongPressHelper mLongPressHelper = new CheckLongPressHelper(this);
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    public WeatherHotMoveView(Context context) {
        super(context);
        // The cast throws ClassCastException for any other context.
        mDragLayer = ((Launcher)context).getDragLayer();
        mWorkspace = ((Launcher)context).getWorkspace();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Debug.R2.echo("WeatherHotMoveView.onInterceptTouchEvent");
        // In edit view mode the release is kept from the children, so it does not reach them as a
        // tap.
        if (mWorkspace.isInEditViewMode() && ev.getAction() == MotionEvent.ACTION_UP) {
            mLongPressHelper.cancelLongPress();
            return true;
        }
        
        // Returning true routes the gesture's later events to onTouchEvent instead of the
        // children.
        if (mLongPressHelper.hasPerformedLongPress() ) {
            mLongPressHelper.cancelLongPress();
        } else {
            Debug.R2.echo("WeatherHotMoveView.onInterceptTouchEvent action : " + ev.getAction());
            // getAction is compared whole, so pointer-down and pointer-up events from a second
            // finger match no case.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLongPressHelper.postCheckForLongPress(mWorkspace);
                    mWorkspace.setWidgetDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mLongPressHelper.cancelLongPress();
                    break;
            }
            // Not intercepting lets the children handle the event while the long-press check is
            // pending.
            return false;
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Debug.R2.echo("WeatherHotMoveView.onTouchEvent");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLongPressHelper.cancelLongPress();
                break;
        }
        return true;
    }
    
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    @Override
    public void printSelf() {
        Log.e("zsp", " this view is HotMoveWidgetView");
    }
}
