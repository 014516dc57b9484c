package com.lenovo.launcher.lenovosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherTest;
import com.lenovo.launcher.R;
import com.lenovo.launcher.SearchAppView;
import com.lenovo.launcher.customizer.SearchShortCut;
import com.lenovo.launcher.lenovosearch.lenovo.SearchActivityViewSinglePane;
import com.lenovo.launcher.lenovosearch.ui.SearchActivityView;
import com.zendalia.search.SearchSdkServerStandIn;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.net.ServerAddress;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The quick search screen, opened as the launcher opens it, against the stand-in of the search
 * SDK's and the app store's servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickSearchTest {
	static final ComponentName WEATHER_CLOCK = new ComponentName("com.example.weatherclock",
			"com.example.weatherclock.Main");
	private static SearchSdkServerStandIn sServer;
	private ActivityController<LenovoSearchActivity> mScreen;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new SearchSdkServerStandIn();
		System.setProperty(ServerAddress.PROPERTY, sServer.start());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(ServerAddress.PROPERTY);
		sServer.stop();
	}

	@Before
	public void freshProcess() throws Exception {
		SdkState.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceApps.install(ctx, WEATHER_CLOCK);
		ShadowPackageManager pm = Shadows.shadowOf(ctx.getPackageManager());
		pm.addActivityIfNotPresent(WEATHER_CLOCK).nonLocalizedLabel = "Weather Clock";
	}

	@After
	public void closeScreen() {
		if (mScreen != null) {
			mScreen.pause().stop().destroy();
		}
	}

	static void idle(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper (its clock too) until done says so; only a hang (LauncherTest.HANG) ends it sooner. */
	static boolean waitFor(BooleanSupplier done) {
		long hang = System.nanoTime() + LauncherTest.HANG.toNanos();
		while (!done.getAsBoolean() && System.nanoTime() < hang) {
			idle(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return done.getAsBoolean();
	}

	private LenovoSearchActivity open(Intent intent) {
		mScreen = Robolectric.buildActivity(LenovoSearchActivity.class, intent).setup().visible();
		return mScreen.get();
	}

	private static SearchActivityView view(Activity screen) {
		return (SearchActivityView) screen.findViewById(R.id.search_activity_view);
	}

	/** The rows of the shown suggestions as "corpus:text", in list order. */
	private static List<String> rows(Activity screen) {
		ExpandableListAdapter a = ((ExpandableListView) screen.findViewById(R.id.suggestions)).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				out.add(a.getGroup(g) + ":" + a.getChild(g, c));
			}
		}
		return out;
	}

	private static boolean tapRow(Activity screen, String row) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.suggestions);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (row.equals(a.getGroup(g) + ":" + a.getChild(g, c))) {
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					return list.performItemClick(null, flat, a.getChildId(g, c));
				}
			}
		}
		return false;
	}

	/** Clicks the T9 keypad key whose position (tag) is given. */
	private static boolean pressKey(View v, int position) {
		if (Integer.valueOf(position).equals(v.getTag()) && v.hasOnClickListeners()) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (pressKey(((ViewGroup) v).getChildAt(i), position)) {
				return true;
			}
		}
		return false;
	}

	private void type(Activity screen, String text) {
		view(screen).setQuery(text, true);
		((android.widget.EditText) screen.findViewById(R.id.search_src_text)).setText(text);
	}

	private static boolean dbInited() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("db_inited", false);
	}

	@Test
	public void t9KeyAndSearchShortcutOpenTheOnePaneScreenWithHotWords() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		idle(200);
		Robolectric.buildActivity(SearchShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle(200);
		SearchAppView t9 = launcher.getSearchAppView();
		assertEquals(View.VISIBLE, t9.getVisibility());
		assertTrue(pressKey(t9.findViewById(R.id.panel_view), 12));
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LenovoSearchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(LenovoSearchActivity.EXTRA_T9, false));

		// the picker's "Search" shortcut starts the same screen
		ActivityController<LenovoSearchWidgetActivity> picker = Robolectric.buildActivity(
				LenovoSearchWidgetActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
		Intent shortcut = Shadows.shadowOf(picker.get()).getResultIntent()
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LenovoSearchActivity.class.getName(), shortcut.getComponent().getClassName());

		LenovoSearchActivity screen = open(started);
		assertTrue(view(screen) instanceof SearchActivityViewSinglePane);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewpager_frame).getVisibility());
		assertTrue(screen.findViewById(R.id.search_src_text).hasFocus());
	}

	@Test
	public void typingShowsSuggestionsByCorpusAndATapOpensTheApp() {
		LenovoSearchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LenovoSearchActivity.class));
		assertTrue(waitFor(QuickSearchTest::dbInited));
		type(screen, "wea");
		assertTrue(rows(screen).toString(), waitFor(() -> rows(screen).contains("appstore:Weather Pro")
				&& rows(screen).contains("web:weather forecast") && rows(screen).contains("apps:Weather Clock")));
		// the typed text keeps its room beside the delete button
		View field = screen.findViewById(R.id.search_src_text);
		assertTrue(field.getWidth() > 0 && field.getRight() <= screen.findViewById(R.id.search_delete_btn).getLeft());
		List<String> rows = rows(screen);
		// the typed words first, then the keyword DB's words by weight, then the SDK's app suggestion
		assertEquals("web:wea", rows.get(0));
		assertTrue(rows.toString(), rows.indexOf("web:weather") < rows.indexOf("web:weather forecast"));
		assertTrue(rows.toString(), rows.contains("web:Weather Pro"));

		assertTrue(tapRow(screen, "apps:Weather Clock"));
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WEATHER_CLOCK, started.getComponent());
	}

	@Test
	public void webSearchOpensTheEnginesPageAndKeepsTheQueryInTheHistory() {
		LenovoSearchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LenovoSearchActivity.class));
		// the SDK's start fetched the engines of the configuration
		assertTrue(waitFor(() -> screen.getSharedPreferences(InfoManager.prefFileName, 0)
				.getString("search_url1", null) != null));
		type(screen, "news today");
		screen.findViewById(R.id.search_src_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		screen.findViewById(R.id.search_src_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle(50);
		Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(sServer.address() + "/s?se=1&word=news+today", page.getDataString());

		type(screen, "");
		screen.findViewById(R.id.search_src_text).performClick();
		SearchActivityView v = view(screen);
		assertEquals("[news today]", v.getQueryRecord().toString());
		assertNotNull(v.getmEditRecordPopupWindow());
		assertTrue(v.getmEditRecordPopupWindow().isShowing());
	}

	@Test
	public void emptyQueryShowsHotWordsAPageAtATimeAndATapSearchesOne() {
		LenovoSearchActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LenovoSearchActivity.class));
		GridView grid = (GridView) screen.findViewById(R.id.hot_keywords_grid);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0));
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("spring festival", grid.getAdapter().getItem(0));

		screen.findViewById(R.id.hot_keywords_change).performClick();
		assertTrue(waitFor(() -> "ai news".equals(grid.getAdapter().getItem(0))));
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("2", sServer.lastQuery("/search/gethotwords").get("pn"));
		assertEquals("12", sServer.lastQuery("/search/gethotwords").get("rn"));

		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// the word's engine (2) and its page address from the configuration
		assertEquals(sServer.address() + "/s?se=2&word=lantern+show", page.getDataString());
	}

	@Test
	public void sdkInstallsTheKeywordDbThenTakesTheServersWordsAndReportsUsage() {
		Context ctx = RuntimeEnvironment.getApplication();
		// a device that ran the search before: an hourly word update, the last one long ago, counters due
		ctx.getSharedPreferences(InfoManager.prefFileName, 0).edit().putLong(InfoManager.keyRequestInterval, 3600000)
				.putLong(InfoManager.keyCursor, 0).commit();
		int reports = sServer.hits("/sdk/reportactive");
		sServer.putWord("wechat moments", "1", 40);
		sServer.removeWord("music");

		open(new Intent(ctx, LenovoSearchActivity.class));
		assertTrue(waitFor(QuickSearchTest::dbInited));
		assertEquals("1", keyword("天气"));
		// the first update runs 5 s after the start
		assertTrue(waitFor(() -> "1".equals(keyword("wechat moments"))));
		assertEquals("1", keyword("weather today"));
		assertEquals(null, keyword("music"));
		assertEquals("1", keyword("weather"));
		assertTrue(sServer.hits("/sdk/reportactive") > reports);
		assertTrue(sServer.lastQuery("/sdk/reportactive").containsKey("hj_info_sug_show"));
	}

	@Test
	public void aSearchOpenedWithinTheHourOfTheLastWordUpdateTakesTheServersWordsWhenTheHourIsUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// the configuration fetched, hourly word updates, the last one 59 min 50 s ago
		ctx.getSharedPreferences(InfoManager.prefFileName, 0).edit().putString("search_plan", "1")
				.putLong(InfoManager.keyRequestInterval, 3600000)
				.putLong(InfoManager.keyCursor, System.currentTimeMillis() - 3590000).commit();
		sServer.putWord("lantern festival", "1", 40);

		open(new Intent(ctx, LenovoSearchActivity.class));
		assertTrue(waitFor(() -> "1".equals(keyword("lantern festival"))));
	}

	@Test
	public void afterTheWordUpdateASearchedWordStillTakesItsKeywordsEngine() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences(InfoManager.prefFileName, 0).edit().putLong(InfoManager.keyRequestInterval, 3600000)
				.putLong(InfoManager.keyCursor, 0).commit();
		sServer.setPlan("0");
		try {
			LenovoSearchActivity screen = open(new Intent(ctx, LenovoSearchActivity.class));
			assertTrue(waitFor(() -> screen.getSharedPreferences(InfoManager.prefFileName, 0)
					.contains("ads_query_max_len") && "2".equals(keyword("movie tickets"))));
			type(screen, "movie tickets");
			screen.findViewById(R.id.search_src_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			screen.findViewById(R.id.search_src_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			idle(50);
			Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(sServer.address() + "/s?se=2&word=movie+tickets", page.getDataString());
		} finally {
			sServer.setPlan("1");
		}
	}

	/** The engine id of a word in the installed keyword DB, null when it is not there. */
	private static String keyword(String word) {
		java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("hjsug.db");
		if (!file.exists()) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select se_id from sugkeywords where keyword=?", new String[] { word })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
