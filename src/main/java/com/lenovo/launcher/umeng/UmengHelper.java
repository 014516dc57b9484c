/*
 * Records launcher usage and reports it as events through Reaper.processReaper. Public calls post
 * messages to ExtractHandler, which runs on its own HandlerThread. That handler counts app
 * launches per package and class in the SQLite table "umeng_common_app" and reports the ten most
 * used apps once a week. It then reports the home screen layout, and it runs a one-time request to
 * report all apps. A private SharedPreferences file holds the one-time flags and the time of the
 * last weekly report, and doFirstCheck seeds that time on first run.
 */
package com.lenovo.launcher.umeng;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lenovo.launcher.ActiveIconView;
import com.lenovo.launcher.BubbleTextView;
import com.lenovo.launcher.CellLayout;
import com.lenovo.launcher.FolderInfo;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.ShortcutAndWidgetContainer;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.Workspace;
import com.lenovo.launcher.XFolderIcon;
import com.lenovo.launcher.umeng.db.CommonAppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UmengHelper {
	
	private static final String TAG = "UmengHelper";
	private static final String UMENG_AllAPP = "Umeng_AllApp";
	private static final String UMENG_COMMONAPP  = "Umeng_CommonApp";
	private static final String UMENG_MAINSCREEN_APP  = "Umeng_MainScreen_App";
	private static final String UMENG_MAINSCREEN_FOLDER_PACKAGE = "Umeng_MainScreen_FolderPackage";
	private static final String UMENG_MAINSCREEN_FOLDER_COUNT = "Umeng_MainScreen_FolderCount";
	private static final String UMENG_MAINSCREENLAYER = "Umeng_MainScreenLayer";
	private static final int  Umeng_INSERT_DATA = 0;
	private static final int  Umeng_UPLOAD_COMMONAPP = Umeng_INSERT_DATA + 1;
	private static final int  Umeng_UPLOAD_MAINSCREENLAYER = Umeng_INSERT_DATA + 2;
	private static final int  Umeng_UPLOAD_ALLAPP = Umeng_INSERT_DATA + 3;
	/**
	 * Seven days in milliseconds: 7*24*3600*1000 = 604,800,000.
	 */
	private static final long WEEK = 7*24*3600*1000L;
	private static final String spKey = "com.lenovo.launcher.umeng.pre";
	private static final String UMENG_FIRST_CHECK = "Umeng_First_Check";
	private static final String UMENG_FIRST_TIME = "Umeng_First_Time";
	private static final String UMENG_Current_TIME = "Umeng_Current_Time";
	private static final String UMENG_HAS_UPLOAD_ALLAPP = "Umeng_Has_UploadAllApp";
	private static final boolean SWITCH_OPEN = true;
	private static final String INSTALL_PACKAGE = "Install_Package";
	private static final String UNINSTALL_PACKAGE = "Uninstall_Package";
	
	private ExtractHandler mExtractHandler;
	private HandlerThread mHandlerThread;
	private static UmengHelper instance;
	
	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static UmengHelper getInstance() {
		if (instance == null)
			instance = new UmengHelper();
		return instance;
	}
	
	/**
	 * Starts a new worker thread and handler when none exists or the old thread has died, so
	 * posting always has a live looper. A DataInsert payload is attached only when the package or
	 * the class is non-null. Messages are handled one at a time in the order they are sent.
	 */
	private void extract(int message, String strPackage, String className){
		if(mHandlerThread == null || !mHandlerThread.isAlive()){
			Log.i(TAG, "extract start");
			mHandlerThread = new HandlerThread(TAG);
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}
		Message msg = mExtractHandler.obtainMessage(message);
		if(strPackage != null || className != null){
			msg.obj = new DataInsert(strPackage, className);
		}
		mExtractHandler.sendMessage(msg);
	}
	
	/**
	 * Same as the overload above, but posts a message with no payload; used for work that needs no
	 * arguments.
	 */
	private void extract(int message){
		if(mHandlerThread == null || !mHandlerThread.isAlive()){
			Log.i(TAG, "extract start");
			mHandlerThread = new HandlerThread(TAG);
			mHandlerThread.start();
			mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
		}
		Message msg = mExtractHandler.obtainMessage(message);
		mExtractHandler.sendMessage(msg);
	}
	/**
	 * Hands the all-app report to LauncherModel.updateAllappForUmeng.
	 */
	private void uploadAllApp(){
		LauncherModel model = getLauncherMode();
		model.updateAllappForUmeng();
	}
	/**
	 * Reports one package name under the all-app event name, which is passed as both of the first
	 * two string arguments.
	 */
	public void appDateToUmeng(String pg){
		Log.i(TAG, "all app to umeng:"+pg);
        Reaper.processReaper(getLauncher(),UMENG_AllAPP, UMENG_AllAPP,pg,-1);
	}
	/**
	 * Runs on the worker thread when Umeng_UPLOAD_MAINSCREENLAYER is handled, and only inspects
	 * the default home page. It reports each shortcut icon's package and the package of every app
	 * inside each folder, then sends one folder-count event.
	 */
	private void uploadScreenLayer(){
		Log.i(TAG, "uploadScreenLayer");
		Launcher launcher = getLauncher();
		if(null == launcher){
			return;
		}
		Workspace workspace = getLauncher().getWorkspace();;
		if(null == workspace){
			return;
		}	
		// Converts the default page index to a screen id and then to its CellLayout; any missing
		// step ends the report with nothing sent.
		long screenId = workspace.getScreenIdForPageIndex(workspace.getDefaultPageIndex());
		final CellLayout cell = workspace.getScreenWithId(screenId);
		if(null == cell){
			return;
		}
		
		ShortcutAndWidgetContainer container = cell.getShortcutsAndWidgets();
		ArrayList<ScreenLayerItem> applist = new ArrayList<ScreenLayerItem>();
    	ArrayList<ScreenLayerItem> folderlist = new ArrayList<ScreenLayerItem>();
        View child = null;
        
        for (int j = 0; j < container.getChildCount(); j++) {
            child = container.getChildAt(j);
             
            // The tags of both icon view types are cast to ShortcutInfo, so their packages are
            // reported under the main-screen-app event.
            if (child instanceof ActiveIconView || child instanceof BubbleTextView) {
                ShortcutInfo info = (ShortcutInfo)child.getTag();
                applist.add(new ScreenLayerItem(info.packageName,info.title.toString())); 
                Reaper.processReaper(getLauncher(),UMENG_MAINSCREEN_APP, UMENG_MAINSCREEN_APP,info.packageName,-1);
            }
            else if (child instanceof XFolderIcon) {
            	FolderInfo info = (FolderInfo)child.getTag();
            	// Folders are recorded with the literal "Folder" as their package and their title
            	// as the label.
            	folderlist.add(new ScreenLayerItem("Folder",info.title.toString()));
            	if(null != info && null != info.contents){
            		if(info.contents.size() > 0){
            			for (ShortcutInfo sInfo : info.contents) {
            				Reaper.processReaper(getLauncher(),UMENG_MAINSCREEN_FOLDER_PACKAGE, UMENG_MAINSCREEN_FOLDER_PACKAGE,sInfo.packageName,-1);
            			}
            		}
            	}
            }
        }
        
    	// The list is never null here and its size is never negative, so the count is always sent;
    	// a page with no folders yields "Folder count:0".
    	if(folderlist != null && folderlist.size() >= 0){
    		String strFolderSize = "Folder count:" + folderlist.size();
    		Reaper.processReaper(getLauncher(),UMENG_MAINSCREEN_FOLDER_COUNT, UMENG_MAINSCREEN_FOLDER_COUNT,strFolderSize,-1);
    	}
	}
	/**
	 * Reaches the launcher through the app state's model, which holds the current Launcher
	 * instance.
	 */
	private Launcher getLauncher(){
		LauncherAppState app =LauncherAppState.getInstance();
		LauncherModel mode = app.getModel();
		return mode.getLauncherInstance();
	}
	private LauncherModel getLauncherMode(){
		LauncherAppState app =LauncherAppState.getInstance();
		return app.getModel();
	}	
    /**
     * The preference file is opened through the launcher, so every flag and timestamp accessor
     * below needs getLauncher to return a launcher.
     */
    private SharedPreferences getUmengPre(){
    	return getLauncher().getSharedPreferences(spKey, Context.MODE_PRIVATE);
    }
    
    private boolean getFirstCheck(){
    	return getUmengPre().getBoolean(UMENG_FIRST_CHECK, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the caller continues.
     */
    private void setFirstCheck(){
    	SharedPreferences.Editor editor = getUmengPre().edit();
    	editor.putBoolean(UMENG_FIRST_CHECK, true);
    	editor.commit();
    }
	private boolean getFirstUploadAllapp(){
		return getUmengPre().getBoolean(UMENG_HAS_UPLOAD_ALLAPP, false);
	}

	private void setFirstUploadAllapp(){
		SharedPreferences.Editor editor = getUmengPre().edit();
		editor.putBoolean(UMENG_HAS_UPLOAD_ALLAPP, true);
		editor.commit();
	}
	
    /**
     * Timestamps are stored as decimal strings of System.currentTimeMillis().
     */
    private void setFirstTime(){
    	SharedPreferences.Editor editor = getUmengPre().edit();
    	editor.putString(UMENG_FIRST_TIME, System.currentTimeMillis()+"");
    	editor.commit();
    }
    
    /**
     * When no time is stored yet, the default is the current time, so the elapsed time computed by
     * the weekly check is about zero and no report is sent. Long.valueOf throws if the stored
     * string is not a number.
     */
    private long getLastTime(){
    	String strCTime =  System.currentTimeMillis()+"";
    	String strTime = getUmengPre().getString(UMENG_Current_TIME, strCTime).trim();
    	Log.i(TAG, "getlastTime:"+strTime);
    	return Long.valueOf(strTime);
    }
    
    private void setCurrentTime(){
    	SharedPreferences.Editor editor = getUmengPre().edit();
    	String strTime = System.currentTimeMillis()+"";
    	editor.putString(UMENG_Current_TIME, strTime);
    	editor.commit();
    	Log.i(TAG, "setCurrentTime:"+strTime);
    }
    /**
     * Runs its body only on the very first call: it sets the flag and stamps the current time, so
     * the first weekly report comes seven days after first use.
     */
    public void doFirstCheck(){
    	boolean checked = getFirstCheck();
    	if(!checked){
    		setFirstCheck();
    		setCurrentTime();
    	}
    }
    /**
     * The flag is set before posting, so the all-app upload is requested at most once for the life
     * of the preference file.
     */
    public void doUploadAllAppForUmeng(){
    	Log.i(TAG, "doUploadAllAppForUmeng");
    	if(!getFirstUploadAllapp()){
    		setFirstUploadAllapp();
    		Log.i(TAG, "doUploadAllAppForUmeng:   extract(Umeng_UPLOAD_ALLAPP)");
    		extract(Umeng_UPLOAD_ALLAPP);
    	}
    }
    public void installPackage(String pg){
    	Reaper.processReaper(getLauncher(),INSTALL_PACKAGE, INSTALL_PACKAGE,pg,-1);
    	Log.i(TAG, "installPackage:"+pg);
    }
    public void uninstallPackage(String pg){
    	Reaper.processReaper(getLauncher(),UNINSTALL_PACKAGE, UNINSTALL_PACKAGE,pg,-1);
    	Log.i(TAG, "uninstallPackage:"+pg);
    }
    /**
     * The weekly check itself runs on the worker thread; calling this more often than weekly only
     * logs the remaining time.
     */
    public void uploadCommonAppToUmeng(){
    	extract(Umeng_UPLOAD_COMMONAPP,null,null);
    }
    
    /**
     * Records one launch of the given package and class; the database write happens on the worker
     * thread.
     */
    public void insertDb(String packagename, String className){
    	extract(Umeng_INSERT_DATA, packagename, className);
    }
    /**
     * Removes every row, so launch counts start again from zero after each weekly report.
     */
    private void deleteCommonAppDB(){
        CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        SQLiteDatabase writableDatabase = duplicatedHelper.getWritableDatabase();
        try{
        	writableDatabase.delete("umeng_common_app", null, null);
        }catch (SQLiteException e) {
        	e.printStackTrace();
		}
    }
    /**
     * Looks up rows that match both the package and the class (data1). If one exists, the count of
     * the first row, which has the highest count, is raised by one; for example 4 becomes 5.
     * Otherwise a new row is inserted with count 1. Any exception is only logged, and the cursor
     * is closed in finally.
     */
    private void insert(String packagename, String className){
    	   Cursor dataCursor = null;
           final CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(LauncherAppState.getInstance().getContext());
           final SQLiteDatabase database = duplicatedHelper.getWritableDatabase();
           try{
               final int NAME_DATA1_COLUMN = 1;
               String sortOrder = "count" + " DESC";
               String selection;
               selection = "package" + "=? AND " + "data1" + "=?";
               // NAME_DATA1_COLUMN + 1 = 2 slots, one for each "?" in the selection.
               String[] arg = new String[NAME_DATA1_COLUMN + 1];
               arg[0] = packagename;
           	   arg[1] = className;
           	   dataCursor = database.query(
                           "umeng_common_app",
                           null,
                           selection,
                           arg, null, null, sortOrder);
               if (dataCursor != null) {
            	   if(dataCursor.getCount() > 0){
            		   int PosCount = dataCursor.getColumnIndex("count");
            		   dataCursor.moveToFirst();
            		   int count = dataCursor.getInt(PosCount);
            		   ContentValues cv = new ContentValues();
                       cv.put("count", count + 1);
            		   String[] args = new String[NAME_DATA1_COLUMN + 1];
            		   args[0] = String.valueOf(packagename);
            		   args[1] = className;
            		   // The update uses the same selection, so every row matching this package
            		   // and class receives the new count.
            		   int result = database.update("umeng_common_app", cv, selection, args);
            		   Log.i(TAG, "update db result:"+result);
            	   }else{
            		   ContentValues cv = new ContentValues();
                       cv.put("package", packagename);
                       cv.put("count", "1");
                       cv.put("data1", className);
                       long result = database.insert("umeng_common_app", null, cv);
                       Log.i(TAG, "insert db result:"+result);
            	   }
               }
           }catch(Exception e){
        	   Log.i("JordanCursor", "e:"+e);
           }finally{
               if(dataCursor != null){
                   dataCursor.close();
               }
           }
    }
    
    /**
     * Returns up to ten rows, highest count first, as CommonAppDataItem objects. Exceptions are
     * swallowed, so a failing query returns an empty or partial list.
     */
    private List<CommonAppDataItem> getCommonUseApp(){
        final CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        final SQLiteDatabase database = duplicatedHelper.getWritableDatabase();
        CommonAppDataItem itemInfo = null;
        List<CommonAppDataItem> list = new ArrayList<CommonAppDataItem>();
        Cursor dataCursor = null;
        try{
			String sortOrder = "count" + " DESC";
			dataCursor = database.query(
					"umeng_common_app",
					null,
					null,
					null, null, null, sortOrder);
			if (dataCursor != null) {
				if(dataCursor.getCount() > 0){
					// at most the ten most used apps
					int count = dataCursor.getCount() <= 10?dataCursor.getCount():10;
					for(int i = 0;i < count;i++){
						dataCursor.moveToPosition(i);
						int posPackage = dataCursor.getColumnIndex("package");
						int posCount = dataCursor.getColumnIndex("count");
						int posclass = dataCursor.getColumnIndex("data1");
						String str = dataCursor.getString(posPackage);
						int n = dataCursor.getInt(posCount);
						String strclass = dataCursor.getString(posclass);
						itemInfo = new CommonAppDataItem(n, str, strclass);
						list.add(itemInfo);
					}
				}
			}
		}catch (Exception e) {
		}finally{
			if(dataCursor != null){
				dataCursor.close();
			}
		}
		return list;
	}
	/**
	 * A package and title pair for one home-screen item; toString gives
	 * "package:<pg>--title:<title>".
	 */
	static class ScreenLayerItem{
		String pg;
		String title;
		ScreenLayerItem(String packg,String t){
			pg = packg;
			title = t;
		}
		public String toString (){
			return "package:"+pg+"--"+"title:"+title;
		}
	}
    /**
     * Carries the package and class from insertDb to the worker thread in Message.obj.
     */
    static class DataInsert {
    	String pg;
    	String className;
    	DataInsert(String packg,String cls){
			pg = packg;
			className = cls;
		}
    }
    
	/**
	 * One row of the common-app table: launch count, package and class.
	 */
	static class CommonAppDataItem{
		int count;
		String pg;
		String className;
		CommonAppDataItem(int c,String packg,String cls){
			count = c;
			pg = packg;
			className = cls;
		}
	}
	/**
	 * Bound to the HandlerThread's looper, so all database access and reporting here stays off the
	 * thread that calls the public methods.
	 */
	private class ExtractHandler extends Handler {
		public ExtractHandler (Looper looper) {
            super(looper);
        }
		
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case Umeng_INSERT_DATA:
            	// The payload is the DataInsert that extract(int, String, String) attached.
            	DataInsert item = (DataInsert) msg.obj;
            	insert(item.pg, item.className);
                break;
            case Umeng_UPLOAD_COMMONAPP:
    			// For example, with a stored time of 1,000 and a current time of 604,801,000, the
    			// distance equals WEEK and the report runs; any smaller gap only logs.
    			long distanceTime = System.currentTimeMillis() - getLastTime();
    			if( distanceTime >= WEEK){
    				// The timestamp is reset before reading the data, so the next report is due a
    				// full week from now.
    				setCurrentTime();
    		        List<CommonAppDataItem> list = getCommonUseApp();
    		        if(null != list && list.size() > 0){
    		        	for(CommonAppDataItem itemData: list){
    		        		Log.i(TAG, "uploadCommonAppToUmeng"+itemData.pg);
    		        		Reaper.processReaper(getLauncher(),UMENG_COMMONAPP, UMENG_COMMONAPP, itemData.pg, -1);
    		        	}
    		        }
    				// Counts are cleared after reporting. The home-screen layout report is then
    				// queued on this same handler 12,000 ms later, so it follows each weekly
    				// report.
    				deleteCommonAppDB();
    				mExtractHandler.sendEmptyMessageDelayed(Umeng_UPLOAD_MAINSCREENLAYER,12000);
    			}else{
    				Log.i(TAG, "less than WEEK" + "  :" +distanceTime);
    			}
            	break;
            case Umeng_UPLOAD_MAINSCREENLAYER:
            	uploadScreenLayer();
            	break;
            case Umeng_UPLOAD_ALLAPP:
            	uploadAllApp();
            	break;
            }
        }

    }	
}
