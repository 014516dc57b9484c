/*
 * Builds the launcher's advanced settings screen from an XML preference resource, wires listeners
 * to each switch and list, then removes the entries this build does not show. Changes flow out of
 * the screen mostly as broadcasts, some sent straight from listeners, some deferred through the
 * Handler, and some from short-lived background threads. Auto-reorder and network state are kept
 * in instance fields and also written through SettingsValue. A package-change receiver is
 * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.lenovo.launcher.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

/**
 * The activity itself is the change listener for the auto-reorder and 3G-download switches; the
 * other preferences get anonymous listeners in setDesktopPreferences.
 */
public class SeniorSettings extends BaseSettingActivty implements
		OnPreferenceChangeListener {

	/**
	 * Held so that onDestroy can unregister the exact instance registered in onCreate.
	 */
	private APKChangeReceiver mApkChangeReceiver;
	private Context mContext;
	/**
	 * Updated by both resetNetworkEnabled and setNetWorkEnable; the field is set on the UI thread
	 * before any background thread starts.
	 */
	private boolean mIsNetworkEnabled;
	/**
	 * Holds the latest auto-reorder choice; the Handler reads it later, so whatever value is
	 * current when the message runs is the one persisted.
	 */
	private boolean mIsAutoReorderEnabled;
	/**
	 * Static, so it is shared across all instances; getSendExceptionEnabled overwrites it from the
	 * default shared preferences.
	 */
	private static boolean mIsSendExceptionEnabled = false;
	/** Message indicating that send data acquisition enabler changed. */
	private static final int MSG_SEND_DATA_ACQU_ENABLER_CHANGED = 1;

	/** Message indicating that send auto reorder changed. */
	private static final int MSG_SEND_AUTO_REORDER_CHANGED = 2;

	private static final int MSG_SEND_EXCEPTION_CHANGED = 100;

	public static final String ACTION_ENABLE_LEVOICE_CHANGED = "com.lenovo.action.ACTION_ENABLE_LEVOICE_CHANGED";

	public static final String EXTRA_ENABLE_LEVOICE_ENABLED = "levoice_enabled";

	public static final String ACTION_SEND_EXCEPTION_CHANGED = "com.lenovo.action.ACTION_SEND_EXCEPTION_CHANGED";

	public static final String EXTRA_SEND_EXCEPTION_ENABLED = "send_exception_enabled";

	/**
	 * Created without an explicit Looper, so messages run on the thread that built the activity,
	 * which is the UI thread here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SEND_AUTO_REORDER_CHANGED:
				sendDeepBroadcast();
				break;
			// The broadcast for this case always carries false in the enabled extra.
			case MSG_SEND_EXCEPTION_CHANGED: {
				Intent intent = new Intent(ACTION_SEND_EXCEPTION_CHANGED);
				intent.putExtra(EXTRA_SEND_EXCEPTION_ENABLED, false);
				mContext.sendBroadcast(intent);
			}
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		// When there is no action bar, the title and icon views are used only if both exist; the
		// title then shows the desktop settings string and the icon is hidden.
		ActionBar tmpBar = getActionBar();
		if (tmpBar != null) {
		} else if (title != null && icon != null) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			title.setText(R.string.menu_desktop_settings);
			icon.setVisibility(View.GONE);
		}

		// The XML must be loaded before setDesktopPreferences, because every findPreference call
		// there depends on it.
		addPreferencesFromResource(R.xml.senior_settings);
		setDesktopPreferences();

		mApkChangeReceiver = new APKChangeReceiver();
		IntentFilter apkfilter = new IntentFilter();
		apkfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		apkfilter.addAction(Intent.ACTION_INSTALL_PACKAGE);
		apkfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		apkfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// With a "package" data scheme, the filter only matches intents whose data is a package
		// URI, which is how the package broadcasts are delivered.
		apkfilter.addDataScheme("package");
		registerReceiver(mApkChangeReceiver, apkfilter);
	}

	/**
	 * mContext is assigned first because the listeners and removeNoNeedSettings read it. All
	 * listeners are attached before removeNoNeedSettings runs, so removed preferences still carry
	 * them.
	 */
	private void setDesktopPreferences() {
		mContext = this;
		SwitchPreference workspaceLoop = (SwitchPreference) findPreference("pref_workspace_loop");
		workspaceLoop.setSummaryOn(R.string.workspace_loop_on);
		workspaceLoop.setSummaryOff(R.string.workspace_loop_settings_off);
		// Forwards the new loop state as a boolean extra in a broadcast; a value that is not
		// Boolean is still accepted but sends nothing.
		workspaceLoop.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,Object newValue) {
				if (newValue instanceof Boolean) {
					boolean workspaceSlideLoop = (Boolean) newValue;
					Intent i = new Intent("com.lenovo.action.workspace_loop");
					i.putExtra("com.lenovo.extra.workspace_is_loop",workspaceSlideLoop);
					sendBroadcast(i);
				}
				return true;
			}
		});
		SwitchPreference desktopNetwork = (SwitchPreference) findPreference("pref_allow_app_download_use_3g");
		desktopNetwork.setSummary(R.string.desktop_network_summary);
		desktopNetwork.setOnPreferenceChangeListener(this);

		// lock layout
		SwitchPreference deskLayoutLock = (SwitchPreference)findPreference("pref_desk_layout_lock_configuration");
		// The switch is seeded from SettingsValue rather than only from its persisted preference,
		// so both start in agreement.
		deskLayoutLock.setChecked(SettingsValue.getLayoutLock(mContext));

		deskLayoutLock.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Turning the lock on is reported to Reaper.processReaper; turning it off is not.
				// The new state is written to SettingsValue before DESK_LOCK_CHANGED is broadcast,
				// so receivers read the new value.
				boolean lock = (Boolean)newValue;
				if (lock) {
					Reaper.processReaper(mContext, "DesktopSetting","OpenLauncherLock", String.valueOf(lock), -1);
				}
				if (preference instanceof SwitchPreference) {
					((SwitchPreference)preference).setChecked(lock);
					SettingsValue.setLayoutLock(mContext, lock);
					Intent lockIntent = new Intent("com.lenovo.launcher.action.DESK_LOCK_CHANGED");
					sendBroadcast(lockIntent);
				}
				return true;
			}

		});

		SwitchPreference autoReorderEnabled = (SwitchPreference) findPreference("pref_auto_reorder");
		autoReorderEnabled.setChecked(SettingsValue.isAutoReorderEnabled(this));
		autoReorderEnabled.setOnPreferenceChangeListener(this);

		// Runs before the slide list below reads getWorkspaceSlideValue, presumably so a value
		// exists to show.
		SettingsValue.setWorkspaceSlideDefaultValue(this);

		Preference aboutDesktop = findPreference("pref_key_about_desktop");
		aboutDesktop.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				return false;
			}
		});

		Preference aboutDesktop2 = findPreference("pref_key_about_desktop2");
		aboutDesktop2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.setClass(SeniorSettings.this, AboutLenovoDesktop.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return false;
			}
		});

		ListPreference workspaceSlidePref = (ListPreference) findPreference("pref_workspace_slide_effect");
		if (workspaceSlidePref != null) {
		    // set effect summary
			workspaceSlidePref.setNegativeButtonText(R.string.cancel_action);
			// Setting the value first lets getEntry return the matching display label, which then
			// becomes the summary.
			String slide_value = SettingsValue.getWorkspaceSlideValue(this);			
			workspaceSlidePref.setValue(slide_value);
			workspaceSlidePref.setSummary(workspaceSlidePref.getEntry());

			workspaceSlidePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				// Returns true only for the slide-effect key, which lets the framework persist the
				// new value; any other key is rejected.
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean changed = false;
					if (preference.getKey().equals("pref_workspace_slide_effect")) {
						if (newValue instanceof String) {
							String sPrefWorkspaceSlide = (String) newValue;

							if (preference instanceof ListPreference) {
								((ListPreference) preference).setValue(sPrefWorkspaceSlide);
							}

							preference.setSummary(((ListPreference) preference).getEntry());
							// The chosen value goes to SettingsValue and is reported to
							// Reaper.processReaper after the summary is refreshed.
							SettingsValue.setWorkspaceSlide(sPrefWorkspaceSlide);
							Reaper.processReaper(SeniorSettings.this, "Effect", "EffectDesktopPage", sPrefWorkspaceSlide, -1);
						}
						changed = true;
					}
					return changed;
				}
			});
		}
		removeNoNeedSettings();
	}

	protected void showWarningDialog() {

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here; registering it again without this call, or calling
		// this twice, would not be balanced.
		super.onDestroy();
		unregisterReceiver(mApkChangeReceiver);
		mApkChangeReceiver = null;
		mContext = null;
	}

	/**
	 * The checkbox updates at once on the UI thread, and the preference is committed on a named
	 * background thread so commit does not block the UI.
	 */
	protected void resetNetworkEnabled(boolean enabled) {
		mIsNetworkEnabled = enabled;
		CheckBoxPreference preference = (CheckBoxPreference) findPreference("pref_network_enabler");
		preference.setChecked(mIsNetworkEnabled);
		// Copied into a final local so the anonymous Runnable can capture it.
		final boolean isEnabled = enabled;

		new Thread(new Runnable() {

			public void run() {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				editor.putBoolean("pref_network_enabler",isEnabled);
				editor.commit();
			}
		}, "resetNetworkEnabled").start();
	}

	protected void setNetWorkEnable(boolean enabled) {
		mIsNetworkEnabled = enabled;
		SettingsValue.enableNetwork(mIsNetworkEnabled);

		// The system setting is written as 1 or 0 from SettingsValue.isNetworkEnabled, not from
		// the argument, and the broadcast extra is read the same way.
		new Thread(new Runnable() {
			public void run() {
				if (SettingsValue.isNetworkEnabled(SeniorSettings.this)) {
					Settings.System.putInt(mContext.getContentResolver(),"pref_network_enabler", 1);
				} else {
					Settings.System.putInt(mContext.getContentResolver(),"pref_network_enabler", 0);
				}

				Intent intent = new Intent("com.lenovo.action.ACTION_NETWORK_ENABLER_CHANGED");
				intent.putExtra("network_enabled",SettingsValue.isNetworkEnabled(SeniorSettings.this));
				mContext.sendBroadcast(intent);
			}
		}).start();
	}

	public static final boolean getDataAcquisitionEnabled(Context context) {
		return true;
	}

	public static final boolean getSendExceptionEnabled(Context context) {
		mIsSendExceptionEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_send_exception", false);
		return false;
	}

	/**
	 * Runs from the Handler: it persists the latest auto-reorder flag through
	 * setAutoReorderEnabled, then broadcasts ACTION_DO_AUTO_REORDER.
	 */
	private void sendDeepBroadcast() {
		setAutoReorderEnabled(mIsAutoReorderEnabled);
		Intent intent = new Intent("com.lenovo.launcher.intent.ACTION_DO_AUTO_REORDER");
		sendBroadcast(intent);
	}

	protected void setAutoReorderEnabled(boolean enabled) {
		mIsAutoReorderEnabled = enabled;
		SettingsValue.enableAutoReorder(mIsAutoReorderEnabled);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean changed = false;

		if ("pref_auto_reorder".equals(preference.getKey())) {
			mIsAutoReorderEnabled = (Boolean) newValue;
			if (mIsAutoReorderEnabled) {
				Reaper.processReaper(mContext, "DesktopSetting", "OenIconAutoSort", String.valueOf(mIsAutoReorderEnabled), -1);
			}
			if (preference instanceof SwitchPreference) {
				((SwitchPreference) preference)
						.setChecked(mIsAutoReorderEnabled);
			}
			// Removing any pending message first means quick repeated toggles leave at most one
			// queued message; for example, on, off, on before the Handler runs gives one broadcast
			// carrying true.
			mHandler.removeMessages(MSG_SEND_AUTO_REORDER_CHANGED);
			mHandler.sendEmptyMessage(MSG_SEND_AUTO_REORDER_CHANGED);
			changed = true;
		} else if (preference.getKey().equals("pref_allow_app_download_use_3g")) {
			// A value that is not Boolean skips the update, but the change is still accepted.
			if (newValue instanceof Boolean) {
				boolean enable = (Boolean) newValue;
				LauncherRecommend.updateAllowAppDownloadUse3G(mContext, enable);
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * Trims the screen after it is built. Some entries are removed only if present, while the
	 * about entries are removed without a null check.
	 */
	private void removeNoNeedSettings() {

		PreferenceScreen pg = (PreferenceScreen) findPreference("pref_senior_screen");

		// The cylinder slide effect is not offered on API level 18
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Removes the CYLINDER value and its label at the same index, so the two arrays must
			// be parallel.
			ListPreference effectObj = (ListPreference) findPreference("pref_workspace_slide_effect");
			CharSequence[] entryValues =  effectObj.getEntryValues();
			CharSequence[] entries =  effectObj.getEntries();
			CharSequence[] entryValuesTemp;
			CharSequence[] entriesTemp;
			// Stays -1 when no CYLINDER value exists, and then both arrays are left unchanged.
			int find = -1;
			for (int i = 0; i < entryValues.length; i ++) {
				if ("CYLINDER".equals(entryValues[i])) {
					find = i;
					break;
				}
			}
			// Example: values A,B,CYLINDER,D,E give find=2. The new array has length 4; indices
			// 0-1 are copied directly, and indices 3-4 shift down to 2-3, giving A,B,D,E.
			if(find >= 0) {
				entryValuesTemp = new CharSequence[entryValues.length - 1];
				for (int i = 0; i < find; i ++) {
					entryValuesTemp[i] = entryValues[i];
				}
				for (int i = find + 1; i < entryValues.length; i ++) {
					entryValuesTemp[i - 1] = entryValues[i];
				}
				effectObj.setEntryValues(entryValuesTemp);

				entriesTemp = new CharSequence[entries.length - 1];
				for (int i = 0; i < find; i ++) {
					entriesTemp[i] = entries[i];
				}
				for (int i = find + 1; i < entries.length; i ++) {
					entriesTemp[i - 1] = entries[i];
				}
				effectObj.setEntries(entriesTemp);
			}
		}

		Preference tempObj;

		tempObj = findPreference("pref_key_classifyapps");

		tempObj = (Preference) findPreference("pref_allow_app_download_use_3g");
		if (tempObj != null) {
			pg.removePreference(tempObj);
		}

		tempObj = (Preference) findPreference("pref_lock_settings");
		if (tempObj != null) {
			pg.removePreference(tempObj);
		}

		// The game folder entry stays only when LauncherRecommend.isRecommendEnable returns true.
		tempObj = (Preference) findPreference("pref_game_folder");
		if (tempObj != null) {
			if (!LauncherRecommend.isRecommendEnable()) {
				pg.removePreference(tempObj);
			}
		}

		tempObj = (Preference) findPreference("pref_workspace_loop");
		if (tempObj != null) {
			pg.removePreference(tempObj);
		}

		tempObj = (Preference) findPreference("pref_desk_layout_lock_configuration");
		if (tempObj != null) {
			pg.removePreference(tempObj);
		}

		tempObj = (Preference) findPreference("pref_auto_reorder");
		if (tempObj != null) {
			pg.removePreference(tempObj);
		}

	    // Must run before onDestroy clears mContext; this method is only called from onCreate, so
	    // that order holds.
	    Debug.R2.echo("SeniorSettings.removeNoNeedSettings getPackageName : " + SeniorSettings.this.mContext.getPackageName());

		tempObj = (Preference) findPreference("pref_about_settings");
		pg.removePreference(tempObj);

		tempObj = (Preference) findPreference("pref_key_about_desktop");
		pg.removePreference(tempObj);

		tempObj = (Preference) findPreference("pref_key_about_desktop2");
		pg.removePreference(tempObj);

        // The network entry is removed only when SettingsValue.getVerisonWWConfiguration returns
        // true.
        if(SettingsValue.getVerisonWWConfiguration(SeniorSettings.this.mContext)){
           tempObj = (Preference) findPreference("pref_desktop_network");
           if(tempObj != null){
              pg.removePreference(tempObj);
           }
        }
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constant arguments passed unchanged to SettingsValue.addorRemoveAllNewTag each time the
		// screen resumes.
		final int addNewTag = 1;
		final String deskInParent = "-1";
		SettingsValue.addorRemoveAllNewTag(SeniorSettings.this,addNewTag,deskInParent);
	}
}
