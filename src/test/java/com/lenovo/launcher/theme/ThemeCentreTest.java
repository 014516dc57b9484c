package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherTest;
import com.lenovo.launcher.ManifestReceivers;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customizer.MenuThemeSettingsShortCut;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The theme centre from the launcher's start: online pages, albums, local themes, detail, download and apply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeCentreTest {
	@Rule
	public final ThemeServerRule mTheme = new ThemeServerRule();

	@Before
	public void registerReceivers() throws Exception {
		ManifestReceivers.register(RuntimeEnvironment.getApplication(), ThemeApplyReceiver.class,
				com.lenovo.launcher.theme.downloads.DownloadCompleteReceiver.class);
	}

	/**
	 * The process-wide singletons (the launcher's state, the theme screens' content loaders,
	 * download manager and extractor) hold the application of the test that made them; each test
	 * starts as a fresh process would.
	 */
	public static void resetProcess() throws Exception {
		Manager manager = Manager.getInstance(RuntimeEnvironment.getApplication());
		for (Manager.ContentType type : Manager.ContentType.values()) {
			manager.exit(type);
		}
		clearStatic(Manager.class, "mManager");
		clearStatic(com.lenovo.launcher.theme.downloads.DownloadManager.class, "sInstance");
		clearStatic(com.lenovo.launcher.theme.function.ThemeExtractor.class, "sThemeExtractor");
		clearStatic(com.lenovo.launcher.umeng.db.CommonAppDatabaseHelper.class, "sSingleton");
		quitWorker(com.lenovo.launcher.umeng.UmengHelper.class, "instance");
		quitWorker(com.lenovo.launcher.umeng.RecentAppHelper.class, "instance");
		clearStatic(com.lenovo.launcher.social.Share.class, "instanceShare");
		clearStatic(com.lenovo.launcher.LauncherAppState.class, "INSTANCE");
		clearStatic(com.lenovo.launcher.LauncherAppState.class, "sContext");
		// its main-thread poster waits for a message that the last test's looper dropped
		clearStatic(de.greenrobot.event.EventBus.class, "defaultInstance");
	}

	/** Ends the worker thread of a helper singleton (its queued work belongs to the old process) and drops it. */
	private static void quitWorker(Class<?> cls, String name) throws Exception {
		java.lang.reflect.Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		Object helper = field.get(null);
		if (helper != null) {
			java.lang.reflect.Field thread = cls.getDeclaredField("mHandlerThread");
			thread.setAccessible(true);
			android.os.HandlerThread worker = (android.os.HandlerThread) thread.get(helper);
			if (worker != null) {
				worker.quit();
			}
		}
		field.set(null, null);
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		java.lang.reflect.Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Idles the main looper until the condition holds: what it waits on (a stand-in's answer, the
	 * app's threads) takes as long as the machine needs, so only a hang (LauncherTest.HANG) fails it.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long hang = System.nanoTime() + LauncherTest.HANG.toNanos();
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > hang) {
				throw new AssertionError("no " + what + " (hangs)");
			}
			Thread.sleep(10);
		}
	}

	/** Starts the activity an intent sent by the app resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startResolved(Intent intent) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Launcher startLauncher() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor("the home screen", () -> launcher.getModel().isWorkspaceLoaded()
				&& find(launcher, "CameraLauncher") != null);
		return launcher;
	}

	/** The home screen's item view of that title on the first page. */
	public static com.lenovo.launcher.BubbleTextView find(Launcher launcher, String title) {
		View page = launcher.getWorkspace().getPageAt(0);
		if (page == null) {
			return null;
		}
		ViewGroup items = ((com.lenovo.launcher.CellLayout) page).getShortcutsAndWidgets();
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (v instanceof com.lenovo.launcher.BubbleTextView && v.getTag() instanceof com.lenovo.launcher.ItemInfo
					&& title.equals(String.valueOf(((com.lenovo.launcher.ItemInfo) v.getTag()).title))) {
				return (com.lenovo.launcher.BubbleTextView) v;
			}
		}
		return null;
	}

	/** The colour in the middle of the top band of an item's icon. */
	static int iconColor(com.lenovo.launcher.BubbleTextView view) {
		android.graphics.Bitmap icon = ((com.lenovo.launcher.FastBitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 6);
	}

	/** Launcher started, then the theme shortcut tapped: the launcher opens the theme centre. */
	static ThemeActivity openThemeCentre() throws Exception {
		return openThemeCentre(startLauncher());
	}

	static ThemeActivity openThemeCentre(Launcher launcher) throws Exception {
		Robolectric.buildActivity(MenuThemeSettingsShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.lenovo.launcher.action.THEME_SETTING_PHONE", started.getAction());
		return startResolved(started);
	}

	static GridView grid(View root, int id) {
		return (GridView) root.findViewById(id);
	}

	static List<Content> items(GridView grid) {
		List<Content> result = new ArrayList<Content>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			result.add((Content) adapter.getItem(i));
		}
		return result;
	}

	/** The fragment of the given class among the activity's fragments. */
	@SuppressWarnings("unchecked")
	static <T extends android.app.Fragment> T fragment(Activity activity, Class<T> cls) {
		for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Selects a tab, as a tap on its title does. */
	static void showTab(Activity activity, int index) {
		((com.lenovo.launcher.theme.ui.TableViewPager) activity.findViewById(R.id.theme_table_view_pager)).setPageIndex(index);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment's grid once its list has arrived. */
	static GridView loadedGrid(final android.app.Fragment fragment, final int gridId) throws Exception {
		waitFor(fragment.getClass().getSimpleName() + "'s list", () -> fragment.getView() != null
				&& fragment.getView().findViewById(gridId) != null
				&& ((GridView) fragment.getView().findViewById(gridId)).getAdapter() != null);
		return (GridView) fragment.getView().findViewById(gridId);
	}

	static List<String> names(GridView grid) {
		List<String> result = new ArrayList<String>();
		for (Content c : items(grid)) {
			result.add(c.getName());
		}
		return result;
	}

	/** Taps the grid's item of that name. */
	static void tap(GridView grid, String name) {
		List<String> names = names(grid);
		int position = names.indexOf(name);
		assertTrue(name + " in " + names, position >= 0);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void theThemeShortcutIsOfferedToTheShortcutPicker() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MenuThemeSettingsShortCut picker = Robolectric.buildActivity(MenuThemeSettingsShortCut.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(context.getString(R.string.menu_theme_settings), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MenuThemeSettingsShortCut.class.getName(), target.getComponent().getClassName());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void themeCentreListsStorePagesAndLocalThemes() throws Exception {
		ThemeActivity activity = openThemeCentre();
		final FragmentThemeNet online = fragment(activity, FragmentThemeNet.class);
		final GridView grid = loadedGrid(online, R.id.theme_net_grid);
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("Ocean", names(grid).get(0));
		assertEquals(Theme.ThemeState.NORMAL, ((Theme) items(grid).get(0)).getThemeState());

		// scrolled to the bottom: the next page comes, and it is the last
		grid.setSelection(19);
		grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 720, 20000);
		online.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> grid.getAdapter().getCount() == 25);
		assertEquals("Amber", names(grid).get(24));
		assertTrue(mTheme.server.getRequests().toString().contains("si=21&count=20"));

		showTab(activity, 2);
		GridView local = loadedGrid(fragment(activity, FragmentThemeLocal.class), R.id.theme_net_grid);
		assertEquals(1, local.getAdapter().getCount());
		assertTrue(items(local).get(0) instanceof com.lenovo.launcher.theme.data.ThemeDefault);
	}

	@Test
	public void albumTabListsOneAlbumsThemes() throws Exception {
		ThemeActivity activity = openThemeCentre();
		showTab(activity, 1);
		GridView albums = loadedGrid(fragment(activity, FragmentThemeNetClassification.class), R.id.wallpaper_net_grid);
		assertEquals(java.util.Arrays.asList("Nature", "Colours", "Seasons"), names(albums));

		tap(albums, "Seasons");
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("33", started.getStringExtra("bannerId"));
		NetThemeClassificationActivity album = Robolectric.buildActivity(NetThemeClassificationActivity.class, started)
				.setup().get();
		GridView themes = loadedGrid(fragment(album, FragmentThemeAlbum.class), R.id.theme_net_grid);
		assertEquals(java.util.Arrays.asList("Autumn", "Winter", "Spring", "Summer", "Ocean"), names(themes));
	}

	@Test
	public void downloadedThemeIsUnzippedAndAppliedToTheHomeScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = startLauncher();
		ThemeActivity centre = openThemeCentre(launcher);
		tap(loadedGrid(fragment(centre, FragmentThemeNet.class), R.id.theme_net_grid), "Ocean");
		final ThemeDetailActivity detail = startResolved(Shadows.shadowOf(centre).getNextStartedActivity());
		final android.widget.Button button = (android.widget.Button) detail.findViewById(R.id.apply_button);
		waitFor("Download", () -> context.getString(R.string.status_download).contentEquals(button.getText()));

		button.performClick();
		waitFor("downloaded and unzipped", () -> context.getString(R.string.apply).contentEquals(button.getText())
				&& button.isEnabled());
		File unzipped = new File(com.lenovo.launcher.theme.data.Constants.getThemeDownloadPath(context, null) + "1001/");
		assertTrue(new File(unzipped, "content/launcher/meta.json").isFile());
		assertTrue(new File(unzipped, "content/launcher/content/res.zip").isFile());

		int color = mTheme.server.getTheme(1001).color | 0xff000000;
		assertTrue(iconColor(find(launcher, "CameraLauncher")) != color);
		button.performClick();
		waitFor("the launcher's answer", detail::isFinishing);
		assertTrue(new File(context.getFilesDir(), "themefolder/res/drawable-xhdpi/com_android_camera2.png").isFile());
		waitFor("the themed camera icon", () -> find(launcher, "CameraLauncher") != null
				&& iconColor(find(launcher, "CameraLauncher")) == color);
		assertTrue(iconColor(find(launcher, "Settings")) == color);
		assertTrue(iconColor(find(launcher, "GalleryActivity")) != color);
	}

	@Test
	public void aDownloadThatCannotStartGivesTheDownloadButtonBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ThemeActivity centre = openThemeCentre();
		tap(loadedGrid(fragment(centre, FragmentThemeNet.class), R.id.theme_net_grid), "Ocean");
		ThemeDetailActivity detail = startResolved(Shadows.shadowOf(centre).getNextStartedActivity());
		android.widget.Button button = (android.widget.Button) detail.findViewById(R.id.apply_button);
		Callable<Boolean> download = () -> context.getString(R.string.status_download).contentEquals(button.getText())
				&& button.isEnabled();
		waitFor("Download", download);

		// offline: a toast, and the button is back
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		assertTrue(download.call());

		// online, but the store gives no download address
		Shadows.shadowOf(cm).setActiveNetworkInfo(network);
		mTheme.server.stop();
		button.performClick();
		waitFor("Download again", download);
	}

	/** A theme downloaded and unzipped earlier (version 1). */
	private File installedTheme(int resId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File zip = new File(com.lenovo.launcher.theme.data.Constants.getExternalStoragePath()
				+ "/.lelauncher/theme_download/" + mTheme.server.getTheme(resId).name + ".zip");
		zip.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(zip)) {
			out.write(mTheme.server.themeZip(mTheme.server.getTheme(resId)));
		}
		com.lenovo.launcher.theme.downloads.DownloadManager manager = com.lenovo.launcher.theme.downloads.DownloadManager.getInstance(context);
		long id = manager.addCompletedDownload(mTheme.server.getTheme(resId).name, mTheme.server.getTheme(resId).name, false,
				"application/zip", zip.getPath(), zip.length(), false);
		com.lenovo.launcher.theme.function.ThemeExtractor.getInstance(context).extract(zip.getPath(), id);
		File dir = new File(com.lenovo.launcher.theme.data.Constants.getThemeDownloadPath(context, null) + resId + "/");
		waitFor("unzipped", () -> new File(dir, "content/launcher/meta.json").isFile() && !zip.exists());
		return dir;
	}

	@Test
	public void aLocalThemeWithANewerStoreVersionIsUpdatedThenDeleted() throws Exception {
		File dir = installedTheme(1001);
		mTheme.server.publishVersion(1001, 2);
		ThemeActivity centre = openThemeCentre();
		showTab(centre, 2);
		GridView local = loadedGrid(fragment(centre, FragmentThemeLocal.class), R.id.theme_net_grid);
		waitFor("the update badge", () -> names(local).contains("Ocean")
				&& ((Theme) items(local).get(names(local).indexOf("Ocean"))).getThemeState() == Theme.ThemeState.UPDATE);

		tap(local, "Ocean");
		ThemeDetailActivity detail = startResolved(Shadows.shadowOf(centre).getNextStartedActivity());
		android.widget.Button button = (android.widget.Button) detail.findViewById(R.id.apply_button);
		waitFor("Apply", () -> detail.getString(R.string.apply).contentEquals(button.getText()));
		Shadows.shadowOf(detail).clickMenuItem(3);
		File meta = new File(dir, "content/launcher/meta.json");
		waitFor("version 2 unzipped", () -> {
			try { // the extractor may be writing it
				return new String(java.nio.file.Files.readAllBytes(meta.toPath()), "UTF-8")
						.contains("\"resource_version\":\"2\"") && button.isEnabled();
			} catch (java.io.IOException e) {
				return false;
			}
		});
		assertTrue(new File(dir, "meta.json").isFile()); // the zip's top level too

		Shadows.shadowOf(detail).clickMenuItem(2);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		assertTrue(!dir.exists());
		waitFor("the local list without it", () -> !names(local).contains("Ocean"));
	}
}
