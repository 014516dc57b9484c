package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Row model for the Forcast table: one day of one city's forecast. Times are epoch seconds,
 * temperatures degrees Celsius; the life index texts (comfort, clothes, UV, car wash, sport, ...)
 * come with the first day only.
 */
public class Forcast implements BaseColumns {

    public static final String TABLE_NAME = "Forcast";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    public static final String CITY_SERVER_ID = "cityServerId";
    public static final String FORCAST_LANGUAGE = "forcastLanguage";
    public static final String EPOCH_DATE = "epochDate";
    public static final String PUBLISH_TIME = "publishTime";
    public static final String SUN_EPOCH_RISE = "sunEpochRise";
    public static final String SUN_EPOCH_SET = "sunEpochSet";
    public static final String MAX_TEMPERATURE = "maxTemperature";
    public static final String MIN_TEMPERATURE = "minTemperature";
    public static final String MAX_REAL_FEEL_TEMPERATURE = "maxRealFeelTemperature";
    public static final String MIN_REAL_FEEL_TEMPERATURE = "minRealFeelTemperature";
    public static final String WEATHER_ID_DAY = "weatherIdDay";
    public static final String WEATHER_ID_NIGHT = "weatherIdNight";
    public static final String WEATHER_DAY = "weatherDay";
    public static final String WEATHER_NIGHT = "weatherNight";
    public static final String WIND_DIRECTION_DAY = "windDirectionDay";
    public static final String WIND_POWER_DAY = "windPowerDay";
    public static final String WIND_DIRECTION_NIGHT = "windDirectionNight";
    public static final String WIND_POWER_NIGHT = "windPowerNight";
    public static final String UV_VALUE = "UVValue";
    public static final String AIR_QUALITY_VALUE = "airQualityValue";
    public static final String SSD_VALUE = "ssdValue";
    public static final String XC_VALUE = "xcValue";
    public static final String CY_VALUE = "cyValue";
    public static final String GM_VALUE = "gmValue";
    public static final String YD_VALUE = "ydValue";
    public static final String DS_VALUE = "dsValue";
    public static final String LS_VALUE = "lsValue";
    public static final String LINK = "link";

    private long mId;
    private String mCityServerId;
    private String mForcastLanguage;
    private long mEpochDate;
    private long mPublishTime;
    private long mSunEpochRise;
    private long mSunEpochSet;
    private int mMaxTemperature;
    private int mMinTemperature;
    private int mMaxRealFeelTemperature;
    private int mMinRealFeelTemperature;
    private int mWeatherIdDay;
    private int mWeatherIdNight;
    private String mWeatherDay;
    private String mWeatherNight;
    private String mWindDirectionDay;
    private String mWindPowerDay;
    private String mWindDirectionNight;
    private String mWindPowerNight;
    private String mUVValue;
    private String mAirQualityValue;
    private String mSsdValue;
    private String mXcValue;
    private String mCyValue;
    private String mGmValue;
    private String mYdValue;
    private String mDsValue;
    private String mLsValue;
    private String mLink;

    public Forcast() {
    }

