package com.lenovo.launcher.theme.downloads;

import android.net.Uri;

/**
 * Contract of the launcher's downloads provider (DownloadProvider).
 */
public final class Downloads {
	private Downloads() {
	}

	public static final class Impl {
		private Impl() {
		}

		public static final String AUTHORITY = "com.lenovo.launcher.downloads";
		/** The downloads of this app; observers of it hear every change. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
		/** Same rows, for maintenance (trim, purge). */
		public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

		/** Broadcast (to this app) when a download ends successfully; extra EXTRA_DOWNLOAD_ID. */
		public static final String ACTION_DOWNLOAD_COMPLETE = "launcher.intent.action.DOWNLOAD_COMPLETE";
		public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

		public static final String TABLE = "downloads";
		public static final String _ID = "_id";
		public static final String COLUMN_URI = "uri";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_DATA = "_data";
		public static final String COLUMN_MIME_TYPE = "mimetype";
		public static final String COLUMN_VISIBILITY = "visibility";
		public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_LAST_MODIFICATION = "lastmod";
		public static final String COLUMN_ERROR_MSG = "errorMsg";

		/** Raw statuses. */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_PAUSED_BY_APP = 193;
		public static final int STATUS_WAITING_FOR_NETWORK = 195;
		public static final int STATUS_SUCCESS = 200;
		/** A downloaded theme zip has been unzipped (or a theme on disk was recorded). */
		public static final int STATUS_UNZIPPED = 301;
		public static final int STATUS_FILE_ERROR = 492;
		public static final int STATUS_HTTP_DATA_ERROR = 495;
		public static final int STATUS_UNKNOWN_ERROR = 491;

		public static boolean isStatusError(int status) {
			return status >= 400 && status < 600;
		}
	}
}
