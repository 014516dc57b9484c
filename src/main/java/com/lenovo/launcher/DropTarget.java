package com.lenovo.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {

	/**
	 * Everything a drop target is told about the current drag.
	 */
	class DragObject {
		/** Touch point in drag-layer coordinates. */
		public int x = -1;
		public int y = -1;

		/** X offset from the upper-left corner of the cell to where we touched. */
		public int xOffset = -1;

		/** Y offset from the upper-left corner of the cell to where we touched. */
		public int yOffset = -1;

		/**
		 * This indicates whether a drop action has taken place. Targets get onDragExit with
		 * this set just before the drop.
		 */
		public boolean dragComplete = false;

		/** The view that moves around while you drag. */
		public DragView dragView = null;

		/** The views of a multi-item drag (a dock group), first one being dragView. */
		public ArrayList<DragView> dragViewList = null;

		/** The data associated with the object being dragged */
		public Object dragInfo = null;

		/** Where the drag originated */
		public DragSource dragSource = null;

		/** Whether the drag was cancelled (back key, or the source went away). */
		public boolean cancelled = false;

		/**
		 * Whether the drag view is left in place after the drop, so that an animation can take it
		 * away; the one who animates it calls DragController.onDeferredEndDrag at the end.
		 */
		public boolean deferDragViewCleanupPostAnimation = true;

		public DragObject() {
		}
	}

	/**
	 * Used to temporarily disable certain drop targets
	 *
	 * @return boolean specifying whether this drop target is currently enabled
	 */
	boolean isDropEnabled();

	/**
	 * Handle an object being dropped on the DropTarget
	 */
	void onDrop(DragObject dragObject);

	void onDragEnter(DragObject dragObject);

	void onDragOver(DragObject dragObject);

	void onDragExit(DragObject dragObject);

	/**
	 * Handle an object being dropped as a result of flinging to delete and will be called in place
	 * of onDrop(). (This is only called on objects that are set as the DragController's
	 * fling-to-delete target.)
	 */
	void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

	/**
	 * Check if a drop action can occur at, or near, the requested location. This will be called
	 * just before onDrop.
	 */
	boolean acceptDrop(DragObject dragObject);

	// These methods are implemented in Views
	void getHitRectRelativeToDragLayer(Rect outRect);

	void getLocationInDragLayer(int[] loc);
}
