/*
 * Keeps a local SQLite store, accounts.db, with five tables: account names, per-account tokens,
 * per-account key/value extras, single sign-on tokens keyed by account name, and a global meta
 * key/value table. Each static method builds a fresh DatabaseHelper and opens the database through
 * its class-locked getWritableDatabase. Writes run inside one transaction, and the database and
 * helper are closed before returning, so nothing stays open between calls. Token and extras rows
 * point at accounts by _id, so setAuthToken and setUserData need addAccount to have stored the
 * name first, and a trigger removes those rows when the account row goes.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * All members are static, and each call takes the Context it should open the database with.
 */
class LenovoIDSdkInnerDataCatche {
	private static final String TAG = "SdkInnerDataCatche";

	private static final String PREF_WEIBO_NAME = "weibo";

	private static final String DATABASE_NAME = "accounts.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file; onUpgrade steps one
	 * version at a time up to 4, so a new version needs its own step there.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String TABLE_ACCOUNTS = "accounts";
	private static final String ACCOUNTS_ID = "_id";
	private static final String ACCOUNTS_NAME = "name";
	private static final String ACCOUNTS_TYPE = "type";
	private static final String ACCOUNTS_PASSWORD = "password";

	private static final String TABLE_AUTHTOKENS = "authtokens";
	private static final String TABLE_AUTHTOKENS_SSO = "authtokens_sso";

	private static final String AUTHTOKENS_ID = "_id";
	private static final String AUTHTOKENS_ACCOUNTS_ID = "accounts_id";
	private static final String AUTHTOKENS_ACCOUNTS_NAME = "accounts_name";
	private static final String AUTHTOKENS_TYPE = "type";
	/**
	 * These three column names are package-visible so callers can pass them as columName to
	 * getAuthTokenByColumName and getSsoAuthTokenByColumName.
	 */
	static final String AUTHTOKENS_AUTHTOKEN = "authtoken";
	static final String AUTHTOKENS_AUTHTOKEN_TTL = "authtokenTtl";
	static final String AUTHTOKENS_AUTHTOKEN_TIME = "authtokenTime";

	private static final String TABLE_EXTRAS = "extras";
	private static final String EXTRAS_ID = "_id";
	private static final String EXTRAS_ACCOUNTS_ID = "accounts_id";
	private static final String EXTRAS_KEY = "key";
	private static final String EXTRAS_VALUE = "value";

	private static final String TABLE_META = "meta";
	private static final String META_KEY = "key";
	private static final String META_VALUE = "value";

	private static final String[] COLUMNS_EXTRAS_KEY_AND_VALUE = {
			EXTRAS_KEY, EXTRAS_VALUE };

	/**
	 * Bind order is token type, account name, account type; the subquery turns the name and type
	 * pair into the accounts _id, which UNIQUE(name,type) makes single.
	 */
	private static final String SELECTION_AUTHTOKENS_BY_ACCOUNT = AUTHTOKENS_TYPE
			+ " = ?" + " and " + AUTHTOKENS_ACCOUNTS_ID
			+ "=(select _id FROM accounts WHERE name=? AND type=?)";

	/**
	 * Matches every token row of one account whatever its type; bind order is account name, then
	 * account type.
	 */
	private static final String SELECTION_AUTHTOKENS_BY_ACCOUNT2 = AUTHTOKENS_ACCOUNTS_ID
			+ "=(select _id FROM accounts WHERE name=? AND type=?)";

	/**
	 * SSO rows carry the account name directly, so this needs no accounts row; bind order is token
	 * type, then name.
	 */
	private static final String SELECTION_SSOAUTHTOKENS_BY_ACCOUNT = AUTHTOKENS_TYPE
			+ " = ?" + " and " + AUTHTOKENS_ACCOUNTS_NAME + " = ?";

	/**
	 * Bind order is extras key, account name, account type.
	 */
	private static final String SELECTION_USERDATA_BY_ACCOUNT = EXTRAS_KEY
			+ " = ? and " + EXTRAS_ACCOUNTS_ID
			+ "=(select _id FROM accounts WHERE name=? AND type=?)";

