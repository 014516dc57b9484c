/*
 * Maps numeric weather ids from forecast data to widget icons, full-screen and city-list
 * background drawables, and a theme icon index, each through a switch with a fallback for unlisted
 * ids. Two lookup tables rank weather ids and alert ids so that the worst of several can be
 * picked. A clock check chooses between a forecast's day and night fields. All members are static,
 * the private constructor blocks instantiation, and the tables are filled once when the class
 * initializes.
 */
package com.lenovo.laweather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lenovo.laweather.R;
import com.lenovo.weather.data.Forcast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherIconUtil {

	public static String WEATHER_SHARED_PREFS = "com.lenov.laweather_pref";
	private WeatherIconUtil() {
	}
	
    public static String ACTION_SHOW_DESKCLOCK = "com.lenovo.weather.action.launchDeskclock";
    public static String ACTION_SHOW_CALENDAR = "com.lenovo.acwea.action.launchCalendar";

	/**
	 * Any unlisted id, including a negative one, falls to the default and gives the unknown icon.
	 * Several ids share one drawable: 47 through 50, 52 and 53 all give the heavy-rain icon.
	 */
	public static int getWidgetIconRes(Context c, int weatherType) {
		int weatherIconRes = R.drawable.laweather_widget_icon_unknown;
		switch (weatherType) {
		case 1:
			weatherIconRes = R.drawable.laweather_widget_icon_sunny;
			break;
		case 7:
			weatherIconRes = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 8:
			weatherIconRes = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 15:
			weatherIconRes = R.drawable.laweather_widget_icon_rain_shower;
			break;
		case 41:
			weatherIconRes = R.drawable.laweather_widget_icon_thunder_rain;
			break;
		case 25:
			weatherIconRes = R.drawable.laweather_widget_icon_rain_hail;
			break;
		case 29:
			weatherIconRes = R.drawable.laweather_widget_icon_rain_snow;
			break;
		case 47:
		case 48:
		case 49:
		case 50:
		case 52:
		case 53:
			weatherIconRes = R.drawable.laweather_widget_icon_heavy_rain;
			break;
		case 45:
		case 46:
		case 51:
			weatherIconRes = R.drawable.laweather_widget_icon_rain;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			weatherIconRes = R.drawable.laweather_widget_icon_dust;
			break;
		case 43:
		case 44:
		case 54:
		case 55:
		case 57:
			weatherIconRes = R.drawable.laweather_widget_icon_snow;
			break;
		case 56:
		case 58:
		case 59:
		case 60:
			weatherIconRes = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 61:
		case 63:
			weatherIconRes = R.drawable.laweather_widget_icon_fog;
			break;
		case 64:
			weatherIconRes = R.drawable.laweather_widget_icon_hail;
			break;
		default:
			weatherIconRes = R.drawable.laweather_widget_icon_unknown;
			break;
		}
		return weatherIconRes;
	}

	/**
	 * The sunny background assigned before the switch is the result for every id not listed below,
	 * such as 1 or 2. Ids on consecutive case labels fall through to one shared drawable.
	 */
	public static int getWeatherBgRes(Context c, int weatherType, boolean isDay) {
		int weatherBG = R.drawable.appbg_sunny0;
		switch (weatherType) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 37:
		case 38:
			weatherBG = R.drawable.appbg_cloud0;
			break;
		case 8:
			weatherBG = R.drawable.appbg_overcast0;
			break;
		case 11:
		case 61:
		case 62:
		case 63:
		case 72:
			weatherBG = R.drawable.appbg_dust;
			break;
		case 12:
		case 13:
		case 14:
		case 18:
		case 24:
		case 25:
		case 26:
		case 39:
		case 40:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 64:
		case 65:
		case 66:
			weatherBG = R.drawable.appbg_rain0;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			weatherBG = R.drawable.appbg_thundrain;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 29:
		case 31:
		case 43:
		case 44:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			weatherBG = R.drawable.appbg_snow;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			weatherBG = R.drawable.appbg_sandstorm;
			break;
		default:
			break;
		}
		return weatherBG;
	}
	
	/**
	 * Groups ids the same way as getWeatherBgRes but returns the city-list colour drawable.
	 * Unlisted ids keep the sunny colour.
	 */
	public static int getCityBgRes(Context c, int weatherType) {
		int weatherBG = R.drawable.citybg_color_sunny1;
		switch (weatherType) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 37:
		case 38:
			weatherBG = R.drawable.citybg_color_cloud1;
			break;
		case 8:
			weatherBG = R.drawable.citybg_color_overcast1;
			break;
		case 11:
		case 61:
		case 62:
		case 63:
		case 72:
			weatherBG = R.drawable.citybg_color_dust;
			break;
		case 12:
		case 13:
		case 14:
		case 18:
		case 24:
		case 25:
		case 26:
		case 39:
		case 40:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 64:
		case 65:
		case 66:
			weatherBG = R.drawable.citybg_color_rain1;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			weatherBG = R.drawable.citybg_color_thundrain;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 29:
		case 31:
		case 43:
		case 44:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			weatherBG = R.drawable.citybg_color_snow;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			weatherBG = R.drawable.citybg_color_sandstorm;
			break;
		default:
			break;
		}
		return weatherBG;
	}

	// Severity level per weather id; a higher value is worse weather.
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, Integer> weatherLevel = new HashMap<Integer, Integer>() {

		// The table is an anonymous HashMap subclass filled by the instance initializer below.
		// HashMap is Serializable, so the subclass declares its own serial version id.
		private static final long serialVersionUID = 3956297917264291643L;

		{
			// Ids 9, 10, 27 and 28 have no entry. Several ids share a level (12, 13, 14, 39 and 40
			// all rank 22), so the ranking treats them as equally bad.
			put(0, 0);
			put(1, 1);
			put(2, 1);
			put(3, 2);
			put(4, 5);
			put(5, 6);
			put(6, 6);
			put(7, 7);
			put(8, 8);
			put(11, 13);
			put(12, 22);
			put(13, 22);
			put(14, 22);
			put(15, 24);
			put(16, 24);
			put(17, 24);
			put(18, 20);
			put(19, 37);
			put(20, 37);
			put(21, 37);
			put(22, 35);
			put(23, 35);
			put(24, 27);
			put(25, 25);
			put(26, 26);
			put(29, 32);
			put(30, 4);
			put(31, 9);
			put(32, 10);
			put(33, 1);
			put(34, 1);
			put(35, 5);
			put(36, 5);
			put(37, 6);
			put(38, 6);
			put(39, 22);
			put(40, 22);
			put(41, 24);
			put(42, 24);
			put(43, 37);
			put(44, 35);
			put(45, 18);
			put(46, 20);
			put(47, 23);
			put(48, 29);
			put(49, 30);
			put(50, 31);
			put(51, 19);
			put(52, 21);
			put(53, 28);
			put(54, 33);
			put(55, 35);
			put(56, 38);
			put(57, 34);
			put(58, 36);
			put(59, 39);
			put(60, 40);
			put(61, 13);
			put(62, 14);
			put(63, 14);
			put(64, 26);
			put(65, 26);
			put(66, 27);
			put(67, 16);
			put(68, 11);
			put(69, 12);
			put(70, 17);
			put(71, 3);
			put(72, 3);
		}
	};

	/**
	 * Scans left to right and keeps the index of the highest level seen. The comparison is strict,
	 * so on a tie the earliest id wins. Example: (1, 45, 12) has levels 1, 18 and 22 and returns
	 * 12, while (12, 39) both rank 22 and return 12. At least one id is required, and every id
	 * must be a key of weatherLevel, because a missing key returns null and unboxing it throws
	 * NullPointerException.
	 */
	public static int getWorstWeatherId(int... weatherids) {
		int index = 0;
		for (int i = 0; i < weatherids.length; i++) {
			int max = weatherLevel.get(weatherids[index]);
			int now = weatherLevel.get(weatherids[i]);
			if (max < now) {
				index = i;
			}
		}
		return weatherids[index];
	}

	/**
	 * Maps each alert id from 0 to 14 to itself, so ranking by this table orders alerts by their
	 * numeric value.
	 */
	public final static Map<Integer, Integer> weatherAlertLevel = new HashMap<Integer, Integer>() {
		{
			put(0, 0);
			put(1, 1);
			put(2, 2);
			put(3, 3);
			put(4, 4);
			put(5, 5);
			put(6, 6);
			put(7, 7);
			put(8, 8);
			put(9, 9);
			put(10, 10);
			put(11, 11);
			put(12, 12);
			put(13, 13);
			put(14, 14);
		}
	};

	/**
	 * Works like getWorstWeatherId but over weatherAlertLevel. Because that table is the identity
	 * on 0 to 14, the result is the largest id passed: (3, 11, 7) gives 11. An empty argument list
	 * or an id outside 0 to 14 throws.
	 */
	public static int getWorstAlertId(int... alertIds) {
		int index = 0;
		for (int i = 0; i < alertIds.length; i++) {
			int max = weatherAlertLevel.get(alertIds[index]);
			int now = weatherAlertLevel.get(alertIds[i]);
			if (max < now) {
				index = i;
			}
		}
		return alertIds[index];
	}
	
	/**
	 * Returns a position number rather than a drawable id, and unlisted ids give 18. Each call
	 * logs the id at debug level.
	 */
	public static int getWidgetThemeIconIndex(Context c, int weatherType) {
		int weatherIconRes;
		Log.d("codeTheme", "getwidgetThemeIconRes weatherId: " + weatherType);
		switch (weatherType) {
		case 1:
			weatherIconRes = 0;
			break;
		case 7:
			weatherIconRes = 1;
			break;
		case 8:
			weatherIconRes = 2;
			break;
		case 15:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			weatherIconRes = 3;
			break;
		case 41:
			weatherIconRes = 4;
			break;
		case 64:
			weatherIconRes = 7;
			break;
		case 29:
			weatherIconRes = 9;
			break;
		case 25:
			weatherIconRes = 6;
			break;
		case 61:
		case 63:
			weatherIconRes = 10;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
			weatherIconRes = 15;
			break;
		case 71:
			weatherIconRes = 16;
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
			weatherIconRes = 8;
			break;
		default:
			weatherIconRes = 18;
			break;
		}

		return weatherIconRes;
	}
	
	/**
	 * Counts as day when the hour of the default calendar is 7 through 17, so both 6:59 and 18:00
	 * return false. Both hour reads come from the same Calendar instance and give the same value.
	 */
	public static boolean isDayTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) > 6;
	}
	
	/**
	 * Picks the forecast's day or night text by the current clock, so the result for the same
	 * forecast changes at the hour boundaries of isDayTime. The forecast must not be null.
	 */
	public static String getStatus(Context c, Forcast forecast){
		        boolean isDayTime = isDayTime();
				String weatherInfo;
				if (isDayTime) {
					weatherInfo = forecast.getmWeatherDay();
				} else {
					weatherInfo = forecast.getmWeatherNight();
				}
				return weatherInfo;
	}
	/**
	 * Makes the same day or night choice as getStatus, applied to the numeric weather id.
	 */
	public static int  getWeatherId(Context c, Forcast forecast){
		boolean isDayTime = isDayTime();
		int weatherId;
				if (isDayTime) {
					weatherId = forecast.getmWeatherIdDay();
				} else {
					weatherId = forecast.getmWeatherIdNight();
				}
				return weatherId;
	}
	
	/**
	 * Values above 6 are reduced by 7 only once, so 9 gives Tuesday, but 14 becomes 7 and falls to
	 * the default Sunday. The value -1 selects the today string, and any other value outside 0 to
	 * 6 also gives Sunday. Strings come from the context's resources.
	 */
	public static String getDayofWeek(Context c,int week){
		String dayName;
		if(week>6)
			week=week-7;
		switch (week) {
		case 0:
			dayName= c.getString(R.string.sunday);
			break;
			
		case 1:
			dayName= c.getString(R.string.monday);
			break;
			
		case 2:
			dayName= c.getString(R.string.tuesday);
			break;
			
		case 3:
			dayName= c.getString(R.string.wednesday);
			break;
			
		case 4:
			dayName= c.getString(R.string.thursday);
			break;
			
		case 5:
			dayName= c.getString(R.string.friday);
			break;
			
		case 6:
			dayName= c.getString(R.string.saturday);
			break;
			
		case -1:
			dayName= c.getString(R.string.today);
			break;
	
		default:
			dayName= c.getString(R.string.sunday);
			break;
		}
		return dayName;
	}
	
}
