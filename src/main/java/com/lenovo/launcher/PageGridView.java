package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The grid of search history results inside the search panel's scroll view. It is as tall as
 * all its rows, so the enclosing scroll view scrolls the results as one page with the rest of
 * the panel (a plain GridView in a ScrollView would show only one row).
 */
public class PageGridView extends GridView {

	public PageGridView(Context context) {
		super(context);
	}

	public PageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height makes the grid measure every row.
		int expanded = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expanded);
	}
}
