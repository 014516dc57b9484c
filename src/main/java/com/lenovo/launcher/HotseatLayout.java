/*
 * Lays out a single-row hotseat whose icons are spread evenly across the width for however many
 * slots are currently shown, instead of using the parent grid's fixed columns.
 * caculateIconCenterCoord precomputes the left x of each slot for every slot count from 1 to
 * countX, and the coordinate overrides (getHotseatChildLeft, findNearestArea, cellToPoint,
 * cellToCenterPoint) read the array for the current temporary count. That count, mTmpCount, is
 * raised by addEmptyCell and makeAnEmptyCell, and lowered by removeEmptyCell, a delayed
 * ReorderAlarmListener or commitReorderState, with a requestLayout after each change so children
 * move to the new slot positions. mIsDragViewExternal records whether the current drag began on
 * one of this layout's children, and it decides between reverting, committing or only recounting.
 * Folder-removal and delete paths compact icons leftward, and updateHistory passes the final order
 * to the folder history.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HotseatLayout extends CellLayout {
    public static final String LOGTAG = "HotseatLayout";
    /**
     * Duration passed to every animateChildToPosition call made here.
     */
    private static final int REORDER_ANIMATION_DURATION = 150;

    /**
     * Widths used by the last caculateIconCenterCoord run; a call with the same cell width and
     * content width returns early, and countX is not part of that check.
     */
    private int mLastCellWidth;
    private int mLastContentWidth;
    /**
     * Slot positions keyed by slot count; entry n holds n points whose x is the left edge of each
     * slot, measured from the left padding. Only one of mPoints and mPointMap is filled, picked by
     * the runtime SDK check, so every reader repeats the same check.
     */
    public final LongSparseArray<Point[]> mPoints = new LongSparseArray<Point[]>();
    public final Map<Integer, Point[]> mPointMap = new HashMap<Integer, Point[]>();
    /**
     * True unless the drag in progress began on one of this layout's children: prepareChildForDrag
     * clears it and resetDragSourceTag sets it back.
     */
    private boolean mIsDragViewExternal = true;
    /**
     * Number of slots currently laid out, which can differ from the child count during a drag; a
     * value below 1 means unset, and getTmpCount then refills it from the child count.
     */
    private int mTmpCount = -1;
    /**
     * Slot count saved by removeEmptyCell before shrinking, restored by retrieveCellCount(true).
     */
    private int mLastTmpCount = -1;
    private static final int REORDER_TIMEOUT = 300;
    /**
     * Delays the leftward shift after an internal drag leaves its slot by REORDER_TIMEOUT;
     * commitReorderState, itemToOriginalPosition and an internal drop in onDropChild cancel it.
     */
    private final Alarm mReorderAlarm = new Alarm();
    /**
     * Set by setFolderReplaced and read by the next removeView of a folder view; -1 means nothing
     * is pending. removeView itself sets it to REMOVE_FOLDER, which triggers the delete-target
     * compaction in the same call, and then resets it to -1.
     */
    private int mFolderRemoveFlag = -1;
    private static final int REMOVE_FOLDER = 0;
    private static final int REPLACE_FOLDER_WITH_ITEM = 1;
    private static final int REMOVE_FOLDER_NOCHILD=2;

    /**
     * Direction for animateItemsToIndex: LEFT moves icons right of the index one slot left to
     * close a gap, and RIGHT moves icons at or past the index one slot right to open one.
     */
    private static final int ORIENTATION_LEFT = -1;
    private static final int ORIENTATION_RIGHT = 1;

    public HotseatLayout(Context context) {
        super(context);
        setNormalBackground(null);
    }

    public HotseatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNormalBackground(null);
    }

    public HotseatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNormalBackground(null);
    }

    // 计算hotseat上不同个数 icon的位置
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void caculateIconCenterCoord(int countX, int contentWidth) {
        // With the spec hotseat enabled, the slot width comes from RowLayout rather than from this
        // layout, so both the cache check and all spacing use that width.
        int cellWidthTmp = this.getCellWidth();
        if(RowLayout.getInstance().isUseSpecHotseat()){
            cellWidthTmp = RowLayout.getInstance().getCellWidth();
        }
        if (mLastCellWidth == cellWidthTmp && mLastContentWidth == contentWidth) {
            return;
        }
        mLastCellWidth = cellWidthTmp;
        mLastContentWidth = contentWidth;
        final int cellWidth = cellWidthTmp;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // In effect this always empties the table before it is refilled, so entries for counts
            // above a smaller countX do not survive.
            if ((contentWidth <= 0) || (cellWidth <= 0) || (mPoints.size() > 0)) {
                mPoints.clear();
            }
        } else {
            if ((contentWidth <= 0) || (cellWidth <= 0) || (mPointMap.size() > 0)) {
                mPointMap.clear();
            }
        }

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        final int iconSize = grid.iconSizePx;
        // For example, cellWidth 200 and iconSize 120 give 40 on each side.
        int iconHalfDx = (cellWidth-iconSize)/2;//外接矩阵与icon边长的偏移距离

        Log.i(LOGTAG, "contentWidth = " + contentWidth + "  cellWidth = " + cellWidth);
        int firstp = 0;
        int lastp = 0;

        // Counts run upward so that the count-4 pass has set firstp and lastp before the count-5
        // special case reads them; with countX below 4 both stay 0.
        for (int count = 1; count <= countX; count++) {
            int dx = 0;
            final Point[] points = new Point[count];
            // Spreads count slots with count+1 equal gaps, so count*cellWidth + (count+1)*dx
            // equals contentWidth up to integer rounding. For contentWidth 1000, cellWidth 200 and
            // count 3: dx = 1200/4 - 200 = 100, slots start at 100, 400 and 700, and the last one
            // ends at 900.
            dx = (contentWidth + cellWidth) / (count + 1) - cellWidth;//边距
            for (int i = 0; i < count; i++) {
                points[i] = new Point();
                int x = cellWidth * i + (i + 1) * dx;
                // The first and last positions of the four-slot layout become the outer anchors of
                // the five-slot layout below; for contentWidth 1000 and cellWidth 200 they are 40
                // and 760.
                if(count == 4 && (i == 0 || i == 3)){
                    if(i == 0){
                        firstp = x;
                    }
                    if(i == 3){
                        lastp = x;
                    }
                }
                // Five slots on the spec hotseat are spread between the four-slot anchors instead:
                // the first at firstp, the last at lastp, each step being cellWidth - 2*iconHalfDx
                // + beDix, about one icon plus one gap. Each iteration rebuilds the whole chain
                // but stores only points[i]. With firstp 40, lastp 760, cellWidth 200 and iconSize
                // 120: beDix = (600 - 360)/4 = 60 and the step is 180, giving 40, 220, 400, 580,
                // 760.
                if(count == 5 && RowLayout.getInstance().isUseSpecHotseat()){
                    x = firstp;
                    if(i == 0){
                        points[0].set(x, 0);//Icon的摆放起点
                    }
                    int beDix = lastp - firstp - iconSize;
                    beDix = (beDix - 3*iconSize)/4;//两个icon之间的空隙
                    x = firstp + cellWidth-iconHalfDx + beDix - iconHalfDx;
                    if(i == 1){
                        points[1].set(x, 0);//Icon的摆放起点
                    }
                    x = x + cellWidth-iconHalfDx + beDix - iconHalfDx;
                    if(i == 2){
                        points[2].set(x, 0);//Icon的摆放起点
                    }
                    x = x + cellWidth-iconHalfDx + beDix - iconHalfDx;
                    if(i == 3){
                        points[3].set(x, 0);//Icon的摆放起点
                    }
                    x = lastp;
                    if(i == 4){
                        points[4].set(x, 0);//Icon的摆放起点
                    }
                    Log.i(LOGTAG, "The " + i
                          + " x-coordinate of "+"inininin");
                } else {
                    Log.i(LOGTAG, "The " + i + " x-coordinate of "+ count +" is : " + x);
                    points[i].set(x, 0);//Icon的摆放起点
                }
            }

            // Stored under the slot count, the key every reader looks up through getTmpCount().
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mPoints.put(count, points);
            } else {
                mPointMap.put(count, points);
            }
        }
    }

    /**
     * Returns a child's left x from the slot table for the current slot count, falling back to
     * lp.x when no matching entry exists; children not locked to the grid keep their own x.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getHotseatChildLeft(ShortcutAndWidgetContainer children,LayoutParams lp, int countX) {
        if (!lp.isLockedToGrid) {
            Log.i(LOGTAG, "getHotseatChildLeft, params.isLockedToGrid is false!!");
            return lp.getX();
        }

        // getTmpCount returns 0 only when there are no children; the full countX is then used as
        // the slot count.
        if (getTmpCount() < 1) {
            setTmpCount(countX);
        }
        int realCount = getTmpCount();
        int cellX;
        // During a reorder, the temporary column decides where the child is drawn.
        if (lp.useTmpCoords) {
            cellX = lp.tmpCellX;
        } else {
            cellX = lp.cellX;
        }

        View child = children.getChildAt(lp.cellX, lp.cellY);
        // A hidden child that is the view being dragged is placed by its committed column within
        // the full countX layout, not by the temporary count.
        if (child != null && child.getVisibility() != View.VISIBLE) {
            final CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
            if ((dragInfo != null) && (dragInfo.cell == child)) {
                // GONE, only when Add icon(showFolderAccept).
                // lp.cellX is right dropping point.
                realCount = countX;
                cellX = lp.cellX;
                Log.i(LOGTAG, "NOT VISIBLE <F6><F6><F6><F6><F6><F6><F6><F6><F6>");
                this.dumpChild(child);
            }
        }

        Point[] points = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            points = mPoints.get(realCount);
        } else {
            points = mPointMap.get(realCount);
        }
        // Guards against both a count that was never computed and a column beyond that count; for
        // example, tmpCellX 3 with a count of 3 has no slot and falls back.
        if ((points != null) && (points.length > cellX)) {
            return points[cellX].x;
        } else {
            Log.w(LOGTAG, "get error x-coordinate, return default value." + cellX + " / " + getTmpCount());
            this.dumpState();
            return lp.x;
        }
    }

    /**
     * Rows are not remapped; the parent's y is used unchanged.
     */
    public int getHotseatChildTop(LayoutParams lp, int countX) {
        return lp.y;
    }

    /**
     * Marks the drag as starting inside this hotseat, so later drag callbacks commit or revert the
     * temporary layout rather than only recounting.
     */
    @Override
    public void prepareChildForDrag(View child) {
        super.prepareChildForDrag(child);
        Log.i(LOGTAG, "prepareChildForDrag, set FLAG ~~~");
        mIsDragViewExternal = false;
    }

    /**
     * Only a cancelled internal drag reverts the temporary layout; the relayout runs in every case
     * so children settle on the slot positions for the current count.
     */
    public void onDragEnd() {
        final int countX = this.getTmpCount();
        Log.i(LOGTAG, "onDragEnd, count === " + countX);

        if (!mIsDragViewExternal) {
            final boolean isCanceled = mLauncher.getDragController().isDragCanceled();
            Log.i(LOGTAG, "onDragEnd, isCanceled === " + isCanceled);

            if (isCanceled) {
                this.revertTempState();
            }
        }
        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        children.requestLayout();
    }

    /**
     * Counterpart of prepareChildForDrag: makes the next drag count as external again.
     */
    public void resetDragSourceTag() {
        Log.i(LOGTAG, "resetDragSourceTag, REset FLAG ~~~");
        mIsDragViewExternal = true;
    }

    @Override
    void onDragEnter() {
        super.onDragEnter();
    }

    @Override
    void onDragExit() {
        // Leaving the hotseat during a live drag shrinks the slot count to the children other than
        // the dragged one; a cancelled drag leaves the count unchanged.
        super.onDragExit();
        boolean bCancelled = mLauncher.getDragController().isDragCanceled();
        if (!bCancelled) {
            this.removeEmptyCell(true);
        }
    }

    @Override
    void onDropChild(View child) {
        // Cancels any pending delayed left shift when the drop ends an internal drag, then asks
        // the hotseat to update its history.
        super.onDropChild(child);
        Log.i(LOGTAG, "onDropChild~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + mIsDragViewExternal);

        if (!mIsDragViewExternal) {
            mReorderAlarm.cancelAlarm();
        }
        mLauncher.getHotseat().updateHistory();
    }

    /**
     * Picks the first slot whose right edge (slot x + left padding + cellWidth) lies past pixelX,
     * always in row 0; spans and pixelY are ignored. With slots at 100, 400 and 700, zero padding
     * and cellWidth 200, pixelX 350 falls in the gap and maps to slot 1, while 950 maps to the
     * last slot, 2. If children is null, the result array is returned as passed.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        final int[] bestXY;
        if (result != null) {
            bestXY = result;
        } else {
            bestXY = new int[2];
        }

        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        if (children != null) {
            int countX = getTmpCount();
            // A count of zero means an empty hotseat, where the only target is cell (0,0).
            if (countX == 0) {
                bestXY[0] = 0;
                bestXY[1] = 0;
                return bestXY;
            }
            final int cellWidth = this.getCellWidth();
            final Point[] points;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                points = mPoints.get(getTmpCount());
            } else {
                points = mPointMap.get(getTmpCount());
            }
            final int hStartPadding = this.getPaddingLeft();
            boolean get = false;
            for (int i = 0; i < points.length; i++) {
                int startX = points[i].x + hStartPadding;
                int endX = startX + cellWidth;

                if (pixelX < endX) {
                    bestXY[0] = i;
                    bestXY[1] = 0;
                    get = true;
                    break;
                }
            }

            // beyond the last point, snap to the last cell
            if(!get){
                bestXY[0] = points.length - 1;
                bestXY[1] = 0;
            }
        }
        return bestXY;
    }

    /**
     * Keeps the parent's y and replaces x with the slot's center: slot x + left padding + half of
     * cellWidth. With no slot entry for cellX, the parent's result stands and the state is logged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void cellToCenterPoint(int cellX, int cellY, int[] result) {
        super.cellToCenterPoint(cellX, cellY, result);
        final Point[] points;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            points = mPoints.get(getTmpCount());
        } else {
            points = mPointMap.get(getTmpCount());
        }

        if ((points == null) || (cellX >= points.length)) {
            Log.w(LOGTAG, "cellToCenterPoint~~~~warning");
            Log.w(LOGTAG, "cellX == " + cellX + "  points.length ==" + (points == null ? 0 : points.length));
            this.dumpState();
            return;
        }
        final int xPadding = this.getPaddingLeft();
        int width = this.getCellWidth();
        result[0] = points[cellX].x + xPadding + width / 2;
    }

    /**
     * Like cellToCenterPoint but gives the slot's left edge, so a slot at x 400 with padding 16
     * yields 416.
     */
    @Override
    void cellToPoint(int cellX, int cellY, int[] result) {
        super.cellToPoint(cellX, cellY, result);
        final Point[] points;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            points = mPoints.get(getTmpCount());
        } else {
            points = mPointMap.get(getTmpCount());
        }

        if ((points == null) || (cellX >= points.length)) {
            Log.w(LOGTAG, "cellToPoint~~~~WARNING");
            Log.i(LOGTAG, "cellX == " + cellX + "  points.length ==" + (points == null ? 0 : points.length));
            this.dumpState();
            return;
        }
        final int xPadding = this.getPaddingLeft();
        result[0] = points[cellX].x + xPadding;
    }

    /**
     * An internal drag whose slot count no longer matches the child count does not revert: it
     * commits the temporary columns when placement is dirty and the drag completed, and otherwise
     * leaves them. In every other case, an external drag with dirty placement first resets the
     * count to the child count, and then the parent revert runs.
     */
    @Override
    void revertTempState() {
        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        boolean sameCount = this.getTmpCount() == children.getChildCount();
        if (!mIsDragViewExternal && !sameCount) {
            final boolean bCompleted = mLauncher.getDragController().isDragCompleted();
            final boolean bCommit = isItemPlacementDirty() && bCompleted;
            Log.i(LOGTAG, "revertTempState .. needCommit .." + bCommit);
            if (bCommit) {
                this.commitTempPlacement();
                completeAndClearReorderHintAnimations();
                setItemPlacementDirty(false);
                setUseTempCoords(false);
            }
        } else {
            if (mIsDragViewExternal && isItemPlacementDirty()) {
                this.setTmpCount(children.getChildCount());
                children.requestLayout();
            }
            super.revertTempState();
        }
    }

    @Override
    public void removeView(View view) {
        // After the parent removes the view, follow-up depends on the tag: a pending
        // REMOVE_FOLDER_NOCHILD runs reorderAllIcons, a replaced folder needs nothing more, a
        // plain shortcut dropped on XDeleteDropTarget closes its gap through commitReorderState,
        // and other shortcut item types compact only on screen when the workspace asks for it.
        super.removeView(view);
        if(null!=mLauncher){
            mLauncher.getTextShadowsHelper().forceAutoFitHotseatShadows();
        }
        Log.i(LOGTAG, "removeView, " + view.getTag());
        // Every folder removal leaves the flag at REMOVE_FOLDER, which makes the block below run
        // in this same call.
        if (view.getTag() instanceof FolderInfo) {
            if (mFolderRemoveFlag == REMOVE_FOLDER_NOCHILD) {
                Log.i(LOGTAG, "removeView ~~ folder has no child.");
                reorderAllIcons();
            }else if( mFolderRemoveFlag == REPLACE_FOLDER_WITH_ITEM){
                Log.i(LOGTAG, "removeView ~~ replace folder, do nothing.");
            }

            mFolderRemoveFlag = REMOVE_FOLDER;
        } else if (view.getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                if ((mLauncher != null) && (mLauncher.getDragController().getLastDropTarget() instanceof XDeleteDropTarget)) {
                    CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
                    this.commitReorderState(dragInfo.cell);
                }
            } else {
                if ((mLauncher != null) && (mLauncher.getWorkspace() != null)
                        && mLauncher.getWorkspace().isRefreshHotseatLayout()) {
                    this.reorderAllIconsJustUI();
                }
            }
        }


        // Reached only right after a folder removal: if the last drop target was XDeleteDropTarget
        // and the drag did not start in an XFolder, icons are compacted on screen; the flag is
        // then cleared for the next removal.
        if(mFolderRemoveFlag == REMOVE_FOLDER){
            DragController dragController = mLauncher.getDragController();
            DropTarget lastDropTarget = dragController.getLastDropTarget();
            if(lastDropTarget instanceof XDeleteDropTarget && dragController !=null &&
                    dragController.getDragObject() != null){
                if(!(dragController.getDragObject().dragSource instanceof XFolder)){
                    reorderAllIconsJustUI();
                }
            }
            mFolderRemoveFlag = -1;
        }
    }

    /**
     * Lazily fills an unset count from the child count and clamps a count above countX down to it.
     * With no children it returns 0 and leaves the field at 0, so it is refilled on every call.
     */
    public int getTmpCount() {
        int countX = this.getCountX();
        if (mTmpCount < 1) {
            final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
            mTmpCount = children.getChildCount();
        } else if (mTmpCount > countX) {
            mTmpCount = countX;
        }

        return mTmpCount;
    }

    /**
     * Clamps only from above: 7 with countX 5 stores 5, while 0 or negative values are stored as
     * given and read back as unset by getTmpCount. Returns the stored value.
     */
    private int setTmpCount(int count) {
        int countX = this.getCountX();
        int realCount = count;
        if (count > countX) {
            realCount = countX;
        }
        mTmpCount = realCount;
        return mTmpCount;
    }

    /**
     * Adds a slot for an icon arriving from outside: with 3 children, an external drag sets the
     * count to 4, so children re-lay out on the four-slot positions. An internal drag's icon is
     * still a child, so the count stays at the child count and the temporary columns are dropped
     * and reverted.
     */
    public void addEmptyCell() {
        final int oldCount = this.getTmpCount();

        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int count = children.getChildCount();
        if (mIsDragViewExternal) {
            count++;
        }
        this.setTmpCount(count);
        Log.i(LOGTAG, "add empty cell : " + count + " VS " + oldCount);

        if (!mIsDragViewExternal) {
            this.setUseTempCoords(false);
            this.revertTempState();
        }

        if (oldCount != count) {
            children.requestLayout();
        }
    }

    public void removeEmptyCell(boolean draging) {
        // Saved for retrieveCellCount(true) before the count can shrink.
        mLastTmpCount = this.getTmpCount();

        // Differs from the saved count when the dragged icon, still a child here, is excluded;
        // reorderRightIcon then applies the smaller count.
        final int newCount = this.getVisibleChildCount(draging);
        Log.i(LOGTAG, "remove empty cell : " + newCount + " : " + mLastTmpCount);
        if (mLastTmpCount != newCount) {
            this.reorderRightIcon(newCount);
        }
    }

    /**
     * Counts children, skipping the view being dragged when draging is true and drag info exists;
     * for example, 4 children while one of them is dragged gives 3.
     */
    private int getVisibleChildCount(boolean draging) {
        int count = 0;
        int realCount = 0;
        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();

        final CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
        count = children.getChildCount();
        if ((null == dragInfo) || !draging) {
            realCount = count;
        } else {
            // skip the view being dragged
            for (int i = 0; i < count; i++) {
                View child = children.getChildAt(i);
                if (child == dragInfo.cell) {
                     continue;
                }

                realCount += 1;
            }
        }

        return realCount;
    }

    /**
     * Re-grows the slot count after removeEmptyCell: addToFolder restores the saved count, and
     * otherwise the count is the children other than the dragged one plus one free slot.
     */
    public void retrieveCellCount(boolean addToFolder) {
        final int oldCount = this.getTmpCount();
        int count = 0;
        if (addToFolder) {
            count = this.setTmpCount(mLastTmpCount);
        } else {
            count = this.setTmpCount(this.getVisibleChildCount(true) + 1);
        }
        Log.i(LOGTAG, "retrieve cell count == " + oldCount + "  vs " + count);

        if (oldCount != count) {
            ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
            children.requestLayout();
        }
    }

    /**
     * For an internal drag whose icon is not in the last column, icons to its right shift left
     * into its column after REORDER_TIMEOUT, committed at once if the drag has completed;
     * otherwise the count is set directly and the row re-laid out. For example, with children in
     * columns 0 to 3, dragging column 1 out gives count 3, and after the delay columns 2 and 3
     * move to 1 and 2.
     */
    private void reorderRightIcon(int count) {
        Log.i(LOGTAG, "reorderRightIcon .. mIsDragViewExternal ==" + mIsDragViewExternal);
        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        if (!mIsDragViewExternal) {
            // find the index of the dragged view
            int childCount = children.getChildCount();
            int goneIndex = -1;
            CellLayout.LayoutParams lp = null;
            View child = null;
            CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
            for (int i = 0; i < childCount; i++) {
                child = children.getChildAt(i);
                // goneIndex stays -1 when the dragged view is not a child here, and that case
                // falls through to a plain recount.
                if ((dragInfo != null) && (child == dragInfo.cell)) {
                    lp = (LayoutParams) child.getLayoutParams();
                    goneIndex = lp.cellX;
                    break;
                }
            }


            Log.i(LOGTAG, "reorderRightIcon goneIndex ==" + goneIndex + " , count = " + childCount);
            if ((-1 != goneIndex) && (goneIndex != childCount - 1)) {
                int mode = 0;
                if (!mIsDragViewExternal) {
                    final boolean bCompleted = mLauncher.getDragController().isDragCompleted();
                    Log.i(LOGTAG, "<F5><F5><F5><F5><F5><F5><F5><F5>");
                    Log.i(LOGTAG, "reorderRightIcon .. isCompleted ==" + bCompleted);
                    if (bCompleted) {
                        mode = 1;
                    }
                }
                // not remove right latest one.
                ReorderAlarmListener listener = new ReorderAlarmListener(goneIndex, child, count, mode);
                mReorderAlarm.setOnAlarmListener(listener);
                mReorderAlarm.setAlarm(REORDER_TIMEOUT);
            } else {
                this.setTmpCount(count);
                children.requestLayout();
            }
        } else {
            // don't need to reorder, only for updating the count.
            this.setTmpCount(count);
            children.requestLayout();
        }
    }

    /**
     * Rebuilds the temporary occupancy grid and gives every child except dragView a tmpCellX. LEFT
     * lowers columns above dragIndex by one, RIGHT raises columns at or above it by one, and
     * anything else keeps its column. With children in 0, 1 and 2 and RIGHT at index 1, the result
     * is 0, 2, 3, leaving column 1 free.
     */
    private void animateItemsToIndex(int dragIndex, View dragView, int orientation) {
        final ShortcutAndWidgetContainer container = this.getShortcutsAndWidgets();
        int childCount = container.getChildCount();
        boolean[][] occupied = mTmpOccupied;
        // Clearing the whole grid first means only positions marked in this pass count as taken.
        for (int i = 0; i < this.getCountX(); i++) {
            for (int j = 0; j < this.getCountY(); j++) {
                occupied[i][j] = false;
            }
        }
        View child = null;
        LayoutParams lp = null;
        for (int i = 0; i < childCount; i++) {
            child = container.getChildAt(i);
            if (child == dragView) {
                continue;
            }
            lp = (LayoutParams) child.getLayoutParams();
            if(ORIENTATION_LEFT == orientation && lp.cellX > dragIndex){
                int newTmpCellX = lp.cellX - 1;
                lp.tmpCellX = newTmpCellX;
                Log.i(LOGTAG, "animateItemsToDragIndex . from " + lp.cellX + " to " + newTmpCellX);
                animateChildToPosition(child, newTmpCellX, lp.cellY, REORDER_ANIMATION_DURATION, 0, false, false);
                markCellsForView(newTmpCellX, lp.cellY, 1, 1, occupied, true);
            }else if (ORIENTATION_RIGHT == orientation && lp.cellX >= dragIndex) {
                int newTmpCellX = lp.cellX + 1;
                lp.tmpCellX = newTmpCellX;
                Log.i(LOGTAG, "animateItemsToDragIndex . from " + lp.cellX + " to " + newTmpCellX);
                animateChildToPosition(child, newTmpCellX, lp.cellY,
                            REORDER_ANIMATION_DURATION, 0, false, false);
                markCellsForView(newTmpCellX, lp.cellY, 1, 1, occupied, true);
            } else {
                // not has change , but add flag
                lp.tmpCellX = lp.cellX;
                markCellsForView(lp.cellX, lp.cellY, 1, 1, occupied, true);
            }
        }
    }

    /**
     * Holds a reorder to run later: when the alarm fires it sets the slot count and shifts icons
     * left over dragIndex, committing them when mode is 1.
     */
    class ReorderAlarmListener implements OnAlarmListener {
        int dragIndex;
        View child;
        int childCount;
        int mode;

        public ReorderAlarmListener(int index, View view, int count, int mode) {
            this.dragIndex = index;
            this.child = view;
            this.childCount = count;
            this.mode = mode;
            Log.i(LOGTAG, "ReorderAlarmListener dragIndex = " + index + "  mode = " + mode);
        }

        @Override
        public void onAlarm(Alarm alarm) {
            HotseatLayout.this.setTmpCount(this.childCount);
            HotseatLayout.this.createReorder(dragIndex, child, mode, -1);
        }
    }

    /**
     * Logs, at verbose level, each child's title, visibility, and committed and temporary cells;
     * called where a slot lookup fails and after every reorder.
     */
    private void dumpState() {
        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();

        int count = children.getChildCount();
        Log.v(LOGTAG, "container  childCount ~~~~~ " + count);
        View child = null;

        for (int i = 0; i < count; i++) {
            child = children.getChildAt(i);
            Log.v(LOGTAG, "index : " + i);
            this.dumpChild(child);
        }
    }

    private void dumpChild(View child) {
        Object obj = child.getTag();
        ItemInfo itemInfo = null;
        if (obj instanceof ItemInfo) {
            itemInfo = (ItemInfo) obj;
            Log.v(LOGTAG, "child  title : " + itemInfo.title);
        }
        Log.v(LOGTAG, "child's visibility : " + child.getVisibility());
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Log.v(LOGTAG, "cell == (" + lp.cellX + " , " + lp.cellY + ")");
        Log.v(LOGTAG, "useTmpCoords == " + lp.useTmpCoords);
        Log.v(LOGTAG, "tmpCell == (" + lp.tmpCellX + " , " + lp.tmpCellY + ")");
    }

    // for single drop
    public void commitReorderState(View view) {
        // Acts only for a drag that began here: it cancels the delayed shift, sets the count to
        // the children minus the dragged one while the drag is still incomplete (all children once
        // completed), and immediately shifts and commits the icons right of view's column one step
        // left.
        Log.v(LOGTAG, "commitReorderState : " + mIsDragViewExternal);
        if (mIsDragViewExternal) {
            return;
        }
        mReorderAlarm.cancelAlarm();

        boolean bCompleted = mLauncher.getDragController().isDragCompleted();
        Log.i(LOGTAG, "commitReorderState ~~ isCompleted == " + bCompleted);
        this.setTmpCount(this.getVisibleChildCount(!bCompleted));

        CellLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        Log.i(LOGTAG, "commitReorderState ~~ cellX == " + lp.cellX);
        Log.i(LOGTAG, "commitReorderState ~~ tmpCount == " + this.getTmpCount());

        createReorder(lp.cellX, view, 1, -1);
    }

    /**
     * Turns on temporary coordinates and dirty placement, then computes the new temporary columns.
     * Mode 1 commits them and clears both flags; any other mode leaves the temporary layout for a
     * later revert or commit.
     */
    private void createReorder(int dragIndex, View dragView, int mode, int orientation) {
        setUseTempCoords(true);
        setItemPlacementDirty(true);
        Log.i(LOGTAG, "createReorder mode = " + mode);
        animateItemsToIndex(dragIndex, dragView, orientation);
        dumpState();
        if (mode == 1) {
            this.commitTempPlacement();
            completeAndClearReorderHintAnimations();
            setItemPlacementDirty(false);
            setUseTempCoords(false);
        }
    }

    //reorder icon and item
    public void reorderAllIcons(){
        // Compacts row 0 leftward. Each pass finds the first free cell from start, moves the
        // nearest icon to its right into it, flags that item for a database update and resumes
        // just past the filled cell; start rises every pass, so the loop ends. For example, icons
        // at 0 and 3 with countX 5 move the icon from 3 to 1. The flagged items go to the
        // workspace's updateItemLocationsInDatabase.
        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();

        int childCount = children.getChildCount();
        Log.i(LOGTAG, "removeInvalidCell childCount = " + childCount);
        int countX = this.getCountX();

        int start = 0;

        while (start < countX) {

            boolean isOccupied = false;
            int vacantCell = -1;

            for (int i = start; i < countX; i++) {
                isOccupied = isOccupied(i, 0);
                if (!isOccupied) {
                    vacantCell = i;
                    break;
                }
            }
            if (vacantCell == -1) {
                Log.i(LOGTAG, "All cell occupied .");
                break;
            }

            View temp = null;
            for (int i = vacantCell + 1; i < countX; i++) {
                temp = children.getChildAt(i, 0);
                if (temp != null) {
                    break;
                }
            }

            if (temp == null) {
                Log.i(LOGTAG, "All icons on the right spot .");
                break;
            }

            final ItemInfo info = (ItemInfo) temp.getTag();
            Log.i(LOGTAG, "info.cellX = " + info.cellX + "    vacant cell == " + vacantCell);
            animateChildToPosition(temp, vacantCell, 0, REORDER_ANIMATION_DURATION,
                    0, true, true);
            info.requiresDbUpdate = true;

            start = vacantCell + 1;
        }

        mLauncher.getWorkspace().updateItemLocationsInDatabase(this);

        this.setTmpCount(childCount);
        this.setUseTempCoords(false);
    }

    /**
     * Opens slot dropLocationIndex by adding a slot and shifting icons at or right of it one
     * column right, committed at once; dragView is null, so every child takes part. Returns false
     * when the index is outside 0..countX-1 or beyond the child count, so 2 children allow indexes
     * 0 to 2.
     */
    public boolean makeAnEmptyCell(int dropLocationIndex) {
        boolean createEmptyCell = false;
        Log.i(LOGTAG, "makeAnEmptyCell index + " + dropLocationIndex);

        if (dropLocationIndex >= 0 && dropLocationIndex < getCountX()) {

            ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
            int childCount = children.getChildCount();

            if (childCount >= dropLocationIndex) {
                this.setTmpCount(childCount + 1);
                createReorder(dropLocationIndex, null, 1, ORIENTATION_RIGHT);
                createEmptyCell = true;
            }
        }
        return createEmptyCell;
    }

    /*
     * reorder the extra icon
     */
    public void iconsBackToCellX() {
        // Undoes temporary positions. If the raw field, not getTmpCount, differs from the child
        // count, the count is fixed through reorderRightIcon; then every child is made visible,
        // slid back to its committed column where tmpCellX differs, and marked occupied.
        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int count = children.getChildCount();
        if (count != mTmpCount) {
            reorderRightIcon(count);
        }

        View child = null;
        CellLayout.LayoutParams lp = null;
        for (int i = 0; i < count; i++) {

            child = children.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            lp = (LayoutParams) child.getLayoutParams();
            if (lp.tmpCellX != lp.cellX) {
                lp.tmpCellX = lp.cellX;
                animateChildToPosition(child, lp.cellX, lp.cellY,
                        REORDER_ANIMATION_DURATION, 0, false, false);
            }
            markCellsAsOccupiedForView(child);

        }

    }

    /**
     * Returns where info falls among the current icons sorted by the folder history's hotseat
     * comparator: its index if an equal item exists, else the insertion point. With three sorted
     * items and info between the first and second, binarySearch returns -2 and the result is 1; an
     * empty hotseat gives 0.
     */
    public int retrieveInfoCellX(ShortcutInfo info) {
        int retcellx = 0;
        int index = 0;
        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int count = children.getChildCount();
        if (count > 0) {
            FolderHistory fh = mLauncher.getFolderHistory();
            ArrayList<ItemInfo> currentvalues = new ArrayList<ItemInfo>();
            for (int i = 0; i < count; i++) {
                View child = children.getChildAt(i);
                ItemInfo tmpinfo = (ItemInfo) child.getTag();
                if(tmpinfo!=null ){
                    currentvalues.add(tmpinfo);
                    Log.v(LOGTAG, "retrieveInfoCellX add : " +
                            tmpinfo.cellX + "  title : " + tmpinfo.title);
                }
            }

            Comparator<ItemInfo> sorter = fh.getHotseatComparator();
            Collections.sort(currentvalues, sorter);

            Log.v(LOGTAG, "binarySearch : " + info.title);

            retcellx = Collections.binarySearch(currentvalues, info, sorter);
            if (retcellx < 0) {
                // not found: use the insertion point
                index = -(retcellx + 1);
            } else {
                index = retcellx;
            }
        }
        Log.i(LOGTAG, "retrieveInfoCellX : " + index);
        return index;
    }

    /**
     * Passes every child's item info, in child order, to the folder history's hotseat record;
     * nothing is sent when there are no children.
     */
    public void updateHistory() {

        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int count = children.getChildCount();
        if (count > 0) {
            ItemInfo[] values = new ItemInfo[count];
            int i = 0;
            while (i < count) {
                View child = children.getChildAt(i);
                ItemInfo tmpinfo = (ItemInfo) child.getTag();
                values[i] = tmpinfo;
                i++;
                 Log.v(LOGTAG, "index = " + tmpinfo.cellX + " title ==" +
                 tmpinfo.title);
                 Log.v(LOGTAG, "key === " + FolderHistory.getIconKey(tmpinfo));
            }

            if (i > 0) {
                mLauncher.getFolderHistory().updateHotseat(values);
            }
        }
    }

    /**
     * When the dragged view sits in a hotseat layout, removes it there, closes its gap through
     * commitReorderState and records the new order; target is only logged.
     */
    public void dragViewOut(final View target) {
        final Workspace workspace = mLauncher.getWorkspace();
        final CellLayout.CellInfo dragInfo = workspace.getDraggingInfo();

        if (null == dragInfo) {
            return;
        }
        final View view = dragInfo.cell;
        final CellLayout layout = workspace.getParentCellLayoutForView(view);
        if (mLauncher.isHotseatLayout(layout)) {
            layout.removeView(view);
            Log.i(LOGTAG, "dragViewOut .. target == " + target);

            commitReorderState(view);
            this.updateHistory();
        }
    }

    /**
     * Sets animView's x translation to follow the child's new center: the change from
     * beforeRemoveCenterX to the current center, plus viewX. A center moving from 300 to 480 with
     * viewX 10 gives 190.
     */
    public void extraTranslateX(View child, View animView, int beforeRemoveCenterX, float viewX) {
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        int[] centerCoords = new int[2];
        this.cellToCenterPoint(lp.cellX, lp.cellY, centerCoords);

        int extraTranslationX = centerCoords[0] - beforeRemoveCenterX;
        animView.setTranslationX(extraTranslationX + viewX);
    }

    /**
     * Returns a dragged item to its place: cancels the delayed shift, marks its cells occupied,
     * resets the count to the child count if needed and reverts the temporary columns.
     */
    public void itemToOriginalPosition(View child) {
        mReorderAlarm.cancelAlarm();
        final ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int childCount = children.getChildCount();

        int oldCount = this.getTmpCount();
        Log.v(LOGTAG, "itemToOriginalPosition .. " + childCount);

        markCellsAsOccupiedForView(child);
        if (oldCount != childCount) {
            this.setTmpCount(childCount);
            children.requestLayout();
        }
        this.revertTempState();
    }

    /**
     * Arms the next folder removeView: true selects REPLACE_FOLDER_WITH_ITEM, which skips
     * compaction, and false selects REMOVE_FOLDER_NOCHILD, which runs reorderAllIcons.
     */
    public void setFolderReplaced(boolean bReplaced) {
        if (bReplaced) {
            mFolderRemoveFlag = REPLACE_FOLDER_WITH_ITEM;
        } else {
            mFolderRemoveFlag = REMOVE_FOLDER_NOCHILD;
        }
    }

    /**
     * Returns the full countX, or during an internal drag the smaller of countX and the child
     * count, which still includes the dragged icon.
     */
    public int getCurrentCountX() {
        int countx = this.getCountX();
        if (!mIsDragViewExternal) {
            ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
            Log.v(LOGTAG, "getCurrentCountX return : " + children.getChildCount());
            countx = Math.min(countx, children.getChildCount());
        }

        return countx;
    }

    /**
     * Same compaction as reorderAllIcons, but no item is flagged for a database update and nothing
     * is passed to the workspace, so only the on-screen columns change.
     */
    public void reorderAllIconsJustUI(){
        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();

        int childCount = children.getChildCount();
        Log.i(LOGTAG, "reorderAllIconsJustUI childCount = " + childCount);
        int countX = this.getCountX();

        int start = 0;
        while (start < countX) {

            boolean isOccupied = false;
            int vacantCell = -1;

            for (int i = start; i < countX; i++) {
                isOccupied = isOccupied(i, 0);
                if (!isOccupied) {
                    vacantCell = i;
                    break;
                }
            }

            if (vacantCell == -1) {
                Log.i(LOGTAG, "All cell occupied .");
                break;
            }

            View temp = null;
            for (int i = vacantCell + 1; i < countX; i++) {
                temp = children.getChildAt(i, 0);
                if (temp != null) {
                    break;
                }
            }

            if (temp == null) {
                Log.i(LOGTAG, "All icons on the right spot .");
                break;
            }

            final ItemInfo info = (ItemInfo) temp.getTag();
            Log.i(LOGTAG, "info.cellX = " + info.cellX + "    vacant cell == " + vacantCell);
            animateChildToPosition(temp, vacantCell, 0, REORDER_ANIMATION_DURATION,
                    0, true, true);

            start = vacantCell + 1;
        }

        this.setTmpCount(childCount);
        this.setUseTempCoords(false);
    }

    @Override
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        // Outside a drag, keeps the slot count equal to the child count after each add; during a
        // drag, the count is left to the drag handlers.
        if(null!=mLauncher){
            mLauncher.getTextShadowsHelper().forceAutoFitHotseatShadows();
        }
        boolean result = super.addViewToCellLayout(child, index, childId, params, markCells);

        ShortcutAndWidgetContainer children = this.getShortcutsAndWidgets();
        int realCount = children.getChildCount();
        int tmpCount = this.getTmpCount();
        boolean bDragging = mLauncher.getDragController().isDragging();

        if ((realCount != tmpCount) && !bDragging) {
            Log.i(LOGTAG, "addViewToCellLayout ~~~ " + realCount + "  vs " + tmpCount);

            this.setTmpCount(realCount);
        }

        return result;
    }

    /**
     * Slot array for the current count, or null if that count was never computed.
     */
    public Point[] getPointByIndex() {
        final int realCount = this.getTmpCount();

        final Point[] points;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            points = mPoints.get(realCount);
        } else {
            points = mPointMap.get(realCount);
        }

        return points;
    }

    /**
     * Returns true when the spanX by spanY cell area starting at result overlaps no other child's
     * temporary area, and false at the first overlap; dragView is skipped, and pixelX and pixelY
     * are not used.
     */
    public boolean isNearestDropLocationTempOccupied(int pixelX, int pixelY,
                                              int spanX, int spanY, View dragView, int[] result) {
        final Rect r0 = new Rect(result[0], result[1], result[0] + spanX, result[1] + spanY);
        final Rect r1 = new Rect();
        final int count = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child == dragView) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            r1.set(lp.tmpCellX, lp.tmpCellY, lp.tmpCellX + lp.cellHSpan, lp.tmpCellY + lp.cellVSpan);
            if (Rect.intersects(r0, r1)) {
                Log.i(LOGTAG, "isNearestDropLocationTempOccupied, return false");
                return false;
            }
        }
        return true;
    }
}
