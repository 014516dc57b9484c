/*
 * Shows a data-usage reminder dialog before the main screen, unless the user has turned it off,
 * then hands off to MainActivity. The choice is kept in the multi-process preferences file
 * data_tip_display under one boolean key that defaults to true. The dialog therefore keeps
 * appearing until Continue is pressed with the checkbox ticked. Exit or Back finishes without
 * going on.
 */
package com.lenovo.laweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.weather.api.BroadcastApi;

public class WelcomeActivity extends Activity {
    /**
     * Read only when Continue is pressed, to decide whether to turn the reminder off.
     */
    private CheckBox mDisplayOnceCheckBox;
    private TextView mMessage;
    private static final String PREF_DATA_TIP_DISPLAY_ONCE = "PREF_DATA_TIP_DISPLAY_ONCE";
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Speed", "WelcomeActivity onCreate");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which only the dialog path calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isDisplayDataTip = isDisplayDataTip();
        // With the reminder off, no layout is set; the activity forwards at once and finishes.
        if (!isDisplayDataTip) {
            entryNextActivity();
        } else {
            Log.d("Speed", "WelcomeActivity Show DataTip");
            setContentView(R.layout.welcome_activity);
            showDataTip();
        }
    }

    /**
     * Inserts the localized app title into both the message and the dialog title. Touches outside
     * do not dismiss it, so the user has to choose Exit, Continue or Back.
     */
    private void showDataTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.welcome_dialog, null);
        mDisplayOnceCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        String title = getString(R.string.time_weather_dialog_name);
        mMessage = (TextView) view.findViewById(R.id.mssage);
        mMessage.setText(String.format(getString(R.string.tw_network_check_dialog_message), title));
        AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertTheme).setView(view)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDisplayOnceCheckBox.isChecked()) {
                            setDisplayDataTip(false);
                        }
                        entryNextActivity();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Finishes only on the Back key's release; returning false still lets the
                        // dialog handle the key itself.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            finish();
                        }
                        return false;
                    }
                }).create();
        dlg.setTitle(String.format(getString(R.string.data_usage_reminder), title));
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void entryNextActivity() {
        Log.e("Speed", "debug entryNextActivity");
        // Carries over the launching intent's extras. CLEAR_TOP with SINGLE_TOP reuses an existing
        // MainActivity on the stack instead of creating another, and finish removes this screen
        // from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public boolean isDisplayDataTip() {
        // MODE_MULTI_PROCESS makes updates to this file visible to other processes reading it; a
        // missing key counts as true, so the reminder shows on first launch.
        SharedPreferences settings = getSharedPreferences("data_tip_display", MODE_MULTI_PROCESS);
        return settings.getBoolean(PREF_DATA_TIP_DISPLAY_ONCE, true);
    }

    public void setDisplayDataTip(boolean isDisplay) {
        SharedPreferences settings = getSharedPreferences("data_tip_display", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_DATA_TIP_DISPLAY_ONCE, isDisplay);
        // commit writes synchronously, so the new value is stored before the broadcast below is
        // sent.
        editor.commit();
        BroadcastApi.sendBroadcast(this, 2, null);
    }
}
