/*
 * Holds the shared keys, archive entry paths and request parameter names used for theme loading,
 * plus helpers that build paths under external storage. The theme download directory depends on
 * the screen size class, so tablets and phones keep downloaded themes in separate folders.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

public class Constants {
    public static final String ACTION_WALLPAPER_CROP = "com.lenovo.launcher.action.WALLPAPER_CROP";
    /**
     * Broadcast after a theme archive is extracted. The local loader reads the theme's identity
     * from the EXTRA_INDENTITY extra and adds or refreshes that theme.
     */
    public static final String ACTION_THEME_UPZIP_COMPLETE = "com.lenovo.launcher.action.THEME_UPZIP_COMPLETE";
    
    public static final String THEME_CENTER_PACKAGE_NAME = "com.lenovo.themecenter"; 
    
    public static final String THEME_ZIP_SUFFIX = ".zip";
    public static final String THEME_UNZIP_PATH = "theme_unzip_path";
    public static final String EXTRA_INDENTITY = "EXTRA_INDENTITY";
    public static final String EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE";
    
    public static final String THEME_INFO_FILE = "meta.json";
    public static final String THEME_ZIP_THEME_RES_PATH = "content/launcher/content/res.zip";
    public static final String THEME_ZIP_WALLPAPER_PATH = "content/launcher/content/wallpaper.jpg";
    /**
     * Preview images inside a theme archive: four portrait shots, the first taken from the lock
     * screen folder, and three landscape shots.
     */
    public static final String[] THEME_ZIP_PREVIEW_PORTRAIT = {"content/lockscreen/preview/xxhdpi/preview1_suit.jpg",
                                                               "content/launcher/preview/xxhdpi/preview1_suit.jpg",
                                                               "content/launcher/preview/xxhdpi/preview2_suit.jpg",
                                                               "content/launcher/preview/xxhdpi/preview3_suit.jpg"};
    public static final String[] THEME_ZIP_PREVIEW_LANDSCAPE = {"content/launcher/preview/xxhdpi/preview4_suit.jpg",
                                                                "content/launcher/preview/xxhdpi/preview5_suit.jpg",
                                                                "content/launcher/preview/xxhdpi/preview6_suit.jpg"};
    
    public static final String SESSION_ID_STRING = "sessionId";
    public static final String ST_STRING = "st";
    
    public static final String ORDER_TYPE_STRING = "orderType";
    public static final String ORDER_TYPE_DOWNLOAD = "3";
    
    public static final String RESOURCE_TYPE_STRING = "resTypeId";
    public static final String RESOURCE_TYPE_THEME = "1";
    
    public static final String START_NUM = "si";
    public static final String NUM_COUNT = "count";
    /**
     * Page size for list requests. It is kept as a string and parsed to an int when the list query
     * is built.
     */
    public static final String REQUEST_NUM_COUNT = "20";
    
    /**
     * These keys name both request form fields and entries in a theme's info map, so network
     * replies and local themes share them.
     */
    public static final String RES_ID = "resId";
    public static final String PKG_ID = "pkgId";
    public static final String VERSION_CODE = "versionCode";
    public static final String TEMPID = "tempId";
    
    private Constants() {
    }
    
    public static final String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    /**
     * Tablets and phones get separate folders under .lelauncher. Each path ends with a slash, so a
     * child name can be appended directly.
     */
    public static final String getThemeDownloadPath(Context context, String packageName) {
        if(isTablet(context)) {
            return getExternalStoragePath() + "/.lelauncher/theme/";
        } else {
            return getExternalStoragePath() + "/.lelauncher/theme_phone/";
        }
    }
    
    public static final String getAppliedWallpaperPath() {
        return getExternalStoragePath() + "/.lelauncher/wallpaper/";
    }
    
    /**
     * True for LARGE and XLARGE screens: the size bits of screenLayout are masked out and compared
     * against SCREENLAYOUT_SIZE_LARGE.
     */
    public static final boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
