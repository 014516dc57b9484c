/*
 * Shows a horizontal strip of app widgets, shortcuts and vendor widget entries that the user can
 * tap or long-press to place on the current workspace page. onPackagesUpdated filters the incoming
 * objects into mWidgets, builds a fresh WidgetAdapter and starts a background thread that fills
 * mWidgetsPreview by list index; getView reads those bitmaps under mPreviewLock and uses the row's
 * tag as the item to add. Taps animate an add into a free cell, long-presses compose a drag bitmap
 * and hand it to DragController with this view as source, and drops coming from an XFolder are
 * passed on to the workspace. D-pad keys go through handleKeyEvent to a Handler that moves the
 * focus index mPosition and scrolls by whole pages. setup must run before onPackagesUpdated,
 * because it sets mLauncher, canBindWidget, the preview loader and the arrow views.
 */
package com.lenovo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetListView extends HorizontalListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DropTarget, DragSource, HorizontalListView.OnScrollStateChangedListener {
    static final int WIDGET_NO_CLEANUP_REQUIRED = -1;
    static final int WIDGET_PRELOAD_PENDING = 0;
    static final int WIDGET_BOUND = 1;
    static final int WIDGET_INFLATED = 2;
    private static final String TAG = "WidgetListView";
    /**
     * Activity class names of two shortcuts that onPackagesUpdated moves to the front of the list,
     * or leaves out, depending on device conditions.
     */
    private static final String OWN_SEARCH = "com.lenovo.launcher.customizer.SearchShortCut";
    private static final String OWN_ONEKEYLOCK = "com.lenovo.launcher.customizer.OneKeyLockShortCut";
    /**
     * Messages that handleKeyEvent posts to mHandler for D-pad left and right.
     */
    private static final int MSG_WIDGET_PREVIOUS = 100;
    private static final int MSG_WIDGET_NEXT = 101;
    /**
     * Number of items that key navigation treats as one page: mPosition runs 0 to 3 inside a page,
     * and a page jump scrolls four item widths.
     */
    private static final int MAX_ITEM_POSITION = 4;
    /**
     * Preview bitmaps keyed by index into mWidgets, written by the loader thread and read by
     * getView, onItemClick and nothing else here; a value may be null.
     */
    private HashMap<Integer, Bitmap> mWidgetsPreview = new HashMap<Integer, Bitmap>();
    /**
     * Guards each single put and get on mWidgetsPreview; the loader thread also holds the map's
     * own monitor for a whole pass.
     */
    private final Object mPreviewLock = new Object();
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Item width plus divider width; all scroll and focus arithmetic divides mCurrentX by it. For
     * example, with a 100 px item and a 2 px divider it is 102, and mCurrentX 408 means the first
     * visible item is index 4.
     */
    private int mListItemWidth = 0;
    int mWidgetCleanupState = WIDGET_NO_CLEANUP_REQUIRED;
    private Launcher mLauncher;
    private DragController mDragController;
    private Canvas mCanvas;
    private WidgetAdapter mWidgetAdapter;
    private String mDimensionsFormatString;
    private PagedViewCellLayout mWidgetSpacingLayout;
    private View mRightArrow;
    private View mLeftArrow;
    /**
     * Set in setup; when false, app widgets are left out of the list and a WidgetOthers entry
     * takes index 0.
     */
    private boolean canBindWidget = false;
    private final PackageManager mPackageManager;
    /**
     * Runs key navigation on the main thread. mPosition is a child index inside the visible page;
     * when a move crosses the page edge the list scrolls and either a visible child takes focus at
     * once or mSetFocusFlag asks the next bound row to take it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only move the focus while the list rests on an item boundary
            if (mCurrentX % mListItemWidth == 0) {
                // Adapter index of the first visible item, exact because mCurrentX is a multiple
                // of the item width here.
                int current = mCurrentX / mListItemWidth;
                switch (msg.what) {
                    case MSG_WIDGET_PREVIOUS:
                        mPosition--;
                        if (mPosition >= 0) {
                            View v = WidgetListView.this.getChildAt(mPosition);
                            if (v != null) {
                                v.requestFocus();
                            }
                        } else {
                            // Moving left past child 0 scrolls back one page, clamped at 0. For
                            // example, width 102 and mCurrentX 204 (current 2) give dx -204, so
                            // the list scrolls to 0 and focus goes to child 1, the item just left
                            // of the old first one.
                            int dx = mCurrentX - (mListItemWidth * MAX_ITEM_POSITION);
                            scrollTo(dx > 0 ? dx : 0);
                            if (current == 0) {
                                mPosition = 0;
                            } else {
                                mSetFocusFlag = true;
                                // When a full page was scrolled back, the item left of the old
                                // first one is now the last child.
                                mPosition = dx >= 0 ? getChildCount() - 1 : current - 1;
                            }
                        }
                        break;
                    case MSG_WIDGET_NEXT:
                        mPosition++;
                        if (mPosition < MAX_ITEM_POSITION) {
                            View v = WidgetListView.this.getChildAt(mPosition);
                            if (v != null) {
                                v.requestFocus();
                            }
                        } else if (current + MAX_ITEM_POSITION < mWidgets.size()) {
                            // pos is the child index that the item after the old page ends up at.
                            // With 10 items and current 0, pos is -2, so a full page is scrolled
                            // and focus starts at child 0; with current 4, pos is 2, the scroll
                            // clamps to the last page (items 6 to 9) and item 8 sits at child 2.
                            int pos = current + (MAX_ITEM_POSITION * 2) - mWidgets.size();
                            if (pos < 0) {
                                scrollTo(mCurrentX + (mListItemWidth * MAX_ITEM_POSITION));
                            } else {
                                scrollTo((mWidgets.size() - MAX_ITEM_POSITION) * mListItemWidth);
                            }
                            if (mPosition < getChildCount()) {
                                WidgetListView.this.getChildAt(mPosition).requestFocus();
                            } else {
                                mSetFocusFlag = true;
                            }
                            mPosition = pos >= 0 ? pos : 0;
                        } else {
                            mPosition = getChildCount() - 1;
                        }
                        break;
                }
            }
        }
    };
    /**
     * Set by stopLoadPreview and cleared by startLoadPreview; the loader thread checks it before
     * each item and before notifying the adapter.
     */
    private boolean mCancelLoadThread = false;
    private boolean mIsDragging;
    /**
     * Set when a tap starts an add animation; while set, taps are ignored and arrow updates
     * skipped, and only setWidgetAnim clears it.
     */
    private boolean isWidgetAnim = false;
    /**
     * Focus index among visible children, not an adapter index; the adapter index is mCurrentX /
     * mListItemWidth + mPosition.
     */
    private int mPosition = 0;
    /**
     * One-shot request for the next row bound in getView to take focus; while set, left and right
     * keys are not queued.
     */
    private boolean mSetFocusFlag = false;
    WidgetPreviewLoader mWidgetPreviewLoader;
    /**
     * Current list content in display order; mixes WidgetOthers, AppWidgetProviderInfo,
     * LenovoWidgetsProviderInfo, ResolveInfo and any other objects passed in.
     */
    private ArrayList<Object> mWidgets = new ArrayList<Object>();

    /**
     * Reads the preview and item sizes once, registers this view as its own click, long-click and
     * scroll listener, and keeps one Canvas that beginDraggingWidget reuses to compose drag
     * bitmaps.
     */
    public WidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPackageManager = context.getPackageManager();

        Resources r = context.getResources();
        mDimensionsFormatString = r.getString(R.string.widget_dims_format);
        mPreviewWidth = r.getDimensionPixelSize(R.dimen.widget_list_icon_width);
        mPreviewHeight = r.getDimensionPixelSize(R.dimen.widget_list_icon_height);
        mListItemWidth = r.getDimensionPixelSize(R.dimen.widget_list_item_width) + r.getDimensionPixelSize(R.dimen.widget_list_divider_width);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setOnScrollStateChangedListener(this);
        mCanvas = new Canvas();
    }

    /**
     * Sends nothing unless accessibility is enabled; the event is filled with this view's standard
     * fields before the text is added.
     */
    public void sendCustomAccessibilityEvent(int type, String text) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * canBindWidget becomes true if the launcher holds BIND_APPWIDGET or the platform is API 16 or
     * later. The spacing layout is measured against the content area from this view's last measure
     * pass and given to the preview loader, which uses it with the preview size.
     */
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
        canBindWidget = checkBindAppPermission();
        if (checkSdkVersion()) {
            canBindWidget = true;
        }
        if (mWidgetPreviewLoader == null) {
            mWidgetPreviewLoader = new WidgetPreviewLoader(mLauncher);
        }
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST);

        mWidgetSpacingLayout = new PagedViewCellLayout(getContext());
        mWidgetSpacingLayout.measure(widthSpec, heightSpec);
        mWidgetPreviewLoader.setPreviewSize(mPreviewWidth, mPreviewHeight, mWidgetSpacingLayout);
        mWidgetPreviewLoader.setHandler(launcher.getHandler());
        mRightArrow = launcher.findViewById(R.id.widget_list_arrow_right);
        mLeftArrow = launcher.findViewById(R.id.widget_list_arrow_left);
        // Starts hidden; isDropEnabled and getHitRectRelativeToDragLayer both depend on
        // visibility.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the package manager whether the launcher's own package holds BIND_APPWIDGET.
     */
    private boolean checkBindAppPermission() {
        int checkResult = mLauncher.getPackageManager()
                .checkPermission("android.permission.BIND_APPWIDGET", mLauncher.getPackageName());
        if (checkResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean checkSdkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds mWidgets from scratch. App widgets are kept only when binding is allowed, the app
     * state shows the provider, both minimum sizes are positive and the smaller span fits the
     * grid. The two known shortcuts are inserted at the front, so if both are kept the later one
     * in the input comes first; all other entries keep input order.
     */
    public void onPackagesUpdated(ArrayList<Object> widgetsAndShortcuts) {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

        mWidgets.clear();

        if (!canBindWidget) {
            WidgetOthers otherWidget = new WidgetOthers();
            mWidgets.add(otherWidget);
        }
        for (Object o : widgetsAndShortcuts) {
            if (o instanceof AppWidgetProviderInfo) {
                if (canBindWidget) {
                    AppWidgetProviderInfo widget = (AppWidgetProviderInfo) o;
                    if (!app.shouldShowAppOrWidgetProvider(widget.provider)) {
                        continue;
                    }

                    // Trims the label on the passed-in provider object itself, so the caller's
                    // list sees the change.
                    widget.label = widget.label.trim();
                    if (widget.minWidth > 0 && widget.minHeight > 0) {
                        int[] spanXY = Launcher.getSpanForWidget(mLauncher, widget);
                        int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, widget);
                        // Uses the smaller of span and minimum span, so a widget that can shrink
                        // to the grid is kept: span 5x2 with minimum 3x2 on a 4x4 grid passes,
                        // since 3 is at most 4.
                        int minSpanX = Math.min(spanXY[0], minSpanXY[0]);
                        int minSpanY = Math.min(spanXY[1], minSpanXY[1]);
                        if (minSpanX <= grid.numColumns && minSpanY <= grid.numRows) {
                            mWidgets.add(widget);
                        } else {
                            Log.e(TAG, "Widget " + widget.provider + " can not fit on this " +
                                    "device (" + widget.minWidth + ", " + widget.minHeight + ")");
                        }
                    } else {
                        Log.e(TAG, "Widget " + widget.provider + " has invalid dimensions (" +
                                widget.minWidth + ", " + widget.minHeight + ")");
                    }
                }
            } else if (o instanceof LenovoWidgetsProviderInfo) {
                LenovoWidgetsProviderInfo leosWidget = (LenovoWidgetsProviderInfo) o;
                // Clamps the vendor widget's span to the grid on the passed-in object; getView
                // later shows these clamped values.
                leosWidget.x = Math.min(leosWidget.x, grid.numColumns);
                leosWidget.y = Math.min(leosWidget.y, grid.numRows);
                mWidgets.add(leosWidget);
            } else if (o instanceof ResolveInfo) {
                ResolveInfo info = (ResolveInfo) o;
                if (OWN_ONEKEYLOCK.equals(info.activityInfo.name)) {
                    // The one-key lock shortcut is listed only when the package checked by
                    // judgeOneKeyLock is not installed.
                    if (!judgeOneKeyLock()) {
                        // Index 1 keeps the shortcut behind the WidgetOthers entry that sits at 0
                        // when binding is not allowed.
                        mWidgets.add(canBindWidget ? 0 : 1, o);
                    }
                    continue;
                }
                if (OWN_SEARCH.equals(info.activityInfo.name)) {
                    // The search shortcut is listed only when this settings check returns false.
                    if (!SettingsValue.getVerisonWWConfiguration(getContext())) {
                        mWidgets.add(canBindWidget ? 0 : 1, o);
                    }
                    continue;
                }
                mWidgets.add(o);
            } else {
                mWidgets.add(o);
            }
        }

        // A new adapter and a new preview pass are made for the rebuilt list before the adapter is
        // set.
        mWidgetAdapter = new WidgetAdapter();
        stopLoadPreview();
        startLoadPreview();
        setAdapter(mWidgetAdapter);
    }

    /**
     * True when package info for that package is found; any exception, such as the name not being
     * found, gives false.
     */
    private boolean judgeOneKeyLock() {
        boolean result = false;
        try {
            if (mPackageManager.getPackageInfo("com.lenovo.onekeylock", 0) != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void stopLoadPreview() {
        mCancelLoadThread = true;
    }

    /**
     * The thread walks a snapshot of mWidgets, so the list can be rebuilt meanwhile, and holds the
     * map's monitor for the whole pass, so a second pass waits until the first ends or returns.
     */
    private void startLoadPreview() {
        mCancelLoadThread = false;
        final ArrayList<Object> widgets = new ArrayList<Object>(mWidgets);
        Thread loadPreview = new Thread(new Runnable() {

            public void run() {
                if (mWidgets != null && mWidgetPreviewLoader != null) {
                    // Previews are stored by list index. A missing or failed preview is stored as
                    // null, and getView then clears the image view.
                    synchronized (mWidgetsPreview) {
                        for (int i = 0; i < widgets.size(); i++) {
                            if (mCancelLoadThread) {
                                return;
                            }
                            try {
                                Bitmap preview = mWidgetPreviewLoader.getPreview(widgets.get(i));
                                synchronized (mPreviewLock) {
                                    mWidgetsPreview.put(Integer.valueOf(i), preview);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                synchronized (mPreviewLock) {
                                    mWidgetsPreview.put(Integer.valueOf(i), null);
                                }

                            } catch (IndexOutOfBoundsException ioobe) {
                                ioobe.printStackTrace();
                            }
                        }
                    }
                    // Notifies the adapter on the UI thread, and only if no stop was requested
                    // meanwhile.
                    WidgetListView.this.post(new Runnable() {

                        public void run() {
                            if (!mCancelLoadThread && mWidgetAdapter != null) {
                                mWidgetAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        loadPreview.start();
    }

    /**
     * Rebinds visible rows with the previews already in the map, without loading new ones.
     */
    public void refresh() {
        if (mWidgetAdapter != null) {
            mWidgetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads previews for every entry of the current list.
     */
    public void updateWhenWidgetValid() {
        stopLoadPreview();
        startLoadPreview();
    }

    public void setWidgetAnim(boolean anim) {
        isWidgetAnim = anim;
    }

    /**
     * Ignored during an add animation or while workspace pages move. It looks for a free cell on
     * the current page for the item's span (1x1 for the "other widgets" entry). If one is found,
     * that entry opens the other-widgets picker, widgets animate into the cell and shortcuts
     * animate as shortcuts; otherwise the out-of-space message is shown.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isWidgetAnim) {
            if (mLauncher.getWorkspace().isPageMoving()) {
                return;
            }
            boolean showOutOfSpaceMessage = true;
            int currentScreen = mLauncher.getCurrentWorkspaceScreen();
            Workspace workspace = mLauncher.getWorkspace();
            CellLayout layout = (CellLayout) workspace.getPageAt(currentScreen);
            PendingAddItemInfo createItemInfo = null;
            // The tag is set in getView: SpecialItemInfo for the WidgetOthers entry, otherwise the
            // pending item to add.
            if (!(view.getTag() instanceof SpecialItemInfo)) {
                createItemInfo = (PendingAddItemInfo) view.getTag();
            }
            final PendingAddItemInfo info = createItemInfo;
            int[] targetCell = new int[2];
            if (layout != null) {
                if (info != null) {
                    if (layout.findCellForSpan(targetCell, info.spanX, info.spanY)) {
                        showOutOfSpaceMessage = false;
                    }
                } else {
                    if (layout.findCellForSpan(targetCell, 1, 1)) {
                        showOutOfSpaceMessage = false;
                    }
                }
            }

            if (!showOutOfSpaceMessage) {
                Bitmap preview;
                if (view.getTag() instanceof SpecialItemInfo) {
                    mLauncher.pickupOtherWidgets();
                } else {
                    int[] span = new int[]{info.spanX, info.spanY};
                    if (info instanceof PendingAddWidgetInfo) {
                        // The preview map is keyed by adapter position, the same index the loader
                        // used; the value may be null.
                        preview = mWidgetsPreview.get(position);
                        isWidgetAnim = true;
                        mLauncher.animateAddWidget((PendingAddWidgetInfo) info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                                workspace.getIdForScreen(layout), targetCell, span, null, view, preview);
                    } else if (info instanceof LenovoWidgetViewInfo) {
                        preview = mWidgetsPreview.get(position);
                        isWidgetAnim = true;
                        LenovoWidgetViewInfo leosWidgetInfo = (LenovoWidgetViewInfo) info;
                        // Adds a copy, so the info tagged on the list row is not the one placed on
                        // the workspace.
                        leosWidgetInfo = new LenovoWidgetViewInfo(leosWidgetInfo);
                        mLauncher.animateAddWidget(leosWidgetInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                                workspace.getIdForScreen(layout), targetCell, span, null, view, preview);
                    } else {
                        preview = mWidgetsPreview.get(position);
                        isWidgetAnim = true;
                        mLauncher.animateShortcut(info.componentName, "" + info.title.toString(),
                                LauncherSettings.Favorites.CONTAINER_DESKTOP, workspace.getIdForScreen(layout), targetCell, null, view, preview);
                    }
                }
            } else {
                mLauncher.showOutOfSpaceMessage(false);
            }
        }
    }

    /**
     * Lets items dragged from this list be flung to delete.
     */
    public boolean supportsFlingToDelete() {
        return true;
    }

    /**
     * Leaves spring-loaded mode unless the drag ended successfully on the workspace itself; the
     * orientation lock taken in beginDraggingWidget is always released.
     */
    private void endDragging(View target, boolean isFlingToDelete, boolean success) {
        if (isFlingToDelete || !success ||
                (target != mLauncher.getWorkspace())) {
            mLauncher.exitSpringLoadedDragMode();
        }
        mLauncher.unlockScreenOrientation(false);
    }

    /**
     * A finished fling counts as not dropped on the workspace, so spring-loaded mode is exited.
     */
    public void onFlingToDeleteCompleted() {
        endDragging(null, true, true);
    }

    /**
     * Accepts only items dragged from an XFolder, and only when the current drop layout has a free
     * 1x1 cell.
     */
    public boolean acceptDrop(DragObject d) {
        if (d.dragSource instanceof XFolder) {
            int[] targetLocation = new int[2];
            return mLauncher.getWorkspace().getCurrentDropLayout().findPreviousUnOccupiedCell(targetLocation, 1, 1);
        }
        return false;
    }

    public void onDragEnter(DragObject d) {
    }

    public void onDragOver(DragObject d) {
    }

    public void onDragExit(DragObject d) {
    }

    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    /**
     * Drops from an XFolder are redirected to the workspace: the first free 1x1 cell on the
     * current drop layout is set as the target before the workspace handles the drop.
     */
    public void onDrop(DragObject dragObject) {
        if (dragObject.dragSource instanceof XFolder) {
            int[] targetLocation = new int[2];
            mLauncher.getWorkspace().getCurrentDropLayout().findCellForSpan(targetLocation, 1, 1);
            mLauncher.getWorkspace().setDropToFirstNotOccupied(targetLocation[0], targetLocation[1]);
            mLauncher.getWorkspace().onDrop(dragObject);
        }
    }

    /**
     * This list is a drop target only while it is visible.
     */
    public boolean isDropEnabled() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Fling completions are handled in onFlingToDeleteCompleted instead. After a failed drop the
     * drag view is cleaned up at once rather than after its animation; then the page indicator and
     * workspace are told the drag ended outside them.
     */
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete,
                                boolean success) {
        if (!isFlingToDelete) {
            endDragging(target, false, success);
            if (!success) {
                d.deferDragViewCleanupPostAnimation = false;
            }
            mLauncher.getWorkspace().getPageIndicator().processIndicatorAfterDrop(mLauncher.getWorkspace().isInEditViewMode());
            mLauncher.getWorkspace().onDropCompleteOutside();
        }
    }

    /**
     * Returns false without starting a drag when the row shows no preview or no source preview can
     * be had. The drag bitmap depends on the tag type: a copy of the loader preview for the
     * other-widgets entry, a full-size widget preview, the vendor preview drawable stretched to
     * the workspace size, or the shortcut icon centered in an icon-sized bitmap. The drag starts
     * as a copy, with the screen orientation locked until endDragging.
     */
    private boolean beginDraggingWidget(View v, int position) {
        // Get the widget preview as the drag representation
        ImageView image = (ImageView) v.findViewById(R.id.widget_preview);
        ItemInfo createItemInfo;
        if (v.getTag() instanceof SpecialItemInfo) {
            createItemInfo = (SpecialItemInfo) v.getTag();
        } else {
            createItemInfo = (PendingAddItemInfo) v.getTag();
        }
        if (image.getDrawable() == null) {
            return false;
        }

        // Compose the drag image
        Bitmap preview;
        Bitmap outline;
        float scale = 1f;

        if (createItemInfo instanceof SpecialItemInfo) {
            // Wraps a position of list size or more back into range; with 10 entries, 12 becomes
            // 2.
            position = position % mWidgets.size();
            Bitmap sourcePreview = mWidgetPreviewLoader.getPreview(mWidgets.get(position));
            if (sourcePreview == null) {
                return false;
            }
            preview = Bitmap.createBitmap(
                    sourcePreview.getWidth(), sourcePreview.getHeight(), Bitmap.Config.ARGB_8888);

            mCanvas.setBitmap(preview);
            mCanvas.drawBitmap(sourcePreview, 0, 0, null);
            mCanvas.setBitmap(null);
            // The other-widgets entry always drags as a 1x1 item.
            createItemInfo.spanY = 1;
            createItemInfo.spanX = 1;
        } else if (createItemInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo createWidgetInfo = (PendingAddWidgetInfo) createItemInfo;
            createItemInfo = createWidgetInfo;
            int spanX = createItemInfo.spanX;
            int spanY = createItemInfo.spanY;
            int[] size = mLauncher.getWorkspace().estimateItemSize(spanX, spanY,
                    createWidgetInfo, true);

            int[] previewSizeBeforeScale = new int[1];
            preview = mWidgetPreviewLoader.generateWidgetPreview(createWidgetInfo.componentName,
                    createWidgetInfo.previewImage, createWidgetInfo.icon, spanX, spanY,
                    size[0], size[1], null, previewSizeBeforeScale);

            // Compare the size of the drag preview to the preview in the AppsCustomize tray
            int previewWidthInAppsCustomize =
                    Math.min(previewSizeBeforeScale[0],
                            mWidgetPreviewLoader.maxWidthForWidgetPreview(spanX));
            // Ratio of the tray preview width to the full drag bitmap: a pre-scale width of 300, a
            // span limit of 200 and a 400 px preview give min(300, 200) / 400 = 0.5.
            scale = ((float) previewWidthInAppsCustomize) / preview.getWidth();
        } else if (createItemInfo instanceof LenovoWidgetViewInfo) {
            position = position % mWidgets.size();
            Bitmap sourcePreview = mWidgetPreviewLoader.getPreview(mWidgets.get(position));
            LenovoWidgetViewInfo createWidgetInfo = (LenovoWidgetViewInfo) createItemInfo;
            createItemInfo = new LenovoWidgetViewInfo(createWidgetInfo);

            int spanX = createItemInfo.spanX;
            int spanY = createItemInfo.spanY;
            int[] size = mLauncher.getWorkspace().estimateItemSize(spanX, spanY,
                    createWidgetInfo, true);
            int w = size[0];
            int h = size[1];
            preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(preview);
            mCanvas.save();
            if (sourcePreview == null) {
                return false;
            }
            Drawable drawable = this.getContext().getResources().getDrawable(createWidgetInfo.previewImage);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(mCanvas);
            mCanvas.restore();
            mCanvas.setBitmap(null);
            // Ratio of the list preview width to the drag bitmap width; a 150 px source and w of
            // 300 give 0.5.
            scale = (float) sourcePreview.getWidth() / (float) w;
        } else {
            position = position % mWidgets.size();
            Bitmap sourcePreview = mWidgetPreviewLoader.getPreview(mWidgets.get(position));
            final float editModeScaleFactor = 0.9f;
            DeviceProfile dp = LauncherAppState.getInstance().getDynamicGrid()
                    .getDeviceProfile();
            // Square bitmap sized to icon plus text, divided by 0.9: icon 96 and text 30 give 126
            // / 0.9 = 140.
            int w = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
            int h = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
            preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(preview);
            mCanvas.save();
            if (sourcePreview == null) {
                return false;
            }
            // For a 100x100 source in that 140 px bitmap the shift is (140 - 90) / 2 = 25 across
            // and 25 - 30 / 0.9, about -8.3, down, which lifts the icon by the text height.
            mCanvas.translate((w - (sourcePreview.getWidth() * editModeScaleFactor)) / 2.0f,
                    (h - (sourcePreview.getHeight() * editModeScaleFactor)) / 2.0f - (dp.iconTextSizePx / editModeScaleFactor));
            mCanvas.drawBitmap(sourcePreview, 0, 0, null);
            mCanvas.restore();
            mCanvas.setBitmap(null);
            createItemInfo.spanY = 1;
            createItemInfo.spanX = 1;
        }

        // Only app widgets whose previewImage is 0 are flagged as having no preview.
        boolean hasPreview = true;
        if (createItemInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo createWidgetInfo = (PendingAddWidgetInfo) createItemInfo;
            if (createWidgetInfo.previewImage == 0) {
                hasPreview = false;
            }
        }

        // Start the drag
        outline = Bitmap.createScaledBitmap(preview, preview.getWidth(), preview.getHeight(), false);
        mLauncher.lockScreenOrientation();
        mLauncher.getWorkspace().onDragStartedWithItem(createItemInfo, outline, hasPreview);
        mDragController.startDrag(image, preview, this, createItemInfo, DragController.DRAG_ACTION_COPY, null, scale);
        mLauncher.getWorkspace().getPageIndicator().startEnterAnimation(true);
        outline.recycle();
        preview.recycle();
        return true;
    }

/**
 * Returns true only on the first call since cancelDragging; onItemLongClick ignores the result, so
 * each long press still starts a drag.
 */
private boolean hasBeginDragging(View v) {
    boolean wasDragging = mIsDragging;
    mIsDragging = true;
    return !wasDragging;
}

    protected boolean beginDragging(View v, int position) {
        return beginDraggingWidget(v, position);
    }

    protected void cancelDragging() {
        mIsDragging = false;
    }

    /**
     * Long presses outside touch mode, such as from key selection, start no drag.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!view.isInTouchMode()) {
            return false;
        }
        hasBeginDragging(view);
        return beginDragging(view, position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Does nothing when apps is null or empty. Every entry except WidgetOthers goes to
     * updateWidget unless it is an app widget whose preview image loads; after that all previews
     * are reloaded.
     */
    public void updateTheme(Context context, ArrayList<AppInfo> apps) {
        if (apps != null && apps.size() >= 1) {
            int widgetCount = mWidgets.size();
            PackageManager pm = context.getPackageManager();

            for (int index = 0; index < widgetCount; index++) {
                Object o = mWidgets.get(index);
                if ((o instanceof WidgetOthers)) {
                    continue;
                }
                if ((o instanceof AppWidgetProviderInfo) &&
                        mWidgetPreviewLoader.loadPreviewImage(pm, (AppWidgetProviderInfo) o)) {
                    continue;
                }
                Log.i("Launcher.Theme", "remove widget preview loader : " + o);
                mWidgetPreviewLoader.updateWidget(o);
            }
            stopLoadPreview();
            startLoadPreview();
        }
    }

    /**
     * Skipped while hidden or during an add animation. The left arrow hides when the first item is
     * visible and the right arrow when the last is; each arrow is shown again only if it is not
     * already shown.
     */
    public void onScrollStateChanged(ScrollState scrollState) {
        if (isShown() && !isWidgetAnim) {
            int visibleIndex = getLeftVisiableIndex();
            if (visibleIndex == 0) {
                mLeftArrow.setVisibility(View.INVISIBLE);
            } else if (!mLeftArrow.isShown()) {
                Log.d("widgetlist", "show left arrow");
                mLeftArrow.setVisibility(View.VISIBLE);
            }
            visibleIndex = getRightVisiableIndex();
            if (visibleIndex == mAdapter.getCount() - 1) {
                mRightArrow.setVisibility(View.INVISIBLE);
            } else if (!mRightArrow.isShown()) {
                Log.d("widgetlist", "show right arrow");
                mRightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills outRect only while visible; otherwise outRect is left as passed in.
     */
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        if (getVisibility() == View.VISIBLE) {
            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        }
    }

    public void getLocationInDragLayer(int loc[]) {
    }

    /**
     * Always returns true, so every key reaches no one else. Keys are ignored while the list rests
     * between item boundaries. Center on release clicks the focused child at adapter index first
     * visible plus mPosition (mCurrentX 408, width 102 and mPosition 2 give 6); Up or Back on
     * release clear focus; Left and Right on press queue a move unless a focus request is pending.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mCurrentX % mListItemWidth != 0) {
            return true;
        }
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            Log.d("dqm.key", "wigetListview handleKeyEvent keycode: " + keyCode + "  mCurrentX: "
                    + mCurrentX + "  total: " + mWidgets.size() + "  mPosition: " + mPosition
                    + "  children: " + getChildCount());
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_UP) {
                    View v = this.getChildAt(mPosition);
                    if (v != null) {
                        int position = mCurrentX / mListItemWidth + mPosition;
                        Log.d("dqm.key", "KEYCODE_DPAD_CENTER position: " + position);
                        onItemClick(this, v, position, this.getItemIdAtPosition(position));
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    View v = this.getChildAt(mPosition);
                    if (v != null) {
                        Log.d("dqm.key", "!!!!!!!!!!! Widgetlist lose focus !!!!!!!!!!!");
                        v.clearFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (action == KeyEvent.ACTION_DOWN && !mSetFocusFlag) {
                    mHandler.sendEmptyMessage(MSG_WIDGET_PREVIOUS);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (action == KeyEvent.ACTION_DOWN && !mSetFocusFlag) {
                    mHandler.sendEmptyMessage(MSG_WIDGET_NEXT);
                }
                break;

        }

        return true;
    }

    /**
     * Sets the focus index inside the visible page, not an adapter position.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Builds the item to add for a vendor widget: span and minimum span both come from the clamped
     * x and y, and every vendor widget gets the same preview drawable.
     */
    private LenovoWidgetViewInfo getLenovoWidgetInfo(LenovoWidgetsProviderInfo item) {
        LenovoWidgetViewInfo lenovoWidget = new LenovoWidgetViewInfo();
        lenovoWidget.className = item.widgetView;
        lenovoWidget.packageName = item.appPackageName;
        ComponentName component = new ComponentName(lenovoWidget.packageName, lenovoWidget.className);
        lenovoWidget.componentName = component;
        lenovoWidget.spanX = lenovoWidget.minSpanX = item.x;
        lenovoWidget.spanY = lenovoWidget.minSpanY = item.y;
        lenovoWidget.previewImage = R.drawable.weather_preview;
        lenovoWidget.iconDrawable = item.icon;
        return lenovoWidget;
    }

    /**
     * Serves mWidgets by index; item ids equal positions.
     */
    class WidgetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWidgets.size();
        }

        @Override
        public Object getItem(int position) {
            return mWidgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. Sets the name, the accessibility description and the tag
         * that click and long-click read, by entry type. A null preview clears the image, so a
         * reused row never keeps another item's bitmap.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View widget;
            if (convertView == null) {
                widget = LayoutInflater.from(getContext())
                        .inflate(R.layout.widget_list_item, parent, false);
            } else {
                widget = convertView;
            }

            ImageView image = (ImageView) widget.findViewById(R.id.widget_preview);
            TextView name = (TextView) widget.findViewById(R.id.widget_name);
            Object rawInfo = mWidgets.get(position);
            ItemInfo createItemInfo = null;


            if (rawInfo instanceof WidgetOthers) {
                name.setText(R.string.other_widgets);
                createItemInfo = new SpecialItemInfo();
                image.setContentDescription(getResources().
                        getString(R.string.other_widgets));
            } else if (rawInfo instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) rawInfo;
                name.setText(info.label);
                createItemInfo = new PendingAddWidgetInfo(info, null, null);

                int[] spanXY = Launcher.getSpanForWidget(mLauncher, info);
                createItemInfo.spanX = spanXY[0];
                createItemInfo.spanY = spanXY[1];
                int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, info);
                createItemInfo.minSpanX = minSpanXY[0];
                createItemInfo.minSpanY = minSpanXY[1];

                LauncherAppState app = LauncherAppState.getInstance();
                DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                String widgetDescription;
                if (dims != null) {
                    // The span is clamped to the grid only for display; span 5x2 on a 4x4 grid
                    // reads as 4x2.
                    int hSpan = Math.min(spanXY[0], grid.numColumns);
                    int vSpan = Math.min(spanXY[1], grid.numRows);
                    dims.setText(String.format(mDimensionsFormatString, hSpan, vSpan));
                    widgetDescription = info.label + String.format(mDimensionsFormatString, hSpan, vSpan);
                } else {
                    widgetDescription = info.label;
                }
                image.setContentDescription(widgetDescription);
            } else if (rawInfo instanceof ResolveInfo) {
                ResolveInfo info = (ResolveInfo) rawInfo;
                PendingAddShortcutInfo shortcutInfo = new PendingAddShortcutInfo(info.activityInfo);
                shortcutInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
                shortcutInfo.componentName = new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name);
                createItemInfo = shortcutInfo;
                CharSequence label = info.loadLabel(mPackageManager);
                name.setText(label);
                createItemInfo.title = label;

                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                String widgetDescription;
                if (dims != null) {
                    // Shortcuts are always shown as 1x1.
                    dims.setText(String.format(mDimensionsFormatString, 1, 1));
                    widgetDescription = label + String.format(mDimensionsFormatString, 1, 1);
                } else {
                    widgetDescription = label.toString();
                }
                image.setContentDescription(widgetDescription);
            } else if (rawInfo instanceof LenovoWidgetsProviderInfo) {
                LenovoWidgetsProviderInfo info = (LenovoWidgetsProviderInfo) rawInfo;
                name.setText(info.appName);
                createItemInfo = getLenovoWidgetInfo(info);
                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                String widgetDescription;
                if (dims != null) {
                    // x and y were already clamped to the grid in onPackagesUpdated.
                    int hSpan = info.x;
                    int vSpan = info.y;
                    dims.setText(String.format(mDimensionsFormatString, hSpan, vSpan));
                    widgetDescription = info.appName + String.format(mDimensionsFormatString, hSpan, vSpan);
                } else {
                    widgetDescription = info.appName;
                }
                image.setContentDescription(widgetDescription);
            }

            widget.setTag(createItemInfo);
            Bitmap preview;
            synchronized (mPreviewLock) {
                preview = mWidgetsPreview.get(position);
            }
            if (preview != null) {
                image.setImageBitmap(preview);
            } else {
                image.setImageDrawable(null);
            }
            // Consumes the one-shot focus request set by mHandler after a page scroll, so the row
            // bound next takes focus.
            if (mSetFocusFlag) {
                mSetFocusFlag = false;
                widget.requestFocus();
            }
            return widget;
        }
    }
}
