/*
 * Makes a GridView report the full height of all its rows when its parent leaves the height
 * unspecified, as a ScrollView does, so every item gets laid out.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView类，使内容全开，可以被scrollview承载正常显示
 */
public class FullShowGridView extends GridView {
    /**
     * 代表GridView垂直方向的间隔
     */
    private int mVerticalSpacing;

    public FullShowGridView(Context context) {
        super(context);
    }

    public FullShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullShowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // In this mode, super's measured height is taken as one row; the loop adds it once per
        // group of getNumColumns() items, plus spacing between rows. 7 items in 3 columns give 3
        // rows and 2 gaps, and an empty or missing adapter gives 0.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int totalHeight = 0;
            int totalItem = getAdapter() == null ? 0 : getAdapter().getCount();
            int columns = getNumColumns();
            for (int i = 0; i < totalItem; i += columns) {
                totalHeight += getMeasuredHeight();

                if ((i + columns) < totalItem) {
                    totalHeight += mVerticalSpacing;
                }
            }
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
    }
}
