package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.backup.ProfileReceiver;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.settings.BackupAndRestoreService;
import com.lenovo.leos.cloud.lcp.CloudServerStandIn;
import com.lenovo.lsf.account.TestAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

/** Desktop backup and restore from the desktop settings panel, the profile API and the factory profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupAndRestoreTest {
	private static final String CAMERA = "CameraLauncher";
	private ServiceController<BackupAndRestoreService> mService;
	private CloudServerStandIn mCloud;

	@Before
	public void cleanStorage() {
		deleteTree(new File(SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE));
	}

	@After
	public void stopAll() {
		if (mService != null) {
			mService.destroy();
		}
		if (mCloud != null) {
			mCloud.stop();
		}
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** The device's part: starts the services the app asked for, runs the main looper, until done() (or a hang). */
	void runUntil(Callable<Boolean> done) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long hang = System.nanoTime() + LauncherTest.HANG.toNanos();
		for (int i = 0; System.nanoTime() < hang; i++) {
			Intent started;
			while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
				if (started.getComponent() == null || !BackupAndRestoreService.class.getName().equals(started.getComponent().getClassName())) {
					continue;
				}
				if (mService == null || Shadows.shadowOf(mService.get()).isStoppedBySelf()) {
					if (mService != null) {
						mService.destroy();
					}
					mService = Robolectric.buildService(BackupAndRestoreService.class, started).create();
				}
				mService.withIntent(started).startCommand(0, i + 1);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		throw new AssertionError("not done in time; last dialog: " + (last == null ? null : texts(last.getWindow().getDecorView()) + (last.isShowing() ? "" : " (closed)")) + " all: " + allDialogs());
	}

	static String allDialogs() {
		StringBuilder sb = new StringBuilder();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			sb.append("[").append(texts(d.getWindow().getDecorView())).append(d.isShowing() ? "" : " closed").append("]");
		}
		return sb.toString();
	}

	static String texts(View v) {
		if (v instanceof android.widget.TextView) {
			return ((android.widget.TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The backup list of the desktop settings panel (edit mode). */
	static HorizontalListView openBackupList(Launcher launcher) {
		EditMenuTest.openPanel(launcher, R.id.switchscreen_layout);
		EditMenuTest.tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.menu_sense_settings));
		return (HorizontalListView) launcher.findViewById(R.id.desktop_backup_restore_list);
	}

	static boolean dialogSays(Context context, int textId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && EditMenuTest.hasText(dialog.getWindow().getDecorView(), context.getString(textId));
	}

	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] cellOf(Context context, String titlePart) {
		try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
				LauncherSettings.Favorites.INTENT + " LIKE ?", new String[] { "%" + titlePart + "%" }, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			return new int[] { c.getInt(c.getColumnIndex(LauncherSettings.Favorites.CELLX)), c.getInt(c.getColumnIndex(LauncherSettings.Favorites.CELLY)),
					c.getInt(c.getColumnIndex(LauncherSettings.Favorites.CONTAINER)) };
		}
	}

	static void deleteItem(Context context, String part) {
		context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.INTENT + " LIKE ?", new String[] { "%" + part + "%" });
	}

	static File[] lbks(String dir) {
		File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".lbk"));
		return files == null ? new File[0] : files;
	}

	@Test
	public void localBackupWritesTheDesktopToAnLbkAndTellsTheResult() throws Exception {
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openBackupList(launcher);
		EditMenuTest.tapItem(list, launcher.getString(R.string.local_backup));
		assertTrue(dialogSays(launcher, R.string.local_backup_msg_first));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.local_backup_toast_ok));

		File[] written = lbks(BackupAndRestoreUtil.LOCAL_BACKUP_DIR);
		assertEquals(1, written.length);
		assertTrue(written[0].getName().matches("\\d{13}\\.lbk"));
		try (ZipFile zip = new ZipFile(written[0])) {
			assertNotNull(zip.getEntry("profile.xml"));
			String layout = new String(zip.getInputStream(zip.getEntry("files/other/apps_config.xml")).readAllBytes(), "UTF-8");
			assertTrue(layout.contains("com.android.camera2/com.android.camera.CameraLauncher"));
		}
	}

	@Test
	public void withoutStorageTheBackupTellsItsFailure() throws Exception {
		Launcher launcher = EditMenuTest.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		File parent = new File(SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE);
		deleteTree(parent);
		java.nio.file.Files.write(parent.toPath(), new byte[0]);
		try {
			EditMenuTest.tapItem(openBackupList(launcher), launcher.getString(R.string.local_backup));
			press(DialogInterface.BUTTON_POSITIVE);
			runUntil(() -> dialogSays(launcher, R.string.fail_sdcard_unmount));
		} finally {
			parent.delete();
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		}
	}

	@Test
	public void localRestoreBringsBackTheNewestBackupAndRestartsTheLauncher() throws Exception {
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openBackupList(launcher);
		EditMenuTest.tapItem(list, launcher.getString(R.string.local_restore));
		assertEquals(launcher.getString(R.string.no_profile_num_restore_toast), ShadowToast.getTextOfLatestToast());

		assertEquals(0, BackupManager.getInstance(launcher).backup(String.valueOf(System.currentTimeMillis()), BackupAndRestoreUtil.LOCAL_BACKUP_DIR));
		int[] camera = cellOf(launcher, CAMERA);
		deleteItem(launcher, CAMERA);
		assertNull(cellOf(launcher, CAMERA));

		EditMenuTest.tapItem(list, launcher.getString(R.string.local_restore));
		assertTrue(dialogSays(launcher, R.string.local_restore_msg));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.local_restore_toast_ok));
		assertEquals(camera[0] + "," + camera[1], cellOf(launcher, CAMERA)[0] + "," + cellOf(launcher, CAMERA)[1]);

		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> Launcher.getLauncher() != launcher);
		Launcher restarted = Launcher.getLauncher();
		LauncherTest.waitForBinding(restarted);
		View icon = LauncherTest.find((CellLayout) restarted.getWorkspace().getPageAt(0), CAMERA);
		assertNotNull(icon);
		assertEquals(camera[0], ((CellLayout.LayoutParams) icon.getLayoutParams()).cellX);
	}

	@Test
	public void aDamagedBackupIsToldAndLeavesTheDesktop() throws Exception {
		Launcher launcher = EditMenuTest.start();
		File broken = new File(BackupAndRestoreUtil.LOCAL_BACKUP_DIR + System.currentTimeMillis() + ".lbk");
		broken.getParentFile().mkdirs();
		java.nio.file.Files.write(broken.toPath(), "not a zip".getBytes());
		int before = LauncherTest.favoritesCount(launcher);

		EditMenuTest.tapItem(openBackupList(launcher), launcher.getString(R.string.local_restore));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.fail_lbk_error));
		assertEquals(before, LauncherTest.favoritesCount(launcher));
	}

	/** The cloud service's app and a signed-in account, the cloud server pointed at the stand-in. */
	TestAccount cloudReady(Context context) throws Exception {
		// a new process: the cloud SDK takes this test's application again
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.leos.cloud.lcp.wrap.ContextUtil.class, "app", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.leos.cloud.lcp.LcpConfigHub.class, "instance", null);
		PackageInfo lsf = new PackageInfo();
		lsf.packageName = "com.lenovo.lsf";
		lsf.applicationInfo = new ApplicationInfo();
		lsf.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("lsf").toString();
		lsf.applicationInfo.targetSdkVersion = 22; // an app of this app's time: its manifest's target
		Shadows.shadowOf(context.getPackageManager()).installPackage(lsf);
		TestAccount account = TestAccount.signIn(context, "alice@example.com", "sync.realm.example", "photo.cloud.lps.lenovo.com");
		mCloud = new CloudServerStandIn();
		mCloud.setAccounts(account::who);
		mCloud.start();
		mCloud.setProperties();
		SettingsValue.setCloudNetDialogPrf(context, true);
		return account;
	}

	@Test
	public void cloudBackupUploadsTheDesktopForTheSignedInUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestAccount account = cloudReady(context);
		SettingsValue.setCloudNetDialogPrf(context, false);
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.tapItem(openBackupList(launcher), launcher.getString(R.string.cloud_backup));
		// the data-use warning first; "don't ask again" is kept
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.CheckBox) warning.findViewById(R.id.checkBox)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(SettingsValue.getCloudNetDialogPrf(context, false));
		runUntil(() -> dialogSays(launcher, R.string.local_backup_toast_ok));

		List<CloudServerStandIn.Record> records = mCloud.getRecords(account.user);
		assertEquals(1, records.size());
		assertEquals("desktopAppConfig", records.get(0).dataKey);
		assertEquals("categoryPhone", records.get(0).dataCategory);
		File[] kept = lbks(BackupAndRestoreUtil.CLOUD_BACKUP_DIR);
		assertEquals(1, kept.length);
		assertEquals(kept[0].length(), records.get(0).size);
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(kept[0].toPath()), mCloud.getObject(records.get(0).attachment)));
	}

	static boolean dialogShows(Context context, int textId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(context.getString(textId));
	}

	/** The upload has its task id (which a cancel names), as the service saved it. */
	static boolean uploadStarted(Context context) {
		return context.getSharedPreferences("com.lenovo.launcher.profiles", Context.MODE_PRIVATE).getLong(BackupAndRestoreUtil.PREF_CLOUD_ID, -1) != -1;
	}

	@Test
	public void aRunningCloudBackupCanBeHiddenReopenedAndCancelled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestAccount account = cloudReady(context);
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		mCloud.holdUploads(gate);
		try {
			Launcher launcher = EditMenuTest.start();
			HorizontalListView list = openBackupList(launcher);
			EditMenuTest.tapItem(list, launcher.getString(R.string.cloud_backup));
			press(DialogInterface.BUTTON_POSITIVE);
			runUntil(() -> dialogShows(launcher, R.string.cloud_backup_upload) && uploadStarted(launcher));
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			press(DialogInterface.BUTTON_POSITIVE); // hide
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

			EditMenuTest.tapItem(list, launcher.getString(R.string.local_restore));
			assertEquals(launcher.getString(R.string.cloud_backup_wait_toast), ShadowToast.getTextOfLatestToast());
			EditMenuTest.tapItem(list, launcher.getString(R.string.cloud_backup));
			assertTrue(dialogShows(launcher, R.string.cloud_backup_upload));
			press(DialogInterface.BUTTON_NEUTRAL); // cancel
			gate.countDown();
			runUntil(() -> mService != null && Shadows.shadowOf(mService.get()).isStoppedBySelf());
		} finally {
			gate.countDown();
		}
		// the one segment had already gone out whole; the app drops its copy and tells no result
		assertEquals(1, mCloud.getRecords(account.user).size());
		assertEquals(0, lbks(BackupAndRestoreUtil.CLOUD_BACKUP_DIR).length);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void cloudRestoreDownloadsTheLatestBackupAndRestoresIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		cloudReady(context);
		Launcher launcher = EditMenuTest.start();
		HorizontalListView list = openBackupList(launcher);

		// nothing in the cloud yet: told, with a button to back up
		EditMenuTest.tapItem(list, launcher.getString(R.string.cloud_restore));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.fail_lbk_not_exist));
		press(DialogInterface.BUTTON_NEGATIVE);

		EditMenuTest.tapItem(list, launcher.getString(R.string.cloud_backup));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.local_backup_toast_ok));
		press(DialogInterface.BUTTON_POSITIVE);
		int[] camera = cellOf(launcher, CAMERA);
		deleteItem(launcher, CAMERA);
		deleteTree(new File(BackupAndRestoreUtil.CLOUD_BACKUP_DIR));

		EditMenuTest.tapItem(list, launcher.getString(R.string.cloud_restore));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.local_restore_toast_ok));
		assertEquals(camera[0] + "," + camera[1], cellOf(launcher, CAMERA)[0] + "," + cellOf(launcher, CAMERA)[1]);
	}

	@Test
	public void aRefusedCloudQueryIsToldAsANetworkErrorNotAsNoBackup() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		cloudReady(context);
		mCloud.setAccounts((realm, st) -> null);
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.tapItem(openBackupList(launcher), launcher.getString(R.string.cloud_restore));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.network_error));
		assertEquals(launcher.getString(R.string.result_retry), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void oneKeySortBacksUpFirstAndItsRestoreBringsTheDesktopBack() throws Exception {
		Launcher launcher = EditMenuTest.start();
		int[] camera = cellOf(launcher, CAMERA);
		// Desktop settings -> Personalise -> One-key sort, then its own One-key sort
		EditMenuTest.openPanel(launcher, R.id.switchscreen_layout);
		EditMenuTest.tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.individuation_layout));
		EditMenuTest.tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_individualization), launcher.getString(R.string.one_key_sort));
		HorizontalListView sort = (HorizontalListView) launcher.findViewById(R.id.desktop_folder_sort);
		EditMenuTest.tapItem(sort, launcher.getString(R.string.one_key_sort));
		runUntil(() -> lbks(BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR).length == 1 && ShadowAlertDialog.getLatestAlertDialog() == null);
		deleteItem(launcher, CAMERA);

		EditMenuTest.tapItem(sort, launcher.getString(R.string.one_key_backup));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogSays(launcher, R.string.local_restore_classifyfolder_msg));
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> dialogSays(launcher, R.string.local_restore_toast_ok));
		assertEquals(camera[0], cellOf(launcher, CAMERA)[0]);
	}

	@Test
	public void theProfileApiBacksUpToAPathAndRestoresAFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ManifestReceivers.register(context, ProfileReceiver.class);
		Launcher launcher = EditMenuTest.start();
		String[] reply = { null };
		context.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				reply[0] = intent.getStringExtra("Profile_Name");
			}
		}, new android.content.IntentFilter("com.lenovo.action.ACTION_HAVE_FILE"), Context.RECEIVER_NOT_EXPORTED);
		String dir = context.getExternalFilesDir(null) + "/profiles/";
		context.sendBroadcast(new Intent("com.lenovo.action.ACTION_BACKUP_FILE").putExtra("Profile_Name", dir));
		runUntil(() -> reply[0] != null);
		assertEquals(dir + "launcher.lbk", reply[0]);
		assertTrue(new File(reply[0]).isFile());

		int[] camera = cellOf(launcher, CAMERA);
		deleteItem(launcher, CAMERA);
		context.sendBroadcast(new Intent("com.lenovo.action.ACTION_RESTORE").putExtra("Profile_Name", reply[0]));
		runUntil(() -> cellOf(launcher, CAMERA) != null);
		assertEquals(camera[0], cellOf(launcher, CAMERA)[0]);
		assertTrue(Launcher.oneKeyChangeMoblieFlag);
	}

	@Test
	public void theFirstStartRestoresTheFactoryProfile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Launcher launcher = EditMenuTest.start();
		assertFalse(context.getSharedPreferences("first_check", Context.MODE_PRIVATE).getBoolean("first_check", true));
		File layout = new File(com.lenovo.launcher.appsconfig.AppsConfigUtil.getDirInLbk(context), "apps_config.xml");
		assertTrue(layout.isFile());
		assertNotNull(LauncherTest.find(launcher.getHotseat().getLayout(), "DialtactsActivity"));
		assertNotNull(cellOf(context, CAMERA));
	}
}
