package com.lenovo.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.receiver.CommonReceiver;
import com.lenovo.weather.utlis.ContentResolverExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** The background refresh the app starts: the alarm, its tasks, and the relocation of the located city. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTaskServiceTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		WeatherTestSupport.reset(mApp);
		// the app's start (LauncherApplication.onCreate) registers the weather receiver
		mApp.onCreate();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		clearStartedServices();
	}

	private void clearStartedServices() {
		while (Shadows.shadowOf(mApp).getNextStartedService() != null) {
		}
	}

	private Intent startedService(Class<?> cls) {
		Intent intent;
		while ((intent = Shadows.shadowOf(mApp).getNextStartedService()) != null) {
			if (cls.getName().equals(intent.getComponent().getClassName())) {
				clearStartedServices();
				return intent;
			}
		}
		return null;
	}

	private long nextAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		return alarm == null ? 0 : alarm.getTriggerAtMs();
	}

	/** Runs the alarm service as the ALARM_TIME_OUT broadcast starts it, until it arms the next alarm. */
	private void alarmFires() {
		long before = nextAlarm();
		mApp.sendBroadcast(new Intent(AlarmTaskApi.ACTION_ALARM_TIME_OUT).setPackage(mApp.getPackageName()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent start = startedService(AlarmTaskService.class);
		assertNotNull(start);
		Robolectric.buildService(AlarmTaskService.class, start).create().startCommand(0, 1);
		assertTrue(WeatherTestSupport.waitFor(() -> nextAlarm() != before));
	}

	private long[] taskTimes(String where) {
		try (Cursor c = ContentResolverExt.getContentResolverExt(mApp).query(WeatherProvider.CONTENT_URI_ALARM_TASK,
				new String[] { "nextTime" }, where, null, null)) {
			long[] times = new long[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				times[i] = c.getLong(0);
			}
			return times;
		}
	}

	@Test
	public void theAlarmRefreshesTheDueCitiesAndArmsTheNextRun() {
		boolean registered = false;
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(mApp).getRegisteredReceivers()) {
			registered |= w.getBroadcastReceiver() instanceof CommonReceiver && w.getIntentFilter().hasAction(AlarmTaskApi.ACTION_ALARM_TIME_OUT);
		}
		assertTrue(registered);
		CityApi.addNormalCity(mApp, "101010100", "北京", "zh-cn", 8);

		alarmFires();
		assertTrue(WeatherTestSupport.waitFor(() -> WeatherApi.getForcasts(mApp, "101010100").size() == 5
				&& WeatherApi.get24Hours(mApp, "101010100").size() == 24));
		long now = System.currentTimeMillis();
		assertTrue(nextAlarm() > now);
		for (long next : taskTimes(null)) {
			assertTrue(next * 1000 > now);
		}
	}

	@Test
	public void anAlarmWithNothingDueStopsTheService() {
		mApp.sendBroadcast(new Intent(AlarmTaskApi.ACTION_ALARM_TIME_OUT).setPackage(mApp.getPackageName()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlarmTaskService service = Robolectric.buildService(AlarmTaskService.class, startedService(AlarmTaskService.class))
				.create().startCommand(0, 1).get();
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void anOverdueNoticeTaskMovesToItsNextTimeSoTheAlarmDoesNotSpin() {
		WeatherConfig.setAlarmStatus(mApp, true);
		android.content.ContentValues overdue = new android.content.ContentValues();
		overdue.put("nextTime", 100L);
		ContentResolverExt.getContentResolverExt(mApp).update(WeatherProvider.CONTENT_URI_ALARM_TASK, overdue, "taskType=1", null);

		alarmFires();
		long[] notice = taskTimes("taskType=1");
		assertEquals(1, notice.length);
		assertEquals(AlarmTaskApi.getNextWeatherNotify(mApp), notice[0]);
		assertEquals(notice[0] * 1000, nextAlarm());
	}

	@Test
	public void theLocatedCityFollowsTheDevice() {
		CityApi.addUpdateLocationCity(mApp, "101010100", "北京", "zh-cn", 8);
		WeatherConfig.setLastAutoLocationTime(mApp, 0);
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// the device's fix (the host's part): in Shanghai now
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).simulateLocation(fix);
		clearStartedServices();

		// the screen comes on more than an hour after the last relocation
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent start = startedService(AutoLocationService.class);
		assertNotNull(start);
		Robolectric.buildService(AutoLocationService.class, start).create().startCommand(0, 1);

		assertTrue(WeatherTestSupport.waitFor(() -> "101020100".equals(CityApi.getLocationCityServerId(mApp))));
		assertEquals("上海", CityApi.getLocationCity(mApp).getmCityName());
		assertEquals(1, CityApi.getAllVisibleCityCount(mApp));
	}
}
