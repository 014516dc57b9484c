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
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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

	/** Only a hang, not a busy machine, takes this long: the one guard of the tests' waits. */
	public static final Duration HANG = Duration.ofMinutes(5);

	/**
	 * Runs the main looper (its clock too, for the app's own delays) until done says so: what it
	 * waits on (a stand-in's answer, the app's threads) takes as long as the machine needs, so only
	 * a hang (HANG) fails it.
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long hang = System.nanoTime() + HANG.toNanos();
		while (!done.call()) {
			assertTrue("hangs", System.nanoTime() < hang);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static void waitForBinding(Launcher launcher) {
		idleLoopers();
	}

	/**
	 * Runs the app's looper threads (the model's loader, the app search, ...), its AsyncTasks (the
	 * label colours, the wallpaper) and the main looper until none has work left: what they were
	 * handed is done and bound, however long the machine takes.
	 */
	static void idleLoopers() {
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long hang = System.nanoTime() + HANG.toNanos();
		for (boolean busy = true; busy; ) {
			busy = false;
			while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || taking()) {
				assertTrue("hangs", System.nanoTime() < hang);
				busy = true;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !Shadows.shadowOf(looper).isIdle()) {
					Shadows.shadowOf(looper).idle();
					busy = true;
				}
			}
			if (!main.isIdle()) {
				main.idle();
				busy = true;
			}
		}
	}

	/**
	 * A task a pool thread has just taken from the queue is neither queued nor active until the thread
	 * starts it: a pool thread that is running, not parked waiting for work, may hold one.
	 */
	private static boolean taking() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		Thread[] threads = new Thread[root.activeCount() + 16];
		for (int i = root.enumerate(threads) - 1; i >= 0; i--) {
			if (threads[i].getName().startsWith("AsyncTask #") && threads[i].getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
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
