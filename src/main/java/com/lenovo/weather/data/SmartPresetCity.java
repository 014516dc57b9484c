/*
 * Maps rows of the SmartPresetCity table, which holds cities with a server id, name, name language
 * and time zone, to Java objects and back, and owns that table's schema. createTable creates the
 * table and, for weather source type 0, fills it from a text asset read through readTextFile.
 * onUpgrade drops the table and reruns createTable, so the presets are reloaded. restore and
 * toContentValues convert a single row, using the same column constants as the projection map.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.WeatherConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SmartPresetCity implements BaseColumns {

    public static final String  TABLE_NAME         = "SmartPresetCity";

    public static final String  DEFAULT_SORT_ORDER = "_id ASC";

    public static final String  SERVER_ID          = "serverId";
    public static final String  CITY_NAME          = "cityName";
    public static final String  CITY_NAME_LANGUAGE = "cityNameLanguage";
    public static final String  TIME_ZONE          = "timeZone";

    /**
     * Set only by restore from _ID; toContentValues leaves it out, so inserts get a new id.
     */
    private long mId;

    private String mCityServerId;

    private String mCityName;
    private String mCityNameLanguage;
    private int    mTimeZone;

    public long getmId() {
        return mId;
    }

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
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

    public SmartPresetCity(Cursor cursor) {
        restore(cursor);
    }

    public SmartPresetCity() {
    }

    /**
     * The mCityServerId field is written under the SERVER_ID column, which is named serverId.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SmartPresetCity.SERVER_ID, this.mCityServerId);
        values.put(SmartPresetCity.CITY_NAME, this.mCityName);
        values.put(SmartPresetCity.CITY_NAME_LANGUAGE, this.mCityNameLanguage);
        values.put(SmartPresetCity.TIME_ZONE, this.mTimeZone);
        return values;
    }

    private void restore(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor.getColumnIndex(CITY_NAME_LANGUAGE));
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
    }

    private static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + _ID
            + " INTEGER PRIMARY KEY,"
            + SERVER_ID + " TEXT,"
            + CITY_NAME + " TEXT,"
            + CITY_NAME_LANGUAGE + " TEXT,"
            + TIME_ZONE + " INTEGER"
            + ");";

    public static void createTable(Context context, SQLiteDatabase db) {
        // The table is created for every source type; only the preset rows depend on the check
        // below.
        db.execSQL(CREATE_TABLE);

        // Preset cities are loaded from the bundled asset only for weather source type 0
        if (WeatherConfig.getWeatherSourceType(context) == 0) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open("smartCity.txt");
                String str = readTextFile(inputStream);
                String[] area = str.split("\n");

                for (int i = 0; i < area.length; i++) {
                    // Each line must hold at least two whitespace-separated tokens. A line "A B"
                    // gives serverId A and cityName B, and any further tokens are ignored.
                    String[] data = area[i].split("\\s+");
                    ContentValues values = new ContentValues();
                    values.put(SmartPresetCity.SERVER_ID, data[0].trim());
                    values.put(SmartPresetCity.CITY_NAME, data[1].trim());
                    // Every preset row gets language zh-cn and time zone 8, whatever the line
                    // contains.
                    values.put(SmartPresetCity.CITY_NAME_LANGUAGE, "zh-cn");
                    values.put(SmartPresetCity.TIME_ZONE, 8);
                    db.insert(SmartPresetCity.TABLE_NAME, null, values);
                }
            } catch (IOException e) {
                // An IOException only prints the stack trace, so the table keeps whatever rows
                // were inserted before it, and createTable returns normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end into memory in chunks sized by available(), closes both streams,
     * and decodes the bytes with the platform default charset. Any IOException is swallowed, and
     * the bytes read so far are returned.
     */
    private static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[];
        int len;
        try {
            buf = new byte[inputStream.available()];
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }

        return outputStream.toString();
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldv, int newv) {

        // Every old version below 6 drops the table, losing its rows, and rebuilds it through
        // createTable, which reloads the asset presets when the source type is 0.
        if (oldv < 6) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(context, db);
        }
    }

    /**
     * Adds identity entries for _ID and the four columns to the caller's map.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }
}
