package com.lenovo.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder on the desktop or in the hotseat: its title and the shortcuts it holds. The folder
 * views listen to it through FolderListener.
 */
public class FolderInfo extends ItemInfo {

	public interface FolderListener {
		void onAdd(ShortcutInfo item);

		void onRemove(ShortcutInfo item);

		void onRemoveHiddenApp(ShortcutInfo item);

		void onRemoveAll();

		void onTitleChanged(CharSequence title);

		void onItemsChanged();

		void onRecommendStatusChanged();
	}

	/**
	 * Whether this folder is opened.
	 */
	public boolean opened;

	/**
	 * True while the folder was just made by dropping one icon on another.
	 */
	public boolean createByAdd;

	/**
	 * True for the game folder that shows recommended apps.
	 */
	public boolean isRecommend;

	/**
	 * The apps and shortcuts.
	 */
	public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	private final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

	public FolderInfo() {
		itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
	}

	/**
	 * Add an app or shortcut.
	 */
	public void add(ShortcutInfo item) {
		contents.add(item);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onAdd(item);
		}
		itemsChanged();
	}

	/**
	 * Remove an app or shortcut. Does not change the database.
	 */
	public void remove(ShortcutInfo item) {
		contents.remove(item);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onRemove(item);
		}
		itemsChanged();
	}

	/**
	 * Remove an app that the user hid (it goes to the hidden-apps container, not away).
	 */
	public void removeHiddenApp(ShortcutInfo item) {
		contents.remove(item);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onRemoveHiddenApp(item);
		}
		itemsChanged();
	}

	public void removeAll() {
		contents.clear();
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onRemoveAll();
		}
		itemsChanged();
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onTitleChanged(title);
		}
	}

	public void addListener(FolderListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(FolderListener listener) {
		listeners.remove(listener);
	}

	public void itemsChanged() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onItemsChanged();
		}
	}

	public void notifyRecommendStatusChange() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onRecommendStatusChanged();
		}
	}

	/**
	 * The hidden-apps folder is built by the launcher itself: its order is its own, not the
	 * user's history.
	 */
	public boolean isFolderBuildIn() {
		return container == LauncherSettings.Favorites.CONTAINER_HIDDEN;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(LauncherSettings.BaseLauncherColumns.TITLE, title != null ? title.toString() : null);
	}

	@Override
	public String toString() {
		return "FolderInfo(id=" + this.id + " type=" + this.itemType + " container=" + this.container
				+ " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
				+ " spanY=" + spanY + " title=" + title + " size=" + contents.size() + ")";
	}
}
