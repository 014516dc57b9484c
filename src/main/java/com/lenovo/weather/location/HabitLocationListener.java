package com.lenovo.weather.location;

/**
 * Receives the outcome of Location.requestLocationUpdates: one fix, or the failure to get one.
 */
public interface HabitLocationListener {
    void onLocationChanged(double latitude, double longitude);

    void onLocationFail();
}
