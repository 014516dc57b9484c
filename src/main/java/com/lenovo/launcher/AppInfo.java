/*
 * Models one launchable activity for the launcher. The main constructor takes the package and
 * component from a ResolveInfo and builds the launch intent, either a MAIN/LAUNCHER intent or an
 * ACTIVE_ICON one. It then reads install flags and first-install time from PackageManager and
 * fills the title and icon through IconCache. The public constructors chain to it and then call
 * loadT9Data and loadAppInfoData, which derive number lookup keys and a pinyin set from the title,
 * so the title must be set before either runs. mCreateLookupKey decides whether lookup keys are
 * built, loadT9DataForce turns it on later and rebuilds, and WeightComparator orders instances by
 * weight.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Represents an app.
 */
public class AppInfo extends ShowStringInfo {
	/**
	 * Title tokens from PinYin4J1.get, replaced whenever the number lookup keys are rebuilt.
	 */
	public ArrayList<PinYin4J1.Token> tokens;
    /**
     * Bit values combined into flags by initFlags; UPDATED_SYSTEM_APP_FLAG is only ever set
     * together with DOWNLOADED_FLAG.
     */
    static final int DOWNLOADED_FLAG = 1;
    private static final String TAG = "Launcher3.AppInfo";
    static final int UPDATED_SYSTEM_APP_FLAG = 2;
    public ArrayList<String> mPingYing;
    public HashSet<String> mCategoryLookupKeys; 
    public LinkedHashMap<Integer,String> mNumbersLookupKeys;
    
    public ComponentName componentName;
    public String packageName;
	public LinkedHashMap<Integer, Set<String>> pingYinSet;
	public Bitmap iconBitmap;

	private boolean mIsActiveIconApp;
	private boolean mCreateLookupKey;
    
    /**
     * Combination of DOWNLOADED_FLAG and UPDATED_SYSTEM_APP_FLAG.
     */
    int flags = 0;

    /**
     * Indicates the position in an ordered list.
     */
    int weight = Integer.MAX_VALUE;


    /**
     * Indicates the time when the app was first installed.
     */
    long firstInstallTime;

    /**
     * Leaves intent, component and lookup data unset; only itemType is assigned.
     */
    AppInfo() {
        itemType = 1;
    }

