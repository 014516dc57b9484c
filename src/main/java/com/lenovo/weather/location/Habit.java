package com.lenovo.weather.location;

import android.net.Uri;

/**
 * The device maker's location cache (a provider outside this app) with the columns _id, Area,
 * Latitud and Longitude. Where it is not installed, queries give an empty cursor
 * (ContentResolverExt) and the city name comes from the geocoder.
 */
public final class Habit {
    public static final String AUTHORITY = "com.lenovo.habit.provider";

    public static final Uri LOCATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/location");

    private Habit() {
    }
}
