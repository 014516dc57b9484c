/*
 * Routes the ViewWeatherMainPage action to MainActivity and closes itself once MainActivity
 * returns. Any other action makes it finish at once without showing anything.
 */
package com.lenovo.laweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WeatherMainPage extends Activity {

	public static final int REQUEST_CODE_TO_MAIN = 1001;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if ("com.lenovo.action.ViewWeatherMainPage".equals(action)) {
            Intent intent = MainActivity.getLaunchIntent(this);
            intent.putExtra("fromWeatherMainPage", true);
            // Starts MainActivity for a result so that onActivityResult can close this activity
            // when MainActivity finishes.
            startActivityForResult(intent, REQUEST_CODE_TO_MAIN);
        } else {
            finish();
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the request code or result, since only one request is ever issued.
        finish();
    }
}
