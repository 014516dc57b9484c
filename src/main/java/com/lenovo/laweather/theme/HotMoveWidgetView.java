/*
 * Draws a clock and weather panel: the hour and minute as four digit images, the locale date and
 * short weekday, and the default city's name, condition, icon and temperature. Each attach to a
 * window inflates the layout, fills it, sets click handlers and registers a broadcast receiver.
 * Each detach unregisters the receiver and drops the view references, so the update methods depend
 * on the views that initLayout looks up. The receiver redraws the clock on time broadcasts. It
 * redraws the weather when the date or day/night state changes, when an update arrives for the
 * shown city, or when the default city or temperature unit changes. Every image goes through
 * updateImage and the text colours through updateOtherColorItems, which swap white and black when
 * AutoColorHelper asks for recolouring.
 */
package com.lenovo.laweather.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lenovo.laweather.activity.CommandReceiver;
import com.lenovo.laweather.activity.MainActivity;
import com.lenovo.laweather.util.DateUtil;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.laweather.widget.theme_script1.AutoColorHelper;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.util.Calendar;
import java.util.Date;

public class HotMoveWidgetView extends LinearLayout {

	/**
	 * Tag shared by almost every log call in this view.
	 */
	public static final String TAG = "_TW_";

	public static final Boolean DEBUG_D = false;
	/**
	 * Gates the extra click and lifecycle log lines; as it is true, those lines are written.
	 */
	public static final Boolean DEBUG_W = true;
	/**
	 * Unit suffix appended to each shown temperature; read in the constructors and re-read only on
	 * a default-city or unit-change broadcast.
	 */
	private String unitTemp;
	private LinearLayout mWidgetTimeLayout;
	private LinearLayout widgetDateLayout;
	private LinearLayout mWeatherLayout1;
	private LinearLayout mWeatherLayout2;
	private ImageView mWeather_Hour01;
	private ImageView mWeather_Hour02;
	private ImageView mWeather_Minute01;
	private ImageView mWeather_Minute02;
	private TextView widgetAPM;
	private TextView mWeather_Date_Text;
	private TextView mWeather_Week_Text;
	private ImageView mWeather_img;
	private TextView mWeather_CityName_Text;
	private TextView mWeather_Temperature_Text;
	private TextView mWeather_CityWeather_Text;
	public Context mContext;
	/**
	 * Day-level stamp for oldDateStr: two stamps taken on the same day match, and stamps on either
	 * side of midnight differ, which is what triggers the daily weather refresh.
	 */
	private static final String datePattern = "yyyyMMdd";

	private View mWidgetView;

	/**
	 * Only centres the content here; nothing is inflated until the view is attached.
	 */
	public HotMoveWidgetView(Context context) {
		super(context);
		mContext = context;
		this.setGravity(Gravity.CENTER);
		unitTemp = WeatherConfig.getTemperatureUnitString(context);

	}

