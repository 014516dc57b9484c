package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame inside an ActiveIconView that holds the live icon view (a clock, a calendar, ...).
 * It is as large as the icon and centres the live view in it, so that the live icon lines up
 * with the plain icons of the grid.
 */
public class ThemedActiveIconContainer extends FrameLayout {

    public ThemedActiveIconContainer(Context context) {
        super(context);
    }

    public ThemedActiveIconContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedActiveIconContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LauncherAppState app = LauncherAppState.getInstance();
        if (app != null && app.getDynamicGrid() != null) {
            int size = app.getDynamicGrid().getDeviceProfile().iconSizePx;
            if (size > 0) {
                int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                super.onMeasure(spec, spec);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left;
        final int h = bottom - top;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int cl = (w - cw) / 2;
            int ct = (h - ch) / 2;
            child.layout(cl, ct, cl + cw, ct + ch);
        }
    }
}
