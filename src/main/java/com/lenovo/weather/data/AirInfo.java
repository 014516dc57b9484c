/*
 * Holds air-pollution values parsed from a JSON string, with an object under key "p" supplying two
 * integers and a timestamp string in yyyyMMddHHmm form.
 */
package com.lenovo.weather.data;

import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述了在中国地区才有的空气污染数据
 */
public class AirInfo {
    // 污染指数
    private int valuePM;
    // 污染等级
    private int valueAQI;
    // 空气污染时间
    private long time;

    public AirInfo(){}

    public AirInfo(String airInfo) {
        // A null string or a missing "p" object returns early and leaves every field at 0.
        if (airInfo == null) {
            return ;
        }
        try {
            JSONObject jsonObject = new JSONObject(airInfo);
            if (!jsonObject.has("p")) {
                return ;
            }
            JSONObject jsonAqi = jsonObject.getJSONObject("p");
            valuePM = jsonAqi.getInt("p1");
            valueAQI = jsonAqi.getInt("p2");
            // time
            String dateTime = jsonAqi.getString("p9");
            // DateUtil returns milliseconds; dividing by 1000 stores seconds.
            time = DateUtil.getEpochDateFromStr(dateTime, "yyyyMMddHHmm")/ 1000;

        } catch (JSONException e) {
            // A parse failure is only logged, so fields set before the failing key keep their
            // values and later fields stay 0.
            Logging.e(e.toString());
        }
    }

    public int getValuePM() {
        return valuePM;
    }

    public void setValuePM(int valuePM) {
        this.valuePM = valuePM;
    }

    public int getValueAQI() {
        return valueAQI;
    }

    public void setValueAQI(int valueAQI) {
        this.valueAQI = valueAQI;
    }

    /**
     * 时间戳
     * @return
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
