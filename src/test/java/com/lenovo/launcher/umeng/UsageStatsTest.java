package com.lenovo.launcher.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.theme.ThemeCentreTest;
import com.lenovo.launcher.umeng.db.CommonAppDatabaseHelper;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Launches from the home screen are counted for the weekly usage report and kept as recent apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsageStatsTest {
	@Before
	@After
	public void reset() throws Exception {
		ThemeCentreTest.resetProcess();
	}

	private static int count(String pkg) {
		SQLiteDatabase db = CommonAppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor c = db.query("umeng_common_app", new String[] { "count" }, "package=?", new String[] { pkg },
				null, null, null)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	private static List<String> reported(String category, int from) {
		List<String> labels = new ArrayList<String>();
		List<AnalyticsTracker.Event> events = AnalyticsTracker.getInstance().getEvents();
		for (AnalyticsTracker.Event e : events.subList(from, events.size())) {
			if (category.equals(e.category)) {
				labels.add(e.label);
			}
		}
		return labels;
	}

	@Test
	public void launchesAreCountedAndTheWeeksMostUsedReported() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = ThemeCentreTest.startLauncher();
		launcher.onClick(ThemeCentreTest.find(launcher, "CameraLauncher"));
		launcher.onClick(ThemeCentreTest.find(launcher, "CameraLauncher"));
		launcher.onClick(ThemeCentreTest.find(launcher, "Settings"));
		ThemeCentreTest.waitFor("the counts", () -> count("com.android.camera2") == 2 && count("com.android.settings") == 1);

		// a week after the period began, the next bind reports the most used apps and starts over
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		launcher.getSharedPreferences("com.lenovo.launcher.umeng.pre", Context.MODE_PRIVATE).edit()
				.putString("Umeng_Current_Time", String.valueOf(eightDaysAgo)).commit();
		int from = AnalyticsTracker.getInstance().getEvents().size();
		launcher.getModel().resetLoadedState(true, true);
		launcher.getModel().startLoader(false, -1);
		ThemeCentreTest.waitFor("the weekly report", () -> reported("Umeng_CommonApp", from).size() == 2);
		assertEquals("com.android.camera2", reported("Umeng_CommonApp", from).get(0));
		assertEquals(0, count("com.android.camera2"));
		long saved = Long.parseLong(launcher.getSharedPreferences("com.lenovo.launcher.umeng.pre", Context.MODE_PRIVATE)
				.getString("Umeng_Current_Time", "0"));
		assertTrue(saved > eightDaysAgo);
	}

	@Test
	public void recentAppsKeepTheNewestLaunchFirst() throws Exception {
		Launcher launcher = ThemeCentreTest.startLauncher();
		launcher.onClick(ThemeCentreTest.find(launcher, "CameraLauncher"));
		Thread.sleep(5);
		launcher.onClick(ThemeCentreTest.find(launcher, "Settings"));
		Thread.sleep(5);
		launcher.onClick(ThemeCentreTest.find(launcher, "CameraLauncher"));
		ThemeCentreTest.waitFor("the recent list", () -> RecentAppHelper.getInstance().getRecentUseApp().size() == 2
				&& "com.android.camera2".equals(RecentAppHelper.getInstance().getRecentUseApp().get(0).pg));
		assertEquals("com.android.settings", RecentAppHelper.getInstance().getRecentUseApp().get(1).pg);
	}
}
