/*
 * Static helpers and process-wide caches shared by the weather UI. The temperature formatters read
 * a cached unit type and unit string that initTempratureType fills once from WeatherConfig; until
 * then they use the field defaults. City lists come from CityApi, have duplicates of the location
 * city removed, get the default city moved to the front, and are stored in one static list that
 * readCityCache hands out. Per-city views, conditions and forecasts live in static maps keyed by
 * the city's server id, filled by the cache* methods and emptied by clearCacheForDeleteCity. The
 * other helpers map alert ids, alert levels, weather codes, AQI values and weekday numbers to
 * resources or labels, and read or write tip flags in shared preferences.
 */
package com.lenovo.laweather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.lenovo.laweather.R;
import com.lenovo.laweather.widget.MainWeatherInfoView;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class WUtils {
    /**
     * Holds the last value read by isDisplayDataTip.
     */
    private static boolean isDisplay = true;
    private static final String PREF_DATA_TIP_DISPLAY_ONCE = "PREF_DATA_TIP_DISPLAY_ONCE";
    private static final String PREF_ALERT_TIP_DISPLAY = "PREF_ALERT_TIP_DISPLAY";
    public static final int TEMPERATURE_TYPE_FAHRENHEIT = 0;
    public static final int TEMPERATURE_TYPE_CEISIUS = 1;
    /**
     * Guards initTempratureType so its work runs once per process, because these statics live as
     * long as the class is loaded.
     */
    private static boolean isTempratureTypeInitialized = false;
    /**
     * Defaults to Fahrenheit until initTempratureType or cacheTempType replaces it, so formatting
     * before initialization converts values.
     */
    private static int mTempType = TEMPERATURE_TYPE_FAHRENHEIT;
    private static String mUnitString = "\u2103";
    /**
     * This instance is never reassigned; cacheCityList refills it in place, so a reference
     * obtained from readCityCache sees later updates.
     */
    private static ArrayList<AddedCity> mCityListCache = new ArrayList<AddedCity>();
    /**
     * These four maps are keyed by AddedCity server id, so two AddedCity objects with the same id
     * share one entry.
     */
    private static HashMap<String, CurrentConditions> mConditionMap = new HashMap<String, CurrentConditions>();
    private static HashMap<String, MainWeatherInfoView> mInfoViewMap = new HashMap<String, MainWeatherInfoView>();
    private static HashMap<String, ArrayList<Forcast>> mForcastListMap = new HashMap<String, ArrayList<Forcast>>();
    private static HashMap<String, List<CurrentConditions>> mConditionsListMap = new HashMap<String, List<CurrentConditions>>();
    /**
     * Maps each "gd"-prefixed alert id to the suffix used in its icon drawable name;
     * getAlertIconRes reads it.
     */
    public static final Map<String,String> weatherAlertLevel = new HashMap<String,String>(){
        {
            put("gd10", "01");
            put("gd01", "02");
            put("gd07", "04");
            put("gd08", "05");
            put("gd02", "07");
            put("gd09", "08");
            put("gd03", "10");
            put("gd04", "12");
            put("gd06", "13");
            put("gd05", "14");
        }
    };
    public static boolean isDisplayAlertTip(Context c) {
        // MODE_MULTI_PROCESS makes the preferences reload values written by other processes. A
        // missing key reads as false, so the alert tip stays hidden until setAlertTip(c, true)
        // runs.
        SharedPreferences settings = c.getSharedPreferences("alert_tip_display", Context.MODE_MULTI_PROCESS);
        return settings.getBoolean(PREF_ALERT_TIP_DISPLAY, false);
    }

    public static void setAlertTip(Context c, boolean isDisplay) {
        SharedPreferences settings = c.getSharedPreferences("alert_tip_display", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_ALERT_TIP_DISPLAY, isDisplay);
        // commit writes synchronously, so a following isDisplayAlertTip call in another process
        // can see the value.
        editor.commit();
    }

    public static boolean isDisplayDataTip(Context c) {
        SharedPreferences settings = c.getSharedPreferences("data_tip_display", Context.MODE_MULTI_PROCESS);

        // A missing key reads as true, so the data tip shows until that key is set false. Nothing
        // in this class writes the key.
        isDisplay = settings.getBoolean(PREF_DATA_TIP_DISPLAY_ONCE, true);

        return isDisplay;
    }

    public static void initTempratureType(Context c) {
        if (!isTempratureTypeInitialized) {
            isTempratureTypeInitialized = true;
            // Writes Celsius into WeatherConfig first, then reads the type and unit string back
            // from it, so the cached pair always matches what WeatherConfig returns.
            WeatherConfig.setTemperatureUnitType(c, TEMPERATURE_TYPE_CEISIUS);
            cacheTempType(WeatherConfig.getTemperatureUnitType(c));
            cacheUnitString(WeatherConfig.getTemperatureUnitString(c));
        }
    }

    /**
     * Returns 0 when CityApi throws, so callers cannot tell a failure from having no visible
     * cities.
     */
    public static int initCityCount(Context c) {
        int count = 0;
        try {
            count = CityApi.getAllVisibleCityCount(c);
        } catch (Exception e) {
            Log.e("_TW_", "ERROR - Get All Visible City Count Error");
            e.printStackTrace();
        }
        return count;
    }

    public static void cacheTempType(int type) {
        mTempType = type;
    }

    public static int getmTempType() {
        return mTempType;
    }

    public static String getmUnitString() {
        return mUnitString;
    }

    public static void cacheUnitString(String str) {
        mUnitString = str;
    }

    /**
     * Treats value as Celsius and appends the cached unit string. Integer math truncates toward
     * zero: 25 gives 25*9/5+32 = 77, and -3 gives -27/5 = -5, then +32 = 27.
     */
    public static String getTempStr(int value) {
        switch (mTempType) {
            case TEMPERATURE_TYPE_FAHRENHEIT:
                value = value * 9 / 5 + 32;
                break;
            case TEMPERATURE_TYPE_CEISIUS:
            default:
                break;
        }
        // The suffix comes from mUnitString, not from mTempType, so the pair stays consistent only
        // when both are set together, as initTempratureType does.
        return value + mUnitString;
    }


    /**
     * Same conversion as getTempStr but returns only the number, for layouts that draw the unit
     * separately.
     */
    public static String getTemperatureValue(int ceisiusValue) {
        int value = ceisiusValue;
        switch (mTempType) {
            case TEMPERATURE_TYPE_FAHRENHEIT:
                value = ceisiusValue * 9 / 5 + 32;
                break;
            case TEMPERATURE_TYPE_CEISIUS:
            default:
                break;
        }
        return String.valueOf(value);
    }

    /**
     * Uses the given type instead of the cached one; any type other than 0 leaves the value as
     * Celsius.
     */
    public static String getTemperatureValue(int ceisiusValue, int temperatureType) {
        int value = ceisiusValue;
        switch (temperatureType) {
            case TEMPERATURE_TYPE_FAHRENHEIT:
                value = ceisiusValue * 9 / 5 + 32;
                break;
            case TEMPERATURE_TYPE_CEISIUS:
            default:
                break;
        }
        return String.valueOf(value);
    }

    public static String getSimpleDayofWeek(Context c, int day) {
        String week = null;
        // Wraps only once: 9 becomes 2 and picks the Tuesday label, but 14 becomes 7 and falls to
        // the default Sunday label. -1 is reserved for the "today" label.
        day = day > 6 ? day - 7 : day;
        switch (day) {
            case -1:
                week = c.getString(R.string.today);
                break;
            case 0:
                week = c.getString(R.string.simple_sunday);
                break;
            case 1:
                week = c.getString(R.string.simple_monday);
                break;
            case 2:
                week = c.getString(R.string.simple_tuesday);
                break;
            case 3:
                week = c.getString(R.string.simple_wednesday);
                break;
            case 4:
                week = c.getString(R.string.simple_thursday);
                break;
            case 5:
                week = c.getString(R.string.simple_friday);
                break;
            case 6:
                week = c.getString(R.string.simple_saturday);
                break;
            default:
                week = c.getString(R.string.simple_sunday);
        }
        return week;
    }

    public static int getAlertIconRes(Context c, String alertId) {
        String imageName = "";
        // For "gd" ids the name comes from the table, so "gd05" becomes "alert_14". An id missing
        // from the table yields "alert_null". Other ids are appended as they are.
        imageName = alertId.contains("gd")?("alert_"+weatherAlertLevel.get(alertId)):"alert_"+alertId;

        Resources resources = c.getResources();
        // getIdentifier returns 0 when no drawable has that name, so callers must handle a 0 id.
        return resources.getIdentifier(imageName, "drawable", c.getPackageName());
    }

    public static int getAlertIconBg(Context c, String alertId, int alertLevel) {
        int bgId;
        int level = alertLevel;
        // "gd" levels are shifted down by one before matching, so a "gd" alert at level 2 gets
        // blue while other alerts at level 2 get yellow. Any level outside 1 to 4 after the shift
        // gets black.
        if (alertId.contains("gd")) {
            level--;
        }
        switch (level) {
            case 1:
                bgId = R.drawable.alert_icon_bg_blue;
                break;
            case 2:
                bgId = R.drawable.alert_icon_bg_yellow;
                break;
            case 3:
                bgId = R.drawable.alert_icon_bg_orange;
                break;
            case 4:
                bgId = R.drawable.alert_icon_bg_red;
                break;
            default:
                bgId = R.drawable.alert_icon_bg_black;
                break;
        }
        return bgId;
    }

    /**
     * Returns a color resource id with the same level shift and bands as getAlertIconBg, so an
     * icon background and its color always agree.
     */
    public static int getAlertIconBgColor(Context c, String alertId, int alertLevel) {
        int bgId;
        int level = alertLevel;
        if (alertId.contains("gd")) {
            level--;
        }
        switch (level) {
            case 1:
                bgId = R.color.alert_icon_bg_color_blue;
                break;
            case 2:
                bgId = R.color.alert_icon_bg_color_yellow;
                break;
            case 3:
                bgId = R.color.alert_icon_bg_color_orange;
                break;
            case 4:
                bgId = R.color.alert_icon_bg_color_red;
                break;
            default:
                bgId = R.color.alert_icon_bg_color_black;
                break;
        }
        return bgId;
    }

    /**
     * Maps numeric weather codes to icons; several codes can share one icon, and any code not
     * listed gets the n/a icon.
     */
    public static int getWeatherIconResForNewDetail(Context context, int weatherId){
        int weatherIconId = 0;
        switch (weatherId){
        case 1:
            weatherIconId = R.drawable.n_weather_icon_sunny;
            break;
        case 7:
            weatherIconId = R.drawable.n_weather_icon_cloud;
            break;
        case 8:
            weatherIconId = R.drawable.n_weather_icon_overcast;
            break;
        case 15:
            weatherIconId = R.drawable.n_weather_icon_shower;
            break;
        case 41:
            weatherIconId = R.drawable.n_weather_icon_thunder_rain;
            break;
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
            weatherIconId = R.drawable.n_weather_icon_rain;
            break;
        case 61:
        case 63:
            weatherIconId = R.drawable.n_weather_icon_fog;
            break;
        case 64:
            weatherIconId = R.drawable.n_weather_icon_free_rain;
            break;
        case 67:
        case 68:
        case 69:
        case 70:
            weatherIconId = R.drawable.n_weather_icon_sand_storm;
            break;
        case 71:
            weatherIconId = R.drawable.n_weather_icon_haze;
            break;
        case 29:
            weatherIconId = R.drawable.n_weather_icon_rain_snow;
            break;
        case 25:
            weatherIconId = R.drawable.n_weather_icon_rain_ice;
            break;
        case 43:
        case 44:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
            weatherIconId = R.drawable.n_weather_icon_snow;
            break;
        default:
            weatherIconId = R.drawable.n_weather_icon_na;

        }
        return weatherIconId;
    }

    /**
     * Copies the elements into the shared list instead of keeping the caller's list, so the caller
     * can later change its own list without affecting the cache.
     */
    public static void cacheCityList(ArrayList<AddedCity> list) {
        mCityListCache.clear();
        mCityListCache.addAll(list);
    }

    public static ArrayList<AddedCity> readCityCache() {
        return mCityListCache;
    }
    
    /**
     * Counts visible cities after dropping entries that repeat the location city's server id but
     * are not flagged as the location entry. Every city is expected to have a non-null server id,
     * because equals is called on it.
     */
    public static int getUnrepeatCityCount(Context context) {
        ArrayList<AddedCity> list = CityApi.getAllVisibleCity(context);

        if (list == null || list.size() == 0) {
            return 0;
        }
        String mLocationCityServerId = CityApi.getLocationCityServerId(context);
        if (mLocationCityServerId != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                AddedCity addCity = list.get(i);
                if (addCity.getmCityServerId().equals(mLocationCityServerId)) {
                    if (!addCity.ismIsLocation()) {
                        // After a removal the next element shifts into index i, so count and i are
                        // both lowered to re-check that slot without running past the shorter
                        // list.
                        list.remove(i);
                        count--;
                        i--;
                    }
                }
            }
        }
        return list.size();
    }


    /**
     * Returns the visible cities with location duplicates removed and the default city first, and
     * stores the same list in the shared cache. An empty or null result is cached as a new empty
     * list, so readCityCache never shows stale cities.
     */
    public static ArrayList<AddedCity> getOrderedCityFromSDK(Context context) {
        ArrayList<AddedCity> list = CityApi.getAllVisibleCity(context);

        if (list == null || list.size() == 0) {
            list = new ArrayList<AddedCity>();
            cacheCityList(list);
            return list;
        }
        String mLocationCityServerId = CityApi.getLocationCityServerId(context);
        if (mLocationCityServerId != null) {
            int count = list.size();
            boolean isDuplicateCityDefault = false;
            for (int i = 0; i < count; i++) {
                AddedCity addCity = list.get(i);
                if (addCity.getmCityServerId().equals(mLocationCityServerId)) {
                    if (!addCity.ismIsLocation()) {
                        list.remove(i);
                        count--;
                        i--;
                        // If the dropped duplicate was the default city (type 1), the flag moves
                        // to the remaining entry with the same id, so the default survives the
                        // de-duplication.
                        if (addCity.getmType() == 1) {
                            isDuplicateCityDefault = true;
                        }
                    }
                }
            }
            if (isDuplicateCityDefault) {
                for (int i = 0; i < list.size(); i++) {
                    AddedCity addedCity = list.get(i);
                    if (addedCity.getmCityServerId().equals(mLocationCityServerId)) {
                        addedCity.setmType(1);
                    }
                }
            }
        }
        // Move the default city to the front of the list
        int size = list.size();
        // Only the first type-1 city is moved. For example, [A, B(type 1), C] becomes [B, A, C],
        // and the other entries keep their order.
        for (int i = 0; i < size; i++) {
            AddedCity addCity2 = list.get(i);
            if (addCity2.getmType() == 1) {
                list.remove(i);
                list.add(0, addCity2);
                break;
            }
        }
        cacheCityList(list);
        return list;
    }

    /**
     * Clears only the city list and the view map. Cached conditions and forecasts survive until
     * clearCacheForDeleteCity drops them for one id.
     */
    public static void clearAllCache() {
        mCityListCache.clear();
        mInfoViewMap.clear();
    }
    
    /**
     * Removes every cached entry for one server id; ids that are not present are skipped, and any
     * exception is logged and swallowed.
     */
    public static void clearCacheForDeleteCity(String id){
        Log.e("_TW_" , "clearCacheForDeleteCity id = " + id);
        try {
            if(mConditionMap.containsKey(id)){
                Log.e("_TW_" , "clear Condition Cache");
                mConditionMap.remove(id);
            }
            if(mInfoViewMap.containsKey(id)){
                Log.e("_TW_" , "clear InfoView Cache");
                mInfoViewMap.remove(id);
            }
            if(mForcastListMap.containsKey(id)){
                Log.e("_TW_" , "clear ForcastList Cache");
                mForcastListMap.remove(id);
            }
            if(mConditionsListMap.containsKey(id)){
                Log.e("_TW_" , "clear ConditionsList Cache");
                mConditionsListMap.remove(id);
            }
        } catch (Exception e) {
            Log.e("_TW_" , "Exception when clearCacheForDeleteCity id = " + id);
        }
    }

    /**
     * One view is kept per server id; a later call for the same id replaces the earlier view.
     */
    public static void cacheView(AddedCity cityItem, MainWeatherInfoView subView) {
        String id = cityItem.getmCityServerId();
        if (mInfoViewMap.containsKey(id)) {
            mInfoViewMap.remove(id);
        }
        mInfoViewMap.put(id, subView);
    }

    public static void cacheForcastList(AddedCity cityItem, ArrayList<Forcast> list) {
        String id = cityItem.getmCityServerId();
        if (mForcastListMap.containsKey(id)) {
            mForcastListMap.remove(id);
        }
        mForcastListMap.put(id, list);
    }

    public static void cacheConditionList(AddedCity cityItem, List<CurrentConditions> list) {
        String id = cityItem.getmCityServerId();
        if (mConditionsListMap.containsKey(id)) {
            mConditionsListMap.remove(id);
        }
        mConditionsListMap.put(id, list);
    }
    
    /**
     * Returns null when nothing is cached for the city's id.
     */
    public static List<CurrentConditions> getCachedConditionList(AddedCity city) {
        String id = city.getmCityServerId();
        if (mConditionsListMap.containsKey(id)) {
            return mConditionsListMap.get(id);
        }
        return null;
    }

    public static void cacheCondition(AddedCity cityItem, CurrentConditions condition) {
        String id = cityItem.getmCityServerId();
        if (mConditionMap.containsKey(id)) {
            mConditionMap.remove(id);
        }
        mConditionMap.put(id, condition);
    }

    /**
     * get   ui info from this cache
     */
    public static MainWeatherInfoView getCachedView(AddedCity city) {
        String id = city.getmCityServerId();
        if (mInfoViewMap.containsKey(id)) {
            return mInfoViewMap.get(id);
        }
        return null;
    }


    public static ArrayList<Forcast> getCachedForcastList(AddedCity city) {
        String id = city.getmCityServerId();
        if (mForcastListMap.containsKey(id)) {
            return mForcastListMap.get(id);
        }
        return null;
    }

    /**
     * Treats the first element of the cached forecast list as today's forecast; returns null when
     * the list is missing or empty.
     */
    public static Forcast getCachedTodayForcast(AddedCity city) {
        String id = city.getmCityServerId();
        if (mForcastListMap.containsKey(id)) {
            ArrayList<Forcast> list = mForcastListMap.get(id);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }


    public static CurrentConditions getCachedCondition(AddedCity city) {
        String id = city.getmCityServerId();
        if (mConditionMap.containsKey(id)) {
            return mConditionMap.get(id);
        }
        return null;
    }

    /**
     * Splits the value into six bands with upper bounds 50, 100, 150, 200 and 300, each inclusive.
     * For example, 75 falls in the second band and 301 in the last. Negative values fall into the
     * first band.
     */
    public static String analysisAqi(int aqiLevel) {
        String aqiLevelString;
        if (aqiLevel <= 50) {
            aqiLevelString = "优";
        } else if (aqiLevel > 50 && aqiLevel <= 100) {
            aqiLevelString = "良";
        } else if (aqiLevel > 100 && aqiLevel <= 150) {
            aqiLevelString = "轻度污染";
        } else if (aqiLevel > 150 && aqiLevel <= 200) {
            aqiLevelString = "中度污染";
        } else if (aqiLevel > 200 && aqiLevel <= 300) {
            aqiLevelString = "重度污染";
        } else {
            aqiLevelString = "严重污染";
        }
        return aqiLevelString;
    }

    public static boolean isSunRaise(int timeZone, long sunRiseTime) {
        boolean isSunRise = true;
        String timeZoneStr = "";
        if (timeZone >= 0) {
            // Builds a zone id from whole hours, for example 8 gives "GMT+8" and -5 gives "GMT-5";
            // a zone id the platform cannot parse falls back to GMT.
            timeZoneStr = String.format("+%d" , timeZone);
        } else {
            timeZoneStr = String.format("%d" , timeZone);
        }
        TimeZone tz = TimeZone.getTimeZone("GMT"+timeZoneStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        Date date = new Date();
        long currentTimeInMill = date.getTime();

        calendar.setTimeInMillis(currentTimeInMill);

        // getTimeInMillis returns the instant in milliseconds since the epoch, so currentTime is
        // the current time in epoch seconds. sunRiseTime must be in the same unit.
        long currentTime = calendar.getTimeInMillis()/1000;
        
        // Returns false when the current time is at or before sunRiseTime, and true afterwards.
        if (currentTime <= sunRiseTime) {
            isSunRise = false; 
        }
        return isSunRise;
    }
}
