/*
 * Returns a desktop-settings shortcut when launched with ACTION_CREATE_SHORTCUT, targeting this
 * activity itself with ACTION_MAIN; any other launch broadcasts
 * android.intent.action.LELAUNCHER_MENUDESKTOP. Both branches call finish in onCreate, and the
 * lifecycle hooks pass the activity to Reaper on resume and pause.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;

public class MenuDesktopSettingsShortCut extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            // Self-targeting intent: tapping the created shortcut starts this activity again
            // without the create action, so the launch reaches the broadcast branch.
            startIntent.setClassName(this, getClass().getName());
            Intent shortIntent = new Intent();
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.menu_desktop_settings));

            Parcelable roughItIcon = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.ic_le_menudesktop);
            shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, roughItIcon);

            setResult(RESULT_OK, shortIntent);
            finish();
        } else {
            Intent showfind = new Intent("android.intent.action.LELAUNCHER_MENUDESKTOP");
            // Sent with sendBroadcast rather than startActivity, so only receivers registered for
            // this action react.
            sendBroadcast(showfind);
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
        Reaper.reaperPause(this);
        super.onPause();
    }
}
