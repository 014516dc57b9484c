package com.lenovo.launcher.search2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * The topic detail pager. It remembers the page view made for each position (the adapter
 * registers it), so the activity can reach a page's card by position, and gives the pages a
 * light transition: a page leaving or coming in fades and shrinks a little.
 */
public class LightAnimViewPager extends ViewPager {
	private static final float MIN_SCALE = 0.9f;
	private static final float MIN_ALPHA = 0.5f;

	private final SparseArray<View> mPageViews = new SparseArray<View>();

	public LightAnimViewPager(Context context) {
		this(context, null);
	}

	public LightAnimViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				float offset = Math.min(1f, Math.abs(position));
				float scale = 1f - (1f - MIN_SCALE) * offset;
				page.setScaleX(scale);
				page.setScaleY(scale);
				page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
			}
		});
	}

	/** Called by the adapter when it makes the page view of a position. */
	public void putPageView(int position, View pageView) {
		mPageViews.put(position, pageView);
	}

	/** Called by the adapter when it destroys the page view of a position. */
	public void removePageView(int position, View pageView) {
		if (mPageViews.get(position) == pageView) {
			mPageViews.remove(position);
		}
	}

	public void clearPageViews() {
		mPageViews.clear();
	}

	/** The page view shown for position, or null when that page is not made (out of range or not attached). */
	public View findViewFromObject(int position) {
		return mPageViews.get(position);
	}
}
