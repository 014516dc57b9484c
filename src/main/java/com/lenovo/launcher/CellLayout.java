package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of the home screen: a grid of countX by countY cells. Children live in a
 * ShortcutAndWidgetContainer and carry CellLayout.LayoutParams naming their cell and span. The
 * layout keeps an occupancy table (mOccupied) and a scratch table (mTmpOccupied) used while items
 * are reordered during a drag.
 */
public class CellLayout extends ViewGroup {
    static final String TAG = "CellLayout";

    static final int REORDER_ANIMATION_DURATION = 150;
    private static final int DEFAULT_COUNT_X = 4;
    private static final int DEFAULT_COUNT_Y = 4;
    /** The preview is a quarter of the page in each direction. */
    private static final float PREVIEW_SCALE = 0.25f;

    Launcher mLauncher;

    private int mCellWidth;
    private int mCellHeight;
    private int mFixedCellWidth = -1;
    private int mFixedCellHeight = -1;
    private int mWidthGap;
    private int mHeightGap;
    private int mCountX;
    private int mCountY;

    boolean[][] mOccupied;
    boolean[][] mTmpOccupied;
    private boolean[][] mSavedOccupied;

    ShortcutAndWidgetContainer mShortcutsAndWidgets;

    private boolean mItemPlacementDirty = false;
    private boolean mIsDragOverlapping = false;
    private boolean mDragging = false;
    private boolean mInvertIfRtl = false;

    private Drawable mNormalBackground;
    private Drawable mActiveBackground;
    private int mBackgroundAlpha = 0;

    private boolean mIsAddLayout = false;
    private ImageView mAddImage;
    private Bitmap mPreview;

