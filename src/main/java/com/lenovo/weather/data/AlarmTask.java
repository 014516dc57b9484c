/*
 * Defines the SQLite table for scheduled tasks, where each row stores a next run time, a task type
 * and optional string parameters held as one JSON object. When the table is created, createTable
 * seeds a notification task if WeatherConfig reports alarms on. toContentValues turns the
 * parameter map into JSON text. restore parses that text back into a map when a row is read
 * through the Cursor constructor.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.utlis.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTask implements BaseColumns {

    public static final String TAG = AlarmTask.class.getSimpleName();

    public static final String TABLE_NAME = "AlarmTask";

    /**
     * Declared as LONG; SQLite gives this type integer affinity, so 64-bit times are stored
     * intact.
     */
    public static final String NEXT_TIME = "nextTime";

    public static final String TASK_TYPE = "taskType";

    public static final String TASK_PARAMS = "taskParams";

    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    // 天气预报更新
    public static final int TYPE_FORCAST = 0;
    // 发送通知栏
    public static final int TYPE_NOTIFY  = 1;

    // 实时气候更新
    public static final int TYPE_CURRENT_CONDITIONS = 2;

    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," +
                    NEXT_TIME + " LONG,"+
                    TASK_TYPE + " INTEGER,"+
                    TASK_PARAMS + " TEXT"+
            ");";


    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

        // The seeded notify row takes its time from AlarmTaskApi.getNextWeatherNotify and has no
        // parameters.
        if(WeatherConfig.isAlarmOn(context)) {

            ContentValues values = new ContentValues();
            values.put(NEXT_TIME,AlarmTaskApi.getNextWeatherNotify(context));
            values.put(TASK_TYPE,TYPE_NOTIFY);
            db.insert(TABLE_NAME, null, values);
        }

    }

    /**
     * No upgrade steps exist, so an existing table is kept as it is across version changes.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID );
        projectionMa.put(NEXT_TIME, NEXT_TIME);
        projectionMa.put(TASK_TYPE, TASK_TYPE);
        projectionMa.put(TASK_PARAMS, TASK_PARAMS);
    }

    private long mId;
    // 下次执行这个任务时间
    private long mNextTime;
    // 任务类型 (提醒 天气预报更新等)
    private int mTaskType;
    // 不同Type 有不同参数
    private Map<String,String> mTaskParam;

    public long getmId() {
        return mId;
    }

    public long getmNextTime() {
        return mNextTime;
    }

    public void setmNextTime(long mNextTime) {
        this.mNextTime = mNextTime;
    }

    public int getmTaskType() {
        return mTaskType;
    }

    public void setmTaskType(int mTaskType) {
        this.mTaskType = mTaskType;
    }

    public Map<String, String> getmTaskParam() {
        return mTaskParam;
    }

    public void setmTaskParam(Map<String, String> mTaskParam) {
        this.mTaskParam = mTaskParam;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NEXT_TIME, mNextTime);
        values.put(TASK_TYPE,mTaskType);
        // A null or empty map writes no TASK_PARAMS value, so an inserted row holds NULL there.
        if(mTaskParam != null && !mTaskParam.isEmpty()) {
            Set<String> params = mTaskParam.keySet();
            Iterator<String> iterator = params.iterator();
            // If a put fails, TASK_PARAMS is left out entirely rather than written with some of
            // the keys.
            if (iterator != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        jsonObject.put(key,mTaskParam.get(key));
                    }
                    values.put(TASK_PARAMS,jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    private void restore(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mNextTime = cursor.getLong(cursor.getColumnIndex(NEXT_TIME));
        mTaskType = cursor.getInt(cursor.getColumnIndex(TASK_TYPE));
        // 解析params
        String taskParmas = cursor.getString(cursor.getColumnIndex(TASK_PARAMS));
        boolean isEmpty = TextUtils.isEmpty(taskParmas);
        try {
            if (!isEmpty) {
                Map<String, String> taskParamsMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(taskParmas);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // getString turns any JSON value into text, so the map always holds
                        // strings, matching what toContentValues writes.
                        String value = jsonObject.getString(key);
                        taskParamsMap.put(key, value);
                    }
                }
                // The map is assigned only after every key is read; on a JSON error mTaskParam
                // stays null rather than half filled.
                mTaskParam = taskParamsMap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logging.d(TAG, "restore() Exception ",e);
        }
    }

    public AlarmTask(Cursor cursor) {
        restore(cursor);
    }

    public AlarmTask() {
        super();
    }

}
