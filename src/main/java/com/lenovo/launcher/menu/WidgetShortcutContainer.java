/*
 * Menu panel that holds two lists from one layout, a shortcut list and a widget list that includes
 * third-party widgets, and switches between them through the widget MenuAnimationController.
 * animToSec starts a switch, and the controller reports back through startAnimationFromMap and
 * endAnimationFromMap. Those callbacks set mIsAnimating and record which list is showing. While
 * mIsAnimating is set, touches are consumed and back does nothing.
 */
package com.lenovo.launcher.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.launcher.R;
import com.lenovo.launcher.WidgetShortcutListView;
import com.lenovo.launcher.menu.animation.MenuAnimatCallback;
import com.lenovo.launcher.menu.animation.MenuAnimationController;

public class WidgetShortcutContainer extends MenuItemContainer implements
		MenuAnimatCallback {
	private WidgetShortcutListView mShortcutListView;
	private WidgetShortcutListView mWidgetListView;
	private View mWidgetListPanel;
	/**
	 * True while the shortcut list is the one shown; only loadData and endAnimationFromMap change
	 * it.
	 */
	private boolean mCurrentShortcutShow = true;
	private boolean mIsAnimating = false;

	public WidgetShortcutContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// intentionally does not call the parent implementation
	}

	@Override
	protected void loadData() {
		// Both lists are wired to the launcher's drag controller and registered for widget
		// updates; only the second shows third-party widgets. The shortcut list starts shown and
		// the widget list hidden.
		mLauncher.setWidgetAnim(false);
		mWidgetListPanel = findViewById(R.id.widgetshortcut_list_panel);
		mShortcutListView = (WidgetShortcutListView) mWidgetListPanel
				.findViewById(R.id.widgetshortcut_list);
		mShortcutListView.setup(mLauncher, mLauncher.getDragController(), this);
		mShortcutListView.setShowWidgetThirdParties(false);
		mShortcutListView.onPackagesUpdated2();

		mLauncher.addIWidgetUpdateCallBack(mShortcutListView);

		mWidgetListView = (WidgetShortcutListView) mWidgetListPanel
				.findViewById(R.id.widgetOther_list);
		mWidgetListView.setup(mLauncher, mLauncher.getDragController(), this);
		mWidgetListView.setShowWidgetThirdParties(true);
		mWidgetListView.onPackagesUpdated2();
		mLauncher.addIWidgetUpdateCallBack(mWidgetListView);

		mShortcutListView.setVisibility(View.VISIBLE);
		mShortcutListView.setAlpha(1.0f);
		mWidgetListView.setVisibility(View.INVISIBLE);
		mCurrentShortcutShow = true;
	}

	@Override
	protected boolean onBackPressed() {
		// Back during a switch returns false and does nothing. Back from the widget list animates
		// back to the shortcuts instead of passing to the parent.
		if (mIsAnimating) {
			return false;
		}
		if (!mCurrentShortcutShow) {
			animToSec();
			return false;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsAnimating)
			return true;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsAnimating)
			return true;
		else
			return super.onTouchEvent(event);
	}

	public void animToSec() {

		// The point map is captured again from the shortcut list's current children on every call,
		// and the last child's index is passed as the pressed index.
		MenuAnimationController.getInstanceWidget().setMapPoint(
				mShortcutListView, "Widget_map", this);
		if (mCurrentShortcutShow) {
			MenuAnimationController.getInstanceWidget().animationMenu(
					mShortcutListView, mWidgetListView, true,
					mShortcutListView.getChildCount() - 1);
		} else {
			MenuAnimationController.getInstanceWidget().animationMenu(
					mShortcutListView, mWidgetListView, false,
					mShortcutListView.getChildCount() - 1);
		}
	}

	@Override
	public void startAnimationFromMap(boolean isExpend, Object data) {
		if (isExpend) {
			mIsAnimating = true;
		} else {
			mIsAnimating = true;
		}
	}

	@Override
	public void endAnimationFromMap(boolean isExpend, Object data) {
		if (isExpend) {
			mCurrentShortcutShow = false;
			mIsAnimating = false;

		} else {
			mCurrentShortcutShow = true;
			mIsAnimating = false;
		}
	}
}
