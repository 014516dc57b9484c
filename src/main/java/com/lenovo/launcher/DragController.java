package com.lenovo.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Runs a drag: it puts a {@link DragView} under the finger, moves it with the touch events the
 * {@link DragLayer} hands over, tells the {@link DropTarget}s under the finger, scrolls the
 * {@link DragScroller} when the finger rests at a side edge, and on release drops on the target
 * under the finger (or flings to the delete target) and tells the {@link DragSource}.
 */
public class DragController {
	private static final String TAG = "DragController";

	/** Indicates the drag is a move. */
	public static final int DRAG_ACTION_MOVE = 0;

	/** Indicates the drag is a copy. */
	public static final int DRAG_ACTION_COPY = 1;

	public static final int SCROLL_LEFT = 0;
	public static final int SCROLL_RIGHT = 1;

	private static final int SCROLL_DELAY = 500;
	private static final int RESCROLL_DELAY = 750;

	/** How long a deferred drag view may wait for its animation, in ms. */
	private static final int DEFERRED_CLEANUP_TIMEOUT = 2000;

	private static final int SCROLL_OUTSIDE_ZONE = 0;
	private static final int SCROLL_WAITING_IN_ZONE = 1;

	/** Width of each side scroll zone, in dp. */
	private static final int SCROLL_ZONE_DP = 20;

	/** Upward speed, in dp per second, from which a release counts as a fling to delete. */
	private static final int FLING_TO_DELETE_THRESHOLD_Y_DP = -1500;

	private final Launcher mLauncher;
	private final Handler mHandler;

	/** Where the last down happened, in drag-layer coordinates. */
	private int mMotionDownX;
	private int mMotionDownY;

	private final int[] mCoordinatesTemp = new int[2];
	private final Rect mRectTemp = new Rect();

	private boolean mDragging;
	private boolean mDragCompleted;
	private boolean mDragCanceled;

	private DropTarget.DragObject mDragObject;

	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private DropTarget mFlingToDeleteDropTarget;

	private DropTarget mLastDropTarget;

	private DragScroller mDragScroller;
	private int mScrollState = SCROLL_OUTSIDE_ZONE;
	private final ScrollRunnable mScrollRunnable = new ScrollRunnable();
	private final int mScrollZone;
	private final int[] mLastTouch = new int[2];
	private int mDistanceSinceScroll = 0;

	private VelocityTracker mVelocityTracker;
	private final float mFlingToDeleteThresholdVelocity;

	/**
	 * Interface to receive notifications when a drag starts or stops
	 */
	public interface DragListener {
		/**
		 * A drag has begun
		 *
		 * @param source An object representing where the drag originated
		 * @param info The data associated with the object that is being dragged
		 * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
		 *        or {@link DragController#DRAG_ACTION_COPY}
		 */
		void onDragStart(DragSource source, Object info, int dragAction);

		/**
		 * The drag has ended
		 */
		void onDragEnd();
	}

	public DragController(Launcher launcher) {
		Resources r = launcher.getResources();
		mLauncher = launcher;
		mHandler = new Handler(Looper.getMainLooper());
		final float density = r.getDisplayMetrics().density;
		mScrollZone = (int) (SCROLL_ZONE_DP * density + 0.5f);
		mFlingToDeleteThresholdVelocity = FLING_TO_DELETE_THRESHOLD_Y_DP * density;
	}

