package com.lenovo.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.BroadcastApi;

/**
 * Settings of the weather service, kept in SharedPreferences (not in the provider: the provider's
 * database creation reads isAlarmOn).
 */
public final class WeatherConfig {

    private static final String PREFS_NAME = "weather_config";

    private static final String KEY_TEMPERATURE_UNIT = "temperature_unit";
    private static final String KEY_SOURCE_TYPE = "weather_source_type";
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_AUTO_LOCATION = "auto_location";
    private static final String KEY_ALARM_ON = "alarm_on";
    private static final String KEY_ALARM_TIME = "alarm_time";
    private static final String KEY_LAST_AUTO_LOCATION_TIME = "last_auto_location_time";

    /** 0 = Fahrenheit, 1 = Celsius, as WUtils.TEMPERATURE_TYPE_*. */
    public static final int TEMPERATURE_UNIT_FAHRENHEIT = 0;
    public static final int TEMPERATURE_UNIT_CELSIUS = 1;

    private static final String DEFAULT_ALARM_TIME = "07:30";

    private WeatherConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getTemperatureUnitType(Context context) {
        return prefs(context).getInt(KEY_TEMPERATURE_UNIT, TEMPERATURE_UNIT_CELSIUS);
    }

    /**
     * Saves the unit; a change is announced with TEMPERATURE_UNIT_CHANGE.
     */
    public static void setTemperatureUnitType(Context context, int type) {
        if (getTemperatureUnitType(context) == type && prefs(context).contains(KEY_TEMPERATURE_UNIT)) {
            return;
        }
        prefs(context).edit().putInt(KEY_TEMPERATURE_UNIT, type).commit();
        BroadcastApi.sendBroadcast(context, BroadcastApi.CODE_TEMPERATURE_UNIT_CHANGE, null);
    }

    public static String getTemperatureUnitString(Context context) {
        return getTemperatureUnitType(context) == TEMPERATURE_UNIT_FAHRENHEIT ? "\u2109" : "\u2103";
    }

    /**
     * A Celsius value in the chosen unit, as text without the unit sign (integer arithmetic, as
     * WUtils.getTemperatureValue).
     */
    public static String getTemperatureValue(Context context, int celsius) {
        int value = celsius;
        if (getTemperatureUnitType(context) == TEMPERATURE_UNIT_FAHRENHEIT) {
            value = celsius * 9 / 5 + 32;
        }
        return String.valueOf(value);
    }

    /**
     * 0: SmartSource (the only source).
     */
    public static int getWeatherSourceType(Context context) {
        return prefs(context).getInt(KEY_SOURCE_TYPE, 0);
    }

    public static boolean isAutoUpdateOn(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_UPDATE, true);
    }

    public static boolean isAutoLocationOn(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOCATION, true);
    }

    /**
     * The daily weather notice; off unless turned on.
     */
    public static boolean isAlarmOn(Context context) {
        return prefs(context).getBoolean(KEY_ALARM_ON, false);
    }

    /**
     * Saves the notice switch and re-arms its task (type 1) at the next alarm time, or removes it.
     */
    public static void setAlarmStatus(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_ALARM_ON, on).commit();
        if (on) {
            AlarmTaskApi.updateWeatherAlarmTask(context, AlarmTaskApi.getNextWeatherNotify(context));
        } else {
            AlarmTaskApi.delWeatherAlarmTask(context);
        }
    }

    /**
     * The notice time of day, "HH:mm".
     */
    public static String getAlarmTime(Context context) {
        return prefs(context).getString(KEY_ALARM_TIME, DEFAULT_ALARM_TIME);
    }

    public static long getLastAutoLocationTime(Context context) {
        return prefs(context).getLong(KEY_LAST_AUTO_LOCATION_TIME, 0L);
    }

    public static void setLastAutoLocationTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_AUTO_LOCATION_TIME, time).commit();
    }
}
