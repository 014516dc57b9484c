package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.WUtils;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.data.CurrentConditions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The 24-hour strip of a city page: one column a forecast hour (the hour in the city's time
 * zone, the weather icon, the temperature in the chosen unit), scrolled sideways. Each column is
 * R.dimen.weather_24_hour_item_height high.
 */
public class Today24HourForcastView extends HorizontalScrollView {

	private final LinearLayout mItems;
	private final int mItemHeight;
	private final int mItemWidth;

	public Today24HourForcastView(Context context) {
		this(context, null);
	}

	public Today24HourForcastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mItemHeight = getResources().getDimensionPixelOffset(R.dimen.weather_24_hour_item_height);
		mItemWidth = getResources().getDimensionPixelOffset(R.dimen.weather_24_hour_item_width);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItems, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				mItemHeight));
	}

	/**
	 * Shows the hours in the list's order; an empty or null list clears the strip.
	 */
	public void loadDate(List<CurrentConditions> hours, int timeZone) {
		mItems.removeAllViews();
		if (hours == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", timeZone)));
		String unit = WeatherConfig.getTemperatureUnitString(getContext());
		for (CurrentConditions hour : hours) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);

			TextView time = newText(format.format(new Date(hour.getmEpochDate() * 1000L)));
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(WUtils.getWeatherIconResForNewDetail(getContext(), hour.getmWeatherID()));
			int iconSize = mItemHeight / 3;
			TextView temp = newText(WeatherConfig.getTemperatureValue(getContext(), hour.getmTemperature()) + unit);

			item.addView(time);
			item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			item.addView(temp);
			mItems.addView(item, new LinearLayout.LayoutParams(mItemWidth, mItemHeight));
		}
		scrollTo(0, 0);
	}

	private TextView newText(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
}
