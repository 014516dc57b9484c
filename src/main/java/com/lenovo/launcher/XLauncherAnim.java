/*
 * Base class for the launcher-side animations around a folder icon, with subclasses providing the
 * extra in and out animations. It groups the visible icons of the current workspace page and the
 * hotseat into up to five bands by ring distance from the folder icon's cell. restoreWorkspace
 * puts everything back at rest: it makes the workspace, page indicator and current page opaque and
 * visible, rebuilds the bands, resets each banded view's transforms and marks the workspace
 * animation finished. endAnimation and isAnimating pass through to the folder's XFolderAnim.
 * clearViewsOnDestroy sets the launcher, workspace and hotseat fields to null.
 */
package com.lenovo.launcher;

import android.view.View;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;

public abstract class XLauncherAnim {

    protected static final String TAG = "XLauncherAnim";
    protected Launcher mLauncher;
    protected Workspace mWorkspace;
    protected Hotseat mHotseat;
    protected BaseFolder mFolder;
    /**
     * When true, bands are capped at index 2 instead of 4, so all distant icons share the third
     * band.
     */
    protected boolean mIsplayFolderAnimExtraIn = false;

    /**
     * The folder icon's cell. For hotseat icons, the row is mHotseatYIndex, which puts the hotseat
     * one row below the last workspace row.
     */
    int mFolderIconX = 0;
    int mFolderIconY = 0;
    int mHotseatYIndex;

    ArrayList<View> mBandListA = new ArrayList<View>();
    ArrayList<View> mBandListB = new ArrayList<View>();
    ArrayList<View> mBandListC = new ArrayList<View>();
    ArrayList<View> mBandListD = new ArrayList<View>();
    ArrayList<View> mBandListE = new ArrayList<View>();
    /**
     * Band index 0 to 4 maps to lists A to E in this order. deepAddToBand fills them and
     * resetBandViews walks them through this array.
     */
    ArrayList[] mBandList = { mBandListA, mBandListB, mBandListC, mBandListD, mBandListE };

    /**
     * clearBandList does not empty this list, so a view gathered on an earlier pass is still
     * accepted even while it is not visible.
     */
    ArrayList<View> mAnimateViewList = new ArrayList<View>();

    public XLauncherAnim(Launcher launcher) {
        mLauncher =  launcher;
        mWorkspace = mLauncher.getWorkspace();
        mHotseat = mLauncher.getHotseat();
    }

    public void endAnimation() {
        endFolder();
        endWorkspace();
    }

    /**
     * The folder's animation is ended only if it is currently running.
     */
    private void endFolder() {
        if (mFolder != null) {
            XFolderAnim anim = mFolder.getXFolderAnim();
            if (anim != null) {
                if (anim.isAnimating()) {
                    anim.endAnimation();
                }
            }
        }
    }

