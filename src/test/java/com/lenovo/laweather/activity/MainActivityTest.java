package com.lenovo.laweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherTest;
import com.lenovo.laweather.R;
import com.lenovo.laweather.widget.MainWeatherInfoView;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The weather screens: one page per city, pull to refresh, the data-use notice and the outside entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		WeatherTestSupport.reset(mContext);
	}

	private void noDataTip() {
		mContext.getSharedPreferences("data_tip_display", 0).edit().putBoolean("PREF_DATA_TIP_DISPLAY_ONCE", false).commit();
	}

	private static void pages(View view, List<MainWeatherInfoView> out) {
		if (view instanceof MainWeatherInfoView) {
			out.add((MainWeatherInfoView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pages(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int centre(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 1500; y += 200) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 1500, 0));
	}

	@Test
	public void eachCityHasAPageAndAPullFetchesItsWeather() throws Exception {
		noDataTip();
		CityApi.addNormalCity(mContext, "101010100", "北京", "zh-cn", 8);
		CityApi.addNormalCity(mContext, "101020100", "上海", "zh-cn", 8);
		WeatherApi.fillForcastData(mContext, "101010100", WeatherApi.syncForcastByWeb(mContext, "101010100"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(mContext)).setup().get();
		List<MainWeatherInfoView> pages = new ArrayList<MainWeatherInfoView>();
		WeatherTestSupport.waitFor(() -> {
			pages.clear();
			pages(activity.getWindow().getDecorView(), pages);
			return pages.size() == 2 && ((TextView) pages.get(0).findViewById(R.id.todayTempText)).getText().toString().contains("/");
		});
		assertEquals(2, pages.size());
		// a dot a page, the current one told apart
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.llPageIndicator);
		assertEquals(2, dots.getChildCount());
		int current = centre(dots.getChildAt(0)), other = centre(dots.getChildAt(1));
		assertTrue(Color.alpha(current) == 255 && Color.alpha(other) == 255 && current != other);
		Forcast today = WeatherApi.getFirstDayForcastInfo(mContext, "101010100");
		assertEquals("北京", ((TextView) pages.get(0).findViewById(R.id.mainCityNameText)).getText().toString());
		String range = ((TextView) pages.get(0).findViewById(R.id.todayTempText)).getText().toString();
		assertTrue(range, range.contains(String.valueOf(today.getmMaxTemperature())));

		// Shanghai has no data yet: a pull on its page fetches it, stores it and says so
		pull(pages.get(1));
		assertTrue(WeatherTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("上海")));
		assertEquals(5, WeatherApi.getForcasts(mContext, "101020100").size());
		assertEquals(String.format(mContext.getString(R.string.toast_refresh_success), "上海"), ShadowToast.getTextOfLatestToast());

		WebWeatherActivity.actionShow(activity, today.getmLink());
		Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(WebWeatherActivity.class.getName(), web.getComponent().getClassName());
		WebWeatherActivity page = Robolectric.buildActivity(WebWeatherActivity.class, web).setup().get();
		assertNotNull(page);
	}

	/** Home pressed while the pages are still being built, then back: every city has its page and its dot. */
	@Test
	public void leavingAndComingBackWhileThePagesAreBuiltStillShowsEveryCity() throws Exception {
		noDataTip();
		CityApi.addNormalCity(mContext, "101010100", "北京", "zh-cn", 8);
		CityApi.addNormalCity(mContext, "101020100", "上海", "zh-cn", 8);
		CityApi.addNormalCity(mContext, "101280101", "广州", "zh-cn", 8);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(mContext))
				.create().start().resume();
		// Home, then back, before the main thread has built the other pages
		screen.pause().stop().restart().start().resume().visible();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		List<MainWeatherInfoView> pages = new ArrayList<MainWeatherInfoView>();
		pages(screen.get().getWindow().getDecorView(), pages);
		assertEquals(3, pages.size());
		assertEquals(3, ((ViewGroup) screen.get().findViewById(R.id.llPageIndicator)).getChildCount());
		assertEquals("广州", ((TextView) pages.get(2).findViewById(R.id.mainCityNameText)).getText().toString());
	}

	/** The screen's own bar (page dots, "+") lies below any action bar: a finger on "+" opens the city list. */
	@Test
	public void aFingerOnPlusOpensTheCityList() throws Exception {
		noDataTip();
		DeviceApps.install(mContext);
		CityApi.addNormalCity(mContext, "101010100", "北京", "zh-cn", 8);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		LauncherTest.idleUntil(() -> launcher.findViewById(R.id.widgetWeatherLayout) != null);
		launcher.findViewById(R.id.widgetWeatherLayout).performClick();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		int[] at = new int[2];
		View plus = activity.findViewById(R.id.btn_addCity);
		plus.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + plus.getWidth() / 2, at[1] + plus.getHeight() / 2, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + plus.getWidth() / 2, at[1] + plus.getHeight() / 2, 0));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void theDataUseNoticeRemembersTheChoiceAndOpensTheWeather() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((android.widget.CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!MainActivity.isDisplayDataTip(mContext));
		assertEquals(MainActivity.class.getName(), MainActivity.getLaunchIntent(mContext).getComponent().getClassName());
	}

	@Test
	public void theOutsideEntryOpensTheWeatherForAResult() {
		Intent open = new Intent("com.lenovo.action.ViewWeatherMainPage").setPackage(mContext.getPackageName());
		assertEquals(WeatherMainPage.class.getName(),
				mContext.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		WeatherMainPage entry = Robolectric.buildActivity(WeatherMainPage.class, open).setup().get();
		Intent started = Shadows.shadowOf(entry).getNextStartedActivity();
		// the weather screen, or its data-use notice first (WelcomActivity2) while that is on
		assertTrue(started.getComponent().getClassName().matches(".*\\.(MainActivity|WelcomActivity2)"));
		assertTrue(started.getBooleanExtra(MainActivity.EXTRA_FROM_WEATHER_MAIN_PAGE, false));
	}
}
