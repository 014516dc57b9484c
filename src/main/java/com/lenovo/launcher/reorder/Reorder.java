package com.lenovo.launcher.reorder;

import java.util.ArrayList;

/**
 * Plans the reordering of the items of a cell grid. A plan is a grid SwapItem[x][y] that holds,
 * at the cell where each item's top-left corner is now, the item with the cell it moves to; empty
 * cells are null. A {@link ReoderInterface} carries the plan out (moves the views, saves them).
 * Items keep their reading order (row by row, left to right): a positive reorder packs them
 * toward the first cell, a reverse one toward the last cell, and making room shifts the items
 * from a cell on by one place so that the cell is free.
 */
public class Reorder {

	/** One item of a plan: where it is, its span and where it goes. */
	public static class SwapItem {
		/** The thing moved (a view of the grid). */
		public final Object item;
		public final int fromX;
		public final int fromY;
		public final int spanX;
		public final int spanY;
		public int toX;
		public int toY;

		public SwapItem(Object item, int fromX, int fromY, int spanX, int spanY) {
			this.item = item;
			this.fromX = fromX;
			this.fromY = fromY;
			this.spanX = Math.max(1, spanX);
			this.spanY = Math.max(1, spanY);
			this.toX = fromX;
			this.toY = fromY;
		}

		/** Whether the plan moves the item. */
		public boolean isMoved() {
			return toX != fromX || toY != fromY;
		}
	}

	private final ReoderInterface mTarget;

	public Reorder(ReoderInterface target) {
		mTarget = target;
	}

	/** Packs the items of one grid toward its first cell and lets the target carry it out. */
	public boolean reorder(SwapItem[][] grid) {
		return planPositive(grid) && mTarget.reorder(grid);
	}

	/** Packs the items of one grid toward its last cell and lets the target carry it out. */
	public boolean reorderReverse(SwapItem[][] grid) {
		return planReverse(grid) && mTarget.reorderReverse(grid);
	}

	/** Packs every grid toward its first cell; the grids that change go to the target. */
	public boolean reorderAll(SwapItem[][][] grids, boolean isDraw) {
		boolean changed = false;
		for (SwapItem[][] grid : grids) {
			changed |= planPositive(grid);
		}
		return changed && mTarget.reorderAll(grids, isDraw);
	}

	/** The items of a grid in reading order. */
	public static ArrayList<SwapItem> itemsInOrder(SwapItem[][] grid) {
		ArrayList<SwapItem> items = new ArrayList<SwapItem>();
		int countX = grid.length;
		int countY = countX > 0 ? grid[0].length : 0;
		for (int y = 0; y < countY; y++) {
			for (int x = 0; x < countX; x++) {
				if (grid[x][y] != null) {
					items.add(grid[x][y]);
				}
			}
		}
		return items;
	}

	/**
	 * Sets each item's target: in reading order, the first cell from the start where its span
	 * fits. An item that fits nowhere earlier keeps its place.
	 *
	 * @return whether any item moves
	 */
	public static boolean planPositive(SwapItem[][] grid) {
		return plan(grid, false);
	}

	/** As planPositive, from the last cell backward (the last item takes the last free cell). */
	public static boolean planReverse(SwapItem[][] grid) {
		return plan(grid, true);
	}

	private static boolean plan(SwapItem[][] grid, boolean reverse) {
		int countX = grid.length;
		int countY = countX > 0 ? grid[0].length : 0;
		ArrayList<SwapItem> items = itemsInOrder(grid);
		boolean[][] occupied = new boolean[countX][countY];
		boolean moved = false;
		for (int i = 0; i < items.size(); i++) {
			SwapItem item = items.get(reverse ? items.size() - 1 - i : i);
			int[] cell = reverse ? lastFree(occupied, item.spanX, item.spanY)
					: firstFree(occupied, item.spanX, item.spanY);
			if (cell == null) {
				cell = new int[] { item.fromX, item.fromY };
			}
			item.toX = cell[0];
			item.toY = cell[1];
			mark(occupied, item.toX, item.toY, item.spanX, item.spanY);
			moved |= item.isMoved();
		}
		return moved;
	}

	/**
	 * Makes the cell (x, y) free for a 1x1 item: the 1x1 items from that cell on, in reading
	 * order, each move to the next cell until one lands on a free cell; larger items stay and are
	 * stepped over.
	 *
	 * @return whether the cell can be freed (false when no free cell follows it)
	 */
	public static boolean planMakeRoom(SwapItem[][] grid, int x, int y) {
		int countX = grid.length;
		int countY = countX > 0 ? grid[0].length : 0;
		boolean[][] occupied = new boolean[countX][countY];
		boolean[][] fixed = new boolean[countX][countY];
		for (SwapItem item : itemsInOrder(grid)) {
			mark(occupied, item.fromX, item.fromY, item.spanX, item.spanY);
			if (item.spanX > 1 || item.spanY > 1) {
				mark(fixed, item.fromX, item.fromY, item.spanX, item.spanY);
			}
		}
		if (fixed[x][y]) {
			return false;
		}
		if (!occupied[x][y]) {
			return true;
		}
		// The chain of cells from (x, y) to the first free cell, large items stepped over.
		ArrayList<int[]> chain = new ArrayList<int[]>();
		int index = y * countX + x;
		int[] free = null;
		for (; index < countX * countY; index++) {
			int cx = index % countX;
			int cy = index / countX;
			if (fixed[cx][cy]) {
				continue;
			}
			if (!occupied[cx][cy]) {
				free = new int[] { cx, cy };
				break;
			}
			chain.add(new int[] { cx, cy });
		}
		if (free == null) {
			return false;
		}
		chain.add(free);
		for (int i = 0; i < chain.size() - 1; i++) {
			SwapItem item = grid[chain.get(i)[0]][chain.get(i)[1]];
			if (item != null) {
				item.toX = chain.get(i + 1)[0];
				item.toY = chain.get(i + 1)[1];
			}
		}
		return true;
	}

	private static int[] firstFree(boolean[][] occupied, int spanX, int spanY) {
		int countX = occupied.length;
		int countY = countX > 0 ? occupied[0].length : 0;
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				if (fits(occupied, x, y, spanX, spanY)) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	private static int[] lastFree(boolean[][] occupied, int spanX, int spanY) {
		int countX = occupied.length;
		int countY = countX > 0 ? occupied[0].length : 0;
		for (int y = countY - spanY; y >= 0; y--) {
			for (int x = countX - spanX; x >= 0; x--) {
				if (fits(occupied, x, y, spanX, spanY)) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	private static boolean fits(boolean[][] occupied, int x, int y, int spanX, int spanY) {
		for (int i = x; i < x + spanX; i++) {
			for (int j = y; j < y + spanY; j++) {
				if (occupied[i][j]) {
					return false;
				}
			}
		}
		return true;
	}

	private static void mark(boolean[][] occupied, int x, int y, int spanX, int spanY) {
		for (int i = x; i < Math.min(occupied.length, x + spanX); i++) {
			for (int j = y; j < Math.min(occupied[i].length, y + spanY); j++) {
				occupied[i][j] = true;
			}
		}
	}
}
