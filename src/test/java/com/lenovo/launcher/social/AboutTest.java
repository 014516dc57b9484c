package com.lenovo.launcher.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.ThemeCentreTest;
import com.lenovo.launcher.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** About: the version, the update check, and sharing (the system's chooser, WeChat through its stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
	@Before
	@After
	public void reset() throws Exception {
		ThemeCentreTest.resetProcess();
	}

	/** The share target of that label in the share dialog. */
	private static View target(Dialog dialog, String label) {
		View found = find(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, found);
		return (View) found.getParent();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheVersionFindsNoUpdateAndSharesThroughTheSystem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.versionName = "6.2.1";
		Launcher launcher = ThemeCentreTest.startLauncher();
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("V6.2.1", String.valueOf(((TextView) about.findViewById(R.id.about_mssage0)).getText()));

		about.findViewById(R.id.about_LL_message0).performClick();
		ThemeCentreTest.waitFor("the update answer",
				() -> context.getString(R.string.update_no_new_version).equals(ShadowToast.getTextOfLatestToast()));

		about.findViewById(R.id.about_LL_message5).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// no WeChat, QQ or Weibo on the device: only "more"
		assertEquals(null, find(dialog.getWindow().getDecorView(), context.getString(R.string.about_share_weixin)));
		target(dialog, context.getString(R.string.about_share_more)).performClick();
		Intent chooser = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
		// the shared picture is the launcher's icon, written as a PNG
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(picture.getPath()).length() > 0);
	}

	@Test
	public void weChatShareGoesToWeChatAndItsAnswerIsShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceApps.installComponents(context, Arrays.asList(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")));
		Launcher launcher = ThemeCentreTest.startLauncher();
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.about_LL_message5).performClick();
		target(ShadowDialog.getLatestDialog(), context.getString(R.string.about_share_weixin)).performClick();
		Intent toWeChat = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		assertEquals(context.getPackageName(), toWeChat.getStringExtra("_mmessage_appPackage"));

		// WeChat answers by starting <package>.wxapi.WXEntryActivity with the result
		Intent answer = new Intent().setClassName(context, WXEntryActivity.class.getName());
		answer.putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals(context.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