    private void endWorkspace() {

        if (mWorkspace.getPageIndicator() != null) {
            mWorkspace.getPageIndicator().setAlpha(1f);
            mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);
        }
    }

    public boolean isAnimating() {
        if (mFolder != null) {
            XFolderAnim anim = mFolder.getXFolderAnim();
            if (anim != null) {
                return anim.isAnimating();
            }
        }
        return false;
    }

    public void restoreWorkspace(BaseFolderIcon folderIcon) {
        
        // The folder is taken from the icon on every call. If the folder or the workspace is null,
        // the call logs and returns without restoring anything.
        mFolder = folderIcon.getFolder();
        if(mFolder == null){
            Debug.saveFolerLog("restoreWorkspace mFolder is null");
            return;
        }
        if(mWorkspace == null){
            Debug.saveFolerLog("restoreWorkspace mWorkspace is null");
            return;
        }

        mWorkspace.setVisibility(View.VISIBLE);
        mWorkspace.setAlpha(1f);
        mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);
        mWorkspace.getPageIndicator().setAlpha(1f);
        ((CellLayout) mWorkspace.getPageAt(mWorkspace.getCurrentPage()))
                .getShortcutsAndWidgets().setAlpha(1f);
        ((CellLayout) mWorkspace.getPageAt(mWorkspace.getCurrentPage()))
                .getShortcutsAndWidgets().setVisibility(View.VISIBLE);

        // The order matters: computeFolderIconXY reads mHotseatYIndex for hotseat icons, and the
        // bands are built from the icon coordinates.
        computeHotseatYIndex();
        computeFolderIconXY(folderIcon);
        initBandList(mFolderIconX, mFolderIconY);
        resetBandViews();
        setPageIndicator();
        setPageVisibility();

        mWorkspace.invalidate();
        // This static flag is shared through XFolder.FolderAnimState and is set once the workspace
        // has been restored.
        XFolder.FolderAnimState.isWorkspaceAnimFinish = true;
        mWorkspace.setAnimating(false);

    }

    private void computeFolderIconXY(BaseFolderIcon folderIcon) {

        // If the container is neither the desktop nor the hotseat, the coordinates from the
        // previous call are kept.
        if (folderIcon.getFolderInfo().container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            mFolderIconX = folderIcon.getFolderInfo().cellX;
            mFolderIconY = folderIcon.getFolderInfo().cellY;
        } else if (folderIcon.getFolderInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            mFolderIconX = folderIcon.getFolderInfo().cellX;
            mFolderIconY = mHotseatYIndex;
        }
    }

    // The ring of icons
    private void initBandList(int curX, int curY) {
        clearBandList();
        initWorkspace(curX, curY);
        initHotseat(curX, curY);
    }

    private void clearBandList() {
        for (int i = 0; i < mBandList.length; i++) {
            mBandList[i].clear();
        }
    }

    private void initWorkspace(int curX, int curY) {
        CellLayout layout = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentPage());
        int countX = layout.getCountX();
        int countY = layout.getCountY();
        View v = null;
        ItemInfo item = null;
        for (int i = 0; i < countY; i++) {
            for (int j = 0; j < countX; j++) {
                v = layout.getChildAt(j, i);
                if (v != null) {
                    // Hidden views are skipped unless an earlier pass already collected them.
                    if (v.getVisibility() != View.VISIBLE && !isAnimateView(v)) {
                        continue;
                    }
                    if (v.getTag() != null) {
                        item = (ItemInfo) v.getTag();
                        // widgets are counted only at their origin cell
                        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                            if (j != item.cellX || i != item.cellY) {
                                continue;
                            }
                        }
                    }

                    // The distances are counted in cells from the folder icon and feed
                    // getBandIndex.
                    int deltaX = Math.abs(j - curX);
                    int deltaY = Math.abs(i - curY);
                    addToBand(v, deltaX, deltaY);
                    mAnimateViewList.add(v);
                }
            }
        }
    }

    private void initHotseat(int curX, int curY) {
        CellLayout layout = mHotseat.getLayout();
        int count = layout.getCountX();
        for (int i = 0; i < count; i++) {
            // The hotseat is read as a single row at y = 0, but its distance uses mHotseatYIndex
            // as its row. With 5 workspace rows and the icon at (2, 4), a hotseat item at column 0
            // has deltaX 2 and deltaY 1, which puts it in band 1.
            View v = layout.getChildAt(i, 0);
            if (v != null) {
                if (v.getVisibility() != View.VISIBLE && !isAnimateView(v)) {
                       continue;
                }
                int deltaX = Math.abs(i - curX);
                int deltaY = Math.abs(mHotseatYIndex - curY);
                addToBand(v, deltaX, deltaY);
                mAnimateViewList.add(v);

            }
        }
    }

    private boolean isAnimateView(View view) {
        boolean ret = false;
        View v = null;
        for (int i = 0; i < mAnimateViewList.size(); i++) {
            v = mAnimateViewList.get(i);
            if (v != null) {
                if (v == view) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private void addToBand(View v, int deltaX, int deltaY) {

        int band = getBandIndex(deltaX, deltaY);
        deepAddToBand(band, v);
    }

    private int getBandIndex(int deltaX, int deltaY) {

        // The band is the larger delta minus 1, so the eight surrounding cells land in band 0. The
        // icon's own cell gives -1, which deepAddToBand ignores, although the view is still added
        // to mAnimateViewList.
        int band = deltaY >= deltaX ? (deltaY - 1) : (deltaX - 1);
        int maxBand = mIsplayFolderAnimExtraIn ? 2 : 4;
        if (band > maxBand) {
            band = maxBand;
        }

        return band;
    }

    private void deepAddToBand(int band, View v) {
        switch (band) {
            case 0:
                mBandListA.add(v);
                break;
            case 1:
                mBandListB.add(v);
                break;
            case 2:
                mBandListC.add(v);
                break;
            case 3:
                mBandListD.add(v);
                break;
            case 4:
                mBandListE.add(v);
                break;
            default:
                break;
        }
    }

    private void computeHotseatYIndex() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        // The hotseat row index equals the grid's row count, the first row past the workspace.
        mHotseatYIndex = grid.numRows;
    }

    private void resetBandViews() {
        for (int i = 0; i < mBandList.length; i++) {
            if (mBandList[i].size() > 0) {
                View v = null;
                for (int j = 0; j < mBandList[i].size(); j++) {
                    v = (View) mBandList[i].get(j);
                    if (v != null) {
                        // The pivot is centred and scale, translation and alpha are set to their
                        // neutral values, undoing any band animation.
                        v.setPivotX(v.getWidth() / 2.0f);
                        v.setPivotY(v.getHeight() / 2.0f);
                        v.setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        v.setTranslationX(0f);
                        v.setTranslationY(0f);
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void setPageIndicator() {
        if (mWorkspace.getPageIndicator() != null) {
            mWorkspace.getPageIndicator().setAlpha(1f);
            mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);
            mWorkspace.getPageIndicator().invalidate();
            // Removes any layer the indicator kept during the animation.
            mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    private void setPageVisibility() {
        if (mWorkspace.getChildAt(mWorkspace.getCurrentPage()) != null) {
            mWorkspace.getChildAt(mWorkspace.getCurrentPage()).setVisibility(View.VISIBLE);
            mWorkspace.getChildAt(mWorkspace.getCurrentPage()).setAlpha(1f);
            mWorkspace.getChildAt(mWorkspace.getCurrentPage()).setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public void clearViewsOnDestroy() {
        mLauncher = null;
        mWorkspace = null;
        mHotseat = null;
    }

    public abstract void playFolderAnimExtraInPro(BaseFolderIcon folderIcon);

    public abstract void playFolderAnimExtraOutPro(BaseFolderIcon folderIcon);
}
