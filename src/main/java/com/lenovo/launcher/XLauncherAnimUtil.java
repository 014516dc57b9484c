/*
 * Fades the current workspace page's shortcuts-and-widgets view, the page indicator and, outside
 * edit view mode, the hotseat out when playFolderAnimExtraInPro runs and back in when
 * playFolderAnimExtraOutPro runs, each over 220 ms. The two ValueAnimator fields share the job:
 * each play method first cancels whichever one is running, so both never drive alpha at the same
 * time. The fade-out puts the views on hardware layers and hides them when it ends or is
 * cancelled. The fade-in makes them visible at its start and drops the layers when it ends or is
 * cancelled. alphaInOut is loaded from resources at construction, based on the device
 * configuration.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;

public class XLauncherAnimUtil extends XLauncherAnim{
    /**
     * Set by playFolderAnimExtraInPro and animates 1 to 0; outAnim is set by
     * playFolderAnimExtraOutPro and animates 0 to 1.
     */
    private ValueAnimator inAnim = null;
    private ValueAnimator outAnim = null;
    private static final int DURATION = 220;
    private static final boolean DEBUG = false;
    ArrayList<View> mDragViewList = new ArrayList<View>();
    
    XAnimUtil util;

    float oldPivotX ;
    float oldPivotY ;
    /**
     * The 0.75 default is replaced in the constructor by initPara with a value parsed from
     * resources.
     */
    float alphaInOut = 0.75f;
    
    
    /**
     * mLauncher is inherited, and field initializers run right after super(launcher) returns, so
     * it is already set here. X keeps the last column index (4 columns give 3), while Y keeps the
     * row count itself.
     */
    int mCellMaxX = mLauncher.getWorkspace().getCellCountX() - 1;
    int mCellMaxY = mLauncher.getWorkspace().getCellCountY();
   
    public XLauncherAnimUtil(Launcher launcher){
        super(launcher);
        util = launcher.getXAnimUtil();
        initPara();
    }
    
    private void initPara(){
        Resources res = mLauncher.getResources();
        // A false device configuration selects the low resource string; parseFloat throws if the
        // string is not a number.
        if(!SettingsValue.getDeviceConfiguration(mLauncher)){
           alphaInOut = Float.parseFloat(res.getString(R.string.config_folder_low_Launcher_alphaInOut));
        }else{
           alphaInOut = Float.parseFloat(res.getString(R.string.config_folder_Launcher_alphaInOut));
        }
    }
    
    @Override
    public void playFolderAnimExtraInPro(BaseFolderIcon folderIcon) {
        mIsplayFolderAnimExtraIn = true;
        // No child on the current page means there is nothing to fade, so no animator is built.
        if(mWorkspace.getChildAt(mWorkspace.getCurrentPage()) == null){
            return;
        }
        
        // Cancelling fires the old animator's cancel listener now. Doing this before the
        // setLayerType calls below stops a cancelled fade-in from resetting the layers to none
        // after they are set.
        if(inAnim != null && inAnim.isRunning()){
            inAnim.cancel();
        }
        if(outAnim != null && outAnim.isRunning()){
            outAnim.cancel();
        }
        
        final CellLayout cellLayout = (CellLayout) mWorkspace.getPageAt(mWorkspace.getCurrentPage());
        final View v = cellLayout.getShortcutsAndWidgets();
        // A hardware layer lets each per-frame alpha change composite a cached layer instead of
        // redrawing every child.
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final boolean isEditMode = mWorkspace.isInEditViewMode();
        if(!isEditMode){
            mHotseat.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // With a null target, the update listener applies each value from 1 down to 0 to the views
        // itself.
        inAnim = LauncherAnimUtils.ofFloat(null, 1f, 0f);
        inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                v.setAlpha(alpha);
                if(!isEditMode){
                    mHotseat.setAlpha(alpha);
                }
                mWorkspace.getPageIndicator().setAlpha(alpha);
            }
        });

        inAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both hide the views, so they end up invisible either way. Their
                // hardware layers stay on until the fade-in finishes.
                v.setVisibility(View.INVISIBLE);
                if(!isEditMode){
                    mHotseat.setVisibility(View.INVISIBLE);
                }
                mWorkspace.getPageIndicator().setVisibility(View.INVISIBLE);
                
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                v.setVisibility(View.INVISIBLE);
                if(!isEditMode){
                    mHotseat.setVisibility(View.INVISIBLE);
                }
                mWorkspace.getPageIndicator().setVisibility(View.INVISIBLE);
            }
        });

        inAnim.setDuration(220);
        // The flag is cleared before start, so it covers the setup of the animator, not its run.
        mIsplayFolderAnimExtraIn = false;
        inAnim.start();
    }

	@Override
	public void playFolderAnimExtraOutPro(BaseFolderIcon folderIcon) {

        if(mWorkspace.getChildAt(mWorkspace.getCurrentPage()) == null){
            return;
        }

        if(inAnim != null && inAnim.isRunning()){
            inAnim.cancel();
        }
        if(outAnim != null && outAnim.isRunning()){
            outAnim.cancel();
        }

        final CellLayout cellLayout = (CellLayout) mWorkspace.getPageAt(mWorkspace.getCurrentPage());
        final View v = cellLayout.getShortcutsAndWidgets();
        // Edit mode is read again here rather than reused from the fade-out, so the hotseat is
        // handled according to the current mode.
        boolean isEditMode = mWorkspace.isInEditViewMode();

        outAnim = LauncherAnimUtils.ofFloat(null, 0f, 1f);
        outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                v.setAlpha(alpha);
                if(!isEditMode && mHotseat != null){
                    mHotseat.setAlpha(alpha);
                }
                mWorkspace.getPageIndicator().setAlpha(alpha);
                
                // The workspace is redrawn on every frame along with its faded children.
                mWorkspace.invalidate();
            }
        });

        outAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored when the animator starts, so the rise from 0 can be seen.
                v.setVisibility(View.VISIBLE);
                if(!isEditMode && mHotseat != null){
                    mHotseat.setVisibility(View.VISIBLE);
                }
                mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Layers return to none on both end and cancel, undoing the hardware layers set by
                // the fade-out.
                v.setLayerType(View.LAYER_TYPE_NONE, null);
                if(!isEditMode && mHotseat != null){
                    mHotseat.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_NONE, null);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
                if(!isEditMode && mHotseat != null){
                    mHotseat.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_NONE, null);

            }
        });

        outAnim.setDuration(DURATION);
        outAnim.start();

	}
}
