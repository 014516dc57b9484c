package com.lenovo.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid layout of the workspace's size, used to work out the pixel size of an n by m cell area
 * (for widget previews). It takes the grid and the cell size from the device profile; measuring
 * it with the workspace's size spreads the remaining space into gaps between the cells.
 */
public class PagedViewCellLayout extends ViewGroup {
    static final String TAG = "PagedViewCellLayout";

    private int mCellCountX;
    private int mCellCountY;
    private int mOriginalCellWidth;
    private int mOriginalCellHeight;
    private int mCellWidth;
    private int mCellHeight;
    private int mWidthGap;
    private int mHeightGap;

    public PagedViewCellLayout(Context context) {
        super(context);
        mCellCountX = 4;
        mCellCountY = 4;
        LauncherAppState app = LauncherAppState.getInstance();
        if (app != null && app.getDynamicGrid() != null) {
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            mOriginalCellWidth = grid.cellWidthPx;
            mOriginalCellHeight = grid.cellHeightPx;
            if (grid.numColumns > 0) {
                mCellCountX = grid.numColumns;
            }
            if (grid.numRows > 0) {
                mCellCountY = grid.numRows;
            }
        }
        mCellWidth = mOriginalCellWidth;
        mCellHeight = mOriginalCellHeight;
    }

    public void setGridSize(int x, int y) {
        mCellCountX = Math.max(1, x);
        mCellCountY = Math.max(1, y);
        requestLayout();
    }

    public int getCellCountX() {
        return mCellCountX;
    }

    public int getCellCountY() {
        return mCellCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSpecMode == MeasureSpec.UNSPECIFIED
                ? mCellCountX * mOriginalCellWidth + getPaddingLeft() + getPaddingRight()
                : widthSpecSize;
        int height = heightSpecMode == MeasureSpec.UNSPECIFIED
                ? mCellCountY * mOriginalCellHeight + getPaddingTop() + getPaddingBottom()
                : heightSpecSize;
        int availWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int availHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());

        mCellWidth = mOriginalCellWidth;
        mCellHeight = mOriginalCellHeight;
        if (mCellWidth <= 0 || mCellWidth * mCellCountX > availWidth) {
            mCellWidth = availWidth / mCellCountX;
        }
        if (mCellHeight <= 0 || mCellHeight * mCellCountY > availHeight) {
            mCellHeight = availHeight / mCellCountY;
        }
        mWidthGap = mCellCountX > 1 ? (availWidth - mCellCountX * mCellWidth) / (mCellCountX - 1) : 0;
        mHeightGap = mCellCountY > 1 ? (availHeight - mCellCountY * mCellHeight) / (mCellCountY - 1) : 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    /** Pixel width of an area hSpan cells wide, gaps between its cells included. */
    public int estimateCellWidth(int hSpan) {
        return hSpan * mCellWidth + Math.max(0, hSpan - 1) * mWidthGap;
    }

    /** Pixel height of an area vSpan cells high, gaps between its cells included. */
    public int estimateCellHeight(int vSpan) {
        return vSpan * mCellHeight + Math.max(0, vSpan - 1) * mHeightGap;
    }
}
