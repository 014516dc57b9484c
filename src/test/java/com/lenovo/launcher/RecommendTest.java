package com.lenovo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lenovo.launcher.apprecommend.AppStoreServerStandIn;
import com.lenovo.launcher.apprecommend.api.AppRecommendApi;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;
import com.lenovo.launcher.category.CategoryServerStandIn;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.customizer.RecommendAppsShortCut;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.MD5Util;
import com.lenovo.launcher.networksdk.api.ImageLoader;
import com.lenovo.launcher.search2.SearchServerStandIn;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcher.theme.ThemeCentreTest;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Game detection, the recommended apps panel, and downloads of apps to install (placeholder icons)
 * and of their icons: from the app's start, against the app-store and category stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendTest {
	private static final String GAME = "com.kiloo.subwaysurf";

	private final List<ActivityController<Launcher>> mLaunchers = new ArrayList<ActivityController<Launcher>>();
	private String mOldCategoryUrl;
	private AppStoreServerStandIn mStore;
	private CategoryServerStandIn mCategories;
	private Context mContext;

	@Before
	public void startServers() throws Exception {
		// the category address as the other tests left it (read before the property is set)
		mOldCategoryUrl = CategorysProto.generalUrl;
		mStore = new AppStoreServerStandIn();
		String store = mStore.start();
		System.setProperty(AppStoreServerStandIn.PROPERTY, store);
		mCategories = new CategoryServerStandIn();
		String categories = mCategories.start();
		mCategories.setAppStore(store);
		System.setProperty(CategoryServerStandIn.PROPERTY, categories);
		CategorysProto.generalUrl = categories;
		mContext = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceApps.install(mContext);
	}

	@After
	public void stopServers() {
		for (ActivityController<Launcher> launcher : mLaunchers) {
			launcher.destroy();
		}
		// the download helper is a singleton: a download still running would report to the next test
		com.lenovo.launcher.networksdk.api.FileDownLoad.getInstance().deleteDownLoad(mStore.getBaseUrl() + "/apk/" + GAME + ".apk");
		mStore.stop();
		mCategories.stop();
		CategorysProto.generalUrl = mOldCategoryUrl;
		System.clearProperty(AppStoreServerStandIn.PROPERTY);
		System.clearProperty(CategoryServerStandIn.PROPERTY);
	}

	/** The active network: Wi-Fi or mobile data. */
	private void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		Shadows.shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the condition holds; only a hang fails it. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		ThemeCentreTest.waitFor(what, condition);
	}

	private Launcher start() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		mLaunchers.add(controller);
		LauncherTest.waitForBinding(controller.get());
		return controller.get();
	}

	/** Starts the launcher with a placeholder (a default-layout app to download) on page 0. */
	private Launcher startWithPlaceholder(String pkg, String title) throws Exception {
		Launcher first = start();
		CellLayout page = (CellLayout) first.getWorkspace().getPageAt(0);
		ContentValues v = new ContentValues();
		v.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT);
		v.put(LauncherSettings.Favorites.SUB_ITEM_TYPE, 1);
		v.put(LauncherSettings.Favorites.TITLE, title);
		v.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
				.setComponent(new ComponentName(pkg, pkg + ".Main")).toUri(0));
		v.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
		v.put(LauncherSettings.Favorites.SCREEN, first.getWorkspace().getIdForScreen(page));
		v.put(LauncherSettings.Favorites.CELLX, 3);
		v.put(LauncherSettings.Favorites.CELLY, 3);
		v.put(LauncherSettings.Favorites.SPANX, 1);
		v.put(LauncherSettings.Favorites.SPANY, 1);
		mContext.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
		first.getModel().resetLoadedState(true, true);
		return start();
	}

	@Test
	public void theStartAsksTheServerForGamesAndDetectsThem() throws Exception {
		network(true);
		start();
		// com.example.puzzle is in no category table: only the server's top game list makes it a game
		// a request that fails (a busy machine can exceed the client's 10 s) is asked again 3 minutes on: the clock runs
		LauncherTest.idleUntil(() -> AppRecommendApi.isGameApp("com.example.puzzle"));
		assertTrue(AppRecommendApi.isGameApp("com.example.game"));
		assertFalse(AppRecommendApi.isGameApp("com.android.settings"));
		assertFalse(AppRecommendApi.isGameApp(null));
		// the client settings came as a JSON array
		assertEquals(4, AppRecommendPreference.getAppsRFolderNums());
		assertEquals(6, AppRecommendPreference.getAppsRWifiiinterval());
	}

	@Test
	public void withoutNetworkOnlyTheOfflineTableAnswers() throws Exception {
		Shadows.shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppRecommendApi.isGameApp(GAME));
		assertFalse(AppRecommendApi.isGameApp("com.example.puzzle"));
		assertTrue(mStore.getRequests().isEmpty());
	}

	@Test
	public void theShortcutOpensTheRecommendedAppsPanel() throws Exception {
		SearchServerStandIn topics = new SearchServerStandIn();
		System.setProperty(SearchServerStandIn.PROPERTY, topics.start());
		try {
			network(true);
			Launcher launcher = start();
			Robolectric.buildActivity(RecommendAppsShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			RecommendAppsView panel = null;
			for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
				if (launcher.getDragLayer().getChildAt(i) instanceof RecommendAppsView) {
					panel = (RecommendAppsView) launcher.getDragLayer().getChildAt(i);
				}
			}
			assertNotNull(panel);
			assertEquals(View.VISIBLE, panel.getVisibility());
			// the games the store recommends fill the games grid
			final AbsListView games = (AbsListView) panel.findViewById(R.id.grid_view_recommend_game);
			waitFor("recommended games", () -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
		} finally {
			// the grid items' download helper is a singleton holding this test's app
			TopicDownload.getInstance(mContext).terminate();
			topics.stop();
			System.clearProperty(SearchServerStandIn.PROPERTY);
		}
	}

	@Test
	public void tappingAPlaceholderDownloadsTheAppAndHandsItToTheInstaller() throws Exception {
		network(true);
		Launcher launcher = startWithPlaceholder(GAME, "Subway Surfers");
		View icon = LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Subway Surfers");
		assertTrue(icon instanceof ActiveIconView);
		final ShortcutInfo info = (ShortcutInfo) icon.getTag();
		icon.performClick();

		waitFor("installer", () -> {
			Intent next = Shadows.shadowOf(launcher).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = Shadows.shadowOf(launcher).getNextStartedActivity();
		File apk = new File(install.getData().getPath());
		assertEquals(GAME + ".apk", apk.getName());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(mStore.apk(GAME), Files.readAllBytes(apk.toPath()));
		assertTrue(info.isStartDownload);
		assertEquals(100, info.downloadProgress);
		// the finished download leaves no resume state; the APK stays until the app is installed
		assertEquals(-1, DownloadSpan.getDownloadProgress(mContext, mStore.getBaseUrl() + "/apk/" + GAME + ".apk"));
		assertTrue(DownloadSpan.isDownloading(mContext, GAME));
		mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
		assertFalse(DownloadSpan.isDownloading(mContext, GAME));
	}

	@Test
	public void asASystemAppTheApkGoesToPmThroughTheShellAndAFailureIsShown() throws Exception {
		network(true);
		PackageInfo self = Shadows.shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName());
		self.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
		Launcher launcher = startWithPlaceholder(GAME, "Subway Surfers");
		View icon = LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Subway Surfers");
		icon.performClick();
		// this host has no pm: the install observer reports a failure
		String failed = launcher.getString(R.string.install_game_failed, "Subway Surfers ");
		waitFor("install result", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		ShortcutInfo info = (ShortcutInfo) icon.getTag();
		assertTrue(info.isDownloadPause);
		assertFalse(info.installLock);
		assertNull(Shadows.shadowOf(launcher).peekNextStartedActivity());
	}

	@Test
	public void onMobileDataTheReminderAsksBeforeDownloading() throws Exception {
		network(false);
		Launcher launcher = startWithPlaceholder(GAME, "Subway Surfers");
		View icon = LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Subway Surfers");
		icon.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertFalse(((ShortcutInfo) icon.getTag()).isStartDownload);
		assertNull(Shadows.shadowOf(launcher).peekNextStartedActivity());

		((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SettingsValue.isAllowAppDownloadUse3G(launcher));
		waitFor("download", () -> DownloadSpan.isDownloading(launcher, GAME));

		// allowed now: the next tap asks nothing
		ShadowAlertDialog.reset();
		View again = LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Subway Surfers");
		((ShortcutInfo) again.getTag()).isStartDownload = false;
		again.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aDownloadThatFailsPutsTheIconBackAndSaysSo() throws Exception {
		network(true);
		// the category server knows the app, the store holds no APK for it
		mCategories.putPackage("com.example.gone", 0, "Gone");
		Launcher launcher = startWithPlaceholder("com.example.gone", "Gone");
		View icon = LauncherTest.find((CellLayout) launcher.getWorkspace().getPageAt(0), "Gone");
		icon.performClick();
		String message = launcher.getString(R.string.dummy_app_download_failure);
		waitFor("failure toast", () -> String.format(message, "Gone").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((ShortcutInfo) icon.getTag()).isStartDownload);
		assertNull(Shadows.shadowOf(launcher).peekNextStartedActivity());
	}

	@Test
	public void anIconServedWithoutALengthStillLoads() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// a length of 0 makes the reply chunked: no Content-Length
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			final Object[] result = new Object[1];
			ImageLoader.getInstance().getImage("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png", new ImageLoader.ImageHandler() {
				public void handlerImage(ImageView imageView, Bitmap bitmap, String url) {}
				public void onFinish() {}
				public void onFailue(String url, String msg) { result[0] = msg; }
				public void onSucess(String url, Bitmap bitmap) { result[0] = bitmap; }
				public void onUpdata(long curr, long all) {}
			});
			waitFor("icon", () -> result[0] != null);
			assertTrue(String.valueOf(result[0]), result[0] instanceof Bitmap);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadedFilesAreNamedByTheMd5OfTheirAddress() {
		// middle 16 of md5("abc") = 900150983cd24fb0d6963f7d28e17f72
		assertEquals("3cd24fb0d6963f7d", MD5Util.md5To16("abc"));
		assertEquals(MD5Util.md5To16("http://a/b.apk"), MD5Util.md5To16("http://a/b.apk"));
	}
}
