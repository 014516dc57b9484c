package com.lenovo.launcher.search2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.Downloads;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicDownload {

    // not null
    private Context mAppContext ;
    /**
     * Created lazily by getInstance and reset to null by terminate, so the next getInstance after
     * terminate builds a fresh instance that registers its receiver and observer again.
     */
    private static TopicDownload sInstance;
    /**
     * Only the context passed when no instance exists is used; later calls return the existing
     * instance and their context is not used.
     */
    public static TopicDownload getInstance(Context context) {
    	if(sInstance == null){
    		sInstance = new TopicDownload(context);
    	}
        return sInstance;
    }
    /**
     * Created on the first app search by getClient and shared by every later search.
     */
    private AsyncHttpClient client;

    private static final String LOG_TAG = TopicDownload.class.getSimpleName();
    /**
     * Compile-time switch: while true, both LOG methods write to logcat under the class's simple
     * name.
     */
    private static final boolean LOG_DEBUG = true;
    /**
     * Thin wrapper so every debug line in this class can be silenced through LOG_DEBUG alone.
     */
    public static class LOG{
        public static void i(String msg){
            if (LOG_DEBUG){
            	Log.i(LOG_TAG, msg);
            }
        }

        public static void e(String msg){
            if (LOG_DEBUG){
            	Log.e(LOG_TAG, msg);
            }
        }
    }

    // download manager
    private DownloadManager mDownloadManager;
    // pending tasks
    private Map<String/*pkg*/, PendingTask> mDownloadInfoMap = new ConcurrentHashMap<String, PendingTask>();

    // can use silent install and uninstall application
    private static boolean sCanSilentInstallApk;

    /**
     * Registered on the whole downloads content URI with descendants, so a change to any download
     * row triggers a full progress re-scan. The Handler it is built with binds callbacks to the
     * looper of the thread that constructs this class.
     */
    private class TopicDownloadObserver extends ContentObserver{
        public TopicDownloadObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The whole pkg: row set is re-read because onChange(boolean) gives no row identity.
            queryAllDownloadStatus();
        }
    }

    /**
     * Held in a field so terminate can unregister the same observer object.
     */
    private TopicDownloadObserver mTopicDownloadObserver = new TopicDownloadObserver();
    // installing packages
    private Set<String> mInstallingPkgs = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Posted to by searchApp when no usable direct link is given; it is passed through
     * ServerAddress.of before use.
     */
    private static final String APP_SEARCH_URL = "http://desktop.appstore.example/desktop/advanced/search";

    /**
     * Relative to external storage; getFile appends it and "/<pkg>.apk", so each package name maps
     * to one fixed target file.
     */
    private static final String PARENT_DIR = "/.IdeaDesktop/find"; 
    private static final String APK_EXTENSION = ".apk";

    /**
     * A single receiver registered under four filters in the constructor; it branches on the
     * action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LOG.i("receive intent, action =====" + action);

            // ACTION_PACKAGE_REMOVED is also registered but matches no branch, so a removal is
            // only logged.
            if(Intent.ACTION_PACKAGE_CHANGED.equals(action)
            		|| Intent.ACTION_PACKAGE_ADDED.equals(action)){
                // package changed or installed
                final String packageName = intent.getData().getSchemeSpecificPart();
                LOG.i("changed packageName ===" + packageName);
                // A package that now shows as installed is no longer pending install; deleteTask
                // drops its file and download row, and keeps the map entry when silent install is
                // available.
                mInstallingPkgs.remove(packageName);
                deleteTask(packageName);
            }else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)){
                // when apk in sdcard install available 
                final String[] packageNames = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                // Apps on external storage become available in bulk, and each listed package is
                // handled like a single added package.
                for (String packageName :packageNames){
                    LOG.i("available packageName ===" + packageName);
                    mInstallingPkgs.remove(packageName);
                    deleteTask(packageName);
                }
            }else if ("com.kukool.ACTION_SILIENT_INSTALL_RESULT".equals(action)){
                // silent install result intent
                final String packageName = intent.getStringExtra("packagename");
                // A missing returncode defaults to 1, which packageInstallResult treats as
                // success.
                final int resultCode = intent.getIntExtra("returncode", 1);
                packageInstallResult(context, packageName, resultCode);
            	
            }else if ("launcher.intent.action.DOWNLOAD_COMPLETE".equals(action)){
            	// -1 marks a missing id, and installApkWithDownloadId does nothing for it.
            	long completeDownloadId = intent.getLongExtra("extra_download_id", -1L);
                installApkWithDownloadId(completeDownloadId);               
            }
        }
    };

    private TopicDownload(Context context){
        // The silent-install flag is static and recomputed on each construction; it decides
        // whether tasks stay in the map after a plain delete and after a successful install.
        mDownloadManager = DownloadManager.getInstance(context);
        // device can silent install and uninstall apk
        sCanSilentInstallApk = LauncherRecommend.canSilentIntall(context);
        
        // notifyForDescendants is true, so changes to single rows under the downloads URI reach
        // the observer as well.
        context.getContentResolver().registerContentObserver(
                Downloads.Impl.CONTENT_URI, true, mTopicDownloadObserver);
        // not null context
        mAppContext = context.getApplicationContext();
        
        // listen installed, uninstalled, changed
        final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        packageFilter.addDataScheme("package");
        mAppContext.registerReceiver(mReceiver, packageFilter);
        
        // listen sdcard available
        final IntentFilter sdcardFilter = new IntentFilter();
        // Kept in a separate filter because this broadcast carries no data URI, and a filter with
        // a data scheme would not match it.
        sdcardFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        mAppContext.registerReceiver(mReceiver, sdcardFilter);

        // listen silent install result
        final IntentFilter installFilter = new IntentFilter();
        // The answer of the silent installer to the broadcast sent by installApk.
        installFilter.addAction("com.kukool.ACTION_SILIENT_INSTALL_RESULT");
        mAppContext.registerReceiver(mReceiver, installFilter);
        
        // Completion signal; its download id comes in the extra_download_id extra.
        IntentFilter filter = new IntentFilter("launcher.intent.action.DOWNLOAD_COMPLETE");
        mAppContext.registerReceiver(mReceiver, filter);
        
        // restore download state
        restoreLastDownloadState();
        
    }
    
    /**
     * Rebuilds the task map from every download row whose description starts with "pkg:", so tasks
     * survive a restart of this class. Rows whose recorded file is missing or not a regular file
     * are collected, and once the cursor is closed each is passed to restartDownload and then
     * pausedDownload.
     */
    private void restoreLastDownloadState(){
        final DownloadManager dm = mDownloadManager ;
        final List<Long> dirtyTask = new ArrayList<Long>();

        // An empty Query sets no filter, so every download row is scanned and the prefix check
        // picks the task rows.
        final DownloadManager.Query query = new DownloadManager.Query();
        final Cursor cursor = dm.query(query);
        if (cursor != null){
            try {
                while(cursor.moveToNext()){
                    final String description = cursor.getString(cursor.getColumnIndex("description"));
                    if (description.startsWith("pkg:")){
                        PendingTask pendingTask = new PendingTask(cursor);

                        // check file exist or not
                        Uri uri = dm.getUriForDownloadedFile(pendingTask.id);
                        // A null URI means no downloaded file is recorded, and the task is kept
                        // without being marked dirty.
                        if(uri != null){
                            // The path is checked on disk because the download record can outlive
                            // its file.
                            File file = new File(uri.getPath());
                            if(!file.exists() || !file.isFile()){ // the file is dirty
                                dirtyTask.add(pendingTask.id);
                            }
                        }

                        // Keyed by package; if two rows carry the same package, the later row in
                        // the cursor wins.
                        mDownloadInfoMap.put(pendingTask.pkg, pendingTask);
                    }
                }
            }finally {
                cursor.close();
            }
        }

        // restart and pause dirty tasks
        for (Long id :dirtyTask){
            dm.restartDownload(id);
            dm.pausedDownload(id);
        }

    }

    /**
     * Walks all pkg: rows and broadcasts progress only for packages still in the map, so a task
     * removed from the map stops reporting. The null check covers terminate, which sets the map to
     * null.
     */
    private void queryAllDownloadStatus() {
    	if(mDownloadInfoMap != null){
            final DownloadManager.Query query = new DownloadManager.Query();
            final Cursor cursor = mDownloadManager.query(query);
            if (cursor != null){
                try {
                    while(cursor.moveToNext()){
                        final String description = cursor.getString(cursor.getColumnIndex("description"));
                        if (description.startsWith("pkg:")){
                        	// download status data
                            long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
                            long progress = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                            // Example: 512 of 2048 bytes gives 0.25 * 100 = 25; the cast
                            // truncates, so 2047 of 2048 reports 99 rather than 100.
                            int percentage = (int) ((progress * 1.0f / total) * 100.0f);

                           // A PendingTask is built here only to parse the package from the row.
                           // The map entry is not replaced, so the broadcast carries the row's uri
                           // column as its URL.
                           PendingTask pendingTask = new PendingTask(cursor);
                           if (mDownloadInfoMap.containsKey(pendingTask.pkg)){
                        	   progress(pendingTask, percentage);
                           }
                       }
                    }
                }finally{
                    cursor.close();
                }
            }
    	}
	}

	/**
	 * A receiver registered under several filters is removed from all of them by one
	 * unregisterReceiver call. Afterwards sInstance is null, so getInstance builds a new instance
	 * with fresh registrations.
	 */
	public void terminate(){
		if(mReceiver != null){
			mAppContext.unregisterReceiver(mReceiver);
		}
		
		if(mTopicDownloadObserver != null){
			mAppContext.getContentResolver().unregisterContentObserver(mTopicDownloadObserver);			
		}
		
		if(mDownloadInfoMap != null){
			mDownloadInfoMap.clear();
			// The null map is what the null checks in queryAllDownloadStatus, installApkWithPkg,
			// download, installApkWithDownloadId and the searchApp callbacks look for.
			mDownloadInfoMap = null ;
		}
		
		if(mInstallingPkgs != null){
			mInstallingPkgs.clear();
			mInstallingPkgs = null ;
		}
		
		sInstance = null ;
	}
    
    /**
     * Add a download task with App's package name
     * @Warning: App package name can't be null
     * @param title the title to discribe this task
     * @param packageName the pkg of the App, can't be null
     * @param directDownloadUrl url to download from directly, used only if it starts with "http://"
     * @throws IllegalArgumentException if pkg is null or empty
     */
    public void addTask(String title, String packageName, String directDownloadUrl) throws IllegalArgumentException{
        if (TextUtils.isEmpty(packageName)){
            throw new IllegalArgumentException("pkg can not be null");
        }
        
        boolean directDown = checkDirectDownloadUrl(directDownloadUrl);
        LOG.i("addTask title = " + title + " pkg = " + packageName + "___direct_down__" + directDown);

        // An existing task is reused. One without a URL, for example one restored from an empty
        // uri column, is searched again. Otherwise download() re-broadcasts its progress and
        // enqueues again only if no matching download row exists.
        PendingTask pendingTask = mDownloadInfoMap.get(packageName);
        if (pendingTask != null){
            if(TextUtils.isEmpty(pendingTask.url)){
                LOG.i("addTask task url null, research app,  pkg = " + packageName);
                searchApp(pendingTask);
            }else{
                LOG.i("addTask start download task,  pkg = " + packageName);
                download(pendingTask);
            }
        } else {
            // new task
        	PendingTask newTask = new PendingTask(title, packageName,(directDown == false ? null : directDownloadUrl));
            // The task is put in the map before the asynchronous search or enqueue, so a repeated
            // addTask for the same package finds it instead of making a second task.
            mDownloadInfoMap.put(packageName, newTask);
            // start download task
            LOG.i("addTask task null, search app,  pkg = " + packageName +"___direct_down__" + directDown);
            if(directDown){
            	//direct download
            	download(newTask);
            }else{
            	searchApp(newTask);
            }
        }

    }
    

    /**
     * A non-forced delete: with silent install available the map entry stays, so a later install
     * result can still show the task's title.
     */
    public boolean deleteTask(String packageName){
        return deleteTask(packageName, false);
    }
    /**
     * Delete task with the pkg
     * @param packageName
     * @return true if delete task success
     */
    public boolean deleteTask(String packageName, boolean force){
        // The file at the package's target path is removed first and the download row second. The
        // result is true only when the download manager reports more than zero removed rows, and
        // the map entry goes only when forced or when silent install is unavailable.
        boolean delete = false;
        
        final PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null){
            LOG.i("deleteTask ==== " + packageName);
            // remove record
            removeFile(packageName);
            if(mDownloadManager.remove(task.id) > 0){
                delete = true;
            }
            if (force || !sCanSilentInstallApk){
                // remove more quickly
                mDownloadInfoMap.remove(packageName);
            }
        }
        return delete;
    }

    /**
     * An unknown package returns false without calling the download manager; otherwise the result
     * is true when pausedDownload reports more than zero rows.
     */
    public boolean pauseTask(String packageName){
        boolean pause = false;
        final PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null){
            LOG.i("pauseTask ==== " + task.url);
            if(mDownloadManager.pausedDownload(task.id) > 0){
                pause = true;
            }
        }
        return pause;
    }

    /**
     * Mirrors pauseTask: true only when a task exists and resumeDownload reports more than zero
     * rows.
     */
    public boolean resumeTask(String packageName){
        boolean resume = false;
        final PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null){
            LOG.i("resumeTask ==== " + task.url);
            if(mDownloadManager.resumeDownload(task.id) > 0){
                resume = true;
            }
        }
        return resume;
    }

    /**
     * Scans the entries and matches on task.pkg, and stops at the first task with a
     * downloaded-file URI, whose path goes to installApk. The result is false for an empty
     * package, a null or empty map, no match, or a URI that is still null.
     */
    public boolean installApkWithPkg(String pkg){
        boolean install = false;
        
        LOG.i("installApkWithPkg ===" + pkg);
        if (!TextUtils.isEmpty(pkg) && mDownloadInfoMap!=null && !mDownloadInfoMap.isEmpty()){
        	for (Map.Entry<String, PendingTask> entry :mDownloadInfoMap.entrySet()){
            	PendingTask task = entry.getValue();
                if (TextUtils.equals(task.pkg, pkg)){
                    Uri uri = mDownloadManager.getUriForDownloadedFile(task.id);
                    if (uri != null){
                    	String filename = uri.getPath() ;
                    	installApk(filename, entry.getKey());
                    	install = true;
                    	break;
                    }
                }
            }
        }
        return install;
    }

    /**
     * @param packageName the package name to check
     * @return true if the package is being installed silently
     */
    public boolean isApkInstalling(String packageName){
    	// Only filled when silent install is available, because installApk adds only then; an
    	// install result or a package-added event removes the package.
    	return mInstallingPkgs.contains(packageName);
    }

    /**
     * Runs after a search finds a URL. It broadcasts the RefreshList action with the package and
     * then downloads; an empty URL makes it do nothing.
     */
    private void startDownloadTask(PendingTask task){
        if (TextUtils.isEmpty(task.url)){
            return;
        }
        // refresh list
    	Intent intent = new Intent("com.lenovo.launcher.search.RefreshList");
    	intent.putExtra("packagename", task.pkg);
        mAppContext.sendBroadcast(intent);

        // start download
        download(task);
    }



    /**
     * Result code 1 is success: it shows a toast with the title and, with silent install, drops
     * the task from the map. Any other code with a known task shows a failure toast and leaves the
     * task, so installApkWithPkg can install it again. The package leaves the installing set first
     * in both cases.
     */
    private void packageInstallResult(Context context , String packageName, int resultCode){
        // remove this pkg
        mInstallingPkgs.remove(packageName);

        PendingTask task = mDownloadInfoMap.get(packageName);
        // result code 1 means the install succeeded
        if (1 == resultCode && task != null) {
            Toast.makeText(context, context.getString(
                    R.string.dummy_app_installing_success, task.title), Toast.LENGTH_SHORT).show();
            if (sCanSilentInstallApk){
                // if we can install or uninstall silently, we should remove the task application
                // and release all resource of this application
                mDownloadInfoMap.remove(packageName);
            }
        }

        if ((resultCode !=1) &&  packageName != null && task != null) {
            Toast.makeText(context, context.getString(
                    R.string.dummy_app_installing_failed, task.title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes "<name>.apk" under PARENT_DIR if present. getFile also creates the directory as a
     * side effect, and the result of delete() is not checked.
     */
    void removeFile(String name){
        LOG.i("removeFile, name ==========" + name);
        final String filepath = getFile(name);
        if(!TextUtils.isEmpty(filepath)){
            final File file = new File(filepath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Posts the package name, a device identifier and a fixed client version to the search
     * endpoint. On success, the first dataList entry with a non-empty downloadurl sets the task's
     * URL and starts the download. If no entry has one, or the request fails, the task leaves the
     * map and a toast names its title.
     */
    private void searchApp(final PendingTask pendingTask){
        RequestParams param = new RequestParams();

        param.put("packgename", pendingTask.pkg);
        param.put("deviceId", getDeviceInfo(mAppContext));
        param.put("versionclinetCode", "1.0");

        // The map null checks inside the callbacks matter because terminate may run while the
        // request is in flight.
        getClient().post(mAppContext, ServerAddress.of(APP_SEARCH_URL), param, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject json) {
            	super.onSuccess(json);
                boolean found = false;
                JSONArray array = json.optJSONArray("dataList");
                if(array != null){
                	int length = array.length();
                	// Entries are tried in order; the first one with a usable URL wins, and the
                	// break skips the rest.
                	for(int i= 0 ;i < length ; i++){
                		JSONObject jsonobj = array.optJSONObject(i);
                		if(jsonobj != null){
                			final String url = jsonobj.optString("downloadurl");
                			if(!TextUtils.isEmpty(url)){
                                found = true;
                                LOG.i("searchApp url======" + url);
                                pendingTask.url = url;
                                startDownloadTask(pendingTask);
                                break;
                			}
                		}
                	}
                }
                
                if (!found){
                    // not found, remove this task
                    if(mDownloadInfoMap!=null){
                        mDownloadInfoMap.remove(pendingTask.pkg);
                    }
                    LOG.i("searchApp cannot find this app");
                    // String.format fills the task title into the resource's format string; the
                    // failure toast below does the same.
                    Toast.makeText(mAppContext,
                            String.format(mAppContext.getString(R.string.dummy_app_search_not_found), pendingTask.title), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
            	super.onFailure(e, errorResponse);
                if(mDownloadInfoMap!=null){
                    mDownloadInfoMap.remove(pendingTask.pkg);
                }
                LOG.i(" searchApp onFailure ~~~json= " + errorResponse);
                Toast.makeText(mAppContext,
                        String.format(mAppContext.getString(R.string.dummy_app_search_failure), pendingTask.title), Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Built on the first call and then reused for every later search.
     */
    private AsyncHttpClient getClient() {
        if (client == null){
            client = new AsyncHttpClient();
        }
        return client;
    }
    
    
    /**
     * True as soon as any network from getAllNetworkInfo reports CONNECTED; a null service or null
     * array gives false.
     */
    private boolean isNetworkReady() {
    	boolean networkReady = false;
        ConnectivityManager cm = (ConnectivityManager)(mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        if(cm != null){
        	NetworkInfo[] infos = cm.getAllNetworkInfo();
        	if(infos != null){
        		for(int i = 0 ;i < infos.length ;i++){
        			if(infos[i].getState() == NetworkInfo.State.CONNECTED){
        				networkReady = true;
        				break;
        			}
        		}
        	}
        }
        return networkReady;
    }

    /**
     * Returns -1 when the package has no task or its row is gone or mismatched, otherwise the
     * row's percentage. download() relies on -1 to decide whether to enqueue.
     */
    public int getDownloadProgress(String pkg){
        int progress = -1;
        PendingTask task = mDownloadInfoMap.get(pkg);
        if (task != null){
            progress = getDownloadProgress(task);
        }
        return progress;
    }

    /**
     * Reads the raw status column of the task's row found by id. -1 means no task, no row, or a
     * row whose description does not start with "pkg:<pkg>", so the description check ties the row
     * found by id to this package.
     */
    public int getDownloadStatus(String pkg){
        int status = -1 ;
        
        final PendingTask pendingTask = mDownloadInfoMap.get(pkg);
        if(pendingTask != null ){
            final DownloadManager.Query query = new DownloadManager.Query().setFilterById(pendingTask.id);
            final Cursor cursor = mDownloadManager.query(query);
            if(cursor != null){
            	try{
            		if(cursor.moveToNext()){
            			
                        final String description = cursor.getString(cursor.getColumnIndex("description"));
                        
                        if (description.startsWith("pkg:" + pendingTask.pkg)){
                        	status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        }
            		}
            	} finally {
            		cursor.close();
            	}
            }
        }
        
        return status;
    }

    /**
     * Uses the same percentage formula as queryAllDownloadStatus for one row by id. A task not yet
     * enqueued still has id 0, and the result is -1 unless that row's description starts with this
     * package's prefix.
     */
    private int getDownloadProgress(PendingTask task){
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(task.id);
        final Cursor cursor = mDownloadManager.query(query);
        if (cursor != null){
            try {
                if (cursor.moveToNext()){
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    if (description.startsWith("pkg:" + task.pkg)){
                        long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
                        long progress = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                        return (int) ((progress * 1.0f / total) * 100.0f);
                    }
                }
            }finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Always broadcasts the current progress first, clamped to 0, then enqueues only when no row
     * exists for the task. The "pkg:<pkg>" description is how restoreLastDownloadState,
     * queryAllDownloadStatus and the status readers link rows back to tasks. An enqueue id of -1
     * drops the task; otherwise the id is kept for pause, resume, remove and completion matching.
     */
    private void download(PendingTask pendingTask){
        if (pendingTask.url == null || pendingTask.pkg == null){
            LOG.e("cannot download without url!!" + pendingTask.url);
            return;
        }
        
        // The map is null after terminate, and nothing is downloaded then.
        if (mDownloadInfoMap == null){
            return;
        }
        // The lookup goes through the map by package, so this depends on the task being stored
        // there, as addTask does before calling.
        int progress = getDownloadProgress(pendingTask.pkg);
        LOG.i("downloading  progress  ========" + progress);            
        progress(pendingTask, Math.max(0, progress));
        
        // no existing download for this package, enqueue a new one
        if(progress <= -1){
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pendingTask.url));
            request.setNotificationVisibility(2);
            request.setDescription("pkg:" + pendingTask.pkg);
            request.setTitle(pendingTask.title);   
            request.setVisibleInDownloadsUi(false);
            // The destination is the same file removeFile deletes, so deleting a task also clears
            // its APK.
            request.setDestinationUri(Uri.fromFile(new File(getFile(pendingTask.pkg))));
            long id = mDownloadManager.enqueue(request);
            if ( id == -1){
                mDownloadInfoMap.remove(pendingTask.pkg);
                LOG.i("downloading  add task fail  ========" + pendingTask.pkg);            
            }else{
                pendingTask.id = id;    
            }
        }
	}

    
    /**
     * Builds "<external storage>/.IdeaDesktop/find/<name>.apk" and creates the directory if
     * absent; for example, name "a.b" gives ".../.IdeaDesktop/find/a.b.apk".
     */
    private String getFile(String name){
        final String parentDir = Environment.getExternalStorageDirectory().getPath()+PARENT_DIR;
        File parentFile = new File(parentDir);
        if(!parentFile.exists()){
            parentFile.mkdirs();
        }
        return parentDir +"/"+ name + APK_EXTENSION;
    }

    // Progress with the App's pkg
    private void progress(final PendingTask pendingTask, int percentage){
    	// Negative values, such as the -1 for "no row", are clamped to 0 before the PERCENTAGE
    	// broadcast with the package, the task's URL and the value.
    	if(percentage < 0 ){
    		percentage = 0 ;
    	}
    	LOG.i(pendingTask.pkg + "<==============>" + percentage);
    	Context context = mAppContext ;
    	Intent intent = new Intent();
    	intent.setAction("PERCENTAGE");
    	intent.putExtra("packagename", pendingTask.pkg);
    	intent.putExtra("downloadUrl", pendingTask.url);
    	intent.putExtra("percentage", percentage );
    	context.sendBroadcast(intent);
    }

	/**
	 * Broadcasts the silent install request with the file path and the package, and the result
	 * comes back through mReceiver. The package enters mInstallingPkgs only when silent install is
	 * available, which is what isApkInstalling reports. An empty path sends nothing.
	 */
	private void installApk(String filename, String pkg){
        LOG.i("install apk ===" + filename);
		if(!TextUtils.isEmpty(filename)){
	        if(sCanSilentInstallApk){
	            mInstallingPkgs.add(pkg);
	        }
    		Context context = mAppContext;
    		Intent intent = new Intent();
    		intent.setAction("com.kukool.ACTION_SILIENT_INSTALL");
    		intent.putExtra("KEY_ACTION_SILIENT_INSTALL_ABS_PATH", filename);
    		intent.putExtra("packagename", pkg);
    		context.sendBroadcast(intent);
		}
	}

    /**
     * Runs on the completion broadcast: finds the task whose saved id equals the finished download
     * and installs its file. An id of -1, a null or empty map, or a null file URI does nothing.
     */
    private void installApkWithDownloadId(long downloadId){	

    	if(downloadId != -1 && mDownloadInfoMap != null && !mDownloadInfoMap.isEmpty()){
	    	for (Map.Entry<String, PendingTask> entry :mDownloadInfoMap.entrySet()){
	    		PendingTask pendingTask = entry.getValue();
    			if(pendingTask.id == downloadId){
	                Uri uri = mDownloadManager.getUriForDownloadedFile(downloadId);
	                if (uri != null){
	                	String filename = uri.getPath() ;
	                	installApk(filename, entry.getKey());
	                	break;
	                }
    			}
	    	}
    	}
    }

    /**
     * One download per package; id stays 0 until an enqueue succeeds, and equals and hashCode
     * compare all five fields.
     */
    private class PendingTask{
        public long id; // download task id
        public String title ; // app name
        public String pkg; // package name of App, CAN NOT BE NULL
        public String url; // download url
        public boolean installLocked;

        public PendingTask(String title, String pkg, String url){
            this.title = title;
            this.pkg = pkg;
            this.url = url;
        }

        /**
         * Reads a download row. pkg is the description after the 4-character "pkg:" prefix, so
         * "pkg:a.b" gives "a.b", and a row without the prefix leaves pkg null. url comes from the
         * uri column.
         */
        public PendingTask(Cursor cursor){
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            if (description.startsWith("pkg:")){
                pkg = description.substring(4);
            }
            url = cursor.getString(cursor.getColumnIndex("uri"));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PendingTask that = (PendingTask) o;

            if (id != that.id) return false;
            if (!TextUtils.equals(title, that.title)) return false;
            if (!TextUtils.equals(pkg, that.pkg)) return false;
            if (!TextUtils.equals(url, that.url)) return false;
            if (installLocked != that.installLocked) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XORing its halves, then mixes in each field with
            // the multiplier 31.
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (pkg != null ? pkg.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (installLocked ? 1 : 0);
            return result;
        }
    }
    
    /**
     * Picks the first non-empty value of the telephony device id, the Wi-Fi MAC address and
     * Settings.Secure.ANDROID_ID. A failure reading the device id alone is caught so the fallbacks
     * still run, while any other exception makes the result null.
     */
    private String getDeviceInfo(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			try {
				deviceId = tm.getDeviceId(); //IMEI
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			if (TextUtils.isEmpty(deviceId)){
				deviceId = mac;
			}
			
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = null;
		}
		return deviceId;
	}
    
    private boolean checkDirectDownloadUrl(String directDownloadUrl){
    	return !TextUtils.isEmpty(directDownloadUrl)&& directDownloadUrl.startsWith("http://");
    } 
}
