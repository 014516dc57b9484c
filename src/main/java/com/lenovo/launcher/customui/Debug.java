/*
 * Static logging helpers that send every message to the Android log under the single tag
 * LeLauncher, putting a category name at the start of the message text instead of using separate
 * tags. Most category methods are guarded by compile-time flags derived from one master switch.
 * printStack and printShortMotionEvent build text dumps of call stacks and touch events. The
 * nested R5 and R2 classes echo objects at info level. The only mutable state is an output stream
 * and file, which closeOutPut closes and clears.
 */
package com.lenovo.launcher.customui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

public class Debug {
	/**
	 * Each category flag below is this switch ANDed with true, so setting it to false silences
	 * every guarded category at once. Because the flags are compile-time constants, a false flag
	 * lets the compiler drop the guarded log calls.
	 */
	private static final boolean MAIN_DEBUG_SWITCH = true;
	private static final boolean LAUNCHER_PROVIDER_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean LAUNCHER_SENSOR_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean LAUNCHER_RECOMMEND_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean LAUNCHER_BG_CLIP_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean LAUNCHER_MODEL_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean FOLDER_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean ACTIVE_ICON_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean NOTIFICATION_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean APPS_CONFIG_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean DOOBA_DEBUG = MAIN_DEBUG_SWITCH & true;
	public static final boolean NETWORK_DEBUG = MAIN_DEBUG_SWITCH & true;
	private static final boolean SAVE_LOG_DEBUG = false;
	public static final boolean DEBUG_TOUCH = false;
	
	/**
	 * These category names are written into the message text and are not used as log tags; every
	 * call logs under TAG_LAUNCHER.
	 */
	private static final String LAUNCHER_RECOMMEND_TAG = "recommend";
	private static final String LAUNCHER_BG_CLIP_TAG = "bgclip";
	private static final String LAUNCHER_PROVIDER_TAG = "Launcher.LauncherProvider";
	private static final String LAUNCHER_SENSOR_TAG = "Sensor";
	private static final String LAUNCHER_MODEL_TAG = "Launcher.Model";
	private static final String FOLDER_TAG = "Folder";
	private static final String SCREENMNG_TAG = "ScreenMng";
	private static final String ACTIVE_ICON_TAG = "ActiveIcon";
	private static final String NOTIFICATION_TAG = "Notification";
	private static final String APPS_CONFIG_TAG = "apps_config";
	private static final String DOOBA_TAG = "dooba";
	public static final String TOUCH_TAG = "touch";
	public static final String TAG_LAUNCHER = "LeLauncher";
	
	private static final String XINGNENG_TAG = "xingneng";
	
	private static FileOutputStream mOutputStream;
	private static File mSaveFile;
	
	/**
	 * Logs at the platform's "what a terrible failure" level and returns Log.wtf's result, the
	 * number of bytes written.
	 */
	public static final int wtf(String message, Throwable throwable){
		return Log.wtf(TAG_LAUNCHER, message,throwable);
	}
	
	/**
	 * Only the throwable's toString (class and message) is logged, not its stack trace, and
	 * throwable must be non-null because toString is called on it.
	 */
	public static final int printException(String message, Throwable throwable){
		return Log.e(TAG_LAUNCHER, message + " The exception catched is : " + throwable.toString());
	}
	
