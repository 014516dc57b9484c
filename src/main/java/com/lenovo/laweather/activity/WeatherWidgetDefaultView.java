/*
 * Shows a clock and weather panel: digit images for hours and minutes, an AM/PM marker in 12-hour
 * mode, the date and weekday, and the default city's forecast with its temperature range.
 * Attaching to a window inflates the layout, fills it, wires click targets and registers one
 * broadcast receiver. Detaching unregisters that receiver and drops every view reference. The
 * receiver redraws the clock on time broadcasts and reloads the forecast on a date rollover, a
 * matching forecast update or a default-city change. On a unit change it re-renders only the
 * temperature. Images pass through updateImage and text colors through updateOtherColorItems, so
 * both can switch to a dark variant when the color helper asks for it.
 */
package com.lenovo.laweather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.DateUtil;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.laweather.widget.theme_script1.AutoColorHelper;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherWidgetDefaultView extends LinearLayout {

    public static final String TAG = "Launcher.WeatherWidget";

    public static final Boolean DEBUG_D = false;
    /**
     * Gates the click-handler log lines; the attach, detach and receiver-registration logs check
     * it too.
     */
    public static final Boolean DEBUG_W = true;

    public static final int SUNNY = 0;
    public static final int CLOUDY = 1;
    public static final int RAINY = 3;
    public static final int SNOWY = 4;
    public static final int RAINY_THUNDER = 6;
    public static final int FOGGY = 9;
    public static final int DUSTY = 10;



    /**
     * Context given at construction; used for layout setup, receiver registration and starting
     * activities from the click handlers.
     */
    public Context mContext;
    private View mWeatherWidgetDefaultView;
    private LinearLayout mWidgetTimeLayout;
    private LinearLayout mWeatherLayout;


    private ImageView mWeather_Hour01_Image;
    private ImageView mWeather_Hour02_Image;
    private ImageView mWeather_Minute01_Image;
    private ImageView mWeather_Minute02_Image;
    private ImageView widgetAPMImage;
    private TextView mWeather_Date_Text;
    private TextView mWeather_Week_Text;
    private TextView mWeather_CityName_Text;
    private TextView mWeather_CityWeather_Text;
    private TextView temperature;
    private ImageView mWeather_Bg_Image;

    /**
     * Non-null exactly while a receiver is registered, which lets the register and unregister
     * methods skip a second registration or a second unregister.
     */
    private BroadcastReceiver mIntentReceiver = null;

    /**
     * Server id of the default city from the last weather load; forecast-update broadcasts are
     * applied only when their cityServerId extra equals it.
     */
    private String mCityServerId = "";
    /**
     * Forecast from the last weather load that finished without an exception, possibly null;
     * updateUnit re-formats its temperatures without another lookup.
     */
    private Forcast mCacheForcast = null;
    private static final String datePattern = "yyyyMMdd";
    /**
     * Last seen date as a yyyyMMdd string; a change detected on a time broadcast triggers a
     * weather reload.
     */
    private String oldDateStr = null;
    /**
     * Holds the result of isBgTransparent, which sets it to true on every call.
     */
    private Boolean mBgTransparent = null;

    /**
     * Programmatic constructor; unlike the attribute constructor it also centers the content.
     */
    public WeatherWidgetDefaultView(Context context) {
        super(context);
        mContext = context;
        setGravity(Gravity.CENTER);

    }

    /**
     * Used when the view is inflated from XML; no gravity is set here.
     */
    public WeatherWidgetDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Replaces any earlier children with a fresh inflation of the widget layout and caches its
     * views. Removing first keeps repeated attaches from stacking copies. Every other update
     * method dereferences these cached views, so this must run first.
     */
    public void initLayout(Context context) {
        removeAllViews();
        mWeatherWidgetDefaultView = View.inflate(context, R.layout.lenovo_weather_default, null);

        mWidgetTimeLayout = (LinearLayout) mWeatherWidgetDefaultView.findViewById(R.id.widgetTimeLayout);
        mWeatherLayout = (LinearLayout) mWeatherWidgetDefaultView.findViewById(R.id.widgetWeatherLayout);

        mWeather_Hour01_Image = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.widgetHour01Image);
        mWeather_Hour02_Image = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.widgetHour02Image);
        mWeather_Minute01_Image = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.widgetMinute01Image);
        mWeather_Minute02_Image = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.widgetMinute02Image);

        widgetAPMImage = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.widgetAPMImage);
        mWeather_Bg_Image = (ImageView) mWeatherWidgetDefaultView.findViewById(R.id.weather_img);

        mWeather_Date_Text = (TextView)mWeatherWidgetDefaultView.findViewById(R.id.widgetDateText);
        mWeather_Week_Text = (TextView)mWeatherWidgetDefaultView.findViewById(R.id.widgetWeekText);
        mWeather_CityName_Text = (TextView)mWeatherWidgetDefaultView.findViewById(R.id.widgetCityNameText);
        temperature = (TextView)mWeatherWidgetDefaultView.findViewById(R.id.temperature);
        mWeather_CityWeather_Text = (TextView)mWeatherWidgetDefaultView.findViewById(R.id.widgetWeatherText);

        // The inflated layout fills this view in both directions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);//窗口组件
        addView(mWeatherWidgetDefaultView, lp);
    }

    /**
     * Must follow initLayout, because it installs click listeners on the cached views before
     * drawing the clock, loading weather and setting text colors. It also records today's yyyyMMdd
     * so later time broadcasts can detect the day changing.
     */
    public void initData(Context context) {
        setOnClickListener();
        updateTimeLayout(context);
        oldDateStr = DateUtil.getDateStr(datePattern);
        updateWeatherLayout(context);

        // AutoColorHelper
        updateOtherColorItems();
    }

    /**
     * 切换24小时
     */
     public void updateTimeLayout(Context context) {
        // Weekday and minute come from this Time snapshot while the hour comes from Calendar, so
        // they are two separate reads of the clock.
        Time time = new Time();
        time.setToNow();
        int dayOfWeek = time.weekDay;

        int hour;
        Calendar calendar = Calendar.getInstance();

        // In 12-hour mode Calendar.HOUR runs 0..11, so 0 is shown as 12 and HOUR_OF_DAY picks AM
        // or PM; 13:05 becomes hour 1 with the PM image, and 00:30 becomes 12 with the AM image.
        if (!DateFormat.is24HourFormat(context)) {
            widgetAPMImage.setVisibility(View.VISIBLE);
            hour = calendar.get(Calendar.HOUR);
            if(hour == 0) {
                hour = 12;
            }

            if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
                widgetAPMImage.setImageDrawable(
                        updateImage(R.drawable.lenweather_widget_time_pm));
            } else {
                widgetAPMImage.setImageDrawable(
                        updateImage(R.drawable.lenweather_widget_time_am));
            }
        } else {
            // 24-hour mode hides the marker and uses HOUR_OF_DAY, 0..23, directly.
            widgetAPMImage.setVisibility(View.GONE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        // Splits each value into tens and ones digits, each drawn as its own image; 23:47 gives 2,
        // 3, 4, 7, and hour 9 gives a leading 0 then 9.
        int hour01 = hour / 10;
        int hour02 = hour % 10;
        int minute01 = time.minute / 10;
        int minute02 = time.minute % 10;

        // The date text is month-day only, for example 03-15.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        Date curDate = new Date();
        String date = dateFormat.format(curDate);
        Log.d(TAG, " date:" + date);
        mWeather_Date_Text.setText(date);
        // Time.weekDay is 0 for Sunday through 6 for Saturday and is passed on unchanged.
        mWeather_Week_Text.setText(WeatherIconUtil.getDayofWeek(context, dayOfWeek));

        // Digit images go through updateImage, so they are inverted along with everything else
        // when the color helper requests it.
        mWeather_Hour01_Image.setImageDrawable(
                updateImage(getImageTime(context, hour01)));
        mWeather_Hour02_Image.setImageDrawable(
                updateImage(getImageTime(context, hour02)));
        mWeather_Minute01_Image.setImageDrawable(
                updateImage(getImageTime(context, minute01)));
        mWeather_Minute02_Image.setImageDrawable(
                updateImage(getImageTime(context, minute02)));
    }


     /**
      * Reloads the default city and today's forecast, then redraws the city name, condition text,
      * weather icon and temperature range. Without a default city the name shows the unset message
      * and the forecast stays null, which takes the unknown-weather branch. Any exception is only
      * logged and leaves mCacheForcast unchanged, because that field is assigned at the end of the
      * try block.
      */
     public void updateWeatherLayout(Context context) {
        try {
            AddedCity defCity = null;
            defCity = CityApi.getDefCity(context);
            Forcast forcast = null;
            if (defCity != null) {
                // Recorded before the forecast lookup so forecast-update broadcasts can be matched
                // against this city.
                mCityServerId = defCity.getmCityServerId();
                Log.d(TAG, "updateWeatherLayout defCity:" + defCity);
                 mWeather_CityName_Text.setText(defCity.getmCityName());
                forcast = WeatherApi.getTodayForcasts(
                                    context, defCity.getmCityServerId(), defCity.getmTimeZone());


            } else {
                mCityServerId = "";
                mWeather_CityName_Text.setText(context.getString(R.string.city_unset));

            }




            String unitTemp = WeatherConfig.getTemperatureUnitString(context);
            if (forcast != null) {

                // The icon resource comes from a weather id derived from the forecast and is then
                // passed through updateImage for possible inversion.
                mWeather_CityWeather_Text.setText(WeatherIconUtil.getStatus(context, forcast));
                mWeather_Bg_Image.setImageDrawable(updateImage(WeatherIconUtil.getWidgetIconRes(
                        context, WeatherIconUtil.getWeatherId(context, forcast))));
                String minTemp = WeatherConfig.getTemperatureValue(
                        context, forcast.getmMinTemperature());
                String maxTemp = WeatherConfig.getTemperatureValue(
                        context, forcast.getmMaxTemperature());
                Log.d(TAG, "updateWeatherWidget minTemp:" + minTemp + ";maxTemp" + maxTemp
                        + ";unitTemp:" + unitTemp);

                // Renders as minimum, dash, maximum, then the unit string; a minimum of 12 and a
                // maximum of 20 show as 12-20 followed by the unit.
                temperature.setText(minTemp + "-" + maxTemp + unitTemp);
            } else {
                Log.d(TAG, "updateWeatherWidget null == forcast");
                mWeather_CityWeather_Text.setText(context.getString(R.string.wea_unknow));
                // Without a forecast, a fixed cloudy-sunny icon and a dashed placeholder
                // temperature are shown.
                mWeather_Bg_Image.setImageDrawable(updateImage(R.drawable.
                        laweather_widget_icon_cloudy_sunny));
                temperature.setText("-----" + unitTemp);
            }
            // Cached even when null, so a later unit change shows the dashed placeholder rather
            // than an older forecast's values.
            mCacheForcast = forcast;
        } catch (Exception e) {
            Logging.e("WeatherWidget updateWeatherWidget", e);
        }
    }

     /**
      * Called on a unit-change broadcast. It re-formats the cached forecast's temperatures in the
      * current unit without fetching weather again, using the same min-max-unit layout as
      * updateWeatherLayout.
      */
     public void updateUnit(Context context) {
        String unitTemp = WeatherConfig.getTemperatureUnitString(context);
        if (mCacheForcast != null) {
            String minTemp = WeatherConfig.getTemperatureValue(
                    context, mCacheForcast.getmMinTemperature());
            String maxTemp = WeatherConfig.getTemperatureValue(
                    context, mCacheForcast.getmMaxTemperature());
            temperature.setText(minTemp + "-" + maxTemp + unitTemp);
        } else {
            temperature.setText("-----" + unitTemp);
        }
    }

    /**
     * Installs three click targets: the time area opens the desk clock, the date and weekday texts
     * open the calendar, and the weather area opens the main activity. The weather handler builds
     * its intent from getContext() but starts it through mContext.
     */
    public void setOnClickListener() {
        OnClickListener timeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG_W) {
                    Log.d(TAG, "Timelistener onClick");
                }
                CommandReceiver.startDeskClock(mContext);
            }
        };

        mWidgetTimeLayout.setOnClickListener(timeListener);

        OnClickListener dateAndWeekListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG_W) {
                    Log.d(TAG, "DateAndWeeklistener onClick");
                }
                CommandReceiver.startCalendar(mContext);
            }
        };

        mWeather_Date_Text.setOnClickListener(dateAndWeekListener);
        mWeather_Week_Text.setOnClickListener(dateAndWeekListener);

        OnClickListener weatherListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG_W) {
                    Log.d(TAG, "Weatherlistener onClick");
                }
                Intent launchIntent = MainActivity.getLaunchIntent(getContext());
                Log.d(TAG, "PackageName:"+mContext.getPackageName());
                mContext.startActivity(launchIntent);
            }
        };

        mWeatherLayout.setOnClickListener(weatherListener);
    }

    /**
     * Each attach rebuilds the layout from scratch, restoring what onDestroyRes dropped. The
     * receiver is registered last, after the views it updates exist.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (DEBUG_W) {
            Log.d(TAG, "onAttachedToWindow");
        }

        initLayout(mContext);
        initData(mContext);
        registerWeatherIntentReceiver(mContext);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (DEBUG_W) {
            Log.d(TAG, "onDetachedFromWindow");
        }

        // Unregistering before onDestroyRes means no broadcast can reach the receiver after the
        // views it writes to have been nulled.
        unregisterWeatherIntentReceiver(mContext);
        onDestroyRes();
    }

    /**
     * Listens for the system time, tick and time-zone broadcasts plus three weather actions.
     * ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered in code,
     * as here. A second call while registered only logs, so at most one receiver is active.
     */
    public void registerWeatherIntentReceiver(Context context) {
        if (mIntentReceiver == null) {
            mIntentReceiver = new IntentReceiver();
            final IntentFilter eventFilter = new IntentFilter();
            eventFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            eventFilter.addAction(Intent.ACTION_TIME_TICK);
            eventFilter.addAction(Intent.ACTION_TIME_CHANGED);
            eventFilter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
            eventFilter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
            eventFilter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
            context.registerReceiver(mIntentReceiver, eventFilter);

        } else {
            if (DEBUG_W) {
                Log.d(TAG, "register mIntentReceiver not null");
            }
        }
    }

    /**
     * Does nothing when no receiver is registered; clearing the field lets the next attach
     * register again.
     */
    public void unregisterWeatherIntentReceiver(Context context) {
        if (mIntentReceiver != null) {
            context.unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
            if (DEBUG_W) {
                Log.d(TAG, "unregisterWeatherIntentReceiver");
            }
        }
    }

    /**
     * Maps one decimal digit to its numeral drawable; any value outside 0..9 falls back to the
     * zero image.
     */
    private static int getImageTime(Context context, int num) {
        int resId = R.drawable.laweather_widget_num_0;
        switch (num) {
            case 0:
                resId = R.drawable.laweather_widget_num_0;
                break;
            case 1:
                resId = R.drawable.laweather_widget_num_1;
                break;
            case 2:
                resId = R.drawable.laweather_widget_num_2;
                break;
            case 3:
                resId = R.drawable.laweather_widget_num_3;
                break;
            case 4:
                resId = R.drawable.laweather_widget_num_4;
                break;
            case 5:
                resId = R.drawable.laweather_widget_num_5;
                break;
            case 6:
                resId = R.drawable.laweather_widget_num_6;
                break;
            case 7:
                resId = R.drawable.laweather_widget_num_7;
                break;
            case 8:
                resId = R.drawable.laweather_widget_num_8;
                break;
            case 9:
                resId = R.drawable.laweather_widget_num_9;
                break;
            default:
                resId = R.drawable.laweather_widget_num_0;
                break;
        }
        return resId;
    }

    /**
     * Drops references to the inflated views after detach. Until the next initLayout, any method
     * that touches them would hit null, which is why invalidate checks mWeatherWidgetDefaultView
     * first.
     */
    private void onDestroyRes() {
        mWeatherWidgetDefaultView = null;

        mWidgetTimeLayout = null;
        mWeatherLayout = null;

        mWeather_Hour01_Image = null;
        mWeather_Hour02_Image = null;
        mWeather_Minute01_Image = null;
        mWeather_Minute02_Image = null;
        widgetAPMImage = null;
        mWeather_Bg_Image = null;
        mWeather_Date_Text = null;
        mWeather_Week_Text = null;
        mWeather_CityName_Text = null;
        temperature = null;
        mWeather_CityWeather_Text = null;
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            Log.d(TAG, "action:" + action);

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    ||Intent.ACTION_TIME_TICK.equals(action)) {

                updateTimeLayout(context);
                Log.d(TAG,"update time");
                // A tick with no recorded date only records today's yyyyMMdd string and does not
                // refresh weather. Later ticks reload the forecast only when that string changes,
                // so today's forecast rolls over once per day.
                if (oldDateStr == null) {
                    oldDateStr = DateUtil.getDateStr(datePattern);
                } else {
                    String today = DateUtil.getDateStr(datePattern);
                    if (!oldDateStr.equals(today)) {
                        oldDateStr = today;
                        updateWeatherLayout(context);
                    }
                }

            } else if ("com.lenovo.weather.action.FORCAST_UPDATE".equals(action)) {
                // Only a forecast for the city currently shown triggers a redraw; updates for
                // other cities, or without the extra, are ignored.
                String serverCityId = intent.getStringExtra("cityServerId");
                Log.e(TAG, "serverCityId = " + serverCityId + "  current cityId = ["+mCityServerId + "]");
                if (serverCityId != null && serverCityId.equals(mCityServerId)) {
                    Log.d(TAG, "update weather for UPDATE");
                    updateWeatherLayout(context);
                }
            } else if ("com.lenovo.weather.action.DEF_CITY_CHANGE".equals(action)) {
                // A new default city always reloads, which also refreshes mCityServerId for later
                // forecast matching.
                Log.d(TAG, "update weather  for CHANGE");
                updateWeatherLayout(context);
            } else if ("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE".equals(action)) {
                // Unit changes re-render only the temperature from the cached forecast.
                updateUnit(context);
            }
        }
    }



    // If the bitmap(about background or icon) is white, we should modify
    // to black.
    public Drawable updateImage(int res) {
        // Loads the resource, which must be a BitmapDrawable or the cast throws. When all three
        // checks pass, the bitmap is replaced by its negative in a new drawable; otherwise the
        // resource drawable itself is returned. Because isBgTransparent and isBitmapWhite both
        // return true, the outcome depends only on AutoColorHelper.isNeedUpdateColor().
        BitmapDrawable needDrawable = (BitmapDrawable)getResources()
                                      .getDrawable(res);
        Bitmap needBitmap = needDrawable.getBitmap();
        if (AutoColorHelper.isNeedUpdateColor() && isBgTransparent() && isBitmapWhite(res)) {
            // Re-produce color, transform to negative color
            needBitmap = AutoColorHelper.convertToNegative(needBitmap);
            needDrawable = new BitmapDrawable(getResources(), needBitmap);
        }
        return needDrawable;
    }

    private boolean isBitmapWhite(int res) {
        // Returns true for any resource, so every image passed to updateImage qualifies for
        // inversion.
        return true;
    }

    private boolean isImageWhite(ImageView imageView) {
        // Returns true for any view, so in update mode the colon image is always passed through
        // updateImage.
        return true;
    }

    // Handle background/text color change
    @Override
    public void invalidate() {
        // Redraws time, weather and colors before the normal invalidation, so a color change
        // reaches every image and text.
        Log.d(TAG, "Mira - invalidate weather");

        // Off the window the layout is gone (onDetachedFromWindow) until the next attach rebuilds it.
        if (mWeatherWidgetDefaultView != null) {
            updateTimeLayout(mContext);
            updateWeatherLayout(mContext);

            updateOtherColorItems();
        }
        super.invalidate();
    }

    /**
     * Chooses between two modes using the same color-helper and background test as updateImage.
     * Restore mode turns black text back to white and reloads the colon's original resource.
     * Update mode turns white text black and passes the colon through updateImage for inversion.
     * Each text view is recolored only when the helper classifies its current color as the
     * opposite one. Requires initLayout, since it reads the cached text views and finds the colon
     * under this view.
     */
    private void updateOtherColorItems(){
        Log.d("", "Mira - AutoColorHelper.isNeedUpdateColor()="
                + AutoColorHelper.isNeedUpdateColor() + "|isBgTransparent()="
                + isBgTransparent());

        if (!AutoColorHelper.isNeedUpdateColor() || !isBgTransparent()) {
            Log.d("", "Mira - updateOtherColorItems - restore");

            if (isTextBlack(mWeather_Date_Text)) {
                mWeather_Date_Text.setTextColor(Color.WHITE);
            }

            if (isTextBlack(mWeather_Week_Text)) {
                mWeather_Week_Text.setTextColor(Color.WHITE);
            }

            if (isTextBlack(mWeather_CityName_Text)) {
                mWeather_CityName_Text.setTextColor(Color.WHITE);
            }

            if (isTextBlack(temperature)) {
                temperature.setTextColor(Color.WHITE);
            }

            if (isTextBlack(mWeather_CityWeather_Text)) {
                mWeather_CityWeather_Text.setTextColor(Color.WHITE);
            }

            ((ImageView) findViewById(R.id.widgetColonImage))
                    .setImageResource(R.drawable.laweather_widget_colon);
        } else {
            Log.d("", "Mira - updateOtherColorItems - update");

            if (isTextWhite(mWeather_Date_Text)) {
                mWeather_Date_Text.setTextColor(Color.BLACK);
            }

            if (isTextWhite(mWeather_Week_Text)) {
                mWeather_Week_Text.setTextColor(Color.BLACK);
            }

            if (isTextWhite(mWeather_CityName_Text)) {
                mWeather_CityName_Text.setTextColor(Color.BLACK);
            }

            if (isTextWhite(temperature)) {
                temperature.setTextColor(Color.BLACK);
            }

            if (isTextWhite(mWeather_CityWeather_Text)) {
                mWeather_CityWeather_Text.setTextColor(Color.BLACK);
            }

            if (isImageWhite((ImageView) findViewById(R.id.widgetColonImage))) {
                ((ImageView) findViewById(R.id.widgetColonImage))
                        .setImageDrawable(updateImage(R.drawable.laweather_widget_colon));
            }

        }
    }

    private boolean isTextWhite(TextView textView) {
        // Whiteness is judged by the helper from the current text color, not from the style's
        // default.
        return AutoColorHelper.isColorWhite(textView.getCurrentTextColor());
    }

    private boolean isTextBlack(TextView textView){
        return AutoColorHelper.isColorBlack(textView.getCurrentTextColor());
    }

    /**
     * Sets the field to true and returns it on every call. Both updateImage and
     * updateOtherColorItems depend on it, so the color decision rests on AutoColorHelper alone.
     */
    private synchronized boolean isBgTransparent() {
        Log.d("", "Mira - Weather - Invoke isBgTransparent");
        mBgTransparent = true;

        Log.d("", "Mira - Weather - isBgTransparent=" + mBgTransparent);
        return mBgTransparent;
    }
}
