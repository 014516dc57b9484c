package com.lenovo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cell occupancy and placement, the rules that the import, the model and drops rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CellLayoutTest {
	private CellLayout mLayout;

	@Before
	public void setUp() {
		LauncherAppState.setApplicationContext(RuntimeEnvironment.getApplication());
		mLayout = new CellLayout(RuntimeEnvironment.getApplication());
		mLayout.setGridSize(4, 4);
	}

	private View add(int x, int y, int spanX, int spanY) {
		View child = new View(RuntimeEnvironment.getApplication());
		assertTrue(mLayout.addViewToCellLayout(child, -1, 0, new CellLayout.LayoutParams(x, y, spanX, spanY), true));
		return child;
	}

	@Test
	public void itemsOccupyTheirWholeSpanAndFreeItWhenRemoved() {
		add(0, 0, 1, 1);
		View big = add(1, 0, 2, 2);
		assertTrue(mLayout.isOccupied(2, 1));
		assertFalse(mLayout.isOccupied(3, 0));
		int[] cell = new int[2];
		assertTrue(mLayout.findCellForSpan(cell, 2, 2));
		assertArrayEquals(new int[] { 0, 2 }, cell);

		mLayout.removeView(big);
		assertFalse(mLayout.isOccupied(2, 1));
		assertTrue(mLayout.findCellForSpan(cell, 2, 2));
		assertArrayEquals(new int[] { 1, 0 }, cell);
	}

	@Test
	public void aFullGridOrACellOutsideItTakesNothing() {
		for (int y = 0; y < 4; y++) {
			add(0, y, 4, 1);
		}
		assertFalse(mLayout.findCellForSpan(new int[2], 1, 1));
		View outside = new View(RuntimeEnvironment.getApplication());
		assertFalse(mLayout.addViewToCellLayout(outside, -1, 0, new CellLayout.LayoutParams(4, 0, 1, 1), true));
	}
}
