package com.lenovo.weather.utlis;

import android.util.Log;

/**
 * Log wrapper of the weather service; every line goes out under one tag.
 */
public final class Logging {
    public static final String TAG = "Weather";

    private Logging() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(TAG, tag + ": " + msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
