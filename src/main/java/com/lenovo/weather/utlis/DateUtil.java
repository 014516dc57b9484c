package com.lenovo.weather.utlis;

/**
 * The weather service's date helpers are the launcher module's: every member its callers use
 * (getCurrentEpochDate, getCurrentDate, getDate, getEpochDateFromStr, ...) is inherited from
 * com.lenovo.laweather.util.DateUtil.
 */
public abstract class DateUtil extends com.lenovo.laweather.util.DateUtil {
}
