package com.lenovo.weather.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AlarmInfo;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Fetching a city's weather from the server (the stand-in), storing and announcing it. */
@RunWith(RobolectricTestRunner.class)
public class SmartSourceTest {
	private static final String BEIJING = "101010100";
	private Context mContext;
	private WeatherServerStandIn mServer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		WeatherTestSupport.reset(mContext);
		mServer = WeatherTestSupport.server();
	}

	@After
	public void deviceZone() {
		TimeZone.setDefault(null);
	}

	@Test
	public void aCityRefreshStoresTheServersForecastAndAnnouncesIt() {
		// a device in another zone than the city's (GMT+8)
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
		CityApi.addNormalCity(mContext, BEIJING, "北京", "zh-cn", 8);
		long before = System.currentTimeMillis() / 1000;
		ArrayList<Forcast> fetched = WeatherApi.syncForcastByWeb(mContext, BEIJING);
		assertTrue(WeatherApi.fillForcastData(mContext, BEIJING, fetched));
		CurrentConditions now = WeatherApi.syncCurrentConditionsByWeb(mContext, BEIJING);
		assertTrue(WeatherApi.fillCurrentConditionsData(mContext, BEIJING, now));
		assertTrue(WeatherApi.fill24HoursData(mContext, BEIJING, WeatherApi.sync24HoursByWeb(mContext, BEIJING)));

		ArrayList<Forcast> stored = WeatherApi.getForcasts(mContext, BEIJING);
		assertEquals(5, stored.size());
		Calendar today = Calendar.getInstance();
		WeatherServerStandIn.Day expected = mServer.day(mServer.city(BEIJING), today);
		Forcast first = WeatherApi.getFirstDayForcastInfo(mContext, BEIJING);
		assertEquals(expected.max, first.getmMaxTemperature());
		assertEquals(expected.min, first.getmMinTemperature());
		assertEquals(SmartSource.smartWeatherId[expected.codeDay].id, first.getmWeatherIdDay());
		// day 0 is dated at the publishing hour (24-hour clock), the next days a day apart
		assertEquals(before - before % 3600, first.getmEpochDate(), 3600);
		assertEquals(first.getmEpochDate() + 86400, stored.get(1).getmEpochDate());
		assertTrue(first.getmLink().endsWith("/101010100.shtml"));
		assertNotNull(first.getmSsdValue());
		// the sun times are on the city's clock, the zone the weather page shows them in
		assertEquals(expected.sunrise, DateUtil.getDateStr(first.getmSunEpochRise(), "HH:mm", 8));
		assertEquals(expected.sunset, DateUtil.getDateStr(first.getmSunEpochSet(), "HH:mm", 8));

		CurrentConditions current = WeatherApi.getCurrentConditions(mContext, BEIJING);
		assertEquals(WeatherServerStandIn.temperatureAt(expected, today.get(Calendar.HOUR_OF_DAY)), current.getmTemperature());
		assertEquals(24, WeatherApi.get24Hours(mContext, BEIJING).size());

		List<String> actions = new ArrayList<String>();
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(sent.getAction());
		}
		assertTrue(actions.contains("com.lenovo.weather.action.FORCAST_UPDATE"));
		assertTrue(actions.contains("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE"));
	}

	@Test
	public void theServerRefusesABadSignatureAndUnknownCities() throws Exception {
		String url = mServer.getUrl() + WeatherServerStandIn.PATH + "?areaid=" + BEIJING + "&type=forecast5d&date=202601021230&appid=YOUR_A&key=";
		String body = get(url + "d3Jvbmc%3D");
		assertTrue(body, body.contains("\"Code\":\"403\""));
		String signed = WeatherServerStandIn.sign(url.substring(0, url.indexOf("appid=") + 6) + "YOUR_APP_ID");
		assertTrue(get(url + java.net.URLEncoder.encode(signed, "UTF-8")).contains("\"f0\":\"202601021200\""));
		// a city the server has no data for is an error answer: no forecast is stored
		assertNull(WeatherApi.syncForcastByWeb(mContext, "999999999"));
		System.setProperty(WeatherServerStandIn.PROPERTY, "http://127.0.0.1:1/none");
		assertNull(WeatherApi.syncForcastByWeb(mContext, BEIJING));
		assertTrue(WeatherApi.sync24HoursByWeb(mContext, BEIJING).isEmpty());
	}

	@Test
	public void warningsAndAirQualityAreReadFromTheStoredAnswers() {
		CurrentConditions c = new CurrentConditions();
		c.setmAlarmInfo("{\"w\":[{\"w4\":\"02\",\"w5\":\"暴雨\",\"w6\":\"2\",\"w7\":\"黄色\"}]}");
		AlarmInfo info = c.getmAlarmInfo().get(0);
		assertEquals("02", info.getAlarmTypeId());
		assertEquals("暴雨", info.getAlarmTypeName());
		assertEquals("黄色", info.getLevelName());
		c.setmAlarmInfo("{\"w\":[]}");
		assertTrue(c.getmAlarmInfo().isEmpty());
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (java.io.InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
