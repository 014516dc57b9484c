package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.weather.utlis.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Row model for the PresetCity table: the columns of SmartPresetCity, in a table of its own that
 * is always seeded from the bundled asset.
 */
public class PresetCity extends SmartPresetCity {

    public static final String  TABLE_NAME         = "PresetCity";

    public PresetCity(Cursor cursor) {
        super(cursor);
    }

    public PresetCity() {
    }

    /** The CREATE TABLE statement of a table with SmartPresetCity's columns. */
    static String createTableSql(String table) {
        return "CREATE TABLE " + table + " (" + _ID + " INTEGER PRIMARY KEY," + SERVER_ID + " TEXT,"
                + CITY_NAME + " TEXT," + CITY_NAME_LANGUAGE + " TEXT," + TIME_ZONE + " INTEGER);";
    }

    /**
     * Creates the table and seeds it from the bundled asset smartCity.txt: one city a line,
     * "<serverId> <cityName>"; blank or one-field lines are skipped. Language "zh-cn", time zone 8.
     */
    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(createTableSql(TABLE_NAME));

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
}
