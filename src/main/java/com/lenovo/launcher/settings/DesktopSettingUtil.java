/*
 * Applies single desktop-setting changes for callers that hold only a Context. Each setter writes
 * the value through SettingsValue, and most then send an intent so that running components can
 * react. Turning on layout lock, auto reorder or wallpaper scroll is first reported to Reaper;
 * turning them off is not. slide writes the effect into the default shared preferences, then
 * updates SettingsValue and asks the launcher's workspace to resync. The constructor opens a
 * private preferences file named after this class, which getSharedPreferences exposes.
 */
package com.lenovo.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.XFolder;
import com.lenovo.launcher.customui.SettingsValue;

public class DesktopSettingUtil {
	private Context context;
	private SharedPreferences sharedPreferences;
	public DesktopSettingUtil(Context context){
		this.context = context;
		// The file is keyed by this class's full name, so it is separate from the default
		// preferences that slide writes to.
		sharedPreferences = this.context.getSharedPreferences(DesktopSettingUtil.class.getName(), Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public void workSpaceLoop(boolean isLoop) {
		// The setting is stored before the broadcast, and receivers also get the state in the
		// workspace_is_loop extra.
		SettingsValue.setWorkspaceLoop(context, isLoop);
		Intent i = new Intent("com.lenovo.action.workspace_loop");
        i.putExtra("com.lenovo.extra.workspace_is_loop", isLoop);
        context.sendBroadcast(i);
	}

	/**
	 * Behaves the same as setLayoutLock; the DESK_LOCK_CHANGED intent carries no extra, so the new
	 * state can be read only from the stored setting.
	 */
	public void deskLayoutLock(boolean isLock) {
		
		if (isLock) {
	            Reaper.processReaper(context, "DesktopSetting",
	                    "OpenLauncherLock", String.valueOf(isLock),-1);
        }	
		
		SettingsValue.setLayoutLock(context,  isLock);
		context.sendBroadcast(new Intent("com.lenovo.launcher.action.DESK_LOCK_CHANGED"));
	}

	public void autoReorderEnabled(boolean enabled) {
		
		if (enabled) {
           Reaper.processReaper(context, "DesktopSetting",
                   "OenIconAutoSort", String.valueOf(enabled),-1);
	        }
		
		SettingsValue.setAutoReorder(context, enabled);
		context.sendBroadcast(new Intent("com.lenovo.launcher.intent.ACTION_DO_AUTO_REORDER"));
	}

	public void wallpaperLoop(boolean isLoop) {
		
		if (isLoop) {
            Reaper.processReaper(context, "DesktopSetting",
                    "OpenWallpaperScroll", String.valueOf(isLoop),-1);
	        }
		
		// Only stores the flag; unlike the other setters, it sends no broadcast.
		SettingsValue.setWallpaperSlide(isLoop,  context);
	}

	public void setLayoutLock(boolean lock) {
		
		if (lock) {
            Reaper.processReaper(context, "DesktopSetting",
                    "OpenLauncherLock", String.valueOf(lock),-1);
	        }
		
		SettingsValue.setLayoutLock(context,  lock);
		context.sendBroadcast(new Intent("com.lenovo.launcher.action.DESK_LOCK_CHANGED"));
	}

	public void setAutoChangeTextColor(boolean change) {
		SettingsValue.setAutoChangeTextColor(context,  change);
		Intent i = new Intent("com.lenovo.action.auto_change_textcolor");
        i.putExtra("auto_change_textcolor", change);
        context.sendBroadcast(i);
	}

	public void setRecommendApps(boolean change) {
		SettingsValue.setRecommendAppsOpen(context,  change);
		Intent i = new Intent("com.lenovo.launcher.action.RECOMMEND_APPS");
        i.putExtra("RECOMMEND_APPS", change);
        context.sendBroadcast(i);
	}

	public void setFolderAutoSort(boolean isAuto) {
		// Stored only, with no broadcast or direct call to notify other components.
		SettingsValue.setFolderAutoSort(context,  isAuto);
	}

	public void setFolderAnim(boolean anim) {
		SettingsValue.setHighConfigurationEnabled(context,  anim);
		// The stored value goes to setHighConfigurationEnabled, and the same flag is passed
		// straight to XFolder.
		XFolder.onSettingsChanged(anim);
	}

	public void setCleanCarageen(boolean isClean) {
		SettingsValue.setAppCarageen(context,  isClean);
		context.sendBroadcast(new Intent("com.lenovo.launcher.intent.ACTION_DO_ICON_NUMBER"));
	}

	public void setDoubleLockScreen(boolean isOpen) {
		SettingsValue.setOpenDoubleLockScreen(context, isOpen);
	}

	public void goMoreSetting() {
		Intent intent = new Intent("com.lenovo.launcher.action.DESKTOP_SETTING");
		// setPackage limits the intent to this app's own package; the Reaper event is sent after
		// the activity starts.
		intent.setPackage(context.getPackageName());
		context.startActivity(intent);
        Reaper.processReaper(context, "DesktopSetting",
                "DesktopSettingEnter", "",-1);
	}

	public void slide(Launcher launcher, String slideValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the key is stored before syncWorkspaceSlide runs; it is
        // the same key that the DesktopPrettify list uses.
        sharedPreferences.edit().putString("pref_workspace_slide_effect", slideValue).commit();
		SettingsValue.setWorkspaceSlide(slideValue);
		launcher.getWorkspace().syncWorkspaceSlide();
	}

}
