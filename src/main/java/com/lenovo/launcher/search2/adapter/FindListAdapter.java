package com.lenovo.launcher.search2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.launcher.search2.LightAnimViewPager;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.topics.ITopicView;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a topic's items: each page is a frame holding the item's card (first child, made from
 * the item's layout by type) and, when the item has one, its background view behind the card.
 */
public class FindListAdapter extends PagerAdapter {
	private final LightAnimViewPager mPager;
	private final LayoutInflater mInflater;
	private List<FindItemBeanWrapper> mItems = new ArrayList<FindItemBeanWrapper>();

	public FindListAdapter(LightAnimViewPager pager) {
		mPager = pager;
		mInflater = LayoutInflater.from(pager.getContext());
		TopicUtil.initTopicIntegrationManager(pager.getContext());
	}

	public void setItems(List<FindItemBeanWrapper> items) {
		mItems = items == null ? new ArrayList<FindItemBeanWrapper>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FindItemBeanWrapper item = mItems.get(position);
		FrameLayout page = new FrameLayout(container.getContext());
		View card = TopicUtil.createView(item, mInflater);
		page.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View background = TopicUtil.createBackgroundView(item, mInflater);
		if (background != null) {
			// Drawn behind the card while the card stays the page's first child.
			background.setZ(-1f);
			page.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (background instanceof ITopicView) {
				((ITopicView) background).updateTopicView(position, item);
			}
		}
		((ITopicView) card).updateTopicView(position, item);
		container.addView(page);
		mPager.putPageView(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);
		mPager.removePageView(position, page);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Items replaced by setItems: make every page again.
		return POSITION_NONE;
	}
}
