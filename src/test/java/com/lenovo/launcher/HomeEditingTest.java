package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.lenovo.launcher.FolderTest.cellCenter;
import static com.lenovo.launcher.FolderTest.center;
import static com.lenovo.launcher.FolderTest.idle;
import static com.lenovo.launcher.FolderTest.lift;
import static com.lenovo.launcher.FolderTest.lp;
import static com.lenovo.launcher.FolderTest.touch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Home screen editing as a user does it: long press, move, release. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeEditingTest {

	/** The model outlives a test (a singleton): the next test's launcher loads its own database. */
	@After
	public void forgetTheLoadedModel() {
		LauncherModel model = LauncherAppState.getInstance().getModel();
		if (model != null) {
			model.resetLoadedState(true, true);
		}
	}

	static View item(CellLayout layout, String title) {
		View v = LauncherTest.find(layout, title);
		assertNotNull(title, v);
		return v;
	}

	static String at(CellLayout layout, int x, int y) {
		View v = layout.getChildAt(x, y);
		return v == null ? null : LauncherTest.title(v);
	}

	/** The saved row of an item: container, screen, cellX, cellY. */
	static long[] saved(Context context, ItemInfo info) {
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(info.id, false),
				new String[] { LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.SCREEN,
						LauncherSettings.Favorites.CELLX, LauncherSettings.Favorites.CELLY }, null, null, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			return new long[] { c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3) };
		}
	}

	/** Dock titles by rank. */
	static List<String> dock(Launcher launcher) {
		CellLayout dock = launcher.getHotseat().getLayout();
		List<String> order = new ArrayList<String>();
		for (int x = 0; x < dock.getCountX(); x++) {
			String t = at(dock, x, 0);
			if (t != null) {
				order.add(t);
			}
		}
		return order;
	}

	@Test
	public void droppingAnIconOnATakenCellMakesRoomAndIsSaved() throws Exception {
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		// Row 1 holds Music, Settings, Tools and a free cell: Settings and Tools move on by one.
		// (Dropped off the icon's middle: a drop right on an icon makes a folder.)
		int[] onSettings = cellCenter(launcher, page, 1, 1);
		onSettings[0] -= page.getCellWidth() * 2 / 5;
		FolderTest.drag(launcher, item(page, "CameraLauncher"), 0, onSettings);
		assertEquals("CameraLauncher", at(page, 1, 1));
		assertEquals("Settings", at(page, 2, 1));
		assertEquals("Tools", at(page, 3, 1));
		assertNull(at(page, 0, 0));
		assertFalse(launcher.getDragController().isDragging());

		launcher.getModel().resetLoadedState(true, true);
		Launcher second = LauncherTest.start();
		CellLayout again = (CellLayout) second.getWorkspace().getPageAt(0);
		assertEquals("CameraLauncher", at(again, 1, 1));
		assertEquals("Settings", at(again, 2, 1));
		assertEquals("Tools", at(again, 3, 1));
	}

	@Test
	public void anIconHeldAtTheEdgeGoesToTheNextPage() throws Exception {
		Launcher launcher = FolderTest.start();
		Workspace workspace = launcher.getWorkspace();
		assertTrue(workspace.getPageCount() > 1);
		CellLayout first = (CellLayout) workspace.getPageAt(0);
		View camera = item(first, "CameraLauncher");
		int[] from = lift(launcher, camera);
		int edgeX = launcher.getDragLayer().getWidth() - 2;
		touch(launcher, MotionEvent.ACTION_MOVE, (from[0] + edgeX) / 2, from[1]);
		touch(launcher, MotionEvent.ACTION_MOVE, edgeX, from[1]);
		idle(1500);
		assertEquals(1, workspace.getNextPage());
		CellLayout second = (CellLayout) workspace.getPageAt(1);
		int[] to = cellCenter(launcher, second, 3, 3);
		touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
		idle(1000);
		assertNull(LauncherTest.find(first, "CameraLauncher"));
		View moved = item(second, "CameraLauncher");
		long[] row = saved(launcher, (ItemInfo) moved.getTag());
		assertEquals(workspace.getIdForScreen(second), row[1]);
	}

	@Test
	public void theDockTakesAnIconBetweenTwoAndGivesOneBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		CellLayout dock = launcher.getHotseat().getLayout();
		assertEquals(Arrays.asList("DialtactsActivity", "PeopleActivity", "ConversationList", "BrowserActivity"), dock(launcher));

		// Between People and Messaging: the centre of the gap between their icons.
		int[] people = center(launcher, item(dock, "PeopleActivity"));
		int[] messages = center(launcher, item(dock, "ConversationList"));
		View camera = item(page, "CameraLauncher");
		ShortcutInfo cameraInfo = (ShortcutInfo) camera.getTag();
		FolderTest.drag(launcher, camera, 0, new int[] { (people[0] + messages[0]) / 2, people[1] });
		assertEquals(Arrays.asList("DialtactsActivity", "PeopleActivity", "CameraLauncher", "ConversationList", "BrowserActivity"), dock(launcher));
		long[] row = saved(context, cameraInfo);
		assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, row[0]);
		assertEquals(2, row[2]);
		assertEquals(3, saved(context, (ItemInfo) item(dock, "ConversationList").getTag())[2]);

		// The first dock icon out onto the page's free cell: the others close up.
		FolderTest.drag(launcher, item(dock, "DialtactsActivity"), 0, cellCenter(launcher, page, 3, 1));
		assertEquals("DialtactsActivity", at(page, 3, 1));
		assertEquals(Arrays.asList("PeopleActivity", "CameraLauncher", "ConversationList", "BrowserActivity"), dock(launcher));
		assertEquals(0, saved(context, (ItemInfo) item(dock, "PeopleActivity").getTag())[2]);

		// Along the dock: the last icon to the front.
		int[] first = center(launcher, item(dock, "PeopleActivity"));
		FolderTest.drag(launcher, item(dock, "BrowserActivity"), 0, new int[] { first[0] - dock.getCellWidth() / 3, first[1] });
		assertEquals(Arrays.asList("BrowserActivity", "PeopleActivity", "CameraLauncher", "ConversationList"), dock(launcher));
		assertEquals(0, saved(context, (ItemInfo) item(dock, "BrowserActivity").getTag())[2]);
		assertEquals(3, saved(context, (ItemInfo) item(dock, "ConversationList").getTag())[2]);
	}

	@Test
	public void holdingAnIconOnThePageIndicatorShowsAndTurnsToThePageUnderTheFinger() throws Exception {
		Launcher launcher = FolderTest.start();
		Workspace workspace = launcher.getWorkspace();
		StretchPageIndicator indicator = (StretchPageIndicator) launcher.findViewById(R.id.page_indicator);
		CellLayout page = (CellLayout) workspace.getPageAt(0);
		View camera = item(page, "CameraLauncher");
		int[] from = lift(launcher, camera);
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(indicator, r);
		// The right end of the indicator stands for the last page.
		int x = r.right - 4;
		for (int i = 0; i < 3; i++) {
			touch(launcher, MotionEvent.ACTION_MOVE, x, r.centerY());
			idle(200);
		}
		idle(500);
		touch(launcher, MotionEvent.ACTION_MOVE, x, r.centerY());
		idle(500);
		assertEquals(workspace.getPageCount() - 1, workspace.getNextPage());
		// A page icon is not taken by the indicator: it goes back to its cell.
		touch(launcher, MotionEvent.ACTION_UP, x, r.centerY());
		idle(1000);
		assertEquals("CameraLauncher", at(page, 0, 0));
		assertEquals(View.VISIBLE, item(page, "CameraLauncher").getVisibility());
	}

	@Test
	public void anItemFromAFolderDroppedOnThePageIndicatorTakesTheFirstFreeCellOfThatPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		Workspace workspace = launcher.getWorkspace();
		CellLayout last = (CellLayout) workspace.getPageAt(workspace.getPageCount() - 1);
		int[] free = new int[2];
		assertTrue(last.findCellForSpan(free, 1, 1));
		XFolder folder = FolderTest.openTools(launcher);
		View calc = folder.getItemsInReadingOrder().get(0);
		ShortcutInfo calculator = (ShortcutInfo) calc.getTag();
		StretchPageIndicator indicator = (StretchPageIndicator) launcher.findViewById(R.id.page_indicator);
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(indicator, r);
		FolderTest.drag(launcher, calc, FolderTest.FOLDER_CLOSES, FolderTest.ABOVE_FOLDER,
				new int[] { r.right - 4, r.centerY() }, new int[] { r.right - 4, r.centerY() });
		View out = item(last, "Calculator");
		assertEquals(free[0], lp(out).cellX);
		assertEquals(free[1], lp(out).cellY);
		long[] row = saved(context, calculator);
		assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, row[0]);
		assertEquals(workspace.getIdForScreen(last), row[1]);
	}

	@Test
	public void theDeleteBarRemovesAFolderAndUninstallsAnApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		XDeleteDropTarget bar = launcher.getDeleteDropTarget();
		View tools = item(page, "Tools");
		FolderInfo folder = (FolderInfo) tools.getTag();
		int[] from = lift(launcher, tools);
		idle(600);
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(bar, r);
		touch(launcher, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
		idle(100);
		touch(launcher, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle(1500);
		assertNull(LauncherTest.find(page, "Tools"));
		assertNull(saved(context, folder));

		View camera = item(page, "CameraLauncher");
		from = lift(launcher, camera);
		idle(600);
		launcher.getDragLayer().getDescendantRectRelativeToSelf(bar, r);
		touch(launcher, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
		idle(100);
		touch(launcher, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle(1500);
		Intent uninstall = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(uninstall);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("com.android.camera2", uninstall.getData().getSchemeSpecificPart());
	}

	@Test
	public void backOnTheDeleteConfirmationPutsTheAppBackWhereItWas() throws Exception {
		// The launcher is a preinstalled system app, updated, that may delete packages: it asks first.
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DELETE_PACKAGES);
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		View camera = item(page, "CameraLauncher");
		int x = lp(camera).cellX, y = lp(camera).cellY;
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(launcher.getDeleteDropTarget(), r);
		FolderTest.drag(launcher, camera, 600, new int[] { r.centerX(), r.centerY() });
		idle(1500);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("the delete is confirmed first", confirm != null && confirm.isShowing());
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1500);
		assertFalse(confirm.isShowing());
		assertEquals("CameraLauncher", at(page, x, y));
		assertEquals("the camera shows again", View.VISIBLE, item(page, "CameraLauncher").getVisibility());
		assertNotNull("the camera is still saved", saved(context, (ItemInfo) camera.getTag()));
		assertFalse(launcher.getDragController().isDragging());
	}

	@Test
	public void aFolderDeletedOnTheBarLeavesItsItemsSavedWhereTheyLand() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		Workspace workspace = launcher.getWorkspace();
		List<ShortcutInfo> items = new ArrayList<ShortcutInfo>(((FolderInfo) item(FolderTest.page0(launcher), "Tools").getTag()).contents);
		assertFalse(items.isEmpty());
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(launcher.getDeleteDropTarget(), r);
		FolderTest.drag(launcher, item(FolderTest.page0(launcher), "Tools"), 600, new int[] { r.centerX(), r.centerY() });
		idle(1500);
		for (ShortcutInfo info : items) {
			View v = item((CellLayout) workspace.getPageAt(workspace.getPageIndexForScreenId(info.screenId)), info.title.toString());
			long[] row = saved(context, info);
			assertEquals(info.title.toString(), LauncherSettings.Favorites.CONTAINER_DESKTOP, row[0]);
			assertEquals(info.screenId, row[1]);
			assertEquals(lp(v).cellX, row[2]);
			assertEquals(lp(v).cellY, row[3]);
		}
	}

	@Test
	public void afterAFolderIsDeletedOnTheBarAnOrdinaryDragLeavesTheBarHidden() throws Exception {
		Launcher launcher = FolderTest.start();
		XDeleteDropTarget bar = launcher.getDeleteDropTarget();
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(bar, r);
		FolderTest.drag(launcher, item(FolderTest.page0(launcher), "Tools"), 600, new int[] { r.centerX(), r.centerY() });
		idle(1500);
		CellLayout page = FolderTest.page0(launcher);
		FolderTest.drag(launcher, item(page, "CameraLauncher"), 300, cellCenter(launcher, page, 3, 3));
		assertTrue("the bar is off the screen", bar.getTranslationY() <= -bar.getHeight());
	}

	@Test
	public void aFlingUpDeletesAsADropOnTheBarDoes() throws Exception {
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		View music = item(page, "MusicBrowserActivity");
		int[] from = lift(launcher, music);
		idle(600);
		long down = SystemClock.uptimeMillis();
		for (int i = 1; i <= 4; i++) {
			idle(10);
			MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, from[0], from[1] - i * 120, 0);
			launcher.getDragLayer().dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle(1500);
		Intent uninstall = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(uninstall);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("com.android.music", uninstall.getData().getSchemeSpecificPart());
	}

	/** The screen manager's cells (page thumbnails), in the order of their index. */
	static List<ScreenMngCellView> thumbnails(Launcher launcher) {
		List<ScreenMngCellView> cells = new ArrayList<ScreenMngCellView>();
		ScreenMngPagedView mng = launcher.getScreenMngPagedView();
		for (int p = 0; p < mng.getPageCount(); p++) {
			CellLayout page = (CellLayout) mng.getPageAt(p);
			for (View v : LauncherTest.items(page)) {
				if (v instanceof ScreenMngCellView) {
					cells.add((ScreenMngCellView) v);
				}
			}
		}
		java.util.Collections.sort(cells, new java.util.Comparator<ScreenMngCellView>() {
			public int compare(ScreenMngCellView a, ScreenMngCellView b) {
				return a.getIndex() - b.getIndex();
			}
		});
		return cells;
	}

	/** The user has set the swipe up gesture to the screen manager, then swipes up on a page. */
	static ScreenMngPagedView openScreenManager(Launcher launcher) {
		com.lenovo.launcher.customui.SettingsValue.setScrollUpGestureArray(launcher, Launcher.GESTURE_SCREEN_MNG);
		int[] from = cellCenter(launcher, (CellLayout) launcher.getWorkspace().getPageAt(0), 3, 3);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from[0], from[1] - i * 100, 0);
			launcher.dispatchTouchEvent(ev);
			ev.recycle();
			idle(10);
		}
		idle(1500);
		ScreenMngPagedView mng = launcher.getScreenMngPagedView();
		assertEquals(View.VISIBLE, mng.getVisibility());
		return mng;
	}

	@Test
	public void theScreenManagerIsLeftByBackAndByATapOnAThumbnail() throws Exception {
		Launcher launcher = FolderTest.start();
		ScreenMngPagedView mng = openScreenManager(launcher);
		launcher.onBackPressed();
		idle(1500);
		assertTrue(mng.getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		openScreenManager(launcher);
		List<ScreenMngCellView> cells = thumbnails(launcher);
		assertTrue(cells.get(cells.size() - 1).isAddPage());
		cells.get(cells.size() - 2).findViewById(R.id.screenmng_preview).performClick();
		idle(1500);
		assertTrue(mng.getVisibility() != View.VISIBLE);
		assertEquals(cells.size() - 2, launcher.getWorkspace().getCurrentPage());
	}

	@Test
	public void theScreenManagerAddsDeletesAndSetsTheHomePage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		Workspace workspace = launcher.getWorkspace();
		ScreenMngPagedView mng = openScreenManager(launcher);
		List<ScreenMngCellView> cells = thumbnails(launcher);
		int pages = workspace.getPageCount();
		assertEquals(pages, cells.size());
		assertTrue(cells.get(pages - 1).isAddPage());
		List<Long> order = savedScreenOrder(context);
		assertEquals(pages - 1, order.size());

		// "+" adds an empty page before the add page.
		cells.get(pages - 1).findViewById(R.id.screenmng_add).performClick();
		idle(1000);
		cells = thumbnails(launcher);
		assertEquals(pages + 1, cells.size());
		assertEquals(pages + 1, workspace.getPageCount());
		long newId = workspace.getScreenIdForPageIndex(pages - 1);
		order.add(newId);
		assertEquals(order, savedScreenOrder(context));

		// The home button makes it the home page.
		cells.get(pages - 1).findViewById(R.id.screenmng_home).performClick();
		idle(500);
		assertEquals(pages - 1, workspace.getDefaultPageIndex());

		// A long press on the new page's thumbnail drags it onto the first one: it becomes the
		// first page, the others move on by one, and the home page follows it.
		FolderTest.drag(launcher, cells.get(pages - 1), 300, center(launcher, cells.get(0)));
		idle(500);
		order.remove(newId);
		order.add(0, newId);
		assertEquals(order, savedScreenOrder(context));
		assertEquals(newId, workspace.getScreenIdForPageIndex(0));
		assertEquals(0, workspace.getDefaultPageIndex());

		// The home page and the pages with items have no delete button; once the home page is
		// another one, the empty first page can be deleted.
		cells = thumbnails(launcher);
		assertTrue(cells.get(0).findViewById(R.id.screenmng_delete).getVisibility() != View.VISIBLE);
		cells.get(1).findViewById(R.id.screenmng_home).performClick();
		idle(500);
		assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.screenmng_delete).getVisibility());
		assertTrue(cells.get(1).findViewById(R.id.screenmng_delete).getVisibility() != View.VISIBLE);
		cells.get(0).findViewById(R.id.screenmng_delete).performClick();
		idle(1500);
		order.remove(newId);
		assertEquals(order, savedScreenOrder(context));
		assertEquals(-1, workspace.getPageIndexForScreenId(newId));
		assertEquals(0, workspace.getDefaultPageIndex());
	}

	@Test
	public void iconsPickedUpInEditModeGatherInTheDockTrayWithTheirCount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = FolderTest.start();
		CellLayout page = FolderTest.page0(launcher);
		launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(600);
		assertTrue(launcher.isInEditMode());

		item(page, "CameraLauncher").performClick();
		item(page, "GalleryActivity").performClick();
		idle(600);
		XDockView tray = launcher.getDockView();
		assertTrue(tray.isShowing());
		assertNull(LauncherTest.find(page, "CameraLauncher"));
		ViewGroup held = (ViewGroup) tray.findViewById(R.id.dock_layout);
		assertEquals(2, held.getChildCount());
		TextView count = (TextView) launcher.getDeleteDropTarget().findViewById(R.id.select_info_text);
		assertEquals(context.getString(R.string.select_item_count, 2), count.getText().toString());

		// A tap on a held icon puts it back in its cell; the count follows.
		held.getChildAt(1).performClick();
		idle(600);
		assertEquals("GalleryActivity", at(page, 1, 0));
		assertEquals(1, held.getChildCount());
		assertEquals(context.getString(R.string.select_item_count, 1), count.getText().toString());

		// The other one dragged from the tray onto the delete bar: its uninstall starts; the tray
		// holds it, and counts it, until the package is gone.
		XDeleteDropTarget bar = launcher.getDeleteDropTarget();
		ShortcutInfo camera = (ShortcutInfo) held.getChildAt(0).getTag();
		int[] from = lift(launcher, held.getChildAt(0));
		idle(600);
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(bar, r);
		touch(launcher, MotionEvent.ACTION_MOVE, (from[0] + r.centerX()) / 2, (from[1] + r.centerY()) / 2);
		touch(launcher, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
		idle(100);
		touch(launcher, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle(1500);
		Intent uninstall = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(uninstall);
		assertEquals("com.android.camera2", uninstall.getData().getSchemeSpecificPart());
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(context.getString(R.string.select_item_count, 1), count.getText().toString());

		Shadows.shadowOf(context.getPackageManager()).removePackage("com.android.camera2");
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.camera2")));
		LauncherTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return saved(context, camera) == null && held.getChildCount() == 0;
			}
		});
		assertEquals(0, held.getChildCount());
		launcher.onBackPressed();
		idle(1500);
		assertNull(LauncherTest.find(page, "CameraLauncher"));
	}

	@Test
	public void theTrayStandsAboveTheEditMenuRow() throws Exception {
		Launcher launcher = FolderTest.start();
		launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(600);
		item(FolderTest.page0(launcher), "CameraLauncher").performClick();
		idle(600);
		View row = launcher.findViewById(R.id.edit_menu);
		assertTrue(launcher.getDockView().isShown() && row.isShown());
		Rect tray = new Rect();
		Rect menu = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(launcher.getDockView(), tray);
		launcher.getDragLayer().getDescendantRectRelativeToSelf(row, menu);
		assertTrue(tray + " over " + menu, tray.bottom <= menu.top);
	}

	static List<Long> savedScreenOrder(Context context) {
		List<Long> ids = new ArrayList<Long>();
		try (Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
				new String[] { LauncherSettings.WorkspaceScreens._ID }, null, null, "screenRank")) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}
}
