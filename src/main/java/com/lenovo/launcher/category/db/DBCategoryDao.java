/*
 * Gives one shared data-access object over the two category tables created by
 * CategoryDBOpenHelper. initDBCategoryDao must run first: it builds the object, which takes the
 * helper's writable database and keeps it open, and until then getInstance returns null. Every
 * instance method is synchronized on that object and builds its SQL text from the column names
 * copied below, binding row values through ? placeholders. One group of methods inserts, deletes,
 * updates and lists the five-column class table; the other does the same for the two-column name
 * table. close shuts the helper and clears the instance, so initDBCategoryDao must run again
 * before further use.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.category.db.model.CategoryModel;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DBCategoryDao {
	
	private final String TAG = DBCategoryDao.class.getSimpleName();

	private static volatile DBCategoryDao mDao = null;

	private CategoryDBOpenHelper helper = null;

	private SQLiteDatabase db = null;
	
	/**
	 * Copied from CategoryDBOpenHelper once, when this class loads; later changes to the helper's
	 * fields do not reach these copies.
	 */
	public static String tablemodiycname = CategoryDBOpenHelper.cnametablename;
	public static String toringecname = CategoryDBOpenHelper.oringecname;
	public static String tnowcname = CategoryDBOpenHelper.nowcname;
	
	public static String tablename = CategoryDBOpenHelper.tablename;
	public static String pn = CategoryDBOpenHelper.pn;
	public static String version = CategoryDBOpenHelper.version;
	public static String syn = CategoryDBOpenHelper.syn;
	public static String time = CategoryDBOpenHelper.time;
	public static String blongclass = CategoryDBOpenHelper.blongclass;

	private DBCategoryDao(Context context) {
		helper = CategoryDBOpenHelper.getInstance(context);
		// Opening here runs the helper's onCreate or onUpgrade when needed, so the first
		// initDBCategoryDao call may do disk work.
		db = helper.getWritableDatabase();
	}

	public synchronized static void initDBCategoryDao(Context context) {
		// Once an instance exists, later calls do nothing and ignore their context.
		if (mDao == null) {
			synchronized (DBCategoryDao.class) {
				mDao = new DBCategoryDao(context);
			}
		}
	}

	public synchronized static DBCategoryDao getInstance() {
		return mDao;
	}

	public synchronized void close() {
		if (mDao != null) {
			// helper.close also clears the helper's shared instance, so a later initDBCategoryDao
			// opens a new helper and database.
			helper.close();
			mDao = null;
		}
	}

	public synchronized void insert(CategoryModel info) {
		if (info != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(tablename).append("(");
			sb.append(pn).append(", ");
			sb.append(version).append(", ");
			sb.append(syn).append(", ");
			sb.append(time).append(", ");
			sb.append(blongclass).append(") VALUES(?, ?, ?, ?, ?)");	

			// Each value is turned into a string with + "", so a null field is stored as the text
			// null; SQLite's INTEGER affinity turns numeric text such as "1" for the syn column
			// back into an integer.
			db.execSQL(sb.toString(), new Object[] { (info.getPn() + ""),
					(info.getVersion() + ""), (info.getSyn() + ""),
					(info.getTime() + ""), (info.getBlongclass() + "") });
		}
	}

	public synchronized void insert(List<CategoryModel> infos) {
		if (infos != null && infos.size() > 0) {
			int len = infos.size();
			// Each row is a separate statement with no enclosing transaction, so an exception on a
			// null element or a failed insert leaves the earlier rows in place.
			for (int i = 0; i < len; i++) {
				CategoryModel info = infos.get(i);
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO ").append(tablename).append("(");
				sb.append(pn).append(", ");
				sb.append(version).append(", ");
				sb.append(syn).append(", ");
				sb.append(time).append(", ");
				sb.append(blongclass).append(") VALUES(?, ?, ?, ?, ?)");	

				db.execSQL(sb.toString(), new Object[] { info.getPn() + "",
						info.getVersion() + "", info.getSyn() + "",
						info.getTime() + "", (info.getBlongclass() + "") });
			}
		}
	}
	
	public synchronized void delete(String key, String value) {
		if (key != null && value != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(tablename);
			// Only value is bound; key goes into the SQL text as a column name, so it must be one
			// of the table's columns.
			sb.append(" WHERE ").append(key).append("=?");
			db.execSQL(sb.toString(), new Object[] { value + "" });
		}
	}
	
	public synchronized void deleteAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(tablename);
		db.execSQL(sb.toString());
		
		// The table still exists after the DELETE, so this CREATE IF NOT EXISTS does nothing, and
		// the AUTOINCREMENT counter is not reset, so new _id values continue past the old highest.
		this.createTable();
	}

	/**
	 * Must match the class table schema in CategoryDBOpenHelper.onCreate.
	 */
	public synchronized void createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tablename).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(pn).append(" VARCHAR, ");
		sb.append(version).append(" VARCHAR, ");
		sb.append(syn).append(" INTEGER, ");
		sb.append(time).append(" VARCHAR, ");
		sb.append(blongclass).append(" VARCHAR)");
		db.execSQL(sb.toString());
	}

	public  synchronized void updateSyn(int synvalue, String pnstring) {
		// A null pnstring updates every row; for example updateSyn(1, null) sets syn to 1 in all
		// rows.
		if (pnstring != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(tablename);
			sb.append(" SET ").append(syn).append("=?");
			sb.append(" WHERE ").append(pn).append("=?");
			db.execSQL(sb.toString(), new Object[] {synvalue + "",pnstring });
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(tablename).append(" SET ");
			sb.append(syn).append("=?");
			db.execSQL(sb.toString(), new Object[] {synvalue + ""});
		}

	}
	
	public synchronized List<CategoryModel> queryAll() {
		// time is a VARCHAR column, so the sort compares text: "9" comes before "10" in descending
		// order.
		Cursor c = db.rawQuery("SELECT * FROM " + tablename + " order by "+time+" desc", null);
		if (c != null) {
			// Returns null rather than an empty list when the table has no rows, so callers must
			// check for null.
			if(c.getCount() <= 0){
				if (c != null) {
					c.close();
				}
				return null;
			}else{
				List<CategoryModel> categorys = new ArrayList<CategoryModel>();
				while (c.moveToNext()) {
					CategoryModel info = new CategoryModel(c);
					categorys.add(info);
				}
				c.close();
				return categorys;
			}
		}
		return null;
	}
	
	
	public synchronized HashMap<String, String> queryCateroryNameAll() {
		HashMap<String, String>info = null;
		Cursor c = db.rawQuery("SELECT * FROM " + tablemodiycname, null);
		if (c != null) {
			if(c.getCount() <= 0){
				if (c != null) {
					c.close();
				}
				return null;
			}else{
				info = new HashMap<String, String>();
				while(c.moveToNext()){
					// Columns are read by position, relying on _id at 0 followed by ocname and
					// ncname as created; a repeated ocname keeps the ncname of the last row read.
					String ocname = c.getString(1);
					String ncname = c.getString(2);
					info.put(ocname, ncname);
				}
				c.close();
			}
		}
		return info;
	}

	public synchronized void deleteCateroryNameAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(tablemodiycname);
		db.execSQL(sb.toString());

		this.createCateroryNameTable();
	}
	
	public synchronized void deleteCategoryName(String key, String value) {
		// Only the two name-table column names are accepted as key; anything else, including null,
		// is logged and ignored. A null value is bound as the text null.
		if (key != null && (key.equals(toringecname) || key.equals(tnowcname))) {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(tablemodiycname);
			sb.append(" WHERE ").append(key).append("=?");
			db.execSQL(sb.toString(), new Object[] { value + "" });
		}else{
			LogUtil.e(TAG, LogUtil.getLineInfo() + "deleteCategoryName key is error!!!");
		}
	}
	
	public synchronized void updateCategoryname(String mname, String nname) {
		if (mname != null && nname != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(tablemodiycname)
					.append(" SET ").append(tnowcname).append("=?")
					.append(" WHERE ").append(tnowcname).append("=?");
			// The first argument becomes the new ncname and the second selects rows by their
			// current ncname: updateCategoryname("A", "B") changes every row whose ncname is "B"
			// to "A".
			db.execSQL(sb.toString(), new Object[] { mname, nname });
		} else {
			LogUtil.e(TAG, LogUtil.getLineInfo() + "updateCategoryname mname or nname is null!!!");
		}
	}
	
	public synchronized void createCateroryNameTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tablemodiycname).append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(toringecname).append(" VARCHAR, ");
		sb.append(tnowcname).append(" VARCHAR)");
		
		db.execSQL(sb.toString());
	}
	
	/**
	 * Adds one row per map entry without checking existing rows, so saving the same ocname twice
	 * leaves two rows; deleteCateroryNameAll beforehand makes the map replace the whole set.
	 */
	public synchronized void cateroryNameInsert(HashMap<String, String> infos) {
		if (infos != null && infos.size() > 0) {
			Iterator<String> its = infos.keySet().iterator();
			while (its.hasNext()) {
				String ocname = its.next();
				String ncname = infos.get(ocname);
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO ").append(tablemodiycname).append("(");
				sb.append(toringecname).append(", ");
				sb.append(tnowcname).append(") VALUES(?, ?)");

				db.execSQL(sb.toString(), new Object[] { ocname, ncname });
			}
		}
	}
	
}
