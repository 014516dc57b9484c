/*
 * Manages the recommended-app shortcuts inside a launcher game folder, from receiving a
 * recommendation to downloading and installing the app. AppRecommendApi sends add, delete, replace
 * and special-offer lists to mRecommendHandler. Each new entry's icon is fetched with ImageLoader
 * and placed in the folder as a ShortcutInfo, while pendingAddList tracks the adds that are still
 * outstanding. startDownload saves the APK to a per-package file with FileDownLoad and broadcasts
 * its progress, which this class's own receiver turns into item state. On success it broadcasts an
 * install request that the receiver queues in mInstallTaskList, and install results come back
 * through PackageInstallObserver to mHandler. SharedPreferences hold the folder id, feature
 * switches, download paths and special-offer state, and onDestory undoes the receiver registration
 * and the hourly status task that the constructor sets up.
 */
package com.lenovo.launcher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.launcher.apprecommend.api.AppRecommendApi;
import com.lenovo.launcher.apprecommend.db.AppRecommendInfoModel;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;
import com.lenovo.launcher.apprecommend.db.AppRecommendSpeciaModel;
import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.interpolator.QuartInterpolator;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.networksdk.api.ImageLoader;
import com.lenovo.launcher.networksdk.db.DBOpenHelper;
import com.lenovo.launcher.networksdk.download.DownloadContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance is built per Launcher. The folder id and enable flag are static, so every instance
 * and the static helpers see the same values.
 */
public class LauncherRecommend {
	
	/**
	 * Names of the private preference files (pref_*) and the keys stored in them. Feature switches
	 * such as the recommend-enable and gather-games flags are written to the default shared
	 * preferences instead.
	 */
	private static final String PREF_RECOMMEND = "pref_recommend";
	private static final String PREF_RECOMMEND_SPECIA = "pref_recommend_specia";
	private static final String PREF_RECOMMEND_SPECIA_CLICK = "pref_recommend_specia_click";
	private static final String PREF_DOWNLOAD_TASK = "pref_download_task";
	public static final String PREF_ALLOW_GATHER_GAMES_TO_FOLDER = "pref_allow_gather_games";
	public static final String KEY_SET_RECOMMEND_APP_CAPACITY = "KEY_SET_RECOMMEND_APP_CAPACITY";
	/**
	 * Forward reference to a compile-time constant, so the value is 5 from class load. No method
	 * here assigns it, so getRecommendCapacity returns 5.
	 */
	private static int RECOMMEND_APP_CAPACITY = LauncherRecommend.RECOMMEND_APP_CAPACITY_DEFAULT;
	public static final String KEY_SET_RECOMMEND_APP_ENABLE = "KEY_SET_RECOMMEND_APP_ENABLE";
	private static final String KEY_RECOMMEND_ENABLE = "key_recommend_enable";
	private static final String KEY_RECOMMEND_FOLDER_ID = "key_recommend_folder_id";
	private static final String KEY_LAST_TIME_OF_CHECK_STATUS = "key_last_time_of_check_status";
	private static final String PREF_FIRST_SHOW_CREATE_GAME_FOLDER_DIALOG = "pref_first_show_create_game_folder_dialog";
	public static final String PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG = "pref_first_allow_download_use_3g_by_dialog";
	private static final String PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG = "pref_first_show_close_app_recommend_dialog";
	private static final String KEY_FIRST_CREATE_FOLDER = "key_first_create_folder";
	
	/**
	 * While true, isRecommendEnable returns false and checkRecommendEnable overwrites the stored
	 * flag with false. handleRecommendAdd, handleRecommendRemove, handleRecommendReplace and
	 * handleRecommendSpeciaList all bail out early while it stays true.
	 */
	private static final boolean FORCE_DISABLE = true;
	
	/**
	 * Cached by checkRecommendEnable. It is only read through isRecommendEnable, which ignores it
	 * while FORCE_DISABLE holds.
	 */
	private static boolean isRecommendEnable = false;
	
	/**
	 * Id of the folder that receives recommendations. It is ID_INVALID until loaded from
	 * preferences or set by setFolderID, and -1 (ID_DISABLE) marks a removed folder, which makes
	 * getFolderID() >= 0 false in the daily report.
	 */
	private static long recommendFolderId = Long.MIN_VALUE;

	public static final long ID_INVALID = Long.MIN_VALUE;
	public static final long ID_DISABLE = -1; 
	
	/**
	 * Broadcast actions exchanged with the download and recommend side. ACTION_START_DOWNLOAD and
	 * ACTION_RESUME_DOWNLOAD share one string, so a receiver cannot tell them apart by action
	 * alone.
	 */
	public static final String ACTION_START_DOWNLOAD = "KUKOOL_STATUS_GOING";
	public static final String ACTION_PAUSE_DOWNLOAD = "KUKOOL_STATUS_PAUSED";
	public static final String ACTION_RESUME_DOWNLOAD = "KUKOOL_STATUS_GOING";
	public static final String ACTION_DELETE_DOWNLOAD = "KUKOOL_STATUS_DELETE";
	public static final String ACTION_QUERY_DOWNLOAD_STATUS = "KUKOOL_STATUS_QUERY";
	public static final String ACTION_SILIENT_INSTALL = "com.kukool.ACTION_SILIENT_INSTALL";
	public static final String ACTION_SILIENT_INSTALL_RESULT = "com.kukool.ACTION_SILIENT_INSTALL_RESULT";
	public static final String ACTION_START_RECOMMEND_APP = "com.kukool.ACTION_START_RECOMMEND_APP";
	public static final String ACTION_REQUEST_RECOMMEND_APP = "com.kukool.ACTION_REQUEST_RECOMMEND_APP";
	public static final String ACTION_REMOVE_RECOMMEND_APP = "com.kukool.ACTION_REMOVE_RECOMMEND_APP";
	public static final String ACTION_ADD_RECOMMEND_APP = "com.kukool.ACTION_ADD_RECOMMEND_APP";
	public static final String ACTION_CHECK_EXISTING_APPS = "com.kukool.ACTION_CHECK_EXISTING_APPS";
	public static final String ACTION_CHECK_EXISTING_APPS_RETURN = "com.kukool.ACTION_CHECK_EXISTING_APPS_RETURN";
	public static final String ACTION_RECOMMEND_APP_REMOVED = "com.kukool.ACTION_RECOMMEND_APP_REMOVED";
	public static final String ACTION_PAUSE_DOWNLOAD_RETURN = "STATUS_PAUSED_RETURN";
	public static final String ACTION_SET_ENABLE_3G_UPDATE = "com.kukool.ACTION_SET_ENABLE_3G_UPDATE";
	public static final String ACTION_SET_RECOMMEND_APP_CAPACITY = "com.kukool.ACTION_SET_RECOMMEND_APP_CAPACITY";
	public static final String ACTION_SET_RECOMMEND_APP_ENABLE = "com.kukool.ACTION_SET_RECOMMEND_APP_ENABLE";
	public static final String ACTION_START_RECOMMEND_APP_RETURN = "com.kukool.ACTION_START_RECOMMEND_APP_RETURN";
	public static final String ACTION_QUERY_DOWNLOAD_STATUS_REPORT = "STATUS_QUERY_RETURN";
	public static final String ACTION_DOWNLOAD_POGRESS_REPORT = "PERCENTAGE";
	public static final String ACTION_CREATE_GAME_FOLDER_BY_SETTING = "com.lenovo.launcher.intent.ACTION_CREATE_GAME_FOLDER_BY_SETTING";
	public static final String ACTION_START_RECOMMEND_SERVER = "com.lenovo.launcher.intent.ACTION_START_RECOMMEND_SERVER";
	public static final String ACTION_START_RECOMMEND_APP_INIT_FINISH = "com.kukool.ACTION_START_RECOMMEND_APP_INIT_FINISH";
	
	/**
	 * Intent extra keys. Many of them share the literal "packagename", "versioncode", "gamename"
	 * or "downloadUrl", so one intent can be read through any alias with the same string.
	 */
	public static final String KEY_ACTION_SILIENT_INSTALL_ABS_PATH = "KEY_ACTION_SILIENT_INSTALL_ABS_PATH";
	public static final String KEY_START_DOWNLOAD_PACKAGE_NAME = "packagename";
	public static final String KEY_START_DOWNLOAD_VERSION_CODE = "versioncode";
	public static final String KEY_START_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_START_DOWNLOAD_APP_NAME = "gamename";
	public static final String KEY_PAUSE_DOWNLOAD_PACKAGE_NAME = "packagename";
	public static final String KEY_PAUSE_DOWNLOAD_VERSION_CODE = "versioncode";
	public static final String KEY_PAUSE_DOWNLOAD_APP_NAME = "gamename";
	public static final String KEY_RESUME_DOWNLOAD_PACKAGE_NAME = "packagename";
	public static final String KEY_RESUME_DOWNLOAD_VERSION_CODE = "versioncode";
	public static final String KEY_RESUME_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_RESUME_DOWNLOAD_APP_NAME = "gamename";
	public static final String KEY_DELETE_DOWNLOAD_PACKAGE_NAME = "packagename";
	public static final String KEY_DELETE_DOWNLOAD_VERSION_CODE = "versioncode";
	public static final String KEY_DELETE_DOWNLOAD_APP_NAME = "gamename";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_PACKAGE_NAME = "packagename";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE = "versioncode";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_APP_NAME = "gamename";
	public static final String KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER";
	public static final String KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER";
	public static final String KEY_OLD_RECOMMEND_APP_PACKAGE_NAME = "old_packagename";
	public static final String KEY_OLD_RECOMMEND_APP_VERSION_CODE = "versioncode";
	public static final String KEY_ADD_RECOMMEND_APP_PACKAGE_NAME = "packagename";
	public static final String KEY_ADD_RECOMMEND_APP_VERSION_CODE = "versioncode";
	public static final String KEY_ADD_RECOMMEND_APP_APP_NAME = "gamename";
	public static final String KEY_ADD_RECOMMEND_APP_ICON = "android.intent.extra.shortcut.ICON";
	public static final String KEY_ADD_RECOMMEND_APP_FORCE = "KEY_ADD_RECOMMEND_APP_FORCE";
	public static final String KEY_ADD_RECOMMEND_APP_DESCRIPTION = "description";
	public static final String KEY_ADD_RECOMMEND_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_CHECK_EXISTING_APPS_RETURN_IN_FOLDER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER";
	public static final String KEY_CHECK_EXISTING_APPS_RETURN_IN_OTHER_CONTAINER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER";
	public static final String KEY_RECOMMEND_APP_REMOVED_PACKAGE_NAME = "packagename";
	public static final String KEY_PAUSE_DOWNLOAD_RETURN_PACKAGE_NAME = "packagename";
	public static final String KEY_SET_ENABLE_3G_UPDATE_ENABLE_3G_UPDATE = "com.kukool.KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE";
	public static final String KEY_REMOVE_RECOMMEND_APP_PACKAGE_NAME = "packagename";
	public static final String KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE = "com.kukool.KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_PACKAGE_NAME = "packagename";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_STATUS = "downloadingstatus";
	public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_PROGRESS = "percentage";
	public static final String KEY_DOWNLOAD_POGRESS_REPORT_PACKAGE_NAME = "packagename";
	public static final String KEY_DOWNLOAD_POGRESS_REPORT_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_DOWNLOAD_POGRESS_REPORT_PROGRESS = "percentage";
	public static final String KEY_RESULT_PACKAGENAME = "packagename";
	public static final String KEY_RESULT_RETURNCODE = "returncode";
	public static final String KEY_ALLOW_3G = "allow3G";
	public static final String KEY_SCAN_GAME_AFTER_CREATE_GAME_FOLDER = "key_scan_game";
	public static final String KEY_START_RECOMMEND_AFTER_CREATE_GAME_FOLDER = "key_start_recommend";
	
	public static final String KEY_FOLDER_BACKGROUND = "KEY_FOLDER_BACKGROUND";
	public static final String KEY_FOLDER_ELEMENT_AMOUNT = "KEY_FOLDER_ELEMENT_AMOUNT";
	public static final String KEY_FOLDER_ELEMENT_NO_ = "KEY_FOLDER_ELEMENT_NO_";

	/**
	 * Appended to the package name to build the downloaded file name in getDownloadFile.
	 */
	private static final String MIMETYPE = ".apk";
	
	private static final String DEFAULT_DATA_FILE_NAME = "defaultlist.xml";
	
