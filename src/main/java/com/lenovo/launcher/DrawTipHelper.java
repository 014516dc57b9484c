/*
 * Draws a badge bitmap near the top right corner of a view whose ShortcutInfo is marked for a
 * number or "new" tip, and hit-tests that badge. showTipForNewAdded builds the badge from the
 * info's string and locateTip computes its position, so both must run before drawTip, isTipRect or
 * the getters give results. showNewNum and checkShowNum ask the view's ShortcutInfo whether its
 * count changed and rebuild the badge when it did. The badge bitmap is recycled here whenever it
 * is replaced or cleared.
 */
package com.lenovo.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.lenovo.launcher.customui.Debug;

public class DrawTipHelper implements ITipDrawHelper {
    private Bitmap mTipBg = null;
    /**
     * Badge center, with x measured inward from the view's right edge and y from the top.
     */
    private TipsUtilities.TipPoint mTipPoint;
    private View mView;
    /**
     * When false, drawTip draws nothing even for marked items; set by setDrawTipFlag.
     */
    private boolean mDrawNormalTipFlag = true;

    public DrawTipHelper(View view) {
        mView = view;
    }

    public void drawTip(Canvas canvas, ShortcutInfo info) {
        if (info != null) {
            checkDrawTip(canvas, info);
        }
    }

    /**
     * The hit box is the badge's size centered on its point, without the scroll and nudge used
     * when drawing; mTipBg and mTipPoint must both be set. View width 120, x 24 and a badge 36
     * wide give left 78 and right 114.
     */
    public boolean isTipRect(View v, int x, int y) {
        Rect hitRect = new Rect();
        hitRect.left = mView.getWidth() - mTipPoint.x - mTipBg.getWidth() / 2;
        hitRect.top = mTipPoint.y - mTipBg.getHeight() / 2;
        hitRect.bottom = mTipPoint.y + mTipBg.getHeight() / 2;
        hitRect.right = mView.getWidth() - mTipPoint.x + mTipBg.getWidth() / 2;
        return hitRect.contains(x, y);
    }

    private void checkDrawTip(Canvas canvas, ShortcutInfo info) {
        boolean drawTip = false;
        if ((info.mNewAdd == ShowStringInfo.TIP_NUMBER) || (info.mNewAdd == ShowStringInfo.TIP_NEW)) {
            drawTip = true;
        }
        if (mDrawNormalTipFlag && drawTip) {
            if (mTipBg != null && (!mTipBg.isRecycled())) {
                // View width 120, tip x 24 and a 36 by 36 badge with no scroll give left 120 - 24
                // - 18 + 3 = 81; the width/12 term nudges the badge 3 pixels right and up.
                int left = mView.getScrollX() + mView.getWidth() - mTipPoint.x - mTipBg.getWidth() / 2  + mTipBg.getWidth() / 12;
                int top = mView.getScrollY() + mTipPoint.y - mTipBg.getHeight() / 2  - mTipBg.getWidth() / 12;
                canvas.drawBitmap(mTipBg, left, top, null);
            }
        }
    }

    public Bitmap getTipBg() {
        return mTipBg;
    }

    public TipsUtilities.TipPoint getTipPoint() {
        return mTipPoint;
    }

    public void clearNumberTip() {
        // With the bitmap recycled and both fields null, checkDrawTip draws nothing until a new
        // badge is built.
        if (mTipBg != null) {
            mTipBg.recycle();
            mTipBg = null;;
        }
        mTipPoint = null;
    }

    public void showTipForNewAdded(ShowStringInfo info) {
        Debug.R5.echo("showTipForNewAdded str = " + info.mNewString);

        // Any old badge is discarded first, so TIP_NONE or a null string leaves the view with no
        // badge.
        if (mTipBg != null) {
            mTipBg.recycle();
            mTipBg = null;;
        }
        mTipPoint = null;

        if (info.mNewAdd == ShowStringInfo.TIP_NONE || info.mNewString == null) {
            return;
        }

        // Draw the tip
        mTipBg = TipsUtilities.getTipDrawable(info.mNewString,
                mView.getContext());
        locateTip();
    }

    public void loacateAllTip() {
        locateTip();
    }

    private void locateTip() {
        if (mTipBg != null) {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            // Half the horizontal space beside the icon, passed as the right padding: view width
            // 120 and icon 72 give 24.
            int paddingRight = (mView.getWidth() - grid.iconSizePx) / 2;
            mTipPoint = TipsUtilities.getTipDrawablePaddingParent(paddingRight,
                    mView.getPaddingTop(), mView.getContext());
        }
    }

    public void showNewNum(String componentName, int num, int type, Launcher launcher) {
        ShortcutInfo si = (ShortcutInfo) mView.getTag();
        if (si != null) {
            // The ShortcutInfo reports whether its number changed; only then is the badge rebuilt
            // and the view redrawn.
            boolean invalidate = si.showNewNum(componentName, num, type, launcher);
            if (invalidate) {
                showTipForNewAdded(si);
                mView.invalidate();
            }
        }
    }

    public void checkShowNum(Launcher launcher) {
        // Views without a ShortcutInfo tag carry no badge.
        if (mView.getTag() == null || !(mView.getTag() instanceof ShortcutInfo))
            return;
        ShortcutInfo si = (ShortcutInfo) mView.getTag();
        Intent intent = si.intent;
        if (intent != null) {
            // Items with an intent are refreshed with fixed arguments: no component name and a
            // count of 0.
            showNewNum(null, 0, 7, launcher);
        }
    }

    void setDrawTipFlag(boolean flag) {
        mDrawNormalTipFlag = flag;
    }

}