	/**
	 * Starts a drag of the view v: its location in the drag layer is measured and the bitmap is
	 * placed there, centred on the view.
	 *
	 * @param v The view that is being dragged
	 * @param bmp The bitmap that represents the view being dragged
	 * @param source An object representing where the drag originated
	 * @param dragInfo The data associated with the object that is being dragged
	 * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
	 *        {@link #DRAG_ACTION_COPY}
	 * @param extraPadding padding around the bitmap that is not part of the view (may be null)
	 */
	public void startDrag(View v, Bitmap bmp, DragSource source, Object dragInfo, int dragAction,
			Point extraPadding, float initialDragViewScale) {
		int[] loc = mCoordinatesTemp;
		mLauncher.getDragLayer().getLocationInDragLayer(v, loc);
		int viewExtraPaddingLeft = extraPadding != null ? extraPadding.x : 0;
		int viewExtraPaddingTop = extraPadding != null ? extraPadding.y : 0;
		int dragLayerX = loc[0] + v.getPaddingLeft() + viewExtraPaddingLeft
				+ (int) ((initialDragViewScale * bmp.getWidth() - bmp.getWidth()) / 2);
		int dragLayerY = loc[1] + v.getPaddingTop() + viewExtraPaddingTop
				+ (int) ((initialDragViewScale * bmp.getHeight() - bmp.getHeight()) / 2);

		startDrag(bmp, dragLayerX, dragLayerY, source, dragInfo, dragAction, null, null,
				initialDragViewScale);

		if (dragAction == DRAG_ACTION_MOVE) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a drag.
	 *
	 * @param b The bitmap to display as the drag image. It is copied, so the caller may recycle it.
	 * @param dragLayerX The x position in the DragLayer of the left-top of the bitmap.
	 * @param dragLayerY The y position in the DragLayer of the left-top of the bitmap.
	 * @param source An object representing where the drag originated
	 * @param dragInfo The data associated with the object that is being dragged
	 * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
	 *        {@link #DRAG_ACTION_COPY}
	 * @param dragOffset offset of the visible part inside the bitmap (may be null)
	 * @param dragRegion Coordinates within the bitmap b for the position of item being dragged.
	 *          Makes dragging feel more precise, e.g. you can clip out a transparent border
	 */
	public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source,
			Object dragInfo, int dragAction, Point dragOffset, Rect dragRegion,
			float initialDragViewScale) {
		if (mDragging) {
			Log.w(TAG, "startDrag while a drag is running: the old one is cancelled");
			cancelDrag();
		}
		if (b == null || b.isRecycled()) {
			Log.w(TAG, "startDrag without a bitmap, ignored");
			return;
		}

		for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
			listener.onDragStart(source, dragInfo, dragAction);
		}

		final int registrationX = mMotionDownX - dragLayerX;
		final int registrationY = mMotionDownY - dragLayerY;

		final int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
		final int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

		mDragging = true;
		mDragCompleted = false;
		mDragCanceled = false;

		mDragObject = new DropTarget.DragObject();
		mDragObject.dragComplete = false;
		mDragObject.xOffset = mMotionDownX - (dragLayerX + dragRegionLeft);
		mDragObject.yOffset = mMotionDownY - (dragLayerY + dragRegionTop);
		mDragObject.dragSource = source;
		mDragObject.dragInfo = dragInfo;

		// The cropping constructor copies a mutable bitmap; an immutable one would be kept as it
		// is, so it is copied here, and the caller may recycle its bitmap either way.
		if (!b.isMutable()) {
			b = b.copy(b.getConfig() != null ? b.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		final DragView dragView = mDragObject.dragView = new DragView(mLauncher, b, registrationX,
				registrationY, 0, 0, b.getWidth(), b.getHeight(), initialDragViewScale);

		if (dragOffset != null) {
			dragView.setDragVisualizeOffset(new Point(dragOffset));
		}
		if (dragRegion != null) {
			dragView.setDragRegion(new Rect(dragRegion));
		}

		dragView.show(mMotionDownX, mMotionDownY);
		mLastDropTarget = null;
		handleMoveEvent(mMotionDownX, mMotionDownY);
	}

	/**
	 * Called by the activity and the DragLayer with every key: back during a drag cancels it.
	 *
	 * @return whether the key was taken
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mDragging && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				cancelDrag();
			}
			return true;
		}
		return false;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/** Whether the last drag ended by a drop (true from the drop until the next drag starts). */
	public boolean isDragCompleted() {
		return mDragCompleted;
	}

	/** Whether the last drag was cancelled (true until the next drag starts). */
	public boolean isDragCanceled() {
		return mDragCanceled;
	}

	/**
	 * Stop dragging without dropping.
	 */
	public void cancelDrag() {
		if (mDragging) {
			mDragCanceled = true;
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
			mDragObject.deferDragViewCleanupPostAnimation = false;
			mDragObject.cancelled = true;
			mDragObject.dragComplete = true;
			mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
		}
		endDrag();
	}

	private void endDrag() {
		if (mDragging) {
			mDragging = false;
			clearScrollRunnable();
			boolean isDeferred = false;
			if (mDragObject.dragView != null) {
				isDeferred = mDragObject.deferDragViewCleanupPostAnimation;
				if (!isDeferred) {
					removeDragViews(mDragObject);
				}
			}

			// Only end the drag if we are not deferred
			if (!isDeferred) {
				notifyDragEnd();
			} else {
				mHandler.postDelayed(new DeferredCleanupCheck(mDragObject), DEFERRED_CLEANUP_TIMEOUT);
			}
		}
		releaseVelocityTracker();
	}

	private void notifyDragEnd() {
		for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
			listener.onDragEnd();
		}
	}

	private static void removeDragViews(DropTarget.DragObject d) {
		if (d.dragView != null) {
			d.dragView.remove();
		}
		if (d.dragViewList != null) {
			for (DragView v : d.dragViewList) {
				v.remove();
			}
		}
	}

	/**
	 * Ends a drag whose drag view was left for an animation: the view goes and the listeners hear
	 * the end of the drag.
	 */
	public void onDeferredEndDrag(DragView dragView) {
		if (dragView != null) {
			dragView.remove();
		}
		if (mDragObject != null && mDragObject.dragView == dragView
				&& mDragObject.deferDragViewCleanupPostAnimation) {
			if (mDragObject.dragViewList != null) {
				for (DragView v : mDragObject.dragViewList) {
					v.remove();
				}
			}
			// The drag is over for the listeners only once; a later call finds it not deferred.
			mDragObject.deferDragViewCleanupPostAnimation = false;
			if (!mDragging) {
				notifyDragEnd();
			}
		}
	}

	/** Ends a fling-to-delete once its animation has run. */
	public void onDeferredEndFling(DropTarget.DragObject d) {
		d.dragSource.onFlingToDeleteCompleted();
	}

	/**
	 * Clamps the point to the drag layer.
	 */
	private int[] getClampedDragLayerPos(float x, float y) {
		DragLayer dragLayer = mLauncher.getDragLayer();
		dragLayer.getLocalVisibleRect(mRectTemp);
		mCoordinatesTemp[0] = (int) Math.max(mRectTemp.left, Math.min(x, mRectTemp.right - 1));
		mCoordinatesTemp[1] = (int) Math.max(mRectTemp.top, Math.min(y, mRectTemp.bottom - 1));
		return mCoordinatesTemp;
	}

	/**
	 * Call this from the DragLayer's onInterceptTouchEvent. It records the down point, and while a
	 * drag runs it takes the whole gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			acquireVelocityTrackerAndAddMovement(ev);
		}

		final int[] dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
		final int dragLayerX = dragLayerPos[0];
		final int dragLayerY = dragLayerPos[1];

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				// Remember location of down touch
				mMotionDownX = dragLayerX;
				mMotionDownY = dragLayerY;
				mLastDropTarget = null;
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					PointF vec = isFlingingToDelete(mDragObject.dragSource);
					if (vec != null) {
						dropOnFlingToDeleteTarget(dragLayerX, dragLayerY, vec);
					} else {
						drop(dragLayerX, dragLayerY);
					}
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelDrag();
				break;
		}

		return mDragging;
	}

	/**
	 * Call this from the DragLayer's onTouchEvent.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}

		acquireVelocityTrackerAndAddMovement(ev);

		final int action = ev.getAction();
		final int[] dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
		final int dragLayerX = dragLayerPos[0];
		final int dragLayerY = dragLayerPos[1];

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Remember where the motion event started
				mMotionDownX = dragLayerX;
				mMotionDownY = dragLayerY;
				handleMoveEvent(dragLayerX, dragLayerY);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMoveEvent(dragLayerX, dragLayerY);
				break;
			case MotionEvent.ACTION_UP:
				// Ensure that we've processed a move event at the current pointer location.
				handleMoveEvent(dragLayerX, dragLayerY);
				mHandler.removeCallbacks(mScrollRunnable);

				if (mDragging) {
					PointF vec = isFlingingToDelete(mDragObject.dragSource);
					if (vec != null) {
						dropOnFlingToDeleteTarget(dragLayerX, dragLayerY, vec);
					} else {
						drop(dragLayerX, dragLayerY);
					}
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				mHandler.removeCallbacks(mScrollRunnable);
				cancelDrag();
				break;
		}

		return true;
	}

	private void handleMoveEvent(int x, int y) {
		if (mDragObject == null || mDragObject.dragView == null) {
			return;
		}
		mDragObject.dragView.move(x, y);
		XDeleteDropTarget.handleMoveEvent(x, y);

		// Drop on someone?
		final int[] coordinates = mCoordinatesTemp;
		DropTarget dropTarget = findDropTarget(x, y, coordinates);
		mDragObject.x = coordinates[0];
		mDragObject.y = coordinates[1];
		checkTouchMove(dropTarget);

		// Check if we are hovering over the scroll areas
		mDistanceSinceScroll += Math.sqrt(Math.pow(mLastTouch[0] - x, 2)
				+ Math.pow(mLastTouch[1] - y, 2));
		mLastTouch[0] = x;
		mLastTouch[1] = y;
		checkScrollState(x, y);
	}

	private void checkTouchMove(DropTarget dropTarget) {
		if (dropTarget != null) {
			if (mLastDropTarget != dropTarget) {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragObject);
				}
				dropTarget.onDragEnter(mDragObject);
			}
			dropTarget.onDragOver(mDragObject);
		} else {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
		}
		mLastDropTarget = dropTarget;
	}

	private void checkScrollState(int x, int y) {
		if (mDragScroller == null) {
			return;
		}
		final int slop = ViewConfiguration.get(mLauncher).getScaledWindowTouchSlop();
		final int delay = mDistanceSinceScroll < slop ? RESCROLL_DELAY : SCROLL_DELAY;
		final int width = mLauncher.getDragLayer().getWidth();
		final boolean isRtl = mLauncher.getDragLayer().getLayoutDirection()
				== View.LAYOUT_DIRECTION_RTL;
		final int forwardDirection = isRtl ? SCROLL_RIGHT : SCROLL_LEFT;
		final int backwardsDirection = isRtl ? SCROLL_LEFT : SCROLL_RIGHT;

		if (x < mScrollZone) {
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, forwardDirection)) {
					mScrollRunnable.setDirection(forwardDirection);
					mHandler.postDelayed(mScrollRunnable, delay);
				}
			}
		} else if (x > width - mScrollZone) {
			if (mScrollState == SCROLL_OUTSIDE_ZONE) {
				mScrollState = SCROLL_WAITING_IN_ZONE;
				if (mDragScroller.onEnterScrollArea(x, y, backwardsDirection)) {
					mScrollRunnable.setDirection(backwardsDirection);
					mHandler.postDelayed(mScrollRunnable, delay);
				}
			}
		} else {
			clearScrollRunnable();
		}
	}

	/**
	 * Stops a pending edge scroll; the scroller hears that the finger left the scroll area.
	 */
	public void clearScrollRunnable() {
		mHandler.removeCallbacks(mScrollRunnable);
		if (mScrollState == SCROLL_WAITING_IN_ZONE) {
			mScrollState = SCROLL_OUTSIDE_ZONE;
			mScrollRunnable.setDirection(SCROLL_RIGHT);
			if (mDragScroller != null) {
				mDragScroller.onExitScrollArea();
			}
		}
	}

	/**
	 * Determines whether the user flung the current item to delete it.
	 *
	 * @return the vector at which the item was flung, or null if no fling was detected.
	 */
	private PointF isFlingingToDelete(DragSource source) {
		if (mFlingToDeleteDropTarget == null || mVelocityTracker == null) {
			return null;
		}
		if (!source.supportsFlingToDelete()) {
			return null;
		}

		ViewConfiguration config = ViewConfiguration.get(mLauncher);
		mVelocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());

		if (mVelocityTracker.getYVelocity() < mFlingToDeleteThresholdVelocity) {
			// Do a quick dot product test to ensure that we are flinging upwards, within 35
			// degrees of straight up.
			PointF vel = new PointF(mVelocityTracker.getXVelocity(),
					mVelocityTracker.getYVelocity());
			PointF upVec = new PointF(0f, -1f);
			float theta = (float) Math.acos(((vel.x * upVec.x) + (vel.y * upVec.y))
					/ (vel.length() * upVec.length()));
			if (theta <= Math.toRadians(35) && XDeleteDropTarget.willAcceptFlingDrop(mDragObject)) {
				return vel;
			}
		}
		return null;
	}