	/**
	 * loadDefaultData first reads external storage + PARENT_DIR + DEFAULT_DATA_PATH_FIRST. If the
	 * file is missing there, it falls back to the asset folder DEFAULT_DATA_PATH_SECOND.
	 */
	private static final String DEFAULT_DATA_PATH_FIRST = "/default";
	private static final String DEFAULT_DATA_PATH_SECOND = "gamefolder";
	private static final String PARENT_DIR = "/.IdeaDesktop/.GameFolder";
		
	/**
	 * Hourly period of checkStatusReportTask and the one-day gap between status reports.
	 */
	private static final long DURATION_ON_HOUR = 1000*60*60;
	private static final long DURATION_ON_DAY = DURATION_ON_HOUR * 24;

	/**
	 * Compared with equals against the lower-cased title in isGameFolderTitle, so each entry must
	 * be stored in lower case to match.
	 */
	private static final String[] FOLDER_TITLE_REFERENCE = new String[]{
		               "game",
		               "\u6e38\u620f",//yx
		               "my game",
		               "\u6211\u7684\u6e38\u620f"//wdyx
	               };

	/**
	 * Same extra names as the KEY_* constants above, used when reading a shortcut's intent.
	 * ADD_TIME is stamped with the current time when a recommend shortcut is created or replaced.
	 */
	public static final String APP_NAME = "gamename";
	
	public static final String PACKAGE_NAME = "packagename";
	public static final String VERSION_CODE = "versioncode";
	public static final String DOWNLOAD_URL = "downloadUrl";
	public static final String DESCRIPTION = "description";
	public static final String ADD_TIME = "add_time";
	
	/**
	 * Largest number of recommend items handleRecommendAdd lets the game folder hold.
	 */
	private static final int RECOMMEND_APP_CAPACITY_DEFAULT = 5;
	/**
	 * Package, label and download URL of the game-center app that addGameWorldShortcut places and
	 * startGameCenter launches. startGameCenter also leaves this package out of the daily
	 * icon-list report.
	 */
	public static final String GAMEWORLD_PACKAGE_NAME = "com.lenovo.gameworldphone";
	public static final String GAMEWORLD_APPLICATION_NAME = "\u6e38\u620f\u4e2d\u5fc3";
	public static final String GAMEWORLD_URL = "http://gamecenter.example/gw/download/gamecenter.apk";
	
	/**
	 * Global switch checked first by processReaper; when false, no event broadcast is sent.
	 */
	public static boolean REAPER_ENABLE = true;
	public static final String REAPER_EVENT_CATEGORY_GAMEFOLDER = "GameFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RENAME = "GameFolderRenameFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_LAUNCH_GAME = "GameFolderLaunchGame";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_OPEN = "GameFolderOpenFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_OPEN_EMPTY = "GameFolderOpenEmptyFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_CREATE_GAMEFOLDER = "GameFolderCreateGameFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_REMOVE = "GameFolderRemoveFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_OPEN_GAMECENTER = "GameFolderOpenGameCenter";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_INSTALL_GAMECENTER = "GameFolderInstallGameCenter";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_DOWNLOAD_USE_3G = "GameFolderDownloadUse3G";
	public static final String REAPER_EVENT_ACTION_LAUNCH_GAME = "GameFolderLaunchGameAll";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_ENABLE = "GameFolderRecommendEnable";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_GATHER_ENABLE = "GameFolderGatherEnable";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_3G_ENABLE = "GameFolder3GEnable";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_ICON_SHOW = "GameFolderRecommendIconShow";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_CLICK = "GameFolderRecommendClick";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_PAUSE = "GameFolderRecommendPause";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_RESUME = "GameFolderRecommendResume";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_REMOVE = "GameFolderRecommendRemove";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_INSTALL = "GameFolderRecommendInstall";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_INSTALL_FAIL = "GameFolderRecommendInstallFail";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_FOLDER_EXIST = "GameFolderStatusFolder";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_ICON_LIST = "GameFolderStatusIconList";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_RECOMMEND = "GameFolderStatusRecommend";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_GATHER = "GameFolderStatusGather";
	public static final String REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_3G = "GameFolderStatus3G";

	/**
	 * Message what handled by mRecommendHandler to show the install-failed toast with the title
	 * carried in msg.obj.
	 */
	private static final int INSTALL_FAIL = 200001;
	
	/**
	 * FIFO queue of pending installs. postInstall appends to it, and mInstallListTask drains it on
	 * the handler thread, or killInstallTask removes an entry before it runs.
	 */
	private LinkedList<InstallTask> mInstallTaskList = new LinkedList<InstallTask>();
	
	/**
	 * One queued install: the package name used to find recommend items, and the absolute APK
	 * path.
	 */
	class InstallTask{
		String key;
		String path;
		public InstallTask(String key,String path) {
			super();
			this.key = key;
			this.path = path;
		}
	}
	
	/**
	 * Start of the one-minute window used by checkFastRemove; -1 means no window is open.
	 */
	private long mFirstRemoveTime = -1;

	/**
	 * Installs every queued task in order. While the launcher, its workspace or edit mode blocks
	 * installing, it reposts itself every second and keeps the queue untouched.
	 */
	private Runnable mInstallListTask  = new Runnable() {
		
		@Override
		public void run() {
			if( mLauncher == null
					|| mLauncher.getWorkspace() == null
					|| mLauncher.getWorkspace().isInEditViewMode()){
				// retry later while the workspace is not ready or in edit mode.
				mHandler.postDelayed(mInstallListTask, 1000);
				return;
			}
			// The queue is drained completely in one pass, so tasks added while the workspace was
			// busy are all installed once it becomes ready.
			while(!mInstallTaskList.isEmpty()) {
				InstallTask task = mInstallTaskList.removeFirst();
				if(task != null) {
					Debug.saveLauncherRecommendLog("InstallListTask.run() install and lock icon "
							+task.key);
					LauncherRecommend.this.silentInstall(task.key,
							task.path);
				}
			}
		}
	};
	
	private Launcher mLauncher;
	
	/**
	 * Created on the constructing thread's Looper. It receives install results from
	 * PackageInstallObserver, with what holding the PackageManager return code and obj holding the
	 * package name, and it also runs the delayed tasks posted by this class.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			String packageName;
			Object obj = msg.obj;
			switch(msg.what) {
			// A successful install clears the saved download task, which also deletes the
			// downloaded APK file.
			case PackageManager.INSTALL_SUCCEEDED:
				Debug.saveLauncherRecommendLog("INSTALL_SUCCEEDED!! "+obj );
				if(obj!=null && obj instanceof String) {
					packageName = (String)obj;
					removeTask(mLauncher, packageName);
				}
				break;
			// Storage and dexopt failures both unlock the items through installFailed and show the
			// storage message naming the reset items.
			case PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE:
				if(obj!=null && obj instanceof String) {
					packageName = (String)obj;
					Debug.saveLauncherRecommendLog("INSTALL_FAILED_INSUFFICIENT_STORAGE!! " + packageName);
					String title = installFailed( packageName );
					Toast.makeText(mLauncher, mLauncher.getString(R.string.install_failed_storage,title), Toast.LENGTH_LONG).show();
				}
				break;
			case PackageManager.INSTALL_FAILED_DEXOPT:
				if(obj!=null && obj instanceof String) {
					packageName = (String)obj;
					Debug.saveLauncherRecommendLog("INSTALL_FAILED_DEXOPT!! " + packageName);
					String title = installFailed(packageName);
					Toast.makeText(mLauncher, mLauncher.getString(R.string.install_failed_storage,title), Toast.LENGTH_LONG).show();
				}
				break;
			default :
				// PackageManager failure codes are negative, so any other negative code counts as
				// a generic install failure. Positive codes not listed are ignored.
				if(msg.what<0){
					if(obj!=null && obj instanceof String) {
						packageName = (String)obj;
						Debug.saveLauncherRecommendLog("INSTALL_FAILED!! "+ packageName);
						String title = installFailed(packageName);
						Toast.makeText(mLauncher, mLauncher.getString(R.string.install_game_failed, title), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
		
	};
	
	/** receives download progress, install, 3G setting and recommend server broadcasts */
	private BroadcastReceiver mRequestAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only senders holding the permission given at registration reach this receiver, and
			// the launcher's own broadcasts from progress() and installApk() come through here.
			String action = intent.getAction();
			
			/*check download status*/
			if(ACTION_DOWNLOAD_POGRESS_REPORT.equals(action)) {
				Debug.saveLauncherRecommendLog("Recommend onReceive DOWNLOAD_POGRESS_REPORT.");
				String packageName = intent.getStringExtra(KEY_DOWNLOAD_POGRESS_REPORT_PACKAGE_NAME);
				// Progress is applied only to packages that still have a recommend shortcut or
				// widget; stale reports for removed items are dropped.
				if (packageName != null && (mLauncher.containsRecommendItem(packageName)
						|| mLauncher.containsRecommendWidget(packageName))) {
					int progress = intent.getIntExtra(KEY_DOWNLOAD_POGRESS_REPORT_PROGRESS,0);
					// A negative percentage is shown as 0.
					if (progress < 0) {
						progress = 0;
					}
					Debug.saveLauncherRecommendLog("Recommend DOWNLOAD_POGRESS . "
							+ packageName + " progress "+progress);
					LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
					LinkedList<LauncherAppWidgetInfo> listWidget = mLauncher.getRecommendWidgets(packageName);
					if((list != null && !list.isEmpty())
							|| (listWidget != null && !listWidget.isEmpty())) {
						if(list != null) {
							for(ShortcutInfo recommendInfo : list){
								recommendInfo.downloadProgress = progress;
								// An item marked paused is switched back to downloading when the
								// download provider reports the URL as started, so a resume begun
								// elsewhere updates the icon.
								if (recommendInfo.isDownloadPause) {
									String url = intent.getStringExtra(KEY_DOWNLOAD_POGRESS_REPORT_DOWNLOAD_URL);
									if (isDownloading(context,url)) {
										recommendInfo.isStartDownload = true;
										recommendInfo.isDownloadPause = false;
									}
								}
								recommendInfo.notifyRecommendStatusChange();
							}
						}
						if(listWidget != null) {
							for(LauncherAppWidgetInfo widget : listWidget){
								widget.downloadProgress = progress;
								widget.notifyRecommendStatusChange();
							}
						}
					}
				}
			} else if ("com.lenovo.launcher.action_allow_app_3g_change".equals(action)) {

				// Only the switch to "not allowed" matters here. Turning 3G on starts nothing, and
				// a download is auto-paused only when the current connection type is 0, the type
				// that checkNetStatus ties to the 3G setting.
				boolean enable3G = intent.getBooleanExtra(
						"allow_app_3g",
						false);
				if (!enable3G) {
					int netStatus = SettingsValue.getNetworkConnectType(context);
					Debug.saveLauncherRecommendLog(" Network status chanage. status = "+netStatus);
					switch (netStatus) {
					case 0:
							if(!SettingsValue.isAllowAppDownloadUse3G(context)){
								ArrayList<ShortcutInfo> list = mLauncher.getRecommendItemList();
								for(int i=0;i< list.size();i++){
									ShortcutInfo info =  list.get(i);
									if(info != null){
										// Only items with subItemType 5 that have a saved download
										// task and are actively downloading are paused. The
										// launcher updates the icon through clickRecommendInfos,
										// and pauseDownload stops the transfer.
										if(info.subItemType == 5
												&& LauncherRecommend.this.getTask(mLauncher, info.packageName)!= null){
											if(info.isStartDownload && !info.isDownloadPause){
												Debug.saveLauncherRecommendLog("  Auto pause download "+info.title);
												mLauncher.clickRecommendInfos(info.packageName, true, true);
												LauncherRecommend.this.pauseDownload(info);
											}
										}
									}
								}
							}
							break;
					default:
							break;
					}
				}
			} else if(ACTION_START_RECOMMEND_SERVER.equals(action)) {
				Debug.saveLauncherRecommendLog("Recommend onReceive START_RECOMMEND_SERVER.");
			} else if (ACTION_SILIENT_INSTALL.equals(action)) {
				Debug.saveLauncherRecommendLog("Recommend onReceive ACTION_SILIENT_INSTALL.");
				String path = intent.getStringExtra(KEY_ACTION_SILIENT_INSTALL_ABS_PATH);
				String packageName = intent.getStringExtra(KEY_START_DOWNLOAD_PACKAGE_NAME);
				Debug.saveLauncherRecommendLog("Recommend install packageName = " + packageName
						+" path = "+path);
				// postInstall may install at once or defer while the workspace is busy, so the
				// event below is sent before the install result is known.
				postInstall(packageName,path);
				LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
				if(list != null) {
					for(ShortcutInfo recommendInfo : list){
						if(recommendInfo != null && recommendInfo.subItemType == 5){
							LauncherRecommend.processReaper(context,
									REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_INSTALL ,
									packageName,1);
							break;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Receives recommendation updates from AppRecommendApi and processes them in the fixed order
	 * add, delete, replace, then special offers. Each list is skipped when it is absent or empty.
	 */
	private Handler mRecommendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AppRecommendApi.HandlerUpdateWhat:
						Debug.saveLauncherRecommendLog("RecommendHandler receive. " +
								msg.what);
						Bundle data = msg.getData();
						ArrayList<String> addlist = data.getStringArrayList("add");
						if(addlist != null && !addlist.isEmpty()) {
							Debug.saveLauncherRecommendLog("  Add list");
							for(int i=0;i<addlist.size();i++){
								Debug.saveLauncherRecommendLog("    " + addlist.get(i));
							}
							handleRecommendAdd(addlist);
						}
						ArrayList<String> dellist = data.getStringArrayList("delete");
						if(dellist != null && !dellist.isEmpty()) {
							Debug.saveLauncherRecommendLog("  del list");
							for(int i=0;i<dellist.size();i++){
								Debug.saveLauncherRecommendLog("    " + dellist.get(i));
							}
							handleRecommendRemove(dellist);
						}
						ArrayList<String> replacelist = data.getStringArrayList("replace");
						if(replacelist != null && !replacelist.isEmpty()) {
							Debug.saveLauncherRecommendLog("  replace list");
							for(int i=0;i<replacelist.size();i++){
								Debug.saveLauncherRecommendLog("    " + replacelist.get(i));
							}
							handleRecommendReplace(replacelist);
						}
						ArrayList<AppRecommendSpeciaModel> speciaList = data.getParcelableArrayList("speciaList");
						if(speciaList != null && !speciaList.isEmpty()) {
							Debug.saveLauncherRecommendLog("  specia list");
							for(int i=0;i<speciaList.size();i++){
								Debug.saveLauncherRecommendLog("    " + speciaList.get(i));
							}
							handleRecommendSpeciaList(speciaList);
						}
						break;
				// msg.obj is used as the title only when it is a CharSequence, otherwise an empty
				// title is formatted into the message.
				case INSTALL_FAIL:
					Object obj = msg.obj;
					CharSequence tag="";
					if (obj!=null && obj instanceof CharSequence)
						tag = (CharSequence) obj;
					Toast.makeText(mLauncher, mLauncher.getString(R.string.install_game_failed, tag.toString()), Toast.LENGTH_LONG).show();
					break;
				default:
						break;
			}
		}
	};

	/**
	 * Registers the broadcast receiver, loads the shared folder id, re-broadcasts the stored
	 * recommend-enable flag, attaches mRecommendHandler to AppRecommendApi and schedules the first
	 * status check one hour later. onDestory reverses the receiver registration and the status
	 * task.
	 */
	public LauncherRecommend(Launcher launcher) {
		mLauncher = launcher;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DOWNLOAD_POGRESS_REPORT);
		filter.addAction(LauncherRecommend.ACTION_SILIENT_INSTALL);
		filter.addAction(ACTION_START_RECOMMEND_SERVER);
		filter.addAction("com.lenovo.launcher.action_allow_app_3g_change");
		launcher.registerReceiver(mRequestAppReceiver, filter,
				"com.lenovo.launcher.permission.RECEIVE_LAUNCH_BROADCASTS", null);
		SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		recommendFolderId = preferences.getLong(KEY_RECOMMEND_FOLDER_ID, ID_INVALID);
		// This flag is read from the PREF_RECOMMEND file. setRecommendAppEnable and
		// isRecommendAppEnable use the default shared preferences under the same key.
		boolean isRecommendAppEnable = preferences.getBoolean(KEY_SET_RECOMMEND_APP_ENABLE, false);
		Intent intent2 = new Intent(ACTION_SET_RECOMMEND_APP_ENABLE);
		intent2.putExtra(KEY_SET_RECOMMEND_APP_ENABLE,isRecommendAppEnable);
		launcher.sendBroadcast(intent2);
		AppRecommendApi.registerHandler(mRecommendHandler);
		mHandler.postDelayed(checkStatusReportTask, DURATION_ON_HOUR);
	}
	
