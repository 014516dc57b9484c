/*
 * Plays the folder-open animation as a staggered fly-in of the first page's items, and hands
 * closing and any missing-layout case to XFolderSimpleAlphaAnim. animateOpen swaps each occupied
 * cell of page 0 for a snap view from the launcher's XAnimUtil, hides the real child, and adds one
 * animator per cell to animInSet. Each animator's start delay comes from a play-order rule picked
 * by the folder icon's workspace cell. Each frame goes through updateFolderEffect, which
 * interpolates scale, translation and alpha from cached centre positions. When the set ends, the
 * snap views are dropped, the real children reappear, and the open callback runs at most once,
 * guarded by callbackNotRun.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.interpolator.CubicInterpolator;
import com.lenovo.launcher.interpolator.QuadInterpolator;
import com.lenovo.launcher.view.CardStackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XFolderAnimUtil extends XFolderAnim {
    private static final String TAG = "XFolderAnimUtil";
    private static final boolean DEBUG = true;
    /**
     * Fetched from the launcher at the start of each animateOpen; every snap-view call in this
     * class goes through it.
     */
    XAnimUtil util;

    /**
     * Snap views built for the current open, in grid order; emptied by clearDragViews or
     * clearAllDragView.
     */
    private ArrayList<View> mDragViewList = new ArrayList<View>();

    private int mWorkspaceCellX;
    private int mWorkspaceCellY;

    /**
     * Indexed by how many play-order steps a cell comes after the first-in cell; the value times
     * mOpenAnimationDelay is its start delay. Steps 2 and 3 share delay 2, and steps 5 and 6 share
     * delay 4.
     */
    private int[] delayRule = { 0, 1, 2, 2, 3, 4, 4, 5, 6 };

    // Rules for animation playback order
    private int[] showRuleA = { 8, 7, 6, 5, 4, 3, 2, 1, 0 };
    /**
     * Each rule maps a row-major cell index of a 3x3 grid (0..8) to its play order, where lower
     * plays earlier. For example B gives the bottom row orders 0..2 left to right, and the top row
     * plays last.
     */
    private int[] showRuleB = { 6, 7, 8, 3, 4, 5, 0, 1, 2 };
    private int[] showRuleC = { 2, 1, 0, 5, 4, 3, 8, 7, 6 };
    private int[] showRuleD = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    // Whether you need to run the callback
    private boolean callbackNotRun = true;

    /**
     * Caches the from/to centres per grid index so they are looked up once per open; cleared at
     * the top of animateOpen and again when the set starts.
     */
    private Map<Integer, AnimInfo> mAnimInfoMap = new HashMap<Integer, AnimInfo>();

    /**
     * Key passed to createDragViewList, built by getFolderId.
     */
    private long mFolderKey;

    private int mExpandDuration;
    private int mOpenAnimationDelay;

    private static final String animateName = "FolderAnimation";
    /**
     * Field initializers run after super(folder), so mFolder is already set here; the page view is
     * captured once per instance.
     */
    private XFolderPagedView mContent = mFolder.getContent();
    private DragLayer mDragLayer;
    private float mFolderIconScale;

    ImageView mFolderBg;

    /**
     * Set per open: the first occupied cell, and the cells with the lowest and highest play order.
     */
    private int mMinIndex = 0;
    private int mFirstIn = 0;
    private int mLastIn = 0;

    /**
     * Workspace cell of the folder icon; initFolderIconXY leaves the previous values in place for
     * containers other than desktop and hotseat.
     */
    int mFolderIconX = 0;
    int mFolderIconY = 0;
    private XFolderSimpleAlphaAnim mXFolderSimpleAlphaAnim;

    /**
     * Drag-layer coordinates of the folder background and of the icon's preview background,
     * captured at each open.
     */
    int[] mFolderBgXY = new int[2];
    int[] mFolderIconBgXY = new int[2];

    public XFolderAnimUtil(XFolder folder) {
        super(folder);
        // initilize the different animation durations based on the device configuration
        if (!SettingsValue.getDeviceConfiguration(mFolder.getLauncher())) {
            mExpandDuration = folder.getResources().getInteger(R.integer.config_low_folderAnimDuration);
            mOpenAnimationDelay = folder.getResources().getInteger(R.integer.config_low_folderOpenAnimDelay);
        } else {
            mExpandDuration = folder.getResources().getInteger(R.integer.config_folderAnimDuration);
            mOpenAnimationDelay = folder.getResources().getInteger(R.integer.config_folderOpenAnimDelay);
        }

        mDragLayer = mFolder.getLauncher().getDragLayer();
        mXFolderSimpleAlphaAnim = new XFolderSimpleAlphaAnim(folder);
    }

    /**
     * folder animate open,Folder displays from former extension layout
     * dragviews to last normal view.
     */
    @Override
    public void animateOpen(final Runnable callback) {
        // Android's AnimatorSet.cancel also dispatches onAnimationEnd, so the end listener of a
        // previous set runs its cleanup and callback right here.
        if (animOutSet != null && animOutSet.isRunning()) {
            animOutSet.cancel();
        }
        if (animInSet != null && animInSet.isRunning()) {
            animInSet.cancel();
        }
        mAnimInfoMap.clear();
        // The open always starts on page 0; if that page has no layout, the plain alpha animation
        // runs instead.
        mContent.setCurrentPage(0);
        final CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        if (layout == null) {
            if (DEBUG)
                Log.e(TAG, "can not get layout for page " + mContent.getCurrentPage());
            mXFolderSimpleAlphaAnim.animateOpen(callback);
            return;
        }
        // Reset on every open so the callback can fire once for this open, either early from the
        // last-in child or at set end.
        callbackNotRun = true;
        util = mFolder.getLauncher().getXAnimUtil();
        animInSet = LauncherAnimUtils.createAnimatorSet();

        // These two must run before the index lookups and isUpOrDownFolderIcon below, because
        // getAnimationOpenRule reads the icon cell and the workspace grid size.
        initFolderIconXY();
        computeWorkspaceCellXY();// get the workspace grid size

        mFolderIconScale = getFolderIconScale();

        mFolder.setClickable(false);
        mDragLayer.getLocationInDragLayer(mFolder.getFolderBg(), mFolderBgXY);
        mDragLayer.getLocationInDragLayer(mFolder.getFolderIcon().getPreviewBackground(), mFolderIconBgXY);
        beforeOpen();

        final int countX = layout.getCountX();
        final int countY = layout.getCountY();
        // Number of children on page 0; it sets the name-fade duration but does not enter the
        // per-cell delay.
        final int count = layout.getShortcutsAndWidgets().getChildCount();

        mMinIndex = getMinIndex();
        mLastIn = getLastInIndex();
        mFirstIn = getFirstInIndex();

        // When the icon sits in the top or bottom workspace row, the name fade lasts as long as
        // the whole stagger, e.g. 300 + 30 × 6 = 480 ms; otherwise it lasts half of
        // mExpandDuration.
        if (isUpOrDownFolderIcon(mFolderIconX, mFolderIconY)) {
            startShowFolderNameAnim(mExpandDuration + mOpenAnimationDelay * count);
        } else {
            startShowFolderNameAnim(mExpandDuration / 2);
        }

        if (DEBUG)
            Log.d(TAG, "folder item last in:" + mLastIn);

        mFolderKey = getFolderId();
        util.createDragViewList(mFolderKey);
        // Hides the children of every page; clearAllStatus later makes all of them visible again
        // through restoreChildVisiblity.
        hideChildVisiblity();
        clearEmptyPage();
        // clear all previous dragview list
        clearAllDragView();

        for (int i = 0; i < countY; i++) {
            for (int j = 0; j < countX; j++) {
                final View v = layout.getChildAt(j, i);
                if (v == null) {
                    continue;
                }
                // Row-major grid index, e.g. countX 3, column 1, row 2 gives 7; it selects the
                // rule entry and the centre positions.
                final int index = i * countX + j;
                // Convert the children to DragView
                final View dragView = util.createSnapView(v);
                // If DragView is NULL, loading failed
                if (dragView == null) {
                    continue;
                }

                // The snap view stands in for the child during the animation; the peer link lets
                // clearDragViews show the real child again.
                dragView.setVisibility(View.VISIBLE);
                util.setPeer(dragView, v);
                v.setVisibility(View.INVISIBLE);

                mDragViewList.add(dragView);

                util.setPivotX(dragView);
                util.setPivotY(dragView);

                // display properly when animation is starting.
                updateFolderEffect(dragView, index, 0.0f, 0.0f);

                // Open animation implementation
                startChildOpenAnimation(dragView, index, count, callback);
            }
        }

        util.bringDragViewToFront();

        animInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFolder.sendCustomAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                        String.format(mFolder.getLauncher().getString(R.string.folder_opened),
                                mFolder.getContent().getCellCountX(), mFolder.getContent().getCellCountY()));
                if (mFolder.getStateListener() != null) {
                    mFolder.getStateListener().onFolderOpen();
                }
                mFolder.setState(XFolder.STATE_ANIMATING);

                if (mFolder.getAlpha() < 1.f)
                    mFolder.setAlpha(1.f);
                // Drops centres cached by the input-0 calls above, so they are looked up again on
                // the first animated frame.
                mAnimInfoMap.clear();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                whenOpenFinished();

                // The last-in child's update listener may already have run the callback; the flag
                // keeps it to a single run.
                if (callbackNotRun) {
                    callbackNotRun = false;
                    if (callback != null)
                        callback.run();
                }
                // Cleanup runs after the callback, so the callback still sees the snap views in
                // place.
                clearAllStatus();

            }
        });
        animInSet.start();
    }

    private void clearAllStatus() {
        clearDragViews();
        removeBgDragView();
    }

    /**
     * Only views still registered as snap views are swapped back to their peers; the list is
     * emptied either way.
     */
    private void clearDragViews() {
        // set all dragviews back to its peer view.
        for (View v : mDragViewList) {
            if (util.isSnapView(v)) {
                v.setVisibility(View.INVISIBLE);
                util.getPeer(v).setVisibility(View.VISIBLE);
                util.clearSnapView(v);
            }
        }
        mDragViewList.clear();
        // Restores the children on every page, including the pages that hideChildVisiblity hid but
        // that had no snap views.
        restoreChildVisiblity();
    }

    private void removeBgDragView() {
        // mFolderBgDragView is inherited; the folder's own background is made visible whether or
        // not one existed.
        if (mFolderBgDragView != null) {
            mFolderBgDragView.setVisibility(View.INVISIBLE);
            mDragLayer.removeView(mFolderBgDragView);
            mFolderBgDragView = null;
        }
        mFolder.getFolderBg().setVisibility(View.VISIBLE);
    }

    private void restoreChildVisiblity() {
        for (int k = 0; k < mContent.getChildCount(); k++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(k);
            int countX = layout.getCountX();
            int countY = layout.getCountY();
            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    View v = layout.getChildAt(j, i);
                    if (v == null) {
                        continue;
                    }
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideChildVisiblity() {
        for (int k = 0; k < mContent.getChildCount(); k++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(k);
            int countX = layout.getCountX();
            int countY = layout.getCountY();
            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    View v = layout.getChildAt(j, i);
                    if (v == null) {
                        continue;
                    }
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Removes pages with no children and refreshes the page counts after each removal.
     */
    private void clearEmptyPage() {
        for (int i = 0; i < mContent.getChildCount(); i++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(i);
            if (layout.getShortcutsAndWidgets().getChildCount() == 0) {
                mContent.removeView(layout);
                mContent.updatePageCounts();
                // the next page has shifted into this slot
                i--;
            }
        }
    }

    private float getFolderIconScale() {
        final int[] tempXY = new int[2];
        // Only the returned scale is used; the coordinates written to tempXY are discarded.
        final float scale = mDragLayer.getLocationInDragLayer(mFolder.getFolderIcon(), tempXY);
        return scale;
    }

    /**
     * For a cell (index >= 0) the result is the icon's folder scale times its on-screen scale,
     * e.g. 0.3 × 1.0 = 0.3. For a negative index it is preview width over background width, e.g.
     * 120 × 1.0 / 600 = 0.2.
     */
    private float getTargetScale(int index) {
        return index >= 0 ? mFolder.getFolderIcon().getFolderScale() * mFolderIconScale
                : ((XFolderIcon) mFolder.getFolderIcon()).getPreviewWidth() * mFolderIconScale / mFolder.getFolderBg()
                        .getMeasuredWidth();
    }

    private float getFromScale() {
        // Items settle at 0.9 when the workspace is in edit-view mode, otherwise at full size.
        return mFolder.getLauncher().getWorkspace().isInEditViewMode() ? 0.9f : 1.0f;
    }

    /**
     * Indexes outside 0..8 get no delay. Example with rule A and first-in cell 8: cell 0 has order
     * 8, 8 − 0 = 8, delayRule[8] = 6, so it starts after 6 × mOpenAnimationDelay.
     */
    private int getAnimationOpenDelay(int index, int count) {
        int delay = 0;
        if (index < 0 || index >= delayRule.length)
            return delay;

        int[] rule = getAnimationOpenRule(mFolderIconX, mFolderIconY);
        // mFirstIn holds the lowest order among occupied cells, so for occupied cells the
        // difference stays within 0..8.
        delay = delayRule[rule[index] - rule[mFirstIn]] * mOpenAnimationDelay;
        return delay;
    }

    private void computeWorkspaceCellXY() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mWorkspaceCellX = grid.numColumns;
        mWorkspaceCellY = grid.numRows;
    }

    /**
     * Generate the corresponding animation playback rules based on the icon
     * coordinates
     * 
     * @param x
     *            X cell coordinate of the folder icon
     * @param y
     *            Y cell coordinate of the folder icon
     * @return rule extension layer of playback order animation
     */
    private int[] getAnimationOpenRule(int x, int y) {

        // Example with 4 columns and 5 rows: both centres are 1. An icon at (0,0) gets A, (3,0)
        // gets B, (0,4) gets C and (3,4) gets D.
        int centerRow = mWorkspaceCellX / 2 - 1;
        int centerColumn = mWorkspaceCellY / 2 - 1;
        int rule[] = x <= centerRow && y <= centerColumn ? showRuleA : x > centerRow && y <= centerColumn ? showRuleB
                : x <= centerRow && y > centerColumn ? showRuleC : showRuleD;
        return rule;
    }

    private void startChildOpenAnimation(final View v, final int index, final int count, final Runnable callback) {

        // Drives one cell from 0 to 1 over mExpandDuration; updateFolderEffect maps that value to
        // scale, offset and alpha, with the target scale as the alpha threshold.
        final ValueAnimator inAnim = LauncherAnimUtils.ofFloat(v, 0f, 1f);
        inAnim.setDuration(mExpandDuration);
        inAnim.setInterpolator(new QuadInterpolator((byte) 1));
        inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                updateFolderEffect(v, index, value, getTargetScale(index));
                // Only the child with the highest play order can run the callback early, once its
                // play time passes a third of mExpandDuration (100 ms of a 300 ms run).
                if (index == mLastIn && callbackNotRun && animation.getCurrentPlayTime() > mExpandDuration / 3) {
                    callbackNotRun = false;
                    if (callback != null)
                        callback.run();
                }
            }
        });
        // Every cell animator joins animInSet and starts only when the set starts, offset by its
        // rule-based delay.
        animInSet.play(inAnim).after(getAnimationOpenDelay(index, count));
    }

    /**
     * Reuses the cached ImageView once it exists, but each call sets its drawable and scale type
     * anew and adds it to the drag layer just above the workspace, so it draws over the workspace.
     */
    private View createFolderBgDragView() {
        if (mFolderBg == null) {
            mFolderBg = new ImageView(mFolder.getContext());
            mFolderBg.setOnClickListener(mFolder);
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.x = mFolderBgXY[0];
            lp.y = mFolderBgXY[1];
            lp.width = mFolder.getFolderBg().getMeasuredWidth();
            lp.height = mFolder.getFolderBg().getMeasuredHeight();
            lp.customPosition = true;
            mFolderBg.setLayoutParams(lp);
        }
        // A rounded blurred background keeps its aspect ratio; any other drawable is stretched to
        // the view bounds.
        if (CardStackView.getFolderBlurBg() instanceof RoundedBitmapDrawable) {
            mFolderBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            mFolderBg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        mFolderBg.setImageDrawable(CardStackView.getFolderBlurBg());
        int index = mDragLayer.indexOfChild(mFolder.getLauncher().getWorkspace());
        mDragLayer.addView(mFolderBg, index + 1);
        return mFolderBg;
    }

    /**
     * Re-reads the background's current drag-layer position, so a moved folder background is
     * tracked; it does nothing when no background drag view exists.
     */
    public void layoutFolderBgDragView() {
        if (mFolderBgDragView != null) {
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) mFolderBgDragView.getLayoutParams();
            mDragLayer.getLocationInDragLayer(mFolder.getFolderBg(), mFolderBgXY);
            lp.x = mFolderBgXY[0];
            lp.y = mFolderBgXY[1];
            lp.width = mFolder.getFolderBg().getMeasuredWidth();
            lp.height = mFolder.getFolderBg().getMeasuredHeight();
            mFolderBgDragView.setLayoutParams(lp);
        }
    }

    public void layoutFolderBgDragView(int x, int y, int width, int height) {
        if (mFolderBgDragView != null) {
            DragLayer.LayoutParams lp = (DragLayer.LayoutParams) mFolderBgDragView.getLayoutParams();
            lp.x = x;
            lp.y = y;
            lp.width = width;
            lp.height = height;
            mFolderBgDragView.setLayoutParams(lp);
        }
    }

    private void beforeOpen() {
        mFolder.setVisibility(View.VISIBLE);
        mFolder.getContent().getPageIndicator().setVisibility(View.VISIBLE);
    }

    private void whenOpenFinished() {
        mFolder.doAfterOpenFolder();// Open successfully, set status
        mFolder.getLauncher().setAnimating(false, animateName);
    }

    /**
     * Unlike clearDragViews, this does not show the peers again; animateOpen uses it to drop snap
     * views left from an earlier open.
     */
    private void clearAllDragView() {
        if (mDragViewList != null && mDragViewList.size() > 0) {
            for (int i = 0; i < mDragViewList.size(); i++) {
                View view = mDragViewList.get(i);
                view.setVisibility(View.INVISIBLE);
                util.clearSnapView(view);
            }
            mDragViewList.clear();
        }
    }

    /**
     * Looks up the index-th child in the page's ShortcutsAndWidgets container, which is a child
     * position rather than a grid cell.
     */
    private boolean checkViewExist(int index) {
        boolean result = false;
        CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        if (layout == null) {
            if (DEBUG)
                Log.d(TAG, "checkViewExist: can not get layout from page " + mContent.getCurrentPage());
        } else {
            View view = layout.getShortcutsAndWidgets().getChildAt(index);
            if (view == null) {
                if (DEBUG)
                    Log.d(TAG, "checkViewExist: not get view for index " + index);
            } else
                result = true;
        }
        return result;
    }

    /**
     * Applies one frame for a view: scale moves from the target scale toward getFromScale, the
     * offset shrinks to zero, and alpha stays 0 until input exceeds alphaInOut. Cells use cached
     * centres, while negative indexes look them up each time.
     */
    protected void updateFolderEffect(final View v, final int index, final float input, final float alphaInOut) {
        // Index 0 and negative indexes skip the existence check; frames also stop while the
        // workspace is absent.
        if (v == null || index > 0 && !checkViewExist(index) || mFolder.getLauncher().getWorkspace() == null)
            return;
        // Example: target 0.3, from 1.0, input 0.5 gives 0.3 + 0.7 × 0.5 = 0.65.
        float scale = getTargetScale(index) + (getFromScale() - getTargetScale(index)) * input;
        float deltaX, deltaY, alpha;
        float centerXto, centerYto, centerXFrom, centerYFrom;
        try {
            if (index >= 0) {
                // The "to" centre is counted from mMinIndex while the "from" centre uses the raw
                // grid index, so leading empty cells shift the destination slots.
                if (mAnimInfoMap.containsKey(index)) {
                    AnimInfo info = mAnimInfoMap.get(index);
                    centerXto = info.centerXto;
                    centerXFrom = info.centerXFrom;
                    centerYto = info.centerYto;
                    centerYFrom = info.centerYFrom;
                } else {
                    // get the center positions and cache them for this index
                    centerXto = mFolder.getCenterXto(index - mMinIndex);
                    centerXFrom = mFolder.getCenterXfrom(index);
                    centerYto = mFolder.getCenterYto(index - mMinIndex);
                    centerYFrom = mFolder.getCenterYfrom(index);
                    AnimInfo info = new AnimInfo(centerXto, centerXFrom, centerYto, centerYFrom);
                    mAnimInfoMap.put(index, info);
                }

            } else {
                centerXto = mFolder.getCenterXto(index - mMinIndex);
                centerXFrom = mFolder.getCenterXfrom(index);
                centerYto = mFolder.getCenterYto(index - mMinIndex);
                centerYFrom = mFolder.getCenterYfrom(index);
            }

            // Example: centres 400 and 100 at input 0.25 give an offset of 300 × 0.75 = 225, which
            // reaches 0 at input 1.
            deltaX = (centerXto - centerXFrom) * (1 - input);
            deltaY = (centerYto - centerYFrom) * (1 - input);
            // Example: threshold 0.3 at input 0.65 gives alpha 0.35 / 0.7 = 0.5; at input 1 alpha
            // is 1.
            alpha = (input > alphaInOut) ? (input - alphaInOut) / (1 - alphaInOut) : 0;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException:" + e);
            return;
        }

        // For icon-with-label views only the label alpha changes, and a BubbleTextView also hides
        // its text at alpha 0. Any other view fades as a whole.
        if (v instanceof BubbleTextView) {
            if (alpha == 0) {
                ((BubbleTextView) v).setTextVisibility(false);
            }
            ((BubbleTextView) v).setTextAlpha(alpha);
        } else if (v instanceof ActiveIconView) {
            ((ActiveIconView) v).setTextAlpha(alpha);
        } else if (v instanceof DragView) {
            ((DragView) v).setTextAlpha(alpha);
        } else if (v == mFolderBgDragView) {
            mFolderBgDragView.setAlpha(alpha);
        } else {
            v.setAlpha(alpha);
        }

        // The name field gets the alpha above but keeps its scale and position.
        if (mFolder.getEditTextRegion() == v)
            return;
        // set the position and size of the folder background drag view
        if (v == mFolderBgDragView) {
            // The background view is sized at its full from-scale size every frame, not
            // interpolated by input.
            int x = mFolderBgXY[0];
            int y = mFolderBgXY[1];
            int w = (int) ((mFolder.getFolderBg().getMeasuredWidth() * getFromScale()));
            int h = (int) ((mFolder.getFolderBg().getMeasuredHeight() * getFromScale()));
            layoutFolderBgDragView(x, y, w, h);
        } else {
            // animation optimized for API >= 16 for view scaling
            if (!SettingsValue.getDeviceConfiguration(mFolder.getLauncher()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The numeric keys passed to ViewPropertyProxy are used as they stand; the view is
                // invalidated afterwards to redraw it.
                final ViewPropertyProxy proxy = new ViewPropertyProxy(v);
                proxy.setValue(4, scale);
                proxy.setValue(8, scale);
                proxy.setValue(1, deltaX);
                proxy.setValue(2, deltaY);
                v.invalidate();
            } else {
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setTranslationX(deltaX);
                v.setTranslationY(deltaY);
            }
        }
    }

    /**
     * Folder animate close, delegated to the simple alpha animation.
     */
    @Override
    public void animateClosed(Runnable callback) {
        mXFolderSimpleAlphaAnim.animateClosed(callback);
    }

    /**
     * Immutable from/to centre pair stored per grid index in mAnimInfoMap.
     */
    class AnimInfo {
        final float centerXto;
        final float centerXFrom;
        final float centerYto;
        final float centerYFrom;

        public AnimInfo(float centerXto, float centerXFrom, float centerYto, float centerYFrom) {
            this.centerXto = centerXto;
            this.centerXFrom = centerXFrom;
            this.centerYto = centerYto;
            this.centerYFrom = centerYFrom;
        }
    }

    // return the first view with earliest index
    private int getMinIndex() {
        // Scans row-major and returns the index of the first occupied cell, or 0 when the page is
        // empty; e.g. with cells 0 and 1 empty it returns 2.
        final CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        final int countX = layout.getCountX();
        final int countY = layout.getCountY();
        for (int i = 0; i < countY; i++) {
            for (int j = 0; j < countX; j++) {
                final View v = layout.getChildAt(j, i);
                if (v != null) {
                    return i * countX + j;
                }
            }
        }

        return 0;
    }

    private int getFirstInIndex() {
        final CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        final int countX = layout.getCountX();
        final int countY = layout.getCountY();

        // Starts from cell 0 and moves to any occupied cell with a lower play order, so it ends at
        // the occupied cell that plays first.
        int firstIn = 0;
        int[] rule = getAnimationOpenRule(mFolderIconX, mFolderIconY);
        for (int i = 0; i < countY; i++) {
            for (int j = 0; j < countX; j++) {
                final View v = layout.getChildAt(j, i);
                if (v != null) {
                    final int index = i * countX + j;
                    int in = rule[index];
                    int order = rule[firstIn];
                    if (in < order)
                        firstIn = index;
                }
            }
        }

        return firstIn;
    }

    private int getLastInIndex() {
        final CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        final int countX = layout.getCountX();
        final int countY = layout.getCountY();

        // Mirror of getFirstInIndex: it keeps the occupied cell with the highest play order, which
        // is the one allowed to run the callback early.
        int lastIn = 0;
        int[] rule = getAnimationOpenRule(mFolderIconX, mFolderIconY);
        for (int i = 0; i < countY; i++) {
            for (int j = 0; j < countX; j++) {
                final View v = layout.getChildAt(j, i);
                if (v != null) {
                    final int index = i * countX + j;
                    int in = rule[index];
                    int order = rule[lastIn];
                    if (in > order)
                        lastIn = index;
                }
            }
        }

        return lastIn;
    }

    private long getFolderId() {
        // The key is the folder id plus 2.
        return 2 + mFolder.getInfo().id;
    }

    private void initFolderIconXY() {
        if (mFolder.getInfo().container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            mFolderIconX = mFolder.getInfo().cellX;
            mFolderIconY = mFolder.getInfo().cellY;
        } else if (mFolder.getInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            mFolderIconX = mFolder.getInfo().cellX;
            mFolderIconY = 5;// Hotseat uses fixed row Y = 5
        }
    }

    private boolean isUpOrDownFolderIcon(int x, int y) {
        // True for the top row or the last workspace row, e.g. with 5 rows when y is 0 or 4 or
        // more.
        return y < 1 || y >= mWorkspaceCellY - 1;
    }

    private void startShowFolderNameAnim(int duration) {
        mFolder.getEditTextRegion().setVisibility(View.VISIBLE);
        // The animator has no target view; its listener fades the name field from alpha 0 to 1. It
        // joins animInSet without a delay, so it starts with the set.
        final ValueAnimator outAnim = LauncherAnimUtils.ofFloat(null, 0f, 1f);
        outAnim.setDuration(duration);
        outAnim.setInterpolator(new CubicInterpolator((byte) 1));
        outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mFolder.getEditTextRegion().setAlpha(value);
            }
        });
        outAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field becomes focusable in touch mode only after the fade ends.
                mFolder.getEditTextRegion().setVisibility(View.VISIBLE);
                mFolder.getEditTextRegion().setFocusableInTouchMode(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });
        animInSet.play(outAnim);
    }

    private int getPageCounts() {
        // Pages needed for all items, e.g. 10 items on a 3x3 page gives ceil(1.11) = 2.
        return (int) Math.ceil((float) mFolder.getItemCount() / (mContent.getCellCountX() * mContent.getCellCountY()));
    }

    @Override
    public void preOpen() {

        // Hides every child of the current page ahead of animateOpen; it does nothing if that page
        // has no layout.
        CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        if (layout != null) {

            int countX = layout.getCountX();
            int countY = layout.getCountY();
            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    View v = layout.getChildAt(j, i);
                    if (v == null) {
                        continue;
                    }
                    v.setVisibility(View.INVISIBLE);
                }
            }

        }
    }
}
