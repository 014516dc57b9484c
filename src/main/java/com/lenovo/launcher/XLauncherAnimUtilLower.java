/*
 * Gives the same folder open and close fade as a set of ObjectAnimators on the "alpha" property of
 * the page's shortcuts-and-widgets view, the page indicator and, outside edit view mode, the
 * hotseat. The single mAnimationSet field is shared by both directions, and each play method
 * cancels a running set before building a new one. The fade-out puts the views on hardware layers,
 * animates them 1 to 0 and hides them on end or cancel. The fade-in makes them visible at once,
 * animates 0 to 1 and, on end or cancel, onAnimationOutFinished forces the final visible, opaque,
 * layer-free state.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.lenovo.launcher.customui.Debug;

public class XLauncherAnimUtilLower extends XLauncherAnim{
    private static final int CLOSE_DURATION = 220;
    private static final int OPEN_DURATION = 220;
    /**
     * Holds whichever fade set was started last.
     */
    AnimatorSet mAnimationSet;
    public XLauncherAnimUtilLower(Launcher launcher){
        super(launcher);
    }
    
    @Override
    public void playFolderAnimExtraInPro(BaseFolderIcon folderIcon) {
       Debug.saveFolerLog("playFolderAnimExtraInPro");
            
        // Cancelling runs the old set's cancel listener first. For a fade-in, that means
        // onAnimationOutFinished resets the layers to none before they are set to hardware again
        // below.
        if (mAnimationSet != null && mAnimationSet.isRunning())
            mAnimationSet.cancel();
        // animate everything in the foreground out
        
        final CellLayout cellLayout = (CellLayout) mWorkspace
                .getPageAt(mWorkspace.getCurrentPage());
        final View v = cellLayout.getShortcutsAndWidgets();
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // buildLayer renders the layer right away instead of on the first animated frame.
        v.buildLayer();

        
        mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWorkspace.getPageIndicator().buildLayer();

       
        // Fade the page content out
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator anim = LauncherAnimUtils.ofPropertyValuesHolder(v, alpha);
        anim.setDuration(CLOSE_DURATION);
        
        PropertyValuesHolder hotseatAlpha = PropertyValuesHolder.ofFloat("alpha", 1f,0f);
        // The hotseat animator is always built, but it only joins the set outside edit view mode.
        ObjectAnimator hotseatAnim = LauncherAnimUtils.ofPropertyValuesHolder(mHotseat, hotseatAlpha);
        hotseatAnim.setDuration(CLOSE_DURATION);
        
        ObjectAnimator indicator = LauncherAnimUtils.ofPropertyValuesHolder(mWorkspace.getPageIndicator(), hotseatAlpha);
        indicator.setDuration(CLOSE_DURATION);
        
        mAnimationSet = LauncherAnimUtils.createAnimatorSet();
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.INVISIBLE);
                // Edit mode is read again when the listener runs, not taken from the choice made
                // in playTogether.
                if(!mWorkspace.isInEditViewMode()){
                    mHotseat.setVisibility(View.INVISIBLE);
                }
                mWorkspace.getPageIndicator().setVisibility(View.INVISIBLE);
                               
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                v.setVisibility(View.INVISIBLE);
                if(!mWorkspace.isInEditViewMode()){
                    mHotseat.setVisibility(View.INVISIBLE);
                }
                mWorkspace.getPageIndicator().setVisibility(View.INVISIBLE);
            }
        });
        // In edit view mode the hotseat is left out and keeps its current alpha and visibility.
        if(!mWorkspace.isInEditViewMode()){
            mAnimationSet.playTogether(anim, hotseatAnim, indicator);
        }else{
            mAnimationSet.playTogether(anim, indicator);
        }
        
        mAnimationSet.start();		
    }

	@Override
	public void playFolderAnimExtraOutPro(BaseFolderIcon folderIcon) {

		Debug.saveFolerLog("playFolderAnimExtraOutPro");
		
        if (mAnimationSet != null && mAnimationSet.isRunning())
            mAnimationSet.cancel();
		
      
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        final CellLayout cellLayout = (CellLayout) mWorkspace
                .getPageAt(mWorkspace.getCurrentPage());
        final View v = cellLayout.getShortcutsAndWidgets();

        // Views are made visible before the set starts; the animators then set alpha 0 as their
        // start value.
        v.setVisibility(View.VISIBLE);
        mWorkspace.setVisibility(View.VISIBLE);
        if(!mWorkspace.isInEditViewMode()){
            mHotseat.setVisibility(View.VISIBLE);
        }
        mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);


    
        ObjectAnimator anim = LauncherAnimUtils.ofPropertyValuesHolder(v, alpha);
        anim.setDuration(OPEN_DURATION);

        // Only the content animator triggers a workspace redraw, which happens on each frame.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWorkspace.invalidate();
            }
        });

        PropertyValuesHolder hotseatAlpha = PropertyValuesHolder.ofFloat("alpha", 0f,1f);
        ObjectAnimator hotseatAnim = LauncherAnimUtils.ofPropertyValuesHolder(mHotseat, hotseatAlpha);
        // CLOSE_DURATION and OPEN_DURATION are both 220, so all animators in the set run for the
        // same length.
        hotseatAnim.setDuration(CLOSE_DURATION);
        
        ObjectAnimator indicator = LauncherAnimUtils.ofPropertyValuesHolder(mWorkspace.getPageIndicator(), hotseatAlpha);
        indicator.setDuration(CLOSE_DURATION);

        mAnimationSet = LauncherAnimUtils.createAnimatorSet();
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both lead to the same final state, so a fade-in cut short still
                // leaves the views fully shown.
                onAnimationOutFinished(v);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationOutFinished(v);
            }
        });
        if(!mWorkspace.isInEditViewMode()){
            mAnimationSet.playTogether(anim,hotseatAnim,indicator);        
        }else{
            mAnimationSet.playTogether(anim,indicator);        
        }
        mAnimationSet.start();
    }
    
   
    /**
     * Sets alpha 1, visibility and layer type none directly, whatever point the animation stopped
     * at. The hotseat is restored only outside edit view mode.
     */
    private void onAnimationOutFinished(View v) {       
        v.setLayerType(View.LAYER_TYPE_NONE, null);
        v.setAlpha(1f);
        if(!mWorkspace.isInEditViewMode()){
            mHotseat.setVisibility(View.VISIBLE);
            mHotseat.setAlpha(1f);
            mHotseat.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mWorkspace.getPageIndicator().setAlpha(1f);
        mWorkspace.getPageIndicator().setLayerType(View.LAYER_TYPE_NONE, null);
        v.setVisibility(View.VISIBLE);
        mWorkspace.getPageIndicator().setVisibility(View.VISIBLE);
    }
}
