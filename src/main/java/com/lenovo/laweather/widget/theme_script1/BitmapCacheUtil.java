/*
 * A process-wide bitmap cache keyed by string, together with a counter of live widgets, with every
 * change made inside this class guarded by one lock. addWidgetCount first checks a flag in a
 * private preference file and, when it is set, recycles and clears every cached bitmap before
 * clearing the flag. It then increments the count. removeWidgetCount returns the count after
 * decrementing, so the caller can act when it falls to zero.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class BitmapCacheUtil
{
    public static final String PREF_THEME_RESOURCE_CHANGED = "ThemeResChanged";
    public static final String PREF_NOT_BACKUP_FILE = "pref_not_backup";
    private static Object lock = new Object();
    /**
     * Public, so other code can reach it directly; the methods in this class only touch it while
     * holding lock.
     */
    public static HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
    public static int widgetCount = 0;

    public static void resetWidgetCount() {
        synchronized (lock) {
        	BitmapCacheUtil.widgetCount = 0;
        	Log.e("BitmapCacheUtil", "BitmapCacheUtil resetWidgetCount = " + BitmapCacheUtil.widgetCount);
		}
    }

    public static void addWidgetCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                BitmapCacheUtil.PREF_NOT_BACKUP_FILE, Context.MODE_PRIVATE);
        // The default is true, so a file with no stored value counts as a change and the cache is
        // flushed on the first call.
        boolean themeChanged = prefs.getBoolean(
                BitmapCacheUtil.PREF_THEME_RESOURCE_CHANGED, true);
        if (themeChanged) {
        	Log.e("BitmapCacheUtil", "BitmapCacheUtil addWidgetCount themeChanged= " + themeChanged);
            synchronized (lock) {
                // Each bitmap is recycled before the map is cleared so that its pixel memory is
                // released; any holder of a reference to one of these bitmaps can no longer draw
                // it.
                for (Bitmap bitmap : mBitmapCache.values()) {
                    if(bitmap != null && !bitmap.isRecycled()) {
                    	bitmap.recycle();
                    }
                }
                mBitmapCache.clear();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(BitmapCacheUtil.PREF_THEME_RESOURCE_CHANGED,
                        false);
                // commit writes the false value synchronously, so a later call in this process
                // sees the flag as cleared.
                editor.commit();
            }
        }
        synchronized (lock) {
        	++BitmapCacheUtil.widgetCount;
        	Log.e("BitmapCacheUtil", "BitmapCacheUtil addWidgetCount = " + BitmapCacheUtil.widgetCount);
		}
    }

    public static int removeWidgetCount() {
        synchronized (lock) {
        	--BitmapCacheUtil.widgetCount;
        	Log.e("BitmapCacheUtil", "BitmapCacheUtil removeWidgetCount = " + BitmapCacheUtil.widgetCount);
            return BitmapCacheUtil.widgetCount;
		}
    }
    
    public static int getWidgetCount () {
    	synchronized (lock) {
    		Log.e("BitmapCacheUtil", "BitmapCacheUtil getWidgetCount = " + BitmapCacheUtil.widgetCount);
		    return BitmapCacheUtil.widgetCount;
		}
    }
}
