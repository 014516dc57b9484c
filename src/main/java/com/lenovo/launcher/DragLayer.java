package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The root view of the launcher: a FrameLayout that hands touches and keys to the
 * {@link DragController} while a drag runs, holds the {@link DragView}s, and animates a drag view
 * to where it lands.
 */
public class DragLayer extends FrameLayout {
	private static final String TAG = "DragLayer";

	public static final int ANIMATION_END_DISAPPEAR = 0;
	public static final int ANIMATION_END_FADE_OUT = 1;
	public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

	/** Time of the drop animation when the caller gives none, in ms. */
	private static final int DEFAULT_DROP_DURATION = 250;
	private static final int FADE_OUT_DURATION = 150;

	private DragController mDragController;
	private Launcher mLauncher;

	private final int[] mTmpXY = new int[2];

	private ValueAnimator mDropAnim = null;
	private ValueAnimator mFadeOutAnim = null;
	private final TimeInterpolator mCubicEaseOutInterpolator = new DecelerateInterpolator(1.5f);
	private DragView mDropView = null;
	private int mAnchorViewInitialScrollX = 0;
	private View mAnchorView = null;

	private boolean mBezierAnimating = false;

	private TouchCompleteListener mTouchCompleteListener;

	/**
	 * Told when the touch that registered it ends (up or cancel).
	 */
	public interface TouchCompleteListener {
		public void onTouchComplete();
	}

