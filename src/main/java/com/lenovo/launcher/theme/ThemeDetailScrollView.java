/*
 * Horizontal scroller that snaps to one preview page at a time. After each measure it rebuilds
 * snap offsets from the container's even-indexed children and scrolls back to the current page. On
 * release, a drag longer than an eighth of the view's width moves one page in the drag's
 * direction, and a shorter one returns to the current page.
 */
package com.lenovo.launcher.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class ThemeDetailScrollView extends HorizontalScrollView {
    private int subChildCount = 0;
    private ViewGroup mContainer = null;
    private int downX = 0;
    private int currentPage = 0; // 当前屏
    /**
     * Snap scroll offsets, one per measured preview, in child order; currentPage indexes into this
     * list.
     */
    private ArrayList<Integer> pointList = new ArrayList<Integer>();

    public ThemeDetailScrollView(Context context) {
        super(context);
        init();
    }

    public ThemeDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Offsets depend on laid-out child positions, so they are recomputed on every measure
        // before snapping back.
        initChilds();
        smoothScrollToCurrent();
    }

    public void initChilds() {
        mContainer = (ViewGroup) getChildAt(0);
        if (mContainer != null) {
            subChildCount = mContainer.getChildCount();
            pointList.clear();
            // Every second child is a preview; the others are spacers
            for (int i = 0; i < subChildCount; i += 2) {
                // Children not yet laid out have zero width and are skipped, so the list can be
                // empty before the first layout.
                if (mContainer.getChildAt(i).getWidth() > 0) {
                    // Each offset is the child's left edge minus a third of its width, e.g. a 600
                    // px preview at left 700 snaps to 500.
                    pointList.add(mContainer.getChildAt(i).getLeft() - mContainer.getChildAt(i).getWidth() / 3);
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) event.getX();
            return super.onTouchEvent(event);
        // Cancel is handled like a release, so an interrupted drag still snaps to a page.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // E.g. a 1080 px view needs more than 135 px of travel; a positive delta, a drag to
            // the right, goes to the previous page.
            if (Math.abs(event.getX() - downX) > getWidth() / 8.0) {
                if (event.getX() - downX > 0) {
                    smoothScrollToPrePage();
                } else {
                    smoothScrollToNextPage();
                }
            } else {
                smoothScrollToCurrent();
            }
            // Returning true without calling super on release skips the built-in fling, so only
            // the snap moves the view.
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void smoothScrollToCurrent() {
        // Guards against an empty list before any preview has been measured.
        if (!pointList.isEmpty()) {
            smoothScrollTo(pointList.get(currentPage), 0);
        }
    }

    private void smoothScrollToNextPage() {
        // Keeps currentPage within the list; at the last page a forward swipe does nothing.
        if (currentPage < pointList.size() - 1) {
            currentPage++;
            smoothScrollTo(pointList.get(currentPage), 0);
        }
    }

    private void smoothScrollToPrePage() {
        if (currentPage > 0) {
            currentPage--;
            smoothScrollTo(pointList.get(currentPage), 0);
        }
    }
}
