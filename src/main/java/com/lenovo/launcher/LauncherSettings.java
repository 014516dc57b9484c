package com.lenovo.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

import com.lenovo.launcher.config.ProviderConfig;

/**
 * Settings related utilities: the tables, columns and values of LauncherProvider. The values are
 * stored in the database, so they must not change (backup/ConstantPasser mirrors them).
 */
public class LauncherSettings {
	static final String PARAMETER_NOTIFY = "notify";

	private static Uri tableUri(String table, boolean notify) {
		return Uri.parse("content://" + ProviderConfig.AUTHORITY + "/" + table + "?"
				+ PARAMETER_NOTIFY + "=" + notify);
	}

	/**
	 * Columns required on table that hold items the launcher starts.
	 */
	public interface BaseLauncherColumns extends BaseColumns {
		/**
		 * Descriptive name of the item. Type: TEXT
		 */
		static final String TITLE = "title";

		/**
		 * The Intent URL of the item. Type: TEXT
		 */
		static final String INTENT = "intent";

		/**
		 * The type of the item. Type: INTEGER
		 */
		static final String ITEM_TYPE = "itemType";

		/**
		 * The item is an application started by its MAIN/LAUNCHER intent.
		 */
		static final int ITEM_TYPE_APPLICATION = 0;

		/**
		 * The item is a shortcut made by an app.
		 */
		static final int ITEM_TYPE_SHORTCUT = 1;

		/**
		 * The item stands for an app not installed yet (default layout or recommendation).
		 */
		static final int ITEM_TYPE_RECOMMEND_SHORTCUT = 8;

		/**
		 * The icon type. Type: INTEGER
		 */
		static final String ICON_TYPE = "iconType";

		/**
		 * The icon is given by ICON_PACKAGE and ICON_RESOURCE.
		 */
		static final int ICON_TYPE_RESOURCE = 0;

		/**
		 * The icon is the bitmap in ICON.
		 */
		static final int ICON_TYPE_BITMAP = 1;

		/**
		 * The icon package name, if icon type is ICON_TYPE_RESOURCE. Type: TEXT
		 */
		static final String ICON_PACKAGE = "iconPackage";

		/**
		 * The icon resource name, if icon type is ICON_TYPE_RESOURCE. Type: TEXT
		 */
		static final String ICON_RESOURCE = "iconResource";

		/**
		 * The custom icon bitmap, if icon type is ICON_TYPE_BITMAP. Type: BLOB
		 */
		static final String ICON = "icon";
	}

	/**
	 * Workspace Screens, ordered by rank.
	 */
	public static final class WorkspaceScreens implements BaseColumns {
		public static final String TABLE_NAME = "workspaceScreens";

		public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);

		/**
		 * The rank of this screen -- ie. how it is ordered relative to the other screens.
		 * Type: INTEGER
		 */
		public static final String SCREEN_RANK = "screenRank";

