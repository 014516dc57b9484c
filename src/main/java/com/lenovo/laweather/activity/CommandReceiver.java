/*
 * Static helpers that open the calendar or clock app from any context. Each helper tries a chain
 * of explicit launcher components. It starts each through the application context with
 * FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires. If startActivity throws, for
 * example because that component is not installed, the catch block tries the next option. The
 * clock chain ends with two generic actions. The last failure in each chain stops without a
 * further fallback.
 */
package com.lenovo.laweather.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.Log;

public class CommandReceiver {
	/**
	 * Log tag shared by both helpers; the fields are public static and not final, so any caller
	 * can reassign them.
	 */
	public static String TAG = "LenovoWeather";
    public static String ACTION_SHOW_ALARMS="android.intent.action.SHOW_ALARMS";
    public static String ACTION_SHOW_CALENDAR="com.lenovo.acwea.action.launchCalendar";
	public static String ACTION_SHOW_DESKCLOCK="com.lenovo.weather.action.launchDeskclock";

    /**
     * Tries four calendar components in a fixed order and stops at the first one that starts; an
     * exception from each attempt moves on to the next.
     */
    public static void startCalendar(Context context){
    	Log.d(TAG,"For calendar");
    	try {
    		//调用LAUNCHER去启动Activity
    		Intent intent = new Intent();
    		intent.setComponent(new ComponentName("com.lenovo.calendar", "com.lenovo.calendar.AllInOneActivity"));
			intent.setAction(Intent.ACTION_MAIN); 
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the application context start an activity. RESET_TASK_IF_NEEDED makes
			// a calendar task that is already running come up as it would from the launcher.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
    		try {
        		//调用LAUNCHER去启动Activity
        		Intent intent = new Intent();
        		intent.setComponent(new ComponentName("com.lenovo.android.calendar", "com.lenovo.android.calendar.AllInOneActivity"));
    			intent.setAction(Intent.ACTION_MAIN); 
    			intent.addCategory(Intent.CATEGORY_LAUNCHER);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    			context.getApplicationContext().startActivity(intent);
    		} catch (Exception e1) {

    		    try {
                    //调用LAUNCHER去启动Activity
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.lenovo.app.Calendar", "com.lenovo.app.Calendar.MonthActivityNew"));
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.getApplicationContext().startActivity(intent);
                } catch (Exception e2) {
                    // Last calendar fallback; if it also fails, the exception is dropped and
                    // nothing is shown or logged.
                    try {
                        //调用LAUNCHER去启动Activity
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.getApplicationContext().startActivity(intent);                 
                    } catch (Exception e3) {
                        
                    }
                }
    		}
    	}
    }
    
	/**
	 * Tries three explicit clock components, then the SHOW_ALARMS action, then
	 * AlarmClock.ACTION_SET_ALARM. Each failure logs a numbered message, 0 to 4, that shows how
	 * far the chain got.
	 */
	public static void startDeskClock(Context context) {
    	Log.d(TAG,"WeatherHotMoveView For Alarm");
    	try {
    		//调用LAUNCHER去启动Activity
    		Intent intentClock = new Intent();
    		intentClock.setComponent(new ComponentName("com.lenovo.deskclock", "com.lenovo.deskclock.DeskClock"));
			intentClock.setAction(Intent.ACTION_MAIN); 
			intentClock.addCategory(Intent.CATEGORY_LAUNCHER);
			intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.getApplicationContext().startActivity(intentClock);
		} catch (Exception e) {
			Log.d(TAG,"WeatherHotMoveView Exception For Alarm 0");
    		try {
        		//调用LAUNCHER去启动Activity
        		Intent intentClock = new Intent();
	    		intentClock.setComponent(new ComponentName("com.lenovo.deskclock", "com.lenovo.clock.Clock"));
				intentClock.setAction(Intent.ACTION_MAIN); 
				intentClock.addCategory(Intent.CATEGORY_LAUNCHER);
				intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.getApplicationContext().startActivity(intentClock);
    		} catch (Exception e1) {
    			Log.d(TAG,"WeatherHotMoveView Exception For Alarm 1");
        		try {
            		//调用LAUNCHER去启动Activity
            		Intent intentClock = new Intent();
    	    		intentClock.setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
    				intentClock.setAction(Intent.ACTION_MAIN); 
    				intentClock.addCategory(Intent.CATEGORY_LAUNCHER);
    				intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    				context.getApplicationContext().startActivity(intentClock);
        		} catch (Exception e2) {
        			Log.d(TAG,"WeatherHotMoveView Exception For Alarm 2");
            		try {
                		//调用LAUNCHER去启动Activity
                		Intent intentClock = new Intent();
                		// Unlike the earlier steps, this one uses an implicit action with no
                		// component or launcher category, so any app that handles SHOW_ALARMS can
                		// answer it.
                		intentClock.setAction(ACTION_SHOW_ALARMS); 
        				intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        				context.getApplicationContext().startActivity(intentClock);
            		} catch (Exception e3) {
            			Log.d(TAG,"WeatherHotMoveView Exception For Alarm 3");
                		try {
                    		//调用LAUNCHER去启动Activity
                    		Intent intentClock = new Intent();
                    		intentClock.setAction(AlarmClock.ACTION_SET_ALARM);
            				intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            				context.getApplicationContext().startActivity(intentClock);
                		} catch (Exception e4) {
                			Log.d(TAG,"WeatherHotMoveView Exception For Alarm 4");        				
                		}
            		}        			
        		}
    		}
    	}
    }
}
