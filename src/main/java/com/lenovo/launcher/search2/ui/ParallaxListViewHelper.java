/*
 * Scroll listener that gives each visible list row's banner image a vertical scroll offset on
 * every scroll, so the image drifts relative to its row. It then forwards both scroll callbacks to
 * an optional chained listener. A single ParallaxView wrapper is reused and pointed at each row's
 * banner in turn. The screen size is captured once at construction, and the item height scales the
 * offset.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.TopicBean;

public class ParallaxListViewHelper implements AbsListView.OnScrollListener {

	public static final float DEFAULT_PARALLAX_FACTOR = 0.6f;
	
	private Context mContext;
	private ListView listView;
	
	private ParallaxView parallaxedView;
	private AbsListView.OnScrollListener listener = null;
	private int firstVisiblePosition = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * init must run before the window service lookup, because it is what sets mContext.
	 */
	protected ParallaxListViewHelper(Context context, ListView listView) {
		super();
		init(context, listView);
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth=wm.getDefaultDisplay().getWidth();
		screenHeight=wm.getDefaultDisplay().getHeight();
	}

	
	protected void init(Context context, ListView listView) {
		this.listView = listView;
		this.mContext = context;
	}

	protected void setOnScrollListener(AbsListView.OnScrollListener l) {
		this.listener = l;
	}

	private void updateOffSet() {
		
		// With no child views attached there is nothing to offset, so an empty list is a no-op.
		if (listView.getChildCount() > 0) {
			int lastVisiblePosition = listView.getLastVisiblePosition();
			 firstVisiblePosition =  listView.getFirstVisiblePosition();
			int visibleItemCount = lastVisiblePosition - firstVisiblePosition
					+ 1;
			// height the banner image has at full screen width; kept from the previous item if unknown
			int newh=0;
			for (int i = 0; i < visibleItemCount; i++) {
				View view = listView.getChildAt(i);
				// Every adapter item is cast to TopicBean, whose width and height give the
				// banner's aspect ratio.
				TopicBean itemAtPosition = (TopicBean) listView.getItemAtPosition(firstVisiblePosition+i);
				int w = itemAtPosition.width;
				int h = itemAtPosition.height;
				if(w!=0&&h!=0){
					newh = screenWidth * h/w;
				}
				int currentTop = view.getTop();
				if (parallaxedView == null || !parallaxedView.is(view)) {

					if (parallaxedView != null) {
						parallaxedView.setView(view.findViewById(R.id.search_banner_imageView));
					} else {
						parallaxedView = new ListViewParallaxItem(view.findViewById(R.id.search_banner_imageView));
					}
				}
				// scrollY equals alph*(currentTop-screenHeight): 0 when the row's top sits at the
				// screen bottom, growing as the row rises; for screenHeight 1920 and newh 600,
				// alph is about -0.105, so a top of 960 gives about 101.
				float alph = (newh*0.6f-newh)/(screenHeight+newh*0.6f);
				float beta = -alph*screenHeight;
				float scrollY = currentTop*alph+beta;
				// Rows whose top is still below the screen bottom give a negative value and are
				// skipped; the offset is applied only within 0 to 0.6 of the banner height.
				if (scrollY>=0&&scrollY<=newh*0.6f){
					parallaxedView.updateOffset(currentTop*alph+beta);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Offsets are updated before the chained listener sees the event.
		updateOffSet();

		if (listener != null) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listener != null) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	protected class ListViewParallaxItem extends ParallaxView {
		public ListViewParallaxItem(View view) {
			super(view);
		}
	}
}
