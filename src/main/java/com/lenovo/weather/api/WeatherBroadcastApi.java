/*
 * Lazy singleton that registers one CommonReceiver on the application context for time, time-zone,
 * locale, screen-on, connectivity and app-defined alarm and tick actions. It only does so when
 * ContentResolverExt.isNeedAutoUpdate allows it. Registration also restarts alarm tasks and starts
 * the time-tick service. unregisterReceiver undoes only the receiver registration.
 */
package com.lenovo.weather.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lenovo.weather.receiver.CommonReceiver;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

public class WeatherBroadcastApi {

    public static final String TAG = WeatherBroadcastApi.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static WeatherBroadcastApi sModel;
    private CommonReceiver commonReceiver;
    private Context mContext;

    private WeatherBroadcastApi(Context context) {
        mContext = context;
    }

    public static WeatherBroadcastApi getInstance(Context context) {
        if (sModel == null) {
            sModel = new WeatherBroadcastApi(context);
        }
        return sModel;
    }

    public void registerReceiver() {
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(mContext);
        // When auto-update is off, nothing is registered and neither the alarm tasks nor the tick
        // service are started.
        if (!isNeedAutoUpdate ) {
            Logging.d(TAG ,"registerReceiver() isNeedAutoUpdate："+isNeedAutoUpdate);
        } else {

            // The receiver object is reused across calls; it is dropped only by
            // unregisterReceiver.
            if (commonReceiver == null) {
                commonReceiver = new CommonReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // 闹钟任务到时的广播
            filter.addAction("com.lenovo.weather.action.ALARM_TIME_OUT");

            filter.addAction("com.lenovo.weather.action.TIME_TICK");
            // Registering on the application context rather than the stored context keeps the
            // receiver independent of any single Activity's lifecycle.
            mContext.getApplicationContext().registerReceiver(commonReceiver ,filter);

            AlarmTaskApi.restartAlarmTask(mContext);
            // 注册服务
            TimeTickApi.startTimeTickService(mContext);
            Logging.d(TAG, "registerReceiver()" );
        }
    }


    /**
     *  反注册广播接收
     */
    public void unregisterReceiver() {
        // Clearing the field after unregistering lets a second call only log, rather than
        // unregistering a receiver that is no longer registered.
        if (commonReceiver != null) {
            Logging.d(TAG, "unregisterReceiver()" );
            mContext.getApplicationContext().unregisterReceiver(commonReceiver);
            commonReceiver = null;
        } else {
            Logging.d(TAG, "unregisterReceiver() the commonReceiver is null" );
        }
    }

}
