/*
 * Shows a placeholder on the workspace for a widget entry: a title in a DummyProgressView child,
 * sized to the widget's cell span and carrying a progress indicator. onFinishInflate must run
 * first, since it finds the title view and reads the grid's text size, icon top padding and icon
 * size. applyWidgetInfo then combines those values with the workspace's cell measurements to size
 * the title, choose its background and text, and set up the indicator. Touch interception posts a
 * long-press check through CheckLongPressHelper and registers with DragLayer so that any pending
 * check is cancelled when the touch completes.
 */
package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.launcher.customui.Debug;

/**
 * Implements TouchCompleteListener so the DragLayer can call onTouchComplete after a touch that
 * started here ends, even if the up event is delivered elsewhere.
 */
public class DummyAppWidgetView extends FrameLayout implements DragLayer.TouchCompleteListener {
    private Context mContext;

    private DummyProgressView mTextView;


    /**
     * Orientation at inflation time, compared with the current one by
     * orientationChangedSincedInflation.
     */
    private int mPreviousOrientation;

    static final float PADDING_H = 8;
    public static final float PADDING_V = 3;
    static final float SHADOW_SMALL_RADIUS = 1.75f;
    static final float SHADOW_LARGE_RADIUS = 4.0f;
    static final float SHADOW_Y_OFFSET = 2.0f;
    static final int SHADOW_LARGE_COLOUR = 0xDD000000;
    static final int SHADOW_SMALL_COLOUR = 0xCC000000;
    static final float PAD_SHADOW_LARGE_RADIUS = 1.5f;
    static final float PAD_SHADOW_Y_OFFSET = 0.75f;

    private CheckLongPressHelper mLongPressHelper;
    private Workspace mWorkspace;

    /**
     * These stay 0 until onFinishInflate copies the grid's icon top padding and icon size;
     * applyWidgetInfo derives its margins from them.
     */
    private int mTextMarginTop = 0;
    private int mIconSize = 0;
    /**
     * Vertical offset that centers the indicator and text block, computed in applyWidgetInfo and
     * passed to the title view's init.
     */
    private int mMaxPaddingTop = 0;

    private DragLayer mDragLayer;

