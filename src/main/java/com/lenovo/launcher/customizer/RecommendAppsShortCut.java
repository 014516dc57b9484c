/*
 * Returns a create-shortcut result that points back at this activity. The icon is a Bitmap from
 * Utilities.getCustomFolderIcon rather than an icon resource. Launched by any other action, it
 * sends the recommend-apps broadcast and finishes without showing anything.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Utilities;

public class RecommendAppsShortCut extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
	    final String action = intent.getAction();
	    if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
	        Intent myIntent = new Intent(Intent.ACTION_MAIN);
	        myIntent.setClassName(this, this.getClass().getName());
	        

	        Intent shortcut = new Intent();
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
	                getString(R.string.recommend_apps));
	        Bitmap icon = Utilities.getCustomFolderIcon(R.drawable.recommend_apps, this);
	        // A Bitmap goes under EXTRA_SHORTCUT_ICON, whereas the other shortcut activities here
	        // pass a ShortcutIconResource under EXTRA_SHORTCUT_ICON_RESOURCE.
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

	        setResult(RESULT_OK, shortcut);
	        finish();        
	    }else{
		    Intent myIntent = new Intent("com.lenovo.action.ACTION_START_RECOMMEND_APPS");
		    sendBroadcast(myIntent);	    
		    finish();
	    }
	}
	
}
