package com.lenovo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/** The settings screens: the desktop settings and About. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeniorSettingsTest {

	/** Taps the preference's row in the screen's list, as a user does. */
	static void tap(SeniorSettings screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static SeniorSettings open() {
		Intent intent = new Intent("com.lenovo.launcher.action.DESKTOP_SETTING");
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(SeniorSettings.class.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(SeniorSettings.class, intent).setup().get();
	}

	@Test
	public void theSlideEffectChosenOnTheScreenIsSavedAndShown() {
		SeniorSettings screen = open();
		ListPreference effect = (ListPreference) screen.findPreference("pref_workspace_slide_effect");
		assertEquals("NONE", effect.getValue());
		tap(screen, "pref_workspace_slide_effect");
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		int wave = java.util.Arrays.asList(effect.getEntryValues()).indexOf("WAVE");
		choices.performItemClick(choices.getAdapter().getView(wave, null, choices), wave, wave);
		ShadowLooper.idleMainLooper();
		assertEquals("WAVE", SettingsValue.getWorkspaceSlideValue(screen));
		assertEquals(effect.getEntries()[wave], effect.getSummary());
	}

	@Test
	public void aboutOpensTheAboutScreenWithTheAppsVersion() throws Exception {
		SeniorSettings screen = open();
		tap(screen, "pref_about_lenovo_desktop");
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(AboutLenovoDesktop.class.getName(), next.getComponent().getClassName());

		Activity about = Robolectric.buildActivity(AboutLenovoDesktop.class, next).setup().get();
		ListView rows = (ListView) about.findViewById(R.id.about_lenovo_listview);
		PackageInfo pi = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
		String version = "v" + (pi.versionName == null ? "0.1" : pi.versionName);
		boolean shown = false;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			if (version.equals(String.valueOf(((TextView) row.findViewById(R.id.textview02)).getText()))) {
				shown = true;
			}
		}
		assertTrue(shown);
	}
}
