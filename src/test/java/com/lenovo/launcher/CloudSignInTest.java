package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.leos.cloud.lcp.CloudServerStandIn;
import com.lenovo.lsf.account.AccountServerStandIn;
import com.lenovo.lsf.account.AccountTestSupport;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The cloud items of the backup panel ask the account SDK for a ticket: with no account saved its
 * sign-in screen opens, the user signs in against the account server, and the backup goes on for
 * that user; Back on the screen tells the panel the sign-in was cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudSignInTest {
	private static final String USER = "carol@example.com";
	private final BackupAndRestoreTest mBackup = new BackupAndRestoreTest();
	private AccountServerStandIn mAccounts;
	private CloudServerStandIn mCloud;

	@Before
	public void servers() throws Exception {
		BackupAndRestoreTest.deleteTree(new File(SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE));
		Context context = RuntimeEnvironment.getApplication();
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.leos.cloud.lcp.wrap.ContextUtil.class, "app", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.leos.cloud.lcp.LcpConfigHub.class, "instance", null);
		PackageInfo lsf = new PackageInfo();
		lsf.packageName = "com.lenovo.lsf";
		lsf.applicationInfo = new ApplicationInfo();
		lsf.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("lsf").toString();
		lsf.applicationInfo.targetSdkVersion = 22; // an app of this app's time: its manifest's target
		Shadows.shadowOf(context.getPackageManager()).installPackage(lsf);
		AccountTestSupport.device(context);
		mAccounts = new AccountServerStandIn();
		mAccounts.addUser(USER, "s3cret");
		mAccounts.start();
		mAccounts.setProperties();
		mCloud = new CloudServerStandIn();
		mCloud.setAccounts(mAccounts::who);
		mCloud.start();
		mCloud.setProperties();
		SettingsValue.setCloudNetDialogPrf(context, true);
	}

	@After
	public void stop() {
		mBackup.stopAll();
		mCloud.stop();
		mAccounts.stop();
	}

	@Test
	public void cloudBackupWithNoAccountSignsInAndUploadsForThatUser() throws Exception {
		Launcher launcher = EditMenuTest.start();
		assertEquals(PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(launcher));
		EditMenuTest.tapItem(BackupAndRestoreTest.openBackupList(launcher), launcher.getString(R.string.cloud_backup));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		ActivityController<PsLoginActivity> screen = AccountTestSupport.started(PsLoginActivity.class);
		Activity login = screen.get();

		AccountTestSupport.login(login, USER, "wrong");
		mBackup.runUntil(() -> AccountTestSupport.error(login) != null);
		assertEquals(login.getString(AccountTestSupport.string(login, "lenovouser_login_error2")), AccountTestSupport.error(login));

		AccountTestSupport.login(login, USER, "s3cret");
		mBackup.runUntil(() -> BackupAndRestoreTest.dialogSays(launcher, R.string.local_backup_toast_ok));
		assertTrue(login.isFinishing());
		assertEquals(1, mCloud.getRecords(USER).size());
		assertEquals(USER, PsAuthenServiceL.getUserName(launcher));
		assertEquals(PsAuthenServiceL.LENOVOUSER_ONLINE, PsAuthenServiceL.getStatus(launcher));
	}

	/** With the account app of the device there, a QQ sign-in bound to an account goes on to the backup. */
	@Test
	public void aQqSignInBoundToAnAccountGoesOnToTheCloudBackup() throws Exception {
		mAccounts.thirdPartySignsInAs("qq-4242");
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.tapItem(BackupAndRestoreTest.openBackupList(launcher), launcher.getString(R.string.cloud_backup));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		AccountTestSupport.bind(AccountTestSupport.signInWithQq(AccountTestSupport.started(PsLoginActivity.class)), USER, "s3cret");
		mBackup.runUntil(() -> BackupAndRestoreTest.dialogSays(launcher, R.string.local_backup_toast_ok));
		assertEquals(1, mCloud.getRecords(USER).size());
	}

	@Test
	public void backOnTheSignInScreenCancelsTheCloudBackup() throws Exception {
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.tapItem(BackupAndRestoreTest.openBackupList(launcher), launcher.getString(R.string.cloud_backup));
		BackupAndRestoreTest.press(DialogInterface.BUTTON_POSITIVE);
		ActivityController<PsLoginActivity> screen = AccountTestSupport.started(PsLoginActivity.class);
		screen.get().onBackPressed();
		mBackup.runUntil(() -> BackupAndRestoreTest.dialogSays(launcher, R.string.cloud_login_cancel));
		assertTrue(mCloud.getRecords(USER).isEmpty());
		assertNotNull(screen.get());
	}
}
