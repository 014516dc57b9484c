package com.lenovo.launcher;

/**
 * Handles scrolling while a drag is active: the DragController calls it when the finger rests
 * near the left or right edge of the drag layer.
 */
public interface DragScroller {
	void scrollLeft();

	void scrollRight();

	/**
	 * The touch point has entered the scroll area; a scroll is about to happen.
	 *
	 * @param direction {@link DragController#SCROLL_LEFT} or {@link DragController#SCROLL_RIGHT}
	 * @return whether the scroller handled it
	 */
	boolean onEnterScrollArea(int x, int y, int direction);

	/**
	 * The touch point has left the scroll area.
	 */
	boolean onExitScrollArea();
}
