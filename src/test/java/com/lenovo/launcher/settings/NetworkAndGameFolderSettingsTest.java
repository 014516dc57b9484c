package com.lenovo.launcher.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.customui.SettingsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The game folder and network settings screens: what they offer while recommendations are off, and their switches. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndGameFolderSettingsTest {

	/** Taps the preference's row in the screen's list, as the user does. */
	private static void tap(PreferenceActivity screen, Preference preference) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				Shadows.shadowOf(list).performItemClick(i);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("not shown: " + preference.getKey());
	}

	@Test
	public void theMobileDataSwitchIsSavedAndTheAppSwitchIsLeftOut() {
		Context context = RuntimeEnvironment.getApplication();
		NetworkSettings screen = Robolectric.buildActivity(NetworkSettings.class).setup().get();
		// recommendations are off: no app download switch, no theme switch
		assertNull(screen.findPreference("pref_allow_app_download_use_3g"));
		assertNull(screen.findPreference("pref_network_settings_category"));
		assertNull(screen.findPreference("pref_allow_theme_download_use_3g"));
		SwitchPreference mobile = (SwitchPreference) screen.findPreference("pref_allow_download_use_3g");
		assertNotNull(mobile);
		assertFalse(SettingsValue.isAllowDownloadUse3G(context));

		tap(screen, mobile);
		assertTrue(mobile.isChecked());
		assertTrue(SettingsValue.isAllowDownloadUse3G(context));
		tap(screen, mobile);
		assertFalse(SettingsValue.isAllowDownloadUse3G(context));
	}

	@Test
	public void theGameFolderScreenKeepsOnlyTheGatherSwitch() {
		Context context = RuntimeEnvironment.getApplication();
		GameFolderSettings screen = Robolectric.buildActivity(GameFolderSettings.class).setup().get();
		assertNull(screen.findPreference(LauncherRecommend.KEY_SET_RECOMMEND_APP_ENABLE));
		assertTrue(LauncherRecommend.isAllowGatherGamesToFolder(context));

		tap(screen, screen.findPreference(LauncherRecommend.PREF_ALLOW_GATHER_GAMES_TO_FOLDER));
		assertFalse(LauncherRecommend.isAllowGatherGamesToFolder(context));
		assertFalse(LauncherRecommend.isRecommendAppEnable(context));
	}
}
