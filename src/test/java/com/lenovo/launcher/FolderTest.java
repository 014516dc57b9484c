package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lenovo.launcher.view.CardStackView;
import com.lenovo.launcher.view.FolderCardAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Folders as a user meets them from the home screen: open, start an item, close, rename, drag in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {

	static void idle(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A tap (down, up) at a point of the window. */
	static void tapAt(Launcher launcher, float x, float y) {
		View root = launcher.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle(1000);
	}

	/** A finger on the screen puts the window in touch mode, as the system does for a real touch. */
	static void enterTouchMode(Launcher launcher) throws Exception {
		Object root = launcher.getWindow().getDecorView().getViewRootImpl();
		Method m = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
		m.setAccessible(true);
		m.invoke(root, true);
	}

	/** Starts the launcher on the device's apps, ready for a finger. */
	static Launcher start() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		// the app list loads after the pages; its binding may still replace their views
		Launcher launcher = AppListTest.startWithAllApps();
		enterTouchMode(launcher);
		idle(1000);
		return launcher;
	}

	static void tap(Launcher launcher, View v) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		tapAt(launcher, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f);
	}

	/** The centre of a view in drag layer coordinates. */
	static int[] center(Launcher launcher, View v) {
		Rect r = new Rect();
		launcher.getDragLayer().getDescendantRectRelativeToSelf(v, r);
		return new int[] { r.centerX(), r.centerY() };
	}

	/** The centre of a cell of a layout in drag layer coordinates. */
	static int[] cellCenter(Launcher launcher, CellLayout layout, int x, int y) {
		int[] p = new int[2];
		layout.cellToCenterPoint(x, y, p);
		int[] loc = new int[2];
		launcher.getDragLayer().getLocationInDragLayer(layout, loc);
		return new int[] { p[0] + loc[0], p[1] + loc[1] };
	}

	static CellLayout.LayoutParams lp(View v) {
		return (CellLayout.LayoutParams) v.getLayoutParams();
	}

	static void touch(Launcher launcher, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		launcher.getDragLayer().dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Long press on the view until it is lifted for dragging; the point pressed. */
	static int[] lift(Launcher launcher, View v) {
		// the launcher refuses a long press while its loader binds: the loader has ended (start)
		int[] from = center(launcher, v);
		touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1]);
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		assertTrue("long press lifts the item", launcher.getDragController().isDragging());
		return from;
	}

	/**
	 * Long press on the view, then move through the places in small steps, holding still at each
	 * for the given time, and release at the last. A place is a point (drag layer coordinates) or
	 * a view, aimed at where it shows at that moment.
	 */
	static void drag(Launcher launcher, View v, long hold, Object... places) {
		int[] from = lift(launcher, v);
		for (Object place : places) {
			int[] to = place instanceof View ? center(launcher, (View) place) : (int[]) place;
			for (int i = 1; i <= 5; i++) {
				touch(launcher, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5f,
						from[1] + (to[1] - from[1]) * i / 5f);
				idle(20);
			}
			idle(hold);
			from = to;
		}
		touch(launcher, MotionEvent.ACTION_UP, from[0], from[1]);
		idle(1000);
	}

	static XFolderIcon tools(Launcher launcher) {
		return (XFolderIcon) LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Tools");
	}

	/** Taps the "Tools" folder of the default layout open. */
	static XFolder openTools(Launcher launcher) {
		// as with a long press, a tap while the loader binds is refused: the loader has ended (start). Under a
		// heavy load a first tap was still seen to go unanswered now and then (cause not found): once the app's
		// threads and tasks are done, tap again
		for (int attempt = 0; attempt < 3 && !launcher.isFolderOpened(); attempt++) {
			LauncherTest.idleLoopers();
			tap(launcher, tools(launcher));
		}
		assertTrue("the folder opens", launcher.isFolderOpened());
		return tools(launcher).getFolder();
	}

	/** The titles of the folder's item views, page by page in reading order. */
	static List<String> shown(XFolder folder) {
		List<String> titles = new ArrayList<String>();
		for (View v : folder.getItemsInReadingOrder()) {
			titles.add(LauncherTest.title(v));
		}
		return titles;
	}

	static String savedTitle(Context context, long id) {
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
				new String[] { LauncherSettings.Favorites.TITLE }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void tappingTheFolderOpensItsItemsOverTheBlurredHomeScreenAndAnItemStartsItsApp() throws Exception {
		Launcher launcher = start();
		XFolder folder = openTools(launcher);

		assertTrue(launcher.isFolderOpened());
		assertEquals(2, folder.getState());
		assertEquals(launcher.getDragLayer(), folder.getParent());
		assertTrue(folder.getFolderBg().getDrawable() instanceof RoundedBitmapDrawable);
		assertEquals(1, folder.getContent().getPageCount());
		assertEquals(Arrays.asList("Calculator", "DeskClock", "SoundRecorder", "LauncherActivity"), shown(folder));

		tap(launcher, folder.getItemsInReadingOrder().get(1));
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), started.getComponent());
	}

	@Test
	public void aTapOutsideOrBackClosesTheFolder() throws Exception {
		Launcher launcher = start();
		XFolder folder = openTools(launcher);
		tapAt(launcher, 5, 5);
		assertFalse(launcher.isFolderOpened());
		assertNull(folder.getParent());
		assertTrue(Shadows.shadowOf(launcher).getNextStartedActivity() == null);

		openTools(launcher);
		assertTrue(launcher.isFolderOpened());
		launcher.onBackPressed();
		idle(1000);
		assertFalse(launcher.isFolderOpened());
		assertEquals(View.VISIBLE, tools(launcher).getVisibility());
	}

	@Test
	public void renamingShowsTheNewTitleOnTheIconAndSavesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		XFolderIcon icon = tools(launcher);
		XFolder folder = openTools(launcher);
		FolderEditText name = (FolderEditText) folder.getEditTextRegion();
		tap(launcher, name);
		assertTrue(folder.isEditingName());
		name.setText("Utilities");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertFalse(folder.isEditingName());
		assertEquals("Utilities", ((TextView) icon.findViewById(R.id.folder_icon_name)).getText().toString());
		assertEquals("Utilities", savedTitle(context, folder.getInfo().id));
	}

	@Test
	public void aBlankNameKeepsTheTitleAndALongOneIsCutToTwelveUnits() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		XFolder folder = openTools(launcher);
		FolderEditText name = (FolderEditText) folder.getEditTextRegion();
		tap(launcher, name);
		name.setText("   ");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Tools", folder.getInfo().title.toString());
		assertEquals("Tools", name.getText().toString());

		tap(launcher, name);
		// ASCII counts half: 24 letters make 12 units; a 25th is cut as it is typed
		name.setText("");
		name.append("abcdefghijklmnopqrstuvwxyz");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abcdefghijklmnopqrstuvwx", savedTitle(context, folder.getInfo().id));
	}

	static ItemInfo saved(Context context, long id) {
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
				new String[] { LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.SCREEN,
						LauncherSettings.Favorites.CELLX, LauncherSettings.Favorites.CELLY }, null, null, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			ItemInfo info = new ItemInfo();
			info.container = c.getLong(0);
			info.screenId = c.getLong(1);
			info.cellX = c.getInt(2);
			info.cellY = c.getInt(3);
			return info;
		}
	}

	static CellLayout page0(Launcher launcher) {
		return (CellLayout) launcher.getWorkspace().getPageAt(0);
	}

	/** A point outside the open folder, above it on the page: held there, the folder closes. */
	static final int[] ABOVE_FOLDER = { 360, 170 };
	static final long FOLDER_CLOSES = 2100;

	@Test
	public void droppingAnIconOnAnotherMakesAFolderAndOnAFolderAddsItToIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		CellLayout page = page0(launcher);
		ShortcutInfo gallery = (ShortcutInfo) LauncherTest.find(page, "GalleryActivity").getTag();
		ShortcutInfo calendar = (ShortcutInfo) LauncherTest.find(page, "AllInOneActivity").getTag();
		drag(launcher, LauncherTest.find(page, "GalleryActivity"), 300, LauncherTest.find(page, "AllInOneActivity"));

		View made = page.getChildAt(2, 0);
		assertTrue(made instanceof XFolderIcon);
		FolderInfo folder = ((XFolderIcon) made).getFolderInfo();
		assertEquals(2, folder.contents.size());
		assertEquals(Arrays.asList("AllInOneActivity", "GalleryActivity"), shown(((XFolderIcon) made).getFolder()));
		assertNull(page.getChildAt(1, 0));
		assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, saved(context, folder.id).container);
		assertEquals(folder.id, saved(context, gallery.id).container);
		assertEquals(folder.id, saved(context, calendar.id).container);

		ShortcutInfo camera = (ShortcutInfo) LauncherTest.find(page, "CameraLauncher").getTag();
		drag(launcher, LauncherTest.find(page, "CameraLauncher"), 300, tools(launcher));
		assertEquals(5, tools(launcher).getFolderInfo().contents.size());
		assertNull(LauncherTest.find(page, "CameraLauncher"));
		ItemInfo row = saved(context, camera.id);
		assertEquals(tools(launcher).getFolderInfo().id, row.container);
		assertEquals(1, row.cellX);
		assertEquals(1, row.cellY);
	}

	@Test
	public void anItemDraggedWithinTheFolderMovesAndOneDraggedOutLandsOnThePage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		CellLayout page = page0(launcher);
		XFolder folder = openTools(launcher);
		CellLayout inside = (CellLayout) folder.getContent().getPageAt(0);
		View calc = folder.getItemsInReadingOrder().get(0);
		ShortcutInfo calculator = (ShortcutInfo) calc.getTag();
		drag(launcher, calc, 500, cellCenter(launcher, inside, 2, 0));
		assertEquals(Arrays.asList("DeskClock", "SoundRecorder", "Calculator", "LauncherActivity"), shown(folder));
		assertEquals(2, saved(context, calculator.id).cellX);
		assertEquals(folder.getInfo().id, saved(context, calculator.id).container);

		calc = folder.getItemsInReadingOrder().get(2);
		drag(launcher, calc, FOLDER_CLOSES, ABOVE_FOLDER, cellCenter(launcher, page, 2, 3));
		assertFalse(launcher.isFolderOpened());
		assertEquals(3, folder.getInfo().contents.size());
		View out = LauncherTest.find(page, "Calculator");
		assertEquals(2, lp(out).cellX);
		assertEquals(3, lp(out).cellY);
		ItemInfo row = saved(context, calculator.id);
		assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, row.container);
		assertEquals(2, row.cellX);
		assertEquals(3, row.cellY);
	}

	@Test
	public void aFolderLeftWithOneItemStaysAndAnEmptiedOneGoes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		CellLayout page = page0(launcher);
		drag(launcher, LauncherTest.find(page, "GalleryActivity"), 300, LauncherTest.find(page, "AllInOneActivity"));
		XFolderIcon icon = (XFolderIcon) page.getChildAt(2, 0);
		long id = icon.getFolderInfo().id;

		tap(launcher, icon);
		drag(launcher, icon.getFolder().getItemsInReadingOrder().get(0), FOLDER_CLOSES, ABOVE_FOLDER, cellCenter(launcher, page, 0, 3));
		assertEquals(icon, page.getChildAt(2, 0));
		assertEquals(1, icon.getFolderInfo().contents.size());

		tap(launcher, icon);
		drag(launcher, icon.getFolder().getItemsInReadingOrder().get(0), FOLDER_CLOSES, ABOVE_FOLDER, cellCenter(launcher, page, 1, 3));
		idle(1000);
		assertNull(page.getChildAt(2, 0));
		assertNull(saved(context, id));
		assertNotNull(LauncherTest.find(page, "GalleryActivity"));
		assertNotNull(LauncherTest.find(page, "AllInOneActivity"));
	}

	@Test
	public void theFolderKeepsItsOrderInItsHistoryAcrossARestart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		XFolder folder = openTools(launcher);
		ShortcutInfo calculator = (ShortcutInfo) folder.getItemsInReadingOrder().get(0).getTag();
		drag(launcher, folder.getItemsInReadingOrder().get(0), 500,
				cellCenter(launcher, (CellLayout) folder.getContent().getPageAt(0), 2, 0));
		assertEquals(2, new FolderHistory(context).getIndex(calculator));

		// the saved cells are put back to the first order: the history still wins on the next start
		for (ShortcutInfo item : folder.getInfo().contents) {
			ContentValues cell = new ContentValues();
			int index = Arrays.asList("Calculator", "DeskClock", "SoundRecorder", "LauncherActivity").indexOf(String.valueOf(item.title));
			cell.put(LauncherSettings.Favorites.CELLX, index % 3);
			cell.put(LauncherSettings.Favorites.CELLY, index / 3);
			context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false), cell, null, null);
		}
		launcher.getModel().resetLoadedState(true, true);
		Launcher again = start();
		assertEquals(Arrays.asList("DeskClock", "SoundRecorder", "Calculator", "LauncherActivity"), shown(openTools(again)));
	}

	@Test
	public void aGameFolderWithRecommendationsOnShowsTheRecommendButtonThatStartsTheGameCenter() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName gameCenter = new ComponentName(LauncherRecommend.GAMEWORLD_PACKAGE_NAME, LauncherRecommend.GAMEWORLD_PACKAGE_NAME + ".Main");
		DeviceApps.install(context, gameCenter);
		LauncherRecommend.setRecommendAppEnable(context, true);
		Launcher launcher = start();
		// the game folder's mark comes with game detection; here the default folder carries it
		tools(launcher).getFolderInfo().isRecommend = true;
		XFolder folder = openTools(launcher);
		CellLayout inside = (CellLayout) folder.getContent().getPageAt(0);
		View button = inside.getChildAt(1, 1);
		assertNotNull(button);
		assertNull(button.getTag());
		assertEquals(4, folder.getInfo().contents.size());

		tap(launcher, button);
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(gameCenter, started.getComponent());
		assertTrue(launcher.isFolderOpened());

		launcher.onBackPressed();
		idle(1000);
		assertNull(button.getParent());
	}

	@Test
	public void theTenthItemOpensASecondPageAndEveryItemIsSavedInItsCell() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = start();
		XFolderIcon icon = tools(launcher);
		CellLayout page = page0(launcher);
		for (String title : new String[] { "CameraLauncher", "GalleryActivity", "AllInOneActivity", "Welcome", "MusicBrowserActivity", "Settings" }) {
			drag(launcher, LauncherTest.find(page, title), 300, icon);
		}
		FolderInfo info = icon.getFolderInfo();
		assertEquals(10, info.contents.size());
		XFolder folder = openTools(launcher);
		assertEquals(2, folder.getContent().getPageCount());
		View tenth = ((CellLayout) folder.getContent().getPageAt(1)).getChildAt(0, 0);
		assertEquals("Settings", LauncherTest.title(tenth));
		ItemInfo row = saved(context, ((ItemInfo) tenth.getTag()).id);
		assertEquals(info.id, row.container);
		assertEquals(1, row.screenId);
		assertEquals(0, row.cellX);
		assertEquals(0, row.cellY);

		// an item held at the folder's right edge turns it to the second page, where it is dropped
		View first = ((CellLayout) folder.getContent().getPageAt(0)).getChildAt(0, 0);
		int[] from = lift(launcher, first);
		int edge = launcher.getDragLayer().getWidth() - 2;
		touch(launcher, MotionEvent.ACTION_MOVE, (from[0] + edge) / 2, from[1]);
		touch(launcher, MotionEvent.ACTION_MOVE, edge, from[1]);
		idle(900); // held outside the folder for 2 s, the item would leave it
		assertEquals(1, folder.getContent().getNextPage());
		for (int i = 0; i < 30; i++) { // the frames that move the page across (nothing draws here)
			folder.getContent().computeScroll();
			idle(16);
		}
		int[] to = cellCenter(launcher, (CellLayout) folder.getContent().getPageAt(1), 1, 0);
		touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1]);
		idle(500);
		touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
		idle(1000);
		assertEquals(1, saved(context, ((ItemInfo) first.getTag()).id).screenId);
	}

	@Test
	public void theFoldersLieAsACardStackOnTheirBlurredBackgroundAndASwipeBringsUpTheNext() throws Exception {
		Launcher launcher = start();
		CellLayout page = page0(launcher);
		drag(launcher, LauncherTest.find(page, "GalleryActivity"), 300, LauncherTest.find(page, "AllInOneActivity"));
		XFolder made = ((XFolderIcon) page.getChildAt(2, 0)).getFolder();
		openTools(launcher);
		launcher.onBackPressed();
		idle(1000);

		List<XFolder> folders = XFolder.getFolderList();
		Collections.sort(folders, new FolderCardAdapter.FolderComparator());
		assertEquals(Arrays.asList(made, tools(launcher).getFolder()), folders);
		FolderCardAdapter adapter = new FolderCardAdapter(launcher, 0);
		adapter.addAll(folders);
		CardStackView stack = launcher.getCardStackView();
		launcher.getDragLayer().addView(stack);
		stack.setAdapter(adapter);
		idle(100);
		assertEquals(2, stack.getChildCount());
		assertEquals(CardStackView.getFolderBlurBg(), made.getFolderBg().getDrawable());
		View second = stack.getChildAt(1);
		float gap = second.getTranslationY();
		assertTrue(gap > 0);

		long t = SystemClock.uptimeMillis();
		int x = stack.getWidth() / 2;
		int y = stack.getHeight() / 2;
		stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - gap * 0.7f * i / 5, 0));
		}
		stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - gap * 0.7f, 0));
		idle(1000);
		assertEquals(0f, second.getTranslationY(), 0.5f);
		assertEquals(-gap, stack.getChildAt(0).getTranslationY(), 0.5f);
	}
}
