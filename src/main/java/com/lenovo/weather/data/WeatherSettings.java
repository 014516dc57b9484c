package com.lenovo.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The WeatherSettings table of the store: named setting values (key, value). The app keeps its
 * settings in WeatherConfig's preferences; the table is there for the provider's weatherSettings
 * path.
 */
public class WeatherSettings implements BaseColumns {

    public static final String TABLE_NAME = "WeatherSettings";

    public static final String KEY = "key";
    public static final String VALUE = "value";

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + KEY + " TEXT UNIQUE,"
            + VALUE + " TEXT"
            + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        db.execSQL("CREATE TABLE IF NOT EXISTS" + CREATE_TABLE.substring("CREATE TABLE".length()));
    }
}
