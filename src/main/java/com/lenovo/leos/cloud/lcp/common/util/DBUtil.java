/*
 * Closes any number of cursors or databases in one call. Nulls are skipped, and a failed close is
 * logged at debug level instead of thrown, so the remaining items still get closed.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class DBUtil {

	private DBUtil() {
	}

	public static void close(Cursor... cursors) {
		if (cursors != null) {
			for (Cursor c : cursors) {
				if (c != null) {
					try {
						c.close();
					} catch (Exception e) {
						Log.d("DBUtil", "Cursor close failed", e);
					}
				}
			}
		}
	}

	public static void close(SQLiteDatabase... database) {
		if (database != null) {
			for (SQLiteDatabase db : database) {
				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {
						Log.d("DBUtil", "SQLiteDatabase close failed", e);
					}
				}
			}
		}
	}

}
