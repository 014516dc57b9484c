package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Factories for the animators of the launcher. An animator made for a target view is cancelled
 * when that view leaves the window, so no update runs on a detached view.
 */
public class LauncherAnimUtils {

	public static AnimatorSet createAnimatorSet() {
		return new AnimatorSet();
	}

	/**
	 * A plain value animator over the given values; target, when not null, ties the animator's
	 * life to that view's attachment.
	 */
	public static ValueAnimator ofFloat(View target, float... values) {
		ValueAnimator anim = new ValueAnimator();
		anim.setFloatValues(values);
		cancelOnDetach(anim, target);
		return anim;
	}

	public static ObjectAnimator ofPropertyValuesHolder(View target,
			PropertyValuesHolder... values) {
		ObjectAnimator anim = new ObjectAnimator();
		anim.setTarget(target);
		anim.setValues(values);
		cancelOnDetach(anim, target);
		return anim;
	}

	/**
	 * Cancels the animator when the view is detached while it runs. The detach listener lives only
	 * while the animator runs.
	 */
	private static void cancelOnDetach(final ValueAnimator anim, final View view) {
		if (view == null) {
			return;
		}
		final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				if (anim.isRunning()) {
					anim.cancel();
				}
			}
		};
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				view.addOnAttachStateChangeListener(detachListener);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.removeOnAttachStateChangeListener(detachListener);
			}
		});
	}
}
