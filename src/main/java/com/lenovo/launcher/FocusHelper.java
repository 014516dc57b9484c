package com.lenovo.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Key navigation among the icons of a grid page (a folder page): the arrow keys move the focus
 * to the neighbouring icon by cell, home and end to the first and last icon.
 */
public class FocusHelper {

	/**
	 * Moves the focus from v, an icon of a grid page, as the key asks.
	 *
	 * @return whether the key was handled (both its down and up events are consumed then)
	 */
	public static boolean handleAppsCustomizeKeyEvent(View v, int keyCode, KeyEvent e) {
		if (!(v.getParent() instanceof ViewGroup)) {
			return false;
		}
		final ViewGroup parent = (ViewGroup) v.getParent();
		final ArrayList<View> items = getItemsInReadingOrder(parent);
		final int index = items.indexOf(v);
		if (index < 0) {
			return false;
		}
		final boolean handleKeyEvent = (e.getAction() != KeyEvent.ACTION_UP);
		final int[] cell = getCell(v, index);

		View target = null;
		boolean wasHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (index > 0) {
					target = items.get(index - 1);
				}
				wasHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (index < items.size() - 1) {
					target = items.get(index + 1);
				}
				wasHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				target = findInColumn(items, cell[0], cell[1], -1);
				wasHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				target = findInColumn(items, cell[0], cell[1], 1);
				wasHandled = true;
				break;
			case KeyEvent.KEYCODE_MOVE_HOME:
				target = items.get(0);
				wasHandled = true;
				break;
			case KeyEvent.KEYCODE_MOVE_END:
				target = items.get(items.size() - 1);
				wasHandled = true;
				break;
			default:
				break;
		}
		if (handleKeyEvent && target != null && target != v) {
			target.requestFocus();
		}
		return wasHandled;
	}

	/**
	 * The icon in the nearest row above (direction -1) or below (+1) that is closest to column x.
	 */
	private static View findInColumn(ArrayList<View> items, int x, int y, int direction) {
		View best = null;
		int bestRowDistance = Integer.MAX_VALUE;
		int bestColumnDistance = Integer.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			View item = items.get(i);
			int[] c = getCell(item, i);
			int rowDistance = (c[1] - y) * direction;
			if (rowDistance <= 0) {
				continue;
			}
			int columnDistance = Math.abs(c[0] - x);
			if (rowDistance < bestRowDistance
					|| (rowDistance == bestRowDistance && columnDistance < bestColumnDistance)) {
				best = item;
				bestRowDistance = rowDistance;
				bestColumnDistance = columnDistance;
			}
		}
		return best;
	}

	/** The cell of an icon from its item; an icon without one counts as row 0 at its index. */
	private static int[] getCell(View v, int index) {
		Object tag = v.getTag();
		if (tag instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) tag;
			return new int[] { info.cellX, info.cellY };
		}
		return new int[] { index, 0 };
	}

	/** The visible, focusable icons of the page sorted by row, then column. */
	private static ArrayList<View> getItemsInReadingOrder(ViewGroup parent) {
		final ArrayList<View> items = new ArrayList<View>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.isFocusable()) {
				items.add(child);
			}
		}
		Collections.sort(items, new Comparator<View>() {
			public int compare(View a, View b) {
				int[] ca = getCell(a, 0);
				int[] cb = getCell(b, 0);
				if (ca[1] != cb[1]) {
					return ca[1] < cb[1] ? -1 : 1;
				}
				return ca[0] < cb[0] ? -1 : (ca[0] == cb[0] ? 0 : 1);
			}
		});
		return items;
	}
}
