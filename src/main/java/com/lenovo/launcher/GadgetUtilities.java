/*
 * Recognises the launcher's own built-in widgets, fixes their cell spans for the current grid, and
 * builds the weather widget view chosen by theme. fetchView first sets the spans, then picks a
 * view from the theme id or, failing that, from whether weatherconfig.xml exists in a
 * density-specific theme folder. getThemeResourceDir writes the static mDataPath as a side effect,
 * and fetchView calls it before reading that field.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GadgetUtilities {
    public static final String TAG = "TimeWeather";
    public static String mPath;
    public static String mDataPath;
    public static final String TOGGLE_WIDGET = "com.lenovo.launcher.toggle.widget.ToggleWidgetView";
    public static final String OLD_MAGIC_WEATHER = "com.lenovo.laweather.activity.LenovoWeatherWidget";
    public static final String DEFAULT_WEATHER_WIDGET = "com.lenovo.laweather.activity.WeatherWidgetDefaultView";
    
	/**
	 * Classes counted as built-in widgets; OLD_MAGIC_WEATHER is not in the list, so isGadget
	 * returns false for it.
	 */
	public static final List<String> sLauncherLeosWidgets = new ArrayList<String>();
	
	static {
	    sLauncherLeosWidgets.add(TOGGLE_WIDGET);
	    sLauncherLeosWidgets.add(DEFAULT_WEATHER_WIDGET); 
	}
	
	/**
	 * True only when the component belongs to the launcher package and its class is in the list
	 * above; null gives false.
	 */
	public static boolean isGadget(ComponentName compo) {
       
        if (compo == null) {
            return false;
        }
        
        String pkgName = compo.getPackageName();
        String cls = compo.getClassName();
        if( pkgName.equals(SettingsValue.LAUNCHER_PACKAGE)) {
            return sLauncherLeosWidgets.contains(cls);
        }
        return false;
    }
	
	/**
	 * Spans depend only on the grid: 4 columns by 5 rows gives 4 by 2, 4 by 6 gives 4 by 3, 5 by 6
	 * gives 5 by 3, and any other grid leaves info untouched. The view is returned as passed, so a
	 * null view is fine when only the spans are wanted.
	 */
	public static View resetSpanView(View view, LenovoWidgetViewInfo info) {
        LauncherAppState app = LauncherAppState.getInstance();
       
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        if (grid.numColumns == 4 && grid.numRows == 5) { //to define the span here(4*2 or 5*2)
            info.spanX = 4;
            info.spanY = 2;  
            info.minSpanX=4;
            info.minSpanY=2;
        } else if (grid.numColumns == 4 && grid.numRows == 6) {
            info.spanX = 4;
            info.spanY = 3;  
            info.minSpanX=4;
            info.minSpanY=3;
        } else if (grid.numColumns == 5 && grid.numRows == 6) {
            info.spanX = 5;
            info.spanY = 3;
            info.minSpanX=5;
            info.minSpanY=3;
        }
        return view;
    }
	
    public static View fetchView(Context context, LenovoWidgetViewInfo info) {
        // Called with no view just to set the spans on info; each branch below also passes its new
        // view through the same method.
        resetSpanView(null, info);
        String cls = info.componentName.getClassName();
        View view = null;
        int currentTheme = SettingsValue.getThemeId(context);
        // Only the default weather widget class passes this test, so every other class, the toggle
        // widget included, gets a null view.
        if (!TOGGLE_WIDGET.equals(cls) && DEFAULT_WEATHER_WIDGET.equals(cls)) {
        	// These theme ids get the hot-move weather view
        	if (currentTheme == 1192 || currentTheme == 1259 ||
        			currentTheme == 10000 || currentTheme == 10001) {
				Log.e(TAG,"fetchview HOT_MOVE theme");
				view = resetSpanView(new WeatherHotMoveView(context), info);
			} else {
				// This call also sets mDataPath, which the second lookup below reads.
				mPath = getThemeResourceDir(context);
				File f = new File(mPath, "weatherconfig.xml");
				// Lookup order: the app's files directory, then the path under /data/data built
				// from the package name, then the plain long-click view if neither holds the file.
				if (f.exists()) {
					Log.e(TAG,"fetchview other in dirPath");					
					view = resetSpanView(new WeatherThemeLongClickView(context), info);
				} else {
					File file = new File(mDataPath, "weatherconfig.xml");
					if (file.exists()) {
						Log.e(TAG,"fetchview other in dataPath");
						view = resetSpanView(new WeatherThemeLongClickView(context), info);
					} else {
						Log.e(TAG,"fetchview weatherconfig.xml not found, return WeatherWidgetDefaultView");
						view = resetSpanView(new WeatherLongClickView(context), info);
					}
				}
			}
        }
        return view;
    }

    public static String Path_hdpi = "drawable-hdpi";
    public static String Path_xhdpi = "drawable-xhdpi";
    public static String Path_xxhdpi = "drawable-xxhdpi";
    public static String Path_xxxhdpi = "drawable-xxxhdpi";
    
    public static String getThemeResourceDir(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        String dirPath = null;
        // Density buckets: up to 1.5 uses hdpi, up to 2.0 xhdpi, up to 3.0 xxhdpi, and above that
        // xxxhdpi; for example 2.625 lands in xxhdpi. The returned path and mDataPath use the same
        // folder name.
        if (density <= 1.5f) {
            dirPath = context.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_hdpi;
            mDataPath = "/data/data/"+context.getPackageName()+"/themefolder/res/"+Path_hdpi;
        } else if (density > 1.5f && density <= 2.0f) {
            dirPath = context.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xhdpi;
            mDataPath = "/data/data/"+context.getPackageName()+"/themefolder/res/"+Path_xhdpi;
        } else if (density > 2.0f && density <= 3.0) {
            dirPath = context.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxhdpi;
            mDataPath = "/data/data/"+context.getPackageName()+"/themefolder/res/"+Path_xxhdpi;
        } else if (density > 3.0f) {
            dirPath = context.getApplicationContext().getFilesDir()+"/themefolder/res/"+Path_xxxhdpi;
            mDataPath = "/data/data/"+context.getPackageName()+"/themefolder/res/"+Path_xxxhdpi;
        }
        return dirPath;
    }

}
