/*
 * Weather widget view that shares the launcher's long-press handling with its children. Inside
 * onInterceptTouchEvent, ACTION_DOWN arms a CheckLongPressHelper and tells the Workspace a widget
 * was pressed, and up or cancel disarms it. After a long press has fired, the view intercepts, so
 * onTouchEvent consumes the remaining events. The constructor requires the context to be the
 * Launcher.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.laweather.activity.WeatherWidgetDefaultView;

public class WeatherLongClickView extends WeatherWidgetDefaultView implements
        WeatherWidgetInterface {
    private CheckLongPressHelper mLongPressHelper = new CheckLongPressHelper(this);
    private DragLayer mDragLayer;
    private Workspace mWorkspace;

    public WeatherLongClickView(Context context) {
        super(context);
        // Any other kind of context makes this cast throw ClassCastException.
        mDragLayer = ((Launcher) context).getDragLayer();
        mWorkspace = ((Launcher) context).getWorkspace();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Debug.R2.echo("WeatherLongClickView.onInterceptTouchEvent");
        // A release during edit view mode is intercepted and never reaches the children as a
        // click.
        if (mWorkspace.isInEditViewMode()
                && ev.getAction() == MotionEvent.ACTION_UP) {
            mLongPressHelper.cancelLongPress();
            return true;
        }

        // Once the long press has fired, the pending check is cleared and true is returned, so the
        // children see none of the rest of the gesture.
        if (mLongPressHelper.hasPerformedLongPress()) {
            mLongPressHelper.cancelLongPress();
        } else {
            Debug.R2.echo("WeatherLongClickView.onInterceptTouchEvent action : " + ev.getAction());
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
            // Returning false passes the event on to the children while the check is pending.
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Debug.R2.echo("WeatherLongClickView.onTouchEvent");
        switch (ev.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mLongPressHelper.cancelLongPress();
            break;
        }
        // Always true, so the view keeps receiving the gesture it intercepted.
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    @Override
    public void printSelf() {
        Log.e("zsp", " this view is WeatherLongClickView");
    }
}
