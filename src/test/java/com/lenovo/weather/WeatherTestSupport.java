package com.lenovo.weather;

import android.content.Context;
import android.os.Looper;

import com.lenovo.launcher.LauncherTest;
import com.lenovo.laweather.util.WUtils;
import com.lenovo.weather.api.WeatherBroadcastApi;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.source.WeatherServerStandIn;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * For the weather tests: the stand-in weather server (started once, the code pointed at it with
 * "weather.server"), and a reset of the process-wide weather singletons, which keep the context of
 * the first test's application.
 */
public final class WeatherTestSupport {
	private static WeatherServerStandIn sServer;

	private WeatherTestSupport() {
	}

	public static synchronized WeatherServerStandIn server() throws Exception {
		if (sServer == null) {
			sServer = new WeatherServerStandIn();
			sServer.start();
		}
		System.setProperty(WeatherServerStandIn.PROPERTY, sServer.getUrl());
		return sServer;
	}

	/** Forgets the weather store, broadcast hub and screen caches of an earlier test's application. */
	public static void reset(Context context) throws Exception {
		server();
		set(WeatherProvider.class, "sInstance", null);
		set(WeatherBroadcastApi.class, "sModel", null);
		set(WUtils.class, "isTempratureTypeInitialized", false);
		set(WUtils.class, "isDisplay", true);
		for (String name : new String[] { "mCityListCache", "mConditionMap", "mInfoViewMap", "mForcastListMap", "mConditionsListMap" }) {
			Field f = WUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			Object value = f.get(null);
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			}
		}
		WeatherProvider.getInstance(context.getApplicationContext());
	}

	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds; only a hang (LauncherTest.HANG) ends it sooner. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (long hang = System.nanoTime() + LauncherTest.HANG.toNanos(); System.nanoTime() < hang; ) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}
}
