/*
 * Acts as both the provider of a shortcut and its target. On ACTION_CREATE_SHORTCUT it returns a
 * MAIN intent for this class with a title and icon; any other launch simply finishes with no
 * further action.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ClearNewShortCut extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
            // Tapping the shortcut relaunches this class, which then takes the plain finish
            // branch.
            shortcutIntent.setClassName(this, this.getClass().getName());
            Intent resultIntent = new Intent();  
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.clear_new_title));  
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.clear_new);  
            resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);  
            setResult(Activity.RESULT_OK, resultIntent);  
            finish();  
        }else {
            finish();  
        }
    }
}
