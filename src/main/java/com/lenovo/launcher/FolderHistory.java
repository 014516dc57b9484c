/*
 * Remembers where each icon sat inside a folder or the hotseat, so those items can later be sorted
 * back into that order. An in-memory map from container id to icon key and flattened position is
 * filled from the folder-history content provider when the object is built. insert, delete,
 * updateFolder and updateHotseat change that map and hand matching rows to LauncherModel. The two
 * comparators and getIndex read the same map, so any change made through this class shows up in
 * them at once. Icon keys come from getIconKey, which must give the same value for an item each
 * time for lookups to match.
 */
package com.lenovo.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public class FolderHistory {
    public static final String TAG = "History";
    public static final boolean DEBUG = true;

    private Context mContext;
    
    /**
     * Outer key is the container id; the inner map goes from getIconKey's value to the stored
     * position. An inner map may exist but be empty, and that still counts as history in
     * hasHistory.
     */
    private HashMap<Long, HashMap<Integer, Integer>> iconsMap;
    private int mCellCountX;
    private int mCellCountY;

    public FolderHistory(Context context) {
        mContext = context;
        iconsMap = new HashMap<Long, HashMap<Integer, Integer>>();
        // The folder grid size is read once and used only to flatten a folder cell into one index;
        // positions already stored are plain ints and do not follow later changes to these
        // resources.
        mCellCountX = mContext.getResources().getInteger(R.integer.folder_max_count_x);
        mCellCountY = mContext.getResources().getInteger(R.integer.folder_max_count_y);
        // Loading in the constructor means the map is filled before any comparator or getIndex
        // call can read it.
        load();
    }

    public final void load() {
        if (DEBUG) {
            Log.d(TAG, "FolderHistory load()");
        }
        final ContentResolver cr = mContext.getContentResolver();
        // Reads every row with no projection, selection or sort order, so rows arrive in whatever
        // order the provider returns them.
        final Cursor cursor = cr.query(LauncherSettings.FolderHistory.CONTENT_URI, null, null, null, null);
        try {
            // A missing column throws here, outside the per-row catch, so load stops without
            // filling the map; the finally block still closes the cursor.
            final int folderContainerIndex = cursor.getColumnIndexOrThrow("container");
            final int folderKeyIndex = cursor.getColumnIndexOrThrow("iconKey");
            final int folderIndexIndex = cursor.getColumnIndexOrThrow("iconIndex");
            final int folderTitleIndex = cursor.getColumnIndexOrThrow("title");
            while (cursor.moveToNext()) {
                // A failing row is logged with its stack trace and skipped, so one bad row does
                // not stop the rest from loading.
                try {
                    long container = cursor.getInt(folderContainerIndex);
                    int iconKey = cursor.getInt(folderKeyIndex);
                    int index = cursor.getInt(folderIndexIndex);
                    String title = cursor.getString(folderTitleIndex);
                    HashMap<Integer, Integer> subMap = iconsMap.get(container);
                    if (subMap == null) {
                        subMap = new HashMap<Integer, Integer>();
                        iconsMap.put(container, subMap);
                        if (DEBUG) {
                            Log.d(TAG, "FolderHistory load() create subMap " + container);
                        }
                    }
                    // When two rows share container and icon key, the later one in cursor order
                    // overwrites the earlier index.
                    subMap.put(iconKey, index);
                    if (DEBUG) {
                        Log.d(TAG, "FolderHistory load()  container:" + container + "      put " + iconKey + " index " + index + ",title:" + title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * True as soon as a sub-map exists for the container, even an empty one; delete and
     * updateFolder create empty sub-maps, so they can make this true for a container that had no
     * rows.
     */
    public boolean hasHistory(long containerId) {
        return iconsMap.containsKey(containerId);
    }

    public void insert(long container, ShortcutInfo shortcut) {
        if (DEBUG) {
            Log.d(TAG, "FolderHistory insert:" + container + "," + shortcut);
        }
        HashMap<Integer, Integer> subMap = iconsMap.get(container);
        if (subMap == null) {
            subMap = new HashMap<Integer, Integer>();
            iconsMap.put(container, subMap);
        }
        // The comparators and getIndex use this same key function, so the entry written here is
        // the one they find later.
        int key = getIconKey(shortcut);
        // Flattened cell position across all folder pages
        int index = (int) (mCellCountX * mCellCountY * shortcut.screenId + shortcut.cellY * mCellCountX + shortcut.cellX);
        // For example, with a 4 by 4 folder grid, screenId 1, cellY 2 and cellX 3 give 16 + 8 + 3
        // = 27. An existing entry for the same key is replaced in the map.
        subMap.put(key, index);
        final ContentValues values = new ContentValues(4);
        // Each row gets a fresh id from the launcher provider, including rows for a key that is
        // already stored.
        values.put("_id", LauncherAppState.getLauncherProvider().generateNewHistoryId());
        values.put("container", container);
        values.put("iconKey", key);
        values.put("iconIndex", index);
        // With a null title the row carries no title column, and the key then depends only on the
        // intent.
        if (shortcut.title != null) {
            values.put("title", shortcut.title.toString());
        }
        LauncherModel.insertFolderHistory(mContext, container, values);
    }

    public void delete(long container, ShortcutInfo shortcut) {
        if (DEBUG) {
            Log.d(TAG, "FolderHistory delete:" + container + "," + shortcut);
        }
        HashMap<Integer, Integer> subMap = iconsMap.get(container);
        if (subMap == null) {
            subMap = new HashMap<Integer, Integer>();
            iconsMap.put(container, subMap);
        }
        int key = getIconKey(shortcut);
        // The stored row is removed by container and key before the map entry is dropped; removing
        // a key that is not present leaves the map unchanged.
        LauncherModel.deleteFolderHistoryOneRow(mContext, container, key);
        subMap.remove(key);
    }

    /**
     * Rebuilds the folder's history from its current contents: the sub-map is cleared and
     * refilled, and the full set of rows is passed to LauncherModel in one call.
     */
    public void updateFolder(FolderInfo folder) {
        if (DEBUG) {
            Log.d(TAG, "FolderHistory updateFolder:" + folder);
        }
        HashMap<Integer, Integer> subMap = iconsMap.get(folder.id);
        if (subMap == null) {
            subMap = new HashMap<Integer, Integer>();
            iconsMap.put(folder.id, subMap);
        }
        subMap.clear();
        // For an empty folder the sub-map ends up empty but LauncherModel is not called, so stored
        // rows for the folder are left as they are.
        if (folder.contents.size() > 0) {
            final ContentValues[] values = new ContentValues[folder.contents.size()];
            for (int i = 0; i < folder.contents.size(); i++) {
                ShortcutInfo shortcut = folder.contents.get(i);
                int key = getIconKey(shortcut);
                int index = (int) (mCellCountX * mCellCountY * shortcut.screenId + shortcut.cellY * mCellCountX + shortcut.cellX);
                subMap.put(key, index);
                final ContentValues value = new ContentValues(4);
                value.put("_id", LauncherAppState.getLauncherProvider().generateNewHistoryId());
                value.put("container", folder.id);
                value.put("iconKey", key);
                value.put("iconIndex", index);
                if (shortcut.title != null) {
                    value.put("title", shortcut.title.toString());
                }
                values[i] = value;
            }
            LauncherModel.updateFolderHistory(mContext, folder.id, values);
        }
    }
    
    /**
     * Same rebuild as updateFolder but for the hotseat container, where the stored position is
     * just the item's cellX.
     */
    public void updateHotseat(ItemInfo[] hotseatItems) {
        HashMap<Integer, Integer> subMap = iconsMap.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);
        if (subMap == null) {
            subMap = new HashMap<Integer, Integer>();
            // Keys of the outer map are Long, so the container constant is cast before it is
            // stored.
            iconsMap.put((long) LauncherSettings.Favorites.CONTAINER_HOTSEAT, subMap);
        }
        subMap.clear();
        // An empty array clears the sub-map but skips the LauncherModel call, leaving stored rows
        // unchanged.
        if (hotseatItems.length > 0) {
            final ContentValues[] values = new ContentValues[hotseatItems.length];
            for (int i = 0; i < hotseatItems.length; i++) {
                ItemInfo item = hotseatItems[i];
                int key = getIconKey(item);
                int index = item.cellX;
                subMap.put(key, index);
                final ContentValues value = new ContentValues(4);
                value.put("_id", LauncherAppState.getLauncherProvider().generateNewHistoryId());
                value.put("container", LauncherSettings.Favorites.CONTAINER_HOTSEAT);
                value.put("iconKey", key);
                value.put("iconIndex", index);
                if (item.title != null) {
                    value.put("title", item.title.toString());
                }
                values[i] = value;
            }
            LauncherModel.updateFolderHistory(mContext, LauncherSettings.Favorites.CONTAINER_HOTSEAT, values);
        }        
    }
    
    /**
     * Built on first request and then reused; it reads iconsMap at compare time, so later map
     * changes affect later sorts.
     */
    Comparator<ShortcutInfo> mFolderComparator;

    public Comparator<ShortcutInfo> getFolderComparator() {
        if (DEBUG) {
            Log.d(TAG, "FolderHistory getFolderComparator() ------- bind");
        }
        if (mFolderComparator == null) {
            mFolderComparator = new Comparator<ShortcutInfo>() {
                @Override
                public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
                    // Items lacking an intent compare as equal to anything, so they keep no
                    // defined place in the order.
                    if (lhs == null || lhs.intent == null || rhs == null || rhs.intent == null) {
                        return 0;
                    }
                    // Each side is looked up in its own container's map; if either container has
                    // no sub-map the pair is treated as equal.
                    HashMap<Integer, Integer> lMap = iconsMap.get(lhs.container);
                    HashMap<Integer, Integer> rMap = iconsMap.get(rhs.container);
                    if (lMap == null || rMap == null) {
                        return 0;
                    }
                    Integer lIdx = lMap.get(getIconKey(lhs));
                    Integer rIdx = rMap.get(getIconKey(rhs));
                    // Items with a stored index sort before items without one, and two stored
                    // items sort by index: lIdx 5 against rIdx 2 returns 3, so rhs comes first.
                    if (lIdx != null) {
                        if (rIdx != null) {
                            return lIdx - rIdx;
                        }
                        return -1;
                    }
                    if (rIdx != null) {
                        return 1;
                    }
                    // With no stored index on either side, the fallback order is screen, then row,
                    // then column, then title under the default collator.
                    int ret = 0;
                    ret = (int) (lhs.screenId - rhs.screenId);
                    if (ret == 0) {
                        ret = lhs.cellY - rhs.cellY;
                        if (ret == 0) {
                            ret = lhs.cellX - rhs.cellX;
                            if (ret == 0) {
                                ret = sCollator.compare(lhs.title.toString(), rhs.title.toString());
                            }
                        }
                    }
                    return ret;
                }
            };
        }
        return mFolderComparator;
    }
    
    /**
     * Built lazily like the folder comparator and reading the same map at compare time.
     */
    Comparator<ItemInfo> mHotseatComparator;

    public Comparator<ItemInfo> getHotseatComparator() {
        if (mHotseatComparator == null) {
            mHotseatComparator = new Comparator<ItemInfo>() {
                @Override
                public int compare(ItemInfo lhs, ItemInfo rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    int ret = 0;
                    // Without any hotseat history, items are ordered purely by cellX.
                    HashMap<Integer, Integer> values = iconsMap.get((long) LauncherSettings.Favorites.CONTAINER_HOTSEAT);
                    if (values == null) {
                        ret = lhs.cellX - rhs.cellX;
                        return ret;
                    }
                    Integer lIdx = values.get(getIconKey(lhs));
                    Integer rIdx = values.get(getIconKey(rhs));
                    // Stored items come first in stored order; items without an entry follow and
                    // are ordered among themselves by cellX.
                    if (lIdx != null) {
                        if (rIdx != null) {
                            return lIdx - rIdx;
                        }
                        return -1;
                    }
                    if (rIdx != null) {
                        return 1;
                    }
                    ret = lhs.cellX - rhs.cellX;
                    return ret;
                }
            };
        }
        return mHotseatComparator;
    }

    /**
     * Returns the remembered position for the item within its own container, or -1 when either the
     * container or the key has no entry.
     */
    public int getIndex(ItemInfo item) {
        HashMap<Integer, Integer> subMap = iconsMap.get(item.container);
        if (subMap != null) {
            Integer index = subMap.get(getIconKey(item));
            if (index != null) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Collator for the default locale, used only for the title tie-break in the folder comparator.
     */
    private static final Collator sCollator = Collator.getInstance();

    /**
     * For a shortcut the key is the sum of the intent's filterHashCode and the title's hashCode,
     * wrapping on int overflow; a shortcut with neither gives 0. A folder uses its id cast to int,
     * and null or any other item type gives -1. Different items can share a key and then share one
     * map entry.
     */
    public static int getIconKey(ItemInfo item) {
        int ret = -1;
        if (item != null) {
            if (item instanceof ShortcutInfo) {
                ret = 0;
                ShortcutInfo shortcut = (ShortcutInfo) item;
                if (shortcut.intent != null) {
                    ret += shortcut.intent.filterHashCode();
                }
                if (shortcut.title != null) {
                    ret += shortcut.title.hashCode();
                }
            } else if (item instanceof FolderInfo){
                FolderInfo folderInfo = (FolderInfo)item;
                ret = (int)folderInfo.id;
            }
        }
        return ret;
    }
    
    /**
     * Computes the shortcut branch of the method above from loose values, so it matches the key of
     * a shortcut whose title is a String with this text and whose intent has the same
     * filterHashCode; with both null it returns 0.
     */
    public static int getIconKey(String title, Intent intent) {
        int ret = 0;
        if (intent != null) {
            ret += intent.filterHashCode();
        }
        if (title != null) {
            ret += title.hashCode();
        }
        return ret;
    }
    
}
