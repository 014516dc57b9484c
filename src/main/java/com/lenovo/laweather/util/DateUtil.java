/*
 * Converts between Unix epoch seconds, Date objects and formatted strings, and answers calendar
 * questions such as whether an instant falls on today, tomorrow or the day after in a given
 * whole-hour GMT offset. Epoch arguments are seconds and are multiplied by 1000 before a Date is
 * built; the epoch results are seconds as well, except getEpochDateFromStr, which returns
 * milliseconds. Methods without a zone argument format and parse in the device's default zone,
 * while the int-offset variants build a zone ID such as GMT+8. The day checks all use
 * getEpochAfter(int) and getEpochBefore(int) as the bounds of the current day.
 */
package com.lenovo.laweather.util;

import android.content.Context;
import android.text.format.Time;

import com.lenovo.laweather.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateUtil {
	/**
	 * Default full date-time pattern; the only parse without an explicit pattern, getDate(String),
	 * expects input in exactly this shape.
	 */
	private final static String dateTimePattern="yyyy-MM-dd HH:mm:ss";
	/**
	 * Digits-only timestamp with no separators, used by the no-argument getDateStr for the current
	 * time.
	 */
	private static final String compactDatePattern="yyyyMMddHHmmss";
	/**
	 * 把unix时间戳（UTC）,转换成Date.
	 * */
	public static Date getDateFromEpoch(long utc){
		Date date=new Date();
		date.setTime(utc*1000);
		return date;
	}
	/**
	 * unix时间戳（utc时间），得到默认时区的日期(时间)格式：yyyy-MM-dd HH:mm:ss
	 * */
	public static String getDateStrFromEpoch(long utc){
		return getDateStr(utc,dateTimePattern);
	}
	
	public static String getDateStrFromEpoch(long utc,String pattern){
		return getDateStr(utc,pattern);
	}
	/**
	 * unix时间戳（utc时间），得到指定时区的日期(时间)格式：yyyy-MM-dd HH:mm:ss
	 * */
	public static String getDateStrFromEpoch(long utc,TimeZone tz){
		return getDateStrFromEpoch(utc,dateTimePattern,tz);
	}
	
	public static String getDateStrFromEpoch(long utc,String pattern,TimeZone tz){
		Date date = new Date();
		date.setTime(utc*1000);
		SimpleDateFormat ft=new SimpleDateFormat(pattern);
		ft.setTimeZone(tz);
		return ft.format(date);
	}
	/**
	 * Compares the yyyy-MM-dd text of both instants in the default zone, so two times a few
	 * seconds apart on either side of local midnight count as different days.
	 */
	public static boolean ifSameDay(long utc1,long utc2){
		return getDateStrFromEpoch(utc1,"yyyy-MM-dd").equals(getDateStrFromEpoch(utc2,"yyyy-MM-dd"));
	}
	/**
	 * Treats the day string as local midnight: a yyyy-MM-dd input gets 00:00:00 appended and is
	 * parsed with the full pattern, giving the epoch seconds of the start of that day.
	 */
	public static long getEpochAfter(String dayStr){
		return getEpochBefore(dayStr+" 00:00:00");
	}
	public static long getEpochAfter(long epochDay) {
		// Round-trips through the day text to drop the time of day, so any epoch within a local
		// day maps to that day's 00:00:00 in seconds.
		String dayStr=getDateStr(epochDay,"yyyy-MM-dd");
		return getEpochBefore(dayStr+" 00:00:00");
	}
	/**
	 * 指定日期时间字符串(yyyy-MM-dd HH:mm:ss)，求其unix时间戳
	 * */
	public static long getEpochBefore(String dayStr){
		Date date=getDate(dayStr);
		// Dividing milliseconds by 1000 truncates to whole seconds; an unparsable string passes on
		// getDate's RuntimeException.
		return date.getTime() / 1000;
	}
    public static String getDateStr() {
    	SimpleDateFormat formatter = new SimpleDateFormat(compactDatePattern);
    	return formatter.format(java.util.Calendar.getInstance().getTime());
    }
    
    public static String getDateStr(long epoch,String pattern){
    	SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    	Date date = new Date();
    	date.setTime(epoch*1000);
    	return formatter.format(date);
    }
    
	/**
	 * 获取指定时区(小时偏移)的日期
	 * */
    public static String getDateStr(long epoch,String pattern,int timeZone){
    	String tz="";
    	// Turns the hour offset into a zone ID: 8 becomes GMT+8, while -5 becomes GMT-5 because %d
    	// already prints the minus sign.
    	if(timeZone>=0){//将整形转换成gmt格式的timezone字符串
        	tz=String.format("+%d", timeZone);
    	}else{
    		tz=String.format("%d", timeZone);
    	}
    	TimeZone timeZone2=TimeZone.getTimeZone("GMT"+tz);//指定某个时区
    	SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    	formatter.setTimeZone(timeZone2);
    	Date date = new Date();
    	date.setTime(epoch*1000);
    	return formatter.format(date);
    }
    
    //根据本地语言来获取日期
    public static String getDateStr(Context context, long epoch,int timeZone) {
    	String tz = "";
    	if(timeZone >= 0) {
    		tz = String.format("+%d", timeZone);
    	} else {
    		tz = String.format("%d", timeZone);
    	}
    	
    	TimeZone timeZone2 = TimeZone.getTimeZone("GMT" + tz);
    	// Uses the date format from the device's locale settings instead of a fixed pattern,
    	// shifted to the requested offset.
    	DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
    	formatter.setTimeZone(timeZone2);
    	
    	Date date = new Date();
    	date.setTime(epoch*1000);
    	return formatter.format(date);	
	}
    
    public static Date getDate() {
    	return java.util.Calendar.getInstance().getTime();
    }
    
    public static String getDateStr2() {
    	SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
		return formatter.format(java.util.Calendar.getInstance().getTime());
	}
    
    public static String getDateStr(String pattern) {
    	SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(java.util.Calendar.getInstance().getTime());
	}
    
	public static String getDateStr(String date,String pattern){
		// Parses the input with the full date-time pattern, then reformats it with the given
		// pattern; input in any other shape throws.
		return getDate(getDate(date),pattern);
	}
	
	public static String getDate(Date date,String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat();
    	formatter.applyPattern(pattern);
    	return formatter.format(date);
	}
	
	public static Date getDate(String string,String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern(pattern);
		try {
			return dateFormat.parse(string);
		} 
		catch (ParseException e) {
			// Parse failures become unchecked exceptions, so callers need not declare
			// ParseException but must expect a RuntimeException on bad input.
			throw new RuntimeException("时间转换错误!",e);
		}
	}
	
	public static String getDate(Date date) {
    	SimpleDateFormat formatter = new SimpleDateFormat();
    	formatter.applyPattern(dateTimePattern);
    	return formatter.format(date);
	}

	public static Date getDate(String string) {
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern(dateTimePattern);
		try {
			return dateFormat.parse(string);
		} 
		catch (ParseException e) {
			throw new RuntimeException("时间转换错误!",e);
		}
	}
	/**
	 * 得到当前的时间 格式：yyyy-MM-dd HH:mm:ss
	 * */
	public static String getCurrentDate(){
		return getCurrentDate(new Date(),dateTimePattern);
	}
	public static String getCurrentDate(Date date){
		return getCurrentDate(date,dateTimePattern);
	}
	/**
	 * 得到当前的时间的 unix 时间戳
	 * */
	public static long getCurrentEpochDate(){
		Date date = new Date();
		return date.getTime() / 1000;
	}
	/**
	 * 得到指定日期字符串相应的毫秒时间戳
	 * */
	public static long getEpochDateFromStr(String date){
		// Unlike the other epoch helpers, returns milliseconds rather than seconds.
		return getDate(date).getTime();
	}
	
	public static long getEpochDateFromStr(String date, String pattern){
		return getDate(date, pattern).getTime();
	}
	
	public static String getCurrentDate(Date date,String pattern){
		SimpleDateFormat formatter = new SimpleDateFormat();
		
		formatter.applyPattern(pattern);
		
		return formatter.format(date);
	}
	/**
	 *  获取指定时区今天的开始时间的秒数!
	 * */
	public static long getEpochAfter(int timeZone){
		String tz = "";
		if(timeZone >= 0) {
			tz = String.format("+%d", timeZone);
		} else {
			tz = String.format("%d", timeZone);
		}
		
		TimeZone timeZone2 = TimeZone.getTimeZone("GMT" + tz);
		
		// Starts from the current instant in the requested zone and clears the time fields,
		// yielding that zone's 00:00:00.000 today; e.g. with offset 8 at 02:00 UTC, local time is
		// 10:00, so the start is 16:00 UTC of the previous day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZone2);
		calendar.setTimeInMillis(new Date().getTime());
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis() / 1000;
	}
	/**
	 *  获取指定时区今天的结束时间的秒数!
	 * */
	public static long getEpochBefore(int timeZone){
		String tz = "";
		if(timeZone >= 0) {
			tz = String.format("+%d", timeZone);
		} else {
			tz = String.format("%d", timeZone);
		}
		
		TimeZone timeZone2 = TimeZone.getTimeZone("GMT" + tz);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZone2);
		calendar.setTimeInMillis(new Date().getTime());
		
		// Sets 23:59:59.999 of today in that zone; dividing by 1000 drops the milliseconds, so the
		// end bound is the last whole second of the day.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		
		return calendar.getTimeInMillis() / 1000;
	}
	
	//获取指定格式时间
	public static String getTimeStr(Context context, long epochDay,int timeZone){
		TimeZone timeZone2;
		//获取指定时区
		if(timeZone > 0){
			timeZone2=TimeZone.getTimeZone("GMT+"+timeZone);
		}else{
			timeZone2=TimeZone.getTimeZone("GMT"+timeZone);	
		}
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeZone(timeZone2);
		calendar.setTimeInMillis(epochDay*1000);
		String minute="";
		int minuteInt=calendar.get(Calendar.MINUTE);
		// Minutes are padded to two digits but hours are not, e.g. 9:05 in 24-hour mode.
		if(minuteInt<10){
			minute="0"+minuteInt;
		}else{
			minute=""+minuteInt;
		}
		String builder="";
		if(!android.text.format.DateFormat.is24HourFormat(context)){
			// In 12-hour mode Calendar.HOUR is 0 at noon and midnight, so 0 is shown as 12, and
			// HOUR_OF_DAY picks the suffix: 13:05 becomes 1:05pm and 00:30 becomes 12:30am.
			int hour=calendar.get(Calendar.HOUR);
			hour=hour==0?12:hour;
			int afterOrbefore = calendar.get(Calendar.HOUR_OF_DAY);
			if(afterOrbefore >= 12) {
				builder=hour+":"+minute+"pm";
			} else {
				builder=hour+":"+minute+"am";
			}
		}else{
			int hour=calendar.get(Calendar.HOUR_OF_DAY);
			builder=hour+":"+minute;
		}
		return builder;
	}
	
	//判断是否是今天
	public static boolean isToday(long getEpochDate,int timeZone){
		//获取指定时区今天的开始时间的秒数!
		long todayStart=getEpochAfter(timeZone);
		//获取指定时区今天的结束时间的秒数!
		long todayEnd=getEpochBefore(timeZone);
		// Both bounds are inclusive and in seconds, matching getEpochAfter(int) and
		// getEpochBefore(int).
		if(getEpochDate>=todayStart&&getEpochDate<=todayEnd){
			return true;
		}
		return false;
	}
	
	//判断是否是明天
	public static boolean isTomorrow(long getEpochDate,int timeZone){
		//获取指定时区今天的开始时间的秒数!
		long todayStart=getEpochAfter(timeZone);
		//获取指定时区今天的结束时间的秒数!
		long todayEnd=getEpochBefore(timeZone);
		// One day in seconds, since the bounds are epoch seconds; shifting both ends by it gives
		// tomorrow's window.
		long timesMillis=(24*60*60);
		todayStart=todayStart+timesMillis;
		todayEnd=todayEnd+timesMillis;
		if(getEpochDate>=todayStart&&getEpochDate<=todayEnd){
			return true;
		}
		return false;
	}
	
	//判断是否是后天
	public static boolean isTheDayAfterTomorrow(long getEpochDate,int timeZone){
		//获取指定时区今天的开始时间的秒数!
		long todayStart=getEpochAfter(timeZone);
		//获取指定时区今天的结束时间的秒数!
		long todayEnd=getEpochBefore(timeZone);
		long timesMillis=(24*60*60);
		// Two days ahead: today's bounds moved by 172800 seconds.
		todayStart=(2*timesMillis)+todayStart;
		todayEnd=(2*timesMillis)+todayEnd;
		if(getEpochDate>=todayStart&&getEpochDate<=todayEnd){
			return true;
		}
		return false;
	}
	
	//根据当地语言获取当天周几
	public static String getTodayWeek(Context context){
		String todayWeek = null;
		Time time = new Time();
		time.setToNow();
		// Time.weekDay counts from 0 for Sunday, matching the codes getDayofWeek expects.
		int dayOfWeek = time.weekDay;
		todayWeek = getDayofWeek(context, dayOfWeek);
		return todayWeek;
	}
	
	//根据当地语言获取指定的周几
	public static String getDayofWeek(Context context, int code){
		String week;
		switch (code) {
		case 0:
			week = context.getString(R.string.sunday);
			break;
		case 1:
			week = context.getString(R.string.monday);
			break;
		case 2:
			week = context.getString(R.string.tuesday);
			break;
		case 3:
			week = context.getString(R.string.wednesday);
			break;
		case 4:
			week = context.getString(R.string.thursday);
			break;
		case 5:
			week = context.getString(R.string.friday);
			break;
		case 6:
			week = context.getString(R.string.saturday);
			break;
		// Codes outside 0..6 fall back to Sunday rather than failing.
		default:
			week = context.getString(R.string.sunday);
			break;
		}
		return week;
	}
	
}
