/*
 * Serves both sides of a launcher shortcut. When asked to create one, it returns a result intent
 * named from a string resource with a bitmap icon, and that intent's target relaunches this same
 * activity; any other launch broadcasts the start-all-apps action. Either way it finishes in
 * onCreate and shows nothing.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Utilities;

public class AllAppShortCut extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            Intent startallAppIntent = new Intent(Intent.ACTION_MAIN);
            // Targets this class with ACTION_MAIN, so tapping the shortcut takes the else branch.
            startallAppIntent.setClassName(this, getClass().getName());
            Intent shortIntent = new Intent();
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startallAppIntent);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.all_app));

            Bitmap bitmap = Utilities.getCustomFolderIcon(R.drawable.allapp_icon, this);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

            setResult(RESULT_OK, shortIntent);
            finish();
        } else {
            Intent showAll = new Intent("com.lenovo.action.ACTION_START_ALL_APP");
            sendBroadcast(showAll);
            finish();
        }
    }
}
