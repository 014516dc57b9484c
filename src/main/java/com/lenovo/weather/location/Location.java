package com.lenovo.weather.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * One location fix over the system LocationManager. requestLocationUpdates listens on the enabled
 * network and GPS providers; the first fix (a recent last-known one counts) goes to the listener
 * once and ends the request. No enabled provider, a refused permission or no fix within
 * TIMEOUT_MS gives onLocationFail. cancleRequest ends a pending request without a callback.
 */
public class Location {
    private static final long TIMEOUT_MS = 30 * 1000L;
    private static final long MAX_LAST_KNOWN_AGE_MS = 10 * 60 * 1000L;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HabitLocationListener mListener;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Logging.d("Location timeout");
            fail();
        }
    };

    public Location(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(HabitLocationListener listener) {
        cancleRequest();
        mListener = listener;
        List<String> providers = new ArrayList<String>();
        if (mLocationManager != null) {
            for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
                try {
                    if (mLocationManager.isProviderEnabled(p)) {
                        providers.add(p);
                    }
                } catch (RuntimeException e) {
                    // provider unknown on this device
                }
            }
        }
        if (providers.isEmpty()) {
            Logging.d("Location no enabled provider");
            postFail();
            return;
        }
        try {
            android.location.Location best = null;
            for (String p : providers) {
                android.location.Location last = mLocationManager.getLastKnownLocation(p);
                if (last != null && System.currentTimeMillis() - last.getTime() <= MAX_LAST_KNOWN_AGE_MS
                        && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                final android.location.Location fix = best;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
                return;
            }
            for (String p : providers) {
                mLocationManager.requestLocationUpdates(p, 0L, 0f, mSystemListener, Looper.getMainLooper());
            }
            mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            Logging.e("Location permission refused", e);
            postFail();
        }
    }

    public void cancleRequest() {
        mHandler.removeCallbacks(mTimeout);
        mListener = null;
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mSystemListener);
            } catch (RuntimeException e) {
                // nothing registered
            }
        }
    }

    private void deliver(android.location.Location location) {
        HabitLocationListener listener = mListener;
        if (listener == null || location == null) {
            return;
        }
        mHandler.removeCallbacks(mTimeout);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mSystemListener);
        }
        mListener = null;
        listener.onLocationChanged(location.getLatitude(), location.getLongitude());
    }

    private void postFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fail();
            }
        });
    }

    private void fail() {
        HabitLocationListener listener = mListener;
        cancleRequest();
        if (listener != null) {
            listener.onLocationFail();
        }
    }
}
