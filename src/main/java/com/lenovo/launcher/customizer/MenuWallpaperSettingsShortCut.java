/*
 * Acts as both a shortcut provider and the shortcut's target. For a create-shortcut request, it
 * returns a result naming this same activity with a label and an icon resource. When launched any
 * other way, it sends a broadcast and finishes at once without setting a layout.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;

public class MenuWallpaperSettingsShortCut extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
	    final String action = intent.getAction();
	    if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
	        Intent myIntent = new Intent(Intent.ACTION_MAIN);
	        // Pointing the shortcut at this class means a tap re-enters onCreate with ACTION_MAIN,
	        // which then takes the else branch.
	        myIntent.setClassName(this, this.getClass().getName());
	        

	        Intent shortcut = new Intent();
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
	                getString(R.string.menu_wallpaper));
	        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
	            this, R.drawable.ic_le_menuwallpaper);
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

	        setResult(RESULT_OK, shortcut);
	        finish();        
	    }else{
		    Intent myIntent = new Intent("android.intent.action.LELAUNCHER_MENUWALLPAPER");
		    sendBroadcast(myIntent);	    
		    finish();
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		Reaper.reaperResume(this);
	}

	@Override
	protected void onPause() {
		// Reaper is notified here before super.onPause, mirroring the resume call made after
		// super.onResume.
		Reaper.reaperPause(this);
		super.onPause();
	}
}
