/*
 * Routes system and app broadcasts to weather upkeep: an alarm timeout, a clock or time zone
 * change, a locale change, a network connection, screen-on and a custom time-tick action either
 * reschedule alarm tasks through AlarmTaskApi or start AutoLocationService to locate the device
 * again. Nothing runs unless ContentResolverExt.isNeedAutoUpdate is true when the broadcast
 * arrives. ALARM_TIME_OUT is the action that AlarmTaskService.setAlarm arms, so this receiver
 * handles the alarm that service sets.
 */
package com.lenovo.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.service.AutoLocationService;
import com.lenovo.weather.utlis.ConnectivityUtils;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.util.Date;

public class CommonReceiver extends BroadcastReceiver {
    public static final String TAG = CommonReceiver.class.getSimpleName();
    /**
     * Custom action that starts AutoLocationService at once, with none of the auto-location, city
     * or hour checks the other branches apply.
     */
    public static final String ACTION_WEATHER_TEST = "com.lenovo.weather.action.TEST";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Logging.d("CommonReceiver action=" + action);
        // Read once per broadcast; when false, every action below is ignored, the alarm timeout
        // included.
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(context);

        if(isNeedAutoUpdate) {
            if ("com.lenovo.weather.action.ALARM_TIME_OUT".equals(action)) {
                AlarmTaskApi.restartAlarmTask(context);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

                if (WeatherConfig.isAlarmOn(context)) {
                    WeatherConfig.setAlarmStatus(context, true);
                }

                // Runs on every clock or zone change, whatever the alarm setting, so due times are
                // handed to forceReCalcAlarmTask against the new clock.
                AlarmTaskApi.forceReCalcAlarmTask(context);
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                String countryStr = context.getResources().getConfiguration().locale.getCountry();
                String languageStr = context.getResources().getConfiguration().locale.getLanguage();
                Logging.d("CommonReceiver countryStr=" + countryStr);
                Logging.d("CommonReceiver languageStr=" + languageStr);
                Logging.d("CommonReceiver isNeedAutoUpdate=" + isNeedAutoUpdate);
                //language is changed, so need force update.
                switch (WeatherConfig.getWeatherSourceType(context)) {
                    case 1:
                        if(isNeedAutoUpdate) {
                            AlarmTaskApi.forceStartAllForcastAlarmTask(context);
                        }
                        break;
                    default:
                        break;
                }
            }else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A disconnect does nothing; only a broadcast that finds the network connected
                // restarts the alarm tasks.
                if (ConnectivityUtils.isNetworkConnected(context)) {
                    AlarmTaskApi.restartAlarmTask(context);
                }
            }else if("com.lenovo.weather.action.TIME_TICK".equals(action)){
                String current = DateUtil.getCurrentDate();
                Logging.d("CommonReceiver current time :" + current);
                // The date text from index 14 to its end must equal "00:00"; text shorter than 14
                // characters throws StringIndexOutOfBoundsException here.
                if("00:00".equals(current.substring(14))) {
                    // Locates again only when auto-location is on and a location city already
                    // exists.
                    if (WeatherConfig.isAutoLocationOn(context)&&
                            CityApi.getLocationCity(context)!=null) {
                        Intent serviceIntent = new Intent();
                        serviceIntent.setClass(context, AutoLocationService.class);
                        context.startService(serviceIntent);
                        Logging.d("CommonReceiver start location service");
                    }

                    current.endsWith("00:00:00");
                }
            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                if (WeatherConfig.isAutoLocationOn(context) &&
                        CityApi.getLocationCity(context)!=null) {
                    long now = new Date().getTime();
                    long last = WeatherConfig.getLastAutoLocationTime(context);
                    // Example: last at 10:00:00 and now at 10:59:00 gives 3,540,000 ms, under
                    // 3,600,000, so no service starts; a clock set backwards makes diff negative,
                    // which also skips.
                    long diff = now - last;
                    // relocate at most once an hour
                    if(diff>= 3600000L) {
                        Intent serviceIntent = new Intent();
                        serviceIntent.setClass(context, AutoLocationService.class);
                        context.startService(serviceIntent);
                        Logging.d("CommonReceiver start location service");
                    }
                }

                // Runs on every screen-on, whether or not the location service was started.
                AlarmTaskApi.restartAlarmTask(context);

            } else if(ACTION_WEATHER_TEST.equals(action)){
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(context, AutoLocationService.class);
                context.startService(serviceIntent);
                Logging.d("CommonReceiver start location service");
            }
        }

    }

}
