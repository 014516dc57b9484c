/*
 * Creates a shortcut to itself when launched with ACTION_CREATE_SHORTCUT, returning name, icon and
 * target through setResult. Launched any other way, as the shortcut's own ACTION_MAIN target is,
 * it broadcasts the start-find action. It finishes in onCreate in both cases.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.lenovo.launcher.R;

public class FindShortCut extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            Intent startfindIntent = new Intent(Intent.ACTION_MAIN);
            startfindIntent.setClassName(this, getClass().getName());
            Intent shortIntent = new Intent();
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startfindIntent);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.find_title));

            // A resource reference rather than a bitmap, so whoever handles the result loads the
            // icon from this package.
            Parcelable roughItIcon = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.ic_find_icon);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, roughItIcon);

            setResult(RESULT_OK, shortIntent);
            finish();
        } else {
            Intent showfind = new Intent("com.lenovo.action.ACTION_START_FIND");
            sendBroadcast(showfind);
            finish();
        }
    }
}