    public Forcast(Cursor cursor) {
        restore(cursor);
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

    public String getmForcastLanguage() {
        return mForcastLanguage;
    }

    public void setmForcastLanguage(String mForcastLanguage) {
        this.mForcastLanguage = mForcastLanguage;
    }

    public long getmEpochDate() {
        return mEpochDate;
    }

    public void setmEpochDate(long mEpochDate) {
        this.mEpochDate = mEpochDate;
    }

    public long getmPublishTime() {
        return mPublishTime;
    }

    public void setmPublishTime(long mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    public long getmSunEpochRise() {
        return mSunEpochRise;
    }

    public void setmSunEpochRise(long mSunEpochRise) {
        this.mSunEpochRise = mSunEpochRise;
    }

    public long getmSunEpochSet() {
        return mSunEpochSet;
    }

    public void setmSunEpochSet(long mSunEpochSet) {
        this.mSunEpochSet = mSunEpochSet;
    }

    public int getmMaxTemperature() {
        return mMaxTemperature;
    }

    public void setmMaxTemperature(int mMaxTemperature) {
        this.mMaxTemperature = mMaxTemperature;
    }

    public int getmMinTemperature() {
        return mMinTemperature;
    }

    public void setmMinTemperature(int mMinTemperature) {
        this.mMinTemperature = mMinTemperature;
    }

    public int getmMaxRealFeelTemperature() {
        return mMaxRealFeelTemperature;
    }

    public void setmMaxRealFeelTemperature(int mMaxRealFeelTemperature) {
        this.mMaxRealFeelTemperature = mMaxRealFeelTemperature;
    }

    public int getmMinRealFeelTemperature() {
        return mMinRealFeelTemperature;
    }

    public void setmMinRealFeelTemperature(int mMinRealFeelTemperature) {
        this.mMinRealFeelTemperature = mMinRealFeelTemperature;
    }

    public int getmWeatherIdDay() {
        return mWeatherIdDay;
    }

    public void setmWeatherIdDay(int mWeatherIdDay) {
        this.mWeatherIdDay = mWeatherIdDay;
    }

    public int getmWeatherIdNight() {
        return mWeatherIdNight;
    }

    public void setmWeatherIdNight(int mWeatherIdNight) {
        this.mWeatherIdNight = mWeatherIdNight;
    }

    public String getmWeatherDay() {
        return mWeatherDay;
    }

    public void setmWeatherDay(String mWeatherDay) {
        this.mWeatherDay = mWeatherDay;
    }

    public String getmWeatherNight() {
        return mWeatherNight;
    }

    public void setmWeatherNight(String mWeatherNight) {
        this.mWeatherNight = mWeatherNight;
    }

    public String getmWindDirectionDay() {
        return mWindDirectionDay;
    }

    public void setmWindDirectionDay(String mWindDirectionDay) {
        this.mWindDirectionDay = mWindDirectionDay;
    }

    public String getmWindPowerDay() {
        return mWindPowerDay;
    }

    public void setmWindPowerDay(String mWindPowerDay) {
        this.mWindPowerDay = mWindPowerDay;
    }

    public String getmWindDirectionNight() {
        return mWindDirectionNight;
    }

    public void setmWindDirectionNight(String mWindDirectionNight) {
        this.mWindDirectionNight = mWindDirectionNight;
    }

    public String getmWindPowerNight() {
        return mWindPowerNight;
    }

    public void setmWindPowerNight(String mWindPowerNight) {
        this.mWindPowerNight = mWindPowerNight;
    }

    public String getmUVValue() {
        return mUVValue;
    }

    public void setmUVValue(String mUVValue) {
        this.mUVValue = mUVValue;
    }

    public String getmAirQualityValue() {
        return mAirQualityValue;
    }

    public void setmAirQualityValue(String mAirQualityValue) {
        this.mAirQualityValue = mAirQualityValue;
    }

    public String getmSsdValue() {
        return mSsdValue;
    }

    public void setmSsdValue(String mSsdValue) {
        this.mSsdValue = mSsdValue;
    }

    public String getmXcValue() {
        return mXcValue;
    }

    public void setmXcValue(String mXcValue) {
        this.mXcValue = mXcValue;
    }

    public String getmCyValue() {
        return mCyValue;
    }

    public void setmCyValue(String mCyValue) {
        this.mCyValue = mCyValue;
    }

    public String getmGmValue() {
        return mGmValue;
    }

    public void setmGmValue(String mGmValue) {
        this.mGmValue = mGmValue;
    }

    public String getmYdValue() {
        return mYdValue;
    }

    public void setmYdValue(String mYdValue) {
        this.mYdValue = mYdValue;
    }

    public String getmDsValue() {
        return mDsValue;
    }

    public void setmDsValue(String mDsValue) {
        this.mDsValue = mDsValue;
    }

    public String getmLsValue() {
        return mLsValue;
    }

    public void setmLsValue(String mLsValue) {
        this.mLsValue = mLsValue;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String mLink) {
        this.mLink = mLink;
    }

    /**
     * _id is left out, so an insert gets a new row id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CITY_SERVER_ID, mCityServerId);
        values.put(FORCAST_LANGUAGE, mForcastLanguage);
        values.put(EPOCH_DATE, mEpochDate);
        values.put(PUBLISH_TIME, mPublishTime);
        values.put(SUN_EPOCH_RISE, mSunEpochRise);
        values.put(SUN_EPOCH_SET, mSunEpochSet);
        values.put(MAX_TEMPERATURE, mMaxTemperature);
        values.put(MIN_TEMPERATURE, mMinTemperature);
        values.put(MAX_REAL_FEEL_TEMPERATURE, mMaxRealFeelTemperature);
        values.put(MIN_REAL_FEEL_TEMPERATURE, mMinRealFeelTemperature);
        values.put(WEATHER_ID_DAY, mWeatherIdDay);
        values.put(WEATHER_ID_NIGHT, mWeatherIdNight);
        values.put(WEATHER_DAY, mWeatherDay);
        values.put(WEATHER_NIGHT, mWeatherNight);
        values.put(WIND_DIRECTION_DAY, mWindDirectionDay);
        values.put(WIND_POWER_DAY, mWindPowerDay);
        values.put(WIND_DIRECTION_NIGHT, mWindDirectionNight);
        values.put(WIND_POWER_NIGHT, mWindPowerNight);
        values.put(UV_VALUE, mUVValue);
        values.put(AIR_QUALITY_VALUE, mAirQualityValue);
        values.put(SSD_VALUE, mSsdValue);
        values.put(XC_VALUE, mXcValue);
        values.put(CY_VALUE, mCyValue);
        values.put(GM_VALUE, mGmValue);
        values.put(YD_VALUE, mYdValue);
        values.put(DS_VALUE, mDsValue);
        values.put(LS_VALUE, mLsValue);
        values.put(LINK, mLink);
        return values;
    }

    /**
     * Reads the columns present in the cursor; missing ones keep their defaults.
     */
    private void restore(Cursor cursor) {
        int index = cursor.getColumnIndex(_ID);
        if (index != -1) {
            mId = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(CITY_SERVER_ID);
        if (index != -1) {
            mCityServerId = cursor.getString(index);
        }
        index = cursor.getColumnIndex(FORCAST_LANGUAGE);
        if (index != -1) {
            mForcastLanguage = cursor.getString(index);
        }
        index = cursor.getColumnIndex(EPOCH_DATE);
        if (index != -1) {
            mEpochDate = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(PUBLISH_TIME);
        if (index != -1) {
            mPublishTime = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(SUN_EPOCH_RISE);
        if (index != -1) {
            mSunEpochRise = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(SUN_EPOCH_SET);
        if (index != -1) {
            mSunEpochSet = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(MAX_TEMPERATURE);
        if (index != -1) {
            mMaxTemperature = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(MIN_TEMPERATURE);
        if (index != -1) {
            mMinTemperature = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(MAX_REAL_FEEL_TEMPERATURE);
        if (index != -1) {
            mMaxRealFeelTemperature = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(MIN_REAL_FEEL_TEMPERATURE);
        if (index != -1) {
            mMinRealFeelTemperature = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(WEATHER_ID_DAY);
        if (index != -1) {
            mWeatherIdDay = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(WEATHER_ID_NIGHT);
        if (index != -1) {
            mWeatherIdNight = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(WEATHER_DAY);
        if (index != -1) {
            mWeatherDay = cursor.getString(index);
        }
        index = cursor.getColumnIndex(WEATHER_NIGHT);
        if (index != -1) {
            mWeatherNight = cursor.getString(index);
        }
        index = cursor.getColumnIndex(WIND_DIRECTION_DAY);
        if (index != -1) {
            mWindDirectionDay = cursor.getString(index);
        }
        index = cursor.getColumnIndex(WIND_POWER_DAY);
        if (index != -1) {
            mWindPowerDay = cursor.getString(index);
        }
        index = cursor.getColumnIndex(WIND_DIRECTION_NIGHT);
        if (index != -1) {
            mWindDirectionNight = cursor.getString(index);
        }
        index = cursor.getColumnIndex(WIND_POWER_NIGHT);
        if (index != -1) {
            mWindPowerNight = cursor.getString(index);
        }
        index = cursor.getColumnIndex(UV_VALUE);
        if (index != -1) {
            mUVValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(AIR_QUALITY_VALUE);
        if (index != -1) {
            mAirQualityValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(SSD_VALUE);
        if (index != -1) {
            mSsdValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(XC_VALUE);
        if (index != -1) {
            mXcValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(CY_VALUE);
        if (index != -1) {
            mCyValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(GM_VALUE);
        if (index != -1) {
            mGmValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(YD_VALUE);
        if (index != -1) {
            mYdValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(DS_VALUE);
        if (index != -1) {
            mDsValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(LS_VALUE);
        if (index != -1) {
            mLsValue = cursor.getString(index);
        }
        index = cursor.getColumnIndex(LINK);
        if (index != -1) {
            mLink = cursor.getString(index);
        }
    }

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + CITY_SERVER_ID + " TEXT,"
            + FORCAST_LANGUAGE + " TEXT,"
            + EPOCH_DATE + " LONG,"
            + PUBLISH_TIME + " LONG,"
            + SUN_EPOCH_RISE + " LONG,"
            + SUN_EPOCH_SET + " LONG,"
            + MAX_TEMPERATURE + " INTEGER,"
            + MIN_TEMPERATURE + " INTEGER,"
            + MAX_REAL_FEEL_TEMPERATURE + " INTEGER,"
            + MIN_REAL_FEEL_TEMPERATURE + " INTEGER,"
            + WEATHER_ID_DAY + " INTEGER,"
            + WEATHER_ID_NIGHT + " INTEGER,"
            + WEATHER_DAY + " TEXT,"
            + WEATHER_NIGHT + " TEXT,"
            + WIND_DIRECTION_DAY + " TEXT,"
            + WIND_POWER_DAY + " TEXT,"
            + WIND_DIRECTION_NIGHT + " TEXT,"
            + WIND_POWER_NIGHT + " TEXT,"
            + UV_VALUE + " TEXT,"
            + AIR_QUALITY_VALUE + " TEXT,"
            + SSD_VALUE + " TEXT,"
            + XC_VALUE + " TEXT,"
            + CY_VALUE + " TEXT,"
            + GM_VALUE + " TEXT,"
            + YD_VALUE + " TEXT,"
            + DS_VALUE + " TEXT,"
            + LS_VALUE + " TEXT,"
            + LINK + " TEXT"
            + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Forecasts are refetched on the next refresh, so an old table is simply rebuilt.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        if (oldv < newv) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(db);
        }
    }

    public static void addProjectionMap(HashMap<String, String> projectionMap) {
        projectionMap.put(_ID, _ID);
        projectionMap.put(CITY_SERVER_ID, CITY_SERVER_ID);
        projectionMap.put(FORCAST_LANGUAGE, FORCAST_LANGUAGE);
        projectionMap.put(EPOCH_DATE, EPOCH_DATE);
        projectionMap.put(PUBLISH_TIME, PUBLISH_TIME);
        projectionMap.put(SUN_EPOCH_RISE, SUN_EPOCH_RISE);
        projectionMap.put(SUN_EPOCH_SET, SUN_EPOCH_SET);
        projectionMap.put(MAX_TEMPERATURE, MAX_TEMPERATURE);
        projectionMap.put(MIN_TEMPERATURE, MIN_TEMPERATURE);
        projectionMap.put(MAX_REAL_FEEL_TEMPERATURE, MAX_REAL_FEEL_TEMPERATURE);
        projectionMap.put(MIN_REAL_FEEL_TEMPERATURE, MIN_REAL_FEEL_TEMPERATURE);
        projectionMap.put(WEATHER_ID_DAY, WEATHER_ID_DAY);
        projectionMap.put(WEATHER_ID_NIGHT, WEATHER_ID_NIGHT);
        projectionMap.put(WEATHER_DAY, WEATHER_DAY);
        projectionMap.put(WEATHER_NIGHT, WEATHER_NIGHT);
        projectionMap.put(WIND_DIRECTION_DAY, WIND_DIRECTION_DAY);
        projectionMap.put(WIND_POWER_DAY, WIND_POWER_DAY);
        projectionMap.put(WIND_DIRECTION_NIGHT, WIND_DIRECTION_NIGHT);
        projectionMap.put(WIND_POWER_NIGHT, WIND_POWER_NIGHT);
        projectionMap.put(UV_VALUE, UV_VALUE);
        projectionMap.put(AIR_QUALITY_VALUE, AIR_QUALITY_VALUE);
        projectionMap.put(SSD_VALUE, SSD_VALUE);
        projectionMap.put(XC_VALUE, XC_VALUE);
        projectionMap.put(CY_VALUE, CY_VALUE);
        projectionMap.put(GM_VALUE, GM_VALUE);
        projectionMap.put(YD_VALUE, YD_VALUE);
        projectionMap.put(DS_VALUE, DS_VALUE);
        projectionMap.put(LS_VALUE, LS_VALUE);
        projectionMap.put(LINK, LINK);
    }
}
