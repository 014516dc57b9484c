package com.lenovo.weather.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.HotCity;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's cities (table AddedCity). Exactly one city is the default (type 1) while any exists;
 * the others are user cities (type 2) or the located city (type 0, isLocation 1; it may repeat a
 * user city). Each city has a forecast task (type 0) and a current-conditions task (type 2);
 * adding, deleting and changing the default announce CITY_CHANGE, DEF_CITY_CHANGE or
 * LOCATION_CITY_CHANGE.
 */
public final class CityApi {

    /** Current conditions are refreshed hourly. */
    private static final long CURRENT_CONDITIONS_INTERVAL = 3600L;

    private CityApi() {
    }

    private static ContentResolverExt cr(Context context) {
        return ContentResolverExt.getContentResolverExt(context);
    }

    private static ArrayList<AddedCity> queryCities(Context context, String where, String[] args) {
        ArrayList<AddedCity> list = new ArrayList<AddedCity>();
        Cursor cursor = cr(context).query(WeatherProvider.CONTENT_URI_ADDED_CITY, null, where, args,
                AddedCity.DEFAULT_SORT_ORDER);
        try {
            while (cursor.moveToNext()) {
                list.add(new AddedCity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static AddedCity queryCity(Context context, String where, String[] args) {
        ArrayList<AddedCity> list = queryCities(context, where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds a city the user chose. The first city becomes the default. Returns the new row id, or
     * -1 when the city is already in the list (not counting the located city).
     */
    public static long addNormalCity(Context context, String cityServerId, String cityName,
            String cityNameLanguage, int timeZone) {
        if (TextUtils.isEmpty(cityServerId)) {
            return -1;
        }
        if (queryCity(context, AddedCity.SERVER_ID + "=? AND " + AddedCity.IS_LOCATION + "=0",
                new String[] { cityServerId }) != null) {
            return -1;
        }
        boolean isDefault = getDefCity(context) == null;
        AddedCity city = new AddedCity();
        city.setmCityServerId(cityServerId);
        city.setmCityName(cityName);
        city.setmCityNameLanguage(cityNameLanguage);
        city.setmTimeZone(timeZone);
        city.setmIsLocation(false);
        city.setmType(isDefault ? AddedCity.TYPE_DEFAULT_CITY : AddedCity.TYPE_USUAL_CITY);
        Uri uri = cr(context).insert(WeatherProvider.CONTENT_URI_ADDED_CITY, city.toContentValues());
        if (uri == null) {
            return -1;
        }
        addCityTasks(context, cityServerId);
        BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_CITY_CHANGE, cityServerId);
        if (isDefault) {
            BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_DEF_CITY_CHANGE, cityServerId);
        }
        return ContentUris.parseId(uri);
    }

    /**
     * Sets the located city: updates the located row in place or adds one (the default when no
     * city exists yet). Returns its row id, or -1.
     */
    public static long addUpdateLocationCity(Context context, String cityServerId, String cityName,
            String cityNameLanguage, int timeZone) {
        if (TextUtils.isEmpty(cityServerId)) {
            return -1;
        }
        AddedCity old = getLocationCity(context);
        long rowId;
        boolean isDefault;
        if (old != null) {
            ContentValues values = new ContentValues();
            values.put(AddedCity.SERVER_ID, cityServerId);
            values.put(AddedCity.CITY_NAME, cityName);
            values.put(AddedCity.CITY_NAME_LANGUAGE, cityNameLanguage);
            values.put(AddedCity.TIME_ZONE, timeZone);
            cr(context).update(ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ADDED_CITY,
                    old.getmId()), values, null, null);
            rowId = old.getmId();
            isDefault = old.getmType() == AddedCity.TYPE_DEFAULT_CITY;
            if (!cityServerId.equals(old.getmCityServerId())) {
                removeCityDataIfUnused(context, old.getmCityServerId());
            }
        } else {
            isDefault = getDefCity(context) == null;
            AddedCity city = new AddedCity();
            city.setmCityServerId(cityServerId);
            city.setmCityName(cityName);
            city.setmCityNameLanguage(cityNameLanguage);
            city.setmTimeZone(timeZone);
            city.setmIsLocation(true);
            city.setmType(isDefault ? AddedCity.TYPE_DEFAULT_CITY : AddedCity.TYPE_LOCALITY_CITY);
            Uri uri = cr(context).insert(WeatherProvider.CONTENT_URI_ADDED_CITY, city.toContentValues());
            if (uri == null) {
                return -1;
            }
            rowId = ContentUris.parseId(uri);
        }
        addCityTasks(context, cityServerId);
        BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_LOCATION_CITY_CHANGE, cityServerId);
        if (isDefault) {
            BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_DEF_CITY_CHANGE, cityServerId);
        }
        return rowId;
    }

    /**
     * Deletes a city by row id. When it was the default, the first remaining city becomes the
     * default; its tasks and stored weather go when no other row has its id.
     */
    public static boolean delCity(Context context, long id) {
        AddedCity city = queryCity(context, AddedCity._ID + "=?", new String[] { String.valueOf(id) });
        if (city == null) {
            return false;
        }
        int count = cr(context).delete(
                ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ADDED_CITY, id), null, null);
        if (count <= 0) {
            return false;
        }
        removeCityDataIfUnused(context, city.getmCityServerId());
        BroadcastApi.sendBroadcast(context, city.ismIsLocation()
                ? BroadcastApi.CODE_LOCATION_CITY_CHANGE : BroadcastApi.CODE_CITY_CHANGE,
                city.getmCityServerId());
        if (city.getmType() == AddedCity.TYPE_DEFAULT_CITY) {
            ArrayList<AddedCity> rest = getAllVisibleCity(context);
            if (!rest.isEmpty()) {
                setDefCity(context, rest.get(0).getmId());
            } else {
                BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_DEF_CITY_CHANGE, null);
            }
        }
        return true;
    }

    /**
     * Makes the row the default city; the former default goes back to type 0 (located) or 2.
     */
    public static void setDefCity(Context context, long id) {
        AddedCity city = queryCity(context, AddedCity._ID + "=?", new String[] { String.valueOf(id) });
        if (city == null) {
            return;
        }
        ContentValues located = new ContentValues();
        located.put(AddedCity.TYPE, AddedCity.TYPE_LOCALITY_CITY);
        cr(context).update(WeatherProvider.CONTENT_URI_ADDED_CITY, located,
                AddedCity.TYPE + "=" + AddedCity.TYPE_DEFAULT_CITY + " AND " + AddedCity.IS_LOCATION + "=1", null);
        ContentValues usual = new ContentValues();
        usual.put(AddedCity.TYPE, AddedCity.TYPE_USUAL_CITY);
        cr(context).update(WeatherProvider.CONTENT_URI_ADDED_CITY, usual,
                AddedCity.TYPE + "=" + AddedCity.TYPE_DEFAULT_CITY + " AND " + AddedCity.IS_LOCATION + "=0", null);
        ContentValues def = new ContentValues();
        def.put(AddedCity.TYPE, AddedCity.TYPE_DEFAULT_CITY);
        cr(context).update(ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ADDED_CITY, id),
                def, null, null);
        BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_DEF_CITY_CHANGE, city.getmCityServerId());
    }

    public static AddedCity getDefCity(Context context) {
        return queryCity(context, AddedCity.TYPE + "=" + AddedCity.TYPE_DEFAULT_CITY, null);
    }

    public static AddedCity getLocationCity(Context context) {
        return queryCity(context, AddedCity.IS_LOCATION + "=1", null);
    }

    public static String getLocationCityServerId(Context context) {
        AddedCity city = getLocationCity(context);
        return city == null ? null : city.getmCityServerId();
    }

    /**
     * All cities in the order they were added; a new list the caller may change.
     */
    public static ArrayList<AddedCity> getAllVisibleCity(Context context) {
        return queryCities(context, null, null);
    }

    public static int getAllVisibleCityCount(Context context) {
        Cursor cursor = cr(context).query(WeatherProvider.CONTENT_URI_ADDED_CITY,
                new String[] { AddedCity._ID }, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The cities the user added (not the located one): server id to city name.
     */
    public static Map<String, String> getUnLocationCity(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        for (AddedCity city : queryCities(context, AddedCity.IS_LOCATION + "=0", null)) {
            map.put(city.getmCityServerId(), city.getmCityName());
        }
        return map;
    }

    public static ArrayList<HotCity> getHotCityList(Context context) {
        ArrayList<HotCity> list = new ArrayList<HotCity>();
        Cursor cursor = cr(context).query(WeatherProvider.CONTENT_URI_HOT_CITY, null, null, null,
                HotCity.DEFAULT_SORT_ORDER);
        try {
            while (cursor.moveToNext()) {
                list.add(new HotCity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Preset cities whose name contains the input (already quote-escaped for SQL), exact and
     * shorter names first. Empty input finds nothing.
     */
    public static List<PresetCity> searchPresetCity(Context context, String input) {
        List<PresetCity> list = new ArrayList<PresetCity>();
        if (TextUtils.isEmpty(input)) {
            return list;
        }
        Cursor cursor = cr(context).query(WeatherProvider.CONTENT_URI_PRESET_CITY, null,
                PresetCity.CITY_NAME + " LIKE '%" + input + "%'", null,
                "length(" + PresetCity.CITY_NAME + ") ASC, " + PresetCity._ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(new PresetCity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Makes sure the city has its forecast task; one query when it has.
     */
    public static void checkAlarmTask(Context context, String cityServerId) {
        if (TextUtils.isEmpty(cityServerId)) {
            return;
        }
        if (!AlarmTaskApi.isInForcastTaskTable(context, cityServerId)) {
            AlarmTaskApi.addForcastAlarmTask(context, cityServerId, AlarmTaskApi.INIT_NEXT_TIME);
        }
    }

    /**
     * Epoch seconds of the city's next forecast refresh, as the source plans it.
     */
    public static long getNextUpdateTime(Context context, String cityServerId) {
        return Source.getSourceInstance(context).getNextUpdateTime(context, cityServerId);
    }

    /**
     * Epoch seconds of the city's next current-conditions refresh: an hour from now.
     */
    public static long getNextCurrentConditionsUpdateTime(Context context, String cityServerId) {
        return DateUtil.getCurrentEpochDate() + CURRENT_CONDITIONS_INTERVAL;
    }

    private static void addCityTasks(Context context, String cityServerId) {
        checkAlarmTask(context, cityServerId);
        Cursor cursor = cr(context).query(WeatherProvider.CONTENT_URI_ALARM_TASK, null,
                "taskType='2' AND taskParams=?",
                new String[] { AlarmTaskApi.genForcastTaskParamsString(cityServerId) }, null);
        int count;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        if (count == 0) {
            AlarmTaskApi.addCurrentConditionsAlarmTask(context, cityServerId,
                    getNextCurrentConditionsUpdateTime(context, cityServerId));
        }
    }

    private static void removeCityDataIfUnused(Context context, String cityServerId) {
        if (!AlarmTaskApi.isCityTaskCanBeDel(context, cityServerId)) {
            return;
        }
        Logging.d("CityApi remove data of " + cityServerId);
        AlarmTaskApi.delForcastAlarmTask(context, cityServerId);
        AlarmTaskApi.delCurrentConditionsAlarmTask(context, cityServerId);
        cr(context).delete(WeatherProvider.CONTENT_URI_FORCAST, "cityServerId=?",
                new String[] { cityServerId });
        cr(context).delete(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, "cityServerId=? OR cityServerId=?",
                new String[] { cityServerId, "Hours_" + cityServerId });
    }
}
