package com.lenovo.laweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lenovo.laweather.R;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.AddedCity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The city list: search and add, the hot cities and their limit, default and delete, locate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityListActivityTest {
	private static final String[] IDS = { "101010100", "101020100", "101280101", "101280601", "101030100",
			"101040100", "101210101", "101190101", "101200101" };
	private static final String[] NAMES = { "北京", "上海", "广州", "深圳", "天津", "重庆", "杭州", "南京", "武汉" };
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		WeatherTestSupport.reset(mContext);
		mContext.getSharedPreferences("data_tip_display", 0).edit().putBoolean("PREF_DATA_TIP_DISPLAY_ONCE", false).commit();
	}

	private void addCities(int count) {
		for (int i = 0; i < count; i++) {
			CityApi.addNormalCity(mContext, IDS[i], NAMES[i], "zh-cn", 8);
		}
	}

	/** The city list as the weather screen's add button opens it. */
	private CityListActivity openFromWeatherScreen(String action) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_addCity).performClick();
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), intent.getComponent().getClassName());
		if (action != null) {
			intent.setAction(action);
		}
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void aCityFoundByNameIsAddedAndReturned() {
		addCities(1);
		Intent add = new Intent("lenovo.weather.action.AddCity").setPackage(mContext.getPackageName());
		assertEquals(CityListActivity.class.getName(), mContext.getPackageManager().resolveActivity(add, 0).activityInfo.name);
		CityListActivity list = openFromWeatherScreen("lenovo.weather.action.AddCity");
		((EditText) list.findViewById(R.id.etCityInput)).setText("杭");
		ListView found = (ListView) list.findViewById(R.id.lvSearchCity);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
		assertEquals("101210101", Shadows.shadowOf(list).getResultIntent().getStringExtra("serverId"));
		assertEquals(2, CityApi.getAllVisibleCityCount(mContext));
	}

	@Test
	public void nineCitiesAreTheLimit() {
		addCities(9);
		Intent add = new Intent("lenovo.weather.action.AddCity").setClass(mContext, CityListActivity.class);
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, add).setup().get();
		// the entry lists the user's cities
		assertEquals(9, ((ListView) list.findViewById(R.id.lvCityListview)).getAdapter().getCount());
		GridView hot = (GridView) list.findViewById(R.id.gvHotCity);
		// the tenth hot city (成都) is not taken
		hot.performItemClick(null, 9, 9);
		assertEquals(mContext.getString(R.string.city_num_full), ShadowToast.getTextOfLatestToast());
		assertEquals(9, CityApi.getAllVisibleCityCount(mContext));
		assertNull(Shadows.shadowOf(list).getResultIntent());
	}

	@Test
	public void aLongPressSetsTheDefaultCityOrDeletesIt() {
		addCities(2);
		CityListActivity list = openFromWeatherScreen(null);
		ListView cities = (ListView) list.findViewById(R.id.lvCityListview);
		assertEquals(2, cities.getAdapter().getCount());

		cities.getOnItemLongClickListener().onItemLongClick(cities, null, 1, 1);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("101020100", CityApi.getDefCity(mContext).getmCityServerId());

		cities.getOnItemLongClickListener().onItemLongClick(cities, null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, CityApi.getAllVisibleCityCount(mContext));
		assertEquals("101020100", CityApi.getAllVisibleCity(mContext).get(0).getmCityServerId());
	}

	@Test
	public void withNoCityTheDeviceIsLocatedAndItsCityAdded() {
		// the fix is the host's part; the city of the fix comes from the weather server's lookup
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).simulateLocation(fix);
		Intent add = new Intent("lenovo.weather.action.AddCity").setClass(mContext, CityListActivity.class);
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, add).setup().get();
		assertTrue(WeatherTestSupport.waitFor(() -> CityApi.getLocationCity(mContext) != null));

		AddedCity located = CityApi.getLocationCity(mContext);
		assertEquals("101280601", located.getmCityServerId());
		assertEquals("101280601", Shadows.shadowOf(list).getResultIntent().getStringExtra("serverId"));
	}
}
