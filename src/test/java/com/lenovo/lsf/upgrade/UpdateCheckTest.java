package com.lenovo.lsf.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.lenovo.lsf.account.AccountTestSupport;
import com.lenovo.lsf.account.PsAuthenServiceL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The account SDK's start-up check of the shared account app (PsAuthenServiceL.init): unless a case
 * installs it, the app is not installed, its package is not bundled and the update service stand-in
 * finds no update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private Activity mActivity;
	private final AtomicBoolean mFinished = new AtomicBoolean();

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initTriesTheUpdateAndFinishesWhenThereIsNone() throws Exception {
		PsAuthenServiceL.init(mActivity, "sync.realm.example", () -> mFinished.set(true));
		AccountTestSupport.runUntil(mFinished::get);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onTheMakersDevicesItOffersToInstallTheAccountAppFirst() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LENOVO");
		PsAuthenServiceL.init(mActivity, "sync.realm.example", () -> mFinished.set(true));
		AccountTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(AccountTestSupport.string(mActivity, "u_message_install")),
				((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AccountTestSupport.runUntil(mFinished::get);
		assertTrue(mFinished.get());
	}

	@Test
	public void theAccountAppAtTheVersionInitAsksForIsNotOfferedAgain() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LENOVO");
		PackageInfo lsf = new PackageInfo();
		lsf.packageName = "com.lenovo.lsf";
		lsf.versionName = "V4.1.10";
		Shadows.shadowOf(mActivity.getPackageManager()).installPackage(lsf);
		PsAuthenServiceL.init(mActivity, "sync.realm.example", () -> mFinished.set(true));
		AccountTestSupport.runUntil(() -> mFinished.get() || ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
