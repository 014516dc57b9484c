/*
 * Reads and writes one city's weather data for callers outside the weather app, through the
 * provider URIs that ContentResolverExt queries. Forecast rows and current-condition rows are
 * keyed by the cityServerId column. Hourly (24-hour) data shares the current-conditions table
 * under the id prefixed with "Hours_". The fill methods replace a city's rows by deleting and then
 * inserting, and then send a BroadcastApi update code. The sync methods only pass the call on to
 * the Source instance, and their results are not stored unless the caller passes them to a fill
 * method.
 */
package com.lenovo.weather.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供给外部应用访问，天气数据接口
 *
 */
public class WeatherApi {

    /**
     * Private so the class is used only through its static methods.
     */
    private WeatherApi() {

    }

    /**
     * 产生生活指数
     *
     */
    public static ArrayList<Source.LifeIndex> genLifeIndexList(Context context,Forcast forcast,int timeZone) {
        return Source.getSourceInstance(context).genLifeIndexList(context,forcast,timeZone);
    }

    /**
     * 通过城市id得到天气预报集合
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id 得到这个id所有的预报数据
     */
    public static ArrayList<Forcast> getForcasts(Context ctx, String cityServerId) {
        // When ContentResolverExt.isLauncherApp reports true for the forecast URI,
        // CityApi.checkAlarmTask runs for this city before the rows are read.
        if(ContentResolverExt.isLauncherApp(ctx,WeatherProvider.CONTENT_URI_FORCAST)) {
            CityApi.checkAlarmTask(ctx, cityServerId);
        }

        Cursor cursor = null;
        ArrayList<Forcast> forcasts = new ArrayList<Forcast>();
        try {
            // No sort order is passed, so the list follows the order the provider returns; an
            // unknown city gives an empty list, never null.
            cursor =ContentResolverExt.getContentResolverExt(ctx).query(WeatherProvider.CONTENT_URI_FORCAST, null,
                    "cityServerId=?", new String[] { cityServerId }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    forcasts.add(new Forcast(cursor));
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return forcasts;
    }

    /**
     * 通过城市id 获取实时的气候天观测点数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @return CurrentConditions
     */
    public static CurrentConditions getCurrentConditions(Context ctx, String cityServerId) {
        Cursor cursor = null;
        try {
            cursor = ContentResolverExt.getContentResolverExt(ctx).query(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, null,
                    "cityServerId=?", new String[] { cityServerId }, null);
            // Only the first matching row is used; with no match the caller gets an empty
            // CurrentConditions object instead of null.
            if (cursor != null && cursor.moveToFirst()) {
                return new CurrentConditions(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new CurrentConditions();
    }

    /**
     * 得到今天的天气预报数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @param cityTimeZone
     *            城市时区
     * @return 今天天气预报数据
     */
    public static Forcast getTodayForcasts(Context ctx, String cityServerId, int cityTimeZone) {
        // Delegates to getFirstDayForcastInfo, so the result is the stored forecast with the
        // smallest epochDate, or null when the city has none.
        return getFirstDayForcastInfo(ctx, cityServerId);
    }

    public static Forcast getFirstDayForcastInfo(Context ctx, String cityServerId) {
        Cursor cursor = null;
        Forcast forcast = null;
        try {
            cursor = ContentResolverExt.getContentResolverExt(ctx).query(WeatherProvider.CONTENT_URI_FORCAST,
                    null, "cityServerId=?",
                    new String[]{cityServerId}, "epochDate ASC");
            if (cursor != null && cursor.moveToFirst()) {
                forcast = new Forcast(cursor);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return forcast;
    }

    /**
     * 获取指定时间范围内的预报数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @param cityTimeZone
     *            城市时区
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return Forcast
     */
    public static Forcast getForcastInfo(Context ctx, String cityServerId, int cityTimeZone, long startTime, long endTime) {
        Cursor cursor = null;
        Forcast forcast = null;
        try {
            // Both bounds are inclusive; for example, startTime 100 and endTime 200 match
            // epochDate 100 and 200. With no sort order, the first row the provider yields is
            // returned, or null if none fall in range.
            cursor = ContentResolverExt.getContentResolverExt(ctx).query(WeatherProvider.CONTENT_URI_FORCAST, null,
                    "cityServerId=? AND epochDate>=? AND epochDate<=?",
                    new String[] { cityServerId, String.valueOf(startTime), String.valueOf(endTime) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                forcast = new Forcast(cursor);
            }
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return forcast;
    }

    /**
     * 提供给外部app存入 天气预报数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @param forcasts
     *            城市预报数据
     */
    public static synchronized boolean fillForcastData(Context ctx, String cityServerId, ArrayList<Forcast> forcasts) {
        Logging.d("WeatherApi fillForcastData() ");
        // A null or empty list returns false before any delete, so existing forecasts survive a
        // failed download.
        if (forcasts == null || forcasts.size() == 0)
            return false;
        // Old rows for the city are removed first so the insert loop leaves exactly the new set;
        // the delete and inserts are separate calls, and synchronized only orders callers within
        // this process.
        ContentResolverExt.getContentResolverExt(ctx).delete(WeatherProvider.CONTENT_URI_FORCAST, "cityServerId=?",
                new String[] { cityServerId });
        for (int i = 0; i < forcasts.size(); i++) {
            ContentResolverExt.getContentResolverExt(ctx).insert(WeatherProvider.CONTENT_URI_FORCAST, forcasts.get(i).toContentValues());
        }
        // The broadcast is sent only after every row is inserted, so receivers that re-read the
        // data see the new set.
        BroadcastApi.sendBroadcast(ctx, BroadcastApi.CODE_FORCAST_UPDATE, cityServerId);
        return true;
    }

    /**
     * 同步天气预报数据
     *
     * @param context
     *            Context
     * @param cityServerId
     *            城市id
     * @return ArrayList<Forcast>
     */
    public static ArrayList<Forcast> syncForcastByWeb(Context context, String cityServerId) {
        // Returns whatever the Source fetched without writing it; pass the result to
        // fillForcastData to store it.
        return Source.getSourceInstance(context).syncForcast(context, cityServerId);
    }

    /**
     * 同步实时气候数据
     *
     * @param context
     *            Context
     * @param cityServerId
     *            城市id
     * @return CurrentConditions
     */
    public static CurrentConditions syncCurrentConditionsByWeb(Context context, String cityServerId) {
        return Source.getSourceInstance(context).syncCurrentConditions(context, cityServerId);
    }

    /**
     * 填充 城市 实时气候数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @param currentConditions
     *            实时气候
     * @return boolean 填充天气数据是否成功
     */
    public static synchronized boolean fillCurrentConditionsData(Context ctx, String cityServerId,
            CurrentConditions currentConditions) {
        Logging.d("WeatherApi fillCurrentConditionsData() ");
        // An epoch date of 0 is taken as no data, and the stored row is kept.
        if (currentConditions == null
                || currentConditions.getmEpochDate() == 0) {
            return false;
        }
        // The city keeps at most one current-conditions row; the delete clears the previous one
        // before the insert.
        ContentResolverExt.getContentResolverExt(ctx).delete(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS,
                "cityServerId=?", new String[] { cityServerId });
        ContentResolverExt.getContentResolverExt(ctx).insert(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS,
                currentConditions.toContentValues());
        BroadcastApi.sendBroadcast(ctx, BroadcastApi.CODE_CURRENT_CONDITIONS_UPDATE, cityServerId);
        return true;
    }

    /**
     * 获取24小时天气数据
     *
     * @param context
     *            Context
     * @param cityServerId
     *            城市id
     * @return List<CurrentConditions>
     */
    public static List<CurrentConditions> sync24HoursByWeb(Context context, String cityServerId) {
        return Source.getSourceInstance(context).sync24Hours(context, cityServerId);
    }

    /**
     * 填充 城市 24小时天气数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @param currentConditions
     *            24小时天气
     * @return boolean 填充天气数据是否成功
     */
    public static synchronized boolean fill24HoursData(Context ctx, String cityServerId, List<CurrentConditions> currentConditions) {
        Logging.d("WeatherApi fill24HoursData() ");
        // A null list returns false, but an empty list still deletes the stored hours, inserts
        // nothing and broadcasts.
        if (currentConditions == null) {
            return false;
        }

        // 24小时数据以 "Hours_" 前缀的城市id存放在实时气候表中
        String cityId = "Hours_" + cityServerId;
        ContentResolverExt.getContentResolverExt(ctx).delete(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, "cityServerId=?", new String[]{cityId});
        for (CurrentConditions currentHour : currentConditions) {
            ContentValues contentValues = currentHour.toContentValues();
            // The hourly rows overwrite cityServerId with the prefixed id so they do not mix with
            // the city's single current-conditions row, which uses the plain id.
            contentValues.put("cityServerId", cityId);
            ContentResolverExt.getContentResolverExt(ctx).insert(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, contentValues);
        }
        // Receivers get the same update code and plain city id as for current conditions, not the
        // prefixed id.
        BroadcastApi.sendBroadcast(ctx, BroadcastApi.CODE_CURRENT_CONDITIONS_UPDATE, cityServerId);
        return true;
    }

    /**
     * 获取保存在本地的24小时天气数据
     *
     * @param ctx
     *            Context
     * @param cityServerId
     *            城市id
     * @return List<CurrentConditions>
     */

    public static List<CurrentConditions> get24Hours(Context ctx, String cityServerId) {
        List<CurrentConditions> currentConditions = new ArrayList<>();
        String cityId = "Hours_" + cityServerId;
        Cursor cursor = ContentResolverExt.getContentResolverExt(ctx).query(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, null, "cityServerId=?", new String[] { cityId}, null);
        try{
            // moveToNext on a fresh cursor moves to the first row, so this loop reads every row
            // without needing moveToFirst.
            while(cursor != null && cursor.moveToNext()) {
                CurrentConditions currentCondition = new CurrentConditions(cursor);
                // The prefixed storage id is replaced with the plain city id, so callers never see
                // the "Hours_" form.
                currentCondition.setmCityServerId(cityServerId);
                currentConditions.add(currentCondition);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentConditions;
    }

}
