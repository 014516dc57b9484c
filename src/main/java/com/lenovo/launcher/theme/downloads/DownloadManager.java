package com.lenovo.launcher.theme.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher's own download manager (themes, recommended apps). Rows live in DownloadProvider;
 * a DownloadThread fetches each one. Beyond the platform's, it knows the "unzipped" state of a
 * theme zip (raw 301, STATUS_UNZIPPED in queries) and accepts completed entries whose path is a
 * folder or a package name.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";

	/** Public statuses of query() (the platform's values, plus STATUS_UNZIPPED). */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;
	public static final int STATUS_UNZIPPED = 64;

	/** Columns of query(). */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

	/** Public status → the raw statuses it stands for (SQL). */
	private static final String STATUS_CASE = "CASE"
			+ " WHEN status = 190 THEN " + STATUS_PENDING
			+ " WHEN status = 192 THEN " + STATUS_RUNNING
			+ " WHEN status BETWEEN 193 AND 196 THEN " + STATUS_PAUSED
			+ " WHEN status = 200 THEN " + STATUS_SUCCESSFUL
			+ " WHEN status = 301 THEN " + STATUS_UNZIPPED
			+ " ELSE " + STATUS_FAILED + " END";

	private static final String[] PUBLIC_PROJECTION = new String[] {
			Downloads.Impl._ID + " AS " + COLUMN_ID,
			Downloads.Impl.COLUMN_TITLE + " AS " + COLUMN_TITLE,
			Downloads.Impl.COLUMN_DESCRIPTION + " AS " + COLUMN_DESCRIPTION,
			Downloads.Impl.COLUMN_URI + " AS " + COLUMN_URI,
			Downloads.Impl.COLUMN_MIME_TYPE + " AS " + COLUMN_MEDIA_TYPE,
			Downloads.Impl.COLUMN_TOTAL_BYTES + " AS " + COLUMN_TOTAL_SIZE_BYTES,
			Downloads.Impl.COLUMN_CURRENT_BYTES + " AS " + COLUMN_BYTES_DOWNLOADED_SO_FAR,
			Downloads.Impl.COLUMN_DATA + " AS " + COLUMN_LOCAL_FILENAME,
			"CASE WHEN " + Downloads.Impl.COLUMN_DATA + " IS NULL THEN NULL ELSE 'file://' || "
					+ Downloads.Impl.COLUMN_DATA + " END AS " + COLUMN_LOCAL_URI,
			STATUS_CASE + " AS " + COLUMN_STATUS,
			"CASE WHEN status >= 400 THEN status ELSE 0 END AS " + COLUMN_REASON,
			Downloads.Impl.COLUMN_LAST_MODIFICATION + " AS " + COLUMN_LAST_MODIFIED_TIMESTAMP };

	private static DownloadManager sInstance;

	private final Context mContext;
	private final ContentResolver mResolver;
	private final SystemFacade mSystemFacade;
	private final Map<Long, DownloadThread> mRunning = new HashMap<Long, DownloadThread>();

	public static synchronized DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private DownloadManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
		mSystemFacade = new RealSystemFacade(context);
	}

	/** No size limit over mobile data. */
	public static Long getMaxBytesOverMobile(Context context) {
		return null;
	}

	public static Long getRecommendedMaxBytesOverMobile(Context context) {
		return null;
	}

	/**
	 * Adds the request and starts fetching it; the new id, or -1 when the row could not be made.
	 */
	public long enqueue(Request request) {
		ContentValues values = request.toContentValues(mContext);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		Uri row = insert(values);
		if (row == null) {
			return -1;
		}
		long id = ContentUris.parseId(row);
		start(id);
		return id;
	}

	/**
	 * Records a file (or a theme folder, or a package name) that is already on the device as a
	 * successful download; the new id, or -1.
	 */
	public long addCompletedDownload(String title, String description, boolean isMediaScannerScannable,
			String mimeType, String path, long length, boolean showNotification) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_TITLE, title);
		values.put(Downloads.Impl.COLUMN_DESCRIPTION, description);
		values.put(Downloads.Impl.COLUMN_MIME_TYPE, mimeType);
		values.put(Downloads.Impl.COLUMN_DATA, path);
		values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, length);
		values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, length);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESS);
		values.put(Downloads.Impl.COLUMN_VISIBILITY, showNotification ? 1 : 2);
		Uri row = insert(values);
		return row == null ? -1 : ContentUris.parseId(row);
	}

	/** Marks a download as unzipped (raw 301); the number of rows changed. */
	public int unzipDone(long id) {
		if (id < 0) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_UNZIPPED);
		return mResolver.update(uriFor(id), values, null, null);
	}

	public Cursor query(Query query) {
		return mResolver.query(Downloads.Impl.CONTENT_URI, PUBLIC_PROJECTION, query.selection(),
				query.selectionArgs(), Downloads.Impl._ID + " ASC");
	}

	/**
	 * Stops and deletes the downloads; a partial or finished file (not a folder) goes with them.
	 * Returns the number of rows deleted.
	 */
	public int remove(long... ids) {
		int count = 0;
		for (long id : ids) {
			stop(id);
			String path = getPath(id);
			count += mResolver.delete(uriFor(id), null, null);
			if (path != null) {
				File file = new File(path);
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		return count;
	}

	/** Pauses a pending or running download; the number of rows changed. */
	public int pausedDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
		int count = mResolver.update(uriFor(id), values, "status IN (190, 192, 195)", null);
		stop(id);
		return count;
	}

	/** Resumes a paused (or failed) download where it stopped; the number of rows changed. */
	public int resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		int count = mResolver.update(uriFor(id), values, "status BETWEEN 193 AND 196 OR status >= 400", null);
		if (count > 0) {
			start(id);
		}
		return count;
	}

	/** Starts a download again from the first byte. */
	public void restartDownload(long id) {
		stop(id);
		String path = getPath(id);
		if (path != null && new File(path).isFile()) {
			new File(path).delete();
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
		values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, -1);
		if (mResolver.update(uriFor(id), values, null, null) > 0) {
			start(id);
		}
	}

	/** The file of a successful download, or null. */
	public Uri getUriForDownloadedFile(long id) {
		Cursor cursor = mResolver.query(uriFor(id), new String[] { Downloads.Impl.COLUMN_STATUS,
				Downloads.Impl.COLUMN_DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst() && cursor.getInt(0) == Downloads.Impl.STATUS_SUCCESS && !cursor.isNull(1)) {
				return Uri.fromFile(new File(cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	private Uri insert(ContentValues values) {
		try {
			return mResolver.insert(Downloads.Impl.CONTENT_URI, values);
		} catch (RuntimeException e) {
			Log.e(TAG, "insert failed", e);
			return null;
		}
	}

	private String getPath(long id) {
		Cursor cursor = mResolver.query(uriFor(id), new String[] { Downloads.Impl.COLUMN_DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void start(long id) {
		synchronized (mRunning) {
			DownloadThread running = mRunning.get(id);
			if (running != null && running.isAlive()) {
				return;
			}
			DownloadThread thread = new DownloadThread(mContext, mSystemFacade, id, this);
			mRunning.put(id, thread);
			mSystemFacade.startThread(thread);
		}
	}

	private void stop(long id) {
		DownloadThread thread;
		synchronized (mRunning) {
			thread = mRunning.remove(id);
		}
		if (thread != null) {
			thread.cancel();
		}
	}

	/** DownloadThread calls this when it ends. */
	void onThreadFinished(long id, DownloadThread thread) {
		synchronized (mRunning) {
			if (mRunning.get(id) == thread) {
				mRunning.remove(id);
			}
		}
	}

	static Uri uriFor(long id) {
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	public static class Request {
		private final Uri mUri;
		private Uri mDestinationUri;
		private CharSequence mTitle;
		private CharSequence mDescription;
		private String mMimeType;
		private int mNotificationVisibility = 0;
		private boolean mIsVisibleInDownloadsUi = true;

		public Request(Uri uri) {
			if (uri == null) {
				throw new NullPointerException();
			}
			String scheme = uri.getScheme();
			if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
				throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
			}
			mUri = uri;
		}

		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		public Request setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		public Request setNotificationVisibility(int visibility) {
			mNotificationVisibility = visibility;
			return this;
		}

		public Request setVisibleInDownloadsUi(boolean isVisible) {
			mIsVisibleInDownloadsUi = isVisible;
			return this;
		}

		ContentValues toContentValues(Context context) {
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_URI, mUri.toString());
			values.put(Downloads.Impl.COLUMN_DATA, destinationPath(context));
			values.put(Downloads.Impl.COLUMN_TITLE, mTitle == null ? "" : mTitle.toString());
			values.put(Downloads.Impl.COLUMN_DESCRIPTION, mDescription == null ? "" : mDescription.toString());
			values.put(Downloads.Impl.COLUMN_MIME_TYPE, mMimeType);
			values.put(Downloads.Impl.COLUMN_VISIBILITY, mNotificationVisibility);
			values.put(Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, mIsVisibleInDownloadsUi ? 1 : 0);
			return values;
		}

		/**
		 * The destination file, or a file named after the URI's last segment in the default
		 * download folder.
		 */
		private String destinationPath(Context context) {
			if (mDestinationUri != null && "file".equals(mDestinationUri.getScheme())) {
				return mDestinationUri.getPath();
			}
			String name = mUri.getLastPathSegment();
			if (name == null || name.length() == 0) {
				name = "download-" + System.currentTimeMillis();
			}
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + Constants.DEFAULT_DL_SUBDIR);
			return new File(dir, name).getPath();
		}
	}

	public static class Query {
		private long[] mIds = null;
		private Integer mStatusFlags = null;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		/** Flags of the public statuses (STATUS_PENDING | STATUS_SUCCESSFUL ...). */
		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		String selection() {
			List<String> parts = new ArrayList<String>();
			if (mIds != null) {
				StringBuilder ids = new StringBuilder(Downloads.Impl._ID + " IN (");
				for (int i = 0; i < mIds.length; i++) {
					ids.append(i == 0 ? "" : ",").append(mIds[i]);
				}
				parts.add(ids.append(")").toString());
			}
			if (mStatusFlags != null) {
				parts.add("((" + STATUS_CASE + ") & " + mStatusFlags.intValue() + ") != 0");
			}
			if (parts.isEmpty()) {
				return null;
			}
			StringBuilder where = new StringBuilder();
			for (String part : parts) {
				where.append(where.length() == 0 ? "" : " AND ").append("(").append(part).append(")");
			}
			return where.toString();
		}

		String[] selectionArgs() {
			return null;
		}
	}
}
