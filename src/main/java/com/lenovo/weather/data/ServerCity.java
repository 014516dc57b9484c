package com.lenovo.weather.data;

/**
 * A city found by a lookup (by coordinates or by name): the source's id, its name, the name's
 * language and the time zone in hours.
 */
public class ServerCity {
    private String mCityServerId;
    private String mCityName;
    private String mCityNameLanguage;
    private int mTimeZone;

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }

    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    @Override
    public String toString() {
        return mCityServerId + " " + mCityName;
    }
}
