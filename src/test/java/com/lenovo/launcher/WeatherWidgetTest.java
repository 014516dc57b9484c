package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The clock and weather widget of the default layout's second page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherWidgetTest {

	private static void fetch(Context context, String id) {
		WeatherApi.fillForcastData(context, id, WeatherApi.syncForcastByWeb(context, id));
	}

	private static String range(Forcast f) {
		return f.getmMinTemperature() + "-" + f.getmMaxTemperature() + "\u2103";
	}

	@Test
	public void theWidgetShowsTheDefaultCityAndFollowsItsChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceApps.install(context);
		WeatherTestSupport.reset(context);
		CityApi.addNormalCity(context, "101010100", "北京", "zh-cn", 8);
		fetch(context, "101010100");

		Launcher launcher = LauncherTest.start();
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(1);
		View widget = page.getShortcutsAndWidgets().getChildAt(0);
		assertTrue(widget instanceof WeatherLongClickView);
		assertEquals(4, ((CellLayout.LayoutParams) widget.getLayoutParams()).cellHSpan);
		TextView city = (TextView) widget.findViewById(R.id.widgetCityNameText);
		TextView temperature = (TextView) widget.findViewById(R.id.temperature);
		assertEquals("北京", city.getText().toString());
		assertEquals(range(WeatherApi.getFirstDayForcastInfo(context, "101010100")), temperature.getText().toString());

		// a new default city and its fresh forecast reach the widget through the broadcasts
		long shanghaiRow = CityApi.addNormalCity(context, "101020100", "上海", "zh-cn", 8);
		fetch(context, "101020100");
		CityApi.setDefCity(context, shanghaiRow);
		WeatherTestSupport.waitFor(() -> "上海".contentEquals(city.getText()));
		assertEquals("上海", city.getText().toString());
		assertEquals(range(WeatherApi.getFirstDayForcastInfo(context, "101020100")), temperature.getText().toString());

		WeatherConfig.setTemperatureUnitType(context, WeatherConfig.TEMPERATURE_UNIT_FAHRENHEIT);
		WeatherTestSupport.waitFor(() -> temperature.getText().toString().endsWith("\u2109"));
		Forcast shanghai = WeatherApi.getFirstDayForcastInfo(context, "101020100");
		assertEquals((shanghai.getmMinTemperature() * 9 / 5 + 32) + "-" + (shanghai.getmMaxTemperature() * 9 / 5 + 32) + "\u2109",
				temperature.getText().toString());

		widget.findViewById(R.id.widgetWeatherLayout).performClick();
		Intent weather = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(weather);
		// the weather screen, or its data-use notice first (WelcomActivity2) while that is on
		assertTrue(weather.getComponent().getClassName().matches("com\\.lenovo\\.laweather\\.activity\\.(MainActivity|WelcomActivity2)"));
		widget.findViewById(R.id.widgetDateText).performClick();
		assertTrue(Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName().endsWith(".AllInOneActivity"));
		widget.findViewById(R.id.widgetTimeLayout).performClick();
		assertTrue(Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName().endsWith(".DeskClock"));
	}

	/** Label colours worked out for a launcher that closed meanwhile reach its weather widget off the window. */
	@Test
	public void aClosedLaunchersWidgetTakesLateLabelColoursQuietly() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		LauncherTest.waitForBinding(controller.get());
		controller.get().getTextShadowsHelper().doDeskTopAndHotseatTask();
		controller.pause().stop().destroy();
		LauncherTest.idleLoopers();
	}
}
