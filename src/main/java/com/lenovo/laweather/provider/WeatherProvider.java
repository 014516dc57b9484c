/*
 * Serves weather data to other apps through content URIs, read-only. Each query is matched by a
 * shared static UriMatcher and answered with a MatrixCursor built on the spot from CityApi,
 * WeatherApi or WeatherConfig, so nothing is cached between calls. Only the default city,
 * forecasts, current conditions and the temperature unit produce rows. Other matched URIs give a
 * null cursor, and URIs that are not matched throw IllegalArgumentException. Insert, update and
 * delete change nothing.
 */
package com.lenovo.laweather.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;

import java.util.ArrayList;

public class WeatherProvider extends ContentProvider {

    public static final Uri CONTENT_URI_CITY_LIST = Uri.parse("content://com.lenovo.launcher.weather.provider/CityList");

    public static final Uri CONTENT_URI_ADDED_CITY = Uri.parse("content://com.lenovo.launcher.weather.provider/addedCity");
    
    public static final Uri CONTENT_URI_FORCAST = Uri.parse("content://com.lenovo.launcher.weather.provider/forcast");
    
    public static final Uri CONTENT_URI_ALARM_TASK = Uri.parse("content://com.lenovo.launcher.weather.provider/alarmTask");
    
    public static final Uri CONTENT_URI_PRESET_CITY = Uri.parse("content://com.lenovo.launcher.weather.provider/presetCity");
    
    public static final Uri CONTENT_URI_HOT_CITY = Uri.parse("content://com.lenovo.launcher.weather.provider/hotCity");
    
    public static final Uri CONTENT_URI_CURRENT_CONDITIONS = Uri.parse("content://com.lenovo.launcher.weather.provider/currentConditions");
    
    public static final Uri CONTENT_URI_WEATHER_SETTING = Uri.parse("content://com.lenovo.launcher.weather.provider/WeatherSettings");

    public static final String AUTHORITY = "com.lenovo.launcher.weather.provider";

    /**
     * A URI that no pattern matches yields NO_MATCH, which reaches the default branch of each
     * switch and throws.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH) ;
 
    /**
     * Odd codes name a whole collection and the even code after each names one row by numeric id.
     * Code 13 is the settings path and has no id form.
     */
    private static final int ADDED_CITYS = 1;
    private static final int ADDED_CITY_ID = 2;    
    private static final int FORCASTS = 3;
    private static final int FORCAST_ID = 4;
    private static final int ALARM_TASKS = 5;
    private static final int ALARM_TASK_ID = 6;
    private static final int PRESET_CITYS = 7;
    private static final int PRESET_CITY_ID = 8;
    private static final int HOT_CITYS = 9;
    private static final int HOT_CITY_ID = 10;
    private static final int CURRENT_CONDITIONS_S = 11;
    private static final int CURRENT_CONDITIONS_ID = 12;
    private static final int CURRENT_TEMPERATURE_UNIT_TYPE = 13;
    