	private void dropOnFlingToDeleteTarget(float x, float y, PointF vel) {
		final int[] coordinates = mCoordinatesTemp;

		mDragObject.x = coordinates[0];
		mDragObject.y = coordinates[1];
		mDragCompleted = true;

		// Clean up dragging on the target if it's not the current fling delete target otherwise,
		// start dragging to it.
		if (mLastDropTarget != null && mFlingToDeleteDropTarget != mLastDropTarget) {
			mLastDropTarget.onDragExit(mDragObject);
		}

		// Drop onto the fling-to-delete target
		boolean accepted = false;
		mFlingToDeleteDropTarget.onDragEnter(mDragObject);
		// We must set dragComplete to true _only_ after we "enter" the fling-to-delete target for
		// "drop"
		mDragObject.dragComplete = true;
		mFlingToDeleteDropTarget.onDragExit(mDragObject);
		if (mFlingToDeleteDropTarget.acceptDrop(mDragObject)) {
			mFlingToDeleteDropTarget.onFlingToDelete(mDragObject, (int) x, (int) y, vel);
			accepted = true;
		}
		mDragObject.dragSource.onDropCompleted((View) mFlingToDeleteDropTarget, mDragObject, true,
				accepted);
	}

	private void drop(float x, float y) {
		final int[] coordinates = mCoordinatesTemp;
		final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);

