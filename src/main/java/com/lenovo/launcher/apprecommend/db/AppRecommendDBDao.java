/*
 * Wraps one writable SQLite database behind a single static instance that init creates and onClose
 * tears down; getInstance only hands it out and can repair the helper's column indexes. Instance
 * methods are synchronized on that object, and most of them fetch the shared db field first, doing
 * nothing or returning null, -1 or 0 when it is missing. Batch inserts and deletes run inside one
 * transaction each. checkDeleteDbData and checkTotalsCountsDbData trim the change table by wiping
 * it and re-inserting the newest rows. Most failures are caught and logged instead of thrown.
 */
package com.lenovo.launcher.apprecommend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.apprecommend.constvalue.AppRecommendConst;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.List;

public class AppRecommendDBDao {
	private static final String TAG = AppRecommendDBDao.class.getSimpleName();
	/**
	 * Set only by init and cleared by onClose; null until init has run.
	 */
	private volatile static AppRecommendDBDao mDao = null;
	private static String DEFAULT_SORT_ORDER = "_id desc";
	public static String TABLE_NAME = "apprecommend";
	public static String TABLE2_NAME = "apprecommendchange";
	public static String TABLE3_NAME = "apprecommendaddapps";
	public static int TABLE3_NAME_MAX =100000;
	/**
	 * Trim limits for the change table: above 100 rows checkDeleteDbData keeps 10, and above 1000
	 * (10*100) checkTotalsCountsDbData keeps 100.
	 */
	public static int TABLE2_DELETE_DELIVE_ITEMSMAX =10;
	public static int TABLE2_DELETE_ITEMSMAX =100;
	public static int TABLE2_INSTALL_MAX = 10*100;
	public static int TABLE2_INSTALL_ITEMSMAX = 100;
	private SQLiteDatabase db = null;
	private AppRecommendDBOpenHelper helper = null;

	private AppRecommendDBDao(Context context) {
		// A failure while opening is only logged, leaving db null, so the methods that check db
		// then return their empty results.
		try {
			helper = AppRecommendDBOpenHelper.getInstance(context);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			LogUtil.e(TAG, LogUtil.getLineInfo() + "AppRecommendDBDao e=", e);
		}
	}

	/**
	 * Does not create the instance, so it returns null until init has been called; when an
	 * instance exists but any of the helper's three name-column indexes is still negative, it has
	 * the helper compute them first.
	 */
	public synchronized static AppRecommendDBDao getInstance() {
		final AppRecommendDBDao temp = mDao;
		if (temp != null && (AppRecommendDBOpenHelper.pnameindex<0 || AppRecommendDBOpenHelper.pname2index<0|| AppRecommendDBOpenHelper.pname3index <0)){
			mDao.createTableColnumIndexs();
		}
		return mDao;
	}

	/**
	 * Creates the instance once and returns it; later calls ignore their context. The method
	 * already holds the class lock, so the inner synchronized block on the same class just
	 * re-enters it.
	 */
	public synchronized static AppRecommendDBDao init(Context context) {
		//First barrier
		if (mDao == null) {
			synchronized (AppRecommendDBDao.class)
			{
				//Second barrier
				if (mDao == null) {
					AppRecommendDBDao temp = null;
					temp = new AppRecommendDBDao(context);
					//Write barrier
					mDao = temp;
				}
			}
		}
		return mDao;
	}

	/**
	 * Closes the helper and the database and clears the static instance, so the next init builds a
	 * new object; any reference still held to this one keeps a null db.
	 */
	public synchronized void onClose() {
		db = getDatabase();
		if (db != null) {
			if (helper != null) {
				helper.close();
			}
			helper = null;
			if (db.isOpen()) {
				db.close();
			}
		}
		db = null;
		mDao = null;
	}

	/**
	 * These three call db directly with no null check, so they need an opened database, and each
	 * begin must be paired with an end.
	 */
	public synchronized void dbBeginTransaction() {
		db.beginTransaction();
	}

	public synchronized void dbSetTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public synchronized void dbEndTransaction() {
		db.endTransaction();
	}

	private SQLiteDatabase getDatabase() {
		return (db == null) ? null : db;
	}

