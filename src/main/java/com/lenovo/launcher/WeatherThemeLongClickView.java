/*
 * Themed weather widget view using the same long-press scheme as the other weather views.
 * ACTION_DOWN in onInterceptTouchEvent arms a CheckLongPressHelper and notifies the Workspace, and
 * up or cancel disarms it. After a performed long press the view intercepts the remaining events.
 * The context must be the Launcher.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.lenovo.laweather.widget.theme_script1.CodeThemeScript1Plug;

public class WeatherThemeLongClickView extends CodeThemeScript1Plug implements WeatherWidgetInterface {
	private CheckLongPressHelper mLongPressHelper = new CheckLongPressHelper(this);
	private DragLayer mDragLayer;
	private Workspace mWorkspace;

	public WeatherThemeLongClickView(Context context) {
		super(context);
		mDragLayer = ((Launcher) context).getDragLayer();
		mWorkspace = ((Launcher) context).getWorkspace();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During edit view mode the release is intercepted so the children do not treat it as a
		// tap.
		if (mWorkspace.isInEditViewMode()
				&& ev.getAction() == MotionEvent.ACTION_UP) {
			mLongPressHelper.cancelLongPress();
			return true;
		}

		if (mLongPressHelper.hasPerformedLongPress()) {
			mLongPressHelper.cancelLongPress();
		} else {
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
			// The children still get events until a long press has been performed.
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
		// Clears the helper's pending check as well as the View's own.
		mLongPressHelper.cancelLongPress();
	}

	@Override
	public void printSelf() {
		Log.e("zsp", " this view is WeatherThemeLongClickView");
	}
}
