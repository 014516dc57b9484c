package com.lenovo.launcher.theme.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The rows of the launcher's downloads (themes, recommended apps), in downloads.db. Every change
 * is announced on Downloads.Impl.CONTENT_URI.
 */
public class DownloadProvider extends ContentProvider {
	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;

	private static final int MY_DOWNLOADS = 1;
	private static final int MY_DOWNLOADS_ID = 2;
	private static final int ALL_DOWNLOADS = 3;
	private static final int ALL_DOWNLOADS_ID = 4;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "my_downloads", MY_DOWNLOADS);
		sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
		sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
		sURIMatcher.addURI(Downloads.Impl.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + " ("
					+ Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Downloads.Impl.COLUMN_URI + " TEXT, "
					+ Downloads.Impl.COLUMN_TITLE + " TEXT, "
					+ Downloads.Impl.COLUMN_DESCRIPTION + " TEXT, "
					+ Downloads.Impl.COLUMN_STATUS + " INTEGER, "
					+ Downloads.Impl.COLUMN_DATA + " TEXT, "
					+ Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, "
					+ Downloads.Impl.COLUMN_VISIBILITY + " INTEGER, "
					+ Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " INTEGER, "
					+ Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
					+ Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER, "
					+ Downloads.Impl.COLUMN_ERROR_MSG + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + Downloads.Impl.TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
		case ALL_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
		case ALL_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where = whereFor(uri, selection);
		Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE, projection, where,
				selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), Downloads.Impl.CONTENT_URI);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sURIMatcher.match(uri);
		if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(Downloads.Impl.COLUMN_LAST_MODIFICATION)) {
			row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		}
		long id = mOpenHelper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, row);
		if (id < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		int count = mOpenHelper.getWritableDatabase().update(Downloads.Impl.TABLE, row, whereFor(uri, selection),
				selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = whereFor(uri, TextUtils.isEmpty(selection) ? null : selection);
		if (selectionArgs != null && selectionArgs.length == 0) {
			selectionArgs = null;
		}
		int count = mOpenHelper.getWritableDatabase().delete(Downloads.Impl.TABLE, where, selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Downloads.Impl.CONTENT_URI, null);
	}

	/** The caller's selection, narrowed to one row for an id URI. */
	private static String whereFor(Uri uri, String selection) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
		case ALL_DOWNLOADS:
			return selection;
		case MY_DOWNLOADS_ID:
		case ALL_DOWNLOADS_ID:
			String byId = Downloads.Impl._ID + " = " + ContentUris.parseId(uri);
			return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
		default:
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
	}
}
