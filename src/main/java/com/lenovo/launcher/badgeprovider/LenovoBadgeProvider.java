package com.lenovo.launcher.badgeprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Unread counts that other apps publish for their icons: one table of (package, class,
 * badgecount, icon, extraData). An app inserts its count; inserting again for the same package
 * and class replaces the earlier count. The launcher reads the table (LenovoBadgeNotification)
 * and shows the numbers on the icons; a count of 0 shows none.
 */
public class LenovoBadgeProvider extends ContentProvider {
	public static final String AUTHORITY = "com.lenovo.launcher.badge";
	public static final String TABLE_BADGE = "badge";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BADGE);

	private static final String DATABASE_NAME = "badge.db";
	private static final int DATABASE_VERSION = 1;
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_PACKAGE = "package";
	private static final String COLUMN_CLASS = "class";

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_BADGE + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_PACKAGE + " TEXT,"
					+ COLUMN_CLASS + " TEXT,"
					+ "badgecount INTEGER NOT NULL DEFAULT 0,"
					+ "icon BLOB,"
					+ "extraData INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static void checkUri(Uri uri) {
		if (!AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()
				|| !TABLE_BADGE.equals(uri.getPathSegments().get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** content://…/badge/<id> selects one row. */
	private static String withId(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = COLUMN_ID + "=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_BADGE, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		return uri.getPathSegments().size() < 2
				? "vnd.android.cursor.dir/" + TABLE_BADGE
				: "vnd.android.cursor.item/" + TABLE_BADGE;
	}

	/** A row for a package and class that has one already replaces its values. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		if (values == null) {
			return null;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String pkg = values.getAsString(COLUMN_PACKAGE);
		String cls = values.getAsString(COLUMN_CLASS);
		long id = -1;
		if (pkg != null && cls != null) {
			Cursor c = db.query(TABLE_BADGE, new String[] { COLUMN_ID }, COLUMN_PACKAGE + "=? AND " + COLUMN_CLASS + "=?",
					new String[] { pkg, cls }, null, null, COLUMN_ID);
			try {
				if (c.moveToFirst()) {
					id = c.getLong(0);
				}
			} finally {
				c.close();
			}
		}
		if (id >= 0) {
			db.update(TABLE_BADGE, values, COLUMN_ID + "=" + id, null);
		} else {
			id = db.insert(TABLE_BADGE, null, values);
		}
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_BADGE, withId(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().update(TABLE_BADGE, values, withId(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}
}
