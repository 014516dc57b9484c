package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.utlis.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Row model for the PresetCity table of preset cities. Rows are seeded from a bundled asset.
 */
public class PresetCity implements BaseColumns {

    public static final String  TABLE_NAME         = "PresetCity";

    public static final String  DEFAULT_SORT_ORDER = "_id ASC";

    public static final String  SERVER_ID          = "serverId";
    public static final String  CITY_NAME          = "cityName";
    public static final String  CITY_NAME_LANGUAGE = "cityNameLanguage";
    public static final String  TIME_ZONE          = "timeZone";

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

    public PresetCity(Cursor cursor) {
        restore(cursor);
    }

    public PresetCity() {
    }

    /**
     * _id is left out, so SQLite assigns the row id on insert.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PresetCity.SERVER_ID, this.mCityServerId);
        values.put(PresetCity.CITY_NAME, this.mCityName);
        values.put(PresetCity.CITY_NAME_LANGUAGE, this.mCityNameLanguage);
        values.put(PresetCity.TIME_ZONE, this.mTimeZone);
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

    /**
     * Creates the table and seeds it from the bundled asset smartCity.txt: one city a line,
     * "<serverId> <cityName>"; blank or one-field lines are skipped. Language "zh-cn", time zone 8.
     */
    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open("smartCity.txt");
            String[] lines = readTextFile(inputStream).split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] data = lines[i].trim().split("\\s+");
                if (data.length < 2) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(SERVER_ID, data[0]);
                values.put(CITY_NAME, data[1]);
                values.put(CITY_NAME_LANGUAGE, "zh-cn");
                values.put(TIME_ZONE, 8);
                db.insert(TABLE_NAME, null, values);
            }
        } catch (IOException e) {
            Logging.e("PresetCity seed", e);
        }
    }

    private static String readTextFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toString("UTF-8");
    }

    /**
     * Below version 6 the table is rebuilt and reseeded.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldv, int newv) {

        if (oldv < 6) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(context, db);
        }
    }

    /**
     * Maps each exposed column to itself. Keep it in step with CREATE_TABLE.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }
}
