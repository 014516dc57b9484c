package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.customizer.MenuDesktopSettingsShortCut;
import com.lenovo.launcher.menu.MenuOptions;
import com.lenovo.launcher.menu.WallpaperContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** Add tools (shortcuts and widgets) and the wallpaper panel of the edit menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddToolsTest {
	static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");

	/** An installed app widget provider of minWidth x minHeight dp (at xhdpi, px = 2 dp). */
	static void installWidget(Context context, ComponentName provider, int minWidth, int minHeight) {
		AppWidgetProviderInfo pi = new AppWidgetProviderInfo();
		pi.provider = provider;
		pi.minWidth = minWidth;
		pi.minHeight = minHeight;
		pi.minResizeWidth = minWidth;
		pi.minResizeHeight = minHeight;
		pi.label = "Clock";
		pi.providerInfo = new ActivityInfo();
		pi.providerInfo.packageName = provider.getPackageName();
		pi.providerInfo.name = provider.getClassName();
		pi.providerInfo.applicationInfo = new ApplicationInfo();
		pi.providerInfo.applicationInfo.packageName = provider.getPackageName();
		ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(context));
		widgets.addInstalledProvider(pi);
		widgets.setAllowedToBindAppWidgets(true);
	}

	static HorizontalListView openAddTools(Launcher launcher) throws Exception {
		EditMenuTest.openPanel(launcher, R.id.addTool_layout);
		HorizontalListView strip = (HorizontalListView) launcher.findViewById(R.id.widgetshortcut_list);
		// the list is read on a background task
		LauncherTest.idleUntil(() -> strip.getAdapter() != null);
		return strip;
	}

	/** Opens the strip's last entry, the other widgets; their list. */
	static HorizontalListView openOtherWidgets(Launcher launcher) throws Exception {
		HorizontalListView strip = openAddTools(launcher);
		int widgets = strip.getAdapter().getCount() - 1;
		assertTrue(strip.getAdapter().getItem(widgets) instanceof WidgetThirdParties);
		strip.setSelection(widgets);
		EditMenuTest.idle(200);
		strip.performItemClick(strip.getChildAt(widgets - strip.getLeftVisiableIndex()), widgets, widgets);
		EditMenuTest.idle(1000);
		return (HorizontalListView) launcher.findViewById(R.id.widgetOther_list);
	}

	static View widgetView(CellLayout page) {
		for (View v : LauncherTest.items(page)) {
			if (v.getTag() instanceof LauncherAppWidgetInfo) {
				return v;
			}
		}
		return null;
	}

	static Cursor saved(Context context, String where) {
		return context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, where, null, null);
	}

	@Test
	public void aShortcutFromTheStripGoesOnThePageIsSavedAndStartsItsIntent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = EditMenuTest.start();
		HorizontalListView strip = openAddTools(launcher);
		EditMenuTest.tapItem(strip, launcher.getString(R.string.menu_desktop_settings));

		// the picked activity is asked for its shortcut, and its answer is added
		ShadowActivity shadow = Shadows.shadowOf(launcher);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
		ShadowActivity answer = Shadows.shadowOf(Robolectric.buildActivity(MenuDesktopSettingsShortCut.class, asked.intent).create().get());
		shadow.receiveResult(asked.intent, answer.getResultCode(), answer.getResultIntent());
		EditMenuTest.idle(1500);

		CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
		View added = LauncherTest.find(page, "Desktop settings");
		assertNotNull(added);
		ShortcutInfo info = (ShortcutInfo) added.getTag();
		try (Cursor c = saved(context, "title='Desktop settings'")) {
			assertEquals(1, c.getCount());
		}
		launcher.onHomePressed(false);
		EditMenuTest.idle(1000);
		added.performClick();
		Intent started = shadow.getNextStartedActivity();
		assertEquals(MenuDesktopSettingsShortCut.class.getName(), started.getComponent().getClassName());
		assertTrue(info.cellX >= 0 && info.cellY >= 0);
	}

	/** Long press on the entry and drop it on the last free place of the current page; the cell. */
	static int[] dragToAFreeCell(Launcher launcher, View entry, int spanX, int spanY) throws Exception {
		FolderTest.enterTouchMode(launcher);
		CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
		int[] cell = null;
		for (int y = page.getCountY() - spanY; cell == null && y >= 0; y--) {
			for (int x = page.getCountX() - spanX; cell == null && x >= 0; x--) {
				boolean free = true;
				for (int i = 0; i < spanX * spanY; i++) {
					free &= !page.isOccupied(x + i % spanX, y + i / spanX);
				}
				cell = free ? new int[] { x, y } : null;
			}
		}
		assertNotNull(cell);
		int[] at = new int[2];
		int[] end = new int[2];
		page.cellToCenterPoint(cell[0], cell[1], at);
		page.cellToCenterPoint(cell[0] + spanX - 1, cell[1] + spanY - 1, end);
		at = new int[] { (at[0] + end[0]) / 2, (at[1] + end[1]) / 2 };
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, at);
		FolderTest.drag(launcher, entry, 300, at);
		EditMenuTest.idle(1000);
		return cell;
	}

	@Test
	public void aShortcutEntryDraggedFromTheStripIsAddedAtTheDropCell() throws Exception {
		Launcher launcher = EditMenuTest.start();
		HorizontalListView strip = openAddTools(launcher);
		View entry = EditMenuTest.showItem(strip, launcher.getString(R.string.menu_desktop_settings));
		int[] cell = dragToAFreeCell(launcher, entry, 1, 1);
		ShadowActivity shadow = Shadows.shadowOf(launcher);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
		ShadowActivity answer = Shadows.shadowOf(Robolectric.buildActivity(MenuDesktopSettingsShortCut.class, asked.intent).create().get());
		shadow.receiveResult(asked.intent, answer.getResultCode(), answer.getResultIntent());
		EditMenuTest.idle(1500);
		View added = LauncherTest.find(launcher.getWorkspace().getCurrentDropLayout(), "Desktop settings");
		assertEquals(cell[0], FolderTest.lp(added).cellX);
		assertEquals(cell[1], FolderTest.lp(added).cellY);
	}

	@Test
	public void afterADropFromTheStripHomeShowsThePageDotsAgain() throws Exception {
		Launcher launcher = EditMenuTest.start();
		dragToAFreeCell(launcher, EditMenuTest.showItem(openAddTools(launcher), launcher.getString(R.string.menu_desktop_settings)), 1, 1);
		launcher.onHomePressed(false);
		EditMenuTest.idle(1000);
		assertEquals("the normal state: dots", 0, launcher.getWorkspace().getPageIndicator().getState());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theStripsLabelsReadWholeUnderIconsOnOneLine() throws Exception {
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openAddTools(launcher);
		View entry = EditMenuTest.showItem(list, launcher.getString(R.string.menu_desktop_settings));
		TextView name = (TextView) entry.findViewById(R.id.widget_name);
		assertEquals(0, name.getLayout().getEllipsisCount(name.getLineCount() - 1));
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(entry.getTop(), list.getChildAt(i).getTop());
		}
	}

	@Test
	public void aWidgetDraggedFromTheListIsAddedAtTheDropCellWithItsSpan() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installWidget(context, CLOCK, 200, 100);
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openOtherWidgets(launcher);
		int[] span = Launcher.getSpanForWidget(context, (AppWidgetProviderInfo) list.getAdapter().getItem(0));
		int[] cell = dragToAFreeCell(launcher, list.getChildAt(0), span[0], span[1]);
		View view = widgetView(launcher.getWorkspace().getCurrentDropLayout());
		assertEquals(cell[0], FolderTest.lp(view).cellX);
		assertEquals(cell[1], FolderTest.lp(view).cellY);
		assertEquals(span[0], FolderTest.lp(view).cellHSpan);
		assertEquals(span[1], FolderTest.lp(view).cellVSpan);
	}

	@Test
	public void aWidgetFromTheStripIsBoundSavedShownAgainAfterARestartAndFreedWhenDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installWidget(context, CLOCK, 200, 100);
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openOtherWidgets(launcher);
		assertEquals(CLOCK, ((AppWidgetProviderInfo) list.getAdapter().getItem(0)).provider);
		list.performItemClick(list.getChildAt(0), 0, 0);
		EditMenuTest.idle(1500);

		View view = widgetView(launcher.getWorkspace().getCurrentDropLayout());
		assertNotNull(view);
		LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) view.getTag();
		int[] span = Launcher.getSpanForWidget(context, AppWidgetManager.getInstance(context).getAppWidgetInfo(info.appWidgetId));
		assertEquals(span[0], ((CellLayout.LayoutParams) view.getLayoutParams()).cellHSpan);
		assertEquals(span[1], ((CellLayout.LayoutParams) view.getLayoutParams()).cellVSpan);
		assertEquals(CLOCK, AppWidgetManager.getInstance(context).getAppWidgetInfo(info.appWidgetId).provider);
		try (Cursor c = saved(context, "appWidgetId=" + info.appWidgetId)) {
			assertEquals(1, c.getCount());
		}

		// shown again after a restart
		launcher.onHomePressed(false);
		launcher.getModel().resetLoadedState(true, true);
		Launcher second = LauncherTest.start();
		CellLayout page = (CellLayout) second.getWorkspace().getPageAt(second.getWorkspace().getPageIndexForScreenId(info.screenId));
		View again = widgetView(page);
		assertNotNull(again);
		assertEquals(info.appWidgetId, ((LauncherAppWidgetInfo) again.getTag()).appWidgetId);

		// the delete bar takes it off the page and frees its id
		second.getWorkspace().snapToPage(second.getWorkspace().indexOfChild(page));
		EditMenuTest.idle(1000);
		int[] from = FolderTest.center(second, again);
		FolderTest.touch(second, MotionEvent.ACTION_DOWN, from[0], from[1]);
		EditMenuTest.idle(ViewConfiguration.getLongPressTimeout() + 650);
		Rect bar = new Rect();
		second.getDragLayer().getDescendantRectRelativeToSelf(second.getDeleteDropTarget(), bar);
		FolderTest.touch(second, MotionEvent.ACTION_MOVE, bar.centerX(), bar.centerY());
		EditMenuTest.idle(100);
		FolderTest.touch(second, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY());
		EditMenuTest.idle(1500);
		assertNull(widgetView(page));
		try (Cursor c = saved(context, "appWidgetId=" + info.appWidgetId)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void aWidgetWithASetUpActivityIsAddedOnlyWhenItsSetUpIsDone() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installWidget(context, CLOCK, 200, 100);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.getInstalledProviders().get(0).configure = new ComponentName("com.example.clock", "com.example.clock.SetUp");
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openOtherWidgets(launcher);
		ShadowActivity shadow = Shadows.shadowOf(launcher);
		CellLayout page = launcher.getWorkspace().getCurrentDropLayout();
		// Cancelled: nothing is added.
		list.performItemClick(list.getChildAt(0), 0, 0);
		EditMenuTest.idle(1500);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, asked.intent.getAction());
		assertEquals("com.example.clock.SetUp", asked.intent.getComponent().getClassName());
		int id = asked.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		assertNull(widgetView(page));
		shadow.receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
		EditMenuTest.idle(1000);
		assertNull(widgetView(page));
		try (Cursor c = saved(context, "appWidgetId=" + id)) {
			assertEquals(0, c.getCount());
		}
		// Done: the widget is added and saved.
		list.performItemClick(list.getChildAt(0), 0, 0);
		EditMenuTest.idle(1500);
		asked = shadow.getNextStartedActivityForResult();
		id = asked.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadow.receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		EditMenuTest.idle(1000);
		assertEquals(id, ((LauncherAppWidgetInfo) widgetView(page).getTag()).appWidgetId);
		try (Cursor c = saved(context, "appWidgetId=" + id)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWallpaperFromThePanelIsSet() throws Exception {
		pictureInTheWallpaperFolder("red.png", 0xffff0000);
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.openPanel(launcher, R.id.wallpaper_layout);
		HorizontalListView list = (HorizontalListView) launcher.findViewById(R.id.menu_list_wallpaper);
		// the two theme centre entries, blur, random, restore default, then the one picture
		assertEquals(6, list.getAdapter().getCount());
		// each action's whole name shows (theme centre, more wallpapers, blur, random)
		for (int i = 0; i < 4; i++) {
			android.text.Layout name = ((TextView) list.getChildAt(i).findViewById(R.id.menu_function_name)).getLayout();
			assertEquals(0, name.getEllipsisCount(name.getLineCount() - 1));
		}
		list.setSelection(5);
		EditMenuTest.idle(200);
		list.performItemClick(list.getChildAt(5 - list.getLeftVisiableIndex()), 5, 5);
		EditMenuTest.idle(1000);
		Bitmap set = Shadows.shadowOf(android.app.WallpaperManager.getInstance(launcher)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
		assertNotNull(set);
		assertEquals(0xffff0000, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
	}

	@Test
	public void theWallpaperStripScrollsBackToItsStartAfterTwoPicks() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper");
		dir.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.openPanel(launcher, R.id.wallpaper_layout);
		HorizontalListView list = (HorizontalListView) launcher.findViewById(R.id.menu_list_wallpaper);
		for (int pick = 5; pick <= 6; pick++) {
			list.setSelection(pick);
			EditMenuTest.idle(200);
			list.performItemClick(list.getChildAt(pick - list.getLeftVisiableIndex()), pick, pick);
			EditMenuTest.idle(1000);
		}
		list.setSelection(0);
		EditMenuTest.idle(200);
		assertTrue(EditMenuTest.hasText(list.getChildAt(0), launcher.getString(R.string.theme_center)));
	}

	/** A 40x60 picture of one colour in the folder the wallpaper panel lists. */
	static void pictureInTheWallpaperFolder(String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper");
		dir.mkdirs();
		Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Test stand-in: WallpaperManager.getBitmap() gives the wallpaper that setBitmap() set, as a device does (Robolectric gives none). */
	@Implements(WallpaperManager.class)
	public static class WallpaperBitmapShadow extends ShadowWallpaperManager {
		@Implementation
		protected Bitmap getBitmap(boolean hardware) {
			return getBitmap(WallpaperManager.FLAG_SYSTEM);
		}
	}

	/** The panel snapshots the wallpaper on a thread of its own (restore default reads it); waits for it to end. */
	static void waitForSnapshot(Launcher launcher) throws Exception {
		View panel = (View) launcher.findViewById(R.id.menu_list_wallpaper).getParent();
		((Thread) ReflectionHelpers.getField(panel, "mCacheWallpaperThread")).join(10000);
		EditMenuTest.idle(1000);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = WallpaperBitmapShadow.class)
	public void restoreDefaultBringsBackTheWallpaperAfterTheAppCacheIsCleared() throws Exception {
		pictureInTheWallpaperFolder("blue.png", 0xff0000ff);
		Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		wallpapers.setBitmap(red);
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.openPanel(launcher, R.id.wallpaper_layout);
		waitForSnapshot(launcher);
		launcher.onHomePressed(false);
		EditMenuTest.idle(1000);
		// the app's cache is cleared: the snapshot goes, its saved signature stays
		assertTrue(WallpaperContainer.getCacheWallpaperFile().delete());

		EditMenuTest.openPanel(launcher, R.id.wallpaper_layout);
		waitForSnapshot(launcher);
		HorizontalListView list = (HorizontalListView) launcher.findViewById(R.id.menu_list_wallpaper);
		// the picture, then restore default
		for (int pick : new int[] { 5, 4 }) {
			list.setSelection(pick);
			EditMenuTest.idle(200);
			list.performItemClick(list.getChildAt(pick - list.getLeftVisiableIndex()), pick, pick);
			EditMenuTest.idle(1000);
		}
		Bitmap set = Shadows.shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(set);
		assertEquals(0xffff0000, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
	}

	@Test
	public void aWidgetOfTheDefaultLayoutIsBoundAtFirstRun() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installWidget(context, CLOCK, 200, 100);
		// The factory profile was restored already (its first check is done): the first load
		// imports the layout file of files/other.
		context.getSharedPreferences("first_check", Context.MODE_PRIVATE).edit().putBoolean("first_check", false).commit();
		File other = new File(context.getApplicationInfo().dataDir, "files/other");
		other.mkdirs();
		try (FileWriter w = new FileWriter(new File(other, "apps_config.xml"))) {
			w.write("<config><workspace screen=\"0\" cell_x=\"0\" cell_y=\"0\" end_screen=\"1\" end_cell_x=\"0\" end_cell_y=\"0\">"
					+ "<widget provider=\"" + CLOCK.flattenToString() + "\" span_x=\"3\" span_y=\"2\" title=\"Clock\" />"
					+ "</workspace></config>");
		}
		DeviceApps.install(context);
		Launcher launcher = LauncherTest.start();
		View view = widgetView((CellLayout) launcher.getWorkspace().getPageAt(0));
		assertNotNull(view);
		LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) view.getTag();
		assertEquals(CLOCK, AppWidgetManager.getInstance(context).getAppWidgetInfo(info.appWidgetId).provider);
		assertEquals(0, info.cellX);
		assertEquals(0, info.cellY);
		assertEquals(3, ((CellLayout.LayoutParams) view.getLayoutParams()).cellHSpan);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theStripListsTheShortcutsOfOtherAppsAndTheWidgetEntry() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NewNoteShortcut");
		ActivityInfo ai = Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(notes);
		ai.nonLocalizedLabel = "New note";
		ai.exported = true;
		Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
		Launcher launcher = EditMenuTest.start();
		HorizontalListView strip = openAddTools(launcher);
		boolean listed = false;
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			Object item = strip.getAdapter().getItem(i);
			if (item instanceof android.content.pm.ResolveInfo
					&& notes.getClassName().equals(((android.content.pm.ResolveInfo) item).activityInfo.name)) {
				listed = true;
			}
		}
		assertTrue(listed);
		assertTrue(strip.getAdapter().getItem(strip.getAdapter().getCount() - 1) instanceof WidgetThirdParties);
		// the other widgets entry shows a picture above its name
		ImageView image = (ImageView) EditMenuTest.showItem(strip, launcher.getString(R.string.other_widgets)).findViewById(R.id.widget_preview);
		// the pictures load on a thread of their own, then the strip is bound again
		LauncherTest.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertNotNull(picture);
		assertEquals(0xff, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
	}

	@Test
	public void theStripNamesTheClearShortcutsByTheirJob() throws Exception {
		Launcher launcher = EditMenuTest.start();
		HorizontalListView strip = openAddTools(launcher);
		EditMenuTest.tapItem(strip, launcher.getString(R.string.clear_num_title));
		assertEquals(ClearMsgNumShortCut.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
		EditMenuTest.tapItem(strip, launcher.getString(R.string.clear_new_title));
		assertEquals(ClearNewShortCut.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aWidgetTakesTheCellsItsSizeNeedsAndTheFirstFreePlace() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = EditMenuTest.start();
		int[] one = Launcher.getSpanForWidget(context, CLOCK, 40, 40);
		int[] wide = Launcher.getSpanForWidget(context, CLOCK, 250, 40);
		int[] huge = Launcher.getSpanForWidget(context, CLOCK, 5000, 5000);
		assertEquals(1, one[0]);
		assertEquals(1, one[1]);
		assertTrue(wide[0] >= 2);
		assertEquals(1, wide[1]);
		DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
		assertEquals(grid.numColumns, huge[0]);
		assertEquals(grid.numRows, huge[1]);

		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		int[] cell = new int[2];
		assertTrue(page.findCellForSpan(cell, 2, 1));
		assertFalse(page.isOccupied(cell[0], cell[1]));
		assertFalse(page.isOccupied(cell[0] + 1, cell[1]));
		assertFalse(page.findCellForSpan(cell, grid.numColumns, grid.numRows));
	}
}
