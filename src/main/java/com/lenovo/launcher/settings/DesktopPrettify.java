/*
 * Builds the desktop appearance settings screen from the desktop_prettify XML and attaches change
 * listeners to its switches and its slide-effect list. onCreate inflates the XML, then
 * setPreferences attaches the listeners and ends by calling removeNoNeedSettings. That method
 * takes the text-colour, wallpaper-pager and wallpaper-slide switches off the screen and, on API
 * 18, strips the CYLINDER choice from the slide-effect list. A slide-effect change is stored
 * through SettingsValue and shown in the list summary; switch changes are broadcast as intents or
 * stored through SettingsValue. The activityActive flag is set in onResume and cleared in onPause,
 * and it gates the back key.
 */
package com.lenovo.launcher.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.lenovo.launcher.ImageConverterJNI;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

/**
 * 
 * Desktop settings activity.
 * 
 */
public class DesktopPrettify extends BaseSettingActivty {
    /**
     * True between onResume and onPause; while it is false, onBackPressed ignores the back key.
     */
    boolean activityActive = true;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before setPreferences, because every findPreference lookup there depends on the
        // inflated XML.
        addPreferencesFromResource(R.xml.desktop_prettify);
        setPreferences();
    }

    private void setPreferences() {

        // The key must exist in the XML as a switch, because the listener is attached without a
        // null check.
        SwitchPreference wallpaperLoop = (SwitchPreference)findPreference("pref_wallpaper_slide");
        wallpaperLoop.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Debug.R2.echo("DesktopPrettify.onPreferenceChange newValue :  " + (Boolean) newValue);
                // Only turning the switch on is reported to Reaper; both states are stored just
                // below.
                if ((boolean) ((Boolean) newValue)) {
                    Reaper.processReaper(DesktopPrettify.this, "DesktopSetting",
                            "OpenWallpaperScroll", String.valueOf(newValue), -1);
                }
                if (newValue instanceof Boolean) {
                    SettingsValue.enableWallpaperSlide((Boolean) newValue, DesktopPrettify.this);
                }
                // Returning true lets the switch keep and show the new state.
                return true;
            }
        });

        SwitchPreference wallpaperPreference = (SwitchPreference)findPreference("pref_wallpaper_viewpager");
        wallpaperPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The result is false, which makes the framework reject the change, unless the key
                // matches; a matching key with a non-Boolean value is still accepted, but nothing
                // is broadcast.
                boolean handledType = false;
                if (preference.getKey().equals("pref_wallpaper_viewpager")) {
                    if (newValue instanceof Boolean) {
                        boolean enable = (Boolean)newValue;
                        Intent i = new Intent("com.lenovo.action.wallpaper_viewpager");
                        i.putExtra("wallpaper_viewpager", enable);
                        // Receivers get the new state in the wallpaper_viewpager extra.
                        sendBroadcast(i);
                    }
                    handledType = true;
                }
                return handledType;
            }
        });
        
        SwitchPreference textColorPreference = (SwitchPreference)findPreference("pref_auto_change_textcolor");
        textColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern as the pager switch: accept on a matching key, and broadcast only
                // for a Boolean value.
                boolean handledType = false;
                if (preference.getKey().equals("pref_auto_change_textcolor")) {
                    if (newValue instanceof Boolean) {
                        boolean enable = (Boolean)newValue;
                        Intent i = new Intent("com.lenovo.action.auto_change_textcolor");
                        i.putExtra("auto_change_textcolor", enable);
                        sendBroadcast(i);
                    }
                    handledType = true;
                }
                return handledType;
            }
        });

        ListPreference workspaceSlidePref = (ListPreference)findPreference("pref_workspace_slide_effect");
        // Unlike the switches, the list is looked up with a null check, so the screen still builds
        // if the XML lacks it.
        if (workspaceSlidePref != null) {
            workspaceSlidePref.setNegativeButtonText(R.string.cancel_action);
            String slide_value = SettingsValue.getWorkspaceSlideValue(this);
            // setValue must come before getEntry, so the summary shows the display label that
            // matches the stored effect rather than a stale one.
            workspaceSlidePref.setValue(slide_value);
            workspaceSlidePref.setSummary(workspaceSlidePref.getEntry());
            workspaceSlidePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean handledType = false;
                    if (preference.getKey().equals("pref_workspace_slide_effect")) {
                        if (newValue instanceof String) {
                            String sPrefWorkspaceSlide = (String) newValue;
                            // Setting the value inside the listener makes getEntry return the new
                            // label at once; without it the summary would lag one change behind.
                            if (preference instanceof ListPreference) {
                                ((ListPreference) preference).setValue(sPrefWorkspaceSlide);
                            }
                            preference.setSummary(((ListPreference) preference).getEntry());
                            // The effect is stored and reported only for a String value, but the
                            // change is accepted for any value under this key.
                            SettingsValue.setWorkspaceSlide(sPrefWorkspaceSlide);
                            Reaper.processReaper(DesktopPrettify.this, "Effect", "EffectDesktopPage",
                                    sPrefWorkspaceSlide, -1);
                        }
                        handledType = true;
                    }
                    return handledType;
                }
            });
        }
        // Runs after all listeners are attached; the removed switches keep their listeners but no
        // longer appear on the screen.
        removeNoNeedSettings();
    }
    
    /**
     * Detaches preferences from the pref_desktopprettify_screen root; the text-colour and
     * wallpaper-pager switches are removed whatever the conditions below say.
     */
    private void removeNoNeedSettings() {

        // remove settings that do not used
        PreferenceScreen pg = (PreferenceScreen) findPreference("pref_desktopprettify_screen");
        Preference tempObj = null;

        SwitchPreference textColorPreference = (SwitchPreference)findPreference("pref_auto_change_textcolor");
        pg.removePreference(textColorPreference);

        SwitchPreference wallpaperPreference = (SwitchPreference)findPreference("pref_wallpaper_viewpager");
        pg.removePreference(wallpaperPreference);
        
        if (!Utilities.isEnableWallpaper(this)) {
            tempObj = (SwitchPreference) findPreference("pref_wallpaper_viewpager");
            if (tempObj != null) {
                pg.removePreference(tempObj);
            }
        }

        if (!ImageConverterJNI.isEnableImageConvert) {
            tempObj = (SwitchPreference) findPreference("pref_auto_change_textcolor");
            if (tempObj != null) {
                pg.removePreference(tempObj);
            }
        }

        tempObj = (SwitchPreference) findPreference("pref_wallpaper_slide");
        if (tempObj != null) {
            pg.removePreference(tempObj);
        }
        
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
            // on API 18, drop the "CYLINDER" slide effect from the list
            ListPreference effectObj = (ListPreference) findPreference("pref_workspace_slide_effect");
            CharSequence[] entryValues = effectObj.getEntryValues();
            CharSequence[] entries = effectObj.getEntries();
            // find holds the index of CYLINDER in entryValues, or -1 when it is absent, and then
            // both arrays stay unchanged.
            int find = -1;
            int i;
            for (i = 0; i < entryValues.length; i++) {
                if ("CYLINDER".equals(entryValues[i])) {
                    find = i;
                    break;
                }
            }
            if (find >= 0) {
                // Copies everything except index find into an array one shorter; for example,
                // values [A, CYLINDER, B] with find 1 become [A, B].
                CharSequence[] entryValuesTemp = new CharSequence[entryValues.length - 1];
                for (i = 0; i < find; i++) {
                    entryValuesTemp[i] = entryValues[i];
                }
                for (i = find + 1; i < entryValues.length; i++) {
                    entryValuesTemp[i - 1] = entryValues[i];
                }
                effectObj.setEntryValues(entryValuesTemp);

                // entries is trimmed at the same index so each label stays paired with its value;
                // this relies on both arrays having equal length and the same order.
                CharSequence[] entriesTemp = new CharSequence[entries.length - 1];
                for (i = 0; i < find; i++) {
                    entriesTemp[i] = entries[i];
                }
                for (i = find + 1; i < entries.length; i++) {
                    entriesTemp[i - 1] = entries[i];
                }
                effectObj.setEntries(entriesTemp);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
    }
  
  @Override
  public void onBackPressed() {
      // While the activity is paused, the back key does nothing.
      if(activityActive){
        super.onBackPressed();
      }
  }
}
