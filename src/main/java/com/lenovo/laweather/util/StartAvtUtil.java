/*
 * Opens the city list screen for a result unless the count from WUtils.getUnrepeatCityCount has
 * reached MAX_CITY_NUM, in which case a short toast reports that the list is full.
 */
package com.lenovo.laweather.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.laweather.R;
import com.lenovo.laweather.activity.CityListActivity;

public abstract class StartAvtUtil {
       
    public static final int MAX_CITY_NUM = 9;
    public static void startAddCityActivity(Activity context, int requesCode) {
        try{
            int numCity = WUtils.getUnrepeatCityCount(context);
            // With a limit of 9, counts of 9 or more are refused, so the screen opens only while
            // at most 8 exist; any exception from the count or the launch is only printed.
            if (numCity > MAX_CITY_NUM - 1) {
                Toast.makeText(context, R.string.city_num_full, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context , CityListActivity.class);
            context.startActivityForResult(intent, requesCode);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
