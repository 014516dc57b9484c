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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's start: the default layout imported on first run, read back on the next, and a tap that starts an app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
	private static final ComponentName CAMERA = new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");

	static Launcher start() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitForBinding(launcher);
		return launcher;
	}

	static void waitForBinding(Launcher launcher) {
		for (int i = 0; i < 300; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (launcher.getModel().isWorkspaceLoaded() && launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildCount() > 0) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The item views of a cell layout, by their label, in child order. */
	static List<View> items(CellLayout layout) {
		List<View> result = new ArrayList<View>();
		ViewGroup container = layout.getShortcutsAndWidgets();
		for (int i = 0; i < container.getChildCount(); i++) {
			result.add(container.getChildAt(i));
		}
		return result;
	}

	static String title(View view) {
		Object tag = view.getTag();
		return tag instanceof ItemInfo ? String.valueOf(((ItemInfo) tag).title) : null;
	}

	static View find(CellLayout layout, String title) {
		for (View view : items(layout)) {
			if (title.equals(title(view))) {
				return view;
			}
		}
		return null;
	}

	static int favoritesCount(Context context) {
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void firstStartShowsTheDefaultLayout() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		Launcher launcher = start();

		CellLayout dock = launcher.getHotseat().getLayout();
		String[] dockOrder = { "DialtactsActivity", "PeopleActivity", "ConversationList", "BrowserActivity" };
		for (int rank = 0; rank < dockOrder.length; rank++) {
			View icon = find(dock, dockOrder[rank]);
			assertNotNull(dockOrder[rank], icon);
			assertTrue(icon instanceof BubbleTextView);
			assertEquals(rank, ((CellLayout.LayoutParams) icon.getLayoutParams()).cellX);
		}

		Workspace workspace = launcher.getWorkspace();
		CellLayout page = (CellLayout) workspace.getPageAt(0);
		View camera = find(page, "CameraLauncher");
		assertEquals(0, ((CellLayout.LayoutParams) camera.getLayoutParams()).cellX);
		assertEquals(0, ((CellLayout.LayoutParams) camera.getLayoutParams()).cellY);
		View settings = find(page, "Settings");
		assertEquals(1, ((CellLayout.LayoutParams) settings.getLayoutParams()).cellX);
		assertEquals(1, ((CellLayout.LayoutParams) settings.getLayoutParams()).cellY);

		View folder = find(page, "Tools");
		assertTrue(folder instanceof XFolderIcon);
		FolderInfo tools = ((XFolderIcon) folder).getFolderInfo();
		assertEquals(4, tools.contents.size());
		assertEquals("Calculator", String.valueOf(tools.contents.get(0).title));
	}

	@Test
	public void secondStartReadsTheSavedDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceApps.install(context);
		Launcher first = start();
		int rows = favoritesCount(context);
		ShortcutInfo camera = (ShortcutInfo) find((CellLayout) first.getWorkspace().getPageAt(0), "CameraLauncher").getTag();

		ContentValues moved = new ContentValues();
		moved.put(LauncherSettings.Favorites.CELLX, 3);
		moved.put(LauncherSettings.Favorites.CELLY, 3);
		context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(camera.id, false), moved, null, null);
		first.getModel().resetLoadedState(true, true);

		Launcher second = start();
		View again = find((CellLayout) second.getWorkspace().getPageAt(0), "CameraLauncher");
		assertEquals(3, ((CellLayout.LayoutParams) again.getLayoutParams()).cellX);
		assertEquals(3, ((CellLayout.LayoutParams) again.getLayoutParams()).cellY);
		assertEquals(rows, favoritesCount(context));
	}

	@Test
	public void tappingAnIconStartsItsApp() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		Launcher launcher = start();
		View camera = find((CellLayout) launcher.getWorkspace().getPageAt(0), "CameraLauncher");
		camera.performClick();
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(CAMERA, started.getComponent());
	}

	@Test
	public void appsTheLayoutDoesNotPlaceTakeTheFirstFreeCell() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication(), new ComponentName("org.example.notes", "org.example.notes.Notes"));
		Launcher launcher = start();
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(1);
		View notes = find(page, "Notes");
		assertNotNull(notes);
		// the layout ends with the 4x2 weather widget at the top of page 1: the next free cell is (0, 2) there
		assertEquals(0, ((CellLayout.LayoutParams) notes.getLayoutParams()).cellX);
		assertEquals(2, ((CellLayout.LayoutParams) notes.getLayoutParams()).cellY);
	}

	@Test
	public void anAppThatIsNotInstalledIsLeftOutOfTheImport() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ComponentName> apps = DeviceApps.defaultLayoutComponents(context);
		apps.removeIf(cn -> cn.getPackageName().equals("com.android.calculator2"));
		DeviceApps.installComponents(context, apps);
		Launcher launcher = start();
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		FolderInfo tools = ((XFolderIcon) find(page, "Tools")).getFolderInfo();
		assertEquals(3, tools.contents.size());
		for (ShortcutInfo info : tools.contents) {
			assertFalse("Calculator".equals(String.valueOf(info.title)));
		}
		assertNull(find(page, "Calculator"));
	}
}
