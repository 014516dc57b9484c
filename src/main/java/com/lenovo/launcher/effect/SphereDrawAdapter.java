/*
 * Draws a workspace page during a swipe with its cells wrapped onto a sphere, or onto a cylinder
 * when isSphereOrCylinder is false. init caches the page grid and sphere geometry from the first
 * page it finds, and drawPage needs that cache to be filled. setDirty, resetSphereOrCylinder and
 * reset force the cache to be rebuilt. drawPage paints the current page and its neighbour column
 * by column in two passes: back-facing columns first, then front-facing ones over them, each
 * placed by a camera matrix from getMatrix. rect2ball, the blend between flat page and sphere, is
 * animated to 1 by onPageBeginMoving; after onTouchUp it follows the scroll offset until
 * onPageEndMoving restores item alphas.
 */
package com.lenovo.launcher.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.CellLayout;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.PagedView;
import com.lenovo.launcher.Workspace;
import com.lenovo.launcher.interpolator.QuartInterpolator;

/**
 * 
 * 球面模式下Pages拖动时的绘制方法实现
 * 
 *
 */
public class SphereDrawAdapter implements PageDrawAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "SphereDrawAdapter";
    /**
     * True bends cells on both axes (sphere); false rotates them only about the vertical axis,
     * giving a cylinder.
     */
    private boolean isSphereOrCylinder = true;
    private int mCellCount, mPageCount;
    private int mCellCountX, mCellCountY, mCellWidth, mCellHeight;
    int countPerPage;
    private Matrix matrix;
    private RectF localRect;
    float pageWidth, pageHeight;
    /**
     * Per-frame ring rotation from the scroll offset and tilt of the whole sphere from delta; both
     * are set at the start of drawPage and read by getMatrix.
     */
    float angle_offset_h = 0, angle_offset_v = 0;
    /**
     * Degrees between neighbouring columns and between neighbouring rows on the sphere, and the
     * sphere radius in pixels; all are derived in init.
     */
    float angle_pre_lon, angle_pre_lat, radius;
    /**
     * Number of column slots around the full ring (two pages' worth) and number of rows.
     */
    private int lon_count, lat_count;
    private float center_x = 250, center_y = 250;
    private float ANGLE_LAT_PADDING = 22.5f;
    private float ANGLE_LON_PADDING = 22.5f;
    float cameraZ = -8f;
    public static final float PI = 3.141592653589f;

    /**
     * Blend between the flat grid (0) and the full sphere (1); every rotation angle and the
     * cell-centring translation are scaled by it.
     */
    protected float rect2ball = 0.0f;
    protected float rect2ballTarget = 1.0f;
    /**
     * Top-left position that centres one cell in the page; cells are pulled toward it as rect2ball
     * rises.
     */
    protected float targetX = 0, targetY = 0;
    /**
     * Flags for the current page's columns (0..countX-1), then for the neighbour page's
     * (countX..2*countX-1). A flag is set once that column's strip is drawn in a frame, so later
     * cells of the column are skipped.
     */
    private boolean[] mDrawn;
    /**
     * Kept so that a new swipe can cancel a running animation before starting another one that
     * also writes rect2ball.
     */
    private ValueAnimator mToBallAnim = null;
    private PagedView mTarget;
    private final Camera mCamera = new Camera();
    private final Rect mRect = new Rect();
    private final Matrix mMatrix = new Matrix();

    /**
     * While true, init recomputes the cached geometry; it only turns false once a CellLayout page
     * has been found.
     */
    private boolean dataDirty = true;

    /**
     * Offset thresholds: the current page fades once |offset| exceeds 1 - 0.3, and the neighbour
     * page fades in while |offset| is below 0.3.
     */
    private static final float PageAlphaCritical1 = 0.3f, PageAlphaCritical2 = 0.7f;

    /**
     * mOffsetX and mOffsetY shift every drawn cell from the target's frame to the page's screen
     * position; mPreTranslateY is the vertical shift used in cylinder mode.
     */
    protected int mOffsetX, mOffsetY, mCellLayoutOffsetY, mPreTranslateY = 0;

    String TAB = "    ";

    /**
     * Lets drawPage run once for a page other than the current one; the flag is cleared on use.
     */
    private boolean forceDraw = false;

    /**
     * Set by onTouchUp; while it is set, drawPage derives rect2ball from the scroll offset instead
     * of keeping the animated value.
     */
    private boolean readyOpen = false;

    /**
     * Whether paging wraps around; this decides which neighbour page is used past either end.
     */
    private boolean isLoop;

    public SphereDrawAdapter(boolean isSphereOrCylinder, PagedView target) {
        this.isSphereOrCylinder = isSphereOrCylinder;
        mTarget = target;
        init();
    }

    public void resetSphereOrCylinder(boolean isSphereOrCylinder) {
        this.isSphereOrCylinder = isSphereOrCylinder;
        setDirty();
        init();
    }

    public void setDirty() {
        dataDirty = true;
    }

    /**
     * Does nothing unless the cache is dirty. Reads size, grid and cell size from the first
     * non-null page and derives the sphere layout. When no page exists yet, the cache stays dirty
     * so the next call retries.
     */
    public final void init() {
        if (dataDirty) {
            int childCount = mTarget.getPageCount();
            int i;
            CellLayout cl = null;
            for (i = 0; i < childCount; i++) {
                View v = mTarget.getPageAt(i);
                if (v != null) {
                    cl = (CellLayout) v;
                    break;
                }
            }
            if (cl != null) {
                pageWidth = cl.getWidth();
                pageHeight = cl.getHeight();
                mCellCountX = cl.getCountX();
                mCellCountY = cl.getCountY();
                mCellWidth = cl.getCellWidth();
                mCellHeight = cl.getCellHeight();
                mCellCount = mTarget.getChildCount();
                mPageCount = mTarget.getPageCount();
                matrix = mTarget.getMatrix();
                localRect = new RectF(mTarget.getLeft(), mTarget.getTop(), mTarget
                        .getRight(), mTarget.getBottom());
                isLoop = mTarget.isLoop();

                countPerPage = mCellCountX * mCellCountY;

                // The radius is half the shorter side, and the camera distance scales with it: a
                // 720-pixel side gives radius 360 and cameraZ -16.
                float minSideWidth = pageWidth < pageHeight ? pageWidth : pageHeight;
                radius = minSideWidth * 0.5f;
                cameraZ = -8.0f * minSideWidth / 360.0f;

                // Two pages share one ring: the current page uses slots 0..X-1 and its neighbour
                // X..2X-1. With 4 columns there are 8 slots of 45 degrees, and the first column is
                // centred 22.5 degrees in. Rows span 90 degrees between 45-degree polar gaps, so 4
                // rows sit 30 degrees apart.
                lon_count = mCellCountX << 1;
                lat_count = mCellCountY;
                angle_pre_lon = 360.0f / lon_count;
                ANGLE_LON_PADDING = (angle_pre_lon / 2.0f);
                ANGLE_LAT_PADDING = 45.0f;
                angle_pre_lat = (180.0f - (ANGLE_LAT_PADDING * 2.0f)) / (lat_count - 1);
                center_x = pageWidth * 0.5f;
                center_y = pageHeight * 0.5f;
                // The screen y of the first page becomes the vertical offset of every drawn cell.
                int[] pos = new int[2];
                cl.getLocationOnScreen(pos);

                mOffsetX = mTarget.getPaddingLeft();
                mOffsetY = pos[1];
                // On API 15 only, the status bar height is taken off that offset.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mOffsetY -= getStatusBarHeight();
                }

                pos = new int[2];
                // The screen y of child 0 is the base for mPreTranslateY below.
                mTarget.getChildAt(0).getLocationOnScreen(pos);
                mCellLayoutOffsetY = pos[1];

                // In edit view mode the shift comes from child 0's screen y, the workspace height,
                // its new scale and its final translation. Example: y 300, height 1000, scale 0.8
                // and translation -50 give 300 - (300 - 100 + 50) / 0.9, which is about 22.
                if (((Workspace) mTarget).isInEditViewMode()) {
                    mPreTranslateY = (int) (mCellLayoutOffsetY - (mCellLayoutOffsetY
                            - mTarget.getHeight() * (1 - ((Workspace) mTarget)
                                    .getNewScale()) / 2. - ((Workspace) mTarget)
                            .getFinalWorkspaceTranslationY()) / 0.9);
                } else
                    mPreTranslateY = 0;

                targetX = pageWidth / 2 - mCellWidth / 2.0f;
                targetY = pageHeight / 2 - mCellHeight / 2.0f;

                dataDirty = false;
            }
        }
    }

    /**
     * Returns the top of the visible display frame of the Launcher's content view, or 0 when the
     * context is not a Launcher.
     */
    private int getStatusBarHeight() {
        Rect rect = new Rect();
        Context context = mTarget.getContext();
        if (context instanceof Launcher)
            ((Launcher) context).getWindow().findViewById(android.R.id.content)
                    .getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * Maps an index counted across all pages to the view at that grid cell. With a 4x4 grid, index
     * 21 is page 1, cell 5, so x is 1 and y is 1. Returns null if the page is missing or the cell
     * is empty.
     */
    protected View getCurrentItemByIndex(int index) {
        int xpage = index / (mCellCountX * mCellCountY);
        int cellIndex = index - (mCellCountX * xpage) * mCellCountY;
        int x = cellIndex % mCellCountX;
        int y = cellIndex / mCellCountX;
        CellLayout cl = (CellLayout) mTarget.getPageAt(xpage);
        if (cl != null) {
            return cl.getChildAt(x, y);
        }
        return null;
    }

    public void setRect2ball(float rect2ball) {
        this.rect2ball = rect2ball;
    }

    public float getRect2ball() {
        return this.rect2ball;
    }

    /**
     * Sets alpha 1 on the view at each cell of every page, walking the pages through global
     * indices.
     */
    public void resetAlpha() {
        View v;
        for (int i = 0; i < mTarget.getPageCount(); i++) {
            int preindex = i * countPerPage;
            int count = preindex + mCellCountX * mCellCountY;
            for (int a = preindex; a < count; a++) {
                v = getCurrentItemByIndex(a);
                if (v != null) {
                    v.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Prefixes msg with indent copies of TAB.
     */
    private String getmsg(int indent, String msg) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indent; i++) {
            sb.append(TAB);
        }
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Draws page xpage and, once |offset| passes 0.05, its neighbour, as column strips placed on
     * the sphere. offset is the page's scroll fraction and delta tilts the sphere vertically. Only
     * the current page is drawn unless forceDrawNextFrame was called.
     */
    @Override
    public void drawPage(Canvas canvas, int xpage, float offset, float delta) {
        if (xpage != mTarget.getCurrentPage() && !forceDraw) {
            return;
        }
        forceDraw = false;
        CellLayout cl;
        View v;
        // After touch-up, rect2ball follows the offset: full sphere at |offset| 0.15 or more, flat
        // at 0. An offset of 0.06 gives 0.4.
        if (readyOpen) {
            rect2ball = Math.abs(offset) / 0.15f;
            if (rect2ball > 1) {
                rect2ball = 1;
            }
        }
        // This check comes after forceDraw and rect2ball are updated, so an out-of-range page
        // still consumes the force flag.
        if (xpage < 0 || xpage >= mPageCount) {
            return;
        }
        // Clears the per-column drawn flags for this frame.
        checkDrawn();

        canvas.save();

        // The target's own transform is applied only outside edit view mode, and only when it is
        // not the identity.
        if (mTarget instanceof Workspace && !((Workspace) mTarget).isInEditViewMode()
                && matrix != null && !matrix.isIdentity()) {
            canvas.concat(matrix);
        }
        // Shifts the canvas by the scroll so that cells are drawn in page coordinates.
        canvas.save();
        canvas.translate(mTarget.getScrollX(), 0);

        // 移动offset,x移动距离
        int x = Math.round(pageWidth * offset);
        // Swiping a whole page turns the ring by 180 degrees, which brings the neighbour's slots
        // to the front; delta 1 tilts the sphere by 90 degrees.
        angle_offset_h = -offset * 180.0f;
        angle_offset_v = 90 * delta;

        // first pass: cells of the current page turned away from the viewer
        int preindex = xpage * countPerPage;
        int count = preindex + mCellCountX * mCellCountY;
        for (int i = preindex; i < count; i++) {
            // Because preindex is a multiple of countX, i % countX equals cellX, so visibility
            // depends only on the column.
            int index = i - preindex;
            int cellX = index % mCellCountX;
            // Each column is drawn once, as a strip from its first found cell downward; later
            // cells of that column are skipped.
            if (mDrawn[cellX]) {
                continue;
            }

            int cellY = index / mCellCountX;
            float angle_to_xz, angle_to_z, alpha;
            int cellLeft, cellTop;
            v = getCurrentItemByIndex(i);
            if (v != null) {
                cl = ((CellLayout) mTarget.getChildAt(xpage));
                // Column longitude around the ring. With 4 columns and offset 0 the columns sit at
                // -67.5, -22.5, 22.5 and 67.5 degrees; offset 0.5 moves them to -157.5 through
                // -22.5.
                angle_to_z = (ANGLE_LON_PADDING + ((i % mCellCountX) * angle_pre_lon)) - 90.0f
                        + angle_offset_h;

                // This pass keeps only columns turned away, beyond 80 degrees either way, so that
                // the front columns painted later cover them.
                if ((Math.abs(angle_to_z) < 80.0f) || (Math.abs(angle_to_z) > 280.0f)) {
                    continue;
                }
                mDrawn[cellX] = true;

                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                // Moves a multi-cell item's origin to this cell, so the strip starts at the right
                // column and row.
                cellLeft = v.getLeft() + (cellX - lp.cellX) * mCellWidth;
                cellTop = v.getTop() + (cellY - lp.cellY) * mCellHeight;

                // Latitude runs from 45 degrees down toward -45. The division is done in float, so
                // the column adds a fraction of a row: cell 5 of a 4-column grid with 30-degree
                // rows gives 45 - 1.25 * 30 = 7.5.
                angle_to_xz = 90.0f - ANGLE_LAT_PADDING
                        - (float) (i % countPerPage) / mCellCountX * angle_pre_lat;

                getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball, cl);

                // The current page fades out once |offset| passes 0.7; at 0.85 its alpha is 0.5.
                if (1.0f - Math.abs(offset) < PageAlphaCritical1) {
                    alpha = (1.0f - Math.abs(offset)) / PageAlphaCritical1;
                    cl.getShortcutsAndWidgets().setAlpha(alpha);
                } else {
                    cl.getShortcutsAndWidgets().setAlpha(1.0f);
                }

                // At rect2ball 0 this is only the page slide x. At 1 the cell moves to targetX
                // and, for the sphere, to targetY. The cylinder keeps its rows and shifts only by
                // mPreTranslateY.
                if (isSphereOrCylinder) {
                    mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x, (targetY - v
                            .getTop()) * rect2ball);
                } else {
                    mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x, -mPreTranslateY);
                }
                canvas.save();
                // Moves from the target's frame to the page's on-screen origin before the cell
                // matrix is applied.
                canvas.translate((-localRect.left + mOffsetX), (-localRect.top + mOffsetY));
                canvas.concat(mMatrix);
                // Clips to one column wide and a page tall from the cell's top, so drawing the
                // whole page leaves only this column strip.
                mRect.set(cl.getLeft() + cellLeft, cl.getTop() + cellTop, cl.getLeft() + cellLeft
                        + mCellWidth, cl.getTop() + cellTop + (int) pageHeight);
                canvas.clipRect(mRect, Region.Op.INTERSECT);
                mTarget.drawChildWrap(canvas, cl, mTarget.getDrawingTime());

                canvas.restore();
            }
        }

        canvas.restore();

        // The neighbour is the next page for a positive offset and the previous one for a negative
        // offset. Past either end it wraps if paging loops; otherwise there is none (-1).
        if (Math.abs(offset) > PageAlphaCritical1 / 6) {
            int nextPage = xpage;
            if (offset > 0) {
                nextPage++;
                if (nextPage >= mPageCount) {
                    if (isLoop) {
                        nextPage = 0;
                    } else {
                        nextPage = -1;
                    }

                }
            } else {
                nextPage--;
                if (nextPage <= -1) {
                    if (isLoop) {
                        nextPage = mPageCount - 1;
                    } else {
                        nextPage = -1;
                    }
                }
            }

            if (nextPage != -1) {
                preindex = nextPage * countPerPage;
                count = preindex + mCellCountX * mCellCountY;
                canvas.save();
                canvas.translate(mTarget.getScrollX(), 0);
                for (int i = preindex; i < count; i++) {
                    int index = i - preindex;
                    int cellX = index % mCellCountX;
                    // Neighbour columns use flags countX..2X-1 and the ring slots after the
                    // current page's, half a turn away.
                    if (mDrawn[mCellCountX + cellX]) {
                        continue;
                    }

                    int cellY = index / mCellCountX;
                    float angle_to_xz, angle_to_z, alpha;
                    int cellLeft, cellTop;
                    v = getCurrentItemByIndex(i);
                    if (v != null) {
                        cl = ((CellLayout) mTarget.getChildAt(nextPage));
                        angle_to_z = (ANGLE_LON_PADDING + (((mCellCountX + (i % mCellCountX)) * angle_pre_lon))) - 90.0f
                                + angle_offset_h;

                        if ((Math.abs(angle_to_z) < 80.0f) || (Math.abs(angle_to_z) > 280.0f)) {
                            continue;
                        }
                        mDrawn[mCellCountX + cellX] = true;

                        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                        cellLeft = v.getLeft() + (cellX - lp.cellX) * mCellWidth;
                        cellTop = v.getTop() + (cellY - lp.cellY) * mCellHeight;

                        angle_to_xz = 90.0f - ANGLE_LAT_PADDING
                                - (float) (i % countPerPage) / mCellCountX * angle_pre_lat;

                        getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball, cl);

                        // The neighbour fades in over the first 0.3 of offset; 0.15 gives alpha
                        // 0.5.
                        if (Math.abs(offset) < PageAlphaCritical1) {
                            alpha = Math.abs(offset) / PageAlphaCritical1;
                            cl.getShortcutsAndWidgets().setAlpha(alpha);
                        } else {
                            cl.getShortcutsAndWidgets().setAlpha(1.0f);
                        }

                        if (isSphereOrCylinder) {
                            mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x,
                                    (targetY - v.getTop()) * rect2ball);
                        } else {
                            mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x,
                                    -mPreTranslateY);
                        }
                        // Neighbour cells are scaled about the page centre, from half size at
                        // rect2ball 0 to full size at 1.
                        mMatrix.postScale(0.5f * rect2ball + 0.5f, 0.5f * rect2ball + 0.5f,
                                center_x, center_y);
                        canvas.save();
                        canvas.translate((-localRect.left + mOffsetX), (-localRect.top + mOffsetY));
                        canvas.concat(mMatrix);
                        mRect.set(cl.getLeft() + cellLeft, cl.getTop() + cellTop, cl.getLeft()
                                + cellLeft + mCellWidth, cl.getTop() + cellTop + (int) pageHeight);
                        canvas.clipRect(mRect, Region.Op.INTERSECT);
                        mTarget.drawChildWrap(canvas, cl, mTarget.getDrawingTime());
                        canvas.restore();
                    }
                }
                canvas.restore();
            }
        }

        // second pass: cells facing the viewer, drawn on top
        canvas.save();
        canvas.translate(mTarget.getScrollX(), 0);

        // 移动offset,x移动距离
        x = Math.round(pageWidth * offset);

        preindex = xpage * countPerPage;
        count = preindex + mCellCountX * mCellCountY;
        for (int i = preindex; i < count; i++) {
            int index = i - preindex;
            int cellX = index % mCellCountX;
            if (mDrawn[cellX]) {
                continue;
            }

            int cellY = index / mCellCountX;
            float angle_to_xz, angle_to_z, alpha;
            int cellLeft, cellTop;
            v = getCurrentItemByIndex(i);
            if (v != null) {
                cl = ((CellLayout) mTarget.getChildAt(xpage));
                angle_to_z = (ANGLE_LON_PADDING + ((i % mCellCountX) * angle_pre_lon)) - 90.0f
                        + angle_offset_h;
                // Opposite test to the first pass: only columns within 80 degrees of the front, or
                // past 280, are drawn here, over the back columns.
                if ((Math.abs(angle_to_z) > 80.0f) && (Math.abs(angle_to_z) < 280.0f)) {
                    continue;
                }
                mDrawn[cellX] = true;

                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                cellLeft = v.getLeft() + (cellX - lp.cellX) * mCellWidth;
                cellTop = v.getTop() + (cellY - lp.cellY) * mCellHeight;

                angle_to_xz = 90.0f - ANGLE_LAT_PADDING
                        - (float) (i % countPerPage) / mCellCountX * angle_pre_lat;

                getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball, cl);

                if (1.0f - Math.abs(offset) < PageAlphaCritical1) {
                    alpha = (1.0f - Math.abs(offset)) / PageAlphaCritical1;
                    cl.getShortcutsAndWidgets().setAlpha(alpha);
                } else {
                    cl.getShortcutsAndWidgets().setAlpha(1.0f);
                }

                if (isSphereOrCylinder) {
                    mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x, (targetY - v
                            .getTop()) * rect2ball);
                } else {
                    mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x, -mPreTranslateY);
                }
                canvas.save();
                canvas.translate((-localRect.left + mOffsetX), (-localRect.top + mOffsetY));
                canvas.concat(mMatrix);
                mRect.set(cl.getLeft() + cellLeft, cl.getTop() + cellTop, cl.getLeft() + cellLeft
                        + mCellWidth, cl.getTop() + cellTop + (int) pageHeight);
                canvas.clipRect(mRect, Region.Op.INTERSECT);
                mTarget.drawChildWrap(canvas, cl, mTarget.getDrawingTime());

                canvas.restore();
            }
        }

        canvas.restore();

        if (Math.abs(offset) > PageAlphaCritical1 / 6) {
            int nextPage = xpage;
            if (offset > 0) {
                nextPage++;
                if (nextPage >= mPageCount) {
                    if (isLoop) {
                        nextPage = 0;
                    } else {
                        nextPage = -1;
                    }

                }
            } else {
                nextPage--;
                if (nextPage <= -1) {
                    if (isLoop) {
                        nextPage = mPageCount - 1;
                    } else {
                        nextPage = -1;
                    }
                }
            }

            if (nextPage != -1) {
                preindex = nextPage * countPerPage;
                count = preindex + mCellCountX * mCellCountY;
                canvas.save();
                canvas.translate(mTarget.getScrollX(), 0);
                for (int i = preindex; i < count; i++) {
                    int index = i - preindex;
                    int cellX = index % mCellCountX;
                    if (mDrawn[mCellCountX + cellX]) {
                        continue;
                    }

                    int cellY = index / mCellCountX;
                    float angle_to_xz, angle_to_z, alpha;
                    int cellLeft, cellTop;
                    v = getCurrentItemByIndex(i);
                    if (v != null) {
                        cl = ((CellLayout) mTarget.getChildAt(nextPage));
                        angle_to_z = (ANGLE_LON_PADDING + (((mCellCountX + (i % mCellCountX)) * angle_pre_lon))) - 90.0f
                                + angle_offset_h;
                        // Front-facing neighbour columns are drawn last of all.
                        if ((Math.abs(angle_to_z) > 80.0f) && (Math.abs(angle_to_z) < 280.0f)) {
                            continue;
                        }
                        mDrawn[mCellCountX + cellX] = true;

                        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                        cellLeft = v.getLeft() + (cellX - lp.cellX) * mCellWidth;
                        cellTop = v.getTop() + (cellY - lp.cellY) * mCellHeight;

                        angle_to_xz = 90.0f - ANGLE_LAT_PADDING
                                - (float) (i % countPerPage) / mCellCountX * angle_pre_lat;

                        getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball, cl);

                        if (Math.abs(offset) < PageAlphaCritical1) {
                            alpha = Math.abs(offset) / PageAlphaCritical1;
                            cl.getShortcutsAndWidgets().setAlpha(alpha);
                        } else {
                            cl.getShortcutsAndWidgets().setAlpha(1.0f);
                        }

                        if (isSphereOrCylinder) {
                            mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x,
                                    (targetY - v.getTop()) * rect2ball);
                        } else {
                            mMatrix.preTranslate((targetX - cellLeft - x) * rect2ball + x,
                                    -mPreTranslateY);
                        }
                        mMatrix.postScale(0.5f * rect2ball + 0.5f, 0.5f * rect2ball + 0.5f,
                                center_x, center_y);
                        canvas.save();
                        canvas.translate((-localRect.left + mOffsetX), (-localRect.top + mOffsetY));
                        canvas.concat(mMatrix);
                        mRect.set(cl.getLeft() + cellLeft, cl.getTop() + cellTop, cl.getLeft()
                                + cellLeft + mCellWidth, cl.getTop() + cellTop + (int) pageHeight);
                        canvas.clipRect(mRect, Region.Op.INTERSECT);
                        mTarget.drawChildWrap(canvas, cl, mTarget.getDrawingTime());
                        canvas.restore();
                    }
                }
                canvas.restore();
            }
        }

        // Undoes the save made before the target matrix was applied.
        canvas.restore();
    }

    /**
     * Builds the cell matrix with the shared Camera. The camera moves radius deep, rotates, and
     * moves back, so the page turns about a point behind it, as on a sphere surface. Every angle
     * is scaled by rect2ball, so there is no rotation at 0. The cylinder skips both X rotations. A
     * null mat is replaced by a new Matrix.
     */
    public Matrix getMatrix(float angle_to_z, float angle_to_xz, Matrix mat, float rect2ball,
            View v) {
        if (mat == null) {
            mat = new Matrix();
        }
        // save and restore leave the shared Camera unchanged between calls.
        mCamera.save();
        mCamera.setLocation(0.0f, 0.0f, cameraZ);
        mCamera.translate(0, 0, radius);
        if (isSphereOrCylinder) {
            mCamera.rotateX(angle_offset_v * rect2ball);
        }
        mCamera.rotateY(angle_to_z * rect2ball);
        if (isSphereOrCylinder) {
            mCamera.rotateX(angle_to_xz * rect2ball);
        }
        mCamera.translate(0, 0, -radius);

        mCamera.getMatrix(mat);
        // The rotation pivots on the page centre, offset by the given view's left and top.
        mat.preTranslate(-center_x - v.getLeft(), -center_y - v.getTop());
        mat.postTranslate(center_x, center_y);
        mCamera.restore();
        return mat;
    }

    /**
     * Rebuilds the cached geometry and clears the touch-up state.
     */
    @Override
    public void reset() {
        setDirty();
        init();
        readyOpen = false;
    }

    /**
     * Cancels any running animation, then animates rect2ball from its current value to 1 over 150
     * ms, so a swipe bends the page into the sphere.
     */
    public void onPageBeginMoving() {
        if (mToBallAnim != null && mToBallAnim.isStarted()) {
            mToBallAnim.cancel();
        }
        mToBallAnim = ValueAnimator.ofFloat(rect2ball, 1.0f);
        mToBallAnim.setDuration(150L);
        mToBallAnim.setInterpolator(new QuartInterpolator((byte) 1));
        mToBallAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rect2ball = (Float) animation.getAnimatedValue();
            }

        });
        mToBallAnim.start();
    }

    @Override
    public void forceDrawNextFrame() {
        forceDraw = true;
    }

    /**
     * From now on drawPage ties rect2ball to the offset, so the sphere flattens as the page
     * settles toward offset 0.
     */
    public void onTouchUp() {
        readyOpen = true;
    }

    /**
     * Ends the offset-driven blend and sets alpha 1 on every page's item container and on each
     * item in it, undoing drawPage's fades.
     */
    public void onPageEndMoving() {
        readyOpen = false;

        for (int i = mTarget.getChildCount() - 1; i >= 0; --i) {
            View v = mTarget.getPageAt(i);
            if (v instanceof CellLayout) {
                ViewGroup vg = ((CellLayout) v).getShortcutsAndWidgets();
                vg.setAlpha(1.0f);
                for (int a = 0; a < vg.getChildCount(); a++) {
                    View item = vg.getChildAt(a);
                    if (item != null) {
                        item.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    /**
     * Sizes mDrawn to two flags per column and clears it. An array already long enough is reused
     * with every entry cleared; a shorter one is replaced.
     */
    private void checkDrawn() {
        if (mTarget == null) {
            return;
        }

        if (mDrawn != null) {
            int needCount = mCellCountX + mCellCountX;
            if (mDrawn.length < needCount) {
                mDrawn = new boolean[needCount];
            } else {
                for (int i = 0; i < mDrawn.length; i++) {
                    mDrawn[i] = false;
                }
            }
        } else {
            int needCount = mCellCountX + mCellCountX;
            mDrawn = new boolean[needCount];
        }
    }
}
