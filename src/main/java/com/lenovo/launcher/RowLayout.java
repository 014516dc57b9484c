/*
 * Keeps one shared row mode for the launcher, created on first use, and derives from it whether
 * the special hotseat is used and how wide a workspace cell is.
 */
package com.lenovo.launcher;

import android.graphics.Rect;

public class RowLayout {

	public static final int ROW_45 = 0;
	public static final int ROW_46 = 1;
	public static final int ROW_56 = 2;

	private int mRowState = ROW_45;
	private static RowLayout instance = null;

	public static RowLayout getInstance() {
		if (instance == null)
			instance = new RowLayout();
		return instance;
	}

	public void setRowState(int state) {
		mRowState = state;
	}

	public int getRowState() {
		return mRowState;
	}

	public boolean isUseSpecHotseat() {
		if (mRowState == ROW_45 || mRowState == ROW_46) {
			return true;
		}
		return false;
	}

	public int getCellWidth() {
		int cellWidth = 0;
		if (mRowState == ROW_45 || mRowState == ROW_46) {
			LauncherAppState app = LauncherAppState.getInstance();
			DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
			Rect padding = grid.getWorkspacePadding(grid.isLandscape ? 0 : 1);

			// The screen width minus the side padding is split into four columns: 1080 - 40 - 40 =
			// 1000 gives 250. ROW_56 skips this and returns 0.
			cellWidth = (grid.widthPx - padding.left - padding.right) / 4;
		}
		return cellWidth;
	}
}
