/*
 * Defines the SQLite table for cities the user has added, and maps one row to and from an object.
 * createTable and onUpgrade build the schema, and addProjectionMap exposes each column under its
 * own name. toContentValues writes every column except _ID, so the database assigns the id on
 * insert. The Cursor constructor reads every column back, including the generated id.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.utlis.Logging;

import java.util.HashMap;

/**
 * 添加的城市 对应表
 *
 */
public class AddedCity implements BaseColumns {

    public static final String TABLE_NAME = "AddedCity";

    public static final String SERVER_ID = "serverId";

    public static final String CITY_NAME = "cityName";

    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";

    public static final String TYPE = "type";

    public static final String IS_LOCATION ="isLocation";

    public static final String TIME_ZONE = "timeZone";

    /**
     * Ascending _ID gives the order in which cities were inserted.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    /* 本地城市 */
    public static final int TYPE_LOCALITY_CITY = 0;

    /* 默认 非本地城市 */
    public static final int TYPE_DEFAULT_CITY = 1;

    /* 用户添加城市 */
    public static final int TYPE_USUAL_CITY = 2;

    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," +
                    SERVER_ID + " TEXT," +
                    CITY_NAME + " TEXT," +
                    CITY_NAME_LANGUAGE + " TEXT," +
                    TYPE + " INTEGER," +
                    IS_LOCATION + " INTEGER," +
                    TIME_ZONE + " INTEGER"+");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Only an old version of 1 is handled, by dropping and recreating the table, which discards
     * every stored city; upgrades from any other version leave the table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logging.d("onUpgrade oldVersion="+oldVersion);
        Logging.d("onUpgrade newVersion="+newVersion);
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + AddedCity.TABLE_NAME);
                createTable(db);
                break;
        }
    }

    /**
     * Each column maps to itself, so a query can name these columns directly and the provider can
     * reject others.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID );
        projectionMa.put(SERVER_ID, SERVER_ID );
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TYPE, TYPE);
        projectionMa.put(IS_LOCATION, IS_LOCATION);
        projectionMa.put(TIME_ZONE,TIME_ZONE);
    }

    /**
     * Holds the row's _ID; it is set only by restore, and no setter exists.
     */
    private long mId;

    /* 城市id */
    private String mCityServerId;

    /* 城市名称 */
    private String mCityName;

    /* 城市名称 和语言有关*/
    private String mCityNameLanguage;

    /* 此城市 类型 */
    private int mType;

    /* 此城市id 是否为定位城市 */
    private boolean mIsLocation;

    /* The time zone  */
    private int mTimeZone;

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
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

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public boolean ismIsLocation() {
        return mIsLocation;
    }

    public void setmIsLocation(boolean mIsLocation) {
        this.mIsLocation = mIsLocation;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, mCityServerId);
        values.put(CITY_NAME, mCityName);
        values.put(CITY_NAME_LANGUAGE, mCityNameLanguage);
        values.put(TYPE, mType);
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        int isLocation = mIsLocation ? 1 : 0;
        values.put(IS_LOCATION, isLocation);
        values.put(TIME_ZONE,mTimeZone);
        return values;
    }

    private void restore(Cursor cursor) {
        // getColumnIndex must find each column, so the cursor has to come from a query that
        // projects all of them, for example with a null projection.
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor.getColumnIndex(CITY_NAME_LANGUAGE));
        mType = cursor.getInt(cursor.getColumnIndex(TYPE));
        int isLocation = cursor.getInt(cursor.getColumnIndex(IS_LOCATION));
        // Only a stored 1 reads back as true; any other value, including a NULL read as 0, gives
        // false.
        mIsLocation = isLocation == 1 ? true : false;
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
    }

    public AddedCity(Cursor cursor) {
        restore(cursor);
    }

    public AddedCity() {
        super();


    }
}