	/**
	 * Used to inflate the Workspace from XML.
	 *
	 * @param context The application's context.
	 * @param attrs The attributes set containing the Workspace's customization values.
	 */
	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Disable multitouch across the workspace/all apps/customize tray
		setMotionEventSplittingEnabled(false);
	}

	public void setup(Launcher launcher, DragController controller) {
		mLauncher = launcher;
		mDragController = controller;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (mDragController != null && mDragController.dispatchKeyEvent(event))
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			notifyTouchComplete();
		}
		if (mDragController == null) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN && !mDragController.isDragging() && closeFolderOnTouchOutside(ev)) {
			return true;
		}
		return mDragController.onInterceptTouchEvent(ev);
	}

	/** A touch that goes down outside the open folder closes it, and the rest of that touch is taken. */
	private boolean closeFolderOnTouchOutside(MotionEvent ev) {
		BaseFolder folder = mLauncher == null || mLauncher.getWorkspace() == null ? null
				: mLauncher.getWorkspace().getOpenFolder();
		if (folder == null || mLauncher.isFolderAnimating()) {
			return false;
		}
		Rect hit = new Rect();
		getDescendantRectRelativeToSelf(folder, hit);
		if (hit.contains((int) ev.getX(), (int) ev.getY())) {
			return false;
		}
		mLauncher.closeFolder();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			notifyTouchComplete();
		}
		if (mDragController == null) {
			return false;
		}
		return mDragController.onTouchEvent(ev);
	}

	private void notifyTouchComplete() {
		if (mTouchCompleteListener != null) {
			TouchCompleteListener l = mTouchCompleteListener;
			mTouchCompleteListener = null;
			l.onTouchComplete();
		}
	}

	public void setTouchCompleteListener(TouchCompleteListener listener) {
		mTouchCompleteListener = listener;
	}

	/**
	 * Determine the rect of the descendant in this DragLayer's coordinates
	 *
	 * @param descendant The descendant whose coordinates we want to find.
	 * @param r The rect into which to place the results.
	 * @return The factor by which this descendant is scaled relative to this DragLayer.
	 */
	public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
		mTmpXY[0] = 0;
		mTmpXY[1] = 0;
		float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
		r.set(mTmpXY[0], mTmpXY[1],
				(int) (mTmpXY[0] + scale * descendant.getWidth()),
				(int) (mTmpXY[1] + scale * descendant.getHeight()));
		return scale;
	}

	/**
	 * The top-left corner of the child in this DragLayer's coordinates, in loc.
	 *
	 * @return The factor by which the child is scaled relative to this DragLayer.
	 */
	public float getLocationInDragLayer(View child, int[] loc) {
		loc[0] = 0;
		loc[1] = 0;
		return getDescendantCoordRelativeToSelf(child, loc);
	}

	/**
	 * Given a coordinate relative to the descendant, find the coordinate in this DragLayer's
	 * coordinates: each ancestor's position, scroll and transform (scale, rotation, translation)
	 * are applied on the way up.
	 *
	 * @param descendant The descendant to which the passed coordinate is relative.
	 * @param coord The coordinate that we want mapped.
	 * @return The factor by which this descendant is scaled relative to this DragLayer.
	 */
	public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
		float scale = 1.0f;
		float[] pt = {coord[0], coord[1]};
		View view = descendant;
		while (view != null && view != this) {
			view.getMatrix().mapPoints(pt);
			scale *= view.getScaleX();
			pt[0] += view.getLeft();
			pt[1] += view.getTop();
			ViewParent parent = view.getParent();
			if (!(parent instanceof View)) {
				break;
			}
			view = (View) parent;
			if (view != this) {
				pt[0] -= view.getScrollX();
				pt[1] -= view.getScrollY();
			}
		}
		coord[0] = Math.round(pt[0]);
		coord[1] = Math.round(pt[1]);
		return scale;
	}

	/**
	 * The view's measured rect, placed where the view is on screen, in this DragLayer's
	 * coordinates.
	 */
	public void getViewRectRelativeToSelf(View v, Rect r) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		int x = loc[0];
		int y = loc[1];

		v.getLocationInWindow(loc);
		int vX = loc[0];
		int vY = loc[1];

		int left = vX - x;
		int top = vY - y;
		r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	/** The index of the child in this layer, or -1 when it is not a child. */
	public int getChildIndex(View child) {
		return indexOfChild(child);
	}

	/**
	 * Layout params of the children of the DragLayer: with customPosition the child is laid out
	 * at (x, y) with its width and height, otherwise as in a FrameLayout.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public int x, y;
		public boolean customPosition = false;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			final ViewGroup.LayoutParams flp = child.getLayoutParams();
			if (flp instanceof LayoutParams) {
				final LayoutParams lp = (LayoutParams) flp;
				if (lp.customPosition) {
					child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children at a custom position are measured exactly at their given size.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			final ViewGroup.LayoutParams flp = child.getLayoutParams();
			if (flp instanceof LayoutParams && ((LayoutParams) flp).customPosition
					&& flp.width >= 0 && flp.height >= 0) {
				child.measure(MeasureSpec.makeMeasureSpec(flp.width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(flp.height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof FrameLayout.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Animates the drag view onto the child (normally the view just placed where the drop
	 * landed); the child is hidden during the flight and shown at its end.
	 */
	public void animateViewIntoPosition(DragView dragView, final View child) {
		animateViewIntoPosition(dragView, child, -1, null, null);
	}

	public void animateViewIntoPosition(final DragView dragView, final View child,
			final int duration, final Runnable onFinishAnimationRunnable, final View anchorView) {
		child.setVisibility(INVISIBLE);
		if (child.isLayoutRequested() && child.isAttachedToWindow()) {
			// A view just added (the drop's new place) has no position yet: the flight starts
			// after the next layout pass.
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
							flyViewIntoPosition(dragView, child, duration,
									onFinishAnimationRunnable, anchorView);
						}
					});
			requestLayout();
			return;
		}
		flyViewIntoPosition(dragView, child, duration, onFinishAnimationRunnable, anchorView);
	}

	private void flyViewIntoPosition(DragView dragView, final View child, int duration,
			final Runnable onFinishAnimationRunnable, View anchorView) {
		Rect from = new Rect();
		getViewRectRelativeToSelf(dragView, from);

		int[] coord = new int[2];
		// The drag bitmap is the child drawn at its own size, so it lands at the child's scale.
		float scale = getDescendantCoordRelativeToSelf(child, coord);

		int toX = coord[0];
		int toY = coord[1];
		// The drag bitmap is the whole view (with an even padding around it), so its centre
		// goes onto the child's centre.
		toY -= Math.round((dragView.getMeasuredHeight() - scale * child.getMeasuredHeight()) / 2);
		toX -= Math.round((dragView.getMeasuredWidth() - scale * child.getMeasuredWidth()) / 2);
		Rect to = new Rect(toX, toY, toX + dragView.getMeasuredWidth(),
				toY + dragView.getMeasuredHeight());

		Runnable onCompleteRunnable = new Runnable() {
			public void run() {
				child.setVisibility(VISIBLE);
				if (onFinishAnimationRunnable != null) {
					onFinishAnimationRunnable.run();
				}
			}
		};
		animateView(dragView, from, to, 1f, dragView.getScaleX(), dragView.getScaleY(), scale,
				scale, duration, null, null, onCompleteRunnable, ANIMATION_END_DISAPPEAR,
				anchorView);
	}

	/**
	 * This method animates a view at the end of a drag and drop animation.
	 *
	 * @param view The view to be animated. It is (again) made a child of this layer, placed by its
	 *        translation, for the time of the flight.
	 * @param from The initial location of the view. Only the left and top parameters are used.
	 * @param to The final location of the view. Only the left and top parameters are used. This
	 *        location doesn't account for scaling, and so should be centered about the desired
	 *        final location (including scaling).
	 * @param finalAlpha The final alpha of the view, in case we want it to fade as it animates.
	 * @param finalScaleX The final scale of the view. The view is scaled about its center.
	 * @param duration The duration of the animation, or -1 for one from the travel distance.
	 * @param motionInterpolator The interpolator to use for the location of the view.
	 * @param alphaInterpolator The interpolator to use for the alpha of the view.
	 * @param onCompleteRunnable Optional runnable to run on animation completion.
	 * @param animationEndStyle What happens to the view at the end: one of ANIMATION_END_*.
	 * @param anchorView If not null, this represents the view which the animated view stays
	 *        anchored to in case scrolling is currently taking place.
	 */
	public void animateView(final DragView view, final Rect from, final Rect to,
			final float finalAlpha, final float initScaleX, final float initScaleY,
			final float finalScaleX, final float finalScaleY, int duration,
			final TimeInterpolator motionInterpolator, final TimeInterpolator alphaInterpolator,
			final Runnable onCompleteRunnable, final int animationEndStyle, View anchorView) {

		// Calculate the duration of the animation based on the object's distance
		final float dist = (float) Math.sqrt(Math.pow(to.left - from.left, 2)
				+ Math.pow(to.top - from.top, 2));
		final float maxDist = Math.max(1, getResources().getDisplayMetrics().density * 400);

		// If duration < 0, this is a cue to compute the duration based on the distance
		if (duration < 0) {
			duration = DEFAULT_DROP_DURATION;
			if (dist < maxDist) {
				duration = (int) (duration * mCubicEaseOutInterpolator.getInterpolation(dist / maxDist));
			}
			duration = Math.max(duration, 100);
		}

		// Fall back to cubic ease out
		final TimeInterpolator interpolator = motionInterpolator == null
				? mCubicEaseOutInterpolator : motionInterpolator;

		final float initAlpha = view.getAlpha();
		AnimatorUpdateListener updateCb = new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float percent = (Float) animation.getAnimatedValue();
				final int width = view.getMeasuredWidth();
				final int height = view.getMeasuredHeight();

				float alphaPercent = alphaInterpolator == null ? percent
						: alphaInterpolator.getInterpolation(percent);
				float motionPercent = interpolator.getInterpolation(percent);

				float scaleX = finalScaleX * percent + initScaleX * (1 - percent);
				float scaleY = finalScaleY * percent + initScaleY * (1 - percent);
				float alpha = finalAlpha * alphaPercent + initAlpha * (1 - alphaPercent);

				// The rects hold the unscaled left-top of the view, which scales about its
				// centre; from is where the scaled image was seen, so it is taken back to the
				// unscaled frame.
				float fromLeft = from.left + (initScaleX - 1f) * width / 2;
				float fromTop = from.top + (initScaleY - 1f) * height / 2;

				int xPos = (int) (fromLeft + Math.round(((to.left - fromLeft) * motionPercent)));
				int yPos = (int) (fromTop + Math.round(((to.top - fromTop) * motionPercent)));
				if (mAnchorView != null) {
					xPos -= mAnchorView.getScrollX() - mAnchorViewInitialScrollX;
				}
				placeDropView(xPos, yPos, scaleX, scaleY, alpha);
			}
		};
		animateView(view, updateCb, duration, null, onCompleteRunnable, animationEndStyle,
				anchorView);
	}

	/**
	 * Runs an animation of the drag view whose frames come from updateCb (which moves the view
	 * itself, the value going from 0 to 1); the view becomes the layer's animated view until
	 * the end.
	 */
	public void animateView(final DragView view, AnimatorUpdateListener updateCb, int duration,
			TimeInterpolator interpolator, final Runnable onCompleteRunnable,
			final int animationEndStyle, View anchorView) {
		// Clean up the previous animations
		if (mDropAnim != null) {
			mDropAnim.cancel();
		}
		if (mFadeOutAnim != null) {
			mFadeOutAnim.cancel();
		}

		// Show the drop view if it was previously hidden
		mDropView = view;
		mDropView.cancelAnimation();
		mDropView.resetLayoutParams();
		if (mDropView.getParent() == null) {
			// A drag view removed earlier is shown again for the flight.
			int w = mDropView.getMeasuredWidth();
			int h = mDropView.getMeasuredHeight();
			addView(mDropView);
			LayoutParams lp = new LayoutParams(w, h);
			lp.customPosition = true;
			mDropView.setLayoutParams(lp);
		}
		bringChildToFront(mDropView);

		// Set the anchor view if the page is scrolling
		if (anchorView != null) {
			mAnchorViewInitialScrollX = anchorView.getScrollX();
		}
		mAnchorView = anchorView;

		// Create and start the animation
		final ValueAnimator anim = new ValueAnimator();
		mDropAnim = anim;
		anim.setInterpolator(interpolator);
		anim.setDuration(Math.max(0, duration));
		anim.setFloatValues(0f, 1f);
		anim.addUpdateListener(updateCb);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mDropAnim == anim) {
					mDropAnim = null;
				}
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
				switch (animationEndStyle) {
					case ANIMATION_END_DISAPPEAR:
						if (mDropView == view) {
							clearAnimatedView();
						} else {
							endDeferredDrag(view);
						}
						break;
					case ANIMATION_END_FADE_OUT:
						fadeOutDragView(view);
						break;
					case ANIMATION_END_REMAIN_VISIBLE:
						break;
				}
			}
		});
		anim.start();
	}

	private void placeDropView(int x, int y, float scaleX, float scaleY, float alpha) {
		if (mDropView == null) {
			return;
		}
		// The view sits at its layout position plus the translation.
		int left = 0;
		int top = 0;
		if (mDropView.getLayoutParams() instanceof LayoutParams) {
			LayoutParams lp = (LayoutParams) mDropView.getLayoutParams();
			if (lp.customPosition) {
				left = lp.x;
				top = lp.y;
			}
		}
		mDropView.setTranslationX(x - left);
		mDropView.setTranslationY(y - top);
		mDropView.setScaleX(scaleX);
		mDropView.setScaleY(scaleY);
		mDropView.setAlpha(alpha);
	}

	/**
	 * Ends the drop animation and takes the animated drag view away, ending its deferred drag.
	 */
	public void clearAnimatedView() {
		if (mDropAnim != null) {
			// Cancelling runs the end listener, which comes back here with mDropAnim cleared.
			ValueAnimator anim = mDropAnim;
			mDropAnim = null;
			anim.cancel();
		}
		if (mDropView != null) {
			DragView view = mDropView;
			mDropView = null;
			endDeferredDrag(view);
		}
		invalidate();
	}

	private void endDeferredDrag(DragView view) {
		if (mDragController != null) {
			mDragController.onDeferredEndDrag(view);
		} else if (view.getParent() == this) {
			removeView(view);
		}
	}

	/** The drag view of the running (or last) drop animation, or null. */
	public View getAnimatedView() {
		return mDropView;
	}

	/** Whether the view is being flown by a drop animation of this layer. */
	public boolean isAnimating(View view) {
		return view != null && view == mDropView
				&& ((mDropAnim != null && mDropAnim.isRunning())
						|| (mFadeOutAnim != null && mFadeOutAnim.isRunning()));
	}

	private void fadeOutDragView(final DragView view) {
		mFadeOutAnim = new ValueAnimator();
		mFadeOutAnim.setDuration(FADE_OUT_DURATION);
		mFadeOutAnim.setFloatValues(0f, 1f);
		mFadeOutAnim.removeAllUpdateListeners();
		mFadeOutAnim.addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				final float percent = (Float) animation.getAnimatedValue();
				view.setAlpha(1 - percent);
			}
		});
		mFadeOutAnim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				if (mDropView == view) {
					mDropView = null;
				}
				endDeferredDrag(view);
			}
		});
		mFadeOutAnim.start();
	}

	/**
	 * Flies the drag view from one rect to another along a quadratic Bézier arc bowing upwards,
	 * scaling it to the target's width; while it flies {@link #isBezierViewAnimate()} is true.
	 * The view is removed at the end and onComplete runs.
	 */
	public void animateViewAlongBezier(final DragView view, final Rect from, final Rect to,
			int duration, final Runnable onComplete) {
		view.cancelAnimation();
		if (view.getParent() == null) {
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			addView(view);
			LayoutParams lp = new LayoutParams(w, h);
			lp.customPosition = true;
			view.setLayoutParams(lp);
		}
		bringChildToFront(view);
		final float startScale = view.getScaleX();
		final float endScale = from.width() > 0 && to.width() > 0
				? startScale * to.width() / (float) from.width() : startScale;
		// The control point sits above both ends, half way across.
		final float cx = (from.left + to.left) / 2f;
		final float cy = Math.min(from.top, to.top) - Math.abs(to.left - from.left) / 3f;

		ValueAnimator anim = new ValueAnimator();
		anim.setFloatValues(0f, 1f);
		anim.setDuration(Math.max(0, duration));
		anim.setInterpolator(mCubicEaseOutInterpolator);
		anim.addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float u = 1 - t;
				float x = u * u * from.left + 2 * u * t * cx + t * t * to.left;
				float y = u * u * from.top + 2 * u * t * cy + t * t * to.top;
				float s = startScale + (endScale - startScale) * t;
				view.setTranslationX(x + (s - startScale) * view.getMeasuredWidth() / 2);
				view.setTranslationY(y + (s - startScale) * view.getMeasuredHeight() / 2);
				view.setScaleX(s);
				view.setScaleY(s);
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mBezierAnimating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mBezierAnimating = false;
				if (view.getParent() == DragLayer.this) {
					removeView(view);
				}
				if (onComplete != null) {
					onComplete.run();
				}
			}
		});
		mBezierAnimating = true;
		anim.start();
	}

	/** Whether a drag view is flying along a Bézier arc (see animateViewAlongBezier). */
	public boolean isBezierViewAnimate() {
		return mBezierAnimating;
	}
}
