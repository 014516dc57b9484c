package com.lenovo.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of a given number of columns and rows (initData), row by row,
 * each cell the same width. Children past columns x rows are not shown. Used by the recent apps
 * panel of the home-screen gestures and by the share dialog.
 */
public class RecentAppView extends ViewGroup {

	private static final String TAG = "RecentAppView";

	private int mColumns = 1;
	private int mRows = 1;

	public RecentAppView(Context context) {
		super(context);
	}

	public RecentAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecentAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets the grid: columns per row and the number of rows shown. */
	public void initData(int columns, int rows) {
		mColumns = Math.max(1, columns);
		mRows = Math.max(1, rows);
		requestLayout();
	}

	private int shownCount() {
		return Math.min(getChildCount(), mColumns * mRows);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / mColumns);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int cellHeight = 0;
		int shown = shownCount();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i < shown) {
				child.measure(childWidthSpec, childHeightSpec);
				cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
			}
		}
		int usedRows = shown == 0 ? 0 : (shown + mColumns - 1) / mColumns;
		int height = getPaddingTop() + getPaddingBottom() + usedRows * cellHeight;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / mColumns);
		int cellHeight = 0;
		int shown = shownCount();
		for (int i = 0; i < shown; i++) {
			cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i >= shown) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int column = i % mColumns;
			int row = i / mColumns;
			int left = getPaddingLeft() + column * cellWidth;
			int top = getPaddingTop() + row * cellHeight;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred in its cell.
			int childLeft = left + (cellWidth - w) / 2;
			int childTop = top + (cellHeight - h) / 2;
			child.layout(childLeft, childTop, childLeft + w, childTop + h);
		}
	}
}