    /**
     * Lookup keys are not built here. When createLookupKey is false the key map starts empty, and
     * loadLookupKey treats an empty map like a missing one, so a later loadT9DataForce still
     * rebuilds it.
     */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
    		HashMap<Object, CharSequence> labelCache, boolean isActiveIconApp, boolean createLookupKey) {
    	packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        container = NO_ID;
        mIsActiveIconApp = isActiveIconApp;
        if(isActiveIconApp){
            updateActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        }
        else{
	        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK |
	                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        PackageInfo pi = null;
        // If the package is not found, flags and firstInstallTime keep their default 0
        // (initFirstInstallTime is never reached, so there is no current-time fallback) and the
        // icon check below is skipped.
        try {
            pi = pm.getPackageInfo(packageName, 0);
            flags = initFlags(pi);
            firstInstallTime = initFirstInstallTime(pi);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "PackageManager.getApplicationInfo failed for " + packageName);
        }

        // Sets the title before the STK override and the lookup-key building read it.
        iconCache.getTitleAndIcon(this, info, labelCache);
        if(pi!=null){
            iconCache.checkIcon(this, info, labelCache);
        }
	    // On these devices an STK app gets its title from SettingsValue. The new title is pushed
	    // into IconCache and replaces the labelCache entry keyed by componentName, so later
	    // lookups through that cache see it too. A null title is passed on as a single space.
	    if (SettingsValue.isStkApp(componentName.getPackageName()) && SettingsValue.isAMXDevice()) {  
	        String name=title==null?" ":title.toString();
	        String t = SettingsValue.getStkAppName(name == null ? "" : name);
	        iconCache.forceSetTitle(intent, t);
		    if (labelCache != null) {
		        labelCache.remove(componentName);
		        labelCache.put(componentName, t);
		    }
		    title = t;
		    Log.i("dooba", "-----new AppInfo---getTitle--for AMX--" + t);
	    }
	        
        mCreateLookupKey = createLookupKey;
    	if(!createLookupKey){
    		mNumbersLookupKeys1 = new LinkedHashMap<Integer,Set<Pair<Integer,String>>>();
    	}

    }
    
    /**
     * The copy shares componentName but gets its own Intent; title is converted to a String, so it
     * must not be null. Lookup keys, pinyin data and the icon bitmap are not copied.
     */
    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        title = info.title.toString();
        intent = new Intent(info.intent);
        flags = info.flags;
        firstInstallTime = info.firstInstallTime;
    }
    
    @Override
	protected Intent getIntent() {
    	return intent;
	}

    /**
     * Always asks for lookup keys (createLookupKey true) and builds them only after the chained
     * constructor has set the title.
     */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
    		HashMap<Object, CharSequence> labelCache) {
    	this(pm, info, iconCache, labelCache, false, true);
    	loadT9Data();
    	loadAppInfoData();
    }
    
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
    		HashMap<Object, CharSequence> labelCache, boolean isActiveIconApp) {
    	this(pm, info, iconCache, labelCache, isActiveIconApp, true);   
    	loadT9Data();
    	loadAppInfoData();
    }
    
    /**
     * Setting the flag and emptying the map makes loadLookupKey rebuild the keys from the current
     * title, for objects built without keys or whose title changed.
     */
    public void loadT9DataForce(){
    	mCreateLookupKey = true;
        mNumbersLookupKeys1 = new LinkedHashMap<Integer,Set<Pair<Integer,String>>>();
    	loadT9Data();
    	loadAppInfoData();
    }
    
    public void loadPingYinSet(final AppInfo appinfo){
		String label = Utilities.trimString(appinfo.title);
		pingYinSet = new PinYin4J1().getPinyin(label, true);

    }
    
    public void loadT9Data(){
    	if(mCreateLookupKey){
    		loadLookupKey();
    	}
    }
    
    public void loadAppInfoData(){
		loadPingYinSet(this);
    }
    
    public boolean isActiveIconApp() {
		return mIsActiveIconApp;
	}
    
    /**
     * Active-icon variant of setActivity: it uses the ACTIVE_ICON action string plus the DEFAULT
     * category instead of MAIN/LAUNCHER, and sets the same item type.
     */
    final void updateActivity(ComponentName component, int launchFlags) {
        intent = new Intent("android.intent.category.ACTIVE_ICON");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setComponent(component);
        intent.setFlags(launchFlags);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /**
     * Example: a downloaded app without FLAG_SYSTEM gives 1. FLAG_UPDATED_SYSTEM_APP is only
     * checked when FLAG_SYSTEM is clear, so the result is 0, 1 or 3, and null package info gives
     * 0.
     */
    public static int initFlags(PackageInfo pi) {
        int flags = 0;
        if (pi != null) {
            int appFlags = pi.applicationInfo.flags;
            if ((appFlags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                flags |= DOWNLOADED_FLAG;

                if ((appFlags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    flags |= UPDATED_SYSTEM_APP_FLAG;
                }
            }
        }
        return flags;
    }

    /**
     * Null package info falls back to the current time in milliseconds.
     */
    public static long initFirstInstallTime(PackageInfo pi) {
        return pi == null ? System.currentTimeMillis() : pi.firstInstallTime;
    }
    
    final void setActivity(ComponentName component, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(launchFlags);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }



    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title.toString()
                + " id=" + this.id
                + " type=" + this.itemType
                + " container=" + this.container
                + " screen=" + this.screenId
                + " cellX=" + this.cellX
                + " cellY=" + this.cellY
                + " spanX=" + this.spanX
                + " spanY=" + this.spanY
                + " dropPos=" + this.dropPos
                + ")";
    }

    /**
     * Writes one size line, then one line per app, through Debug.saveLauncherModelLog.
     */
    public static void dumpApplicationInfoList(String label, ArrayList<AppInfo> list) {
        Debug.saveLauncherModelLog(label + " size=" + list.size());
        for (AppInfo info: list) {
        	Debug.saveLauncherModelLog("   title=\"" + info.title
                    + "\" iconBitmap="
                    + info.iconBitmap + " firstInstallTime="
                    + info.firstInstallTime);
        }
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }
	
    public LinkedHashMap<Integer,Set<Pair<Integer,String>>>mNumbersLookupKeys1 ;
	/**
	 * Sorts ascending by weight. It compares instead of subtracting, so the default
	 * Integer.MAX_VALUE cannot overflow and unweighted apps sort last.
	 */
	class WeightComparator implements Comparator<AppInfo>{
		@Override
		public int compare(AppInfo o1, AppInfo o2) {
			
			return o1.weight > o2.weight? 1:o1.weight < o2.weight? -1:0;
		}
	}
    /**
     * Builds keys only once: a non-empty map is kept as it is, and a null title is treated as a
     * single space.
     */
    public void loadLookupKey(){
    	if(mNumbersLookupKeys1 == null || mNumbersLookupKeys1.isEmpty()) {
    		String s=title==null?" ":title.toString();
		tokens = new PinYin4J1().get(s);
    	mNumbersLookupKeys1 = new PinYin4J1().getNumberLookupKeys(s, tokens);
	}
    }
    
    /**
     * Rebuilds the number lookup keys even if they were already loaded.
    */
    public void loadLookupKeyForFind(){
    	mNumbersLookupKeys1 = new LinkedHashMap<Integer,Set<Pair<Integer,String>>>();
    	String s=title==null?" ":title.toString();
    	tokens = new PinYin4J1().get(s);
    	mNumbersLookupKeys1 = new PinYin4J1().getNumberLookupKeys(s, tokens);
    }

}