    /**
     * All tables share these two MIME types: the dir type for collections and the item type for
     * single rows.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.lenovo.weather";
    
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.lenovo.weather";
    
    static {
    	// In the "/#" patterns, # matches only a numeric path segment, so "addedCity/abc" does not
    	// match.
    	mUriMatcher.addURI(AUTHORITY, "addedCity", ADDED_CITYS);
    	mUriMatcher.addURI(AUTHORITY, "addedCity/#", ADDED_CITY_ID);
    	mUriMatcher.addURI(AUTHORITY, "forcast", FORCASTS);
    	mUriMatcher.addURI(AUTHORITY, "forcast/#", FORCAST_ID);
    	mUriMatcher.addURI(AUTHORITY, "alarmTask", ALARM_TASKS);
    	mUriMatcher.addURI(AUTHORITY, "alarmTask/#", ALARM_TASK_ID);
    	mUriMatcher.addURI(AUTHORITY, "presetCity", PRESET_CITYS);
    	mUriMatcher.addURI(AUTHORITY, "presetCity/#", PRESET_CITY_ID);
    	mUriMatcher.addURI(AUTHORITY, "hotCity", HOT_CITYS);
    	mUriMatcher.addURI(AUTHORITY, "hotCity/#", HOT_CITY_ID);
    	mUriMatcher.addURI(AUTHORITY, "currentConditions", CURRENT_CONDITIONS_S);
    	mUriMatcher.addURI(AUTHORITY, "currentConditions/#", CURRENT_CONDITIONS_ID);
    	mUriMatcher.addURI(AUTHORITY, "WeatherSettings", CURRENT_TEMPERATURE_UNIT_TYPE);
    }

	@Override
	public boolean onCreate() {
		// No setup is needed, because every query fetches its data when it runs.
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Each listed code falls through with no change, so the result is 0 rows deleted. Codes
		// not listed, including the settings code, throw.
		switch (mUriMatcher.match(uri)) {
		case ADDED_CITYS:
			break;
		case ADDED_CITY_ID:
			// Segment 1 is the id after the table name, for example "addedCity/42" gives "42".
			String cityServerId = uri.getPathSegments().get(1);
			break;
			
		case FORCASTS:
			break;
		case FORCAST_ID:
			break;
		case ALARM_TASKS:
			break;
		case ALARM_TASK_ID:
			break;
		case PRESET_CITYS:
			break;
		case PRESET_CITY_ID:
			break;
		case HOT_CITYS:
			break;
		case HOT_CITY_ID:
			break;
		case CURRENT_CONDITIONS_S :
			break;
		case CURRENT_CONDITIONS_ID :
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes map to CONTENT_TYPE and id codes to CONTENT_ITEM_TYPE.
		String type = null;
		switch (mUriMatcher.match(uri)) {
		case ADDED_CITYS:
			type = CONTENT_TYPE;
			break;
		case ADDED_CITY_ID:
			type = CONTENT_ITEM_TYPE;
			break;
			
		case FORCASTS:
			type = CONTENT_TYPE;
			break;
		case FORCAST_ID:
			type = CONTENT_ITEM_TYPE;
			break;
			
		case ALARM_TASKS:
			type = CONTENT_TYPE;
			break;
		case ALARM_TASK_ID:
			type = CONTENT_ITEM_TYPE;
			break;
			
		case PRESET_CITYS:
			type = CONTENT_TYPE;
			break;
		case PRESET_CITY_ID:
			type = CONTENT_ITEM_TYPE;
			break;
			
		case HOT_CITYS :
			type = CONTENT_TYPE;
			break;
		case HOT_CITY_ID :
			type = CONTENT_ITEM_TYPE;
			break;
		case CURRENT_CONDITIONS_S :
			type = CONTENT_TYPE;
			break;
		case CURRENT_CONDITIONS_ID :
			type = CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// No row is stored and no new row URI is returned.
		return null ;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// mc stays null for matched codes whose case has no body, so those queries return null
		// rather than an empty cursor.
		MatrixCursor mc = null;
		String cityServerId = null;
		
		// projection, selection and sortOrder are never applied; each branch builds its own fixed
		// column set.
		int matchUri = mUriMatcher.match(uri);
		
		switch (matchUri) {
		
		case ADDED_CITYS:
			
			// The default city is returned as a single row whatever the arguments. With no default
			// city the result is null.
			AddedCity city = CityApi.getDefCity(getContext());
			
			if (city == null){
				return null;
			}
			
			try{
				
				// Column names must stay in the same order as the row[i++] assignments below,
				// because values are placed by position.
				String[] projectionDefCity = { "serverId",
												"cityName",
												"cityNameLanguage",
												"type",
												"isLocation",
												"timeZone"} ;
				mc = new MatrixCursor(projectionDefCity);
				
				Object[] row = new Object[projectionDefCity.length];
				
				int i = 0;
				
				row[i++] = city.getmCityServerId();
				
				row[i++] = city.getmCityName();
				
				row[i++] = city.getmCityNameLanguage();
				
				row[i++] = city.getmType();
				
				// The boolean is exposed as 1 or 0 so callers can read it with getInt.
				row[i++] = (city.ismIsLocation()) ? 1 : 0 ;
				
				row[i++] = city.getmTimeZone();
				
				mc.addRow(row);
			}
			catch(Exception e){
				e.printStackTrace();
				mc = null ;
			}
			break;
		case ADDED_CITY_ID:
			break;
			
		case FORCAST_ID:
			break;
			
		case FORCASTS:
			// The city server id comes from selectionArgs[0]. Without it mc stays null and null is
			// returned.
			if (selectionArgs != null && selectionArgs.length != 0) {
				
				cityServerId = selectionArgs[0];
				
				ArrayList<Forcast> list = WeatherApi.getForcasts(
						getContext(), cityServerId);
				
				// A city with no stored forecasts gives null, not an empty cursor, so callers must
				// check for null.
				if (list == null || list.size() == 0) {
					return null;
				}
				// There are 28 columns, matched one-to-one with the 28 getter calls below.
				// Inserting a column without a getter at the same position shifts every later
				// value into the wrong column. Because row is sized from this array, the row
				// length still matches and nothing fails.
				String[] projectionForcast = { "cityServerId",
												"forcastLanguage",
												"epochDate",
												"publishTime",
												"sunEpochRise",
												"sunEpochSet",
												"maxTemperature",
												"minTemperature",
												"maxRealFeelTemperature",
												"minRealFeelTemperature",
												"weatherIdDay",
												"weatherIdNight",
												"weatherDay",
												"weatherNight",
												"windDirectionDay",
												"windPowerDay",
												"windDirectionNight",
												"windPowerNight",
												"UVValue",
												"airQualityValue",
												"ssdValue",
												"xcValue",
												"cyValue",
												"gmValue",
												"ydValue",
												"dsValue",
												"lsValue",
												"link"} ;
				mc = new MatrixCursor(projectionForcast);
				
				// One row is added per forecast, in the order the list returns them.
				for (int i = 0, s = list.size(); i < s; i++) {
					
					Forcast f = list.get(i);
					
					// The position counter restarts for each forecast so every row fills columns
					// from 0.
					int index = 0;
					
					Object[] row = new Object[projectionForcast.length];
					
					row[index++] = f.getmCityServerId();

					row[index++] = f.getmForcastLanguage();

					row[index++] = f.getmEpochDate();

					row[index++] = f.getmPublishTime();

					row[index++] = f.getmSunEpochRise();

					row[index++] = f.getmSunEpochSet();

					row[index++] = f.getmMaxTemperature();

					row[index++] = f.getmMinTemperature();

					row[index++] = f.getmMaxRealFeelTemperature();

					row[index++] = f.getmMinRealFeelTemperature();

					row[index++] = f.getmWeatherIdDay();

					row[index++] = f.getmWeatherIdNight();

					row[index++] = f.getmWeatherDay();

					row[index++] = f.getmWeatherNight();

					row[index++] = f.getmWindDirectionDay();

					row[index++] = f.getmWindPowerDay();

					row[index++] = f.getmWindDirectionNight();

					row[index++] = f.getmWindPowerNight();

					row[index++] = f.getmUVValue();

					row[index++] = f.getmAirQualityValue();

					row[index++] = f.getmSsdValue();

					row[index++] = f.getmXcValue();

					row[index++] = f.getmCyValue();

					row[index++] = f.getmGmValue();

					row[index++] = f.getmYdValue();

					row[index++] = f.getmDsValue();

					row[index++] = f.getmLsValue();

					row[index++] = f.getmLink();
					
					mc.addRow(row);
				}
			}
			break;
			
		case ALARM_TASKS:
			break;
			
		case ALARM_TASK_ID:
			break;
			
		case PRESET_CITYS:
			break;
			
		case PRESET_CITY_ID:
			break;
			
		case HOT_CITYS:
			break;
			
		case HOT_CITY_ID:
			break;
			
		case CURRENT_CONDITIONS_S :
			
			// Same contract as forecasts: selectionArgs[0] is the city server id, and without it,
			// or for a city whose conditions were never fetched (epoch date 0), the result is null.
			if (selectionArgs != null && selectionArgs.length != 0) {
				
				cityServerId = selectionArgs[0];
				CurrentConditions condition = WeatherApi.getCurrentConditions(getContext(), cityServerId);
				
				if (condition == null || condition.getmEpochDate() == 0) {
					return null;
				}
				
				// Only the id, the epoch date and the temperature are exposed, in this order.
				String projectionConditionsId[] = {"cityServerId",
												   "epochDate",
												   "Temperature"};
				
				mc = new MatrixCursor(projectionConditionsId);
				
				int index = 0 ;
				
				Object[] row = new Object[projectionConditionsId.length];
				
				row[index++] = condition.getmCityServerId();
				
				row[index++] = condition.getmEpochDate();
				
				row[index++] = condition.getmTemperature();
				
				mc.addRow(row);
			}else{
				return null;
			}
			break;
			
		case CURRENT_CONDITIONS_ID :
			break;
			
		case CURRENT_TEMPERATURE_UNIT_TYPE :
			
			// The unit needs no selection arguments. The result is always one row with one "unit"
			// column.
			int unit = WeatherConfig.getTemperatureUnitType(getContext());
			String[] projectionType = { "unit"} ;
			
			mc = new MatrixCursor(projectionType);
			
			int index = 0 ;
			Object[] row = new Object[projectionType.length];
			row[index++] = unit;
			mc.addRow(row);
			
			break;
			
		default:
			// Reached by NO_MATCH and by any matched code without a case here.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// This may be null for matched URIs that produced no cursor, or when building the
		// default-city row failed.
		return mc;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing is updated, so 0 rows are always reported.
		return 0 ;
	}
}
