/*
 * Stores two boolean photo auto-sync flags in a SharedPreferences file owned by the package named
 * by LENOVO_SYNC_PACKAGE_NAME, so that package's processes and the current one read the same file.
 * Each public read, write or check goes through a private helper that opens the preferences afresh
 * with getPreference and catches every exception. On failure, reads return the caller's default,
 * the check returns false, and writes are dropped after logging. The class keeps no state between
 * calls.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * 照片同步设置，当前进程与leossync进程共享同一份配置文件
 */
public class PhotoSettingManager {
    public static final String SYS_PHOTO_IS_AUTO_SYNC = "SYS_PHOTO_IS_AUTO_SYNC";
    public static final String SYS_PHOTO_IS_AUTO_SYNC_WLAN = "SYS_PHOTO_IS_AUTO_SYNC_WLAN";
    private static final String TAG = "PhotoSettingManager";
    public static final String PREFERENCE_NAME= "com_lenovo_photo_setting_preference";

    public static final String LENOVO_SYNC_PACKAGE_NAME = "com.lenovo.leos.cloud.sync";

    public static boolean readPhotoAutoSyncIsOpen(boolean defValue) {
        return readBoolean(SYS_PHOTO_IS_AUTO_SYNC, defValue);
    }

    public static boolean readPhotoAutoSyncWlanIsOpen(boolean defValue) {
        return readBoolean(SYS_PHOTO_IS_AUTO_SYNC_WLAN, defValue);
    }

    public static void writePhotoAutoSyncIsOpen(boolean value) {
        saveBoolean(SYS_PHOTO_IS_AUTO_SYNC, value);
    }

    public static void writePhotoAutoSyncWlanIsOpen(boolean value) {
        saveBoolean(SYS_PHOTO_IS_AUTO_SYNC_WLAN, value);
    }
    
    /**
     * True only when both keys have been written at least once; if only the auto-sync flag was
     * saved, this returns false even though that value exists.
     */
    public static boolean checkContainsPhotoSettings(){
        return contains(SYS_PHOTO_IS_AUTO_SYNC) && contains(SYS_PHOTO_IS_AUTO_SYNC_WLAN);
    }

    private static void saveBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getPreference().edit();
            editor.putBoolean(key, value);
            // commit writes synchronously, so the value is stored by the time saveBoolean returns;
            // its boolean result is not checked.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Unexcepted Exception in method saveBoolean:" + key);
        }
    }

    private static boolean readBoolean(String key, boolean defValue) {
        // Starting from defValue means any failure, such as the owning package being absent,
        // yields the caller's default.
        boolean retVal = defValue;
        try {
            retVal = getPreference().getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Unexcepted Exception in method readBoolean:" + key);
        }
        return retVal;

    }

    private static boolean contains(String key) {
        boolean retVal = false;
        try {
            retVal = getPreference().contains(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Unexcepted Exception in method existsConfigItem:" + key);
        }
        return retVal;
    }

    private static SharedPreferences getPreference() throws PackageManager.NameNotFoundException {
        Context currentAppContext = ContextUtil.getContext();
        Context context;
        // Inside the owning package its own context is used. Elsewhere a context for that package
        // is created, which throws NameNotFoundException if the package is not installed, and the
        // callers catch it.
        if (currentAppContext.getPackageName().equalsIgnoreCase(LENOVO_SYNC_PACKAGE_NAME)) {
            context = currentAppContext;
        } else {
            context = currentAppContext.createPackageContext(LENOVO_SYNC_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
        }
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it, so flags written there are seen here.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
    }
}
