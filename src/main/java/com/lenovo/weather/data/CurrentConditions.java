/*
 * Maps one row of the CurrentConditions SQLite table to a Java object and back. A row is read
 * through the Cursor constructor, which calls restore, and written through toContentValues.
 * createTable, onUpgrade and addProjectionMap supply the schema, its migration and a
 * column-to-itself projection map, all built from the same name constants. Alarm and air data are
 * kept as raw strings and are parsed only when their getters are called.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentConditions implements BaseColumns {

    /**
     * The column name constants below are shared by the schema, the ContentValues keys, restore
     * and the projection map, so renaming one changes all four.
     */
    public static final String        TABLE_NAME      = "CurrentConditions";

    public static final String        DEFAULT_SORT_ORDER = "_id ASC";

    public static final String        CITY_SERVER_ID  = "cityServerId";
    public static final String        EPOCH_DATE      = "epochDate";
    public static final String        TEMPERATURE     = "Temperature";

    public static final String        HUMIDITY        = "Humidity";
    public static final String        WIND_DIRECTION  = "windDirection";
    public static final String        WIND_POWER      = "windPower";

    public static final String        WEATHER_ID      = "weatherId";
    public static final String        WEATHER_NAME    = "weatherName";
    public static final String        PRECIPITATION   = "precipitation";

    public static final String        ALARM_INFO      = "alarmInfo";
    public static final String        AIR_INFO        = "airInfo";

    /**
     * Row id, set only by restore from the _ID column; objects built with the no-argument
     * constructor leave it at 0.
     */
    private long mId;

    private String mCityServerId;
    private long   mEpochDate;
    private int    mTemperature;

    private int    mHumidity;
    private String mWindDirection;
    private String mWindPower;

    private int    mWeatherID;
    private String mWeatherName;
    private int    mPrecipitation;

    /**
     * Raw JSON text as stored in the ALARM_INFO column; getmAlarmInfo parses it again on every
     * call.
     */
    private String mAlarmInfo;
    /**
     * Raw text of the AIR_INFO column, handed unparsed to AirInfo by getmAirInfo.
     */
    private String mAirInfo;

    public long getmId() {
        return mId;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }

    public long getmEpochDate() {
        return mEpochDate;
    }

    public void setmEpochDate(long mEpochDate) {
        this.mEpochDate = mEpochDate;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getmHumidity() {
        return mHumidity;
    }

    public void setmHumidity(int mHumidity) {
        this.mHumidity = mHumidity;
    }

    public String getmWindDirection() {
        return mWindDirection;
    }

    public void setmWindDirection(String mWindDirection) {
        this.mWindDirection = mWindDirection;
    }

    public String getmWindPower() {
        return mWindPower;
    }

    public void setmWindPower(String mWindPower) {
        this.mWindPower = mWindPower;
    }

    public int getmWeatherID() {
        return mWeatherID;
    }

    public void setmWeatherID(int mWeatherID) {
        this.mWeatherID = mWeatherID;
    }

    public String getmWeatherName() {
        return mWeatherName;
    }

    public void setmWeatherName(String mWeatherName) {
        this.mWeatherName = mWeatherName;
    }

    public int getmPrecipitation() {
        return mPrecipitation;
    }

    public void setmPrecipitation(int mPrecipitation) {
        this.mPrecipitation = mPrecipitation;
    }

    /**
     * Parses mAlarmInfo as a JSON object and wraps each element of its "w" array in an AlarmInfo,
     * building a new list on each call. A null string or a missing "w" key gives an empty list. On
     * a JSONException the error is logged and the list holds only the elements added before the
     * failure.
     */
    public List<AlarmInfo> getmAlarmInfo() {
        List<AlarmInfo> results = new ArrayList<>();
        try {
            if (mAlarmInfo != null) {
                JSONObject json = new JSONObject(mAlarmInfo);

                if (json.has("w")) {
                    JSONArray array = json.getJSONArray("w");
                    for (int i = 0; i < array.length(); i++) {
                        results.add(new AlarmInfo(array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            Logging.e(e.toString());
        }
        return results;
    }

    public void setmAlarmInfo(String mAlarmInfo) {
        this.mAlarmInfo = mAlarmInfo;
    }

    public AirInfo getmAirInfo() {
        // Builds a new AirInfo from the raw string on every call, passing null through when no air
        // data was stored.
        return new AirInfo(mAirInfo);
    }

    public void setmAirInfo(String mAirInfo) {
        this.mAirInfo = mAirInfo;
    }

    public CurrentConditions(Cursor cursor) {
        restore(cursor);
    }

    public CurrentConditions() {
    }

    /**
     * Leaves out _ID, so an insert lets SQLite assign the INTEGER PRIMARY KEY. Every other field
     * is written, and null strings are stored as NULL.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CurrentConditions.CITY_SERVER_ID, this.mCityServerId);
        values.put(CurrentConditions.EPOCH_DATE, this.mEpochDate);

        values.put(CurrentConditions.TEMPERATURE, this.mTemperature);

        values.put(CurrentConditions.HUMIDITY, this.mHumidity);
        values.put(CurrentConditions.WIND_DIRECTION, this.mWindDirection);
        values.put(CurrentConditions.WIND_POWER, this.mWindPower);

        values.put(CurrentConditions.WEATHER_ID, this.mWeatherID);
        values.put(CurrentConditions.WEATHER_NAME, this.mWeatherName);
        values.put(CurrentConditions.PRECIPITATION, this.mPrecipitation);

        values.put(CurrentConditions.ALARM_INFO, this.mAlarmInfo);
        values.put(CurrentConditions.AIR_INFO, this.mAirInfo);
        return values;
    }

    /**
     * The cursor must be positioned on a row and must contain _ID, CITY_SERVER_ID, EPOCH_DATE and
     * TEMPERATURE.
     */
    private void restore(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(CITY_SERVER_ID));
        mEpochDate = cursor.getLong(cursor.getColumnIndex(EPOCH_DATE));

        mTemperature = cursor.getInt(cursor.getColumnIndex(TEMPERATURE));
        // Older cursors may lack the extended columns
        if (cursor.getColumnIndex(HUMIDITY) != -1) {
            // Only HUMIDITY is checked, and its presence is taken to mean that all eight extended
            // columns are there. When it is absent, those fields keep 0 or null.
            mHumidity = cursor.getInt(cursor.getColumnIndex(HUMIDITY));
            mWindDirection = cursor.getString(cursor
                    .getColumnIndex(WIND_DIRECTION));
            mWindPower = cursor.getString(cursor.getColumnIndex(WIND_POWER));

            mWeatherID = cursor.getInt(cursor.getColumnIndex(WEATHER_ID));
            mWeatherName = cursor.getString(cursor
                    .getColumnIndex(WEATHER_NAME));
            mPrecipitation = cursor.getInt(cursor
                    .getColumnIndex(PRECIPITATION));

            mAlarmInfo = cursor.getString(cursor.getColumnIndex(ALARM_INFO));
            mAirInfo = cursor.getString(cursor.getColumnIndex(AIR_INFO));
        }
    }

    /**
     * EPOCH_DATE is declared LONG, which SQLite gives NUMERIC affinity, so epoch values are still
     * stored as integers.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + _ID
            + " INTEGER PRIMARY KEY,"
            + CITY_SERVER_ID + " TEXT,"
            + EPOCH_DATE + " LONG,"
            + TEMPERATURE + " INTEGER,"
            + HUMIDITY + " INTEGER,"
            + WIND_DIRECTION + " TEXT,"
            + WIND_POWER + " TEXT,"
            + WEATHER_ID + " INTEGER,"
            + WEATHER_NAME + " TEXT,"
            + PRECIPITATION + " INTEGER,"
            + ALARM_INFO + " TEXT,"
            + AIR_INFO + " TEXT"
            + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * The steps run in order, and oldv is rewritten between them. An old version of 2 first
     * creates the table, then falls into the second step, which drops and recreates it. Versions 3
     * and 4 only drop and recreate, losing stored rows, and 5 or later leave the table alone.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        if (oldv <= 2) {
            createTable(db);
            oldv = 3;
        }
        if (oldv <= 4) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(db);
        }
    }

    /**
     * Adds an identity entry for _ID and for every column to the caller's map, overwriting any
     * existing entries with the same keys.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMap) {
        projectionMap.put(_ID, _ID);
        projectionMap.put(CITY_SERVER_ID, CITY_SERVER_ID);
        projectionMap.put(EPOCH_DATE, EPOCH_DATE);
        projectionMap.put(TEMPERATURE, TEMPERATURE);

        projectionMap.put(HUMIDITY, HUMIDITY);
        projectionMap.put(WIND_DIRECTION, WIND_DIRECTION);
        projectionMap.put(WIND_POWER, WIND_POWER);

        projectionMap.put(WEATHER_ID, WEATHER_ID);
        projectionMap.put(WEATHER_NAME, WEATHER_NAME);
        projectionMap.put(PRECIPITATION, PRECIPITATION);

        projectionMap.put(ALARM_INFO, ALARM_INFO);
        projectionMap.put(AIR_INFO, AIR_INFO);
    }
}
