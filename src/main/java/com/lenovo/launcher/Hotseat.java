package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The dock at the bottom of the home screen. It wraps one row of cells (the HotseatLayout child
 * R.id.layout), one cell per dock icon; an item's rank in the dock is its cell x.
 */
public class Hotseat extends FrameLayout {
    static final String TAG = "Hotseat";

    private CellLayout mContent;
    private Launcher mLauncher;
    private int mCellCountX;
    private int mCellCountY;
    private int mCellWidth;
    private int mCellHeight;

    /** Set while a menu covers the dock, so that touches do not reach the dock icons. */
    public boolean mShouldInterceptTouchEvent = false;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCellCountX = 4;
        mCellCountY = 1;
        LauncherAppState app = LauncherAppState.getInstance();
        if (app != null && app.getDynamicGrid() != null) {
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            if (grid.numHotseatIcons >= 1) {
                mCellCountX = (int) grid.numHotseatIcons;
            }
            mCellWidth = grid.hotseatCellWidthPx;
            mCellHeight = grid.hotseatCellHeightPx;
        }
    }

    public void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    public CellLayout getLayout() {
        return mContent;
    }

    /** Cell x of the dock item with the given rank. */
    public int getCellXFromOrder(int rank) {
        return rank;
    }

    /** Cell y of the dock item with the given rank: the dock is a single row. */
    public int getCellYFromOrder(int rank) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = (CellLayout) findViewById(R.id.layout);
        if (mContent == null) {
            Log.e(TAG, "the hotseat layout has no R.id.layout child");
            return;
        }
        mContent.setGridSize(mCellCountX, mCellCountY);
        // Dock cells have their own size; a cell larger than its share of the row is shrunk.
        if (mCellWidth > 0 && mCellHeight > 0) {
            mContent.setCellDimensions(mCellWidth, mCellHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mShouldInterceptTouchEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While intercepting, the touch is taken here and goes no further.
        return mShouldInterceptTouchEvent || super.onTouchEvent(event);
    }

    /** The dock item at a cell x (rank), or null. */
    public View getChildrenItem(int cellX) {
        if (mContent == null) {
            return null;
        }
        return mContent.getChildAt(cellX, 0);
    }

    /** Number of items in the dock. */
    public int getRealChildCount() {
        if (mContent == null) {
            return 0;
        }
        return mContent.getShortcutsAndWidgets().getChildCount();
    }

    /**
     * An item dragged out of a folder onto the dock: the dock view that was dragged is taken out
     * and the dock closes up around it.
     */
    public void dragViewOut(XFolder folder) {
        if (mContent instanceof HotseatLayout) {
            ((HotseatLayout) mContent).dragViewOut(folder);
        }
    }

    /** Saves the dock order in the folder history. */
    public void updateHistory() {
        if (mContent instanceof HotseatLayout) {
            ((HotseatLayout) mContent).updateHistory();
        }
    }
}
