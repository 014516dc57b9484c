package com.lenovo.weather.utlis;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lenovo.weather.provider.WeatherProvider;

/**
 * Data access of the weather service. URIs of the weather store go straight to the in-process
 * WeatherProvider (one SQLiteOpenHelper for the process, manifest entry or not); the others go to
 * the system ContentResolver. A query never returns null: a missing provider (the vendor's
 * location cache, Habit, on devices without it) gives an empty cursor.
 */
public class ContentResolverExt {

    private final Context mContext;

    private ContentResolverExt(Context context) {
        mContext = context;
    }

    public static ContentResolverExt getContentResolverExt(Context context) {
        Context app = context.getApplicationContext();
        return new ContentResolverExt(app != null ? app : context);
    }

    /**
     * The launcher refreshes the weather itself, so the background update always runs.
     */
    public static boolean isNeedAutoUpdate(Context context) {
        return true;
    }

    /**
     * The weather data belongs to the launcher app itself, so it keeps the city tasks.
     */
    public static boolean isLauncherApp(Context context, Uri uri) {
        return true;
    }

    private static boolean isWeatherUri(Uri uri) {
        return uri != null && WeatherProvider.AUTHORITY.equals(uri.getAuthority());
    }

    private WeatherProvider provider() {
        return WeatherProvider.getInstance(mContext);
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            if (isWeatherUri(uri)) {
                cursor = provider().query(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                ContentResolver cr = mContext.getContentResolver();
                cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (RuntimeException e) {
            if (isWeatherUri(uri)) {
                throw e;
            }
            Logging.e("ContentResolverExt query " + uri, e);
        }
        if (cursor == null) {
            cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id" });
        }
        return cursor;
    }

    public Uri insert(Uri uri, ContentValues values) {
        if (isWeatherUri(uri)) {
            return provider().insert(uri, values);
        }
        try {
            return mContext.getContentResolver().insert(uri, values);
        } catch (RuntimeException e) {
            Logging.e("ContentResolverExt insert " + uri, e);
            return null;
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isWeatherUri(uri)) {
            return provider().delete(uri, selection, selectionArgs);
        }
        try {
            return mContext.getContentResolver().delete(uri, selection, selectionArgs);
        } catch (RuntimeException e) {
            Logging.e("ContentResolverExt delete " + uri, e);
            return 0;
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isWeatherUri(uri)) {
            return provider().update(uri, values, selection, selectionArgs);
        }
        try {
            return mContext.getContentResolver().update(uri, values, selection, selectionArgs);
        } catch (RuntimeException e) {
            Logging.e("ContentResolverExt update " + uri, e);
            return 0;
        }
    }
}
