package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One item of the home screen: an application, shortcut, folder or widget, placed in a container
 * (the desktop, the hotseat, the hidden-apps container or a folder id) at a cell.
 */
public class ItemInfo {
	private static final String TAG = "ItemInfo";

	public static final int NO_ID = -1;

	/**
	 * The row id in the favorites table.
	 */
	public long id = NO_ID;

	/**
	 * One of LauncherSettings.Favorites.ITEM_TYPE_*.
	 */
	public int itemType;

	/**
	 * CONTAINER_DESKTOP, CONTAINER_HOTSEAT, CONTAINER_HIDDEN, or the id of the folder holding this
	 * item.
	 */
	public long container = NO_ID;

	/**
	 * The screen id on the desktop, the rank in the hotseat, the page in a folder.
	 */
	public long screenId = -1;

	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;
	public int minSpanX = 1;
	public int minSpanY = 1;

	/**
	 * Set when the item's position changed without a database write, so the next save writes it.
	 */
	public boolean requiresDbUpdate = false;

	public CharSequence title;

	/**
	 * The cell the item was dropped on, if dropped by the user.
	 */
	int[] dropPos = null;

	/**
	 * Download state of a placeholder ("dummy") item that stands for an app or widget not yet
	 * installed. subItemType tells what kind of placeholder it is (1 a default-layout app, 4 a
	 * widget placeholder, 5 a server recommendation).
	 */
	public int subItemType = 0;
	public boolean isStartDownload = false;
	public boolean isDownloadPause = false;
	public boolean isRealDownload = false;
	public boolean installLock = false;
	public int downloadProgress = 0;

	public ItemInfo() {
	}

	public ItemInfo(ItemInfo info) {
		id = info.id;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		minSpanX = info.minSpanX;
		minSpanY = info.minSpanY;
		screenId = info.screenId;
		itemType = info.itemType;
		container = info.container;
		title = info.title;
		subItemType = info.subItemType;
	}

	/**
	 * The intent the item starts; null for items without one (folders, widgets).
	 */
	protected Intent getIntent() {
		return null;
	}

	/**
	 * Writes the fields of the item into the values of its favorites row.
	 */
	public void onAddToDatabase(ContentValues values) {
		values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
		values.put(LauncherSettings.Favorites.CONTAINER, container);
		values.put(LauncherSettings.Favorites.SCREEN, screenId);
		values.put(LauncherSettings.Favorites.CELLX, cellX);
		values.put(LauncherSettings.Favorites.CELLY, cellY);
		values.put(LauncherSettings.Favorites.SPANX, spanX);
		values.put(LauncherSettings.Favorites.SPANY, spanY);
		values.put(LauncherSettings.Favorites.SUB_ITEM_TYPE, subItemType);
	}

	public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
		values.put(LauncherSettings.Favorites.CELLX, cellX);
		values.put(LauncherSettings.Favorites.CELLY, cellY);
	}

	/**
	 * PNG bytes of the bitmap, or null when it cannot be written.
	 */
	static byte[] flattenBitmap(Bitmap bitmap) {
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.w(TAG, "Could not write icon");
			return null;
		}
	}

	static void writeBitmap(ContentValues values, Bitmap bitmap) {
		if (bitmap != null) {
			byte[] data = flattenBitmap(bitmap);
			values.put(LauncherSettings.Favorites.ICON, data);
		}
	}

	@Override
	public String toString() {
		return "Item(id=" + this.id + " type=" + this.itemType + " container=" + this.container
				+ " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
				+ " spanY=" + spanY + ")";
	}
}
