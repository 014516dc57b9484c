package com.lenovo.launcher;

import android.view.View;

import com.lenovo.launcher.DropTarget.DragObject;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
	/**
	 * @return whether this source supports being flung onto the delete target.
	 */
	boolean supportsFlingToDelete();

	/**
	 * Called once a fling-to-delete animation on the drag view has ended.
	 */
	void onFlingToDeleteCompleted();

	/**
	 * A callback made back to the source after an item from this source has been dropped on a
	 * DropTarget, or on nothing.
	 *
	 * @param target the view dropped on, or null
	 * @param isFlingToDelete whether the drag ended by a fling onto the delete target
	 * @param success whether the target accepted the drop
	 */
	void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success);
}
