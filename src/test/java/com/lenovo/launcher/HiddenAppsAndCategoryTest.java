package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.lenovo.launcher.category.CategoryServerStandIn;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Hidden apps behind a PIN, apps sorted into category folders, the left category screen and its server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HiddenAppsAndCategoryTest {
	private static final int[] PIN = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4 };

	/** The category table's holder lives as long as the process: each test's app starts it anew. */
	@Before
	public void freshCategoryTable() throws Exception {
		java.lang.reflect.Field f = com.lenovo.launcher.category.api.CategoryInit.class.getDeclaredField("category");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Launcher start() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		return AppListTest.startWithAllApps();
	}

	private static View openPinDialog(Launcher l) {
		l.sendBroadcast(new Intent(Launcher.ACTION_SHOW_HIDDEN_APPS));
		AppListTest.idle(100);
		DialogFragment f = (DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsPassWordFragment");
		assertNotNull(f);
		return f.getDialog().getWindow().getDecorView();
	}

	private static void type(View dialog, int... keys) {
		assertNotNull(dialog);
		for (int id : keys) {
			dialog.findViewById(id).performClick();
			AppListTest.idle(20);
		}
		AppListTest.idle(300);
	}

	private static boolean mainShown(Launcher l) {
		return l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment") != null;
	}

	@Test
	public void aPinIsSetFirstThenAWrongOneIsRefusedAndTheRightOneOpensTheHiddenApps() throws Exception {
		Launcher l = start();
		View dialog = openPinDialog(l);
		type(dialog, PIN);
		assertFalse(mainShown(l));
		type(dialog, PIN);
		assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(l).getString("hiddenAppsPW", null));
		assertTrue(mainShown(l));

		((DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment")).dismiss();
		AppListTest.idle(50);
		dialog = openPinDialog(l);
		type(dialog, R.id.button_4, R.id.button_3, R.id.button_2, R.id.button_1);
		assertFalse(mainShown(l));
		assertEquals(l.getString(R.string.error_pw), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(dialog, PIN);
		assertTrue(mainShown(l));

		// change it: the old PIN, then the new one twice
		((DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment")).dismiss();
		AppListTest.idle(50);
		dialog = openPinDialog(l);
		dialog.findViewById(R.id.button_reset).performClick();
		AppListTest.idle(50);
		type(dialog, PIN);
		type(dialog, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8);
		type(dialog, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8);
		assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(l).getString("hiddenAppsPW", null));
		assertTrue(mainShown(l));
	}

	/** The hidden-apps manager, opened from the grid of hidden apps (its add button), once it has its list. */
	private static HiddenAppsManager openManager(Launcher l) {
		DialogFragment main = (DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment");
		View root = main.getDialog().getWindow().getDecorView();
		android.widget.GridView grid = (android.widget.GridView) root.findViewById(R.id.hidden_apps_gridview);
		if (grid.getVisibility() == View.VISIBLE) {
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		} else {
			root.findViewById(R.id.hidden_apps_empty_add).performClick();
		}
		AppListTest.idle(200);
		return (HiddenAppsManager) l.getFragmentManager().findFragmentByTag("HiddenAppsFragment");
	}

	/** Ticks (or unticks) the app in the manager's grid and presses Done. */
	private static void toggleAndDone(Launcher l, HiddenAppsManager manager, String title) throws Exception {
		View root = manager.getDialog().getWindow().getDecorView();
		android.widget.GridView grid = (android.widget.GridView) root.findViewById(R.id.manage_apps_grid);
		int[] found = { -1 };
		// the manager sorts its list on a worker: wait until the app is in it
		LauncherTest.idleUntil(() -> {
			LauncherTest.idleLoopers();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (title.equals(String.valueOf(((ShortcutInfo) grid.getAdapter().getItem(i)).title))) {
					found[0] = i;
				}
			}
			return found[0] >= 0;
		});
		int position = found[0];
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		root.findViewById(R.id.manage_apps_done).performClick();
		AppListTest.idle(300);
	}

	private static View onHomeScreen(Launcher l, String title) {
		for (int i = 0; i < l.getWorkspace().getPageCount(); i++) {
			View v = LauncherTest.find((CellLayout) l.getWorkspace().getPageAt(i), title);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void hidingAnAppTakesItOffTheHomeScreenAndUnhidingPutsItBackInItsPlace() throws Exception {
		Launcher l = start();
		View settingsView = onHomeScreen(l, "Settings");
		ShortcutInfo settings = (ShortcutInfo) settingsView.getTag();
		long screen = settings.screenId;
		int x = settings.cellX;
		int y = settings.cellY;
		type(openPinDialog(l), PIN);
		type(l.getFragmentManager().findFragmentByTag("HiddenAppsPassWordFragment") == null ? null
				: ((DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsPassWordFragment")).getDialog().getWindow().getDecorView(), PIN);

		toggleAndDone(l, openManager(l), "Settings");
		assertNull(onHomeScreen(l, "Settings"));
		assertEquals(LauncherSettings.Favorites.CONTAINER_HIDDEN, l.getModel().getHiddenFolderInfo().container);
		assertTrue(l.getModel().getHiddenFolderInfo().contents.contains(settings));
		ShortcutInfo kept = new HiddenAppsDB(l).dbQuerry(settings.intent.toString());
		assertNotNull(kept);
		assertEquals(screen, kept.screenId);
		assertEquals(x, kept.cellX);

		toggleAndDone(l, openManager(l), "Settings");
		LauncherTest.idleUntil(() -> onHomeScreen(l, "Settings") != null);
		ShortcutInfo back = (ShortcutInfo) onHomeScreen(l, "Settings").getTag();
		// back in its old cell, or, when the page's reorder gave that cell to another icon, on the same page
		assertEquals(screen, back.screenId);
		View atOldPlace = l.getWorkspace().getScreenWithId(screen).getChildAt(x, y);
		assertTrue(back.cellX == x && back.cellY == y || atOldPlace != null && atOldPlace.getTag() != back);
		assertFalse(l.getModel().getHiddenFolderInfo().contents.contains(back));
	}

	@Test
	public void anAppHiddenAfterARestoreRestartedTheLauncherIsSavedAsHidden() throws Exception {
		Launcher l = start();
		View dialog = openPinDialog(l);
		type(dialog, PIN);
		type(dialog, PIN);
		((DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment")).dismiss();
		AppListTest.idle(50);
		// a local backup, then its restore: the launcher starts anew and loads the restored desktop
		BackupAndRestoreTest device = new BackupAndRestoreTest();
		HorizontalListView list = BackupAndRestoreTest.openBackupList(l);
		EditMenuTest.tapItem(list, l.getString(R.string.local_backup));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		device.runUntil(() -> BackupAndRestoreTest.dialogSays(l, R.string.local_backup_toast_ok));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		EditMenuTest.tapItem(list, l.getString(R.string.local_restore));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		device.runUntil(() -> BackupAndRestoreTest.dialogSays(l, R.string.local_restore_toast_ok));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		device.runUntil(() -> Launcher.getLauncher() != l);
		device.stopAll();
		Launcher restarted = Launcher.getLauncher();
		LauncherTest.waitForBinding(restarted);

		type(openPinDialog(restarted), PIN);
		toggleAndDone(restarted, openManager(restarted), "Settings");
		assertNull(onHomeScreen(restarted, "Settings"));
		// its row has moved into the hidden folder: the next start leaves it hidden
		assertEquals(restarted.getModel().getHiddenFolderInfo().id, BackupAndRestoreTest.cellOf(restarted, "/.Settings")[2]);
	}

	@Test
	public void tappingAHiddenAppInTheGridStartsIt() throws Exception {
		Launcher l = start();
		ShortcutInfo settings = (ShortcutInfo) onHomeScreen(l, "Settings").getTag();
		type(openPinDialog(l), PIN);
		type(((DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsPassWordFragment")).getDialog().getWindow().getDecorView(), PIN);
		toggleAndDone(l, openManager(l), "Settings");
		DialogFragment main = (DialogFragment) l.getFragmentManager().findFragmentByTag("HiddenAppsMainFragment");
		android.widget.GridView grid = (android.widget.GridView) main.getDialog().getWindow().getDecorView().findViewById(R.id.hidden_apps_gridview);
		// the add tile after the app shows its "+"
		assertEquals("+", ((android.widget.TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.hidden_apps_add)).getText().toString());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AppListTest.idle(100);
		assertEquals(settings.intent.getComponent(), Shadows.shadowOf(l).getNextStartedActivity().getComponent());
	}

	private static FolderInfo folderTitled(Launcher l, String title) {
		for (int i = 0; i < l.getWorkspace().getPageCount(); i++) {
			View page = l.getWorkspace().getPageAt(i);
			if (page instanceof CellLayout) {
				View v = LauncherTest.find((CellLayout) page, title);
				if (v != null && v.getTag() instanceof FolderInfo) {
					return (FolderInfo) v.getTag();
				}
			}
		}
		return null;
	}

	private static boolean holds(FolderInfo f, String pkg) {
		for (ShortcutInfo si : f.contents) {
			if (pkg.equals(si.intent.getComponent().getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private static final String[][] CATEGORIES = {
		{ "com.example.game", "游戏" }, { "com.kiloo.subwaysurf", "游戏" }, { "com.qq.reader", "休闲阅读" },
		{ "com.baidu.BaiduMap", "交通导航" }, { "com.autonavi.minimap", "交通导航" }, { "com.ss.android.article.news", "新闻资讯" },
		{ "com.netease.newsreader.activity", "新闻资讯" }, { "com.taobao.taobao", "生活服务" }, { "com.example.life", "生活服务" },
		{ "com.tencent.mm", "社交通讯" }, { "com.tencent.mobileqq", "社交通讯" }, { "com.sina.weibo", "社交通讯" },
		{ "com.eg.android.AlipayGphone", "办公理财" }, { "com.example.office", "办公理财" }, { "com.youdao.dict", "教育学习" },
		{ "com.example.chat", "社交通讯" }, { "com.example.reader", "休闲阅读" }, { "com.example.news", "新闻资讯" } };

	@Test
	public void sortingPutsTheAppsOffTheDefaultPageIntoCategoryFolders() throws Exception {
		java.util.Map<String, String> expected = new java.util.HashMap<String, String>();
		java.util.List<android.content.ComponentName> apps = new java.util.ArrayList<android.content.ComponentName>();
		for (String[] c : CATEGORIES) {
			expected.put(c[0], c[1]);
			apps.add(new android.content.ComponentName(c[0], c[0] + ".Main"));
		}
		for (int i = 0; i < 10; i++) {
			expected.put("com.filler.app" + i, "更多应用");
			apps.add(new android.content.ComponentName("com.filler.app" + i, "com.filler.app" + i + ".Main"));
		}
		DeviceApps.installComponents(RuntimeEnvironment.getApplication(), apps);
		Launcher l = start();
		java.util.List<String> offDefault = new java.util.ArrayList<String>();
		for (int i = 1; i < l.getWorkspace().getPageCount(); i++) {
			for (View v : LauncherTest.items((CellLayout) l.getWorkspace().getPageAt(i))) {
				if (v.getTag() instanceof ShortcutInfo) {
					offDefault.add(((ShortcutInfo) v.getTag()).intent.getComponent().getPackageName());
				}
			}
		}
		assertTrue(offDefault.size() > 5);

		java.util.List<View> dock = LauncherTest.items(l.getHotseat().getLayout());
		l.classifyApps();
		LauncherTest.idleUntil(() -> looseIconsOffDefault(l) == 0);
		for (String pkg : offDefault) {
			FolderInfo folder = folderTitled(l, expected.get(pkg));
			assertNotNull(pkg, folder);
			assertTrue(pkg, holds(folder, pkg));
			assertTrue(folder.id > 0);
		}
		// the dock keeps its apps
		assertEquals(dock, LauncherTest.items(l.getHotseat().getLayout()));
		FolderInfo social = folderTitled(l, "社交通讯");
		assertTrue(social == null || !holds(social, "com.android.contacts"));
	}

	private static int looseIconsOffDefault(Launcher l) {
		int n = 0;
		for (int i = 1; i < l.getWorkspace().getPageCount(); i++) {
			for (View v : LauncherTest.items((CellLayout) l.getWorkspace().getPageAt(i))) {
				if (v.getTag() instanceof ShortcutInfo) {
					n++;
				}
			}
		}
		return n;
	}

	/** The table's lookup: known packages by their hash either side of zero, unknown ones as "more apps". */
	@Test
	public void categoryTableLookup() throws Exception {
		start();
		int[] ids = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null,
				new String[] { "com.tencent.mm", "com.example.game", "com.baidu.BaiduMap", "com.unknown.app" });
		assertEquals(5, ids[0]);
		assertEquals(0, ids[1]);
		assertEquals(2, ids[2]);
		assertEquals(CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1, ids[3]);
	}

	/** A finger drags the first page to the right: the side menu slides in. */
	private static void swipeRight(Launcher l) {
		Workspace workspace = l.getWorkspace();
		long t = android.os.SystemClock.uptimeMillis();
		int y = workspace.getHeight() / 2;
		workspace.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			workspace.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 50 + i * 40, y, 0));
		}
		workspace.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 450, y, 0));
		AppListTest.idle(300);
		assertTrue(l.isLeftScreenShowing());
	}

	private static java.util.List<String> sideMenuPages(Launcher l) {
		android.widget.Adapter menu = ((android.widget.ListView) l.getDragLayer().findViewById(R.id.category_behind_list_show)).getAdapter();
		java.util.List<String> pages = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			pages.add(String.valueOf(menu.getItem(i)));
		}
		return pages;
	}

	@Test
	public void afterTheLauncherIsRebuiltTheSideMenuListsEachPageOnce() throws Exception {
		Launcher l = start();
		swipeRight(l);
		java.util.List<String> pages = sideMenuPages(l);
		l.onBackPressed();
		AppListTest.idle(300);
		// a larger font: the launcher is built again
		EditMenuTest.openPanel(l, R.id.switchscreen_layout);
		EditMenuTest.tapItem((HorizontalListView) l.findViewById(R.id.desktop_list), l.getString(R.string.individuation_layout));
		EditMenuTest.tapItem((HorizontalListView) l.findViewById(R.id.desktop_individualization), l.getString(R.string.desktop_text_size));
		EditMenuTest.tapItem((HorizontalListView) l.findViewById(R.id.desktop_text_size), l.getString(R.string.text_large));
		Launcher rebuilt = Launcher.getLauncher();
		assertTrue(rebuilt != l);
		LauncherTest.waitForBinding(rebuilt);
		swipeRight(rebuilt);
		assertEquals(pages, sideMenuPages(rebuilt));
	}

	@Test
	public void swipingRightOfTheFirstPageShowsTheAppsAToZAndATapStartsOne() throws Exception {
		Launcher l = start();
		swipeRight(l);

		// the side menu's first entry is the A-Z page
		android.widget.ListView menu = (android.widget.ListView) l.getDragLayer().findViewById(R.id.category_behind_list_show);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		AppListTest.idle(100);
		AlphabetSortPage page = find(l.getDragLayer(), AlphabetSortPage.class);
		assertNotNull(page);
		android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.list_view);
		java.util.List<String> letters = new java.util.ArrayList<String>();
		PagedViewIcon first = null;
		View full = null;
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View v = list.getAdapter().getView(row, null, list);
			android.widget.TextView alpha = (android.widget.TextView) v.findViewById(R.id.alpha);
			if (alpha.getVisibility() == View.VISIBLE) {
				letters.add(String.valueOf(alpha.getText()));
			}
			if (first == null) {
				first = find(v, PagedViewIcon.class);
			}
			if (full == null && ((android.view.ViewGroup) v.findViewById(R.id.grid)).getChildAt(1).getVisibility() == View.VISIBLE) {
				full = v;
			}
		}
		java.util.List<String> sorted = new java.util.ArrayList<String>(letters);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, letters);
		assertTrue(letters.size() > 3);

		// its name under it, as large as the home screen's labels
		assertEquals(LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconTextSizePx, first.getTextSize(), 0.5f);
		// each in a cell of its own, side by side
		full.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		full.layout(0, 0, full.getMeasuredWidth(), full.getMeasuredHeight());
		android.view.ViewGroup grid = (android.view.ViewGroup) full.findViewById(R.id.grid);
		assertTrue(grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());

		first.performClick();
		Intent started = Shadows.shadowOf(l).getNextStartedActivity();
		assertEquals(((AppInfo) first.getTag()).componentName, started.getComponent());

		l.onBackPressed();
		AppListTest.idle(300);
		assertFalse(l.isLeftScreenShowing());
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private CategoryServerStandIn server;
	private String oldUrl;

	/** The category stand-in on this machine, the launcher pointed at it, and Wi-Fi on. */
	private void online() throws Exception {
		server = new CategoryServerStandIn();
		String base = server.start();
		oldUrl = CategorysProto.generalUrl;
		System.setProperty("category.server", base);
		// read once when the class loads, which an earlier test in this process may have done
		CategorysProto.generalUrl = base;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void offline() {
		if (server != null) {
			CategorysProto.generalUrl = oldUrl;
			System.clearProperty("category.server");
			server.stop();
		}
	}

	@Test
	public void theCategoryServerRefreshesTheTableAndSignsIn() throws Exception {
		online();
		server.putPackage("com.newgame.zz", 0, "New Game");
		start();
		LauncherTest.idleUntil(() -> "1.0.1".equals(CategoryPreference.getUpdatefileVersion()));
		int[] ids = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, new String[] { "com.newgame.zz", "com.tencent.mm" });
		assertEquals(0, ids[0]);
		assertEquals(5, ids[1]);

		CategoryScreenRegisterActivity a = Robolectric.buildActivity(CategoryScreenRegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_user_input_id)).setText("alice");
		((EditText) a.findViewById(R.id.login_pw_input_id)).setText("secret");
		a.findViewById(R.id.loginchebutton_id).performClick();
		LauncherTest.idleUntil(() -> CategoryPreference.getToken() != null && !CategoryPreference.getToken().isEmpty());
		assertTrue(a.isFinishing());
	}

	/** Each category's title on the Categories page, with the packages of the apps under it. */
	private static java.util.Map<String, java.util.List<String>> categoriesPage(android.widget.ListView list) {
		java.util.Map<String, java.util.List<String>> pages = new java.util.LinkedHashMap<String, java.util.List<String>>();
		java.util.List<String> apps = null;
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View v = list.getAdapter().getView(row, null, list);
			android.widget.TextView title = (android.widget.TextView) v.findViewById(R.id.alpha);
			if (title.getVisibility() == View.VISIBLE) {
				apps = new java.util.ArrayList<String>();
				pages.put(String.valueOf(title.getText()), apps);
			}
			android.view.ViewGroup grid = (android.view.ViewGroup) v.findViewById(R.id.grid);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (grid.getChildAt(i).getVisibility() == View.VISIBLE && grid.getChildAt(i).getTag() instanceof AppInfo) {
					apps.add(((AppInfo) grid.getChildAt(i).getTag()).componentName.getPackageName());
				}
			}
		}
		return pages;
	}

	/** Swipes right to the left screen and waits until its Categories page lists 社交通讯. */
	private static android.widget.ListView categoriesListed(Launcher l) throws Exception {
		swipeRight(l);
		android.widget.ListView list = (android.widget.ListView) find(l.getDragLayer(), CollectionsSortPage.class)
				.findViewById(R.id.list_view);
		LauncherTest.idleUntil(() -> list.getAdapter() != null && categoriesPage(list).containsKey("社交通讯"));
		return list;
	}

	@Test
	public void onlineTheLeftScreenFirstOpenedSortsTheAppsByCategory() throws Exception {
		online();
		Launcher l = start();
		android.widget.ListView list = categoriesListed(l);
		java.util.List<String> social = categoriesPage(list).get("社交通讯");
		java.util.Collections.sort(social);
		assertEquals(java.util.Arrays.asList("com.android.contacts", "com.android.dialer", "com.android.mms"), social);

		// the Cards page: one card per category with apps, two a row, then the card that adds one
		android.widget.ListView menu = (android.widget.ListView) l.getDragLayer().findViewById(R.id.category_behind_list_show);
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		AppListTest.idle(300);
		android.widget.ExpandableListAdapter cards = ((android.widget.ExpandableListView) find(l.getDragLayer(), CardSortPage.class)
				.findViewById(R.id.cardpagelist_view_id)).getExpandableListAdapter();
		java.util.List<Object> groups = new java.util.ArrayList<Object>();
		for (int i = 0; i < cards.getGroupCount(); i++) {
			groups.add(cards.getGroup(i));
		}
		assertEquals(java.util.Arrays.asList("生活服务:社交通讯", "影音图像:系统应用", "办公理财:self"), groups);
	}

	/** A finger taps the left or the right card (half) of a row on the Cards page. */
	private static void tapCard(android.widget.ExpandableListView cards, int group, int half) {
		View row = cards.getChildAt(cards.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)) - cards.getFirstVisiblePosition());
		View card = row.findViewById(half);
		float x = row.getLeft() + card.getLeft() + card.getWidth() / 2f;
		float y = row.getTop() + card.getTop() + card.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppListTest.idle(300);
	}

	@Test
	public void closingTheCardsOpenAboveTheAddCardKeepsItsPictureShown() throws Exception {
		online();
		Launcher l = start();
		categoriesListed(l);
		android.widget.ListView menu = (android.widget.ListView) l.getDragLayer().findViewById(R.id.category_behind_list_show);
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		AppListTest.idle(300);
		android.widget.ExpandableListView cards = (android.widget.ExpandableListView) find(l.getDragLayer(), CardSortPage.class)
				.findViewById(R.id.cardpagelist_view_id);
		assertEquals("办公理财:self", cards.getExpandableListAdapter().getGroup(2));

		// 生活服务, 系统应用 and the add card opened, then 系统应用 and 生活服务 closed again: the list
		// now shows the add card's picture in the row that held 系统应用's apps at that place
		tapCard(cards, 0, R.id.categorys_card_glitem_id);
		tapCard(cards, 1, R.id.categorys_card_gritem_id);
		tapCard(cards, 2, R.id.categorys_card_gritem_id);
		tapCard(cards, 1, R.id.categorys_card_gritem_id);
		tapCard(cards, 0, R.id.categorys_card_glitem_id);
		assertFalse(cards.isGroupExpanded(0) || cards.isGroupExpanded(1));
		assertTrue(cards.isGroupExpanded(2));
		// the add card's picture, right under it
		View under = cards.getChildAt(cards.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(2, 0))
				- cards.getFirstVisiblePosition());
		View picture = ((android.view.ViewGroup) under.findViewById(R.id.grid)).getChildAt(0);
		assertTrue(picture instanceof android.widget.ImageView);
		assertTrue(picture.isShown());
	}
}