	/**
	 * Used when inflated from XML; unlike the other constructor it leaves gravity as the
	 * attributes set it.
	 */
	public HotMoveWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		unitTemp = WeatherConfig.getTemperatureUnitString(context);
	}

	/**
	 * Called on every attach; removeAllViews first keeps a reattach from stacking a second copy of
	 * the layout, and every field below is looked up afresh.
	 */
	public void initLayout(Context c) {
		removeAllViews();
		mWidgetView = View.inflate(c, R.layout.new_theme_layout, null);
		mWidgetTimeLayout = (LinearLayout) mWidgetView
				.findViewById(R.id.time_layout);
		widgetDateLayout = (LinearLayout) mWidgetView
				.findViewById(R.id.widgetDateLayout);
		mWeatherLayout1 = (LinearLayout) mWidgetView
				.findViewById(R.id.widgetWeatherLayout1);
		mWeatherLayout2 = (LinearLayout) mWidgetView
				.findViewById(R.id.widgetWeatherLayout2);
		mWeather_Hour01 = (ImageView) mWidgetView
				.findViewById(R.id.widgetHour01);
		mWeather_Hour02 = (ImageView) mWidgetView
				.findViewById(R.id.widgetHour02);
		mWeather_Minute01 = (ImageView) mWidgetView
				.findViewById(R.id.widgetMinute01);
		mWeather_Minute02 = (ImageView) mWidgetView
				.findViewById(R.id.widgetMinute02);
		widgetAPM = (TextView) mWidgetView.findViewById(R.id.widgetAPM);
		mWeather_Date_Text = (TextView) mWidgetView
				.findViewById(R.id.widget_date);
		mWeather_Week_Text = (TextView) mWidgetView
				.findViewById(R.id.widget_week);
		mWeather_CityName_Text = (TextView) mWidgetView
				.findViewById(R.id.widgetCityNameText);
		mWeather_Temperature_Text = (TextView) mWidgetView
				.findViewById(R.id.temperature);
		mWeather_CityWeather_Text = (TextView) mWidgetView
				.findViewById(R.id.widgetWeatherText);
		mWeather_img = (ImageView) mWidgetView
				.findViewById(R.id.weather_img);
		// The inflated layout fills this view in both directions.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		this.addView(mWidgetView, lp);
	}

	/**
	 * Order matters: the listeners need the views from initLayout, and seeding oldDateStr here
	 * makes the first tick compare against today instead of only recording it.
	 */
	public void initData(Context c) {
		setOnClickListener();
		updateTimeLayout(c);
		oldDateStr = DateUtil.getDateStr(datePattern);

		updateWeatherLayout(c);
		updateOtherColorItems();
	}

	/**
	 * Takes hour from Calendar and minute and weekday from Time, then splits each into two digits.
	 * Example, 12-hour mode at 00:07: Calendar.HOUR gives 0, shown as 12, so digits 1 and 2,
	 * minutes 0 and 7, and AM. In 24-hour mode 21:45 gives 2, 1, 4, 5; 9 o'clock always shows as 0
	 * and 9.
	 */
	public void updateTimeLayout(Context c) {
		Time time = new Time();
		time.setToNow();
		int day = time.weekDay;
		int hour;
		Calendar calendar = null;
		calendar = Calendar.getInstance();
		if(!DateFormat.is24HourFormat(c)){
			hour = (calendar.get(Calendar.HOUR));
			// Calendar.HOUR is 0 at both noon and midnight; both show as 12.
			if(hour==0){
				hour=12;
			}
			// AM/PM comes from Time's 0 to 23 hour, so 12:00 onward is PM.
			if (time.hour > 11) {
				widgetAPM.setText(R.string.pm);
			} else {
				widgetAPM.setText(R.string.am);
			}
			widgetAPM.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
			// between modes.
			widgetAPM.setVisibility(View.INVISIBLE);
			hour = (calendar.get(Calendar.HOUR_OF_DAY));
		}
		int hour01 = hour / 10;
		int hour02 = hour % 10;
		int minute01 = time.minute / 10;
		int minute02 = time.minute % 10;

		// The system short date format for the user's locale; the replace below only changes
		// dashes, so formats with other separators pass through as they are.
		java.text.DateFormat dateformat = (DateFormat.getDateFormat(c));
		Date curDate = new Date();
		String date = dateformat.format(curDate);
		Log.d(TAG, "HotMove date:"+date);
		// show the locale date with slashes as separators
		String dateStr = date.replaceAll("-", "/");
		mWeather_Date_Text.setText(dateStr);
		// Time.weekDay runs 0 for Sunday to 6 for Saturday, the same range getSimpleDayofWeek
		// expects.
		mWeather_Week_Text.setText(getSimpleDayofWeek(c, day));
		mWeather_Hour01.setImageDrawable(updateImage(getImageTime(c, hour01)));
		mWeather_Hour02.setImageDrawable(updateImage(getImageTime(c, hour02)));
		mWeather_Minute01.setImageDrawable(updateImage(getImageTime(c, minute01)));
		mWeather_Minute02.setImageDrawable(updateImage(getImageTime(c, minute02)));
	}

	/**
	 * Maps a single digit 0 to 9 to its image; any other value falls back to the zero image.
	 */
	private int getImageTime(Context c, int num) {
		int imageId = R.drawable.new_numb_0;

		switch (num) {
		case 0:
			imageId =  R.drawable.new_numb_0;
			break;
		case 1:
			imageId =  R.drawable.new_numb_1;
			break;
		case 2:
			imageId =  R.drawable.new_numb_2;
			break;
		case 3:
			imageId =  R.drawable.new_numb_3;
			break;
		case 4:
			imageId =  R.drawable.new_numb_4;
			break;
		case 5:
			imageId =  R.drawable.new_numb_5;
			break;
		case 6:
			imageId =  R.drawable.new_numb_6;
			break;
		case 7:
			imageId =  R.drawable.new_numb_7;
			break;
		case 8:
			imageId =  R.drawable.new_numb_8;
			break;
		case 9:
			imageId =  R.drawable.new_numb_9;
			break;
		}
		return imageId;
	}

	/**
	 * Weekday 0 is Sunday. Values 7 to 13 wrap by subtracting 7, so 8 becomes 1 and yields Monday.
	 * -1 yields the today string. Anything below -1 or above 13 falls to the default, Sunday.
	 */
	public String getSimpleDayofWeek(Context c, int num) {

		if (num > 6) {
			num = num - 7;
		}
		String week = null;
		switch (num) {
		case -1:
			week = c.getString(R.string.today);
			break;
		case 0:
			week = c.getString(R.string.simple_sunday);
			break;
		case 1:
			week = c.getString(R.string.simple_monday);
			break;
		case 2:
			week = c.getString(R.string.simple_tuesday);
			break;
		case 3:
			week = c.getString(R.string.simple_wednesday);
			break;
		case 4:
			week = c.getString(R.string.simple_thursday);
			break;
		case 5:
			week = c.getString(R.string.simple_friday);
			break;
		case 6:
			week = c.getString(R.string.simple_saturday);
			break;
		default:
			week = c.getString(R.string.simple_sunday);
			break;
		}
		return week;
	}

	/**
	 * Set on each weather update from the forecast link; decides whether the forecast high or low
	 * may stand in for a missing current temperature.
	 */
	private boolean isForeignCity = false;

	/**
	 * Records day or night first so the receiver can detect a later change. Then it loads the
	 * default city, its forecast for today and its current conditions, and fills the texts and
	 * icon. Any exception is logged and swallowed, and views set before the throw keep their new
	 * values.
	 */
	public void updateWeatherLayout(Context c) {
		isDay = WeatherIconUtil.isDayTime();
		try {
			CurrentConditions condition = null;
			Forcast forcast = null;

			AddedCity defCity = CityApi.getDefCity(c);
			if(defCity != null){
				Log.d(TAG, "HotMove updateWeatherLayout defCity:"+defCity.getmCityServerId());
			}
			if (defCity != null) {
				// Remembered so update broadcasts for other cities are ignored; reset to empty
				// when no default city exists.
				mCityServerId = defCity.getmCityServerId();
				mWeather_CityName_Text.setText(defCity.getmCityName());
				forcast = WeatherApi.getTodayForcasts(c,
						defCity.getmCityServerId(), defCity.getmTimeZone());
				condition = WeatherApi.getCurrentConditions(c,
						defCity.getmCityServerId());
			} else {
				mCityServerId = "";
				mWeather_CityName_Text.setText(c.getString(R.string.city_unset));
			}
			if (forcast != null) {
				String link = forcast.getmLink();
				// A non-null link without "/101" marks the city as foreign; a null link counts as
				// not foreign.
				if (link != null && !link.contains("/101")) {
					isForeignCity = true;
				} else {
					isForeignCity = false;
				}
				mWeather_CityWeather_Text.setText(WeatherIconUtil.getStatus(c,
						forcast));
				int weatherId = WeatherIconUtil.getWeatherId(c, forcast);
				mWeather_img.setImageDrawable(updateImage(getWidgetIconRes(c, weatherId)));
			} else {
				// Without a forecast the city is treated as not foreign, and the sunny icon with
				// the unknown text is shown.
				isForeignCity = false;
				Log.d(TAG, "HotMove updateWeatherWidget null == forcast");
				mWeather_CityWeather_Text.setText(c.getString(R.string.wea_unknow));
				mWeather_img.setImageDrawable(updateImage(R.drawable.new_icon_sunny));
			}

			if (null == condition) {
				Log.d(TAG, "HotMove updateWeatherWidget null == condition");
			} else {
				Log.d(TAG,
						"HotMove updateWeatherWidget condition EpochDate = "
								+ condition.getmEpochDate());
				Log.d(TAG,
						"HotMove updateWeatherWidget condition Temperature = "
								+ condition.getmTemperature());
			}

			// A condition with a non-zero epoch date shows its current temperature. Otherwise a
			// foreign city with a forecast shows the high by day and the low by night, e.g. a low
			// of -3 at night shows "-3" plus the unit. Every other case shows "--" plus the unit.
			if (null == condition || condition.getmEpochDate() == 0) {
				if (isForeignCity && forcast != null) {
					if (isDay) {
						mWeather_Temperature_Text.setText(forcast
								.getmMaxTemperature()
								+ unitTemp);
					} else {
						mWeather_Temperature_Text.setText(forcast
								.getmMinTemperature()
								+ unitTemp);
					}
				} else {
					mWeather_Temperature_Text.setText("--" + unitTemp);
				}
			} else {
				mWeather_Temperature_Text.setText(condition.getmTemperature() + unitTemp);
			}

		} catch (Exception ex) {
			Logging.e("WeatherWidget updateWeatherWidget", ex);
		}
	}

	// maps a weather id to its widget icon
	public static int getWidgetIconRes(Context c, int weatherId) {
		int resId;
		// Some ids share an icon through case fall-through; any id not listed gets the
		// cloudy-sunny icon.
		switch (weatherId) {
		case 1:
			resId = R.drawable.new_icon_sunny;
			break;
		case 8:
			resId = R.drawable.new_icon_cloudy;
			break;
		case 15:
			resId = R.drawable.new_icon_rain_shower;
			break;
		case 41:
			resId = R.drawable.new_icon_thunder_shower;
			break;
		case 29:
		case 64:
			resId = R.drawable.new_icon_ice_rain;
			break;
		case 25:
			resId = R.drawable.new_icon_thundershower_with_hail;
			break;
		case 45:
			resId = R.drawable.new_icon_rain;
			break;
		case 46:
		case 51:
			resId = R.drawable.new_icon_moderate_rain;
			break;
		case 47:
		case 52:
			resId = R.drawable.new_icon_heavy_rain;
			break;
		case 48:
			resId = R.drawable.new_icon_storm;
			break;
		case 49:
		case 53:
			resId = R.drawable.new_icon_heavy_storm;
			break;
		case 50:
			resId = R.drawable.new_icon_severe_storm;
			break;
		case 43:
			resId = R.drawable.new_icon_snow_flurry;
			break;
		case 44:
		case 54:
			resId = R.drawable.new_icon_snow;
			break;
		case 55:
		case 57:
			resId = R.drawable.new_icon_moderate_snow;
			break;
		case 56:
		case 58:
			resId = R.drawable.new_icon_heavy_snow;
			break;
		case 59:
		case 60:
			resId = R.drawable.new_icon_snowstorm;
			break;
		case 61:
		case 63:
			resId = R.drawable.new_icon_fog;
			break;
		case 71:
			resId = R.drawable.new_icon_haze;
			break;
		case 69:
			resId = R.drawable.new_icon_sand;
			break;
		case 70:
			resId = R.drawable.new_icon_sand_storm;
			break;
		case 68:
			resId = R.drawable.new_icon_dust;
			break;
		case 67:
			resId = R.drawable.new_icon_dust_storm;
			break;
		default:
			resId = R.drawable.new_icon_cloudy_sunny;
			break;
		}
		return resId;
	}

	/**
	 * Needs the views from initLayout. Time opens the desk clock, date opens the calendar, and
	 * both weather rows share one listener that opens the main screen.
	 */
	public void setOnClickListener() {

		OnClickListener timeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DEBUG_W) {
					Log.d(TAG,"WeatherHotMoveView HotMove Timelistener onClick");
				}

				CommandReceiver.startDeskClock(mContext);
			}
		};
		mWidgetTimeLayout.setOnClickListener(timeListener);

		OnClickListener dateAndWeekListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DEBUG_W) {
					Log.d(TAG, "HotMove DateAndWeeklistener onClick");
				}

				CommandReceiver.startCalendar(mContext);
			}
		};
		widgetDateLayout.setOnClickListener(dateAndWeekListener);

		OnClickListener weatherListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("Speed", "HotMove Weatherlistener onClick");
				if (DEBUG_W) {
					Log.d(TAG, "HotMove Weatherlistener onClick");
				}

				// The launch intent comes from MainActivity, while the start goes through the
				// context kept from construction.
				Intent intent = MainActivity.getLaunchIntent(getContext());
				Log.d(TAG, "HotMove PackageName:"+mContext.getPackageName());
				mContext.startActivity(intent);

				Log.e("Speed", "HotMove Weatherlistener onClick END");
			}
		};
		mWeatherLayout1.setOnClickListener(weatherListener);
		mWeatherLayout2.setOnClickListener(weatherListener);

	}

	/**
	 * Rebuilds views and data on every attach. The receiver is registered last, so broadcasts only
	 * arrive after the views exist.
	 */
	@Override
	protected void onAttachedToWindow() {
		if (DEBUG_W) {
			Log.d(TAG,"HotMove onAttachedToWindow");
		}
		initLayout(mContext);
		initData(mContext);
		registerWeatherIntentReceiver(mContext);

	}

	/**
	 * Unregisters before dropping the views, so no broadcast is handled after the references are
	 * gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (DEBUG_W) {
			Log.d(TAG,"HotMove onDetachedFromWindow");
		}
		unregisterWeatherIntentReceiver(mContext);
		onDestroyRes();

	}

	/**
	 * Non-null exactly while registered; registration checks it so a second register call does not
	 * add a duplicate receiver.
	 */
	private BroadcastReceiver mIntentReceiver = null;

	public void registerWeatherIntentReceiver(Context context) {
		if (mIntentReceiver == null) {
			mIntentReceiver = new IntentReceiver();
			IntentFilter eventFilter = new IntentFilter();
			eventFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			eventFilter.addAction(Intent.ACTION_TIME_TICK);
			// This literal is the value of Intent.ACTION_TIME_CHANGED, which onReceive tests for.
			eventFilter.addAction("android.intent.action.TIME_SET");
			eventFilter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
			eventFilter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
			eventFilter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
			eventFilter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
			context.registerReceiver(mIntentReceiver, eventFilter);
		} else {
			if (DEBUG_W) {
				Log.d(TAG,"HotMove register mIntentReceiver not null");
			}
		}
	}

	/**
	 * Clears the field after unregistering, so a repeated call does nothing.
	 */
	public void unregisterWeatherIntentReceiver(Context context) {
		if (mIntentReceiver != null) {
			context.unregisterReceiver(mIntentReceiver);
			mIntentReceiver = null;
			if (DEBUG_W) {
				Log.d(TAG,"HotMove unregisterWeatherIntentReceiver");
			}
		}
	}

	/**
	 * Drops view references taken by initLayout; the next attach looks them up again.
	 */
	private void onDestroyRes() {
		mWidgetView = null;
		mWidgetTimeLayout = null;
		mWeatherLayout1 = null;
		mWeatherLayout2 = null;
		mWeather_Hour01 = null;
		mWeather_Hour02 = null;
		mWeather_Minute01 = null;
		mWeather_Minute02 = null;
		mWeather_Date_Text = null;
		mWeather_Week_Text = null;
		mWeather_CityName_Text = null;
		mWeather_Temperature_Text = null;
		mWeather_CityWeather_Text = null;

	}

	/**
	 * Runs on the main thread and reads and writes the outer view's fields directly, including
	 * oldDateStr, isDay and unitTemp.
	 */
	private class IntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			String action = intent.getAction();

			Log.d(TAG, "HotMove action:"+action);

			// Time broadcasts always redraw the clock; the weather is redrawn at most on a date
			// change or a day/night change.
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIME_TICK.equals(action)) {
				updateTimeLayout(context);
				Log.d(TAG, "HotMove update time");
				// A tick with no recorded date only records it, and later ticks compare against it.
				if (null == oldDateStr) {
					oldDateStr = DateUtil.getDateStr(datePattern);
				} else {
					String newDateStr = DateUtil.getDateStr(datePattern);
					Log.d(TAG, "HotMove update time - date change oldDateStr = "
							+ oldDateStr + " | newDateStr = " + newDateStr);
					// A changed date refreshes the weather, so a new day's forecast replaces the
					// old one.
					if (!oldDateStr.equals(newDateStr)) {
						oldDateStr = newDateStr;
						updateWeatherLayout(context);
					}
				}
				// updateWeatherLayout stores isDay itself, so if the date branch above already
				// refreshed, this compares against the fresh value and does not refresh twice.
				if(isDay != WeatherIconUtil.isDayTime()){
					updateWeatherLayout(context);
				}
			} else if ("com.lenovo.weather.action.FORCAST_UPDATE"
					.equals(action)
					|| "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE"
							.equals(action)) {
				String serverCityId = intent
						.getStringExtra("cityServerId");
				Log.e(TAG, "HotMove serverCityId = " + serverCityId
						+ "  current cityId = [" + mCityServerId + "]");
				// A missing extra or another city's id is ignored, so only the shown city triggers
				// a reload.
				if (serverCityId != null && serverCityId.equals(mCityServerId)) {
					Log.d(TAG, "HotMove update weather for UPDATE");
					updateWeatherLayout(context);
				}
			} else if ("com.lenovo.weather.action.DEF_CITY_CHANGE"
					.equals(action)
					|| "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE"
							.equals(action)) {
				Log.d(TAG, "HotMove update weather  for CHANGE");
				// Both actions re-read the unit, since the default-city change uses the same path.
				unitTemp = WeatherConfig.getTemperatureUnitString(context);
				updateWeatherLayout(context);
			}
		}
	}

	/**
	 * Server id of the city now shown; empty until a default city is found.
	 */
	private String mCityServerId = "";
	/**
	 * Null until initData or the first time broadcast records a stamp.
	 */
	private String oldDateStr = null;
	public static final int SUNNY = 0;
	public static final int CLOUDY = 1;
	public static final int RAINY = 3;
	public static final int SNOWY = 4;
	public static final int RAINY_THUNDER = 6;
	public static final int FOGGY = 9;
	public static final int DUSTY = 10;
	/**
	 * Day or night as of the last weather update, compared on each time broadcast.
	 */
	private boolean isDay = false;

	/**
	 * Holds the last result of isBgTransparent.
	 */
	private Boolean mBgTransparent = null;

	/**
	 * Loads the resource as a BitmapDrawable, so the id must name a bitmap image. When
	 * AutoColorHelper asks for recolouring and both checks pass, it returns a new drawable over
	 * the negative bitmap; otherwise it returns the resource drawable. Both checks here return
	 * true, so the choice rests on isNeedUpdateColor alone.
	 */
	public Drawable updateImage(int id){
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(id);
		if(AutoColorHelper.isNeedUpdateColor()){
			if(isBgTransparent() && isBitmapWhite(id)){
				bd = new BitmapDrawable(getResources(), AutoColorHelper.convertToNegative(bd.getBitmap()));
			}
		}
		return bd;
	}

	/**
	 * Returns true for any id.
	 */
	private boolean isBitmapWhite(int id){

		return true;
	}

	private boolean isImageWhite(ImageView iv){
		return true;
	}

	/**
	 * Each invalidate, including ones the framework issues, reloads time, weather and colours
	 * before the normal redraw request, so it relies on the views being present.
	 */
	@Override
	public void invalidate() {
		Log.d(TAG, "Kim - invalidate weather");
		updateTimeLayout(mContext);
		updateWeatherLayout((mContext));

		updateOtherColorItems();
		super.invalidate();
	}
	/**
	 * When recolouring applies, text that AutoColorHelper counts as white turns black; otherwise
	 * text it counts as black turns back white. Text in any other colour is left alone. The
	 * separator has no field, so it is found by id each time.
	 */
	private void updateOtherColorItems(){
		Log.d("", "Kim - AutoColorHelper.isNeedUpdateColor()=" 
				+ AutoColorHelper.isNeedUpdateColor() + "|isBgTransparent()=" + isBgTransparent());
		if(AutoColorHelper.isNeedUpdateColor() && isBgTransparent()){
			Log.d("", "Kim - updateOtherColorItems - update");
			if(isTextWhite(mWeather_Date_Text)){
				mWeather_Date_Text.setTextColor(Color.BLACK);
			}

			if(isTextWhite(mWeather_Week_Text)){
				mWeather_Week_Text.setTextColor(Color.BLACK);
			}

			if(isTextWhite(mWeather_CityName_Text)){
				mWeather_CityName_Text.setTextColor(Color.BLACK);
			}

			if(isTextWhite(mWeather_Temperature_Text)){
				mWeather_Temperature_Text.setTextColor(Color.BLACK);
			}

			if(isTextWhite(mWeather_CityWeather_Text)){
				mWeather_CityWeather_Text.setTextColor(Color.BLACK);
			}

			if(isTextWhite((TextView)findViewById(R.id.cityWeatherSeparator))){
				((TextView)findViewById(R.id.cityWeatherSeparator)).setTextColor(Color.BLACK);
			}

			if(isTextWhite(widgetAPM)){
				widgetAPM.setTextColor(Color.BLACK);
			}
		}else{
			Log.d("", "Kim - updateOtherColorItems - restore");
			if(isTextBlack(mWeather_Date_Text)){
				mWeather_Date_Text.setTextColor(Color.WHITE);
			}

			if(isTextBlack(mWeather_Week_Text)){
				mWeather_Week_Text.setTextColor(Color.WHITE);
			}

			if(isTextBlack(mWeather_CityName_Text)){
				mWeather_CityName_Text.setTextColor(Color.WHITE);
			}

			if(isTextBlack(mWeather_Temperature_Text)){
				mWeather_Temperature_Text.setTextColor(Color.WHITE);
			}

			if(isTextBlack(mWeather_CityWeather_Text)){
				mWeather_CityWeather_Text.setTextColor(Color.WHITE);
			}

			if(isTextBlack((TextView)findViewById(R.id.cityWeatherSeparator))){
				((TextView)findViewById(R.id.cityWeatherSeparator)).setTextColor(Color.WHITE);
			}

			if(isTextBlack(widgetAPM)){
				widgetAPM.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Tests the colour currently in use, not the colour-state list.
	 */
	private boolean isTextWhite(TextView tv){
		return AutoColorHelper.isColorWhite(tv.getCurrentTextColor());
	}

	private boolean isTextBlack(TextView tv){
		return AutoColorHelper.isColorBlack(tv.getCurrentTextColor());
	}

	/**
	 * Always stores and returns true; synchronized guards the shared field.
	 */
	private synchronized boolean isBgTransparent(){
		Log.d("", "Kim - Weather - Invoke isBgTransparent");
		mBgTransparent = true;
		Log.d("", "Kim - Weather - isBgTransparent=" + mBgTransparent);
		return mBgTransparent;
	}
}
