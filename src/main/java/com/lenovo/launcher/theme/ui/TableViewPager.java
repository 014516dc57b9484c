/*
 * A FrameLayout that creates its own ViewPager and links it to a TablePageIndicator supplied
 * later. Page events from the pager go first to the indicator, which moves and selects tabs, and
 * then to an optional outside listener. Tab clicks on the indicator move the pager in turn. The
 * indicator gets its titles and click wiring only from setAdapterAndIndicator; until then, page
 * events reach only the outside listener.
 */
package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager wrapper that keeps a TablePageIndicator in sync with the pages.
 */
public class TableViewPager extends FrameLayout implements
		ViewPager.OnPageChangeListener, TablePageIndicator.OnTabClickListener {

	private final String TAG = "TableViewPager";
	private ViewPager mViewPager;
	private TablePageIndicator mTablePageIndicator;
	/**
	 * Optional callback; while null, page events update only the indicator.
	 */
	private OnPageChangeListener mOnPageChangeListener;

	/**
	 * Mirrors ViewPager's listener so callers can follow page changes, because the wrapper already
	 * registers itself as the inner pager's listener.
	 */
	public interface OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	public TableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		// Gives the code-built pager an id, taken from this wrapper's hash code instead of a
		// resource.
		mViewPager.setId(hashCode());
		mViewPager.setOnPageChangeListener(this);
		addView(mViewPager);
	}

	public TableViewPager(Context context) {
		this(context, null);
	}

	/**
	 * When the item changes, the pager reports it through onPageSelected, which also updates the
	 * indicator.
	 */
	public void setPageIndex(int position) {
		mViewPager.setCurrentItem(position);
	}

	/**
	 * If either argument is null, nothing changes and only a debug log is written. Titles are read
	 * once here. A null title is listed as an empty string.
	 */
	public void setAdapterAndIndicator(PagerAdapter pagerAdapter,
			TablePageIndicator tablePageIndicator) {
		if (pagerAdapter != null && tablePageIndicator != null) {
			mViewPager.setAdapter(pagerAdapter);
			List<String> titleList = new ArrayList<String>();
			int i = 0;
			// The count is read once, so tabs match the pages the adapter has now; for 3 pages
			// titled "A", null, "C" the list is ["A", "", "C"].
			int count = pagerAdapter.getCount();
			while (i < count) {
				CharSequence title = pagerAdapter.getPageTitle(i);
				titleList.add(title != null ? title.toString() : "");
				i++;
			}
			mTablePageIndicator = tablePageIndicator;
			// Tab clicks now come back through onTabClick.
			mTablePageIndicator.setOnClickTabListener(this);
			mTablePageIndicator.setTitleList(titleList);
		} else if (SettingsValue.THEME_LOG_DEBUG) {
			Log.d(TAG, "pager adapter or indicator is null");
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Null until setAdapterAndIndicator has run with both arguments.
		if (mTablePageIndicator != null) {
			// Raw offsets are passed on; halfway from page 1 to page 2 gives position 1 and offset
			// 0.5.
			mTablePageIndicator.tableToScroll(position, positionOffset,
					positionOffsetPixels);
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator is updated before the outside listener hears of the change.
		if (mTablePageIndicator != null) {
			mTablePageIndicator.selectedTab(position);
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onTabClick(View view, int index) {
		mViewPager.setCurrentItem(index);
	}
}