    private final HashMap<LayoutParams, Animator> mReorderAnimators =
            new HashMap<LayoutParams, Animator>();
    private final int[] mTmpPoint = new int[2];

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pages draw their own background (the edit-mode panel), so drawing must stay on.
        setWillNotDraw(false);
        setClipToPadding(false);
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }

        DeviceProfile grid = getDeviceProfile();
        if (grid != null) {
            mCellWidth = grid.cellWidthPx;
            mCellHeight = grid.cellHeightPx;
            mCountX = grid.numColumns > 0 ? grid.numColumns : DEFAULT_COUNT_X;
            mCountY = grid.numRows > 0 ? grid.numRows : DEFAULT_COUNT_Y;
        } else {
            mCountX = DEFAULT_COUNT_X;
            mCountY = DEFAULT_COUNT_Y;
        }
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];

        final Resources res = getResources();
        mNormalBackground = res.getDrawable(R.drawable.cell_layout_bg_normal);
        mActiveBackground = res.getDrawable(R.drawable.cell_layout_bg_hover);

        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        // an icon's unread number sits on its corner, partly outside the icon's cell and, on the
        // first row, above the cells
        mShortcutsAndWidgets.setClipChildren(false);
        setClipChildren(false);
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        addView(mShortcutsAndWidgets);
    }

    private static DeviceProfile getDeviceProfile() {
        LauncherAppState app = LauncherAppState.getInstance();
        if (app == null || app.getDynamicGrid() == null) {
            return null;
        }
        return app.getDynamicGrid().getDeviceProfile();
    }

    // ---------------------------------------------------------------- grid and cell sizes

    public void setGridSize(int x, int y) {
        mCountX = Math.max(1, x);
        mCountY = Math.max(1, y);
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        mSavedOccupied = null;
        // Children already placed keep their cells if these are still inside the grid.
        final int count = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < count; i++) {
            markCellsAsOccupiedForView(mShortcutsAndWidgets.getChildAt(i));
        }
        mReorderAnimators.clear();
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        requestLayout();
    }

    public void setCellDimensions(int width, int height) {
        mFixedCellWidth = mCellWidth = width;
        mFixedCellHeight = mCellHeight = height;
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);
        requestLayout();
    }

    public void setInvertIfRtl(boolean invert) {
        mInvertIfRtl = invert;
        mShortcutsAndWidgets.setInvertIfRtl(invert);
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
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

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /** Number of items (shortcuts, folders, widgets) on this page. */
    public int getItemChildCount() {
        return mShortcutsAndWidgets.getChildCount();
    }

    public View getChildAt(int x, int y) {
        return mShortcutsAndWidgets.getChildAt(x, y);
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();

        int cellWidth = mFixedCellWidth > 0 ? mFixedCellWidth : defaultCellWidth();
        int cellHeight = mFixedCellHeight > 0 ? mFixedCellHeight : defaultCellHeight();
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = mCountX * cellWidth + hPadding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = mCountY * cellHeight + vPadding;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        width = Math.max(width, getSuggestedMinimumWidth());

        // A cell never grows past its share of the space; the rest is split into equal gaps.
        final int availWidth = Math.max(0, width - hPadding);
        final int availHeight = Math.max(0, height - vPadding);
        if (cellWidth <= 0 || cellWidth * mCountX > availWidth) {
            cellWidth = availWidth / mCountX;
        }
        if (cellHeight <= 0 || cellHeight * mCountY > availHeight) {
            cellHeight = availHeight / mCountY;
        }
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = mCountX > 1 ? (availWidth - mCountX * cellWidth) / (mCountX - 1) : 0;
        mHeightGap = mCountY > 1 ? (availHeight - mCountY * cellHeight) / (mCountY - 1) : 0;
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mCountX, mCountY);

        final int childWidthSpec = MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == mAddImage) {
                child.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(availHeight, MeasureSpec.AT_MOST));
            } else {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    private int defaultCellWidth() {
        DeviceProfile grid = getDeviceProfile();
        return grid != null ? grid.cellWidthPx : 0;
    }

    private int defaultCellHeight() {
        DeviceProfile grid = getDeviceProfile();
        return grid != null ? grid.cellHeightPx : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = r - l - getPaddingRight();
        final int bottom = b - t - getPaddingBottom();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == mAddImage) {
                // The "add page" image sits in the middle of the page.
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int cl = (left + right - w) / 2;
                int ct = (top + bottom - h) / 2;
                child.layout(cl, ct, cl + w, ct + h);
            } else {
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackgroundAlpha > 0) {
            Drawable bg = mIsDragOverlapping ? mActiveBackground : mNormalBackground;
            if (bg != null) {
                bg.setAlpha(mBackgroundAlpha);
                bg.setBounds(0, 0, getWidth(), getHeight());
                bg.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /** The panel drawn behind the page in edit mode; null draws nothing. */
    public void setNormalBackground(Drawable background) {
        mNormalBackground = background;
        invalidate();
    }

    /** 0 hides the page panel, 255 shows it fully. */
    public void setBackgroundAlpha(int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        if (mBackgroundAlpha != alpha) {
            mBackgroundAlpha = alpha;
            invalidate();
        }
    }

    public void setIsDragOverlapping(boolean isDragOverlapping) {
        if (mIsDragOverlapping != isDragOverlapping) {
            mIsDragOverlapping = isDragOverlapping;
            invalidate();
        }
    }

    public boolean getIsDragOverlapping() {
        return mIsDragOverlapping;
    }

    // ---------------------------------------------------------------- the "add page" page

    /** The last workspace page that only offers to add a new page. */
    public boolean isAddLayout() {
        return mIsAddLayout;
    }

    public void setAddLayout(boolean addLayout) {
        mIsAddLayout = addLayout;
        if (addLayout && mAddImage == null) {
            mAddImage = new ImageView(getContext());
            mAddImage.setImageResource(R.drawable.workspace_add_page);
            addView(mAddImage, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        if (mAddImage != null) {
            mAddImage.setVisibility(addLayout ? View.VISIBLE : View.GONE);
        }
    }

    public View getAddImage() {
        return mAddImage;
    }

    // ---------------------------------------------------------------- previews for the screen manager

    /**
     * Draws the page into a scaled bitmap for the screen manager. Each call draws afresh, so the
     * preview shows the page as it is now.
     */
    public Bitmap getPreview() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return mPreview;
        }
        int pw = Math.max(1, (int) (w * PREVIEW_SCALE));
        int ph = Math.max(1, (int) (h * PREVIEW_SCALE));
        Bitmap b;
        try {
            b = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getPreview out of memory", e);
            return null;
        }
        Canvas c = new Canvas(b);
        c.scale(PREVIEW_SCALE, PREVIEW_SCALE);
        c.translate(-getScrollX(), -getScrollY());
        mShortcutsAndWidgets.draw(c);
        c.setBitmap(null);
        mPreview = b;
        return b;
    }

    public void recycleDrawingCache() {
        if (mPreview != null && !mPreview.isRecycled()) {
            mPreview.recycle();
        }
        mPreview = null;
        mShortcutsAndWidgets.destroyDrawingCache();
    }

    /**
     * After the screen manager closes on this page, the items are shown again at full opacity and
     * laid out afresh.
     */
    public void updateViewContainerForScreenManageView() {
        mShortcutsAndWidgets.setVisibility(View.VISIBLE);
        mShortcutsAndWidgets.setAlpha(1f);
        mShortcutsAndWidgets.setScaleX(1f);
        mShortcutsAndWidgets.setScaleY(1f);
        mShortcutsAndWidgets.requestLayout();
        invalidate();
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        mShortcutsAndWidgets.setChildrenDrawnWithCacheEnabled(enabled);
    }

    // ---------------------------------------------------------------- adding and removing children

    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        final LayoutParams lp = params;
        // A child is accepted only when its whole span lies inside the grid.
        if (lp.cellX < 0 || lp.cellX > mCountX - 1 || lp.cellY < 0 || lp.cellY > mCountY - 1
                || lp.cellX + (lp.cellHSpan < 0 ? mCountX : lp.cellHSpan) > mCountX
                || lp.cellY + (lp.cellVSpan < 0 ? mCountY : lp.cellVSpan) > mCountY) {
            Log.w(TAG, "addViewToCellLayout: cell (" + lp.cellX + "," + lp.cellY
                    + ") outside " + mCountX + "x" + mCountY);
            return false;
        }
        if (lp.cellHSpan < 0) {
            lp.cellHSpan = mCountX;
        }
        if (lp.cellVSpan < 0) {
            lp.cellVSpan = mCountY;
        }
        if (child.getParent() != null) {
            Log.w(TAG, "addViewToCellLayout: child already has a parent");
            return false;
        }
        // A child that joins the page has no temporary placement yet.
        lp.tmpCellX = lp.cellX;
        lp.tmpCellY = lp.cellY;
        lp.isLockedToGrid = true;
        child.setId(childId);
        mShortcutsAndWidgets.addView(child, index, lp);
        if (markCells) {
            markCellsAsOccupiedForView(child);
        }
        return true;
    }

    @Override
    public void removeAllViews() {
        clearOccupiedCells();
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (mShortcutsAndWidgets.getChildCount() > 0) {
            clearOccupiedCells();
            mShortcutsAndWidgets.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        markCellsAsUnoccupiedForView(mShortcutsAndWidgets.getChildAt(index));
        mShortcutsAndWidgets.removeViewAt(index);
    }

    /** Removes the item whose cell is (x, y), if any. */
    public void removeViewAt(int x, int y) {
        View child = getChildAt(x, y);
        if (child != null) {
            removeView(child);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        for (int i = start; i < start + count; i++) {
            markCellsAsUnoccupiedForView(mShortcutsAndWidgets.getChildAt(i));
        }
        mShortcutsAndWidgets.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
            markCellsAsUnoccupiedForView(mShortcutsAndWidgets.getChildAt(i));
        }
        mShortcutsAndWidgets.removeViewsInLayout(start, count);
    }

    // ---------------------------------------------------------------- occupancy

    private void clearOccupiedCells() {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                mOccupied[x][y] = false;
            }
        }
    }

    public boolean isOccupied(int x, int y) {
        if (x >= 0 && x < mCountX && y >= 0 && y < mCountY) {
            return mOccupied[x][y];
        }
        throw new RuntimeException("Position exceeds the bound of this CellLayout");
    }

    public void markCellsAsOccupiedForView(View view) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, mOccupied, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, mOccupied, false);
    }

    /** Marks a span occupied without any child there, e.g. a cell promised to a pending item. */
    public void markCellsOccupied(int cellX, int cellY, int spanX, int spanY) {
        markCellsForView(cellX, cellY, spanX, spanY, mOccupied, true);
    }

    void markCellsForView(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied,
            boolean value) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    /** Keeps a copy of the occupancy so that trial placements can be undone. */
    public void saveOccupiedArray() {
        mSavedOccupied = new boolean[mCountX][mCountY];
        for (int x = 0; x < mCountX; x++) {
            System.arraycopy(mOccupied[x], 0, mSavedOccupied[x], 0, mCountY);
        }
    }

    public void restoreOccupiedArray() {
        if (mSavedOccupied == null) {
            return;
        }
        for (int x = 0; x < mCountX; x++) {
            System.arraycopy(mSavedOccupied[x], 0, mOccupied[x], 0, mCountY);
        }
        mSavedOccupied = null;
    }

    // ---------------------------------------------------------------- finding free cells

    /**
     * Finds the first vacant span in reading order (row by row, left to right). On success
     * cellXY holds its top-left cell.
     */
    private boolean findVacantCell(int[] cellXY, int spanX, int spanY, boolean[][] occupied) {
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                boolean available = true;
                for (int i = x; i < x + spanX && available; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        if (occupied[i][j]) {
                            available = false;
                            break;
                        }
                    }
                }
                if (available) {
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        return findVacantCell(cellXY, spanX, spanY, mOccupied);
    }

    public boolean getVacantCell(int[] vacant, int spanX, int spanY) {
        return findVacantCell(vacant, spanX, spanY, mOccupied);
    }

    /**
     * Like findCellForSpan, and the cells found are marked occupied at once, so that a run of
     * items placed one after another (between saveOccupiedArray and restoreOccupiedArray) each
     * gets its own cell. cellXY is left unchanged when nothing is free.
     */
    public void findCellForSpanExtra(int[] cellXY, int spanX, int spanY) {
        int[] found = new int[2];
        if (findVacantCell(found, spanX, spanY, mOccupied)) {
            markCellsForView(found[0], found[1], spanX, spanY, mOccupied, true);
            cellXY[0] = found[0];
            cellXY[1] = found[1];
        }
    }

    /**
     * The first free cell of the page, counting from the top-left, for an item that is dropped
     * on this page without a cell of its own (from a folder onto the page indicator).
     */
    public boolean findPreviousUnOccupiedCell(int[] cellXY, int spanX, int spanY) {
        return findVacantCell(cellXY, spanX, spanY, mOccupied);
    }

    // ---------------------------------------------------------------- cell and pixel maths

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Top-left pixel of a cell, in this layout's coordinates. */
    void cellToPoint(int cellX, int cellY, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        if (mInvertIfRtl && isRtl()) {
            cellX = mCountX - cellX - 1;
        }
        result[0] = hStartPadding + cellX * (mCellWidth + mWidthGap);
        result[1] = vStartPadding + cellY * (mCellHeight + mHeightGap);
    }

    /** Centre pixel of a cell, in this layout's coordinates. */
    void cellToCenterPoint(int cellX, int cellY, int[] result) {
        cellToPoint(cellX, cellY, result);
        result[0] += mCellWidth / 2;
        result[1] += mCellHeight / 2;
    }

    /** Cell under a pixel, clamped into the grid. */
    public void pointToCellExact(int x, int y, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        result[0] = (x - hStartPadding) / Math.max(1, mCellWidth + mWidthGap);
        result[1] = (y - vStartPadding) / Math.max(1, mCellHeight + mHeightGap);
        if (mInvertIfRtl && isRtl()) {
            result[0] = mCountX - result[0] - 1;
        }
        result[0] = Math.max(0, Math.min(mCountX - 1, result[0]));
        result[1] = Math.max(0, Math.min(mCountY - 1, result[1]));
    }

    /**
     * The top-left cell of the spanX by spanY area whose centre lies nearest to the pixel, over
     * the whole grid whether occupied or not (the caller reorders around it).
     */
    int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        final int[] bestXY = result != null ? result : new int[2];
        double bestDistance = Double.MAX_VALUE;
        bestXY[0] = -1;
        bestXY[1] = -1;
        final int spanWidth = spanX * mCellWidth + (spanX - 1) * mWidthGap;
        final int spanHeight = spanY * mCellHeight + (spanY - 1) * mHeightGap;
        final int[] point = mTmpPoint;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                cellToPoint(x, y, point);
                double dx = point[0] + spanWidth / 2.0 - pixelX;
                double dy = point[1] + spanHeight / 2.0 - pixelY;
                double distance = Math.hypot(dx, dy);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestXY[0] = x;
                    bestXY[1] = y;
                }
            }
        }
        return bestXY;
    }

    // ---------------------------------------------------------------- drag hooks

    void onDragEnter() {
        mDragging = true;
    }

    void onDragExit() {
        if (mDragging) {
            mDragging = false;
        }
        setIsDragOverlapping(false);
    }

    boolean isDragging() {
        return mDragging;
    }

    /** The dragged child leaves its cells free while it is being dragged. */
    public void prepareChildForDrag(View child) {
        markCellsAsUnoccupiedForView(child);
    }

    /** A child dropped back onto this page is laid out in its (new) cell. */
    void onDropChild(View child) {
        if (child != null) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.dropped = true;
            child.requestLayout();
        }
    }

    public void setUseTempCoords(boolean useTempCoords) {
        final int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutParams lp = (LayoutParams) mShortcutsAndWidgets.getChildAt(i).getLayoutParams();
            lp.useTmpCoords = useTempCoords;
        }
    }

    public boolean isItemPlacementDirty() {
        return mItemPlacementDirty;
    }

    public void setItemPlacementDirty(boolean dirty) {
        mItemPlacementDirty = dirty;
    }

    /**
     * Makes the temporary cells of a reorder permanent: the scratch occupancy becomes the real
     * one, every child's cell (and its ItemInfo) takes its temp cell, and the workspace saves the
     * changed positions.
     */
    public void commitTempPlacement() {
        for (int x = 0; x < mCountX; x++) {
            System.arraycopy(mTmpOccupied[x], 0, mOccupied[x], 0, mCountY);
        }
        final int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.cellX = lp.tmpCellX;
            lp.cellY = lp.tmpCellY;
            Object tag = child.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                if (info.cellX != lp.tmpCellX || info.cellY != lp.tmpCellY) {
                    info.requiresDbUpdate = true;
                }
                info.cellX = lp.tmpCellX;
                info.cellY = lp.tmpCellY;
                info.spanX = lp.cellHSpan;
                info.spanY = lp.cellVSpan;
            }
        }
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().updateItemLocationsInDatabase(this);
        }
    }

    /** Moves every child back from its temp cell to its committed cell. */
    void revertTempState() {
        if (!isItemPlacementDirty()) {
            return;
        }
        final int count = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY) {
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
                animateChildToPosition(child, lp.cellX, lp.cellY, REORDER_ANIMATION_DURATION, 0,
                        false, false);
            }
        }
        completeAndClearReorderHintAnimations();
        setItemPlacementDirty(false);
    }

    /** Ends the running reorder animations at once, so that every child sits in its cell. */
    public void completeAndClearReorderHintAnimations() {
        ArrayList<Animator> running = new ArrayList<Animator>(mReorderAnimators.values());
        mReorderAnimators.clear();
        for (Animator a : running) {
            a.end();
        }
    }

    /**
     * Moves a child to another cell, sliding it there. permanent changes its cell (and ItemInfo);
     * otherwise only its temp cell changes. adjustOccupied moves its mark in the occupancy table
     * (the real one when permanent, the scratch one otherwise). Returns false for a view that is
     * not a child of this page.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        final ShortcutAndWidgetContainer clc = getShortcutsAndWidgets();
        if (clc.indexOfChild(child) == -1) {
            return false;
        }
        if (cellX < 0 || cellX >= mCountX || cellY < 0 || cellY >= mCountY) {
            return false;
        }
        final boolean[][] occupied = permanent ? mOccupied : mTmpOccupied;
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final Object tag = child.getTag();

        Animator old = mReorderAnimators.remove(lp);
        if (old != null) {
            old.cancel();
        }

        // The slide starts where the child is drawn now.
        final boolean laidOut = child.getWidth() > 0 || child.getHeight() > 0;
        final int oldX = laidOut ? child.getLeft() : lp.x;
        final int oldY = laidOut ? child.getTop() : lp.y;
        if (adjustOccupied) {
            int fromX = permanent ? lp.cellX : lp.tmpCellX;
            int fromY = permanent ? lp.cellY : lp.tmpCellY;
            markCellsForView(fromX, fromY, lp.cellHSpan, lp.cellVSpan, occupied, false);
            markCellsForView(cellX, cellY, lp.cellHSpan, lp.cellVSpan, occupied, true);
        }
        lp.isLockedToGrid = true;
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
            if (tag instanceof ItemInfo) {
                ((ItemInfo) tag).cellX = cellX;
                ((ItemInfo) tag).cellY = cellY;
            }
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        clc.setupLp(lp);
        final int newX = clc.getChildLeft(lp);
        final int newY = clc.getChildTop(lp);
        if (duration <= 0 || !laidOut || (oldX == newX && oldY == newY)) {
            child.requestLayout();
            return true;
        }

        // While sliding the child is not locked to the grid and is placed at lp.x / lp.y.
        lp.isLockedToGrid = false;
        lp.x = oldX;
        lp.y = oldY;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        mReorderAnimators.put(lp, va);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                lp.x = (int) ((1 - r) * oldX + r * newX);
                lp.y = (int) ((1 - r) * oldY + r * newY);
                child.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide leaves the child to the animation that replaced it.
                if (!cancelled) {
                    lp.isLockedToGrid = true;
                    child.requestLayout();
                }
                if (mReorderAnimators.get(lp) == animation) {
                    mReorderAnimators.remove(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        va.setStartDelay(delay);
        va.start();
        return true;
    }

    // ---------------------------------------------------------------- layout params

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayout.LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayout.LayoutParams(0, 0, 1, 1);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** Horizontal cell of the top-left corner. */
        public int cellX;
        /** Vertical cell of the top-left corner. */
        public int cellY;
        /** Cells used during a reorder, before they are committed. */
        public int tmpCellX;
        public int tmpCellY;
        /** When true the child is placed by tmpCellX / tmpCellY. */
        public boolean useTmpCoords;
        public int cellHSpan;
        public int cellVSpan;
        /** False while the child slides and is placed by x / y instead of its cell. */
        public boolean isLockedToGrid = true;
        /** Set when the child was dropped here and still has to be laid out in its cell. */
        boolean dropped;
        public boolean canReorder = true;

        // X and y coordinates of the child in the ShortcutAndWidgetContainer.
        public int x;
        public int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.cellX = source.cellX;
            this.cellY = source.cellY;
            this.tmpCellX = source.tmpCellX;
            this.tmpCellY = source.tmpCellY;
            this.cellHSpan = source.cellHSpan;
            this.cellVSpan = source.cellVSpan;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.tmpCellX = cellX;
            this.tmpCellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /** Computes width, height, x and y from the cell (or temp cell) and the cell sizes. */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap,
                boolean invertHorizontally, int colCount) {
            if (isLockedToGrid) {
                final int myCellHSpan = cellHSpan;
                final int myCellVSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                if (invertHorizontally) {
                    myCellX = colCount - myCellX - cellHSpan;
                }
                width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap)
                        - leftMargin - rightMargin;
                height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap)
                        - topMargin - bottomMargin;
                x = myCellX * (cellWidth + widthGap) + leftMargin;
                y = myCellY * (cellHeight + heightGap) + topMargin;
            }
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    /** What is being dragged from a page: the view and where it came from. */
    public static final class CellInfo {
        View cell;
        int cellX = -1;
        int cellY = -1;
        int spanX;
        int spanY;
        long screenId;
        long container;

        CellInfo() {
        }

        CellInfo(View v, ItemInfo info) {
            cell = v;
            cellX = info.cellX;
            cellY = info.cellY;
            spanX = info.spanX;
            spanY = info.spanY;
            screenId = info.screenId;
            container = info.container;
        }

        @Override
        public String toString() {
            return "Cell[view=" + (cell == null ? "null" : cell.getClass())
                    + ", x=" + cellX + ", y=" + cellY + "]";
        }
    }
}
