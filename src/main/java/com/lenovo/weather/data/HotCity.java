package com.lenovo.weather.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Row model for the HotCity table: the grid of popular cities on the city screen. The rows are
 * copied from PresetCity (which WeatherProvider creates first) for the names in HOT_CITY_NAMES, in
 * that order.
 */
public class HotCity implements BaseColumns {

    public static final String TABLE_NAME = "HotCity";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    public static final String SERVER_ID = "serverId";
    public static final String CITY_NAME = "cityName";
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
    public static final String TIME_ZONE = "timeZone";

    static final String[] HOT_CITY_NAMES = { "北京", "上海", "广州", "深圳", "天津", "重庆",
            "杭州", "南京", "武汉", "成都", "西安", "沈阳", "哈尔滨", "长沙", "郑州", "厦门" };

    private long mId;
    private String mCityServerId;
    private String mCityName;
    private String mCityNameLanguage;
    private int mTimeZone;

    public HotCity() {
    }

    public HotCity(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor.getColumnIndex(CITY_NAME_LANGUAGE));
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
    }

    public long getmId() {
        return mId;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }

    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + SERVER_ID + " TEXT,"
            + CITY_NAME + " TEXT,"
            + CITY_NAME_LANGUAGE + " TEXT,"
            + TIME_ZONE + " INTEGER"
            + ");";

    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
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

    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }
}
