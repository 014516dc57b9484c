package com.lenovo.weather.api;

import android.content.Context;
import android.content.Intent;

import com.lenovo.weather.service.TimeTickService;

/**
 * Starts the service that sends com.lenovo.weather.action.TIME_TICK at second 00 of every minute
 * (CommonReceiver relocates on the tick of hh:00:00).
 */
public final class TimeTickApi {

    public static final String ACTION_TIME_TICK = "com.lenovo.weather.action.TIME_TICK";

    private TimeTickApi() {
    }

    public static void startTimeTickService(Context context) {
        Intent intent = new Intent(context, TimeTickService.class);
        context.startService(intent);
    }
}
