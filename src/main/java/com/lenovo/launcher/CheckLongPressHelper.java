/*
 * Schedules a delayed long-click on one view and records whether it fired, so touch handling can
 * tell a long press from a tap. postCheckForLongPress arms a reusable runnable, cancelLongPress
 * removes it, and hasPerformedLongPress reports the outcome. isContentRect separately tests
 * whether a point lies in the icon area of a cell.
 */
package com.lenovo.launcher;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;

import com.lenovo.launcher.customui.Debug;

public class CheckLongPressHelper {
    private View mView;
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    public CheckLongPressHelper(View v) {
        mView = v;
    }

    public void postCheckForLongPress(Workspace mWorkspace) {
        mHasPerformedLongPress = false;
 
        // The runnable is created once and reused across presses until cancelLongPress drops it.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        
        long delay = ViewConfiguration.getLongPressTimeout();
        // Edit view mode replaces the system long-press timeout with 150 ms.
        if(mWorkspace != null && mWorkspace.isInEditViewMode()){
        	delay = 150;//ms
        }
        Debug.R5.echo("delay = "+delay);
        mView.postDelayed(mPendingCheckForLongPress, delay);
    }
    
    public void cancelLongPress() {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress != null) {
            mView.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;
        }
    }
    
    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }
    
    class CheckForLongPress implements Runnable {
        public void run() {
            // Fires only if the view is still attached, its window has focus, and it has not
            // already fired; the flag is set only when performLongClick reports the click as
            // handled.
            if ((mView.getParent() != null) && mView.hasWindowFocus()
                    && !mHasPerformedLongPress) {
                if (mView.performLongClick()) {
                    mView.setPressed(false);
                    mHasPerformedLongPress = true;
                }
            }
        }
    }
    
    public static boolean isContentRect(View v,int x,int y ){
    	LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        Rect hitRect = new Rect();
        Rect tmpRect = new Rect();
        v.getHitRect(tmpRect);
        // Example: hit width 100 and iconSizePx 60 give a margin of 20, so x spans 20 to 80;
        // iconPaddingTop 8 and cellHeightPx 90 give y from 8 to 106.
        int sideMargin=(tmpRect.width()-grid.iconSizePx)/2;
        hitRect.right=tmpRect.width()-sideMargin;
        hitRect.left=sideMargin;
        hitRect.top=grid.iconPaddingTop;
        hitRect.bottom=hitRect.top+grid.iconPaddingTop+grid.cellHeightPx;
        return hitRect.contains(x,y);
    }
}
