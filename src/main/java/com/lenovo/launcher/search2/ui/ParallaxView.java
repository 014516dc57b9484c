/*
 * Holds a weak reference to a view and, on request, sets the vertical scroll of the banner image
 * found through that view. is lets a caller check whether the wrapper already refers to a given
 * view before retargeting it with setView.
 */
package com.lenovo.launcher.search2.ui;

import android.view.View;

import com.lenovo.launcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxView {

	protected WeakReference<View> view;

	protected List<Integer> scrollDistances = new ArrayList<Integer>();

	public ParallaxView(View view) {
		this.view = new WeakReference<View>(view);
	}

	public boolean is(View v) {
		return v != null && view != null && view.get() != null
				&& view.get().equals(v);
	}

	
	public void updateOffset(float scrolledDistance) {
		View bannerView = view.get().findViewById(R.id.search_banner_imageView);
		if (bannerView != null)
			bannerView.setScrollY((int) scrolledDistance);
	}

	public void setView(View newView) {
		view = new WeakReference<View>(newView);
	}
	
}