	public static final String SID_LUSS = "LenovoUser";

	public static final String SID_DATA = "DataCache";

	public static final String CONF_ONKEY = "onkey";

	public static final String SID_VERIFICATIONSTATUS = "verificationstatus";

	public static final String CONF_USSTGTDATA = "TgtData";
	public static final String CONF_USSUSERID = "Userid";
	public static final String CONF_USSISLOGON = "IsLogon";
	public static final String CONF_USSPASSWORD = "Password";
	public static final String CONF_USSUSERNAME = "UserName";
	public static final String CONF_USSTGTDATATIME = "TgtDatatime";
	public static final String CONF_USSLOGINTIME = "LoginTime";
	public static final String CONF_USSTGTDATATTL = "TgtDatattl";
	public static final String CONF_USSISSETPASSWORD = "IsSetPassword";
	public static final String CONF_LOCATION = "Location";
	public static final String CONF_USSUSERNAMESET = "UserNameSet";
	public static final String CONF__HASSSOLOGIN = "hasSsoLogin";

	public static final String CONF_WEIBO_APPKEY = "weibo_key";
	public static final String CONF__WEIBO_CALLBACK_URL = "weibo_callback_url";

	/**
	 * Stores userId under "Userid#" + authToken in meta, replacing any earlier value for that key.
	 */
	static void catcheUserId(Context context, String authToken, String userId) {
		Log.d(TAG, "catcheUserId");
		Log.d(TAG, "catcheUserId: value == " + userId);
		// Each call gets its own helper and connection, closed in finally.
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			// In LIKE, '_' matches any one character, so 'Userid_%' also counts the "Userid#" keys
			// this method writes. Once 10 or more exist, rows already holding the value userId are
			// removed before the upsert. Only rows with that same value go, so distinct values can
			// still push the count past 10.
			String countQuery = "select count(*) from " + TABLE_META
					+ " WHERE key like 'Userid_%'";
			long count = DatabaseUtils.longForQuery(db, countQuery, null);
			if (count >= 10) {
				String whereClause = META_KEY + " like 'Userid_%'" + "  AND "
						+ META_VALUE + "=?";
				// Example: with 10 matching keys, three of which hold the value 42, calling with
				// userId 42 deletes those three and leaves 7 before this token's row is written.
				db.delete(TABLE_META, whereClause, new String[] { userId });
			}
			String metaKey = "Userid#" + authToken;
			// A non-null result only signals that the key exists, and it selects update over
			// insert.
			String existingKey = getMetaKeyLocked(db, metaKey);
			Log.d(TAG, "k == " + existingKey);
			if (existingKey == null) {
				// insert
				Log.d(TAG, "k case 1");
				ContentValues values = new ContentValues();
				values.put(META_KEY, metaKey);
				values.put(META_VALUE, userId);
				db.insert(TABLE_META, null, values);
			} else {
				// update
				ContentValues values = new ContentValues();
				values.put(META_VALUE, userId);
				db.update(TABLE_META, values, META_KEY + " = ?",
						new String[] { metaKey });
				Log.d(TAG, "k case 2");
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
	}

	/**
	 * Reads the value stored under "Userid#" + authToken by catcheUserId. It returns null when absent, and
	 * opens and closes the database on every call.
	 */
	static String getUserId(Context context, String authToken) {
		Log.d(TAG, "HHHH getUserId");
		String value = null;
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_META, new String[] { META_VALUE },
				META_KEY + " = ?", new String[] { "Userid#" + authToken }, null, null,
				null);
		try {
			// key is the meta primary key, so at most one row can match; no row leaves value null.
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			Log.d(TAG, "HHHH getUserId value = " + value);
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * Same flow as catcheUserId for keys "Location#" plus authToken: the LIKE 'Location_%' count
	 * also matches '#', and at 10 or more rows the rows already holding this location value are
	 * deleted before the upsert. Failures are printed and rolled back.
	 */
	static void catcheLocation(Context context, String authToken, String location) {
		Log.d(TAG, "catcheLocation");
		Log.d(TAG, "catcheLocation: value == " + location);
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			String countQuery = "select count(*) from " + TABLE_META
					+ " WHERE key like 'Location_%'";
			long count = DatabaseUtils.longForQuery(db, countQuery, null);
			if (count >= 10) {
				String whereClause = META_KEY + " like 'Location_%'" + "  AND "
						+ META_VALUE + "=?";
				db.delete(TABLE_META, whereClause, new String[] { location });
			}
			String metaKey = "Location#" + authToken;
			String existingKey = getMetaKeyLocked(db, metaKey);
			Log.d(TAG, "k == " + existingKey);
			if (existingKey == null) {
				// insert
				Log.d(TAG, "k case 1");
				ContentValues values = new ContentValues();
				values.put(META_KEY, metaKey);
				values.put(META_VALUE, location);
				db.insert(TABLE_META, null, values);
			} else {
				// update
				ContentValues values = new ContentValues();
				values.put(META_VALUE, location);
				db.update(TABLE_META, values, META_KEY + " = ?",
						new String[] { metaKey });
				Log.d(TAG, "k case 2");
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
	}

	/**
	 * Returns the value stored by catcheLocation for this token, or null when there is none.
	 */
	static String getLocation(Context context, String authToken) {
		Log.d(TAG, "HHHH getLocation");
		String value = null;
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_META, new String[] { META_VALUE },
				META_KEY + " = ?", new String[] { "Location#" + authToken }, null,
				null, null);
		try {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			Log.d(TAG, "HHHH getLocation value = " + value);
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * Returns false for a null name, for a name already stored with the fixed account type, or
	 * when the insert fails; true only after the insert is committed.
	 */
	static boolean addAccount(Context context, String accountName) {
		Log.d(TAG, "addAccount : username ==" + accountName);
		if (accountName == null)
			return false;

		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String whereClause = "name=? AND type=?";
			String whereArgs[] = new String[] { accountName, "com.lenovo.lsf.account" };
			long count = DatabaseUtils.longForQuery(db,
					"select count(*) from " + TABLE_ACCOUNTS + " WHERE "
							+ whereClause, whereArgs);

			// Returning inside try still runs finally, and endTransaction without the success mark
			// rolls back; here nothing has been written yet.
			if (count > 0) {
				Log.w(TAG, "insertAccountIntoDatabase: " + accountName
						+ ", skipping since the account already exists");
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(ACCOUNTS_NAME, accountName);
			values.put(ACCOUNTS_TYPE, "com.lenovo.lsf.account");
			long accountId = db.insert(TABLE_ACCOUNTS, ACCOUNTS_NAME, values);
			// SQLiteDatabase.insert reports failure as -1, for example on a UNIQUE(name,type)
			// conflict.
			if (accountId < 0) {
				Log.w(TAG, "insertAccountIntoDatabase: " + accountName
						+ ", skipping the DB insert failed");
				return false;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}

		return true;
	}

	/**
	 * Deletes by name alone, so rows of any account type with that name go. The accountsDelete
	 * trigger then removes their authtokens and extras rows; SSO tokens and meta rows are left in
	 * place.
	 */
	static void removeAccount(Context context, String accountName) {
		Log.d(TAG, "removeAccount : username ==" + accountName);
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String whereClause = "name=?";
			String whereArgs[] = new String[] { accountName };
			db.delete(TABLE_ACCOUNTS, whereClause, whereArgs);
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
		return;
	}

	static void removeAuthTokenByAccount(Context context, String accountName) {
		Log.d(TAG, "removeAuthTokenByAccount : username ==" + accountName);
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// An unknown account returns early, ending the transaction with nothing changed.
			long accountId = getAccountIdLocked(db, accountName);
			if (accountId < 0)
				return;

			String whereClause = "accounts_id=(select _id FROM accounts WHERE name=? AND type=?)";
			String whereArgs[] = new String[] { accountName, "com.lenovo.lsf.account" };
			db.delete(TABLE_AUTHTOKENS, whereClause, whereArgs);
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
		return;
	}

	/**
	 * Replaces the token of one type for a stored account by deleting the old row and inserting
	 * the new one in one transaction, so UNIQUE(accounts_id,type) is never hit. Returns false for
	 * a null name, an unknown account, or a failed insert; the last case rolls back and the old
	 * token stays. ttl and time are stored as text as given.
	 */
	static boolean setAuthToken(Context context, String accountName,
			String tokenType, String authToken, String ttl, String time) {
		Log.d(TAG, "setAuthToken : username ==" + accountName);
		if (accountName == null)
			return false;

		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		String where = null;
		String[] args = null;
		try {
			long accountId = getAccountIdLocked(db, accountName);
			if (accountId < 0) {
				return false;
			}
			where = AUTHTOKENS_ACCOUNTS_ID + "=" + accountId + " AND "
					+ AUTHTOKENS_TYPE + "=?";
			args = new String[] { tokenType };
			db.delete(TABLE_AUTHTOKENS, where, args);
			ContentValues values = new ContentValues();
			values.put(AUTHTOKENS_ACCOUNTS_ID, accountId);
			values.put(AUTHTOKENS_TYPE, tokenType);
			values.put(AUTHTOKENS_AUTHTOKEN, authToken);
			values.put(AUTHTOKENS_AUTHTOKEN_TTL, ttl);
			values.put(AUTHTOKENS_AUTHTOKEN_TIME, time);
			long authTokenId = db.insert(TABLE_AUTHTOKENS,
					AUTHTOKENS_AUTHTOKEN, values);
			if (authTokenId < 0) {
				return false;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}

		return true;
	}

	/**
	 * Same delete-then-insert replacement as setAuthToken, but keyed by the account name string,
	 * so no accounts row is needed. Returns false only for a null name or a failed insert.
	 */
	static boolean setSsoAuthToken(Context context, String accountName,
			String tokenType, String authToken, String ttl, String time) {
		Log.d(TAG, "setSsoAuthToken : username ==" + accountName);
		if (accountName == null) {
			Log.w(TAG, "getUserData : accountName is null!");
			return false;
		}

		final DatabaseHelper openHelper = new DatabaseHelper(context);
		String where = null;
		String[] args = null;
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			where = AUTHTOKENS_ACCOUNTS_NAME + "= ?" + " AND " + AUTHTOKENS_TYPE
					+ "=?";
			args = new String[] { accountName, tokenType };
			db.delete(TABLE_AUTHTOKENS_SSO, where, args);
			ContentValues values = new ContentValues();
			values.put(AUTHTOKENS_ACCOUNTS_NAME, accountName);
			values.put(AUTHTOKENS_TYPE, tokenType);
			values.put(AUTHTOKENS_AUTHTOKEN, authToken);
			values.put(AUTHTOKENS_AUTHTOKEN_TTL, ttl);
			values.put(AUTHTOKENS_AUTHTOKEN_TIME, time);
			long authTokenId = db.insert(TABLE_AUTHTOKENS_SSO,
					AUTHTOKENS_AUTHTOKEN, values);
			if (authTokenId < 0) {
				return false;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}

		return true;
	}

	/**
	 * Returns the value in column columName of the token row for this account and type, or null
	 * when there is no such row. For example, passing AUTHTOKENS_AUTHTOKEN_TTL returns the ttl
	 * text stored by setAuthToken.
	 */
	static String getAuthTokenByColumName(Context context, String accountName,
			String tokenType, String columName) {
		Log.d(TAG, "getAuthTokenByColumName : username ==" + accountName);
		String value = null;
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_AUTHTOKENS, new String[] { columName },
				SELECTION_AUTHTOKENS_BY_ACCOUNT, new String[] { tokenType,
						accountName, "com.lenovo.lsf.account" }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * Same lookup as getAuthTokenByColumName on the SSO table, matched by token type and account
	 * name without going through accounts.
	 */
	static String getSsoAuthTokenByColumName(Context context,
			String accountName, String tokenType, String columName) {
		Log.d(TAG, "getSsoAuthTokenByColumName : username ==" + accountName);
		String value = null;
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();

		Cursor cursor = db.query(TABLE_AUTHTOKENS_SSO,
				new String[] { columName }, SELECTION_SSOAUTHTOKENS_BY_ACCOUNT,
				new String[] { tokenType, accountName }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * isSSO picks the table. A non-null authToken deletes rows whose token text equals it; a null
	 * authToken leaves the where clause null, which deletes every row of that table.
	 */
	static void deleteAuthToken(Context context, String authToken, boolean isSSO) {
		Log.d(TAG, "deleteAuthToken()");
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String whereClause = null;
			String whereArgs[] = null;
			if (authToken != null) {
				whereClause = AUTHTOKENS_AUTHTOKEN + "= ?";
				whereArgs = new String[] { authToken };
			}
			String table = isSSO ? TABLE_AUTHTOKENS_SSO : TABLE_AUTHTOKENS;
			db.delete(table, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}

		return;
	}

	/**
	 * A null account clears the whole SSO table; otherwise only rows with account.name are
	 * deleted.
	 */
	static void deleteSsoAuthToken(Context context, Account account) {
		Log.d(TAG, "deleteAuthToken()");
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String whereClause = null;
			String whereArgs[] = null;
			if (account != null) {
				whereClause = AUTHTOKENS_ACCOUNTS_NAME + "= ?";
				whereArgs = new String[] { account.name };
			}
			db.delete(TABLE_AUTHTOKENS_SSO, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}

		return;
	}

	/**
	 * Returns every stored name in _id order, with no filter on type, or null rather than an empty
	 * array when the table is empty.
	 */
	static String[] getAccounts(Context context) {
		DatabaseHelper openHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getWritableDatabase();
			String columns[] = { ACCOUNTS_NAME };
			cursor = db.query(TABLE_ACCOUNTS, columns, null, null, null, null,
					ACCOUNTS_ID);
			int count = cursor.getCount();
			Log.d(TAG, "getAccounts : count == " + count);

			if (count == 0)
				return null;

			String usernames[] = new String[cursor.getCount()];
			int i = 0;
			// A do-while is used because count was already checked to be non-zero, so the first
			// row exists.
			cursor.moveToFirst();
			do {
				String username = cursor.getString(cursor
						.getColumnIndex(ACCOUNTS_NAME));
				usernames[i] = username;
				i++;
			} while (cursor.moveToNext());
			return usernames;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
			openHelper.close();
		}

	}

	/**
	 * Inserts or updates the extras value for key on a stored account. It returns silently for a
	 * null name or an unknown account, and in that case the transaction ends without the success
	 * mark.
	 */
	static void setUserData(Context context, String key, String value,
			String accountName) {
		if (accountName == null) {
			Log.w(TAG, "getUserData : accountName is null!");
			return;
		}
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// The transaction begins inside try, so finally can end it on every path, including
			// the early returns.
			db.beginTransaction();
			long accountId = getAccountIdLocked(db, accountName);
			if (accountId < 0) {
				return;
			}

			long extrasId = getExtrasIdLocked(db, accountId, key);
			if (extrasId < 0) {
				long insertedId = insertExtraLocked(db, accountId, key, value);
				if (insertedId < 0) {
					return;
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(EXTRAS_VALUE, value);
				// extrasId came from the database as a long, so it is concatenated into the where
				// clause.
				db.update(TABLE_EXTRAS, values, "_id=" + extrasId, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
	}

	/**
	 * Returns the extras value for key on the named account of the fixed type, or null when the
	 * name is null or no row matches.
	 */
	static String getUserData(Context context, String key, String accountName) {
		String value = null;
		if (accountName == null) {
			Log.w(TAG, "getUserData : accountName is null!");
			return null;
		}
		final DatabaseHelper openHelper = new DatabaseHelper(context);
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_EXTRAS, COLUMNS_EXTRAS_KEY_AND_VALUE,
				SELECTION_USERDATA_BY_ACCOUNT, new String[] { key,
						accountName, "com.lenovo.lsf.account" }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				// Index 1 is value because COLUMNS_EXTRAS_KEY_AND_VALUE lists key first.
				value = cursor.getString(1);
			}
		} finally {
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * Inserts or updates a meta entry under the exact key, with no count limit such as
	 * catcheUserId applies. Failures are printed and rolled back.
	 */
	static void setCommenData(Context context, String key, String value) {
		DatabaseHelper openHelper = new DatabaseHelper(context);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String existingKey = getMetaKeyLocked(db, key);
			if (existingKey == null) {
				Log.i("DataTrace", "insert value:" + value);
				ContentValues values = new ContentValues();
				values.put(META_KEY, key);
				values.put(META_VALUE, value);
				db.insert(TABLE_META, null, values);
				Log.i("DataTrace", "value:" + value);
			} else {
				Log.i("DataTrace", "update value:" + value);
				ContentValues values = new ContentValues();
				values.put(META_VALUE, value);
				db.update(TABLE_META, values, META_KEY + " = ?",
						new String[] { key });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			openHelper.close();
		}
	}

	/**
	 * Reads a meta value by exact key, so it also returns entries written by catcheUserId and
	 * catcheLocation when given their full keys; null when absent.
	 */
	static String getCommenData(Context context, String key) {
		String value = null;
		Log.d(TAG, "HHHH getCommenData key = " + key);
		DatabaseHelper openHelper = new DatabaseHelper(context);
		Log.d(TAG, "HHHH openHelper = " + openHelper);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_META, new String[] { META_VALUE },
				META_KEY + " = ?", new String[] { key }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			Log.d(TAG, "HHHH getCommenData value = " + value);
			cursor.close();
			db.close();
			openHelper.close();
		}
		return value;
	}

	/**
	 * Helpers named Locked use the caller's open database and transaction and never close it. This
	 * one returns the new row id, or -1 on failure, for example a duplicate (accounts_id,key).
	 */
	private static long insertExtraLocked(SQLiteDatabase db, long accountId,
			String key, String value) {
		ContentValues values = new ContentValues();
		values.put(EXTRAS_KEY, key);
		values.put(EXTRAS_ACCOUNTS_ID, accountId);
		values.put(EXTRAS_VALUE, value);
		return db.insert(TABLE_EXTRAS, EXTRAS_KEY, values);
	}

	/**
	 * Looks up the _id for the name with the fixed account type; -1 means absent, and callers test
	 * for a negative value.
	 */
	private static long getAccountIdLocked(SQLiteDatabase db, String accountName) {
		Cursor cursor = db
				.query(TABLE_ACCOUNTS, new String[] { ACCOUNTS_ID },
						ACCOUNTS_NAME + "=? AND " + ACCOUNTS_TYPE + "=?",
						new String[] { accountName, "com.lenovo.lsf.account" }, null,
						null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the extras row id for (accountId,key), or -1, which tells setUserData to insert
	 * rather than update.
	 */
	private static long getExtrasIdLocked(SQLiteDatabase db, long accountId,
			String key) {
		Cursor cursor = db.query(TABLE_EXTRAS, new String[] { EXTRAS_ID },
				EXTRAS_ACCOUNTS_ID + "=" + accountId + " AND " + EXTRAS_KEY
						+ "=?", new String[] { key }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the key itself when present and null otherwise, so callers use it only as an
	 * existence test.
	 */
	private static String getMetaKeyLocked(SQLiteDatabase db, String key) {
		Cursor cursor = db.query(TABLE_META, new String[] { META_KEY }, META_KEY
				+ "= ?", new String[] { key }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Each instance uses the same accounts.db file at version 4; callers make a new one per call
	 * and close it when done.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			synchronized (LenovoIDSdkInnerDataCatche.class) {
				return super.getWritableDatabase();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file does not exist yet. It creates the five tables, whose UNIQUE
			// constraints back the one-row assumptions in the lookups, and then the deletion
			// trigger.
			db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ACCOUNTS_NAME + " TEXT NOT NULL, " + ACCOUNTS_TYPE
					+ " TEXT NOT NULL, " + ACCOUNTS_PASSWORD + " TEXT, "
					+ "UNIQUE(" + ACCOUNTS_NAME + "," + ACCOUNTS_TYPE
					+ "))");

			db.execSQL("CREATE TABLE " + TABLE_AUTHTOKENS + " ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ AUTHTOKENS_ACCOUNTS_ID + " INTEGER NOT NULL, "
					+ AUTHTOKENS_TYPE + " TEXT NOT NULL, "
					+ AUTHTOKENS_AUTHTOKEN + " TEXT, "
					+ AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "
					+ AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, " + " UNIQUE ("
					+ AUTHTOKENS_ACCOUNTS_ID + "," + AUTHTOKENS_TYPE + "))");

			// This table is not covered by the accounts trigger; its rows go only through the two
			// SSO delete methods.
			db.execSQL("CREATE TABLE " + TABLE_AUTHTOKENS_SSO + " ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ AUTHTOKENS_ACCOUNTS_NAME + " TEXT NOT NULL, "
					+ AUTHTOKENS_TYPE + " TEXT NOT NULL, "
					+ AUTHTOKENS_AUTHTOKEN + " TEXT, "
					+ AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "
					+ AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, " + " UNIQUE ("
					+ AUTHTOKENS_ACCOUNTS_NAME + "," + AUTHTOKENS_TYPE + "))");

			db.execSQL("CREATE TABLE " + TABLE_EXTRAS + " ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ EXTRAS_ACCOUNTS_ID + " INTEGER, " + EXTRAS_KEY
					+ " TEXT NOT NULL, " + EXTRAS_VALUE + " TEXT, "
					+ "UNIQUE(" + EXTRAS_ACCOUNTS_ID + "," + EXTRAS_KEY + "))");

			// key is the primary key, so each meta key holds one value and the upserts can match
			// on it exactly.
			db.execSQL("CREATE TABLE " + TABLE_META + " ("
					+ " key TEXT PRIMARY KEY NOT NULL, " + META_VALUE
					+ " TEXT)");

			createAccountsDeletionTrigger(db);
		}

		/**
		 * When an accounts row is deleted, the trigger deletes the authtokens and extras rows
		 * whose accounts_id equals that row's old _id.
		 */
		private void createAccountsDeletionTrigger(SQLiteDatabase db) {
			db.execSQL(""
					+ " CREATE TRIGGER accountsDelete DELETE ON " + TABLE_ACCOUNTS
					+ " BEGIN"
					+ "   DELETE FROM " + TABLE_AUTHTOKENS
					+ "     WHERE " + AUTHTOKENS_ACCOUNTS_ID + "=OLD." + ACCOUNTS_ID
					+ " ;"
					+ "   DELETE FROM " + TABLE_EXTRAS
					+ "     WHERE " + EXTRAS_ACCOUNTS_ID + "=OLD." + ACCOUNTS_ID
					+ " ;" + " END");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e(TAG, "upgrade from version " + oldVersion + " to version "
					+ newVersion);

			if (oldVersion == 1) {
				oldVersion++;
			}

			if (oldVersion == 2) {
				// The trigger is dropped first because CREATE TRIGGER fails when one of that name
				// already exists.
				db.execSQL("DROP TRIGGER accountsDelete");
				createAccountsDeletionTrigger(db);
				oldVersion++;
			}

			if (oldVersion == 3) {
				// Rewrites accounts rows from one legacy type value to another in place.
				db.execSQL("UPDATE accounts SET type = 'com.google' WHERE "
						+ "type == 'com.google.GAIA'");
				oldVersion++;
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// Logs only when verbose logging is enabled for this tag.
			if (Log.isLoggable(TAG, Log.VERBOSE))
				Log.v(TAG, "opened database " + DATABASE_NAME);
		}
	}
}
