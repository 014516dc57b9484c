package com.lenovo.launcher.effect;

import android.graphics.Canvas;

/**
 * Draws one page of a PagedView while the pages slide, applying a transition effect.
 * The PagedView calls drawPage for each visible page with the page's offset from the
 * viewport: 0 when the page is in place, -1 or 1 when it is a whole page off to one side.
 */
public interface PageDrawAdapter {
	/**
	 * Restores whatever an effect changed on the pages, when the pages stop moving or the
	 * effect is replaced.
	 */
	void reset();

	/**
	 * @param canvas the PagedView's canvas, already saved by the caller
	 * @param page index of the page to draw
	 * @param offsetX horizontal offset of the page from its rest position, in page widths
	 * @param offsetY vertical offset, in page heights (0 for horizontal paging)
	 */
	void drawPage(Canvas canvas, int page, float offsetX, float offsetY);

	/**
	 * Asks the adapter to draw the next frame even if it would otherwise skip it.
	 */
	void forceDrawNextFrame();
}
