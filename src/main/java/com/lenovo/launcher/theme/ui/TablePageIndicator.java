package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles for the action bar of the theme and wallpaper centres. A tap on a title is
 * reported to the OnTabClickListener; the pager drives the underline (tableToScroll while
 * scrolling, selectedTab when a page is selected).
 */
public class TablePageIndicator extends LinearLayout {

	public interface OnTabClickListener {
		void onTabClick(View view, int index);
	}

	private static final int COLOR_SELECTED = 0xFF1E9BE9;
	private static final int COLOR_NORMAL = 0xFF666666;

	private final List<TextView> mTabs = new ArrayList<TextView>();
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mLineHeight;
	private final int mTabPadding;
	private OnTabClickListener mOnTabClickListener;
	private int mSelected = 0;
	private int mScrollPosition = 0;
	private float mScrollOffset = 0f;

	public TablePageIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		mLineHeight = Math.max(1, Math.round(3 * density));
		// narrow enough that three tabs fit beside the action bar's item on a 360dp screen
		mTabPadding = Math.round(8 * density);
		mLinePaint.setColor(COLOR_SELECTED);
	}

	public void setOnClickTabListener(OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}

	/** Replaces the tabs with one per title, in order; the first is selected. */
	public void setTitleList(List<String> titleList) {
		removeAllViews();
		mTabs.clear();
		if (titleList != null) {
			for (int i = 0; i < titleList.size(); i++) {
				final int index = i;
				TextView tab = new TextView(getContext());
				tab.setText(titleList.get(i));
				tab.setGravity(Gravity.CENTER);
				tab.setSingleLine();
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tab.setPadding(mTabPadding, 0, mTabPadding, 0);
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTab(index);
						if (mOnTabClickListener != null) {
							mOnTabClickListener.onTabClick(v, index);
						}
					}
				});
				addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				mTabs.add(tab);
			}
		}
		mSelected = 0;
		mScrollPosition = 0;
		mScrollOffset = 0f;
		updateColors();
	}

	/** Moves the underline between tab position and position + 1 by the given fraction. */
	public void tableToScroll(int position, float positionOffset, int positionOffsetPixels) {
		mScrollPosition = position;
		mScrollOffset = positionOffset;
		invalidate();
	}

	public void selectedTab(int position) {
		if (position < 0 || position >= mTabs.size()) {
			return;
		}
		mSelected = position;
		mScrollPosition = position;
		mScrollOffset = 0f;
		updateColors();
		invalidate();
	}

	private void updateColors() {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setTextColor(i == mSelected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mTabs.isEmpty() || mScrollPosition < 0 || mScrollPosition >= mTabs.size()) {
			return;
		}
		View current = mTabs.get(mScrollPosition);
		float left = current.getLeft();
		float right = current.getRight();
		if (mScrollOffset > 0f && mScrollPosition + 1 < mTabs.size()) {
			View next = mTabs.get(mScrollPosition + 1);
			left += (next.getLeft() - left) * mScrollOffset;
			right += (next.getRight() - right) * mScrollOffset;
		}
		canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mLinePaint);
	}
}
