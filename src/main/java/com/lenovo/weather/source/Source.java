package com.lenovo.weather.source;

import android.content.Context;

import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather data source: where forecasts, current conditions and city lookups come from. The
 * only source is SmartSource (WeatherConfig source type 0), shared by the whole process.
 */
public abstract class Source {

    private static Source sSource;

    /**
     * One life index line (name and advice) of a day's forecast.
     */
    public static class LifeIndex {
        public String name;
        public String value;
    }

    public static synchronized Source getSourceInstance(Context context) {
        if (sSource == null) {
            sSource = new SmartSource();
        }
        return sSource;
    }

    public static Location getLocationInstance(Context context) {
        return new Location(context);
    }

    public abstract ArrayList<ServerCity> searchCityByWeb(Context context, String cityName);

    public abstract ArrayList<Forcast> syncForcast(Context context, String areaId);

    public abstract List<CurrentConditions> sync24Hours(Context context, String cityServerId);

    public abstract CurrentConditions syncCurrentConditions(Context context, String cityServerId);

    public abstract ArrayList<ServerCity> getLocateInfoByLongLati(Context context,
            double latitude, double longitude);

    /**
     * Epoch seconds of the city's next forecast refresh.
     */
    public abstract long getNextUpdateTime(Context context, String cityServerId);

    public abstract int getSourceLogo(Context context);

    public abstract ArrayList<LifeIndex> genLifeIndexList(Context context, Forcast forcast, int type);
}