    /**
     * The context must be a Launcher; any other Context throws ClassCastException at the cast, as
     * it also does in the three-argument constructor.
     */
    public DummyAppWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLongPressHelper = new CheckLongPressHelper(this);
        mDragLayer = ((Launcher)context).getDragLayer();
        mWorkspace = ((Launcher)context).getWorkspace();
    }

    public DummyAppWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mLongPressHelper = new CheckLongPressHelper(this);
        mDragLayer = ((Launcher)context).getDragLayer();
        mWorkspace = ((Launcher)context).getWorkspace();
    }

    boolean isRemovingAnimationOnTheWay = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a DummyProgressView with id title; if it is absent, mTextView is
        // null and the next call throws.
        mTextView = (DummyProgressView) findViewById(R.id.title);
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid
                .iconTextSizePx);
        mTextView.setTextColor(app.getLauncherContext().getTextColor());
        mTextMarginTop = grid.iconPaddingTop;
        mIconSize = grid.iconSizePx;
        mPreviousOrientation = mContext.getResources().getConfiguration().orientation;
    }

    public void setTitle(CharSequence title) {
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }

    /**
     * Unlike applyTheme, this skips the update when the title view was never found.
     */
    public void updateTextSize() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        if (mTextView != null) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid
                    .iconTextSizePx);
        }
    }

    /**
     * Returns true if the current orientation differs from the recorded previous orientation.
     */
    public boolean orientationChangedSincedInflation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        return mPreviousOrientation != orientation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       // In edit mode the up event is consumed here, so children never see it; other actions still
       // go through the long-press logic below.
       if (mInEditViewMode) {
           // In edit view mode the up event is intercepted.
           Debug.R2.echo("All Touch Event Not Allowed In EditMode For Widget Host View.");
           if (ev.getAction() == MotionEvent.ACTION_UP) {
               return true;
           }
       }

       // Once a long press has fired, the rest of the gesture is stolen from the children by
       // returning true, and the helper is reset.
       if (mLongPressHelper.hasPerformedLongPress()) {
           mLongPressHelper.cancelLongPress();
       } else {
           switch (ev.getAction()) {
           case MotionEvent.ACTION_DOWN:
               // On down, the long-press check is posted against the workspace and this view
               // registers for touch completion, so onTouchComplete can cancel the check when the
               // gesture ends outside this view.
               mLongPressHelper.postCheckForLongPress(mWorkspace);
               mDragLayer.setTouchCompleteListener(this);
               mWorkspace.setWidgetDown();
               break;

           case MotionEvent.ACTION_UP:
           case MotionEvent.ACTION_CANCEL:
               mLongPressHelper.cancelLongPress();
               break;

           default:
               break;
           }
           // While no long press has fired, interception follows FrameLayout's default, so
           // children receive events normally.
           return super.onInterceptTouchEvent(ev);
       }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cancel the pending long press once the touch ends.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLongPressHelper.cancelLongPress();
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    @Override
    public void onTouchComplete() {
        mLongPressHelper.cancelLongPress();
    }

    @Override
    public int getDescendantFocusability() {
           // Blocks focus from reaching the title child, so focus stays on this view as a whole.
           return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }

    private boolean mInEditViewMode = false;

    public void enableEditViewMode(AnimatorSet animHost, boolean enable, boolean animated) {
         // Clipping is switched off whenever the mode actually changes, in either direction; an
         // unchanged value leaves clipping as it is.
         if (mInEditViewMode != enable) {
             setClipChildren(false);
             setClipToPadding(false);
         }
         mInEditViewMode = enable;
    }

    public boolean isInEditViewMode() {
        return mInEditViewMode;
    }

    @Override
    public void draw(Canvas canvas) {
        // From Jelly Bean on, drawing is always delegated; on older releases it is skipped unless
        // the view is VISIBLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.draw(canvas);
        } else {
            if (getVisibility() == View.VISIBLE) {
                super.draw(canvas);
            }
        }
    }

    /**
     * Has no null check, so it must only be called after inflation has found the title view.
     */
    public void applyTheme() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid
                .iconTextSizePx);

        mTextView.setTextColor(app.getLauncherContext().getTextColor());
    }

    public void applyWidgetInfo(LauncherAppWidgetInfo item) {
        // The tag is set even when the views are missing, and init later reads this same item back
        // through getTag.
        setTag(item);

        final String title;
        if (mTextView != null && mWorkspace != null) {
            if (item.label == null) {
                // Without a label, the provider component's short string is used as the title.
                title = item.providerName.toShortString();
            } else {
                title = item.label;
            }
            // Sub item type 4: the widget still has to be updated.
            if (item.subItemType == LauncherModel.DUMMY_WIDGET_TO_UPDATE) {
                mTextView.setBackgroundResource(R.drawable.dummy_widget_install);
                mTextView.setText(getContext().getResources().getString(R.string.dummy_widget_to_update, title));
            } else {
                mTextView.setBackgroundResource(R.drawable.dummy_widget);
                mTextView.setText(title);
            }
            final int topMargin = mTextMarginTop;
            final int initialHeight = mIconSize;
            // Null when no workspace page has measured cells yet; in that case the size, gravity
            // and indicator are left untouched.
            final int[] cellLayoutSize = getCellLayoutSize();
            if (cellLayoutSize != null) {
                final int cellWidth = cellLayoutSize[0];
                final int cellHeight = cellLayoutSize[1];
                final int widthGap = cellLayoutSize[2];
                final int heightGap = cellLayoutSize[3];
                // Example: cell 100x120, gaps 8 and 12, top margin 10, icon 60, span 2x2 gives
                // bottomMargin 120-10-60=50 and leftMargin (100-60)/2=20. Width is 200+8-40=168
                // and height is 240+12-10-50=192, so the title covers the first cell's icon area
                // through the same inset in the last cell.
                final int bottomMargin = cellHeight - topMargin - initialHeight;
                final int leftMargin = (cellWidth - initialHeight) / 2;
                final int width = item.spanX * cellWidth + (item.spanX - 1) * widthGap - leftMargin * 2;
                final int height = item.spanY * cellHeight + (item.spanY - 1) * heightGap - topMargin - bottomMargin;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(width, height);
                    mTextView.setLayoutParams(lp);
                }
                lp.width = width;
                lp.height = height;
                lp.topMargin = topMargin;
                lp.leftMargin = leftMargin;
                int paddingTop = 0;
                int gravity = Gravity.CENTER;
                int drawablePadding = getContext().getResources().getDimensionPixelOffset(R.dimen.app_icon_drawable_padding);
                mTextView.setCompoundDrawables(null, null, null, null);
                mTextView.setCompoundDrawablePadding(drawablePadding);
                int radius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
                int strokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_width);
                int drawableHeight = radius + strokeWidth * 2;
                final int textHeight = (int) mTextView.getTextSize();
                // Example: height 100, padding 8, text 20, radius 60 and stroke 8 give
                // 76+8+20=104, which is more than 100. The radius then becomes 100-8-20-16=56, the
                // drawable height 72 and the padding 2. Otherwise mMaxPaddingTop splits the spare
                // height evenly above and below the block.
                if (drawableHeight + drawablePadding + textHeight > height) {
                    // Shrink the progress radius so the indicator and the text fit into the height.
                    final int wrapRadius = height - drawablePadding - textHeight - strokeWidth * 2;
                    drawableHeight = wrapRadius + strokeWidth * 2;
                    radius = wrapRadius;
                    drawablePadding /= 4;
                    mTextView.setCompoundDrawablePadding(drawablePadding);
                    mMaxPaddingTop = 0;
                } else {
                    mMaxPaddingTop = (height - drawableHeight - drawablePadding - textHeight) / 2;
                }
                // While a download is in progress, content is anchored to the top and pushed down
                // by the centering offset; otherwise it is centered by gravity with no padding.
                if (item.isStartDownload) {
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    paddingTop = mMaxPaddingTop;
                }
                mTextView.setGravity(gravity);
                mTextView.setPadding(0, paddingTop, 0, 0);
                mTextView.requestLayout();

                // update indicator.
                mTextView.init((LauncherAppWidgetInfo) getTag(), mMaxPaddingTop, radius,
                        strokeWidth);

                clearRecommendStatusForTheme();
                updateRecommendStatus(false);
            }
        }
    }

    /**
     * The default page is tried first, with page 0 used when the default index is out of range. If
     * that page has no measured cells, the remaining pages are tried in order and the first
     * measured one wins.
     */
    private int[] getCellLayoutSize() {
        final int childCount = mWorkspace.getChildCount();
        final int defaultPage = mWorkspace.getDefaultPageIndex();
        final int workingPageIndex = defaultPage < childCount ? defaultPage : 0;
        final CellLayout workingPage = (CellLayout) mWorkspace.getChildAt(workingPageIndex);
        int[] cellLayoutSize = getCellLayoutSize(workingPage);
        if (cellLayoutSize == null) {
            for (int i = 0; i < childCount; i++) {
                if (i != workingPageIndex) {
                    CellLayout page = (CellLayout) mWorkspace.getChildAt(i);
                    cellLayoutSize = getCellLayoutSize(page);
                    if (cellLayoutSize != null) {
                        break;
                    }
                }
            }
        }
        return cellLayoutSize;
    }

    /**
     * Returns {cellWidth, cellHeight, widthGap, heightGap}, or null when either cell dimension is
     * zero or negative, meaning the page has not been measured.
     */
    private int[] getCellLayoutSize(CellLayout page) {
        final int cellWidth = page.getCellWidth();
        final int cellHeight = page.getCellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        } else {
            final int widthGap = page.getWidthGap();
            final int heightGap = page.getHeightGap();
            return new int[] { cellWidth, cellHeight, widthGap, heightGap };
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Returns null before inflation has found the title view.
     */
    public String getTitle() {
        return mTextView != null ? mTextView.getText().toString() : null;
    }

    public void clearRecommendStatusForTheme() {
        mTextView.clearRecommendStatusForTheme();
    }

    public void updateRecommendStatus(boolean doAnim) {
        mTextView.updateRecommendStatus(doAnim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The dark mask is rebuilt on every layout pass so it matches the title view's final size.
        super.onLayout(changed, left, top, right, bottom);
        if (mTextView != null) {
            mTextView.createDarkMask();
        }
    }
}