	/**
	 * Logs a call stack starting at frame index 3, skipping the innermost frames. The break after
	 * index 20 caps the dump at 19 frames (indices 3 to 21), and the trace needs at least four
	 * frames or st[3] throws.
	 */
	public static final void printStack() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		StringBuffer print = new StringBuffer();
		print.append("Call ").append(st[3].getMethodName()).append(":\n");
		for (int i = 3; i < st.length; i++) {
			print.append("          at ").append(st[i].toString()).append("\n");
			if (i > 20)
				break;
		}
		Log.d(TAG_LAUNCHER, print.toString());
	}	
	
	private Debug(){
	}
	
	public static final void saveLog(String text, Context context){
	}
	
	/**
	 * Closes the stream and forgets both fields. A failing close is swallowed, and because the
	 * nulling comes after close, the fields then keep their old values. A second call with a null
	 * stream does nothing.
	 */
	public static final void closeOutPut(){
		if(mOutputStream != null){
			try {
				mOutputStream.close();
				mOutputStream = null;
				mSaveFile = null;
			} catch (Exception e) {
			}
		}
	}

	public static final void saveDoobaLog(String message){
		if(DOOBA_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(DOOBA_TAG).append("  ").
					append(message).toString());
		}
	}
	
	/**
	 * When dooba debugging is on, dumps the current call stack through printStack.
	 */
	public static final void saveDoobaTrace(String message){
		if(DOOBA_DEBUG){
			printStack();
		}
	}
	
	public static final void saveAppsConfigLog(String message){
		if(APPS_CONFIG_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(APPS_CONFIG_TAG).append("  ").
					append(message).toString());
		}
	}
	
	public static final void saveLauncherModelLog(String message){
		if(LAUNCHER_MODEL_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(LAUNCHER_MODEL_TAG).append("  ").
					append(message).toString());
		}
	}
	
	/**
	 * Logs at warning level with the throwable's stack trace attached.
	 */
	public static final void saveLauncherModelWarning(String message, Throwable e){
		if(LAUNCHER_MODEL_DEBUG){
			Log.w(TAG_LAUNCHER, new StringBuffer(LAUNCHER_MODEL_TAG).append("  ").append(message).toString(), e);
		}	
	}
	
	public static final void saveLauncherProviderLog(String message){
		if(LAUNCHER_PROVIDER_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(LAUNCHER_PROVIDER_TAG).append("  ").
					append(message).toString());
		}
	}
	
	/**
	 * The tag argument becomes the message text after the provider category, logged at error level
	 * with e's stack trace.
	 */
	public static final void saveLauncherProviderError(String tag,Throwable e){
		if(LAUNCHER_PROVIDER_DEBUG){
			Log.e(TAG_LAUNCHER, new StringBuffer(LAUNCHER_PROVIDER_TAG).append("  ").
					append(tag).toString(),e);
		}
	}
	
	/**
	 * Recommend, sensor, background-clip and notification logs pad the category with four spaces;
	 * the other categories use two.
	 */
	public static final void saveLauncherRecommendLog(String message){
		if(LAUNCHER_RECOMMEND_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(LAUNCHER_RECOMMEND_TAG).append("    ").
					append(message).toString());
		}
	}
	
	public static final void saveFolerLog(String message){
		if(FOLDER_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(FOLDER_TAG).append("  ").
					append(message).toString());
		}
	}
	
	/**
	 * No flag guards this method, so it logs even when MAIN_DEBUG_SWITCH is false.
	 */
	public static final void saveScreenMngLog(String message){
		Log.d(TAG_LAUNCHER, new StringBuffer(SCREENMNG_TAG).append("  ").
				append(message).toString());
	}
	
	public static final void saveActiveIconLog(String message){
		if(ACTIVE_ICON_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(ACTIVE_ICON_TAG).append("  ").
					append(message).toString());
		}
	}
	
	public static final void saveLauncherSensorLog(String message){
		if(LAUNCHER_SENSOR_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(LAUNCHER_SENSOR_TAG).append("    ").
					append(message).toString());
		}
	}
	
	public static final void saveBgClipLog(String message){
		if(LAUNCHER_BG_CLIP_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(LAUNCHER_BG_CLIP_TAG).append("    ").
					append(message).toString());
		}
	}
	
	public static final void saveNotificationLog(String message){
		if(NOTIFICATION_DEBUG){
			Log.d(TAG_LAUNCHER, new StringBuffer(NOTIFICATION_TAG).append("    ").
					append(message).toString());
		}
	}

	/**
	 * Builds a one-line summary of the action plus each pointer's id and coordinates, or returns
	 * null for a null event. For one pointer down at (10.0, 20.0) it reads like MotionEvent {
	 * action=ACTION_DOWN, id[0]=0, x[0]=10.0, y[0]=20.0 }.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static final String printShortMotionEvent(MotionEvent event) {
    	String result = null;
    	if(event != null){
    		StringBuilder msg = new StringBuilder();
    		// MotionEvent.actionToString exists only from KitKat on, so older releases omit the
    		// action prefix and the text starts with ", id[0]=" and ends with " }".
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Version.SDK.KITKAT
				msg.append("MotionEvent { action=").append(MotionEvent.actionToString(event.getAction()));
			}

	        final int pointerCount = event.getPointerCount();
	        for (int i = 0; i < pointerCount; i++) {
	        	msg.append(", id[").append(i).append("]=").append(event.getPointerId(i));
	        	msg.append(", x[").append(i).append("]=").append(event.getX(i));
	        	msg.append(", y[").append(i).append("]=").append(event.getY(i));
	        }
	        msg.append(" }");
	        result = msg.toString();
    	}
        
        return result;
    }
	
	/**
	 * Info-level echo helper: the literal R5 prefixes the message and a trailing newline is
	 * appended. echo must be non-null.
	 */
	public static class R5{
		static final String TAG = "R5";
		public static final void echo(Object echo){
			Log.i(TAG_LAUNCHER, new StringBuilder("R5").append("   ").append(echo.toString()).append("\n").toString());
		}
	}

	/**
	 * Same as R5, but prefixed with R2 and four spaces.
	 */
	public static class R2{
		static final String TAG = "R2";
		public static final void echo(Object echo){
			Log.i(TAG_LAUNCHER, new StringBuilder("R2").append("    ").append(echo.toString()).append("\n").toString());
		}
	}
}
