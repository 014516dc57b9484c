/*
 * Keeps a persistent failure count in the app's default shared preferences under the key
 * fail_time, raising it by one per call.
 */
package com.zendalia.search.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FailTimeCounter {

    private static String failTimeKey = "fail_time";

    private Context context;

    public FailTimeCounter(Context context) {
        this.context = context;
    }

    public void incrementFailTime() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // A missing key reads as 0, so the first call stores 1.
        int time = preferences.getInt(failTimeKey, 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(failTimeKey, ++time);

        // commit writes synchronously and blocks the calling thread until it finishes.
        editor.commit();
    }
}
