/*
 * Base for folder animations: subclasses implement preOpen, animateOpen and animateClosed and keep
 * their sets in animInSet and animOutSet, which endAnimation can finish early; edit mode shrinks
 * the folder and its optional background.
 */
package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.lenovo.launcher.interpolator.BackInterpolator;

public abstract class XFolderAnim {
	protected XFolder mFolder;
	protected AnimatorSet animInSet = null;
	protected AnimatorSet animOutSet = null;
    private AnimatorSet animEnterEdit;
    protected View mFolderBgDragView;

	public XFolderAnim (XFolder folder) {
		mFolder = folder;
	}

	public abstract void preOpen();
	public abstract void animateOpen(Runnable onCompleteRunnable);
	public abstract void animateClosed(Runnable onCompleteRunnable);
		
	/**
	 * Ending a running set jumps it to its final values, then the icon's preview item is shown
	 * whether or not anything was running.
	 */
	public void endAnimation() {
		if (animInSet != null && animInSet.isRunning()) {
			animInSet.end();
		}
		if (animOutSet != null && animOutSet.isRunning()) {
			animOutSet.end();
		}
		mFolder.getFolderIcon().showPreviewItem();
	}
	/**
	 * Reads the folder's state rather than checking the animator sets.
	 */
	public boolean isAnimating() {
		return mFolder.getState()==XFolder.STATE_ANIMATING;
	}
    public void animateEnterEditMode() {
        // Cancels a started earlier run so two animators don't drive the same scale.
        if (animEnterEdit != null && animEnterEdit.isStarted()) {
            animEnterEdit.cancel();
        }
        animEnterEdit = LauncherAnimUtils.createAnimatorSet();
        // Centers the pivot, so a 400x300 folder shrinks toward (200, 150).
        mFolder.setPivotX(mFolder.getWidth() / 2.0f);
        mFolder.setPivotY(mFolder.getHeight() / 2.0f);
        // Only end values are given, so scaling starts from the current scale.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
        ObjectAnimator animFolder = LauncherAnimUtils.ofPropertyValuesHolder(mFolder,scaleX, scaleY);
        animFolder.setInterpolator(new BackInterpolator((byte) 1));
        animFolder.setDuration(400);
        // The background view is optional and reuses the same holders.
        if (mFolderBgDragView != null) {
            ObjectAnimator animBg = LauncherAnimUtils.ofPropertyValuesHolder(mFolderBgDragView,scaleX, scaleY);
            animBg.setInterpolator(new BackInterpolator((byte) 1));
            animBg.setDuration(400);
            animEnterEdit.playTogether(animFolder,animBg);
        }else{
            animEnterEdit.play(animFolder);
        }
        animEnterEdit.start();
    }

}