		/**
		 * The time of the last update to this row. Type: INTEGER
		 */
		public static final String TIMESTAMP = "modified";
	}

	/**
	 * The index each icon last held in a folder or the hotseat, keyed by FolderHistory.getIconKey.
	 */
	public static final class FolderHistory implements BaseColumns {
		public static final String TABLE_NAME = "folderHistory";

		public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);

		/**
		 * The folder id, or CONTAINER_HOTSEAT. Type: INTEGER
		 */
		public static final String CONTAINER = "container";

		/**
		 * Type: INTEGER
		 */
		public static final String ICON_KEY = "iconKey";

		/**
		 * Type: INTEGER
		 */
		public static final String ICON_INDEX = "iconIndex";

		/**
		 * Type: TEXT
		 */
		public static final String TITLE = "title";
	}

	/**
	 * Folder titles per locale, from the default layout.
	 */
	public static final class FolderTitles implements BaseColumns {
		public static final String TABLE_NAME = "folderTitles";

		public static final String FOLDER_ID = "folder_id";
		public static final String COUNTRY = "country";
		public static final String TITLE = "title";
	}

	/**
	 * Favorites: everything placed on the desktop, in the hotseat, hidden or in folders.
	 */
	public static final class Favorites implements BaseLauncherColumns {
		public static final String TABLE_NAME = "favorites";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = tableUri(TABLE_NAME, true);

		/**
		 * The content:// style URL for this table. When this Uri is used, no notification is sent
		 * if the content changes.
		 */
		public static final Uri CONTENT_URI_NO_NOTIFICATION = tableUri(TABLE_NAME, false);

		/**
		 * The content:// style URL for a given row, identified by its id.
		 */
		public static Uri getContentUri(long id, boolean notify) {
			return Uri.parse("content://" + ProviderConfig.AUTHORITY + "/" + TABLE_NAME + "/" + id
					+ "?" + PARAMETER_NOTIFY + "=" + notify);
		}

		/**
		 * The container holding the favorite. Type: INTEGER
		 */
		public static final String CONTAINER = "container";

		/**
		 * The icon is a resource on the desktop.
		 */
		public static final int CONTAINER_DESKTOP = -100;
		public static final int CONTAINER_HOTSEAT = -101;

		/**
		 * Apps the user hid from the home screen.
		 */
		public static final int CONTAINER_HIDDEN = -102;

		/**
		 * The screen holding the favorite (if container is CONTAINER_DESKTOP). Type: INTEGER
		 */
		public static final String SCREEN = "screen";

		/**
		 * The X coordinate of the cell holding the favorite (if container is CONTAINER_HOTSEAT or
		 * CONTAINER_DESKTOP). Type: INTEGER
		 */
		public static final String CELLX = "cellX";

		/**
		 * The Y coordinate of the cell holding the favorite. Type: INTEGER
		 */
		public static final String CELLY = "cellY";

		/**
		 * The X span of the cell holding the favorite. Type: INTEGER
		 */
		public static final String SPANX = "spanX";

		/**
		 * The Y span of the cell holding the favorite. Type: INTEGER
		 */
		public static final String SPANY = "spanY";

		/**
		 * The favorite is a user created folder
		 */
		public static final int ITEM_TYPE_FOLDER = 2;

		/**
		 * The favorite is a live folder (no longer made).
		 */
		public static final int ITEM_TYPE_LIVE_FOLDER = 3;

		/**
		 * The favorite is a widget
		 */
		public static final int ITEM_TYPE_APPWIDGET = 4;

		/**
		 * The favorite is one of the launcher's own widgets (LenovoWidgetViewInfo).
		 */
		public static final int ITEM_TYPE_LEOSWIDGET = 7;

		public static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
		public static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
		public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;

		/**
		 * The appWidgetId of the widget. Type: INTEGER
		 */
		public static final String APPWIDGET_ID = "appWidgetId";

		/**
		 * The ComponentName of the widget provider. Type: STRING
		 */
		public static final String APPWIDGET_PROVIDER = "appWidgetProvider";

		/**
		 * Non-zero when the widget must be configured before it shows. Type: INTEGER
		 */
		public static final String NEED_CONFIG_WIDGET = "needConfig";

		/**
		 * Indicates whether this favorite is an application-created shortcut or not. If the value
		 * is 0, the favorite is not an application-created shortcut, if the value is 1, it is an
		 * application-created shortcut. Type: INTEGER
		 */
		@Deprecated
		public static final String IS_SHORTCUT = "isShortcut";

		/**
		 * The package of the item (shortcuts, placeholders, the launcher's own widgets). Type: TEXT
		 */
		public static final String URI = "uri";

		/**
		 * The display mode if the item is a live folder. Type: INTEGER
		 */
		public static final String DISPLAY_MODE = "displayMode";

		/**
		 * The kind of placeholder (see ItemInfo.subItemType). Type: INTEGER
		 */
		public static final String SUB_ITEM_TYPE = "subItemType";

		/**
		 * 1 when the app's icon is an active (animated) icon. Type: INTEGER
		 */
		public static final String HAS_ACTIVE_ICON = "hasActiveIcon";
	}
}
