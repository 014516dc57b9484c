/*
 * Records where a shortcut sits (container, screen, cell) together with its title and launch
 * intent, copied from a ShortcutInfo with a creation timestamp. Entries are identified by the
 * intent's component only: filterIntentEquals and filterIntentHashCode ignore action, flags and
 * extras, which lets CacheList key entries by that hash. onAddToDatabase writes the position,
 * title and intent URI into ContentValues columns.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

public class CacheInfo {
    /**
     * The id in the settings database for this item
     */
    public long id = NO_ID;


    public static final int NO_ID = -1;

    /**
     * The id of the container that holds this item.
     */
    public long container = NO_ID;

    /**
     * Indicates the screen in which the shortcut is.
     */
    public long screen = NO_ID;

    /**
     * Indicates the X position of the associated cell.
     */
    public int cellX = NO_ID;

    /**
     * Indicates the Y position of the associated cell.
     */
    public int cellY = NO_ID;

    /**
     * The time at which this cache entry was created from a ShortcutInfo
     */
    public long modified;
	/**
     * Title of the cache item.
     */
    public CharSequence title;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public CacheInfo() {

    }

    /**
     * Copies references, so title and intent are the same objects as in shortcutInfo; modified is
     * stamped with the current time.
     */
    public CacheInfo(ShortcutInfo shortcutInfo){
        id = shortcutInfo.id;
    	container = shortcutInfo.container;
    	screen = shortcutInfo.screenId;
    	cellX = shortcutInfo.cellX;
    	cellY = shortcutInfo.cellY;
    	title = shortcutInfo.title;
    	intent = shortcutInfo.intent;
    	modified = System.currentTimeMillis();
    }
    public boolean filterIntentEquals(CacheInfo other) {
        return other == null ? false : filterIntentEquals(other.intent);
    }

    /**
     * Two intents are equal when their components are the same reference (including both null) or
     * are equal, and a null intent on either side is never equal. Example: two intents for the
     * same component with different extras compare equal.
     */
    public boolean filterIntentEquals(Intent other) {
        if (other != null && intent != null) {
            return intent.getComponent() == other.getComponent()
                    || (intent.getComponent() != null ?
                            intent.getComponent().equals(other.getComponent()) :
                                other.getComponent()
                                    .equals(intent.getComponent()));
        }
        return false;
    }

    public int filterIntentHashCode() {
        return filterIntentHashCode(intent);
    }

    /**
     * Returns the component's hash, or 0 when the intent or its component is null, so every entry
     * without a component shares hash 0.
     */
    public static int filterIntentHashCode(Intent intent) {
        int hashcode = 0;
        if (intent != null && intent.getComponent() != null) {
            ComponentName componentName = intent.getComponent();
            hashcode += componentName.hashCode();
        }
        return hashcode;
    }

    /**
     * id and modified are not written. A null intent stores a null column; otherwise the column
     * holds intent.toUri(0).
     */
    public void onAddToDatabase(ContentValues values) {
    	String titleStr = title != null ? title.toString() : null;
        values.put("title", titleStr);
        values.put("intent",
                intent != null ? intent.toUri(0) : null);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }


	/**
	 * Writes the given coordinates, not the fields, and leaves the fields unchanged.
	 */
	public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }

    /**
     * Null info gives 0, the same value as an intent without a component.
     */
    public static int filterIntentHashCode(ShortcutInfo info) {
        return info == null ? 0 : filterIntentHashCode(info.intent);
    }
    
    

	/**
	 * Multi-line log dump of title and position; the intent is not included.
	 */
	@Override
	public String toString() {
	    StringBuilder infoLog = new StringBuilder();      
	    infoLog.append("title");
	    infoLog.append("-------");
	    infoLog.append(title);
	    infoLog.append("\n");
	    
	    infoLog.append(" container");
	    infoLog.append("--------");
	    infoLog.append(container);
	    infoLog.append("\n");
	    
	    infoLog.append(" screen");
	    infoLog.append("--------");
	    infoLog.append(screen);
	    infoLog.append("\n");

	    infoLog.append(" cellX");
	    infoLog.append("--------");
	    infoLog.append(cellX);
	    infoLog.append("\n");

	    infoLog.append(" cellY");
	    infoLog.append("--------");
	    infoLog.append(cellY);
	    infoLog.append("\n");
	    infoLog.append("\n");
	    return infoLog.toString();
	}





	
}
