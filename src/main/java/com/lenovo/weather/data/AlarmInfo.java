package com.lenovo.weather.data;

import org.json.JSONObject;

/**
 * One weather warning of the server's "alarm" answer ({"w":[{...}]}). Keys read: "w4" the warning
 * type id ("01".."14", or a "gdNN" id, see WUtils.weatherAlertLevel), "w5" the type name, "w7"
 * the level name. A missing key reads as "".
 */
public class AlarmInfo {
    private final String mAlarmTypeId;
    private final String mAlarmTypeName;
    private final String mLevelName;

    public AlarmInfo(JSONObject json) {
        mAlarmTypeId = json.optString("w4");
        mAlarmTypeName = json.optString("w5");
        mLevelName = json.optString("w7");
    }

    public String getAlarmTypeId() {
        return mAlarmTypeId;
    }

    public String getAlarmTypeName() {
        return mAlarmTypeName;
    }

    public String getLevelName() {
        return mLevelName;
    }
}
