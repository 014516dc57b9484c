package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.lenovo.launcher.customizer.AllAppShortCut;
import com.lenovo.launcher.customizer.SearchShortCut;
import com.lenovo.launcher.customui.PinnedListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The app list and the T9 search, opened as their shortcuts open them, and the search history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppListTest {
	private static final ComponentName WECHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
	private static final ComponentName TAOBAO = new ComponentName("com.taobao.taobao", "com.taobao.tao.Welcome");
	private static final ComponentName QQ = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.QQ");

	@Before
	public void installApps() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// one per process: a new one reads this test's search history
		org.robolectric.util.ReflectionHelpers.setStaticField(LoadData.class, "sInstance", null);
		DeviceApps.install(ctx, WECHAT, TAOBAO, QQ);
		ShadowPackageManager pm = Shadows.shadowOf(ctx.getPackageManager());
		pm.addActivityIfNotPresent(WECHAT).nonLocalizedLabel = "微信";
		pm.addActivityIfNotPresent(TAOBAO).nonLocalizedLabel = "淘宝";
	}

	static Launcher startWithAllApps() {
		Launcher launcher = LauncherTest.start();
		assertTrue(launcher.getModel().isAllAppsLoaded());
		return launcher;
	}

	/** Runs the main looper's clock on by ms, and the work it hands the app's looper threads to its end. */
	static void idle(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		LauncherTest.idleLoopers();
	}

	private static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Presses the T9 keypad key whose position (tag) is given, as a finger does. */
	private static void press(SearchAppView search, int position) {
		List<View> views = new ArrayList<View>();
		collect(search.findViewById(R.id.panel_view), View.class, views);
		for (View v : views) {
			if (Integer.valueOf(position).equals(v.getTag()) && v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no key " + position);
	}

	private static int waitForResults(GridView grid) throws Exception {
		LauncherTest.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid.getAdapter().getCount();
	}

	@Test
	// the list counts a press held under 150 ms of System.currentTimeMillis as a tap: on the host's clock
	// (instrumented), which stands still between the finger's down and up, not the machine's
	@Config(instrumentedPackages = "com.lenovo.launcher.AllAppView")
	public void allAppsShortcutOpensTheSectionedListAndATapStartsTheApp() {
		Launcher launcher = startWithAllApps();
		Robolectric.buildActivity(AllAppShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle(300);

		AllAppView view = launcher.getAllAppView();
		assertNotNull(view);
		assertTrue(view.isShow);
		PinnedListView list = (PinnedListView) view.findViewById(R.id.pinnedListView);
		ListAdapter adapter = list.getAdapter();
		List<Object> sections = Arrays.asList(((SectionIndexer) adapter).getSections());
		// 淘宝 (tao bao) and 微信 (wei xin) are filed under their pinyin initials
		assertTrue(sections.toString(), sections.contains("T") && sections.contains("W"));

		View row = adapter.getView(sections.indexOf("W"), null, list);
		List<View> icons = new ArrayList<View>();
		collect(row, BubbleTextView.class, icons);
		View wechat = null;
		for (View icon : icons) {
			if (String.valueOf(((BubbleTextView) icon).getText()).equals("微信")) {
				wechat = (View) icon.getParent();
			}
		}
		assertNotNull(wechat);
		tap(wechat);
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(WECHAT, started.getComponent());
		assertFalse(view.isShow);
	}

	@Test
	@Config(instrumentedPackages = "com.lenovo.launcher.AllAppView")
	public void anAppInstalledAfterTheStartCarriesTheNewMarkInTheListTillOpened() throws Exception {
		Launcher launcher = startWithAllApps();
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Play");
		DeviceApps.installComponents(launcher, Arrays.asList(game));
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		LauncherTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.getModel().getAllAppsList().isNewAddApk(launcher, game.flattenToString());
			}
		});
		assertEquals(ShowStringInfo.TIP_NEW, ((ShortcutInfo) listIcon(launcher, "Play").getTag()).mNewAdd);

		// opened from the list, the app loses the mark there too
		tap((View) listIcon(launcher, "Play").getParent());
		assertEquals(ShowStringInfo.TIP_NONE, ((ShortcutInfo) listIcon(launcher, "Play").getTag()).mNewAdd);
	}

	/** Opens the list by its shortcut. */
	private static PinnedListView openList(Launcher launcher) {
		Robolectric.buildActivity(AllAppShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle(300);
		return (PinnedListView) launcher.getAllAppView().findViewById(R.id.pinnedListView);
	}

	/** Opens the list by its shortcut and gives its icon of the title. */
	private static View listIcon(Launcher launcher, String title) {
		PinnedListView list = openList(launcher);
		List<View> icons = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), BubbleTextView.class, icons);
		}
		for (View icon : icons) {
			if (title.equals(String.valueOf(((BubbleTextView) icon).getText()))) {
				return icon;
			}
		}
		return null;
	}

	@Test
	public void searchShortcutFiltersByKeypadDigitsAndATapStartsTheApp() throws Exception {
		Launcher launcher = startWithAllApps();
		Robolectric.buildActivity(SearchShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle(300);
		SearchAppView search = launcher.getSearchAppView();
		assertNotNull(search);
		assertEquals(View.VISIBLE, search.getVisibility());
		// the panel keeps its layout's background over the home screen
		assertNotNull(search.getBackground());

		// keys 9 9 (positions 11 11): "wx", the pinyin initials of 微信
		press(search, 11);
		press(search, 11);
		GridView grid = (GridView) search.findViewById(R.id.search_result_content);
		assertEquals(1, waitForResults(grid));
		View item = grid.getAdapter().getView(0, null, grid);
		item.performClick();
		idle(200);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WECHAT, started.getComponent());
		String history = launcher.getSharedPreferences("search_location_app", 0).getString("keyword", "");
		assertEquals(WECHAT.flattenToString(), history);
	}

	/** The app last started from the T9 search heads the reopened list under "荐"; every other app keeps its letter, once. */
	@Test
	public void theReopenedListShowsTheAppLastStartedFromTheT9Search() throws Exception {
		Launcher launcher = startWithAllApps();
		rows(launcher);
		t9Launch(launcher, 11, 11); // w x: 微信
		java.util.Map<String, List<String>> rows = rows(launcher);
		assertEquals(Arrays.asList("微信"), rows.get("荐"));
		assertFalse(rows.toString(), rows.get("W").contains("微信"));
		t9Launch(launcher, 10, 4); // t b: 淘宝
		rows = rows(launcher);
		assertEquals(Arrays.asList("淘宝"), rows.get("荐"));
		assertEquals(rows.toString(), Arrays.asList("Welcome", "微信"), rows.get("W"));
		List<String> all = new ArrayList<String>();
		for (List<String> row : rows.values()) {
			all.addAll(row);
		}
		assertEquals(rows.toString(), new java.util.HashSet<String>(all).size(), all.size());
	}

	/** Starts the app that the T9 keys (positions) find first, as a finger does. */
	private static void t9Launch(Launcher launcher, int... keys) throws Exception {
		Robolectric.buildActivity(SearchShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle(300);
		for (int key : keys) {
			press(launcher.getSearchAppView(), key);
		}
		GridView grid = (GridView) launcher.getSearchAppView().findViewById(R.id.search_result_content);
		waitForResults(grid);
		grid.getAdapter().getView(0, null, grid).performClick();
		idle(200);
	}

	/** Opens the list by its shortcut and gives each section's app titles. */
	private static java.util.Map<String, List<String>> rows(Launcher launcher) {
		PinnedListView list = openList(launcher);
		Object[] sections = ((SectionIndexer) list.getAdapter()).getSections();
		java.util.Map<String, List<String>> rows = new java.util.LinkedHashMap<String, List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<View> icons = new ArrayList<View>();
			collect(list.getAdapter().getView(i, null, list), BubbleTextView.class, icons);
			List<String> titles = new ArrayList<String>();
			for (View icon : icons) {
				if (icon.getTag() != null) {
					titles.add(String.valueOf(((BubbleTextView) icon).getText()));
				}
			}
			rows.put(String.valueOf(sections[i]), titles);
		}
		return rows;
	}

	@Test
	public void locateShowsThePageOfTheAppAndKeepsItInTheHistory() {
		List<ComponentName> more = new ArrayList<ComponentName>();
		for (int i = 0; i < 30; i++) {
			more.add(new ComponentName("com.extra.app" + i, "com.extra.app" + i + ".Extra" + i));
		}
		DeviceApps.installComponents(RuntimeEnvironment.getApplication(), more);
		ComponentName last = more.get(more.size() - 1);
		Launcher launcher = startWithAllApps();
		Workspace workspace = launcher.getWorkspace();
		int page = -1;
		for (int i = 0; i < workspace.getPageCount() && page < 0; i++) {
			View p = workspace.getPageAt(i);
			if (p instanceof CellLayout && LauncherTest.find((CellLayout) p, "Extra29") != null) {
				page = i;
			}
		}
		assertTrue(page > 0);
		assertEquals(0, workspace.getCurrentPage());

		launcher.sendBroadcast(new Intent(Launcher.ACTION_START_SEARCH));
		idle(200);
		Intent locate = new Intent(Launcher.ACTION_LOCATE_APP);
		locate.putExtra("component", last);
		launcher.getSearchAppView().startSearchLocation(locate);
		idle(500);
		assertEquals(page, workspace.getNextPage());
		assertEquals(last.flattenToString(),
				launcher.getSharedPreferences("search_location_app", 0).getString("keyword", null));
	}

	@Test
	public void uninstallRemovesTheAppFromTheSearchHistoryWhereverItStands() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("search_location_app", 0).edit()
				.putString("keyword", "a.first/a.first.A,b.mid/b.mid.B,c.last/c.last.C").commit();
		removed(ctx, "a.first");
		assertEquals("b.mid/b.mid.B,c.last/c.last.C",
				ctx.getSharedPreferences("search_location_app", 0).getString("keyword", null));
		removed(ctx, "c.last");
		assertEquals("b.mid/b.mid.B", ctx.getSharedPreferences("search_location_app", 0).getString("keyword", null));
	}

	/** Delivers the system's PACKAGE_REMOVED to the receiver that the manifest names for it. */
	private static void removed(Context ctx, String pkg) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance();
		receiver.onReceive(ctx, intent);
	}

	@Test
	public void theShortcutActivitiesAnswerTheShortcutPicker() {
		for (Class<? extends Activity> type : Arrays.asList(AllAppShortCut.class, SearchShortCut.class)) {
			Activity a = Robolectric.buildActivity(type, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
			Intent result = Shadows.shadowOf(a).getResultIntent();
			Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(type.getName(), target.getComponent().getClassName());
			assertNotNull(result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertTrue(a.isFinishing());
		}
	}

	/** T9 and letter matching: initials and spelling of words and pinyin syllables, best first. */
	@Test
	public void matchingRules() {
		startWithAllApps();
		LoadData data = LoadData.getInstance(RuntimeEnvironment.getApplication());
		// initials first ("QQ"), then initials and spellings inside the name (Sound Recorder, ...)
		assertEquals("QQ", titles(data.getSearchItems("77")).get(0));
		assertTrue(titles(data.getSearchItems("77")).contains("SoundRecorder"));
		// 9 4 3 4 = "wei" then "xi": spelling from the first syllable on
		assertEquals(Arrays.asList("微信"), titles(data.getSearchItems("93494")));
		assertEquals("淘宝", titles(data.getSearchItems("82")).get(0));
		assertTrue(data.getSearchItems("").isEmpty());
		assertTrue(data.getSearchItems("0000").isEmpty());
		assertEquals(Arrays.asList("淘宝"), titles(data.getLetterSearchItems("taob")));
	}

	private static List<String> titles(List<AppInfo> apps) {
		List<String> out = new ArrayList<String>();
		for (AppInfo a : apps) {
			out.add(String.valueOf(a.title));
		}
		return out;
	}
}
