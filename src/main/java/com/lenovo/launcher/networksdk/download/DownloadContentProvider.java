/*
 * Publishes the download table under content URIs: .../download addresses all rows and
 * .../download/<id> one row. For any other URI, query, update, delete and getType throw, while
 * insert returns null. Single-row operations AND the caller's selection with "_id=<id>". Changes
 * are announced through notifyChange: inserts on the new row's URI, deletes on CONTENT_URI_DELETE
 * and updates on CONTENT_URI_UPDATE. The matcher does not register those last two URIs, so in this
 * code they serve only as observer keys.
 */
package com.lenovo.launcher.networksdk.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.launcher.networksdk.db.DBDownloadDao;

public class DownloadContentProvider extends ContentProvider{
	
	private static final String PATH = "download";
	/**
	 * Resolvers reach this provider only if this matches the authority it is declared under in the
	 * manifest.
	 */
	private static String AUTHORITY = "com.lenovo.launcher.downloadinfo.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final Uri CONTENT_URI_DELETE = Uri.parse("content://"+ AUTHORITY + "/"+ PATH + "/" + "delete");
	public static final Uri CONTENT_URI_UPDATE = Uri.parse("content://"+ AUTHORITY + "/"+ PATH + "/" + "update");

	private DBDownloadDao dbHelper = null;
	private static final String CONTENT = "content://";

	/**
	 * MIME type of the whole download table.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lelauncher."+PATH;

	/**
	 * MIME type of a single download row.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lelauncher."+PATH+".item";

	/**
	 * "#" matches digits only, so .../download/abc falls to NO_MATCH.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int ALL = 1;
	private static final int ITEM = 2;

	static {
		matcher.addURI(AUTHORITY, PATH, ALL);
		matcher.addURI(AUTHORITY, PATH + "/#", ITEM);
	}

	/**
	 * For .../download/7 with where "status=3", the selection becomes "(status=3) and _id=7";
	 * whereArgs still bind to the caller's placeholders. Observers are notified only when a row
	 * was removed.
	 */
	private int deleteItem(Uri uri, String where, String[] whereArgs) {
		long id = ContentUris.parseId(uri);

		String newWhere = "_id=" + id;
		if (where != null && !"".equals(where)) {
			newWhere = "(" + where + ") and " + newWhere;
		}
		int counts = dbHelper.delete(newWhere, whereArgs);
		if(counts > 0) dNotifyChange(CONTENT_URI_DELETE, null);
		return counts;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int counts = 0;
		
		switch (matcher.match(uri)) {
		case ALL:
			counts = dbHelper.delete(where, whereArgs);
			// Unlike the single-row path, this notifies even when nothing was deleted.
			getContext().getContentResolver().notifyChange(CONTENT_URI_DELETE, null);
			break;
		case ITEM:
			counts = deleteItem(uri, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return counts;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		
		switch (matcher.match(uri)) {
		case ALL:
			type = CONTENT_TYPE;
			break;
		case ITEM:
			type = CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Error Uri: " + uri);
		}
		return type;
	}

	/**
	 * The observer argument is unused; null is always passed on.
	 */
	private void dNotifyChange(Uri uri, ContentObserver observer) {
		this.getContext().getContentResolver().notifyChange(uri, null);
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		long id = 0;
		
		switch (matcher.match(uri)) {
		case ALL:
			if (values != null) {
				id = dbHelper.insert(values);
				if (id > 0) {
					insertUri = ContentUris.withAppendedId(uri, id);
					dNotifyChange(insertUri, null);
				}
			}
			break;

		default:
			break;
		}

		return insertUri;
	}



	@Override
	public boolean onCreate() {
		// Creating the DAO opens the writable database as soon as the provider starts.
		dbHelper = DBDownloadDao.getInstance(getContext());
		return true;
	}



	private Cursor queryItem(Uri uri, String where, String[] projection, String[] whereArgs, String sortOrder) {
		long id = ContentUris.parseId(uri);

		// The leading space is harmless; as in deleteItem, an empty or null selection leaves only
		// the id filter.
		String newWhere = " _id=" + id;
		if (!"".equals(where) && where != null) {
			newWhere = "(" + where + ") and " + newWhere;
		}
		return dbHelper.query(projection, newWhere, whereArgs, sortOrder);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cusor = null;
		
		switch (matcher.match(uri)) {
		case ALL:
			cusor = dbHelper.query(projection, selection, selectionArgs, sortOrder);
			break;
		case ITEM:
			cusor = queryItem(uri, selection, projection, selectionArgs, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("unknow uri" + uri.toString());
		}

		return cusor;
	}



	/**
	 * Same id-merging as deleteItem; notification is left to update().
	 */
	private int updateItem(Uri uri, ContentValues values, String where, String[] whereArgs) {
		long id = ContentUris.parseId(uri);

		String newWhere = "_id=" + id;
		if (where != null && !"".equals(where)) {
			newWhere = "(" + where + ") and " + newWhere;
		}
		return dbHelper.update(values, newWhere, whereArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int counts = 0;
		
		switch (matcher.match(uri)) {
		case ALL:
			counts = dbHelper.update(values, where, whereArgs);
			break;
		case ITEM:
			counts = updateItem(uri, values, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		
		// Notifies for both paths, but only when at least one row changed.
		if (counts > 0) dNotifyChange(CONTENT_URI_UPDATE, null);
		return counts;
	}
}
