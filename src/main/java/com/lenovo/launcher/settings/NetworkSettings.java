/*
 * Builds a network settings screen from an XML resource whose switches control downloads over
 * mobile data, and keeps two of them consistent. onCreate loads the preferences, then sets the
 * inherited title text and icon when both are non-null. addPreferences seeds each switch from
 * SettingsValue and registers the activity as their change listener. onPreferenceChange links the
 * two switches and reports changes to the app switch.
 */
package com.lenovo.launcher.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;

public class NetworkSettings extends BaseSettingActivty implements
		Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferences();
		if (title != null && icon != null) {
			title.setText(R.string.network_settings_title);
			icon.setImageResource(R.drawable.dialog_title_back_arrow);
		}
	}

	private void addPreferences() {
		addPreferencesFromResource(R.xml.network_settings);
		// The cast assumes this key exists in the network_settings XML as a SwitchPreference.
		SwitchPreference allowDownloadUse3G = (SwitchPreference) findPreference("pref_allow_download_use_3g");
		allowDownloadUse3G.setChecked(SettingsValue
				.isAllowDownloadUse3G(NetworkSettings.this));
		allowDownloadUse3G.setOnPreferenceChangeListener(this);
		if (LauncherRecommend.isRecommendEnable()) {
			SwitchPreference switchAllowAppDownloadUse3G = (SwitchPreference) findPreference("pref_allow_app_download_use_3g");
			switchAllowAppDownloadUse3G.setChecked(SettingsValue.isAllowAppDownloadUse3G(NetworkSettings.this));
			switchAllowAppDownloadUse3G.setOnPreferenceChangeListener(this);
		} else {
			// When recommendations are disabled, the app-download switch and its category are
			// taken off the screen, so later lookups of that key must be guarded.
			removePreference("pref_allow_app_download_use_3g");
			removePreference("pref_network_settings_category");
		}
		// The theme-download switch is removed in every case.
		removePreference("pref_allow_theme_download_use_3g");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework store the new value; false rejects it.
		boolean result = true;
		if ("pref_allow_download_use_3g".equals(preference.getKey())) {
			boolean isAllowDownloadUse3GEnable = (Boolean) newValue;
			// Turning off general 3G downloads also turns off app downloads over 3G
			if (!isAllowDownloadUse3GEnable) {
				// Same guard as in addPreferences: without it the removed switch is not found and
				// setChecked would be called on null.
				if (LauncherRecommend.isRecommendEnable()) {
					SwitchPreference switchAllowAppDownloadUse3G = (SwitchPreference) findPreference("pref_allow_app_download_use_3g");
					switchAllowAppDownloadUse3G.setChecked(false);
				}
			}
		} else if ("pref_allow_app_download_use_3g".equals(preference.getKey())) {
			boolean value = (Boolean) newValue;
			LauncherRecommend.updateAllowAppDownloadUse3G(NetworkSettings.this, value);
			// Allowing app downloads over 3G requires general 3G downloads to be on
			if (value) {
				SwitchPreference allowDownloadUse3G = (SwitchPreference) findPreference("pref_allow_download_use_3g");
				allowDownloadUse3G.setChecked(true);
			}
			LauncherRecommend.processReaper(NetworkSettings.this, "GameFolder3GEnable", String.valueOf(value), 
					1);
		} else {
			// Keys not handled here reject the change.
			result = false;
		}
		return result;
	}

	private void removePreference(String key) {
		getPreferenceScreen().removePreference(findPreference(key));
	}
}
