/*
 * Downloads recommended apps that show on the launcher as placeholder items and hands each
 * finished APK to a silent-install broadcast. A click stores the item through addTask, and
 * startTask then uses a cached download URL or asks a search service for one, saves the APK under
 * external storage with FileDownLoad, and sends progress broadcasts until install. Each package's
 * URL and file path are kept both in memory maps and in a private SharedPreferences file, and
 * isDownloading treats either prefs key as an active download. One shared instance registers a
 * receiver that clears this state when packages are added or changed, passes install failures on,
 * and pauses mobile-network downloads when that setting is turned off. Separate sets record what
 * was paused for drag and for edit mode, and further methods run app-store search, keyword and
 * app-info requests whose results are posted to a caller's Handler.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.networksdk.api.JsonRequest;
import com.lenovo.launcher.networksdk.api.JsonRequestCallback;
import com.lenovo.launcher.networksdk.download.DownloadContentProvider;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.util.systemUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSpan {
    public final static String APK_EXTENSION = ".apk";
    /**
     * Directory under the external storage root; getFile, getAllFiles and deleteFile all build
     * their paths from it.
     */
    public final static String PARENT_DIR = "/.IdeaDesktop/dummyApks";
    /**
     * Name of the private SharedPreferences file that holds the per-package URL and file-path
     * entries.
     */
    public final static String DOWNLOAD_FILE = "dummy_download_files";
    /**
     * Keys are the package name followed by this suffix, for example "com.foo" gives
     * "com.foo_filepath".
     */
    public final static String PREFS_KEY_FILE = "_filepath";
    /**
     * Same scheme for the URL entry, for example "com.foo_appurl"; isDownloading checks for this
     * key and for the file-path key.
     */
    public final static String PREFS_KEY_DOWNLOADURL = "_appurl";

    private static final String LOGTAG = "Launcher.DownloadSpan";
    private final static boolean LOG_DEBUG = true;

    private static final String GET_CLIENT_URL = "http://appstore.example/ams/api/register?v=2";
    private static final String GET_KEY_WORD_URL = "http://appstore.example/search/api/autocomplete";
    private static final String GET_SEARCH_INFO_URL = "http://appstore.example/ams/api/appinfo";
    private static final String GET_SEARCH_URL = "http://appstore.example/ams/3.0/appsearchdata.do";

    private Context mAppContext;
    private Launcher mLauncher;
    private ItemInfo mClickedInfo;

    /**
     * Package name to APK path for downloads started by this instance; removeFile prefers this
     * path over the prefs value.
     */
    private HashMap<String, String> mDeletedFiles = new HashMap<String, String>();
    /**
     * Package name to download URL. An entry lets startTask skip the search and lets pauseTask and
     * resumeTask act on the running transfer.
     */
    private HashMap<String, String> mDownloadInfos = new HashMap<String, String>();
    /**
     * Packages paused by pauseTaskDragOrEditMode in edit mode; only these are resumed when edit
     * mode ends.
     */
    private HashSet<String> mPauseByEditModePackages = new HashSet<String>();
    /**
     * Packages paused for a drag; kept apart from the edit-mode set so each cause resumes only
     * what it paused.
     */
    private HashSet<String> mPauseByDragPackages = new HashSet<String>();
    /**
     * Item ids whose deletion was asked for while no download entry existed yet; the private
     * startTask uses up such an id instead of downloading.
     */
    private ArrayList<Long> mDeleteTaskIds = new ArrayList<Long>();

    public static class LOG {
        public static void i(String msg) {

        	Log.i(LOGTAG, msg);

        }

        public static void e(String msg) {

            Log.e(LOGTAG, msg);

        }
    }

    /**
     * One receiver serves all four registrations made in the constructor, so onReceive branches on
     * the action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.i("receive intent, action =====" + action);

            // An installed or changed package no longer needs its placeholder download. Its URL
            // entry is dropped and the running transfer deleted, then its saved APK file is
            // removed.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                LOG.i("changed packageName ===" + packageName);
                removeDownloadUrl(packageName, true);
                removeFile(packageName);
            }else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
                // Apps on external storage become available as a batch, and each listed package
                // gets the same cleanup as a single install.
                String[] packageNames = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                for (String packageName : packageNames) {
                    LOG.i("available packageName ===" + packageName);
                    removeDownloadUrl(packageName, true);
                    removeFile(packageName);
                }
            }else if("com.kukool.ACTION_SILIENT_INSTALL_RESULT".equals(action)){
                String packagename = intent.getStringExtra("packagename");
                // A missing returncode defaults to 1, which is not treated as a failure. Only
                // another code that comes with a package name reaches packageInstallFailed.
                int resultcode = intent.getIntExtra("returncode", 1);
                if(resultcode != 1 && packagename != null ){
                    packageInstallFailed(packagename, resultcode);
                }
            }else if("com.lenovo.launcher.action_allow_app_3g_change".equals(action)){
            	 // Only the switch being turned off needs action; turning it on leaves downloads
            	 // as they are.
            	 boolean isChecked = intent.getBooleanExtra("allow_app_3g", false);
            	 if(!isChecked){
            		 int netType = SettingsValue.getNetworkConnectType(context);
            		 
            		 switch (netType) {
            		 case SettingsValue.NETWORK_MOBILE:
            			 // The stored setting is checked again, so nothing is paused if it still
            			 // allows downloads over mobile data.
            			 if(!SettingsValue.isAllowAppDownloadUse3G(context)){
                             ArrayList<ShortcutInfo> list = mLauncher.getRecommendItemList();
                             for(int i = 0; i < list.size(); i++){
                                 ShortcutInfo info = list.get(i);
                                 if(info == null || info.subItemType == 5) continue;
                                 // Skips items with no download entry, items not started and items
                                 // already paused, so only running downloads are paused.
                                 if(!isDownloading(mLauncher, info.packageName) || !info.isStartDownload || info.isDownloadPause){
                                     continue;
                                 }

                                 // The launcher is told about the item first, then the transfer is
                                 // paused by its URL; pauseTask does nothing when mDownloadInfos
                                 // holds no URL for the package.
                                 mLauncher.clickRecommendInfos(info.packageName, true, true);
                                 pauseTask(info.packageName);
                             }
                         }
            			 break;

            		 default:
            			 break;
            		 }
            	 
            	 } 
            }
        }
    };

    /**
     * Empty hook called with the package and any result code other than 1; subclasses can override
     * it to react.
     */
    protected void packageInstallFailed( String packageName, int code) {
    }

    /**
     * The context must be the Launcher itself because it is cast. Receivers are registered on the
     * application context, the same one terminate unregisters from.
     */
    private DownloadSpan(Context context) {
         mAppContext = context.getApplicationContext();
         mLauncher = (Launcher)context;
         
         IntentFilter appFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
         appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
         appFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
         // Package broadcasts carry a package: URI, so this filter needs the scheme. The other
         // actions get their own filters without a scheme, because a filter with a data scheme
         // does not match intents that have no data.
         appFilter.addDataScheme("package");

         mAppContext.registerReceiver(mReceiver, appFilter);

         IntentFilter filter = new IntentFilter();
         filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
         mAppContext.registerReceiver(mReceiver, filter);
         
         IntentFilter filter1 = new IntentFilter();
         filter1.addAction("com.kukool.ACTION_SILIENT_INSTALL_RESULT");
         mAppContext.registerReceiver(mReceiver, filter1);
         
         IntentFilter filter2 = new IntentFilter();
         filter2.addAction("com.lenovo.launcher.action_allow_app_3g_change");
         mAppContext.registerReceiver(mReceiver, filter2);
    }

    private static DownloadSpan sInstance;
    /**
     * Creates the instance lazily. The first caller's context fixes mLauncher, and later contexts
     * are ignored until terminate clears sInstance.
     */
    public static DownloadSpan getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadSpan(context);
        }
        return sInstance;
    }

    /**
     * Unregisters the receiver, clears and drops the maps and the launcher reference, and resets
     * sInstance so the next getInstance builds a new object.
     */
    public void terminate(){
    	try{
	        mAppContext.unregisterReceiver(mReceiver);
    	}catch(IllegalArgumentException e){
    		e.printStackTrace();
    	}
        if(mDeletedFiles != null){
        	mDeletedFiles.clear();
        	mDeletedFiles = null;
        }
        if(mDownloadInfos != null){
        	mDownloadInfos.clear();
        	mDownloadInfos = null;
        }
        if(mDeleteTaskIds != null){
        	mDeleteTaskIds.clear();
        	mDeleteTaskIds = null;
        }
        mClickedInfo = null;
        mLauncher = null;
        sInstance = null;
    }
    
    /**
     * True only when SettingsValue reports the mobile connection type; Wi-Fi or no connection
     * gives false.
     */
    public static boolean isNetwrokMobile(Context context){
    	int type = SettingsValue.getNetworkConnectType(context);
    	if(type == SettingsValue.NETWORK_MOBILE){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Only records the item; startTask reads mClickedInfo, so addTask has to come first.
     */
    public void addTask(ItemInfo info){
        mClickedInfo = info;
    }

    /**
     * Removes the prefs file-path entry and the in-memory entry. The in-memory path, when present,
     * replaces the prefs value, and the file at the resulting path is deleted if it exists.
     */
    void removeFile(String name){
        LOG.i("removeFile, name ==========" + name);
        String filepath = "";
        SharedPreferences prefs = mAppContext.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        if(prefs.contains(name + PREFS_KEY_FILE)){
        	filepath = prefs.getString(name + PREFS_KEY_FILE, "");
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.remove(name + PREFS_KEY_FILE);
        	editor.commit();
        	editor.apply();
        	LOG.i("<F3><F3><F3><F3><F3><F3><F3><F3>====="+prefs.contains(name + PREFS_KEY_FILE));
        }
        
        
        if(mDeletedFiles != null && mDeletedFiles.containsKey(name)){
        	filepath = mDeletedFiles.get(name);
        	mDeletedFiles.remove(name);
        }

        File f = new File(filepath);
        if(f.exists()){
            f.delete();
        }
    }
     
    /**
     * Works on the item from addTask. Items that are neither shortcuts nor widgets give a null
     * package and nothing happens. A URL already in mDownloadInfos starts the download at once;
     * otherwise the URL is searched for.
     */
    public void startTask() {
        ItemInfo info = mClickedInfo;
        String appPackageName = getPackageName(info);
        if(appPackageName != null){
        	LOG.i("startTask uri = " + appPackageName);
        	if(mDownloadInfos != null && mDownloadInfos.containsKey(appPackageName)){
        		String downloadUrl = mDownloadInfos.get(appPackageName);
        		download(info, appPackageName, downloadUrl);
        	}else{
        		searchApp(info, appPackageName);
        	}
        }
    }

    /**
     * Shows a toast when no network is connected. Otherwise it asks the category search service by
     * package name, device id and client version code, and downloads from the first result that
     * has a URL.
     */
    private void searchApp(final ItemInfo info, final String pkgName){
    	boolean network = isNetworkReady();
    	LOG.i(" searchApp <F1><F1><F1><F1><F1><F1><F1><F1><F1><F1>"+ network);
    	if(!network){
    		Toast.makeText(mAppContext, R.string.dummy_app_network_disable, Toast.LENGTH_LONG).show();
    	}else{
            CategorysProto.appsSearch(new ConstProtoValue.CategoryHttpRequestCallback() {

                @Override
                public void onSuccess(String jsonOrstring) {
                    LOG.i(" searchApp jsonOrstring === "+jsonOrstring);
                    boolean find = false;
                    if(jsonOrstring != null){
                        try {
                            JSONObject jsonObject = new JSONObject(jsonOrstring);
                            JSONArray jArray = jsonObject.getJSONArray(ConstProtoValue.protodataList);
                            int count = jArray.length();
                            for(int i = 0; i < count; i++){
                                JSONObject appObject = jArray.getJSONObject(i);                
                                // JSONObject.getString throws instead of returning null when the
                                // key is missing, so such an entry ends the loop through the catch
                                // and the not-found toast appears.
                                String url = appObject.getString(ConstProtoValue.protodownloadurl);
                                if(url != null){
                                    LOG.i("searchApp url======" + url);
                                    // Goes through the private startTask, which drops the URL if
                                    // the item's deletion was requested while the search ran.
                                    startTask(info, pkgName, url);
                                    find = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LOG.e("Exception ~~~ "+e.toString());
                        }   
                    }
                    // Reached for a null response, unparsable JSON, an empty data list or an entry
                    // without a URL; each case tells the user the app was not found.
                    if(!find){
                        LOG.i("searchApp cannot find this app");
                        Toast.makeText(mAppContext, String.format(mAppContext.getString(R.string.dummy_app_search_not_found), info.title), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(String jsonOrstring) {
                    LOG.i(" searchApp onFailure ~~~json= "+jsonOrstring);
                    Toast.makeText(mAppContext, String.format(mAppContext.getString(R.string.dummy_app_search_failure), info.title), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    LOG.i(" searchApp onFinish ~~~ ");
                }

                @Override
                public HashMap<String, String> getRequestData() {
                    HashMap<String, String> search_map = new HashMap<String, String>();
                    search_map.put(ConstProtoValue.protopackgename, pkgName);
                    search_map.put(ConstProtoValue.protodeviceId, systemUtil.getUniqueId());
                    search_map.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
                    return search_map;
                }});
    	}
    }
    
    /**
     * Shared HTTP client, created lazily by getClient, used by the search, keyword and app-info
     * requests.
     */
    AsyncHttpClient client;
    /**
     * Searches the app store for a query and posts the result list to the handler as message 5.
     */
    public void searchAppList(final String search,final Handler handler ){
    	boolean network = isNetworkReady();
    	if(!network){
    		Toast.makeText(mAppContext, R.string.dummy_app_network_disable, Toast.LENGTH_LONG).show();
    	}else{
    		// Registration runs asynchronously, so the URL built next uses whatever id is stored
    		// at this moment.
    		getHttpClientId();
    		// Uri.encode escapes the query so spaces and non-ASCII text survive inside the k
    		// parameter.
    		String url = GET_SEARCH_URL+"?clientid="+getClientId()+"&c=1&k="+Uri.encode(search);
    		// Cancels a pending request for exactly the same URL, so repeating a query keeps only
    		// the newest request.
    		if(JsonRequest.getInstance().queryRequest(url)) {
    			JsonRequest.getInstance().cancelRequest(url);
            }
    		JsonRequest.getInstance().getRequest(url,new JsonRequestCallback(){

    			@Override
    			public void onSucess(JSONObject jsonObject,
    					JSONArray jsonArrays, Header[] heads) {
    				boolean find = false;
                    if(jsonObject != null){
                        try {

                            // A response without datalist throws here and posts nothing; otherwise
                            // the array, empty or not, goes to the handler as message 5.
                            JSONArray applist = jsonObject.getJSONArray("datalist");
                            int count = applist.length();
                            if(count >= 0){
                            	find = true;
            					Message message = handler.obtainMessage(5);
            					message.obj = applist;
            					handler.sendMessage(message);
                            }
                          
                        } catch (Exception e) {
                            LOG.e("Exception ~~~ "+e.toString());
                        }   
                    }
    			}

    			@Override
    			public void onStart(String url) {
    			}

    			@Override
    			public void onFinish() {
    			}

    			@Override
    			public void onFailue(String errormsg, Header[] heads) {
    				// An error text with this code forces a new client-id registration. An empty
    				// array is still posted, so the handler gets message 5 on failure too.
    				if(errormsg.contains("AMS-308")){
    					getHttpClientId(true);
    				}
    				Message message = handler.obtainMessage(5);
    				message.obj = new JSONArray();
    				handler.sendMessage(message);

    			}

    			@Override
    			public HashMap<String, String> getParams() {
    				return null;
    			}}, getClient());
    	
    	}
    }
    
    /**
     * Fetches autocomplete suggestions, sending k, clientid and c=8 through getParams. A JSON
     * array response is posted as message 8, and failures post nothing.
     */
    public void getSearchKeyWord(final String keyword,final Handler handler){
    	boolean network = isNetworkReady();
    	if(!network){
    		Toast.makeText(mAppContext, R.string.dummy_app_network_disable, Toast.LENGTH_LONG).show();
    	}else{
    		JsonRequest.getInstance().getRequest(GET_KEY_WORD_URL, new JsonRequestCallback(){

				@Override
				public void onSucess(JSONObject jsonObject,
						JSONArray jsonArrays, Header[] heads) {
					boolean find = false;
                    if(jsonArrays != null){
                        try {

                            int count = jsonArrays.length();
                            if(count >= 0){
                            	find = true;
                        
                        	Message msg = handler.obtainMessage(8);
    					   msg.obj = jsonArrays;
                           handler.sendMessage(msg);}
                          
                        } catch (Exception e) {
                        	  
                            LOG.e("Exception ~~~ "+e.toString());
                        }   
                    }
				}

				@Override
				public void onStart(String url) {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailue(String errormsg, Header[] heads) {
					if(errormsg.contains("AMS-308")){
    					getHttpClientId(true);
    				}
				}

				@Override
				public HashMap<String, String> getParams() {
					HashMap<String, String> data = new HashMap<String, String>();
                    data.put("k", keyword);
                    data.put("clientid", getClientId());
                    data.put("c", "8");
                    return data;
				}}, getClient());
    		}
    }


    /**
     * Registers only when no client id is stored yet.
     */
    public void  getHttpClientId(){
    	getHttpClientId(false);
    }
    /**
     * With need true a new id is requested even if one is stored. On success the returned clientid
     * replaces the one under CLIENT_ID, which every request then reads through getClientId.
     */
    public void getHttpClientId(boolean need){
    	if(getClientId().equals("")||need){
    		JsonRequest.getInstance().postClientIdRequest(mAppContext,GET_CLIENT_URL, getClientMsg(), new JsonRequestCallback(){

				@Override
				public void onSucess(JSONObject jsonObject,
						JSONArray jsonArrays, Header[] heads) {
					boolean find = false;
                    if(jsonObject != null){
                        try {

                        	String client_id = jsonObject.getString("clientid");
                        	SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                        	// commit writes synchronously, so a getClientId call right after this
                        	// callback sees the new id.
                        	spf.edit().putString(CLIENT_ID, client_id).commit();
                        	find = true;

                        } catch (Exception e) {
                            LOG.e("getClientid parse Exception ~~~ "+e.toString());
                        }
                    }
				}

				@Override
				public void onStart(String url) {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailue(String errormsg, Header[] heads) {
                    Toast.makeText(mAppContext, "getClientid from http error", Toast.LENGTH_LONG).show();
				}

				@Override
				public HashMap<String, String> getParams() {
					return null;
				}});
    	  }
      
    }
    /**
     * Stored in the default SharedPreferences, not in the DOWNLOAD_FILE prefs that hold download
     * entries.
     */
    private final static String CLIENT_ID = "client_id";
    /**
     * Builds the registration body from display metrics, locale, Build fields and the secure
     * device id, with fixed client version and channel values and several fields left blank. It
     * returns null if any put throws JSONException.
     */
    public String getClientMsg(){
    	DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
        boolean isTablet = mAppContext.getResources().getBoolean(R.bool.is_tablet);
        Locale locale = mAppContext.getResources().getConfiguration().locale;
        String android_id = Settings.Secure.getString(mAppContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
        	jsonObject.put("deviceManufacturer", Build.MANUFACTURER);
        	jsonObject.put("deviceBrand", Build.BRAND);
        	jsonObject.put("deviceModel", Build.MODEL);
        	jsonObject.put("lang", locale.getLanguage());
        	jsonObject.put("os", "android");
        	jsonObject.put("osVersion", Build.VERSION.RELEASE);
        	jsonObject.put("sdkVersion", Build.VERSION.SDK);
        	jsonObject.put("simoperator1", "");
        	jsonObject.put("phoneNumber1", "");
        	jsonObject.put("simoperator2", "");
        	jsonObject.put("phoneNumber2", "");
        	jsonObject.put("horizontalResolution", dm.widthPixels);
        	jsonObject.put("verticalResolution", dm.heightPixels);
        	jsonObject.put("dpi", dm.densityDpi);
        	jsonObject.put("deviceIdType", "imie");
        	jsonObject.put("deviceId", android_id);
        	jsonObject.put("clientVersion", "1.1");
        	jsonObject.put("clientVersionCode", "190");
        	// Tablets send the running app's package name plus a suffix; other devices send a
        	// fixed package string with the same suffix.
        	if(isTablet){
        		jsonObject.put("packageName", mAppContext.getPackageName()+"-1.1");
        	}else{
        		jsonObject.put("packageName", "com.lenovo.launcher"+"-1.1");
        	}
        	jsonObject.put("st", "");
        	jsonObject.put("latitude", "");
        	jsonObject.put("longitude", "");
        	jsonObject.put("channel", "17403");
        	jsonObject.put("cpu", "");
        	jsonObject.put("od", Build.VERSION.SDK_INT);
        	jsonObject.put("density", dm.density);
        	jsonObject.put("fsp", "");
        	jsonObject.put("nettype", "");
        	LOG.i("getclient  jsonString：~~~ "+jsonObject.toString());
        	jsonString =  jsonObject.toString();
        } catch (JSONException e1) {
        	
        	jsonString =  null;
        }
    	return jsonString;
    }
    
    /**
     * getHttpClientId treats the default value here as "not registered yet".
     */
    public String getClientId(){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    	return sp.getString(CLIENT_ID, "");
    }
    
    /**
     * Looks up one app's details by package name (sent as pn). The appInfo object is posted as
     * message 6 only when it has at least one field.
     */
    public void searchAppInfo(final String name,final Handler handler){
    	boolean network = isNetworkReady();
    	if(!network){
    		Toast.makeText(mAppContext, R.string.dummy_app_network_disable, Toast.LENGTH_LONG).show();
    	}else{
    		JsonRequest.getInstance().getRequestForSearch(mAppContext,GET_SEARCH_INFO_URL, new JsonRequestCallback() {

				@Override
				public void onSucess(JSONObject jsonObject,
						JSONArray jsonArrays, Header[] heads) {
					boolean find = false;
                    if(jsonObject != null){
                        try {

                            JSONObject applist = jsonObject.getJSONObject("appInfo");
                            int count = applist.length();
                            if(count > 0){
                            	find = true;
                        	Message msg = handler.obtainMessage(6);
    					   msg.obj = applist;
                           handler.sendMessage(msg);}
                          
                        } catch (Exception e) {
                        	  
                            LOG.e("Exception ~~~ "+e.toString());
                        }   
                    }
				}

				@Override
				public void onStart(String url) {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailue(String errormsg, Header[] heads) {
					// As in the other requests, this error code triggers a forced client-id
					// registration; the handler gets no message.
					if(errormsg.contains("AMS-308")){
    					getHttpClientId(true);
    				}
					
				}

				@Override
				public HashMap<String, String> getParams() {
					 HashMap<String, String> data = new HashMap<String, String>();
	                    data.put("pn", name);
	                    return data;
				}},getClient());
    	}
    	
    }
    /**
     * Creates the client once with a 30-second timeout (30 * 1000 ms), so all three request types
     * share its settings.
     */
    public AsyncHttpClient getClient(){
    	if(client == null){
    		client = HttpUtil.getAsyncHttpClient();
    		client.setTimeout(30*1000);
    	}
    	return client;
    }
    /**
     * True as soon as any network reports CONNECTED; false when the connectivity service or its
     * list is missing.
     */
    private boolean isNetworkReady() {
        ConnectivityManager manager = (ConnectivityManager)mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null){
            NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
            if(networkInfo != null){
                for(int i = 0; i < networkInfo.length; i++){
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                     }
                }
            }
        }
        return false;
    }
    
    /**
     * If deleteTask recorded this item's id, the id is used up and nothing downloads, which
     * cancels a deletion-pending search. Otherwise a non-empty URL marks the item as really
     * downloading, asks the search list to refresh, saves the URL and starts the transfer.
     */
    private void startTask(ItemInfo info,String appPackageName,String uri) {

    	
        if(mDeleteTaskIds.contains(info.id)) {
            // The explicit Long makes ArrayList.remove match by value rather than by index.
            mDeleteTaskIds.remove(Long.valueOf(info.id));
        }else if(uri != null && !uri.equals("")){
        	
            info.isRealDownload = true;
            Intent intent=new Intent("com.lenovo.launcher.search.RefreshList");
            intent.putExtra("packagename", appPackageName);
            mAppContext.sendBroadcast(intent);
            // The URL is saved before the transfer starts, so isDownloading is already true while
            // it runs.
            saveAppUrl(appPackageName, uri);
            download(info, appPackageName, uri);
        }
    }

    /**
     * Keeps the URL in memory for pause and resume, and in prefs so it lasts across restarts and
     * for isDownloading.
     */
    private void saveAppUrl(String name, String uri) {
        mDownloadInfos.put(name, uri);
        SharedPreferences prefs = mAppContext.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key = name + PREFS_KEY_DOWNLOADURL;
        editor.putString(key, uri);
        editor.commit();
    }

    /**
     * Finds the provider row whose path equals the URL and returns done * 100 / max. For example,
     * done 2,500,000 of max 10,000,000 gives 25. Without a URL, a row or a positive max it returns
     * -1.
     */
    public static int getDownloadProgress(Context c, String url) {
        int result = -1;
        if (url != null) {
            String selection = "path=?";
            String[] selectionArgs = {url};
            Cursor cursor = c.getContentResolver().query(DownloadContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                long done = -1;
                long fileLen = -1;
                if (cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        done = cursor.getLong(cursor.getColumnIndex("done"));
                        fileLen = cursor.getLong(cursor.getColumnIndex("max"));
                    }
                }
                cursor.close();
                if (fileLen > 0) {
                    // The product is computed in long before dividing, so large byte counts cannot
                    // overflow int.
                    result = (int) (done * 100 / fileLen);
                }
            }
        }
        return result;
    }

    /**
     * Checks the arguments, then gets the target path; a null path means external storage is not
     * mounted. It then marks the item started, broadcasts the last known progress, saves the file
     * path and starts the transfer, whose callbacks report progress, install the APK or undo the
     * start.
     */
    private void download(final ItemInfo info, final String packageName, final String uri) {
        if (info == null || uri == null || packageName == null) {
            LOG.e("cannot download without url!!" + info + "  , " + uri);
            return;
        }
        final Context c = mAppContext;
        String file = getFile(c, packageName);

        LOG.i("download file ========" + file);
        if(file == null){
            Toast.makeText(mAppContext, mAppContext.getString(R.string.dummy_app_download_sd_unmounted), Toast.LENGTH_LONG).show();
            return;
        }

        start(info);
        int progress = getDownloadProgress(c, uri);
        LOG.i("downloading  progress  ========" + progress);
        // Math.max turns the -1 "unknown" result into 0, so listeners never get a negative
        // percentage.
        progress(packageName, Math.max(0, progress), uri);
        // Saving the path before the transfer lets removeFile find and delete a partly written
        // file if the task is cancelled.
        saveFilepath(packageName, file);
        
        FileDownLoad.getInstance().downloadfile(c, uri, file, new FileDownLoad.FileDownLoadCallback(){

			@Override
			public void onFinish() {
				 LOG.i(" download onFinish ~~~ "+uri);
			}

			@Override
			public void onSucess(String savefilepath) {
				 LOG.i("download onSucess filepath==="+savefilepath);
				 // 100 is sent before the install broadcast so the item shows as complete even if
				 // install takes a while.
				 progress(packageName, 100, uri);
				 installApk(savefilepath, packageName);
			}

			@Override
			public void onFailue(String erroemsg) {
				  LOG.i(uri+" download onFailue \n "+erroemsg);
				  Intent intent=new Intent("com.lenovo.launcher.search.RefreshList");
	                intent.putExtra("packagename", packageName);
	                mAppContext.sendBroadcast(intent);
                    Toast.makeText(mAppContext, String.format(mAppContext.getString(R.string.dummy_app_download_failure), info.title), Toast.LENGTH_LONG).show();
                    // restart resets the launcher item and forgets the cached URL, so the next
                    // click searches again.
                    restart(info, packageName);
			}

			@Override
			public void onUpdata(long current, long total) {
				  LOG.i("download currentbyts==="+current+";totals==="+total);
				  // Updates with an unknown total are skipped to avoid dividing by zero; for
				  // example, 512 of 2048 bytes sends 25.
				  if(total > 0){
					  start(info);
			            progress(packageName, (int) (current * 100 / total), uri);	
				  }
				
			}});
    }

    /**
     * Acts only on items whose download has started. The launcher item is reset and the in-memory
     * URL removed, while the prefs URL stays, so resumeTask can still restart from it.
     */
    private void restart(ItemInfo info, String appPackageName) {
        if(info.isStartDownload){
            if(mLauncher != null){
                mLauncher.restartRecommendInfos(appPackageName);
            }
            if(mDownloadInfos != null){
                mDownloadInfos.remove(appPackageName);
            }
        }
    }

    /**
     * Passes the item's package name, which is null for item types getPackageName does not handle.
     */
    private void start(ItemInfo info) {
        if(mLauncher != null){
            mLauncher.startRecommendInfos(getPackageName(info));
        }
    }

    /**
     * Returns null when external storage is not mounted. It creates the directory if needed and
     * returns dir/<package>.apk, for example .../dummyApks/com.foo.apk.
     */
    private String getFile(Context c, String appPackageName) {
        if(!checkSDCard()) return null;

        String dir = Environment.getExternalStorageDirectory().getPath()+PARENT_DIR;
        
        File f = new File(dir);
        if(!f.exists()){
            f.mkdirs();
        }

        return dir + "/" + appPackageName + APK_EXTENSION;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount also makes downloads fail early.
     */
    private boolean checkSDCard() {
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Mirrors saveAppUrl for the file path, in memory and under the _filepath prefs key.
     */
    private void saveFilepath(String name, String file) {
        mDeletedFiles.put(name, file);
        SharedPreferences prefs = mAppContext.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key = name + PREFS_KEY_FILE;
        editor.putString(key, file);
        editor.commit();
    }

    /**
     * Broadcasts the PERCENTAGE action with package, percent and URL, so listeners can match the
     * update to an item.
     */
    private void progress(final String name, final int percent, String url) {
        LOG.i(name + "<==============>" + percent);
        Context c = mAppContext;
        Intent intent = new Intent();
        intent.setAction("PERCENTAGE");
        intent.putExtra("packagename", name);
        intent.putExtra("percentage", percent);
        intent.putExtra("downloadUrl", url);
        c.sendBroadcast(intent);
    }

    /**
     * Sends the silent-install broadcast for the file and then drops the URL entry without
     * stopping anything, since the transfer is done. The file-path entry stays, so the later
     * package-added event can delete the APK.
     */
    private void installApk(String targetApkPath, String packageName) {
        LOG.i("install apk ===" + targetApkPath);
        // A missing path, for example when getFilePathFromPrefs finds no entry, skips the install.
        if(targetApkPath == null  || "".equals(targetApkPath)){
            return;
        }
        Context c = mAppContext;
        Intent intent = new Intent();
        intent.setAction("com.kukool.ACTION_SILIENT_INSTALL");
        intent.putExtra("KEY_ACTION_SILIENT_INSTALL_ABS_PATH", targetApkPath);
        intent.putExtra("packagename", packageName);
        c.sendBroadcast(intent);
        removeDownloadUrl(packageName, false);
    }

    /**
     * Removes the package's URL from prefs and from memory, with the in-memory value taking
     * precedence. With stopDownload set, FileDownLoad is also asked to delete the download for
     * that URL.
     */
    private void removeDownloadUrl(String pkg, boolean stopDownload) {
        String url = "";
        SharedPreferences prefs = mAppContext.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        if(prefs.contains(pkg + PREFS_KEY_DOWNLOADURL)){
        	url = prefs.getString(pkg + PREFS_KEY_DOWNLOADURL, "");
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.remove(pkg + PREFS_KEY_DOWNLOADURL);
        	editor.commit();
        	editor.apply();
        	LOG.i("<F2><F2><F2><F2><F2><F2>====="+prefs.contains(pkg + PREFS_KEY_DOWNLOADURL));
        }
        
        
        if(mDownloadInfos != null && mDownloadInfos.containsKey(pkg)){
        	url = mDownloadInfos.get(pkg);
        	mDownloadInfos.remove(pkg);
        }

        if(stopDownload && url != null){
        	FileDownLoad.getInstance().deleteDownLoad(url);
        }
    }

    /**
     * Only URLs held in mDownloadInfos can be paused; packages known only from prefs are left
     * alone.
     */
    public void pauseTask(String packageName){
        String url = mDownloadInfos.get(packageName);
        if(url != null){
            LOG.i("pauseTask ==== " + url);
            FileDownLoad.getInstance().pauseDownLoad(url);
        }
    }

    /**
     * If the URL is in memory, the paused transfer resumes. Otherwise a URL saved in prefs
     * restarts the whole private startTask path, which also checks for pending deletions. With no
     * URL anywhere, the saved APK is handed to install unless the item's installLock is set.
     */
    public void resumeTask(ItemInfo info ,String packageName){
        String url = mDownloadInfos.get(packageName);
        if(url != null){
            LOG.i("resumeTask ==== " + url);
            FileDownLoad.getInstance().resumDownLoad(url);
        }else{
           url = getUrlFromPrefs(packageName);
            if(url != null && !url.equals("")){
                LOG.i("restartTask ==== " + url);
                startTask(info, packageName, url);
            }else{
                if(!info.installLock){
                    String targetApkPath = getFilePathFromPrefs(packageName);
                    LOG.i("install this apk.. ==== " + targetApkPath);
                    installApk(targetApkPath, packageName);
                }
            }
        }
    }

    /**
     * Returns "" when absent, so callers test for both null and "".
     */
    private String getUrlFromPrefs(String name){
        SharedPreferences prefs = mAppContext.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        String key = name + PREFS_KEY_DOWNLOADURL;
        if(prefs.contains(key)){
            return prefs.getString(key, "");
        }
        return "";
    }

    /**
     * Shortcuts give their own packageName and widgets the package of their provider; any other
     * item gives null.
     */
    private String getPackageName(ItemInfo info) {
        String packageName = null;
        if(info instanceof ShortcutInfo){
            packageName = ((ShortcutInfo)info).packageName;
        }else if(info instanceof LauncherAppWidgetInfo){
            packageName = ((LauncherAppWidgetInfo) info).providerName.getPackageName();
        }
        return packageName;
    }

    /**
     * When a download entry exists, the transfer is stopped, the URL forgotten and the file
     * deleted. Otherwise the item id is recorded so a search still in progress is dropped once its
     * URL arrives.
     */
    public void deleteTask(ItemInfo info, String appPackageName){
        if(isDownloading(mAppContext, appPackageName)) {
            LOG.i("deleteTask ==== " + appPackageName);
            removeDownloadUrl(appPackageName, true);
            removeFile(appPackageName);
        }else{
            LOG.i("add delete ids ==== " + info.id);
            mDeleteTaskIds.add(info.id);
        }
    }

    /**
     * Static so callers can check without the instance. Either prefs key counts, so a finished but
     * not yet installed APK also counts as downloading.
     */
    public static boolean isDownloading(Context c, String pkg){
        SharedPreferences prefs = c.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        return prefs.contains(pkg + PREFS_KEY_DOWNLOADURL) || prefs.contains(pkg + PREFS_KEY_FILE);
    }

    /**
     * Same lookup pattern as getUrlFromPrefs, returning "" when no path was saved.
     */
    private String getFilePathFromPrefs(String name) {
        SharedPreferences prefs = mAppContext.getApplicationContext().getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
        String key = name + PREFS_KEY_FILE;
        if(prefs.contains(key)){
            return prefs.getString(key, "");
        }
        return "";
    }

    /**
     * Returns bare file names, not paths, of the cached APKs. The list is empty when storage is
     * not mounted or the directory does not exist.
     */
    public ArrayList<String> getAllFiles(){

        ArrayList<String> files = new ArrayList<String>();

        if(!checkSDCard()) return files;

        String dir = Environment.getExternalStorageDirectory().getPath()+PARENT_DIR;
        File f = new File(dir);

        addCacheFileName(files, f, false);

        return files;
    }

    /**
     * Walks the directory once. Names must end in .apk and be longer than the extension, so a file
     * named only ".apk" is skipped. Delete mode removes the prefs entry and the file; list mode
     * just collects names.
     */
    private void addCacheFileName(ArrayList<String> files, File f, boolean delete) {
        if(f.exists()) {
            LOG.i("search file, parent dir : " + f);
            File[] files1 = f.listFiles();
            for (int i = 0; i < files1.length; i++) {
                String name = files1[i].getName();
                if (name.endsWith(APK_EXTENSION) && (name.length() > APK_EXTENSION.length())) {
                    LOG.i("search cache file, name : " + name);
                    
                    if (delete) {
                        // lastIndexOf strips only the final extension, so "com.foo.apk" becomes
                        // the package name "com.foo".
                        removeFile(name.substring(0, name.lastIndexOf(".")));
                        deleteFile( f.getAbsolutePath(), name);
                    } else {
                        files.add(name);
                    }
                }
            }
        }
    }

    /**
     * Resolves the name inside the APK directory and delegates to the two-argument form.
     */
    void deleteFile(final String file){
        final String dir = Environment.getExternalStorageDirectory().getPath()+PARENT_DIR;
        deleteFile(dir, file);
    }

    /**
     * Deletes only when the file exists, so a missing file is ignored.
     */
    void deleteFile( final String dir, final String file){
        File f = new File(dir, file);
        if(f.exists()){
            LOG.i("delete file=============" + dir +"/"+ file);
            f.delete();
        }
    }
    /*
     * Pauses running downloads while dragging items or in edit mode and records
     * the paused packages per cause, so that only those are resumed afterwards.
     */
private void innerPause(Set<String> set, List<ShortcutInfo> list) {
        
        // Pauses started, unpaused items, updates their launcher state and records them in the
        // given set; null items and those with subItemType 5 are skipped.
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                ShortcutInfo info = list.get(i);
                if(info == null || info.subItemType == 5) continue;
                if (info.isStartDownload && !info.isDownloadPause) {
                	pauseTask(info.packageName);
                	mLauncher.togglePauseRecommendInfos(info.packageName);
                    set.add(info.packageName);
                }
            }
        }
    }

    /**
     * set.remove is true only for packages this cause paused, so items paused by the user or by
     * the other cause stay paused. The record is dropped even when the item no longer qualifies
     * for resuming.
     */
    private void innerResume(Set<String> set, List<ShortcutInfo> list){
        
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                ShortcutInfo info = list.get(i);
                if(info == null || info.subItemType == 5) continue;
                if(set.remove(info.packageName)){
                    if (info.isStartDownload && info.isDownloadPause) {
                    	resumeTask(info, info.packageName);
                    	mLauncher.togglePauseRecommendInfos(info.packageName);
                    }
                }
            }
        }
    }

    /**
     * true means a drag and affects only the items for that package; false means edit mode,
     * covering the whole recommend list, and packageName is then unused.
     */
    public void pauseTaskDragOrEditMode(String packageName, boolean dragOrEditMode) {
        if(dragOrEditMode){
            List<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
            innerPause(mPauseByDragPackages, list);
        }else{
            ArrayList<ShortcutInfo> list = mLauncher.getRecommendItemList();
            innerPause(mPauseByEditModePackages, list);
        }
    }

    /**
     * Must be called with the same flag as the matching pause so the right set is consulted.
     */
    public void resumeTaskDragOrEditMode(String packageName, boolean dragOrEditMode){
        if(dragOrEditMode){
            List<ShortcutInfo> list = mLauncher.getRecommendItem(packageName);
            innerResume(mPauseByDragPackages, list);
        }else{
            ArrayList<ShortcutInfo> list = mLauncher.getRecommendItemList();
            innerResume(mPauseByEditModePackages, list);
        }
    }

    /**
     * Uses the edit-mode set, so pauseAllTask and resumeAllTask share their records with edit
     * mode.
     */
    public void pauseAllTask() {
        pauseTaskDragOrEditMode(null, false);
    }

    public void resumeAllTask(){
        resumeTaskDragOrEditMode(null, false);
    }
}
