package com.lenovo.launcher.reorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The reorder plans: packing forward and backward, and making room at a cell. */
public class ReorderTest {

	/** A 4x3 grid with items named by their cell. */
	private static Reorder.SwapItem[][] grid(int[][] items) {
		Reorder.SwapItem[][] grid = new Reorder.SwapItem[4][3];
		for (int[] it : items) {
			int spanX = it.length > 2 ? it[2] : 1;
			int spanY = it.length > 3 ? it[3] : 1;
			grid[it[0]][it[1]] = new Reorder.SwapItem(it[0] + "," + it[1], it[0], it[1], spanX, spanY);
		}
		return grid;
	}

	private static int[] to(Reorder.SwapItem[][] grid, int x, int y) {
		return new int[] { grid[x][y].toX, grid[x][y].toY };
	}

	@Test
	public void packingKeepsReadingOrderAndStepsAroundLargeItems() {
		// A 2x2 item at (2,0); 1x1 items at (1,0), (0,2), (3,2).
		Reorder.SwapItem[][] g = grid(new int[][] { { 1, 0 }, { 2, 0, 2, 2 }, { 0, 2 }, { 3, 2 } });
		assertTrue(Reorder.planPositive(g));
		assertArrayEquals(new int[] { 0, 0 }, to(g, 1, 0));
		assertArrayEquals(new int[] { 1, 0 }, to(g, 2, 0));
		assertArrayEquals(new int[] { 3, 0 }, to(g, 0, 2));
		assertArrayEquals(new int[] { 0, 1 }, to(g, 3, 2));

		Reorder.SwapItem[][] r = grid(new int[][] { { 0, 0 }, { 1, 0 } });
		assertTrue(Reorder.planReverse(r));
		assertArrayEquals(new int[] { 2, 2 }, to(r, 0, 0));
		assertArrayEquals(new int[] { 3, 2 }, to(r, 1, 0));

		Reorder.SwapItem[][] packed = grid(new int[][] { { 0, 0 }, { 1, 0 } });
		assertFalse(Reorder.planPositive(packed));
	}

	@Test
	public void makingRoomShiftsTheFollowingItemsUpToTheFirstFreeCell() {
		// Row 0 full, (0,1) taken: freeing (2,0) moves (2,0)->(3,0), (3,0)->(0,1), (0,1)->(1,1).
		Reorder.SwapItem[][] g = grid(new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 0, 1 } });
		assertTrue(Reorder.planMakeRoom(g, 2, 0));
		assertArrayEquals(new int[] { 3, 0 }, to(g, 2, 0));
		assertArrayEquals(new int[] { 0, 1 }, to(g, 3, 0));
		assertArrayEquals(new int[] { 1, 1 }, to(g, 0, 1));
		assertFalse(g[0][0].isMoved());

		// A cell of a large item, or a grid full from the cell on, cannot be freed.
		Reorder.SwapItem[][] big = grid(new int[][] { { 0, 0, 2, 1 } });
		assertFalse(Reorder.planMakeRoom(big, 1, 0));
		Reorder.SwapItem[][] full = grid(new int[][] { { 0, 2 }, { 1, 2 }, { 2, 2 }, { 3, 2 } });
		assertFalse(Reorder.planMakeRoom(full, 1, 2));
	}

	@Test
	public void theTargetCarriesOutOnlyPlansThatMoveSomething() {
		final List<String> calls = new ArrayList<String>();
		Reorder reorder = new Reorder(new ReoderInterface() {
			public boolean reorder(Reorder.SwapItem[][] swapItems) {
				calls.add("reorder");
				return true;
			}

			public boolean reorderAll(Reorder.SwapItem[][][] swapItems, boolean isDraw) {
				calls.add("all " + swapItems.length + " " + isDraw);
				return true;
			}

			public boolean reorderReverse(Reorder.SwapItem[][] swapItems) {
				calls.add("reverse");
				return true;
			}
		});
		assertFalse(reorder.reorder(grid(new int[][] { { 0, 0 } })));
		assertTrue(reorder.reorder(grid(new int[][] { { 1, 1 } })));
		assertTrue(reorder.reorderReverse(grid(new int[][] { { 1, 1 } })));
		assertTrue(reorder.reorderAll(new Reorder.SwapItem[][][] { grid(new int[][] { { 0, 0 } }),
				grid(new int[][] { { 2, 0 } }) }, false));
		assertEquals(3, calls.size());
		assertEquals("all 2 false", calls.get(2));
	}
}
