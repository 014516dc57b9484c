/*
 * Defines the SQLite database file, its one table of suggested keywords and that table's column
 * names, and creates the table when the database is first opened; version 1 has no upgrade steps.
 */
package com.zendalia.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HjSQLHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "hjsug.db";
    public static final String TABLE = "sugkeywords";

    public static final String KEYWORD = "keyword";
    public static final String SEARCHID = "se_id";
    public static final String KEYWEIGHT = "key_weight";

    private final static int DATABASE_VERSION = 1;

    public HjSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the create statement: an autoincrement _id key, a keyword text column that is
        // unique and not null, a non-null search-id text column and an integer weight column, so a
        // second row with the same keyword violates the unique constraint.
        StringBuilder crtbStringBuilder = new StringBuilder();
        crtbStringBuilder.append("create table if not exists ");
        crtbStringBuilder.append(TABLE);
        crtbStringBuilder.append("( _id integer primary key autoincrement, ");

        crtbStringBuilder.append(KEYWORD);
        crtbStringBuilder
                .append(" text unique not null , ");

        crtbStringBuilder.append(SEARCHID);
        crtbStringBuilder
                .append(" text not null , ");

        crtbStringBuilder.append(KEYWEIGHT);
        crtbStringBuilder.append(" integer );");
        db.execSQL(crtbStringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
