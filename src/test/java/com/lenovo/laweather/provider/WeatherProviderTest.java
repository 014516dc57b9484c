package com.lenovo.laweather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app reads the weather through the exported provider. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
	private static final String BEIJING = "101010100";

	@Test
	public void anotherAppReadsTheDefaultCityItsWeatherAndTheUnit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WeatherTestSupport.reset(context);
		CityApi.addNormalCity(context, BEIJING, "北京", "zh-cn", 8);
		WeatherApi.fillForcastData(context, BEIJING, WeatherApi.syncForcastByWeb(context, BEIJING));
		ContentResolver other = context.getContentResolver();
		// no conditions fetched yet: none, not a row of zeros
		assertNull(other.query(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, null, null, new String[] { BEIJING }, null));
		WeatherApi.fillCurrentConditionsData(context, BEIJING, WeatherApi.syncCurrentConditionsByWeb(context, BEIJING));

		try (Cursor city = other.query(WeatherProvider.CONTENT_URI_ADDED_CITY, null, null, null, null)) {
			assertEquals(1, city.getCount());
			city.moveToFirst();
			assertEquals(BEIJING, city.getString(city.getColumnIndex("serverId")));
			assertEquals("北京", city.getString(city.getColumnIndex("cityName")));
		}
		Forcast first = WeatherApi.getFirstDayForcastInfo(context, BEIJING);
		try (Cursor days = other.query(WeatherProvider.CONTENT_URI_FORCAST, null, null, new String[] { BEIJING }, null)) {
			assertEquals(5, days.getCount());
			days.moveToFirst();
			assertEquals(first.getmMaxTemperature(), days.getInt(days.getColumnIndex("maxTemperature")));
		}
		try (Cursor now = other.query(WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS, null, null, new String[] { BEIJING }, null)) {
			now.moveToFirst();
			assertEquals(WeatherApi.getCurrentConditions(context, BEIJING).getmTemperature(), now.getInt(now.getColumnIndex("Temperature")));
		}
		assertEquals(WeatherConfig.TEMPERATURE_UNIT_CELSIUS, unit(other));

		// °F: the unit the others read changes, and values convert (integer arithmetic)
		WeatherConfig.setTemperatureUnitType(context, WeatherConfig.TEMPERATURE_UNIT_FAHRENHEIT);
		assertEquals(WeatherConfig.TEMPERATURE_UNIT_FAHRENHEIT, unit(other));
		assertEquals("86", WeatherConfig.getTemperatureValue(context, 30));
		assertEquals("-40", WeatherConfig.getTemperatureValue(context, -40));
		assertEquals("\u2109", WeatherConfig.getTemperatureUnitString(context));

		// it is read-only, and a forecast query without a city answers nothing
		ContentValues values = new ContentValues();
		values.put("cityName", "x");
		assertEquals(0, other.update(WeatherProvider.CONTENT_URI_ADDED_CITY, values, null, null));
		assertNull(other.query(WeatherProvider.CONTENT_URI_FORCAST, null, null, null, null));
	}

	private static int unit(ContentResolver resolver) {
		try (Cursor c = resolver.query(WeatherProvider.CONTENT_URI_WEATHER_SETTING, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		}
	}
}
