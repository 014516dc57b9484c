/*
 * Gets one position fix and turns it into the stored location city. Each start asks the location
 * source for updates and records the request time that CommonReceiver's hourly screen-on check
 * reads. The first fix passes its coordinates to a CityInfoThread and cancels the request. That
 * thread saves the first city the weather source returns and stops the service however the lookup
 * ends; a failed fix stops it at once.
 */
package com.lenovo.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.HabitLocationListener;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.Date;

public class AutoLocationService extends Service {
    /**
     * Application context set in onCreate, which runs before onStartCommand, so both the listener
     * and the thread can use it.
     */
    Context mContext;
    Location mLocation;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("AutoLocationService onStartCommand");
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(getApplicationContext());
        // With auto update off, nothing is requested and no time is recorded.
        if(isNeedAutoUpdate) {
            mLocation = Source.getLocationInstance(mContext);
            mLocation.requestLocationUpdates(mLocationListener);
            // Stamped when the request is made, not when a position arrives, so even a failed
            // attempt holds off screen-on relocation for an hour.
            WeatherConfig.setLastAutoLocationTime(mContext, new Date().getTime());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.d("AutoLocationService onDestroy()");
        // Null when no start ever requested updates.
        if (mLocation != null) {
            mLocation.cancleRequest();
        }
    }

    private HabitLocationListener mLocationListener = new HabitLocationListener() {
        @Override
        public void onLocationChanged(double latitude, double longitude) {
            Logging.d("AutoLocationService onLocationChanged latitude="+latitude);
            Logging.d("AutoLocationService onLocationChanged longitude="+longitude);

            // The lookup runs on its own thread, and that thread, not this callback, stops the
            // service.
            CityInfoThread therad = new CityInfoThread(latitude,longitude);
            therad.start();

            mLocation.cancleRequest();
        }

        @Override
        public void onLocationFail() {
            Logging.d("AutoLocationService onLocationFail");
            mLocation.cancleRequest();

            stopSelf();
        }
    };

    class CityInfoThread extends Thread {
        private double latitude;
        private double longitude;

        public CityInfoThread(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            super.run();
            try {
            ArrayList<ServerCity> cityList =
                    Source.getSourceInstance(mContext).
                            getLocateInfoByLongLati(mContext, latitude, longitude);
            Logging.d("AutoLocationService cityList ="+cityList);
            if (cityList != null && cityList.size() > 0) {
                // Only the first city is used; a null or empty list changes nothing.
                ServerCity cityInfo = cityList.get(0);

                Logging.d("AutoLocationService cityInfo.cityname ="+cityInfo.getmCityName());
                CityApi.addUpdateLocationCity(mContext,
                        cityInfo.getmCityServerId(),
                        cityInfo.getmCityName(),
                        cityInfo.getmCityNameLanguage(),
                        cityInfo.getmTimeZone());

            }

            }catch(Exception e){
                Logging.e("AutoLocationService CityInfoThread Exception ---->", e);
            }finally{
                // Runs after success, an empty result or an exception alike, so each lookup ends
                // the service.
                stopSelf();
            }
        }
    }
}
