package com.lenovo.weather.api;

import android.content.Context;
import android.content.Intent;

import com.lenovo.weather.utlis.Logging;

/**
 * Announces changes of the weather data inside the app. Each code maps to one action; the extra
 * "cityServerId" names the city when there is one.
 */
public final class BroadcastApi {

    public static final String EXTRA_CITY_SERVER_ID = "cityServerId";

    public static final int CODE_FORCAST_UPDATE = 0;
    public static final int CODE_CITY_CHANGE = 1;
    public static final int CODE_DATA_TIP_CHANGE = 2;
    public static final int CODE_DEF_CITY_CHANGE = 3;
    public static final int CODE_LOCATION_CITY_CHANGE = 4;
    public static final int CODE_TEMPERATURE_UNIT_CHANGE = 5;
    public static final int CODE_CURRENT_CONDITIONS_UPDATE = 6;

    private static final String[] ACTIONS = {
            "com.lenovo.weather.action.FORCAST_UPDATE",
            "com.lenovo.weather.action.CITY_CHANGE",
            "com.lenovo.weather.action.DATA_TIP_CHANGE",
            "com.lenovo.weather.action.DEF_CITY_CHANGE",
            "com.lenovo.weather.action.LOCATION_CITY_CHANGE",
            "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE",
            "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE",
    };

    private BroadcastApi() {
    }

    public static void sendBroadcast(Context context, int code, String cityServerId) {
        if (code < 0 || code >= ACTIONS.length) {
            Logging.e("BroadcastApi unknown code " + code);
            return;
        }
        Intent intent = new Intent(ACTIONS[code]);
        intent.setPackage(context.getPackageName());
        if (cityServerId != null) {
            intent.putExtra(EXTRA_CITY_SERVER_ID, cityServerId);
        }
        Logging.d("BroadcastApi send " + ACTIONS[code] + " " + cityServerId);
        context.sendBroadcast(intent);
    }
}