		mDragObject.x = coordinates[0];
		mDragObject.y = coordinates[1];
		mDragCompleted = true;
		boolean accepted = false;
		if (dropTarget != null) {
			mDragObject.dragComplete = true;
			dropTarget.onDragExit(mDragObject);
			if (dropTarget.acceptDrop(mDragObject)) {
				dropTarget.onDrop(mDragObject);
				accepted = true;
			}
		}
		mLastDropTarget = dropTarget;
		mDragObject.dragSource.onDropCompleted(dropTarget instanceof View ? (View) dropTarget : null,
				mDragObject, false, accepted);
	}

	/**
	 * The last registered target whose hit rect holds the point; dropCoordinates gets the point
	 * relative to that target.
	 */
	private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
		final Rect r = mRectTemp;

		final ArrayList<DropTarget> dropTargets = mDropTargets;
		final int count = dropTargets.size();
		for (int i = count - 1; i >= 0; i--) {
			DropTarget target = dropTargets.get(i);
			if (!target.isDropEnabled()) {
				continue;
			}
			if (target instanceof View && !((View) target).isShown()) {
				continue;
			}

			target.getHitRectRelativeToDragLayer(r);

			mDragObject.x = x;
			mDragObject.y = y;
			if (r.contains(x, y)) {
				dropCoordinates[0] = x;
				dropCoordinates[1] = y;
				target.getLocationInDragLayer(dropCoordinates);
				dropCoordinates[0] = x - dropCoordinates[0];
				dropCoordinates[1] = y - dropCoordinates[1];
				return target;
			}
		}
		dropCoordinates[0] = x;
		dropCoordinates[1] = y;
		return null;
	}

	public void setDragScoller(DragScroller scroller) {
		mDragScroller = scroller;
	}

	public DragScroller getDragScoller() {
		return mDragScroller;
	}

	/**
	 * Sets the drag listener which will be notified when a drag starts or ends.
	 */
	public void addDragListener(DragListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	/**
	 * Add a DropTarget to the list of potential places to receive drop events.
	 */
	public void addDropTarget(DropTarget target) {
		if (!mDropTargets.contains(target)) {
			mDropTargets.add(target);
		}
	}

	/**
	 * Don't send drop events to <em>target</em> any more.
	 */
	public void removeDropTarget(DropTarget target) {
		mDropTargets.remove(target);
		if (mLastDropTarget == target) {
			mLastDropTarget = null;
		}
	}

	/**
	 * Sets the current fling-to-delete drop target.
	 */
	public void setFlingToDeleteDropTarget(DropTarget target) {
		mFlingToDeleteDropTarget = target;
	}

	public DropTarget.DragObject getDragObject() {
		return mDragObject;
	}

	/** The target the finger was last over, or the one dropped on. */
	public DropTarget getLastDropTarget() {
		return mLastDropTarget;
	}

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * A deferred drag whose drag view nobody took for an animation (no target accepted and the
	 * source left it) is ended here, so the view does not stay on screen.
	 */
	private class DeferredCleanupCheck implements Runnable {
		private final DropTarget.DragObject mObject;

		DeferredCleanupCheck(DropTarget.DragObject d) {
			mObject = d;
		}

		public void run() {
			if (mObject != mDragObject || !mObject.deferDragViewCleanupPostAnimation
					|| mObject.dragView == null) {
				return;
			}
			if (mLauncher.getDragLayer().isAnimating(mObject.dragView)) {
				// Still flying: look again later.
				mHandler.postDelayed(this, DEFERRED_CLEANUP_TIMEOUT);
				return;
			}
			Log.w(TAG, "deferred drag view was left behind, ending the drag");
			onDeferredEndDrag(mObject.dragView);
		}
	}

	private class ScrollRunnable implements Runnable {
		private int mDirection;

		ScrollRunnable() {
		}

		public void run() {
			if (mDragScroller != null) {
				if (mDirection == SCROLL_LEFT) {
					mDragScroller.scrollLeft();
				} else {
					mDragScroller.scrollRight();
				}
				mScrollState = SCROLL_OUTSIDE_ZONE;
				mDistanceSinceScroll = 0;
				mDragScroller.onExitScrollArea();

				if (isDragging()) {
					// Check the scroll again so that we can requeue the scroller if necessary
					checkScrollState(mLastTouch[0], mLastTouch[1]);
				}
			}
		}

		void setDirection(int direction) {
			mDirection = direction;
		}
	}
}
