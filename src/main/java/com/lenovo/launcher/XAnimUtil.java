/*
 * Builds snapshot views of launcher icons and adds them to the drag layer for animations.
 * buildDragView renders an icon bitmap and a separate label bitmap and places the result over the
 * source view, using the source's drag-layer position and scale. createSnapView either inflates a
 * fresh shortcut view laid out over the source, or falls back to a shown DragView. Either way it
 * records the snapshot in a map keyed by hashCode. isSnapView, setPeer, getPeer and clearSnapView
 * all depend on that registration, and the pivot and z-order helpers act on the views it produces.
 */
package com.lenovo.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class XAnimUtil {

    private final static String TAG = "XAnimUtil";
    private final static boolean DEBUG = true;
    private final static boolean USE_CACHE = false;

    private Launcher mLauncher;// 启动器
    /**
     * Each key maps to a fixed-size array of DragView slots. The constructor presets keys 0 and 1
     * with 4 and 1 slots, and createDragViewList adds a 9-slot array per layer id. Keys are boxed
     * as Long, so lookups must also pass a long or Long to match.
     */
    private HashMap<Long, DragView[]> mDragViewMaps = new HashMap<Long, DragView[]>();
    /**
     * Snapshot views are keyed by their own hashCode, so isSnapView recognises a view only if it
     * hashes the same as when createSnapView stored it.
     */
    private HashMap<Integer, View> mSnapViewMaps = new HashMap<Integer, View>();
    /**
     * Maps a snapshot's hashCode to the view recorded for it by setPeer. clearSnapView drops the
     * entry together with the snapshot itself.
     */
    private HashMap<Integer, View> mSnapViewPeerMaps = new HashMap<Integer, View>();

    private DragLayer mDragLayer;

    public static final int KEY_HOTSEAT   = 0;
    public static final int KEY_SEARCHBAR = 1;
    public static final int KEY_FOLDER    = 2;

    public XAnimUtil(Launcher launcher){
        this.mLauncher = launcher;
        mDragViewMaps.put(new Long(KEY_HOTSEAT), new DragView[4]);
        mDragViewMaps.put(new Long(KEY_SEARCHBAR), new DragView[1]);
        // The drag layer is read once here, so the launcher must already have one when this object
        // is constructed.
        mDragLayer = mLauncher.getDragLayer();
    }

    public void createDragViewList(long firstLayerID){
        // Putting a new array replaces any earlier array for the same id, dropping the references
        // it held.
        mDragViewMaps.put(new Long(firstLayerID), new DragView[9]);
    }
 
    /**
     * Nulls every slot but keeps each array and key, so the preset sizes stay in place for later
     * reuse.
     */
    public void clearDragView(){
        Set<Long> key = mDragViewMaps.keySet();
        if(key == null ||key.size() <= 0){
            return;
        }
        Iterator<Long> iterator = key.iterator();
        while(iterator != null && iterator.hasNext()){
            Long index = iterator.next();
            DragView[] list = mDragViewMaps.get(index);
            if(list == null || list.length <= 0){
                continue;
            }
            for(int i = 0; i < list.length; i++){
                list[i] = null;
            }
        }
    }

    public void clearDragView(long firstLayerId){
        // The long argument is autoboxed to Long, which matches the keys the constructor and
        // createDragViewList store.
        DragView[] list = mDragViewMaps.get(firstLayerId);
        if(list == null || list.length <= 0){
            return;
        }
        for(int i = 0; i < list.length; i++){
            list[i] = null;
        }
    }

    /**
     * This scratch rect is shared by drawDragView and drawTextDragView, and each of them
     * overwrites it, so their calls must not overlap.
     */
    private final Rect mTempRect = new Rect();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final int DRAG_BITMAP_PADDING = 0;

    /**
     * A BubbleTextView returns its icon bitmap as is, with no drawing here. It is tested before
     * TextView so that it takes this branch. Any other TextView gets an iconSize+padding square,
     * an ActiveIconView gets a square as wide as its first child, and everything else gets its
     * measured size.
     */
    private Bitmap createDragBitmap(View v, Canvas c, int padding) {
        Bitmap b = null;
        final int iconSize = mLauncher.getIconSize();
        if (v instanceof BubbleTextView) {
            BubbleTextView tv = (BubbleTextView) v;
            b = tv.getIconBitmap();
            return b;
        } else if (v instanceof TextView) {
            b = Bitmap.createBitmap(iconSize + padding, iconSize + padding, Bitmap.Config.ARGB_8888);
        } else if (v instanceof ActiveIconView) {
            ActiveIconView iconView = (ActiveIconView) v;
            View icon = iconView.getChildAt(0);
            int w = icon.getWidth();
            b = Bitmap.createBitmap(w + padding, w + padding, Bitmap.Config.ARGB_8888);
        } else {
            b = Bitmap.createBitmap(
                    v.getMeasuredWidth() + padding, v.getMeasuredHeight() + padding,
                    Bitmap.Config.ARGB_8888);
        }
        c.setBitmap(b);
        drawDragView(v, c, padding, true);
        // Detaches the canvas so it no longer draws into the returned bitmap.
        c.setBitmap(null);
        return b;
    }

    /**
     * Renders only the label area below the icon, and returns null when the view measures zero by
     * zero. Example: a TextView measuring 100x120 with compound padding top 80 and padding 0 gives
     * a 100x40 bitmap.
     */
    private Bitmap createTextDragBitmap(View v, Canvas c, int padding) {
        Bitmap b = null;
        if (v.getMeasuredWidth() == 0 && v.getMeasuredHeight() == 0) {
            return b;
        }
        if (v instanceof TextView) {
            b = Bitmap.createBitmap(v.getMeasuredWidth() + padding,
                    v.getMeasuredHeight() + padding - ((TextView) v).getCompoundPaddingTop(),
                    Bitmap.Config.ARGB_8888);
        } else if (v instanceof ActiveIconView) {
            View icon = ((ActiveIconView) v).getChildAt(0);
            b = Bitmap.createBitmap(v.getMeasuredWidth() + padding, v.getMeasuredHeight() + padding
                    - icon.getBottom() - mLauncher.getIconDrawablePadding(), Bitmap.Config.ARGB_8888);
        }
        c.setBitmap(b);
        drawTextDragView(v, c, padding, true);
        c.setBitmap(null);
        return b;
    }
    
    private void drawTextDragView(View v, Canvas destCanvas, int padding, boolean pruneToDrawable) {
        Rect clipRect = mTempRect;
        final int w = mLauncher.getIconSize();
        v.getDrawingRect(clipRect);
        destCanvas.save();
        if (v instanceof TextView) {
            // The view is shifted up by the icon area so the label starts at y=0. It is also
            // shifted left by half the gap between its width and the icon size. Example: width 100
            // and icon size 60 shift it 20 px left.
            destCanvas.translate(-v.getScrollX() + padding / 2 - (v.getMeasuredWidth() - w) / 2,
                    -v.getScrollY() + padding / 2 - ((TextView) v).getCompoundPaddingTop());
        } else if (v instanceof ActiveIconView) {
            View icon = ((ActiveIconView) v).getChildAt(0);
            destCanvas.translate(-v.getScrollX() + padding / 2 - (v.getMeasuredWidth() - w) / 2,
                    -v.getScrollY() + padding / 2 - icon.getBottom()
                            - mLauncher.getIconDrawablePadding());
        }
        // REPLACE discards any earlier clip and clips to the view's drawing rect in the translated
        // coordinates.
        destCanvas.clipRect(clipRect, Region.Op.REPLACE);
        v.draw(destCanvas);
        destCanvas.restore();
    }
    
    /**
     * With pruneToDrawable set, only the icon is drawn into a square of iconSize+padding.
     * Otherwise the whole view is drawn, clipped above its text where the view has text.
     * createDragBitmap always passes true, so its icon-only paths are the ones taken for TextView
     * and ActiveIconView.
     */
    private void drawDragView(View v, Canvas destCanvas, int padding, boolean pruneToDrawable) {
        final Rect clipRect = mTempRect;
        v.getDrawingRect(clipRect);
        boolean isScaleNeeded = false;

        // For a TextView, we allow users to prune the drawn bitmap to just the actual content
        final int w = mLauncher.getIconSize();
        destCanvas.save();
        if (v instanceof TextView && pruneToDrawable) {
            // Index 1 of getCompoundDrawables is the top drawable, i.e. the icon above the label.
            Drawable d = ((TextView) v).getCompoundDrawables()[1];
            clipRect.set(0, 0, w + padding, w + padding);
            destCanvas.translate(padding / 2.0f, padding / 2.0f);
            if(d instanceof FastBitmapDrawable){
                try {
                    Bitmap bitmap = ((FastBitmapDrawable) d).getBitmap();
                    // A FastBitmapDrawable's bitmap is scaled into the clip square. If drawing
                    // fails, the error is only logged and the bitmap stays blank.
                    destCanvas.drawBitmap(bitmap, null,clipRect , mPaint); 
                } catch (Exception e) {
                    Log.e(TAG, "drawDragView drawBitmap exception:" + e.getMessage());
                }
            }else{
                d.draw(destCanvas);
            }
        } else if (v instanceof ActiveIconView && pruneToDrawable) {
           ActiveIconView iconView = (ActiveIconView) v;
           View icon = iconView.getChildAt(0);
           final int iconWidth = icon.getWidth();
           clipRect.set(0, 0, iconWidth + padding, iconWidth + padding);
           destCanvas.translate(padding / 2.0f, padding / 2.0f);
           // Only the first child, the icon itself, is drawn; the rest of the ActiveIconView is
           // left out.
           icon.draw(destCanvas);
        } else{
            if (v instanceof BaseFolderIcon) {
                BaseFolderIcon folderIcon = (BaseFolderIcon) v;
                // The folder label is hidden only while drawing, and isScaleNeeded remembers
                // whether to show it again after v.draw.
                if(folderIcon.getTextVisible()){
                    isScaleNeeded = true;
                    folderIcon.setTextVisible(false);
                }
            } else if (v instanceof BubbleTextView) {
                final BubbleTextView tv = (BubbleTextView) v;
                // Cuts the clip just above the first text line, minus 3 px, so the label is
                // excluded.
                clipRect.bottom = tv.getExtendedPaddingTop()
                        - 3 + tv.getLayout().getLineTop(0);
            } else if (v instanceof TextView) {
                final TextView tv = (TextView) v;
                clipRect.bottom = tv.getExtendedPaddingTop() - tv.getCompoundDrawablePadding()
                        + tv.getLayout().getLineTop(0);
            }
            // Offsetting by the negative scroll puts the visible content, not the scrolled origin,
            // at the bitmap's top-left.
            destCanvas.translate(-v.getScrollX() + padding / 2, -v.getScrollY() + padding / 2);
            destCanvas.clipRect(clipRect, Region.Op.REPLACE);
            v.draw(destCanvas);
            if (isScaleNeeded) {
                ((BaseFolderIcon)v).setTextVisible(true);
            }
        }
        destCanvas.restore();
    }
    
    /**
     * Returns null for a null view. firstLayerId is used only in the debug log.
     */
    public DragView buildDragView(long firstLayerId, View v, int index) {
        final int[] tempXY = new int[2];
        if (v == null) {
            return null;
        }
        Bitmap b = null;
        int iconSize = -1;
        // Focus and pressed state are cleared first so the snapshot shows the view at rest.
        v.clearFocus();
        v.setPressed(false);
        b = createDragBitmap(v, new Canvas(), DRAG_BITMAP_PADDING);
        final int bmpWidth = b.getWidth();
        final int bmpHeight = b.getHeight();

        // tempXY receives the view's drag-layer position, and s is used as its scale relative to
        // the drag layer.
        float s = mLauncher.getDragLayer().getLocationInDragLayer(v, tempXY);
        // Centers the bitmap on the scaled view. Example: x=200, bitmap width 60, view width 100,
        // s=1 gives 200-(60-100)/2=220. Y uses the bitmap height on both sides, so with s=1 there
        // is no vertical offset.
        int dragLayerX = Math.round(tempXY[0] - (bmpWidth - s * v.getWidth()) / 2);
        int dragLayerY = Math.round(tempXY[1] - (bmpHeight - s * bmpHeight) / 2 - DRAG_BITMAP_PADDING / 2);

        if (DEBUG) Log.d(TAG, "buildDragView key:" + firstLayerId + ",view:" + v + ",scale:" + s
                + "," + dragLayerX + "," + dragLayerY + ",mTempXY[0]:" + tempXY[0] + ",mTempXY[1]:" + tempXY[1]);

        Point dragVisualizeOffset = null;
        Rect dragRect = null;
        // The drag region is an icon-sized square, centered horizontally and starting at the top
        // padding. dragLayerY is moved down by that same padding to line up with the icon.
        if (v instanceof BubbleTextView || v instanceof PagedViewIcon) {
            iconSize = mLauncher.getIconSize();
            int top = v.getPaddingTop();
            int left = (bmpWidth - iconSize) / 2;
            int right = left + iconSize;
            int bottom = top + iconSize;
            dragLayerY += top;
            dragVisualizeOffset = new Point(0, 0);
            dragRect = new Rect(left, top, right, bottom);
        } else if (v instanceof BaseFolderIcon) {
            int previewSize = mLauncher.getFolderIconSize();
            // The bottom here is previewSize itself, not the top padding plus previewSize.
            dragRect = new Rect(0, v.getPaddingTop(), v.getWidth(), previewSize);
        } else if (v instanceof ActiveIconView) {
            ActiveIconView aIcon = (ActiveIconView) v;
            View icon = aIcon.getChildAt(0);
            iconSize = icon.getWidth();
            int top = icon.getTop();
            int left = (bmpWidth - iconSize) / 2;
            int right = left + iconSize;
            int bottom = top + iconSize;
            dragLayerY += top;
            dragVisualizeOffset = new Point(0, 0);
            dragRect = new Rect(left, top, right, bottom);
        }

        DragView dragView = null;
        if (v instanceof BubbleTextView) {
            ((BubbleTextView) v).clearPressedOrFocusedBackground();
            dragView = new DragView(mLauncher, b, dragLayerX, dragLayerY, s);
        } else {
            // When the DragView ends up holding a different bitmap than b, b is recycled here.
            dragView = new DragView(mLauncher, b, dragLayerX, dragLayerY, 0, 0, b.getWidth(), b.getHeight(), s);
            if (dragView.getBitmap() != b) {
                b.recycle();
            }
        }
        
        if (v instanceof TextView || v instanceof ActiveIconView) {
            // The label bitmap is attached separately and can be null for a view that measured
            // zero by zero.
            Bitmap textBitmap  = createTextDragBitmap(v, new Canvas(), 0);
            dragView.setTextBitmap(textBitmap);
        }

        if (dragVisualizeOffset != null) {
            // The Point and Rect are copied, so the DragView gets its own instances.
            dragView.setDragVisualizeOffset(new Point(dragVisualizeOffset));
        }
        if (dragRect != null) {
            dragView.setDragRegion(new Rect(dragRect));
        }
        return dragView;
    }

    public DragView getDragView(long firstLayerId, View v, int index) {
        DragView dragView = null;
        dragView = buildDragView(firstLayerId, v, index);
        if(dragView != null){
            // The DragView is shown right after it is built, and a null result passes straight
            // through.
            dragView.showAt(0, 0);
        }
        return dragView;
    }

    private void saveBitmap(Bitmap bitmap, String path) {// 保存icon
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));// 声明文件输出流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Writes a PNG; the quality value 80 has no effect for the lossless PNG format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The view's tag must be an ItemInfo, because the cast fails on any other tag type.
     */
    public View createSnapView(View view) {
        if (view == null) {
            return null;
        }
        ItemInfo info = (ItemInfo) view.getTag();
        if (info == null) {
            return null;
        }
        View snapView = null;
        if (info instanceof ShortcutInfo) {
            int layoutId = R.layout.application;
            // The active-icon layout is used only when the app has an active icon and the default
            // theme is in use; every other shortcut inflates the plain application layout.
            if (((ShortcutInfo) info).isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mLauncher)) {
                layoutId = R.layout.application_active_icon;
                snapView = mLauncher.createActiveIconShortcut(layoutId, mLauncher.getWorkspace().getCurrentDropLayout(),
                        (ShortcutInfo) info);
            } else {
                snapView = mLauncher.createShortcut(layoutId, mLauncher.getWorkspace().getCurrentDropLayout(),
                        (ShortcutInfo) info);
            }
        } else {
            // A non-shortcut item falls back to an already shown DragView, stored under the
            // hotseat key.
            snapView = getDragView(XAnimUtil.KEY_HOTSEAT, view, 0);
        }
        if (snapView == null) {
            return null;
        }
        snapView.setTag(info);
        final int width = view.getWidth();
        final int height = view.getHeight();
        int[] tempXY = new int[2];
        float s = mLauncher.getDragLayer().getLocationInDragLayer(view, tempXY);
        // The top padding comes from the source's icon offset; when that is 0, the grid's
        // iconPaddingTop is used further down.
        int paddingTop = 0;
        if (view instanceof BubbleTextView || view instanceof PagedViewIcon) {
            paddingTop = view.getPaddingTop();
        } else if (view instanceof ActiveIconView) {
            ActiveIconView aIcon = (ActiveIconView) view;
            View icon = aIcon.getChildAt(0);
            paddingTop = icon.getTop();
        }

        // A DragView has already been placed by getDragView; only freshly inflated views need layout here
        if (!(snapView instanceof DragView)) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            int iconPaddingTop = grid.iconPaddingTop;
            int padding = grid.edgeMarginPx / 2;
            snapView.setPadding(padding, paddingTop != 0 ? paddingTop : iconPaddingTop, padding, 0);
            // The view is added to the drag layer before its pivot is computed from the icon
            // drawable's bounds.
            mDragLayer.addView(snapView);

            if (snapView instanceof BubbleTextView || snapView instanceof PagedViewIcon) {
                Rect r = ((TextView) snapView).getCompoundDrawables()[1].getBounds();
                // The pivot sits at the icon's center. Example: top padding 20 and a drawable 60
                // px tall give centerY 50.
                final float centerY = snapView.getPaddingTop() + (r.bottom - r.top) / 2.0f;
                snapView.setPivotY(centerY);
                snapView.setPivotX((float) width / 2);
            } else if (view instanceof ActiveIconView) {
                View icon = ((ActiveIconView) view).getChildAt(0);
                final float centerY = icon.getTop() + icon.getHeight() / 2.0f;
                snapView.setPivotY(centerY);
                final float centerX = (float) width / 2;
                snapView.setPivotX(centerX);
            } else {
                snapView.setPivotX((float) width / 2);
                snapView.setPivotY((float) height / 2);
            }

            // Scaling happens around the pivot, so the position is pulled back by pivot*(1-s) to
            // keep the scaled top-left on the source. Example: tempXY x=100, pivot 50, s=0.8 gives
            // 90, and 90+50*0.2=100.
            int dragLayerX = Math.round(tempXY[0] - (snapView.getPivotX() * (1 - s)));
            int dragLayerY = Math.round(tempXY[1] - (snapView.getPivotY() * (1 - s)));

            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.x = dragLayerX;
            lp.y = dragLayerY;
            lp.width = width;
            lp.height = height;
            // customPosition tells the drag layer to use lp.x and lp.y as given.
            lp.customPosition = true;
            snapView.setLayoutParams(lp);
            if (s != 1.0f) {
                snapView.setScaleX(s);
                snapView.setScaleY(s);
            }
        }
        if(snapView instanceof BubbleTextView){
            ((BubbleTextView) snapView).clearShadowLayer();
        }
        // Registration here is what isSnapView, setPeer, getPeer and clearSnapView all look up.
        mSnapViewMaps.put(snapView.hashCode(), snapView);
        return snapView;
    }

    public boolean isSnapView(View view) {
        if (view != null) {
            View snapView = mSnapViewMaps.get(view.hashCode());
            if (snapView != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Views not registered as snapshots are ignored. A registered one loses both map entries and
     * is removed from the drag layer, and a DragView is also freed.
     */
    public void clearSnapView(View view) {
        if (this.isSnapView(view)) {
            mSnapViewMaps.remove(view.hashCode());
            mSnapViewPeerMaps.remove(view.hashCode());
            mDragLayer.removeView(view);
            if(view instanceof DragView){
                ((DragView) view).free();
            }
        }
    }

    /**
     * The peer is stored only for a registered snapshot; any other call is silently dropped.
     */
    public void setPeer(View snapView, View view) {
        if (this.isSnapView(snapView)) {
            mSnapViewPeerMaps.put(snapView.hashCode(), view);
        }
    }

    public View getPeer(View snapView) {
        if (this.isSnapView(snapView)) {
            View view = mSnapViewPeerMaps.get(snapView.hashCode());
            if (view != null) {
                return  view;
            }
        }
        return null;
    }

    /**
     * Returns the peer's scale in the drag layer, and 1.0 when the view is not a snapshot or has
     * no peer. The position written into the temporary array is discarded.
     */
    public float getPeerScale(View snapView){
        if (this.isSnapView(snapView)) {
            View view = mSnapViewPeerMaps.get(snapView.hashCode());
            if (view != null) {
                return mLauncher.getDragLayer().getLocationInDragLayer(view, new int[2]);
            }
        }
        return 1.0f;
    }

    /**
     * For a registered snapshot, the width is taken from its peer, so setPeer must have been
     * called first. A DragView uses half its bitmap width, and other view types are left
     * unchanged.
     */
    public void setPivotX(View view) {
        if (view == null) {
            return;
        }
        View v = null;
        if (this.isSnapView(view)) {
            v = this.getPeer(view);
        } else {
            v = view;
        }
        if (view instanceof BubbleTextView || view instanceof PagedViewIcon) {
            view.setPivotX((float) v.getMeasuredWidth() / 2);
        } else if (view instanceof ActiveIconView) {
            view.setPivotX((float) v.getMeasuredWidth() / 2);
        } else if (view instanceof DragView) {
            DragView dragView = (DragView) view;
            view.setPivotX((float) dragView.getBitmap().getWidth() / 2);
        }
    }

    public void setPivotY(View view) {
        if (view == null) {
            return;
        }
        View v = null;
        if (this.isSnapView(view)) {
            v = this.getPeer(view);
        } else {
            v = view;
        }
        float centerY = 0.0f;
        // BubbleTextView and PagedViewIcon use their own top drawable even when they are
        // snapshots; only the ActiveIconView branch reads the peer.
        if (view instanceof BubbleTextView || view instanceof PagedViewIcon) {
            Rect r = ((TextView) view).getCompoundDrawables()[1].getBounds();
            centerY = view.getPaddingTop() + ((r.bottom - r.top) / 2.0f);
            view.setPivotY(centerY);
        } else if (view instanceof ActiveIconView) {
            // An ActiveIconView snapshot takes its pivot from its peer's geometry. A peer that is
            // neither an ActiveIconView nor a BubbleTextView leaves the pivot as it was.
            if (v instanceof ActiveIconView) {
                ActiveIconView aIcon = (ActiveIconView) v;
                View icon = aIcon.getChildAt(0);
                centerY = icon.getTop() + icon.getHeight() / 2.0f;
                view.setPivotY(centerY);
            } else if (v instanceof BubbleTextView) {
                Rect r = ((TextView) v).getCompoundDrawables()[1].getBounds();
                centerY = v.getPaddingTop() + ((r.bottom - r.top) / 2.0f);
                view.setPivotY(centerY);
            }
        } else if (view instanceof DragView) {
            DragView dragView = (DragView) view;
            // Uses the bitmap height.
            view.setPivotY((float) dragView.getBitmap().getHeight() / 2);
        }
    }

    /**
     * A view already in the drag layer is just reordered. Any other view is detached from its
     * parent and appended last, which draws it on top.
     */
    public void bringChildToFront(View view) {
        if (mDragLayer == view.getParent()) {
            mDragLayer.bringChildToFront(view);
        } else {
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
            mDragLayer.addView(view,
                    mDragLayer.getChildCount());
        }
    }

    /**
     * Non-snapshot DragViews are collected first and moved afterwards, since removing them inside
     * the indexed loop would shift later indices. If any such DragView has an ImageView tag, the
     * method returns without moving anything.
     */
    public void bringDragViewToFront() {
        int count = mDragLayer.getChildCount();
        List<View> list = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            View view = mDragLayer.getChildAt(i);
            if (view instanceof DragView && !isSnapView(view)) {
                if (!(view.getTag() instanceof ImageView)) {
                    list.add(view);
                } else {
                    return;
                }
            }
        }
        // Each view is re-added at the end in its original order, so the moved DragViews keep
        // their relative stacking.
        for(View view: list){
            mDragLayer.removeView(view);
            mDragLayer.addView(view, mDragLayer.getChildCount());
        }
    }
}