	// 添加 添加应用
	public synchronized void insert(final List<AppRecommendModel> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		db = getDatabase();
		if (db != null) {
			final int len = infos.size();
			// All rows share one transaction: if any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back the whole batch.
			try {
				db.beginTransaction();
				AppRecommendModel info = null;
				for (int i = 0; i < len; i++) {
					info = infos.get(i);
					// The "" prefix stores a null field as the text "null"; the five bound values
					// must match the helper's column and placeholder strings in count and order.
					db.execSQL(
						"INSERT INTO " + TABLE_NAME + "(" + AppRecommendDBOpenHelper.TableColumnString
								+ ") VALUES" + AppRecommendDBOpenHelper.TableColumnvaule,
						new Object[] {
								"" + info.getAppname(),
								"" + info.getPname(),
								"" + info.getIconurl(),
								"" + info.getDescription(),
								"" + info.getDownloadurl(),
						});
				}
				db.setTransactionSuccessful();
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			} finally {
				db.endTransaction();
			}
		}
	}

	
	/**
	 * Each name gets its own addtime stamp from the current clock. Rows go through
	 * insert(ContentValues, String), which catches its own errors and returns -1, so a failed row
	 * stops neither the loop nor the commit.
	 */
	public synchronized void insert3(final List<String> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		db = getDatabase();
		if (db != null) {
			final int len = infos.size();
			try {
				db.beginTransaction();
				String packageName = null;
				// One ContentValues is reused and cleared each pass so no key carries over from
				// the previous name.
				final ContentValues values = new ContentValues();
				for (int i = 0; i < len; i++) {
					packageName = infos.get(i);
					values.clear();
					values.put("pname", packageName);
					values.put("addtime", AppRecommendConst.getSysTemCurrentDateTime());
					insert(values, TABLE3_NAME);
				}
				db.setTransactionSuccessful();
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			} finally {
				db.endTransaction();
			}
		}
	}
	
	// 安装了以后应用改变的相关数据统计
	public synchronized void insert(final AppRecommendChangeModel info) {
		if (info == null) {
			return;
		}
		db = getDatabase();
		if (db != null) {
			try {
				// Writes eight bound values in the order of the helper's table-2 column string; a
				// null field becomes the text "null", which the trim queries below sort on.
				db.execSQL(
					"INSERT INTO " + TABLE2_NAME + "(" + AppRecommendDBOpenHelper.Table2ColumnString
							+ ") VALUES" + AppRecommendDBOpenHelper.Table2Columnvaule, new Object[] {
							"" + info.getPname(), // pname
							"" + info.getRecommendtime(),
							"" + info.getInstalledtime(),
							"" + info.getDeletetime(),
							"" + info.getLastclicktime(),
							"" + info.getIsrecommend(), // isrecommend
							"" + info.getAppmd5(), // appmd5
							"" + info.getClickcounts(),
					});
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			}
		}
	}

	/**
	 * Returns null when the database is missing or the query throws; the caller owns any returned
	 * cursor and must close it.
	 */
	public synchronized Cursor rawQuery(final String sql, final String[] selectionArgs) {
		Cursor cusor = null;
		db = getDatabase();
		if (db != null) {
			try {
				cusor = db.rawQuery(sql, selectionArgs);
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			}
		}
		return cusor;
	}

