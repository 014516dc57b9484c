/*
 * Redeclares the launcher database's column names, item-type and container codes, and content URIs
 * under the backup package. The string constants are literal copies, so they must match the SQLite
 * column names exactly. The URIs and getContentUri are taken from LauncherSettings, so they follow
 * that class. Each table class implements BaseLauncherColumns, so title, intent, icon and the
 * inherited _id column are available on all of them.
 */
package com.lenovo.launcher.backup;

import android.net.Uri;
import android.provider.BaseColumns;

import com.lenovo.launcher.LauncherSettings;

/**
 * this class will pass the sqlite index names manually.
 *
 */
public class ConstantPasser extends LauncherSettings {
    
    /**
     * Desktop container code, equal to Favorites.CONTAINER_DESKTOP (-100).
     */
    public static final int ITEM_CONTAINER_DESKTOP = -100;
    
    /**
     * Columns shared by every table class here; extending BaseColumns adds the row id column
     * "_id".
     */
    public interface BaseLauncherColumns extends BaseColumns {
        static final String TITLE = "title";
        static final String INTENT = "intent";
        static final String ITEM_TYPE = "itemType";
        static final String ICON_TYPE = "iconType";
        static final String ICON = "icon";
        static final String ICON_PACKAGE = "iconPackage";
        static final String ICON_RESOURCE = "iconResource";
        /**
         * Codes stored in the itemType column, not indexes.
         */
        static final int ITEM_TYPE_APPLICATION = 0;
        static final int ITEM_TYPE_SHORTCUT = 1;
        static final int ITEM_TYPE_RECOMMEND_SHORTCUT = 8;
        static final int ICON_TYPE_RESOURCE = 0;
        static final int ICON_TYPE_BITMAP = 1;
    }
    
    
    /**
     * Adds only a URI; its column names come from BaseLauncherColumns.
     */
    public static final class FolderHistory implements BaseLauncherColumns {
        public static final Uri CONTENT_URI = LauncherSettings.FolderHistory.CONTENT_URI;
    }
    
    
    public static final class Favorites implements BaseLauncherColumns {
        
        /**
         * Each value is a column name passed to queries, so a typo silently selects the wrong or
         * no column.
         */
        public static final String CONTAINER = "container";
        public static final String NEED_CONFIG_WIDGET = "needConfig";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String DISPLAY_MODE = "displayMode";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
        public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;
        public static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_LIVE_FOLDER = 3;
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        @Deprecated
        public static final String IS_SHORTCUT = "isShortcut";
        public static final String URI = "uri";
        public static final String SUB_ITEM_TYPE = "subItemType";
        public static final String HAS_ACTIVE_ICON = "hasActiveIcon";
        /**
         * Both Favorites URIs are set to the same no-notification URI from LauncherSettings.
         */
        public static final Uri CONTENT_URI = LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION;
        public static final Uri CONTENT_URI_NO_NOTIFICATION = LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION;
        public static final int ITEM_TYPE_LEOSWIDGET = 7;
        /**
         * Containers are negative codes, so -100 desktop, -101 hotseat, -102 hidden.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        public static final int CONTAINER_HIDDEN = -102;
        /**
         * Passes id and notify unchanged to LauncherSettings.Favorites.getContentUri.
         */
        public static Uri getContentUri(long id, boolean notify) {
            return LauncherSettings.Favorites.getContentUri(id, notify);
        }
    }

    
    public static final class Screens implements BaseLauncherColumns {
        public static final String RANK = "screenRank";
        public static final String MODIFIED = "modified";
        /**
         * Equals BaseColumns._ID, so a screen's id is its row id.
         */
        public static final String SCREENID = "_id";
        public static final Uri CONTENT_URI = LauncherSettings.WorkspaceScreens.CONTENT_URI;
    }
    
}
