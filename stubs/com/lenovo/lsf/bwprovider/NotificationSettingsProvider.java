/*
 * Stand-in for the system notification-settings provider of the maker's firmware (authority
 * "com.lenovo.lsf.bwprovider"), which belongs to another app and is absent here. It holds the
 * same three tables the launcher's notification/NotificationProvider reads: the list of posted
 * notifications (notification_list_user_settings) and the per-package display settings
 * (notification_style_sys_settings, notification_style_user_settings; notify_launcher = 1 lets
 * the launcher count a package's notifications). Runs and tests register it under that
 * authority (e.g. Robolectric.setupContentProvider(NotificationSettingsProvider.class,
 * "com.lenovo.lsf.bwprovider")) and fill it with insert().
 */
package com.lenovo.lsf.bwprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class NotificationSettingsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.lenovo.lsf.bwprovider";
	public static final String TABLE_LIST = "notification_list_user_settings";
	public static final String TABLE_SYS = "notification_style_sys_settings";
	public static final String TABLE_USER = "notification_style_user_settings";

	private SQLiteOpenHelper mHelper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// No name: the tables live in memory for the life of the provider.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "pkg_name TEXT, notify_id INTEGER, tag TEXT, type INTEGER, intent TEXT,"
					+ "last_time TEXT, priority INTEGER, category TEXT)");
			for (String table : new String[] { TABLE_SYS, TABLE_USER }) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "pkg_name TEXT, notify_all INTEGER, notify_launcher INTEGER,"
						+ "notify_statusbar_icon INTEGER, notify_expend INTEGER, notify_keyguard INTEGER,"
						+ "notify_order INTEGER, notify_toppop INTEGER, shielded INTEGER)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new Helper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		String t = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (TABLE_LIST.equals(t) || TABLE_SYS.equals(t) || TABLE_USER.equals(t)) {
			return t;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}
}
