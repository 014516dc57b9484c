package com.lenovo.weather.data;

/**
 * A city found by a lookup (by coordinates or by name): the source's id, its name, the name's
 * language and the time zone in hours, as a SmartPresetCity row holds them.
 */
public class ServerCity extends SmartPresetCity {

    @Override
    public String toString() {
        return getmCityServerId() + " " + getmCityName();
    }
}