	/**
	 * Reads the stored flag, defaulting to true. While FORCE_DISABLE is set it rewrites the
	 * preference to false asynchronously with apply and returns false.
	 */
	public static boolean checkRecommendEnable(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		isRecommendEnable = preferences.getBoolean(KEY_RECOMMEND_ENABLE,
				true);
		if (FORCE_DISABLE) {
			isRecommendEnable = false;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_RECOMMEND_ENABLE, false);
			editor.apply();
		}
		return isRecommendEnable;
	}

	public static boolean isRecommendEnable() {
		if (FORCE_DISABLE) {
			return false;
		}
		return isRecommendEnable;
	}
	
	/**
	 * The first-time flags below all default to true in PREF_RECOMMEND. Each set* method writes
	 * false with a synchronous commit, so a dialog is treated as shown once per install of the
	 * preferences file.
	 */
	public static boolean isFirstAllow3GDownloadByDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG, true);
	}
	
	public static void setAlreadyAllow3GDownloadByDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG, false);
		editor.commit();
	}
	
	public static boolean isFirstShowCreateGameFolderDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_FIRST_SHOW_CREATE_GAME_FOLDER_DIALOG, true);
	}
	
	public static void setAlreadyShowCreateGameFolderDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_FIRST_SHOW_CREATE_GAME_FOLDER_DIALOG, false);
		editor.commit();
	}
	
	public static boolean isFirstShowCloseAppRecommendDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG, true);
	}

	public static void setAlreadyShowCloseAppRecommendDialog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG, false);
		editor.commit();
	}
	
	/**
	 * Reads the user switch from the default shared preferences, defaulting to false.
	 * checkNetStatus, requestRecommendApp and updateSpeciaStatus all depend on it.
	 */
	public static boolean isRecommendAppEnable(Context c) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		return preferences.getBoolean(KEY_SET_RECOMMEND_APP_ENABLE,
				false);
	}

	/**
	 * Stores the switch, broadcasts it and, when AppRecommendApi permits recommendation, sets its
	 * forbid flag to 0 (enable) or 1 (disable). Enabling also broadcasts
	 * ACTION_START_RECOMMEND_SERVER, which this class's receiver only logs.
	 */
	public static void setRecommendAppEnable(Context c,boolean enable){
		Debug.saveLauncherRecommendLog("setRecommendAppEnable "+enable);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_SET_RECOMMEND_APP_ENABLE, enable);
		editor.commit();
		
		Intent intent = new Intent(ACTION_SET_RECOMMEND_APP_ENABLE);
		intent.putExtra(KEY_SET_RECOMMEND_APP_ENABLE, enable);
		c.sendBroadcast(intent);
		if(AppRecommendApi.isAppRecommendpermmit) {
			if(enable) {
				AppRecommendPreference.setAppsRGetGameForbid(0);//permit
				Debug.saveLauncherRecommendLog(LogUtil.getLineInfo()+"setRecommendAppEnable networkInit");
				Intent intent_1 = new Intent(LauncherRecommend.ACTION_START_RECOMMEND_SERVER);
				c.sendBroadcast(intent_1);
			} else {
				AppRecommendPreference.setAppsRGetGameForbid(1);//forbid
			}
		}
	}
	
	/**
	 * Defaults to true, so game gathering is on until the user turns it off.
	 */
	public static boolean isAllowGatherGamesToFolder(Context c) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		return preferences.getBoolean(PREF_ALLOW_GATHER_GAMES_TO_FOLDER, true);
	}

	public static void setAllowGatherGamesToFolder(Context c,boolean allow){
		Debug.saveLauncherRecommendLog("setAllowGatherGamesToFolder "+allow);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_ALLOW_GATHER_GAMES_TO_FOLDER, allow);
		editor.commit();
	}
	
	public  static long getFolderID() {
		return recommendFolderId;
	}
	
	/**
	 * Case-insensitive match against FOLDER_TITLE_REFERENCE, for example "My Game" lowercases to
	 * "my game" and matches. Null or empty titles never match.
	 */
	public static boolean isGameFolderTitle(String title) {
		if (title == null || "".equals(title)) {
			return false;
		}
		String temp = title.toLowerCase();
		for (int i = 0; i < FOLDER_TITLE_REFERENCE.length; i++) {
			if (FOLDER_TITLE_REFERENCE[i].equals(temp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Read-and-clear: the first call returns true and stores false, and every later call returns
	 * false.
	 */
	public static boolean isFirstCreateFolder(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		boolean isFirst = preferences.getBoolean(KEY_FIRST_CREATE_FOLDER, true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_FIRST_CREATE_FOLDER,false);
		editor.apply();
		return isFirst;
	}
	
	/**
	 * Updates the static id used by every instance and persists it with apply. An id of -1 also
	 * sends the folder-removed event.
	 */
	public static void setFolderID(Context context, long id) {
		Debug.saveLauncherRecommendLog("setFolderID id = "+id);
		recommendFolderId = id;
		
		SharedPreferences preferences = context.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_RECOMMEND_FOLDER_ID, id);
		editor.apply();
		if(id == -1) {
			processReaper(context, REAPER_EVENT_ACTION_GAMERFOLDER_REMOVE);
		}
	}
	
	/**
	 * Only runs when checkNetStatus allows it. It starts the network layer, gives CategoryInit the
	 * application context if it has none yet, then asks AppRecommendApi to request
	 * recommendations.
	 */
	public void startRecommendServer(){
		if( checkNetStatus(mLauncher) ) {
			boolean success = Launcher.networkInit();
			if(CategoryInit.getContext() == null){
				CategoryInit.setApplicationContext(mLauncher.getApplicationContext());
			}
			AppRecommendApi.ViewRequestRecommendApp();
			Debug.saveLauncherRecommendLog("startRecommendServer success " + success);
			
		}
	}
	
	/**
	 * Connection type 1 always counts as usable. Type 0 counts only when 3G downloads are allowed,
	 * and every other type counts as offline. Either way the result is false while the recommend
	 * switch is off.
	 */
	private static boolean checkNetStatus(Context c){
		boolean isNetConnect = false;
		int netStatus = SettingsValue.getNetworkConnectType(c);
		switch (netStatus) {
		case 0:
			if(SettingsValue.isAllowAppDownloadUse3G(c)){
				isNetConnect = true;
			}else{
				isNetConnect = false;
			}
			break;
		case 1:
			isNetConnect = true;
			break;
		default:
			isNetConnect = false;
			break;
		}
		return isNetConnect && isRecommendAppEnable(c);
	}
	
	/**
	 * Order matters: a queued install is cancelled first so a removed app is not installed later.
	 * The removal is broadcast, the download and its APK are deleted, and then the item is dropped
	 * from the launcher. For items with subItemType 5 the package is reported as user-deleted with
	 * a status label such as "pkg | status: pause", and new recommendations are requested to
	 * refill the slot.
	 */
	public void removeRecommendByUser(ShortcutInfo info) {
		if( info != null && info.isRecommend()){
			String packageName = info.packageName;
			killInstallTask(packageName);
			Debug.saveLauncherRecommendLog("removeRecommendByUser packageName = "+packageName);
			Intent removeIntent = new Intent(ACTION_RECOMMEND_APP_REMOVED);
			removeIntent.putExtra(KEY_RECOMMEND_APP_REMOVED_PACKAGE_NAME, packageName);
			mLauncher.sendBroadcast(removeIntent);
			removeDownload(info);
			mLauncher.removeRecommendItem(packageName);
			if(info.subItemType == 5){
				AppRecommendApi.userdeletePackageName(packageName,true);
				StringBuffer value = new StringBuffer(packageName);
				if(info.isStartDownload) {
					if(info.isDownloadPause){
						value.append(" | status: pause");
					}else{
						value.append(" | status: start");
					}
				} else {
					value.append(" | status: notstart");
				}
				LauncherRecommend.processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_REMOVE
						, value.toString(),1);
			}
			startRecommendServer();
		} else {
			Debug.saveLauncherRecommendLog("removeRecommendByUser info not a RecommendInfo");
		}
	}
	
	/**
	 * Detects removal of all recommend items within one minute. The first call opens the window
	 * and returns false, as does a call after 60 s, which restarts it. A call inside the window
	 * returns true and closes it only if no recommend item remains in the game folder. Example: a
	 * removal at 0 s returns false, and one at 30 s with the folder emptied returns true.
	 */
	private boolean checkFastRemove(){
		boolean result = false;
		long currentTime = System.currentTimeMillis();
		/*removing everything within one minute counts as remove all*/
		if(mFirstRemoveTime < 0){
			mFirstRemoveTime = currentTime;
			Debug.saveLauncherRecommendLog("mFirstRemoveTime < 0 mFirstRemoveTime = "+mFirstRemoveTime);
		} else if(currentTime - mFirstRemoveTime > 60000){
			mFirstRemoveTime = currentTime;
			Debug.saveLauncherRecommendLog("currentTime - mFirstRemoveTime > 60000 mFirstRemoveTime = "+mFirstRemoveTime);
		} else {
			ArrayList<ShortcutInfo> list = mLauncher.getRecommendItemList();
			if(list.size() >0) {
				for(int i=0;i<list.size();i++){
					ShortcutInfo info = list.get(i);
					if(info != null && info.isRecommend() && info.container == recommendFolderId){
						Debug.saveLauncherRecommendLog("not remove all.");
						return result;
					}
				}
			}
			Debug.saveLauncherRecommendLog("remove all < 60000 mFirstRemoveTime = -1");
			mFirstRemoveTime = -1;
			result = true;
		}
		return result;
	}
	
	/**
	 * False when the game folder id does not resolve to a folder, or when the folder already holds
	 * folder_max_num_items entries.
	 */
	private boolean isGameFolderNotFull() {
		FolderInfo folderInfo = mLauncher.getFolderInfoById(recommendFolderId);
		if(folderInfo != null) {
			int maxNumItems = mLauncher.getResources().getInteger(
					R.integer.folder_max_num_items);
			if(folderInfo.contents.size() < maxNumItems) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Does nothing unless the game folder exists with free space and the recommend switch is on;
	 * the answer arrives later through mRecommendHandler.
	 */
	public void requestRecommendApp() {
		Debug.saveLauncherRecommendLog("requestRecommendApp");
		if (!isGameFolderNotFull()) {
			Debug.saveLauncherRecommendLog("GameFolder not exist or full!");
			return;
		}
		if (!isRecommendAppEnable(mLauncher)) {
			Debug.saveLauncherRecommendLog("requestRecommendApp isRecommendAppEnable false.");
			return;
		}
		Debug.saveLauncherRecommendLog("requestRecommendApp request.");
		AppRecommendApi.requestRecommend();
	}

	/**
	 * A frozen game center, meaning disabled or failing the enabled-state lookup, only shows a
	 * toast. When installed, the first launcher activity of its package is started.
	 */
	public void startGameCenter() {
		if( isInstall(mLauncher, GAMEWORLD_PACKAGE_NAME)){
			if (checkIsFreeze(mLauncher, GAMEWORLD_PACKAGE_NAME)) {
				Toast.makeText(mLauncher, R.string.gamecenter_freeze, Toast.LENGTH_LONG).show();
				return;
			}
			/*start game center*/
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> apps = mLauncher.getPackageManager().queryIntentActivities(mainIntent,
					PackageManager.GET_SIGNATURES);
			for (ResolveInfo r : apps) {
				String packname = r.activityInfo.packageName;
				String class_name = r.activityInfo.name;
				if(packname.equals(GAMEWORLD_PACKAGE_NAME)){
					final ComponentName c = new ComponentName(packname, class_name);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(c);
					intent.putExtra("key_view_source1", "source_launcher");
					mLauncher.startActivity(intent);
					processReaper(mLauncher,
							LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_OPEN_GAMECENTER);
					break;
				}
			}
		} else {
			// When the package is not installed but a recommend item for it exists, its download
			// or install is treated as in progress. Otherwise the user is offered the install
			// dialog.
			if (mLauncher.containsRecommendItem(GAMEWORLD_PACKAGE_NAME)) {
				Toast.makeText(mLauncher, R.string.installing_gamecenter, Toast.LENGTH_LONG).show();
			} else {
				mLauncher.showApplyInstallGameCenterDialog();
			}
			return;
		}
	}
	
	/**
	 * Adds a game-center recommend shortcut to the desktop, bounces it into view and then triggers
	 * the launcher's recommend click handling for it. It prefers the game folder's screen, else
	 * the page after the default page.
	 */
	public void addGameWorldShortcut() {
		LauncherAppState app = LauncherAppState.getInstance();
		Bitmap gameWorldIcon = BitmapFactory.decodeResource(mLauncher.getResources(), R.drawable.com_lenovo_gameworldphone__ic_launcher);
		final ShortcutInfo add = ShortcutInfo.makeRecommendShortcut(
				GAMEWORLD_APPLICATION_NAME
				, GAMEWORLD_PACKAGE_NAME
				, GAMEWORLD_URL
				,gameWorldIcon
				,app.getIconCache());
		FolderInfo folderInfo = mLauncher.getFolderInfoById(recommendFolderId);
		Workspace workspace = mLauncher.getWorkspace();
		if(workspace  != null){
			int pageIndex = workspace.getDefaultPageIndex()+1;
			long screenId = workspace.getScreenIdForPageIndex(pageIndex);
			if (folderInfo != null) {
				screenId = folderInfo.screenId;
				Debug.saveLauncherRecommendLog("addGameWorldShortcut. found game folder at "
						+ screenId);
			}else{
				Debug.saveLauncherRecommendLog("addGameWorldShortcut. no game folder. try default");
			}
			
			// Preset to -1 so a failed first lookup is detected by a negative coordinate instead
			// of by findCellForSpan's return value.
			int[] targetCell = new int[2];
			targetCell[0] = -1;
			targetCell[1] = -1;
			CellLayout parentView = workspace.getScreenWithId(screenId);
			parentView.findCellForSpan(targetCell, 1, 1);
			if (targetCell[0] < 0 || targetCell[1] < 0) {
				boolean found = false;
				// Search order when the preferred screen is full: pages from pageIndex to the
				// last, then pages below pageIndex downward to 0. If no page has a free 1x1 cell,
				// nothing is added.
				for (int i = pageIndex; i < workspace.getPageCount(); i++) {
					screenId = workspace.getScreenIdForPageIndex(i);
					parentView = workspace.getScreenWithId(screenId);
					found = parentView.findCellForSpan(targetCell, 1, 1);
					if (found) {
						Debug.saveLauncherRecommendLog("addGameWorldShortcut() found page = "
										+ screenId);
						break;
					}
				}
				if (!found && pageIndex > 0) {
					for (int i = pageIndex - 1; i >= 0; i--) {
						screenId = workspace.getScreenIdForPageIndex(i);
						parentView = workspace.getScreenWithId(screenId);
						if (parentView.findCellForSpan(targetCell, 1, 1)) {
							Debug.saveLauncherRecommendLog("addGameWorldShortcut() found page = "
											+ screenId);
							break;
						}
					}
				}
			}
			
			// The view is added and the item saved to the database at the same screen and cell,
			// and it is registered as a recommend item so progress and install broadcasts can find
			// it.
			if (targetCell[0] >= 0 && targetCell[1] >= 0) {
				final View shortcutView = mLauncher.createShortcut(add);
				workspace.addInScreen(shortcutView,
						LauncherSettings.Favorites.CONTAINER_DESKTOP,
						screenId, targetCell[0], targetCell[1], 1, 1);
				LauncherModel.addOrMoveItemInDatabase(mLauncher, add,
						LauncherSettings.Favorites.CONTAINER_DESKTOP,
						screenId, targetCell[0], targetCell[1]);
				mLauncher.addInRecommendMap(add);
				AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();

				// The view starts invisible at zero scale and the 450 ms animation brings alpha
				// and both scales to 1. The overshoot interpolator is used on Jelly Bean and
				// later, and QuartInterpolator on older releases.
				shortcutView.setAlpha(0f);
				shortcutView.setScaleX(0f);
				shortcutView.setScaleY(0f);
				ValueAnimator bounceAnim = LauncherAnimUtils.ofPropertyValuesHolder(
								shortcutView
								, PropertyValuesHolder.ofFloat("alpha",1.0f)
								, PropertyValuesHolder.ofFloat("scaleX",1.0f)
								, PropertyValuesHolder.ofFloat("scaleY",1.0f));
				bounceAnim.setDuration(450);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					bounceAnim.setInterpolator(new SmoothPagedView.OvershootInterpolator());
				} else {
					bounceAnim.setInterpolator(new QuartInterpolator((byte) 1));
				}
				bounceAnim.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					// The click handling runs only after the bounce finishes, so it starts from
					// the fully shown icon.
					@Override
					public void onAnimationEnd(Animator animation) {
						mLauncher.handleRecommendClick(add);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				
				// If the new shortcut is not on the page being shown, the workspace snaps there
				// after 500 ms and the bounce starts 500 ms later. Otherwise the bounce starts
				// after 500 ms.
				long currentScreenId = workspace.getScreenIdForPageIndex(workspace.getNextPage());
				int newScreenIndex = workspace.getPageIndexForScreenId(add.screenId);
				final Runnable startBounceAnimRunnable = new Runnable() {
					@Override
					public void run() {
						anim.playTogether(bounceAnim);
						anim.start();
					}
				};
				processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_INSTALL_GAMECENTER);
				if(add.screenId != currentScreenId) {
					workspace.postDelayed(new Runnable(){

						@Override
						public void run() {
							workspace.snapToPage(newScreenIndex);
							workspace.postDelayed(startBounceAnimRunnable, 500);
						}}, 500);
				} else {
					workspace.postDelayed(startBounceAnimRunnable, 500);
				}
			}
		}
	}
	
	/**
	 * Broadcasts the new 3G setting, which this class's receiver uses to auto-pause downloads when
	 * it becomes false, and passes it to LauncherBroadReceiver.
	 */
	public static void updateAllowAppDownloadUse3G(Context c,boolean enable) {
		Debug.saveLauncherRecommendLog("updateAllowDownloadUse3G "+enable);
		Intent intent = new Intent("com.lenovo.launcher.action_allow_app_3g_change");
		intent.putExtra("allow_app_3g", enable);
		c.sendBroadcast(intent);
		LauncherBroadReceiver.setNetWorkAllFunIn3gPermmit(enable);
	}
	
	public static int getRecommendCapacity(){
		return RECOMMEND_APP_CAPACITY;
	}

	/**
	 * Queues the install and tries to drain the queue at once. Exceptions from the drain are
	 * logged so a failure does not escape into the broadcast receiver.
	 */
	private void postInstall(String key,String path){
		Debug.saveLauncherRecommendLog("postInstall "+key);
		mInstallTaskList.addLast(new InstallTask(key,path));
		try{
			mInstallListTask.run();
		}catch(Exception e) {
			Debug.saveLauncherRecommendLog("errot in mInstallListTask.run() at "+
					e.getMessage());
		}
	}
	
	/**
	 * Cancels the first queued install for the package. It returns right after removing the entry,
	 * before the iterator advances again, so the list change does not trip the iterator. Null or
	 * empty keys return false.
	 */
	public boolean killInstallTask(String key) {
		if(key == null || "".equals(key)) {
			return false;
		}
		Iterator<InstallTask> iterator = mInstallTaskList.iterator();
		while(iterator.hasNext()) {
			InstallTask task = iterator.next();
			if(task.key != null && key.equals(task.key)) {
				mInstallTaskList.remove(task);
				Debug.saveLauncherRecommendLog("killInstallTask success "+key);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty path returns false without trying. Exceptions from the install attempt are logged
	 * and also give false.
	 */
	private boolean silentInstall(String pkgName,String path) {
		if(path == null || "".equals(path)) {
			return false;
		}
		Debug.saveLauncherRecommendLog("silentInstall pkgName:" +
				pkgName + " path: "+path);
		try {
			return silentInstallInner(pkgName,path);
		} catch(Exception e) {
			Debug.saveLauncherRecommendLog("silentInstall Install Failed. pkgName:" +
					pkgName + " path: "+path);
		}
		return false;
	}
	
	/**
	 * Opens the system package installer for an existing regular file, from a non-activity context
	 * thanks to FLAG_ACTIVITY_NEW_TASK. A missing file returns false.
	 */
	public final static boolean installApk(Context context,File file){
		if(file.exists() && file.isFile()){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
			context.startActivity(intent);
			return true;
		} 
		return false;
	}
	
	/**
	 * Null or empty names return false, and any lookup exception, such as an unknown package, also
	 * counts as not installed.
	 */
	public static boolean isInstall(Context context,String packageName) {
		if(packageName == null || "".equals(packageName)) {
			return false;
		}
		PackageInfo pkginfo = null;
		try {
			pkginfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch(Exception e) {
			
		}
		return (null != pkginfo);
	}
	
	/**
	 * Looks up the download provider row whose path column equals the URL and reports true only
	 * when its status equals DBOpenHelper.startStatus. A missing row, an empty URL or a query
	 * exception all give false.
	 */
	public static boolean isDownloading(Context c, String url) {
		Uri CONTENT_URI = DownloadContentProvider.CONTENT_URI;
		if (url == null || "".equals(url)) {
			Debug.saveFolerLog("isDownloading false.");
			return false;
		}
		String CLAUSE_BY_URL = "path=?";
		String[] selectionArgs = new String[] { url };
		int status = -1;
	    try{
	    	Cursor cursor = c.getContentResolver().query(CONTENT_URI, null, CLAUSE_BY_URL, selectionArgs, null);
	    	if(cursor != null){
	    		if(cursor.getCount() > 0) {
	    			if(cursor.moveToNext()){
	    				status = cursor.getInt(cursor.getColumnIndex("status"));
	    			}
	    		}
	    		cursor.close();
	    	} 
	    } catch(Exception e) {
	    	
	    }
	    if (status == DBOpenHelper.startStatus) {
	    	Debug.saveFolerLog("isDownloading true.");
	    	return true;
	    }
	    Debug.saveFolerLog("isDownloading false.");
	    return false;
	}

	/**
	 * True when the package is disabled by the user or by state. Any exception from the lookup,
	 * such as an unknown package, is treated as frozen too.
	 */
	public boolean checkIsFreeze(Context context, String packageName) {
		
		try {
			int enabledStatus = context.getPackageManager()
					.getApplicationEnabledSetting(packageName);
			if (enabledStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| enabledStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}
	
	/**
	 * A true result means either that the silent install was started or that the system installer
	 * was opened, not that installation succeeded. A missing file returns false.
	 */
	private boolean silentInstallInner( String pakName,String pathOfApk) {
		boolean result = true;
		boolean allowSilent = canSilentIntall(mLauncher);
		File apk = new File(pathOfApk);
		if(apk.exists() && apk.isFile()){
			// Makes the file readable by all users so the installer process can read it from the
			// launcher's storage.
			apk.setReadable(true, false);
			if(allowSilent){
				result = autoInstallPackageBySh(pakName,apk);
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(pathOfApk)), 
						"application/vnd.android.package-archive");
				mLauncher.startActivity(intent);
			}
		} else {
			Debug.saveLauncherRecommendLog("silentInstallInner error. apk file not exists.");
			return false;
		}
		return result;
	}
	
	/**
	 * Silent install needs both: the launcher installed as a system app, and holding
	 * INSTALL_PACKAGES.
	 */
	public static boolean canSilentIntall(Context context) {
		return checkSystemPermission(context) 
				&& checkInstallPermission(context);
	}
	
	private static boolean checkSystemPermission(Context context) {
		PackageInfo packageinfo = null;
		PackageManager packagemanager = context.getPackageManager();
		String packName = context.getPackageName();
		boolean result = false;
		try {
			packageinfo = packagemanager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApplicationInfo appInfo = null;
		if (packageinfo != null) {
			appInfo = packageinfo.applicationInfo;
		}
		if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			result = true;
		}
		Debug.saveLauncherRecommendLog("check system permission packagename=" + packName + ", result=" + result);
		return result;
	}
	
	private static boolean checkInstallPermission(Context context) {
		boolean result = false;
		if (context.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES) 
				== PackageManager.PERMISSION_GRANTED) {
			result = true;
		}
		Debug.saveLauncherRecommendLog("check install permission result=" + result);
		return result;
	}

	/**
	 * Locks every recommend shortcut of the package before starting the shell install.
	 * PackageInstallObserver then routes the result code to mHandler, where a failure unlocks the
	 * items through installFailed.
	 */
	private boolean autoInstallPackageBySh(String pkgName,File apkFile) {
		boolean result = false;
		if (apkFile != null && (apkFile.exists() || apkFile.isFile())) {
			Debug.saveLauncherRecommendLog("post package installed, pkg=" + pkgName);
			// locked until the observer reports (installFailed unlocks and names the locked items)
			LinkedList<ShortcutInfo> locked = mLauncher.getRecommendItem(pkgName);
			for (int i = 0; locked != null && i < locked.size(); i++) {
				locked.get(i).installLock = true;
			}
			ShellUtil.installSilent(apkFile.getPath(),
					new PackageInstallObserver(pkgName));
			result = true;
		}
		return result;
	}
	
	/**
	 * Resets each install-locked shortcut and widget of the package to a paused download so the
	 * user can retry, and returns their titles joined with trailing spaces. For example, items
	 * titled A and B give "A B ". Shortcuts also have their download paused and, for subItemType
	 * 5, report an install failure.
	 */
	private String installFailed(String packageName) {
		
		String ret = "";
		if (packageName == null || "".equals(packageName)) {
			return ret;
		}
		LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
		LinkedList<LauncherAppWidgetInfo> widgetList
		= mLauncher.getRecommendWidgets(packageName);
		if ((list == null|| list.isEmpty())
				&& (widgetList == null || widgetList.isEmpty())) {
			return ret;
		}
		
		if (list != null) {
			for (ShortcutInfo current : list) {
				if (current != null) {
					if (current.installLock) {
						current.installLock = false;
						current.isStartDownload = true;
						current.isDownloadPause = true;
						current.notifyRecommendStatusChange();
						pauseDownload(current);
						Debug.saveLauncherRecommendLog("installFailed: "+packageName+" not install success. reset it.");
						
						ret += current.title.toString() + " ";
						if (current.subItemType == 5) {
							LauncherRecommend.processReaper(mLauncher, LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_INSTALL_FAIL , packageName,1);
						}
					}
				}
			}
		}
		if (widgetList != null) {
			for (LauncherAppWidgetInfo widget : widgetList) {
				if (widget.installLock) {
					widget.installLock = false;
					widget.isStartDownload = true;
					widget.isDownloadPause = true;
					widget.notifyRecommendStatusChange();
					Debug.saveLauncherRecommendLog("installFailed: "+packageName+" not install success. reset it.");
					ret += widget.label.toString() + " ";
				}
			}
		}
		return ret;
	}

	/**
	 * Package names whose add or replace is still in progress. When the set empties,
	 * AppRecommendApi is told the data has been handled.
	 */
	private HashSet<String> pendingAddList = new HashSet<String>();
	/**
	 * Removing a name that is not pending still runs the empty check, so a finished set reports
	 * done on every such call.
	 */
	private void onAddRecommendFinished(String pkgName) {
		Debug.saveLauncherRecommendLog("onAddRecommendFinished "+pkgName);
		pendingAddList.remove(pkgName);
		if(pendingAddList.isEmpty()){
			Debug.saveLauncherRecommendLog("onAddRecommendFinished Done. Clear cache data.");
			AppRecommendApi.setViewHandleDataDone();
		}else{
			Debug.saveLauncherRecommendLog("onAddRecommendFinished wait.");
			for(String item : pendingAddList) {
				Debug.saveLauncherRecommendLog("    wait: "+item);
			}
		}
	}
	
	/**
	 * Adds new recommendations to the game folder, up to the capacity limit. Nothing happens while
	 * the workspace is locked, while recommend is disabled, or when the folder is missing or full.
	 */
	private void handleRecommendAdd(ArrayList<String> addlist){
		if (mLauncher.isWorkspaceLocked()) {
			Debug.saveLauncherRecommendLog("HandleRecommendAdd Fail. "
					+ "isWorkspaceLocked.");
		} else if(isRecommendEnable()
				&& isGameFolderNotFull() //Folder exist and is not full.
				&& addlist != null && !addlist.isEmpty()) {
			Debug.saveLauncherRecommendLog("handleRecommendAdd");
			if ( mLauncher.getRecommendCountInGameFolder() >= LauncherRecommend.getRecommendCapacity()) {
				Debug.saveLauncherRecommendLog(
						"handleRecommendAdd fail. Recommend count in game folder more than maxcount.");
				return;
			}
			HashMap<String, AppRecommendInfoModel> recommendData = AppRecommendApi.getAppsInfoRecommendMap();
			if(recommendData == null || recommendData.isEmpty()) {
				Debug.saveLauncherRecommendLog("handleRecommendAdd fail. no data in "
						+"AppRecommendApi.getAppsInfoRecommendMap()!");
				return;
			}
			// Free slots left under the capacity. With capacity 5 and 3 items already present,
			// room is 2, so at most two icon downloads start. Skipped names do not use up room.
			int room = LauncherRecommend.getRecommendCapacity() - mLauncher.getRecommendCountInGameFolder();
			for(int i=0;i<addlist.size() && room > 0;i++){
				String pkgName = addlist.get(i);
				if(pkgName == null || "".equals(pkgName)) {
					continue;
				}
				if(isInstall(mLauncher, pkgName)) {
					Debug.saveLauncherRecommendLog("handleRecommendAdd fail. Already installed."+pkgName);
					continue;
				}
				if(mLauncher.containsRecommendItem(pkgName)) {
					Debug.saveLauncherRecommendLog("handleRecommendAdd fail. "
							+"Already contains recommend Item. "+pkgName);
					continue;
				}
				AppRecommendInfoModel toAdd  = recommendData.get(pkgName);
				// Packages that are not yet known as games are handed to AppRecommendApi to be
				// added to its game query database.
				if(!AppRecommendApi.isGameApp(pkgName)){
					AppRecommendApi.addGamePackageNameToQueryDb(pkgName);
				}
				pendingAddList.add(pkgName);
				if (toAdd != null) {
					Debug.saveLauncherRecommendLog("\nhandleRecommendAdd toAdd = "
									+ toAdd);
					// Membership uses the model's equals and hashCode. A model whose icon is
					// already being fetched is not fetched again and takes no room.
					if (pendingImgList.contains(toAdd)) {
						Debug.saveLauncherRecommendLog("handleRecommendAdd pass. Already contains recommend Item in pendingImgList. "+pkgName);
						continue;
					} else {
						downloadIconUseImageLoader(toAdd,false,null);
						room--;
					}
					
				}else {
					Debug.saveLauncherRecommendLog("\nhandleRecommendAdd fail toAdd = null");
				}
			}
		}
	}
	
	/**
	 * Models whose icon download has been started but has not yet succeeded or failed.
	 */
	private HashSet<AppRecommendInfoModel> pendingImgList = new HashSet<AppRecommendInfoModel>();
	/**
	 * Fetches the recommendation icon. The add or replace then runs on mHandler with the bitmap,
	 * while a null bitmap, a failed download or an empty icon URL marks the package user-deleted
	 * in AppRecommendApi and finishes its pending add.
	 */
	private void downloadIconUseImageLoader(final AppRecommendInfoModel toAdd,final boolean replace,final String oldPkgName){
		
		final String img = toAdd.getAppiconurl();
		Debug.saveLauncherRecommendLog("take iconUrl " + img);
		if (img != null && !"".equals(img)) {
			Debug.saveLauncherRecommendLog("post download icon.");
			ImageLoader.getInstance().getImage(img, new ImageLoader.ImageHandler() {
				
				@Override
				public void onUpdata(long currentbyts, long totals) {
					int progress = 0;
					// Percentage for the log only. For example, 512 of 2048 bytes gives 25, and an
					// unknown total stays at 0.
					if (totals > 0)
						progress = (int) (100 * currentbyts / totals);

					Debug.saveLauncherRecommendLog("Download icon onUpdata.  "
									+ toAdd.getApptitle() + " " + progress + "%");

				}

				@Override
				public void onSucess(String url, final Bitmap bitmap) {
					Debug.saveLauncherRecommendLog("handleRecommend download icon success. "+url);
					if (bitmap != null) {
						// Folder and icon changes are posted to mHandler so they run on its
						// thread, whatever thread ImageLoader calls back on.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (replace) {
									replaceRecommendIcon(toAdd, bitmap,
											oldPkgName);
								} else {
									addRecommendIcon(toAdd, bitmap);
								}
							}
						});

					} else {
						AppRecommendApi.userdeletePackageName(toAdd.getPname(),true);
						onAddRecommendFinished(toAdd.getPname());
					}
					pendingImgList.remove(toAdd);
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailue(String url, String errMsg) {
					Debug.saveLauncherRecommendLog("Error download icon onFailue. "+toAdd.getApptitle());
					pendingImgList.remove(toAdd);
					AppRecommendApi.userdeletePackageName(toAdd.getPname(),true);
					onAddRecommendFinished(toAdd.getPname());
				}

				@Override
				public void handlerImage(ImageView imageview, Bitmap bitmap, String url) {
				}
			});
			pendingImgList.add(toAdd);
		} else {
			Debug.saveLauncherRecommendLog("take iconUrl invalid " + img);
			AppRecommendApi.userdeletePackageName(toAdd.getPname(),true);
			onAddRecommendFinished(toAdd.getPname());
		}
	}
	
	/**
	 * Creates the recommend shortcut in the game folder with the fetched icon, registers it,
	 * finishes its pending add and sends the icon-shown event. A missing folder marks the package
	 * user-deleted and still finishes the pending add, so the pending set can empty.
	 */
	private void addRecommendIcon(final AppRecommendInfoModel model,final Bitmap icon) {
		Debug.saveLauncherRecommendLog("addRecommendIcon "+model);
		final Runnable addRecommendIconTask  = new Runnable() {
			@Override
			public void run() {
				addRecommendIcon(model,icon);
			}
		};
		// retry later while an item is being dragged
		if(mLauncher != null && mLauncher.getDragController().isDragging()) {
			// Retries the same add every second until no drag is in progress.
			mHandler.postDelayed(addRecommendIconTask, 1000);
			return;
		}
		if(model != null && mLauncher != null) {
			final String pkgName = model.getPname();
			FolderInfo folderInfo = mLauncher.getFolderInfoById(recommendFolderId);
			if (folderInfo != null) {
				if(pkgName != null && !"".equals(pkgName)) {
					String title = model.getApptitle();
					String url = model.getAppUrl();
					final LauncherAppState app = LauncherAppState.getInstance();
					ShortcutInfo add = ShortcutInfo.makeRecommendShortcut(title
									, pkgName
									, url
									,icon
									,app.getIconCache());
					// The creation time is stored in the shortcut's intent under ADD_TIME.
					add.intent.putExtra(ADD_TIME,System.currentTimeMillis());
					folderInfo.add(add);
					mLauncher.addInRecommendMap(add);
					onAddRecommendFinished(pkgName);
					LauncherRecommend.processReaper(mLauncher, LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_ICON_SHOW ,pkgName,1);
					Debug.saveLauncherRecommendLog("Recommend add finished. "+pkgName);
				}
			} else {
				Debug.saveLauncherRecommendLog("Recommend add fail. not find folder "+recommendFolderId);
				AppRecommendApi.userdeletePackageName(pkgName,true);
				onAddRecommendFinished(pkgName);
			}
		}
	}
	
	/**
	 * Removes recommended shortcuts that the server withdrew. Items whose download has started are
	 * kept, as are widgets, since only shortcut items are looked up.
	 */
	private void handleRecommendRemove(ArrayList<String> dellist){
		if (mLauncher.isWorkspaceLocked()) {
			Debug.saveLauncherRecommendLog("HandleRecommendRemove Fail. "
					+ "isWorkspaceLocked.");
		} else if(isRecommendEnable()
				&& dellist != null && !dellist.isEmpty()) {

			for(int i =0;i<dellist.size();i++){
				String packageName = dellist.get(i);
				Debug.saveLauncherRecommendLog("  will remove recommend "+packageName);
				if (packageName != null
						&& mLauncher.containsRecommendItem(packageName)) {
					Debug.saveLauncherRecommendLog("Recommend REMOVE_RECOMMEND_APP. "
							+ "packageName = " + packageName);
					LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
					for(ShortcutInfo recommendInfo : list){
					// keep items whose download has started
					if(recommendInfo.isStartDownload) {
						Debug.saveLauncherRecommendLog("  remove pass!! packageName "
								+ packageName+" is downloading.");
						continue;
					}
					mLauncher.removeItemByInfo(recommendInfo);
					}
				} else {
					Debug.saveLauncherRecommendLog("  remove pass!! "
							+ "Not contains this packageName " + packageName);
				}
			}
		}
	}

	/**
	 * Processes "new:old" replacement entries. A new package that is already installed or already
	 * recommended is skipped. If the old package has a recommend item, its slot is replaced.
	 * Otherwise the new package is added only when the folder has space.
	 */
	private void handleRecommendReplace(ArrayList<String> replacelist) {
		if (mLauncher.isWorkspaceLocked()) {
			Debug.saveLauncherRecommendLog("HandleRecommendAdd Fail. "
					+ "isWorkspaceLocked.");
		} else if(isRecommendEnable() &&
				replacelist != null && !replacelist.isEmpty()) {
			
			Debug.saveLauncherRecommendLog("handleRecommendReplace");
			HashMap<String, AppRecommendInfoModel> recommendData = AppRecommendApi.getAppsInfoRecommendMap();
			if(recommendData == null || recommendData.isEmpty()) {
				Debug.saveLauncherRecommendLog("handleRecommendReplace fail. no data in "
						+"AppRecommendApi.getAppsInfoRecommendMap()!");
				return;
			}
			for(int i=0;i<replacelist.size();i++){
				String pkgNameData = replacelist.get(i);
				if(pkgNameData == null || "".equals(pkgNameData)) {
					continue;
				}
				// entries are "newPackage:oldPackage"
				String[] pkgNames = pkgNameData.split(":");
				// Entries are split on ":". For example, "pkg.new:pkg.old" gives pkgName pkg.new
				// and pkgNameOld pkg.old, while an entry with no colon gives an empty old name and
				// is treated as a plain add.
				String pkgName = pkgNames[0];
				String pkgNameOld = pkgNames.length > 1 ? pkgNames[1] : "";
				if(isInstall(mLauncher, pkgName)) {
					Debug.saveLauncherRecommendLog("handleRecommendReplace fail. Already installed."+pkgName);
					continue;
				}
				if(mLauncher.containsRecommendItem(pkgName)) {
					Debug.saveLauncherRecommendLog("handleRecommendReplace fail. "
							+"Already contains recommend Item. "+pkgName);
					continue;
				}
				boolean replace = false;
				if (!"".equals(pkgNameOld) && mLauncher.containsRecommendItem(pkgNameOld)) {
					replace = true;
				} else {
					if(!isGameFolderNotFull()) {
						continue;	
					}
				}
				AppRecommendInfoModel toAdd  = recommendData.get(pkgName);
				if(!AppRecommendApi.isGameApp(pkgName)){
					AppRecommendApi.addGamePackageNameToQueryDb(pkgName);
				}
				pendingAddList.add(pkgName);
				if (toAdd != null) {
					Debug.saveLauncherRecommendLog("\nhandleRecommendReplace toAdd = "
							+ toAdd.getApptitle());
					if (pendingImgList.contains(toAdd)) {
						Debug.saveLauncherRecommendLog("handleRecommendReplace pass. Already contains recommend Item in pendingImgList. "+pkgName);
						continue;
					} else {
						downloadIconUseImageLoader(toAdd,replace,pkgNameOld);
					}
				}else {
					Debug.saveLauncherRecommendLog("\nhandleRecommendReplace fail toAdd = null");
				}
			}
		}
	}
	
	/**
	 * Replaces the first recommend item of the old package in place, keeping its position, unless
	 * its download has started, in which case the new package is marked user-deleted. Without an
	 * old item it falls back to a plain add into the game folder.
	 */
	private void replaceRecommendIcon(final AppRecommendInfoModel model,
			final Bitmap icon, final String oldPackageName) {
		Debug.saveLauncherRecommendLog("replaceRecommendIcon " + model);
		if (model != null) {
			String pkgName = model.getPname();
			String title = model.getApptitle();
			String url = model.getAppUrl();
			if (oldPackageName != null && mLauncher.containsRecommendItem(oldPackageName)) {
				Debug.saveLauncherRecommendLog("Recommend Replace icon by old ." + oldPackageName);
				LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(oldPackageName);
				ShortcutInfo recommendInfo = list.getFirst();
				if (recommendInfo != null && !recommendInfo.isStartDownload) {
					final LauncherAppState app = LauncherAppState.getInstance();
					ShortcutInfo replace = ShortcutInfo.makeRecommendShortcut(title,
							pkgName, url, icon, app.getIconCache());
					Debug.saveLauncherRecommendLog("Recommend replace "+oldPackageName +" to "+replace.packageName);
					// The existing ShortcutInfo object is reused. The old package leaves the
					// recommend map, the database row is updated from the new shortcut,
					// recommendReplaceReal is applied and the object is registered again with a
					// fresh ADD_TIME.
					mLauncher.removeRecommendItem(oldPackageName);
					LauncherModel.updateShortcutByRecommend(mLauncher, replace, recommendInfo);
					
					recommendInfo.recommendReplaceReal(recommendInfo,app.getIconCache());
					mLauncher.addInRecommendMap(recommendInfo);
					recommendInfo.intent.putExtra(ADD_TIME, System.currentTimeMillis());
					if (!AppRecommendApi.isGameApp(pkgName)) {
						AppRecommendApi.addGamePackageNameToQueryDb(pkgName);
					}
					LauncherRecommend.processReaper(mLauncher, LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_ICON_SHOW ,pkgName,1);
					onAddRecommendFinished(pkgName);
				} else {
					Debug.saveLauncherRecommendLog("Recommend Replace Fail . old "
							+ oldPackageName + " is downloading. can not replace.");
					AppRecommendApi.userdeletePackageName(pkgName,true);
					onAddRecommendFinished(pkgName);
				}
			} else {
				Debug.saveLauncherRecommendLog("oldPackageName not exists. add only.");
				// Every failure branch finishes the pending entry so onAddRecommendFinished can
				// still reach an empty set, except for an empty package name, which only logs.
				if(!isGameFolderNotFull()) {
					Debug.saveLauncherRecommendLog("replaceRecommendIcon Fail. GameFolder full.");
					AppRecommendApi.userdeletePackageName(pkgName,true);
					onAddRecommendFinished(pkgName);
					return;
				} else {
					FolderInfo folderInfo = mLauncher.getFolderInfoById(recommendFolderId);
					if (folderInfo != null) {
						if(pkgName != null && !"".equals(pkgName)) {
							final LauncherAppState app = LauncherAppState.getInstance();
							ShortcutInfo add = ShortcutInfo.makeRecommendShortcut(title
											, pkgName
											, url
											,icon
											,app.getIconCache());
							add.intent.putExtra(ADD_TIME,System.currentTimeMillis());
							folderInfo.add(add);
							mLauncher.addInRecommendMap(add);
							LauncherRecommend.processReaper(mLauncher, LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_ICON_SHOW ,pkgName,1);
							onAddRecommendFinished(pkgName);
							Debug.saveLauncherRecommendLog("Recommend add finished. "+pkgName);
						} else {
							Debug.saveLauncherRecommendLog("Recommend add fail. pkgName error "+pkgName);
						}
					} else {
						Debug.saveLauncherRecommendLog("Recommend add fail. not find folder "+recommendFolderId);
						AppRecommendApi.userdeletePackageName(pkgName,true);
						onAddRecommendFinished(pkgName);
					}
				}
			}
		}
	}
	
	/**
	 * Stores the special-offer data of installed packages and marks their icons. Uninstalled
	 * packages are skipped.
	 */
	private void handleRecommendSpeciaList(ArrayList<AppRecommendSpeciaModel> specialist) {
		Debug.saveLauncherRecommendLog("handleRecommendSpeciaList");
		if (isRecommendEnable() && specialist != null && !specialist.isEmpty()) {
			SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND_SPECIA,
					Context.MODE_PRIVATE);
			for (int i = 0; i < specialist.size(); i++) {
				AppRecommendSpeciaModel model = specialist.get(i);
				String pkgName = model.getPackname();
				if (isInstall(mLauncher, pkgName)) {
					String type = model.getScriptType();
					String endDate = model.getEndDate();
					Debug.saveLauncherRecommendLog("  handleRecommendSpeciaList get "
								+ pkgName + " type = " + type + " enddate = "+ endDate);
					// Stored as "<end date>|<type>". An identical stored string means the offer
					// was already handled, so neither the click record nor the icon is touched.
					String data = endDate + "|" + type;
					if (data.equals(preferences.getString(pkgName, ""))) {
						Debug.saveLauncherRecommendLog("  handleRecommendSpeciaList pass. already exist "+pkgName);
					} else {
						Debug.saveLauncherRecommendLog("  handleRecommendSpeciaList get new data. clear click record."+data);
						// New or changed data clears any earlier click record first, so the marker
						// is shown again for the new offer.
						clearClickSpecia(mLauncher,pkgName);
						saveSpeciaStatus(pkgName,data);
						findAndSetSpecia(pkgName,endDate,type);
					}
				} else {
					Debug.saveLauncherRecommendLog("  handleRecommendSpeciaList pass. cannot find "+pkgName);
				}
			}
		} else {
			Debug.saveLauncherRecommendLog("  handleRecommendSpeciaList fail. specialist empty.");
		}
	}

	/**
	 * Refreshes the marker on every view of the package that the user has not clicked: desktop
	 * icons, icons inside folders (a positive container is a folder id) and hotseat icons, which
	 * are found by cellX.
	 */
	private void findAndSetSpecia(String pkgName, String endDate, String type) {
		Debug.saveLauncherRecommendLog("    findAndSetSpecia pkgName = "+pkgName);

		if(isClickSpecia(pkgName)){
			Debug.saveLauncherRecommendLog("    findAndSetSpecia pass because is clicked "+pkgName);
			return;
		}
		ArrayList<ItemInfo> result = mLauncher.getModel().getItemInfoForPackageName(pkgName);
		for (int i = 0; i < result.size(); i++) {
			final ItemInfo itemInfo = result.get(i);
			if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
				Workspace workspace = mLauncher.getWorkspace();
				if (workspace != null) {
					View v = workspace.getViewForTag(itemInfo);
					if (v != null && v instanceof BubbleTextView) {
						final BubbleTextView iconView = (BubbleTextView) v;
						Debug.saveLauncherRecommendLog("      findAndSetSpecia at workspace get it " + iconView);
						updateSpeciaStatus(iconView);
					}
				}
			} else if (itemInfo.container > 0) {
				Workspace workspace = mLauncher.getWorkspace();
				if (workspace != null) {
					XFolderIcon fi = (XFolderIcon) workspace.getFolderViewById(itemInfo.container);
					if (fi != null && fi.getFolder() != null) {
						XFolder folder = (XFolder) fi.getFolder();
						View v = folder.getViewForInfo(itemInfo);
						if (v != null && v instanceof BubbleTextView) {
							final BubbleTextView iconView = (BubbleTextView) v;
							Debug.saveLauncherRecommendLog("      findAndSetSpecia at folder get it " + iconView);
							updateSpeciaStatus(iconView);
						}
					}
				}
			} else if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
				Hotseat hotseat = mLauncher.getHotseat();
				if (hotseat != null) {
					View v = hotseat.getChildrenItem(itemInfo.cellX);
					if (v != null && v instanceof BubbleTextView) {
						final BubbleTextView iconView = (BubbleTextView) v;
						Debug.saveLauncherRecommendLog("      findAndSetSpecia at hotseat get it " + iconView);
						updateSpeciaStatus(iconView);
					}
				}
			}
		}
	}
	
	/**
	 * Writes with commit so updateSpeciaStatus, called right after, reads the new value.
	 */
	private void saveSpeciaStatus(String pkgName,String data) {
		if (pkgName != null) {
			SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND_SPECIA,
					Context.MODE_PRIVATE);
			preferences.edit().putString(pkgName, data).commit();
		}
	}
	
	/**
	 * A clicked offer is recorded per package in a separate preferences file and hides the marker
	 * until the offer data changes.
	 */
	public void clickSpeciaStatus(ShortcutInfo info) {
		if (info != null) {
			SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND_SPECIA_CLICK,
					Context.MODE_PRIVATE);
			preferences.edit().putBoolean(info.packageName, true).commit();
		}
	}
	
	public boolean isClickSpecia(String pkgName) {
		boolean clicked = false;
		if (pkgName != null) {
			SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND_SPECIA_CLICK,
					Context.MODE_PRIVATE);
			clicked = preferences.getBoolean(
					pkgName, false);
		}
		return clicked;
	}
	
	//recommend has been updated or deleted.need remove button.
	public static void clearClickSpecia(Context c,String pkgName) {
		// Removes both the stored offer data and the click record for the package.
		if (pkgName != null) {
			SharedPreferences preferences = c.getSharedPreferences(PREF_RECOMMEND_SPECIA,
					Context.MODE_PRIVATE);
			preferences.edit().remove(pkgName).commit();
			preferences = c.getSharedPreferences(PREF_RECOMMEND_SPECIA_CLICK,
					Context.MODE_PRIVATE);
			preferences.edit().remove(pkgName).commit();
		}
	}

	//true will show.
	@SuppressLint("SimpleDateFormat")
	public boolean updateSpeciaStatus(BubbleTextView iconView) {
		// Returns true when the icon should show the offer marker: recommend is on, the icon's tag
		// is a ShortcutInfo with stored offer data that has not been clicked, and the current time
		// is before the stored end date.
		boolean result = false;
		if (!isRecommendAppEnable(mLauncher)) {
			Debug.saveLauncherRecommendLog("      updateSpeciaStatus pass isRecommendAppEnable false.");
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			if (iconView != null && iconView.getTag() instanceof ShortcutInfo) {
				ShortcutInfo info = (ShortcutInfo) iconView.getTag();
				if (info == null) {
					Debug.saveLauncherRecommendLog("      updateSpeciaStatus error no tag info.");
				} else {
					SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND_SPECIA,
							Context.MODE_PRIVATE);
					if (preferences.contains(info.packageName)) {
						if (!isClickSpecia(info.packageName)) {
							String data = preferences.getString(info.packageName, null);
							Debug.saveLauncherRecommendLog("      data "+data);
							if (data != null) {
								try {
									// The pipe is escaped because split takes a regular
									// expression. Missing fields or an unparsable date throw, and
									// the exception is caught, leaving the result false.
									String[] datalist = data.split("\\|");
									if(datalist != null){
										String date = datalist[0];//end date
										Date endD = formatter.parse(date);
										Debug.saveLauncherRecommendLog("        date "+date);
										String type = datalist[1];
										Debug.saveLauncherRecommendLog("        type "+type);
										Date curDate = new Date(System.currentTimeMillis()); 
										if (curDate.before(endD)) {
											result = true;
										} else {
											// An expired offer is recorded as clicked, so later
											// checks return false without parsing the date again.
											clickSpeciaStatus(info);
										}
									}
								}catch(Exception e) {
									Debug.saveLauncherRecommendLog("      error updateSpeciaStatus "+e.getMessage());
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only recommend shortcuts with subItemType 5 carry the allow-3G flag in their intent extras;
	 * every other item gives false.
	 */
	public static boolean isAllow3Gdownload(ShortcutInfo info) {
		if(info != null && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT
				&& info.subItemType == 5) {
			return info.intent.getBooleanExtra(KEY_ALLOW_3G, false);
		}
		return false;
	}

	/**
	 * Keeps a package-to-APK-path map in PREF_DOWNLOAD_TASK. getTask returns null for unknown
	 * packages, and removeTask also deletes the file at the saved path.
	 */
	public static void saveTask(Context c,String pkgName,String filepath){
		SharedPreferences preferences = c.getSharedPreferences(PREF_DOWNLOAD_TASK,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(pkgName, filepath);
		editor.commit();
	}
	
	public static String getTask(Context c,String pkgName) {
		SharedPreferences preferences = c.getSharedPreferences(PREF_DOWNLOAD_TASK,
				Context.MODE_PRIVATE);
		return preferences.getString(pkgName, null);
	}
	
	
	public static void removeTask(Context c,String pkgName) {
		SharedPreferences preferences = c.getSharedPreferences(PREF_DOWNLOAD_TASK,
				Context.MODE_PRIVATE);
		String path = preferences.getString(pkgName, null);
		if(path != null && !"".equals(path)) {
			File apk = new File(path);
			apk.delete();
		} 
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(pkgName);
		editor.commit();
	}
	
	/**
	 * Builds "<external storage>/.IdeaDesktop/.GameFolder/<package>.apk", creating the directory
	 * when needed. Without an SD card it uses "<files dir>/<package>.apk".
	 */
	private static String getDownloadFile(Context c,String packageName) {

		String fileName;
		if (SettingsValue.checkSDCard()) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ PARENT_DIR;
			File destDir = new File(path);
			if (!destDir.exists()) {
				destDir.mkdirs();// 建立目录
			}
			fileName = new StringBuffer(path).append(File.separatorChar)
					.append(packageName).append(MIMETYPE).toString();
		} else {
			fileName = new StringBuffer(c.getFilesDir().toString())
					.append(File.separatorChar).append(packageName)
					.append(MIMETYPE).toString();
		}
		return fileName;
	}

	/**
	 * Public entry used for a user-started download, so the click event is always reported.
	 */
	public void startDownload(ShortcutInfo info) {
		startDownload(info, true);
	}

	/**
	 * Records the target path first so removeTask and resumeDownload can find the file, then
	 * starts the download. Callbacks broadcast progress and, on success, request an install
	 * through installApk. Items without a package name or URL are ignored.
	 */
	private void startDownload(ShortcutInfo info, boolean reaper) {
		String packageName = info.packageName;
		String url = info.intent.getStringExtra(KEY_START_DOWNLOAD_URL);
		if (packageName == null || url == null) {
			return;
		}
		Debug.saveLauncherRecommendLog("Recommend startDownload . "+
				packageName);
		
		final String path = getDownloadFile(mLauncher, packageName);
		saveTask(mLauncher, packageName, path);

		FileDownLoad.getInstance().downloadfile(mLauncher, url, path,
				new FileDownLoad.FileDownLoadCallback() {

					@Override
					public void onUpdata(long currentbyts, long totals) {
						// Progress is sent only when the total size is known. For example, 300 of
						// 1200 bytes broadcasts 25.
						if (totals > 0) {
							progress(packageName,
									(int) (100 * currentbyts / totals) , url);
						}
					}

					@Override
					public void onSucess(String filepath) {
						// 100 is broadcast before the install request so the icon shows a finished
						// download.
						progress(packageName,100,url);
						installApk(filepath, packageName);
						AppRecommendApi.md5PackageName(packageName,filepath);
					}

					@Override
					public void onFinish() {
						Debug.saveLauncherRecommendLog("download onFinish "+packageName);
					}

					@Override
					public void onFailue(String errMsg) {
						Debug.saveLauncherRecommendLog("download onFailue "+packageName+
								" error:"+errMsg);
						// On failure, every recommend item of the package is shown as paused, and
						// the toast distinguishes having no network (a negative connection type)
						// from other download errors.
						if (LauncherRecommend.isRecommendEnable() && packageName != null
								&& mLauncher.containsRecommendItem(packageName)) {
							LinkedList<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
							for(ShortcutInfo recommendInfo : list){
								recommendInfo.isStartDownload = true;
								recommendInfo.isDownloadPause = true;
								recommendInfo.notifyRecommendStatusChange();
							}
							if(SettingsValue.getNetworkConnectType(mLauncher) < 0) {
								mLauncher.showMessageToast(R.string.feedback_err_network_not_connected);
							}else {
								mLauncher.showMessageToast(R.string.gamefolder_download_error);
							}
						}
					}
				});
		if (reaper) {
			processReaper(mLauncher,LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_CLICK,packageName,1);
		}
	}
	
	/**
	 * Pausing always sends the pause event, even when the item has no URL and no download is
	 * paused.
	 */
	public void pauseDownload(ShortcutInfo info){
		String packageName = info.packageName;
		String url = info.intent.getStringExtra(DOWNLOAD_URL);
		if(url != null) {
			FileDownLoad.getInstance().pauseDownLoad(url);
		}
		Debug.saveLauncherRecommendLog("Recommend pausetDownload . "+packageName);
		processReaper(mLauncher,LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_PAUSE,packageName,1);
	}
	
	/**
	 * Pauses every item with subItemType 5 that is not already marked paused.
	 */
	private void pauseAllDownload(){
		ArrayList<ShortcutInfo> gameList = mLauncher
				.getRecommendItemList(5);
		if (gameList.size() > 0) {
			for (int i = 0; i < gameList.size(); i++) {
				ShortcutInfo info = gameList.get(i);
				if(info != null && !info.isDownloadPause) {
					pauseDownload(info);
				}
			}
		}
	}
	
	/**
	 * An existing file with no progress row in the provider is taken as a finished download and
	 * sent straight to install. Otherwise the download is started again without the click event,
	 * and the resume event is sent instead.
	 */
	public void resumeDownload(ShortcutInfo info) {
		String packageName = info.packageName;
		String url = info.intent.getStringExtra(KEY_RESUME_DOWNLOAD_URL);
		String path = getTask(mLauncher, packageName);
		if (path != null && !"".equals(path)) {
			File apkFile = new File(path);
			if (apkFile.exists() && apkFile.isFile() && getDownloadProgress(url) == -1) {
				installApk(path, packageName);
			} else {
				startDownload(info,false);
			}
		} else {
			startDownload(info,false);
		}
		processReaper(mLauncher,LauncherRecommend.REAPER_EVENT_ACTION_GAMERFOLDER_RECOMMEND_RESUME,packageName,1);
	}
	
	/**
	 * The saved task and its file are removed only when the item has a URL to delete from the
	 * downloader.
	 */
	public void removeDownload(ShortcutInfo info) {
		String packageName = info.packageName;
		String url = info.intent.getStringExtra(DOWNLOAD_URL);
		if (url != null) {
			FileDownLoad.getInstance().deleteDownLoad(url);
			removeTask(mLauncher,packageName);
		}
		Debug.saveLauncherRecommendLog("Recommend removeDownload . "+packageName);
	}
	
	/**
	 * A recommend item with a provider row is shown as a paused download at its stored percentage.
	 * Items without a row keep their state.
	 */
	public void getDownloadStatus(ShortcutInfo info) {
		if(info.isRecommend()) {
			String url = info.intent.getStringExtra(DOWNLOAD_URL);
			int progress = getDownloadProgress(url);
			if (progress >= 0) {
				info.isStartDownload = true;
				info.isDownloadPause = true;
				info.downloadProgress = progress;
				Debug.saveLauncherRecommendLog("getDownloadStatus "
						+ info.title + " Progress = " + info.downloadProgress);
				info.notifyRecommendStatusChange();
			} else {
				Debug.saveLauncherRecommendLog("no status." + info.title);
			}
		}
	}
	
	/**
	 * Computes the percentage from the provider row's done and max columns. For example, done 300
	 * and max 1200 give 25. No URL, no cursor, no row or a max of 0 give -1.
	 */
	public int getDownloadProgress(String url){
		int result;
		if(url == null) {
			return -1;
		}
		long done = -1;
		long maxFileLen = -1;
		String CLAUSE_BY_URL = "path=?";
		String[] selectionArgs = new String[] { url };
		ContentResolver contentResolver = mLauncher.getContentResolver();
		Cursor cursor = contentResolver.query(DownloadContentProvider.CONTENT_URI, null, 
				CLAUSE_BY_URL, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				done = cursor.getLong(cursor.getColumnIndex("done"));
				maxFileLen = cursor.getLong(cursor.getColumnIndex("max"));
			}
			cursor.close();
			if (maxFileLen > 0) {
				result = (int) (done * 100 / maxFileLen);
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Broadcasts the progress so the receiver in this class can update the matching icons.
	 */
	private void progress(String packageName,int progress,String url) {
		Intent intent = new Intent();
		intent.setAction(ACTION_DOWNLOAD_POGRESS_REPORT);
		intent.putExtra(KEY_DOWNLOAD_POGRESS_REPORT_PACKAGE_NAME, packageName);
		intent.putExtra(KEY_DOWNLOAD_POGRESS_REPORT_PROGRESS, progress);
		intent.putExtra(KEY_DOWNLOAD_POGRESS_REPORT_DOWNLOAD_URL, url);
		mLauncher.sendBroadcast(intent);
	}
	
	/**
	 * Routes the finished file through the ACTION_SILIENT_INSTALL broadcast, which the receiver
	 * turns into a queued install. Empty paths are dropped.
	 */
	private void installApk(String fileName,String packageName) {
		if(fileName == null || "".equals(fileName)) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(ACTION_SILIENT_INSTALL);
		intent.putExtra(KEY_ACTION_SILIENT_INSTALL_ABS_PATH, fileName);
		intent.putExtra(KEY_START_DOWNLOAD_PACKAGE_NAME, packageName);
		mLauncher.sendBroadcast(intent);
	}
	
	
	/**
	 * Sends an event broadcast with category "GameFolder", the given action, label and value.
	 * Nothing is sent while REAPER_ENABLE is false, when the context or action is null, or while
	 * Reaper.reaperNetworkEnable is false.
	 */
	public static void processReaper(Context context,String action) {
		processReaper(context, action, null, 1);
	}
	
	public static void processReaper(Context context,String action,String label,int value) {
		if (REAPER_ENABLE && context != null && action != null && Reaper.reaperNetworkEnable(context)) {
			Intent reaperIntent = new Intent("com.lenovo.action.ACTION_REAPER");
			reaperIntent.putExtra("category", REAPER_EVENT_CATEGORY_GAMEFOLDER);
			reaperIntent.putExtra("action", action);
			reaperIntent.putExtra("label", label);
			reaperIntent.putExtra("value", value);
			context.sendBroadcast(reaperIntent);
		}
	}
	
	/**
	 * Adds up to need recommendations taken from a default XML list of items that are not yet
	 * installed. The external copy of the list is used when present, else the bundled asset. With
	 * need of 0 or less, count never reaches zero, so every eligible entry is added.
	 */
	public void loadDefaultData(int need){
		InputStream is = null;
		String path = new StringBuffer(Environment.getExternalStorageDirectory().getPath())
				.append(PARENT_DIR)
				.append(DEFAULT_DATA_PATH_FIRST).toString();
		String filePath = new StringBuffer(path)
									.append(File.separator).append(DEFAULT_DATA_FILE_NAME)
									.toString();
		File f = new File(filePath);
		if(!f.exists()) {
			path = DEFAULT_DATA_PATH_SECOND;
			filePath = new StringBuffer(path)
								.append(File.separator).append(DEFAULT_DATA_FILE_NAME)
								.toString();
			try {
				is = mLauncher.getAssets().open(filePath);
			} catch (IOException e) {
				
			}
		}
		
		
		// When the external file exists it is the source, and any asset stream opened earlier is
		// closed first.
		if(f.exists()) {
			try {
				if (is != null) {
					is.close();
				}
				is = new FileInputStream(f);
			} catch(Exception ex) {
				
			}
		}
		
		XMLReader xr;  
		
		ArrayList<AppRecommendInfoModel> datalist = new ArrayList<AppRecommendInfoModel>();
		
		if(is != null) {
			try {  
				// External entity resolution is switched off when the parser supports it. A parser
				// that rejects these features is used as is.
				xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				// do not resolve external entities
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features
				}
				xr.setContentHandler(new DefaultHandler(){  
					
					final String KEY_ITEM = "item";
					final String ATTR_TITLE = "title";
					final String ATTR_PKGNAME = "packagename";
					final String ATTR_ICON = "icon";
					final String ATTR_URL = "apkurl";
					
					PackageManager packageManager = mLauncher.getPackageManager();
					
					@Override
					public void startElement(String uri, String localName, String qName, 
							Attributes attributes) throws SAXException {  
						
						// Each item element whose packagename has no launcher activity becomes a
						// model holding title, package, icon name and apkurl. Installed apps are
						// skipped.
						if(KEY_ITEM.equals(localName)) {
							Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					        mainIntent.setPackage(attributes.getValue(ATTR_PKGNAME));
					        if(packageManager != null) {
						        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
						        // only apps that are not installed yet
						        if(apps == null || apps.size() <= 0) {
						        	AppRecommendInfoModel item = new AppRecommendInfoModel();
						        	item.setApptitle(attributes.getValue(ATTR_TITLE));
						        	item.setPname(attributes.getValue(ATTR_PKGNAME));
						        	item.setAppiconurl(attributes.getValue(ATTR_ICON));
						        	item.setAppUrl(attributes.getValue(ATTR_URL));
						        	datalist.add(item);
						        }
					        }
					        
						}
					}
					@Override
					public void endDocument() throws SAXException {
						System.gc();
					}
				});  
				xr.parse(new InputSource(is));  
			} catch (Exception e) {  
				e.printStackTrace(); 
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(datalist.size()>0) {
			// Icons are resolved against the same directory the list came from, either the
			// external folder or the asset folder.
			int count = need;
			for(AppRecommendInfoModel model : datalist){
				if(model != null) {
					Bitmap icon = null;
					String iconName = model.getAppiconurl();
					String iconFilePath = new StringBuffer(path)
					.append(File.separator).append(iconName)
					.toString();
					// A missing icon file is tried as an asset at the same path string. A failed
					// open leaves the icon null, and that entry is skipped.
					if(!new File(iconFilePath).exists()) {
						iconFilePath = new StringBuffer(path)
										.append(File.separator).append(iconName)
										.toString();
						try {
							InputStream iconIs = mLauncher.getAssets().open(iconFilePath);
							try {
								icon =  BitmapFactory.decodeStream(iconIs);
							} finally {
								iconIs.close();
							}
						} catch(IOException e) {
							icon = null;
						}
					} else {
						icon = BitmapFactory.decodeFile(iconFilePath);
					}
					// An entry is added only with a decoded icon and when the package is not
					// installed, not already recommended and not waiting in pendingAddList. Only
					// added entries count toward need.
					if(icon != null && !isInstall(mLauncher, model.getPname())
							&& !mLauncher.containsRecommendItem(model.getPname())
							&& !pendingAddList.contains(model.getPname())) {
						addRecommendIcon(model,icon);
						if(--count == 0) {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posted hourly on mHandler; each run schedules the next.
	 */
	private Runnable checkStatusReportTask = new Runnable() {
		@Override
		public void run() {
			checkStatusAndReport();
		}
	};
	/**
	 * Sends the status events at most once per day, then stores the time. The next check is
	 * scheduled an hour later either way.
	 */
	public void checkStatusAndReport(){
		SharedPreferences preferences = mLauncher.getSharedPreferences(PREF_RECOMMEND,
				Context.MODE_PRIVATE);
		long lastTime = preferences.getLong(KEY_LAST_TIME_OF_CHECK_STATUS, ID_INVALID);
		
		// With no stored time, the default Long.MIN_VALUE makes the subtraction wrap to a large
		// negative value whose absolute value exceeds a day, so the first check reports. Math.abs
		// also makes a clock moved back by over a day trigger a report.
		if( Math.abs(System.currentTimeMillis() - lastTime) > DURATION_ON_DAY  ) {
			
			/* Daily status report:
			 * 1 folder not exist/exist
			 * 2 Recommend Enable false/true
			 * 3 Collect Game Icon false/true
			 * 4 3G Download Enable false/true
			 * 5 Game icon list
			 */
			processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_FOLDER_EXIST
					,String.valueOf(getFolderID() >= 0 ) ,1);
			processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_RECOMMEND
					,String.valueOf(isRecommendAppEnable(mLauncher)) ,1);
			processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_GATHER
					,String.valueOf(isAllowGatherGamesToFolder(mLauncher)) ,1);
			processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_3G
					,String.valueOf(SettingsValue.isAllowAppDownloadUse3G(mLauncher)) ,1);
			ArrayList<ShortcutInfo> gameList = mLauncher
					.getRecommendItemList(5);
			if (gameList.size() > 0) {
				StringBuffer list = new StringBuffer();
				for (int i = 0; i < gameList.size(); i++) {
					ShortcutInfo info = gameList.get(i);
					//not report in reaper .
					if(!GAMEWORLD_PACKAGE_NAME.equals(info.packageName)) {
						// Package names are joined with a trailing '|', for example "a|b|", and
						// the game-center package is left out.
						list.append(info.packageName).append('|');
					}
				}
				processReaper(mLauncher, REAPER_EVENT_ACTION_GAMERFOLDER_STATUS_ICON_LIST
						,list.toString(),1);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(KEY_LAST_TIME_OF_CHECK_STATUS,System.currentTimeMillis());
			editor.commit();
		}
		mHandler.postDelayed(checkStatusReportTask, DURATION_ON_HOUR);
	}

	/**
	 * Unregisters the receiver, stops the hourly status task and pauses running game downloads.
	 */
	public void onDestory(){
		mLauncher.unregisterReceiver(mRequestAppReceiver);
		mHandler.removeCallbacks(checkStatusReportTask);
		pauseAllDownload();
	}

	/**
	 * Bound to one package at creation. The stored name, not the callback's argument, identifies
	 * the items whose install finished.
	 */
	private class PackageInstallObserver extends IPackageInstallObserver.Stub {
		private String pkgName;
		
		public PackageInstallObserver(String packageName) {
			this.pkgName = packageName;
		}

		@Override
		public void packageInstalled(String packageName, int returnCode) {
			Debug.saveLauncherRecommendLog("package install observer, "
					+ "on package installed, pkg="
					+ pkgName + ", returnCode=" + returnCode);
			Message msg = mHandler.obtainMessage(returnCode, pkgName);
			mHandler.sendMessage(msg);
			Intent result = new Intent(ACTION_SILIENT_INSTALL_RESULT);
			result.putExtra(KEY_RESULT_PACKAGENAME, pkgName);
			result.putExtra(KEY_RESULT_RETURNCODE, returnCode);
			mLauncher.sendBroadcast(result);
		}
	}
}
