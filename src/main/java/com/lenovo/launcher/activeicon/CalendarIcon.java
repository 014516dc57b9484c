/*
 * Draws a calendar icon that shows the weekday name above the day of the month, between a theme or
 * built-in background and a foreground overlay. init builds these layers once. It takes colors and
 * text sizes from the ActiveIconApps theme lookups, and scales the text sizes by the icon resize
 * preference. While the view is attached, a broadcast receiver rewrites the text on date, time,
 * minute-tick and time zone changes. Detaching unregisters it.
 */
package com.lenovo.launcher.activeicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;

import java.util.TimeZone;

/**
 * A widget that displays the current date.
 */
public class CalendarIcon extends RelativeLayout implements ActiveIconOnClickListener {

    /**
     * Created on the constructing thread and passed to registerReceiver, so onReceive runs on that
     * thread's looper and can safely update the TextViews.
     */
    private final Handler mHandler = new Handler();

    private TextView mWeekDayView, mMonthDayView;
    private Time mCalendar;
    /**
     * Keeps the receiver from being registered twice, and keeps onDetachedFromWindow from
     * unregistering a receiver that was never registered.
     */
    private boolean mAttached;

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A time zone change rebuilds mCalendar in the new zone before refreshing. Every other
        	// action only refreshes.
        	if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
	            String tz = intent.getStringExtra("time-zone");
	            mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
	        } 
	        onDateChanged();
        }
    };

   

	public CalendarIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CalendarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarIcon(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are stacked in drawing order: the background on this view, then the text column,
     * then the foreground layer, which is drawn over the text.
     */
    private void init(Context context) {
    	Bitmap calendar_bg = ActiveIconApps.loadZipThemeImage(context, "active_calendar_bg");
    	if(calendar_bg == null){
    		this.setBackgroundResource(R.drawable.calendar_bg);
    	}
    	else{
    		Drawable drawable = new BitmapDrawable(getResources(), calendar_bg);
            this.setBackgroundDrawable(drawable);
    	}
        
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        
        mWeekDayView = new TextView(context);
        mWeekDayView.setSingleLine(true);
        mWeekDayView.setTypeface(Typeface.SANS_SERIF);
        int mWeekDayColor = ActiveIconApps.getColorFromZipPkg(context, R.color.calendar_weekday_color, R.color.calendar_weekday_color);
        mWeekDayView.setTextColor(mWeekDayColor); ///// weekday text color
        int weekdayPadding = getResources().getDimensionPixelSize(R.dimen.calendar_weekday_padding);
        mWeekDayView.setPadding(0, weekdayPadding, 0, weekdayPadding); // add some padding
        int weekdaySize = ActiveIconApps.getFontSizeFromZipPkg(context, R.dimen.calendar_weekday_font_size, R.dimen.calendar_weekday_font_size);
        // A themed weekday size of 1px or less hides the weekday line. The day padding below is
        // then set to 0, so the number is not pushed down by a missing label.
        if(weekdaySize <= 1){
        	mWeekDayView.setVisibility(View.GONE);
        }
        else{
        	mWeekDayView.setVisibility(View.VISIBLE);
        }
        // getFontSizeFromZipPkg already returns pixels, so the preference scale multiplies that
        // value: 42px at scale 1.2 becomes 50.4px.
        mWeekDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekdaySize*getScale(context));
        mWeekDayView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams weekLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ll.addView(mWeekDayView, weekLP);
        
        
        mMonthDayView = new TextView(context);
        int color = ActiveIconApps.getColorFromZipPkg(context, R.color.calendar_day_color, R.color.calendar_day_color);
        mMonthDayView.setTextColor(color);
        mMonthDayView.setTypeface(Typeface.SANS_SERIF);
        int daySize = ActiveIconApps.getFontSizeFromZipPkg(context, R.dimen.calendar_day_font_size, R.dimen.calendar_day_font_size);
        mMonthDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, daySize*getScale(context));
        int dayPadding = getResources().getDimensionPixelSize(R.dimen.calendar_day_padding);
        if(weekdaySize <= 1){
        	dayPadding = 0;
        }
        
        mMonthDayView.setPadding(0, dayPadding, 0, 0);
        mMonthDayView.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the day number all the vertical space left after the
        // weekday line.
        LinearLayout.LayoutParams monthLP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
        ll.addView(mMonthDayView, monthLP);
        
        this.addView(ll, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        LinearLayout fg = new LinearLayout(context);
        Bitmap calendar_fg = ActiveIconApps.loadZipThemeImage(context, "active_calendar_fg");
    	if(calendar_fg == null){
    		fg.setBackgroundResource(R.drawable.calendar_fg);
    	}
    	else{
    		Drawable drawable = new BitmapDrawable(getResources(), calendar_fg);
            fg.setBackgroundDrawable(drawable);
    	}
        
        this.addView(fg, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));

        mCalendar = new Time();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
        }

        // Recreated on each attach so it follows the current default time zone. It is then filled
        // at once instead of waiting for the next broadcast.
        mCalendar = new Time();
        onDateChanged();
    }

    /**
     * setToNow fills mCalendar in its own zone. monthDay runs from 1 to 31 and weekDay from 0
     * (Sunday) to 6.
     */
    private void onDateChanged() {
        mCalendar.setToNow();
        
        int monthDay = mCalendar.monthDay;
        mMonthDayView.setText(String.valueOf(monthDay));
        // 标示的是一周中的第几天 周日为0
        int weekDay = mCalendar.weekDay;
        String weekDayStr = getWeekday(weekDay);
        mWeekDayView.setText(weekDayStr);
    }

    /**
     * Maps 0 through 6 to localized names starting at Sunday; any other value falls back to
     * Monday.
     */
    private String getWeekday(int weekday) {
		int id;
		switch (weekday) {
		case 0: id = R.string.sunday; break;
		case 1: id = R.string.monday; break;
		case 2: id = R.string.tuesday; break;
		case 3: id = R.string.wednesday; break;
		case 4: id = R.string.thursday; break;
		case 5: id = R.string.friday; break;
		case 6: id = R.string.saturday; break;
		default:
			id = R.string.monday;
		}
		return getResources().getString(id);
	}

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            getContext().unregisterReceiver(mIntentReceiver);
            mAttached = false;
        }
    }
	/**
	 * The resize preference is stored as a string with default "1.0" and parsed on every call. A
	 * string that is not a number throws NumberFormatException.
	 */
	private float getScale(Context context){
		float lIconSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_icon_resize", "1.0"));
		return lIconSize;
	}
	@Override
	public void onClick(View v) {
	}
}
