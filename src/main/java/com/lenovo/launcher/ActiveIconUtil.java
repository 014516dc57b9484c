/*
 * Picks the view a launcher shortcut shows as a live icon. getActiveIconView tries, in order, the
 * built-in clock and calendar views, a built-in view for one particular activity class, and then a
 * layout named active_icon loaded from the target app's own package. If all of these fail, it
 * falls back to a plain ImageView holding the cached icon. The isShowActiveIcon overloads decide
 * beforehand whether a live icon is used at all, which mostly requires the default theme.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.launcher.activeicon.ActiveIconApps;
import com.lenovo.launcher.activeicon.CalendarIcon;
import com.lenovo.launcher.activeicon.ClockIcon;
import com.lenovo.launcher.activeicon.OneClearIcon;
import com.lenovo.launcher.customui.Debug;

public class ActiveIconUtil {
    public static final String ACTIVE_ICON_ACTION = "android.intent.category.ACTIVE_ICON";

    private static final String TAG = "InflateActiveIconUtil";
    
    /**
     * info must carry an intent with a component, because that component is read for the fallback
     * package name, the class-name check and the fallback icon.
     */
    public static View getActiveIconView(Context context, String activeIconAppPackageName,ShortcutInfo info, IconCache iconCache) {
        if (activeIconAppPackageName == null) {
            Log.e(TAG, "activeIconAppPackageName = null");
        }
        
        // A null package name is logged above, then replaced here by the package of the shortcut's
        // target component.
        if (activeIconAppPackageName == null)
            activeIconAppPackageName = info.getIntent().getComponent().getPackageName();
        
        View view = null;
        if (isClockApp(activeIconAppPackageName)) {
        	view = new ClockIcon(context);
        }else  if (isCalendarApp(activeIconAppPackageName)) {
        	view = new CalendarIcon(context);
        }else if (isOneClearApp(info.getIntent().getComponent().getClassName())){
        	view = new OneClearIcon(context);
        }else{
        	Context activeIconAppContext = null;
        	try {
        		// A missing package leaves the context null and goes straight to the ImageView
        		// fallback below.
        		activeIconAppContext = getActiveIconAppContext(context.getApplicationContext(), activeIconAppPackageName);
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        		Debug.saveActiveIconLog("NameNotFoundException");
        	}
        	
        	if (activeIconAppContext != null) {
        		try {
        			Resources res = activeIconAppContext.getResources();
        			LayoutInflater inflater = LayoutInflater.from(activeIconAppContext);
        			// getIdentifier returns 0 when the package has no such layout; inflating id 0
        			// throws, and the catch turns that into the fallback.
        			view = inflater.inflate(getId(activeIconAppPackageName, res, "layout", "active_icon"),null);
        		} catch (Exception e) {
        			view = null;
        			e.printStackTrace();
        		}
        	}
        	
        	if(view==null){
        		Debug.saveActiveIconLog("getActiveIconView failure");
        		view=new ImageView(context.getApplicationContext());
        		Bitmap iconBitmap = info.getIcon(iconCache);
        		Drawable mdrawable = Utilities.createIconDrawable(iconBitmap);
        		((ImageView) view).setImageDrawable(mdrawable);
        	}
        }
        return view;
    }

    private static boolean isClockApp(String packageName) {
        boolean isClockApp = false;
        int len = ActiveIconApps.CLOCK_APP.length;
        for (int i = 0; i < len; i++) {
            // packageName is never null here, because getActiveIconView replaces a null value
            // before calling.
            if (packageName.equals(ActiveIconApps.CLOCK_APP[i])) {
                isClockApp = true;
                break;
            }
        }
        return isClockApp;
    }
    
    public static boolean isOneClearApp(String className) {
        boolean isOneClear = false;
        if(className.equals("com.lenovo.launcher.activeicon.OneClearActivity")){
        	isOneClear =true;
        }
        return isOneClear;
    }
    
    private static boolean isCalendarApp(String packageName) {
        boolean isCalendar = false;
        int len = ActiveIconApps.CALENDAR_APP.length;
        for (int i = 0; i < len; i++) {
            if (packageName.equals(ActiveIconApps.CALENDAR_APP[i])) {
                isCalendar = true;
                break;
            }
        }
        return isCalendar;
    }

    private static Context getActiveIconAppContext(Context context, String activeIconAppPackageName)
            throws PackageManager.NameNotFoundException {
        // Builds a context for the other package with its code included, so that custom view
        // classes named in its layout can be loaded.
        return context.createPackageContext(activeIconAppPackageName,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

    private static int getId(String activeIconAppPackageName, Resources resources, String resType,
            String resName) {
        return resources.getIdentifier(resName, resType, activeIconAppPackageName);
    }
    
    public static boolean isShowActiveIcon(AppInfo info,Context context) {

		Boolean isDefaultTheme = LauncherContext.isCurrentThemeIsDefaultTheme(context);

		if (info.isActiveIconApp()&& isDefaultTheme) {
			return true;

		} else {			
			return false;
		}
	}
	
	public static boolean isShowActiveIcon(ShortcutInfo shortcutInfo,Context context) {

		// The one-clear activity is treated as if the default theme were active, so it keeps its
		// live icon under any theme.
		Boolean isDefaultTheme = LauncherContext.isCurrentThemeIsDefaultTheme(context)
				||( shortcutInfo.intent.getComponent() != null&& isOneClearApp(shortcutInfo.intent.getComponent().getClassName()));

		if (shortcutInfo.isActiveIconApp()
				&& isDefaultTheme) {
			return true;

		} else {			
			return false;
		}
	}
}
