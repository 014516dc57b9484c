package com.lenovo.weather.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row model for the HotCity table: the grid of popular cities on the city screen. The rows are
 * copied from PresetCity (which WeatherProvider creates first) for the names in HOT_CITY_NAMES, in
 * that order.
 */
public class HotCity extends SmartPresetCity {

    public static final String TABLE_NAME = "HotCity";

    static final String[] HOT_CITY_NAMES = { "北京", "上海", "广州", "深圳", "天津", "重庆",
            "杭州", "南京", "武汉", "成都", "西安", "沈阳", "哈尔滨", "长沙", "郑州", "厦门" };

    public HotCity() {
    }

    public HotCity(Cursor cursor) {
        super(cursor);
    }

    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(PresetCity.createTableSql(TABLE_NAME));
        for (String name : HOT_CITY_NAMES) {
            db.execSQL("INSERT INTO " + TABLE_NAME + " (" + SERVER_ID + "," + CITY_NAME + ","
                    + CITY_NAME_LANGUAGE + "," + TIME_ZONE + ") SELECT " + SERVER_ID + ","
                    + CITY_NAME + "," + CITY_NAME_LANGUAGE + "," + TIME_ZONE + " FROM "
                    + PresetCity.TABLE_NAME + " WHERE " + CITY_NAME + "=? LIMIT 1",
                    new Object[] { name });
        }
    }

    /**
     * Rebuilt (and refilled from PresetCity) below version 6, like PresetCity.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldv, int newv) {
        if (oldv < 6) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(context, db);
        }
    }
}
