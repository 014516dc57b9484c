/*
 * Holds the data for one column of a weather chart: an index, a day label, the high and low
 * temperatures with their display strings, and day and night icon resource ids. Each icon id
 * setter decodes its drawable into a Bitmap cached through a SoftReference. The matching getter
 * returns the cached bitmap, or decodes again from the stored id if the garbage collector has
 * cleared it.
 */
package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.laweather.util.WUtils;
import com.lenovo.weather.WeatherConfig;

import java.lang.ref.SoftReference;

public class WeatherChartInfo {

	private String tempMaxStr;
	private String tempMinStr;
	private int index;
	private String day;
	private int tempMax;
	private int tempMin;
	private int mWeatherIconResIdDay;
	private SoftReference<Bitmap> mWeatherBitmapDay;
	private int mWeatherIconResIdNight;
	private SoftReference<Bitmap> mWeatherBitmapNight;

	public WeatherChartInfo() {

	}

	/**
	 * Sets only the raw values; the temperature strings stay null until a setTempMax or setTempMin
	 * overload runs.
	 */
	public WeatherChartInfo(int index, int max, int min) {
		this.index = index;
		this.tempMax = max;
		this.tempMin = min;
	}

	public String getTempMaxStr() {
		return tempMaxStr;
	}

	public String getTempMinStr() {
		return tempMinStr;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getTempMax() {
		return tempMax;
	}

	/**
	 * The Context overload formats through WeatherConfig and its unit string. The overload below
	 * takes the unit and temperature type from the caller and formats through WUtils. Both update
	 * the raw value and the string together.
	 */
	public void setTempMax(Context context, int tempMax) {
		this.tempMax = tempMax;
		tempMaxStr = WeatherConfig.getTemperatureValue(context, tempMax)
				+ WeatherConfig.getTemperatureUnitString(context);
	}
	public void setTempMax(int tempMax, String unit,int temperatureType) {
		this.tempMax = tempMax;
		tempMaxStr = WUtils.getTemperatureValue(tempMax,temperatureType)
				+ unit;
	}

	public int getTempMin() {
		return tempMin;
	}

	public void setTempMin(Context context, int tempMin) {
		this.tempMin = tempMin;
		tempMinStr = WeatherConfig.getTemperatureValue(context, tempMin)
				+ WeatherConfig.getTemperatureUnitString(context);

	}
	public void setTempMin(int tempMin, String unit,int temperatureType) {
		this.tempMin = tempMin;
		tempMinStr = WUtils.getTemperatureValue(tempMin,temperatureType)
				+ unit;

	}

	public int getWeatherIconResIdDay() {
		return mWeatherIconResIdDay;
	}

	public void setWeatherIconResIdDay(Context context,int resId) {
		this.mWeatherIconResIdDay = resId;
		// The previous bitmap is recycled before the new one is decoded, so a caller still holding
		// a bitmap returned earlier must not draw it after this call.
		if(mWeatherBitmapDay != null) {
	         Bitmap b = mWeatherBitmapDay.get();
	         if(b != null)
	            b.recycle();
	      }
	      Bitmap b = BitmapFactory.decodeResource(context.getResources(), mWeatherIconResIdDay);
	      this.mWeatherBitmapDay = new SoftReference<Bitmap>(b);		
	}
	public Bitmap getWeatherBitmapDay(Context context) {
		if(mWeatherBitmapDay != null) {
		    Bitmap b = mWeatherBitmapDay.get();
		    if(b != null)
		        return b;
		}
		// Reached only when no bitmap is cached. The setter decodes the stored id again, and the
		// new reference is then read back.
		setWeatherIconResIdDay(context,mWeatherIconResIdDay);
		return mWeatherBitmapDay.get();
	}

	public int getmWeatherIconResIdNight() {
		return mWeatherIconResIdNight;
	}
	
	public Bitmap getWeatherBitmapNight(Context context) {
		if(mWeatherBitmapNight != null) {
		    Bitmap b = mWeatherBitmapNight.get();
		    if(b != null) 
		        return b;
		}
		// Same refill path as getWeatherBitmapDay, for the night icon.
		setWeatherIconResIdNight(context,mWeatherIconResIdNight);
		return mWeatherBitmapNight.get();
	}	

	public void setWeatherIconResIdNight(Context context,int resId) {
		this.mWeatherIconResIdNight = resId;
		// Same recycle-then-decode order as setWeatherIconResIdDay.
		if(mWeatherBitmapNight != null) {
	         Bitmap b = mWeatherBitmapNight.get();
	         if(b != null)
	            b.recycle();
	      }
	      Bitmap b = BitmapFactory.decodeResource(context.getResources(), mWeatherIconResIdNight);
	      this.mWeatherBitmapNight = new SoftReference<Bitmap>(b);		

	}
}
