/*
 * Fades an XFolder in or out over a fixed duration by animating its alpha, then runs the folder's
 * open or close bookkeeping. Each direction keeps its own animator. Starting a direction again
 * cancels the one still running, and a cancel runs the same finish work, with a flag stopping it
 * from running twice. Finishing an open makes every cell view visible again, enables focus on the
 * folder's edit text, calls doAfterOpenFolder and runs the callback right away. Finishing a close
 * calls doAfterCloseFolder and posts the callback to the launcher's handler. Both methods do
 * nothing when the folder has no parent.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class XFolderSimpleAlphaAnim {
    private XFolder mFolder;

    private ValueAnimator mOpenAnim;
    private ValueAnimator mCloseAnim;
    private XAnimUtil util;

    private XFolderPagedView mContent;

    /**
     * The duration in milliseconds, shared by the open and close fades.
     */
    private static final int DURATION = 220;

    public XFolderSimpleAlphaAnim(XFolder folder) {
        mFolder = folder;
        util = mFolder.getLauncher().getXAnimUtil();
        mContent = mFolder.getContent();
    }

    public void animateOpen(Runnable finishedRunable) {
        // A folder that is not attached is not animated, and the callback is never run.
        if (mFolder.getParent() == null) {
            return;
        }

        // Cancelling makes the previous listener finish with its own callback before the new fade
        // starts.
        if (mOpenAnim != null && mOpenAnim.isRunning()) {
            mOpenAnim.cancel();
        }

        mOpenAnim = ObjectAnimator.ofFloat(mFolder, View.ALPHA, 0.0f, 1.0f).setDuration(DURATION);

        mOpenAnim.addListener(new AnimatorListenerAdapter() {
            // Android's animators call onAnimationEnd after onAnimationCancel. This flag keeps the
            // finish work from running a second time.
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // The folder is made visible when the fade starts, so it shows as its alpha rises
                // from 0.
                mFolder.setVisibility(View.VISIBLE);
                mFolder.setState(XFolder.STATE_ANIMATING);
                mFolder.mIsOpenAnimating = true;
                mFolder.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                whenOpenFinished(finishedRunable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled)
                    whenOpenFinished(finishedRunable);
            }
        });

        mOpenAnim.start();
        // Raises the drag view above the folder, which is now fading in.
        util.bringDragViewToFront();
    }

    private void whenOpenFinished(Runnable finishedRunable) {
        mFolder.mIsOpenAnimating = false;
        // Views hidden while the folder was opening are restored by walking every grid cell of
        // every content page.
        restoreChildVisiblity();

        mFolder.invalidate();
        mFolder.getEditTextRegion().setFocusableInTouchMode(true);

        mFolder.doAfterOpenFolder();
        if (finishedRunable != null)
            finishedRunable.run();
    }

    public void animateClosed(Runnable finishedRunable) {
        if (mFolder.getParent() == null) {
            return;
        }
        if (mCloseAnim != null && mCloseAnim.isRunning()) {
            mCloseAnim.cancel();
        }

        mCloseAnim = ObjectAnimator.ofFloat(mFolder, View.ALPHA, 1.0f, 0.0f).setDuration(DURATION);

        mCloseAnim.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                mFolder.setState(XFolder.STATE_ANIMATING);
                mFolder.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                whenCloseFinished(finishedRunable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled)
                    whenCloseFinished(finishedRunable);
            }
        });
        mCloseAnim.start();
    }

    private void whenCloseFinished(Runnable finishedRunable) {
        mFolder.doAfterCloseFolder();
        mFolder.invalidate();

        // Posting the callback runs it on a later pass of the handler's queue rather than inside
        // the animator's end callback.
        if (finishedRunable != null)
            mFolder.getLauncher().getHandler().post(finishedRunable);
    }

    private void restoreChildVisiblity() {
        for (int k = 0; k < mContent.getChildCount(); k++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(k);
            int countX = layout.getCountX();
            int countY = layout.getCountY();

            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    View v = layout.getChildAt(j, i);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
