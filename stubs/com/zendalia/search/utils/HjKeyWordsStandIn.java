/*
 * Stand-in for the SDK's native keyword library libhjkeywords.so, which can't be had. The tree's
 * com/zendalia/search/utils/HjKeyWordsUtils.java declares five native methods; the JNI shim
 * stubs/native/hjkeywords.c (built as libhjkeywords) implements each by calling the static method
 * of the same name and arguments here. The work is done in Java over the keyword database
 * hjsug.db (table sugkeywords: keyword unique, se_id, key_weight), which BusinessWordManager
 * installs from the asset "hjwanka" and UpdateWordsListener keeps current.
 */
package com.zendalia.search.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalia.search.db.HjSQLHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class HjKeyWordsStandIn {

	/** At most this many words for one typed prefix. */
	private static final int MAX_WORDS = 10;

	public static void deleteKeyWords(Context context, SQLiteDatabase db, String word) {
		if (db == null || word == null) {
			return;
		}
		db.delete(HjSQLHelper.TABLE, HjSQLHelper.KEYWORD + "=?", new String[] { word });
	}

	/** Inserts the word, or replaces its engine and weight when it is already there. */
	public static void addKeyWords(Context context, SQLiteDatabase db, String word, String seId, String weight) {
		if (db == null || word == null || word.length() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(HjSQLHelper.KEYWORD, word);
		values.put(HjSQLHelper.SEARCHID, seId == null ? "0" : seId);
		values.put(HjSQLHelper.KEYWEIGHT, parseWeight(weight));
		db.insertWithOnConflict(HjSQLHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** {"list":[{"word","se_id"}]}: the words of engine seId that start with prefix, heaviest first. */
	public static String getKeyWordsBySearchID(Context context, String seId, String prefix) {
		return query(context, HjSQLHelper.SEARCHID + "=? AND " + HjSQLHelper.KEYWORD + " LIKE ? ESCAPE '\\'",
				new String[] { seId, likePrefix(prefix) });
	}

	/** {"list":[{"word","se_id"}]}: the words that start with the typed text, heaviest first. */
	public static String getKeyWords(Context context, String typed) {
		return query(context, HjSQLHelper.KEYWORD + " LIKE ? ESCAPE '\\'", new String[] { likePrefix(typed) });
	}

	/**
	 * {"list":[{"se_id"}]} for the first segment that is a keyword itself; {"list":[]} when none
	 * is.
	 */
	public static String getKeyWordSearchID(Context context, String[] segments) {
		JSONArray list = new JSONArray();
		SQLiteDatabase db = open(context);
		if (db != null && segments != null) {
			try {
				for (String segment : segments) {
					Cursor c = db.query(HjSQLHelper.TABLE, new String[] { HjSQLHelper.SEARCHID },
							HjSQLHelper.KEYWORD + "=?", new String[] { segment }, null, null, null);
					try {
						if (c.moveToFirst()) {
							list.put(new JSONObject().put("se_id", c.getString(0)));
							break;
						}
					} finally {
						c.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return wrap(list);
	}

	private static String query(Context context, String where, String[] args) {
		JSONArray list = new JSONArray();
		SQLiteDatabase db = open(context);
		if (db != null) {
			try {
				Cursor c = db.query(HjSQLHelper.TABLE,
						new String[] { HjSQLHelper.KEYWORD, HjSQLHelper.SEARCHID }, where, args, null, null,
						HjSQLHelper.KEYWEIGHT + " DESC, " + HjSQLHelper.KEYWORD, String.valueOf(MAX_WORDS));
				try {
					while (c.moveToNext()) {
						list.put(new JSONObject().put("word", c.getString(0)).put("se_id", c.getString(1)));
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return wrap(list);
	}

	/** The installed keyword database, read-only; null before it is installed. */
	private static SQLiteDatabase open(Context context) {
		File file = context.getDatabasePath(HjSQLHelper.DATABASE_NAME);
		if (!file.exists()) {
			return null;
		}
		try {
			return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			return null;
		}
	}

	private static String likePrefix(String text) {
		String t = text == null ? "" : text;
		return t.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
	}

	private static int parseWeight(String weight) {
		try {
			return Integer.parseInt(weight.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String wrap(JSONArray list) {
		try {
			return new JSONObject().put("list", list).toString();
		} catch (JSONException e) {
			return "{\"list\":[]}";
		}
	}
}