	// Keeps only the most recently deleted rows once the table grows too large
	public synchronized void checkDeleteDbData() {
		Cursor c = null;
		AppRecommendChangeModel info = null;
		db = getDatabase();
		if (db != null) {
			try {
				// IS 'null' gives 0 for real times and 1 for the stored text "null", so rows with
				// no delete time sort last; if times are stored in the "yyyy-MM-dd HH:mm:ss" form,
				// descending text order is newest first.
				c = db.rawQuery("select * from " + AppRecommendDBDao.TABLE2_NAME + " ORDER BY deletetime IS 'null', deletetime desc", null);
				if (c != null) {
					LogUtil.d(TAG, LogUtil.getLineInfo() + "checkDeleteDbData getCount=" + c.getCount());
					// Example: with 150 rows the table is emptied and the first 10 rows of this
					// cursor are inserted again; with 100 or fewer nothing changes.
					if (c.getCount() > AppRecommendDBDao.TABLE2_DELETE_ITEMSMAX) {
						long counts = 0;
						// deleteAll throws on SQL failure; the catch below logs it and finally
						// still closes the cursor.
						AppRecommendDBDao.this.deleteAll(TABLE2_NAME);
						while (c.moveToNext()) {
							if (counts >= TABLE2_DELETE_DELIVE_ITEMSMAX) {
								break;
							}
							counts++;
							// Builds the model from the row that moveToNext has just made current.
							info = new AppRecommendChangeModel(c);
							LogUtil.d(TAG, LogUtil.getLineInfo() + "checkDeleteDbData name=" + info.getPname() + ";deletetime=" + info.getDeletetime());
							AppRecommendDBDao.this.insert(info);
						}
					}
				}
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	// Keeps only the most recently installed rows once the table grows too large
	public synchronized void checkTotalsCountsDbData() {
		Cursor c = null;
		AppRecommendChangeModel info = null;
		db = getDatabase();
		if (db != null) {
			try {
				// Same sort scheme as checkDeleteDbData, applied to installedtime.
				c = db.rawQuery("select * from " + AppRecommendDBDao.TABLE2_NAME + " ORDER BY installedtime IS 'null', installedtime desc", null);
				if (c != null) {
					LogUtil.d(TAG, LogUtil.getLineInfo() + "checkTotalsCountsDbData getCount=" + c.getCount());
					// Example: at 1001 rows, above 10*100 = 1000, the table is wiped and the first
					// 100 rows of this cursor come back; at exactly 1000 rows nothing is touched.
					if (c.getCount() > AppRecommendDBDao.TABLE2_INSTALL_MAX) {
						long counts = 0;
						AppRecommendDBDao.this.deleteAll(TABLE2_NAME);
						while (c.moveToNext()) {
							if (counts>=TABLE2_INSTALL_ITEMSMAX) {
								break;
							}
							counts++;
							info = new AppRecommendChangeModel(c);
							LogUtil.d(TAG, LogUtil.getLineInfo() + "checkTotalsCountsDbData name=" + info.getPname() + ";installedtime=" + info.getInstalledtime());
							AppRecommendDBDao.this.insert(info);
						}
					}
				}
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Returns the new row id, or -1 when the database is missing, when SQLiteDatabase.insert
	 * reports failure, or when it throws.
	 */
	public synchronized long insert(final ContentValues values, final String table_name) {
		long id = -1;
		db = getDatabase();
		if (db == null) {
			return -1;
		}
		try {
			id = db.insert(table_name, null, values);
		} catch (final Exception ex) {
			ex.printStackTrace();
			LogUtil.e(TAG, LogUtil.getLineInfo() + "insert e=" + ex.toString());
		}
		return id;
	}

	/**
	 * Returns the deleted row count, or 0 when the database is missing or the delete throws; only
	 * the first where argument is logged, and only when whereArgs is non-null.
	 */
	public synchronized int delete(final String table_name, final String whereClause, final String[] whereArgs) {
		int counts = 0;
		db = getDatabase();
		if (db != null) {
			try {
				counts = db.delete(table_name, whereClause, whereArgs);
				if (whereArgs != null) {
					LogUtil.d(TAG, LogUtil.getLineInfo() + "delete counts=" + counts + ";whereArgs=" + whereArgs[0] + ";table_name=" + table_name);
				}

			} catch (final Exception ex) {
				ex.printStackTrace();
				LogUtil.e(TAG, LogUtil.getLineInfo() + "delete e=" + ex.toString());
			}
		}
		return counts;
	}

	// 删除3的添加有效应用
	public synchronized void delete3(final List<String> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		db = getDatabase();
		if (db != null) {
			final int len = infos.size();
			// All deletions share one transaction and one reused argument array; delete catches
			// its own errors, so a failed name is skipped and the rest still commit.
			try {
				db.beginTransaction();
				String packageName = null;
				final String[] whereArgs = new String[1];
				for (int i = 0; i < len; i++) {
					packageName = infos.get(i);
					whereArgs[0] = packageName;
					delete(TABLE3_NAME, "pname=?", whereArgs);
				}
				db.setTransactionSuccessful();
			} catch (final Exception e) {
				LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * Empties the table outside any try block, so SQL errors reach the caller, then runs
	 * createTable so the helper's create step runs on the same database.
	 */
	public synchronized void deleteAll(final String table_name) {
		LogUtil.d(TAG, LogUtil.getLineInfo() + "deleteAll table_name=" + table_name);
		db = getDatabase();
		if (db != null) {
			db.execSQL("DELETE FROM " + table_name);
			this.createTable();
		}
	}

	/**
	 * Uses the helper's no-argument getInstance and does nothing when that returns null or the
	 * database is missing.
	 */
	public synchronized void createTable() {
		db = getDatabase();
		if (db != null) {
			final AppRecommendDBOpenHelper h = AppRecommendDBOpenHelper.getInstance();
			if (h != null) {
				h.onCreateTable(db);
			}
		}
	}

	/**
	 * Called from getInstance when the helper's column indexes are still negative; does nothing
	 * without a database or helper.
	 */
	public synchronized void createTableColnumIndexs() {
		db = getDatabase();
		if (db != null) {
			final AppRecommendDBOpenHelper h = AppRecommendDBOpenHelper.getInstance();
			if (h != null) {
				h.onCreateTableIndexs(db);
			}
		}
	}

	/**
	 * Returns the number of rows changed, or 0 when the database is missing or the update throws.
	 */
	public synchronized int update(final String table_name, final ContentValues values, final String whereClause, final String[] whereArgs) {
		int counts = 0;
		db = getDatabase();
		if (db == null) {
			return 0;
		}
		try {
			counts = db.update(table_name, values, whereClause, whereArgs);
			LogUtil.e(TAG, LogUtil.getLineInfo() + "counts=" + counts);
		} catch (final Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, LogUtil.getLineInfo() + "e=" + e.toString());
		}
		return counts;
	}

	/**
	 * Queries the given table, ordering by _id descending when no sort order is given.
	 * 
	 * @return a Cursor or null.
	 */
	public synchronized Cursor query(final String table_name, final String[] columns, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor cusor = null;
		db = getDatabase();
		if (db == null) {
			return null;
		}
		final String orderBy;
		if (sortOrder == null) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		// Group-by and having are left null; an exception leaves the cursor null, and the caller
		// must close any cursor returned.
		try {
			cusor = db.query(table_name, columns, // projection
					selection, // selection,
					selectionArgs, // selectionArgs
					null, // group by
					null, // having
					orderBy);
		} catch (final Exception ex) {
			ex.printStackTrace();
			LogUtil.e(TAG, LogUtil.getLineInfo() + "query e=" + ex.toString());
		}

		return cusor;
	}
}
