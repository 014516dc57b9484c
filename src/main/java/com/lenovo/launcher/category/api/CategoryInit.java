/*
 * Copies a bundled asset named outbin into the app's private files directory and keeps that copy
 * current by downloading newer versions from a server. Timer tasks post message codes to one
 * static Handler, which runs either a version check (updateCategorysFile) or a download
 * (getCategoryFile) on the handler's thread. Each retry path keeps a static TimerTask and a static
 * retry budget of 3, which its success callback resets. setApplicationContext must run before
 * getInstance, because the constructor copies the asset through the stored context. Separately,
 * initCategorys and initCategoryNetWork load the category names and, when needed, query the server
 * for them.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.timer.LauncherTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInit {   
	private static String TAG = CategoryInit.class.getSimpleName();   
	private static CategoryInit category = null;
	/**
	 * Device id and display metrics are kept as strings and stay null until setApplicationContext
	 * runs.
	 */
	public static String cDeviceId = null;
	public static String widthPixels = null; 
	public static String heightPixels = null; 
	public static String density = null;
	public static String densityDpi = null;
	private static Context sContext = null;
	public static boolean categoryisopen= false;
	
	/**
	 * UPDATAFILE carries no data. DOWNFILE carries version, url and filepath in the message
	 * Bundle.
	 */
	public static final int CATEGORYINIT_UPDATAFILE = 12000;
	public static final int CATEGORYINIT_DOWNFILE = 12007;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first initializes
	 * this class. Timer tasks therefore hand their work over to that thread rather than running it
	 * on the timer thread.
	 */
	private static Handler categoryinitHandler = new Handler(){
		public void handleMessage(Message msg){		
			int what = msg.what;
			LogUtil.d(true, TAG, LogUtil.getLineInfo() + "categoryinitHandler what=" + what);
			switch(what)
			{
			case CATEGORYINIT_UPDATAFILE:			
				LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryinitHandler updateCategorysFile");
				CategoryInit.getInstance().updateCategorysFile();
				break;
			case CATEGORYINIT_DOWNFILE:
				// A missing key falls back to "", and getCategoryFile treats that as nothing to
				// download.
				String version = msg.getData().getString(ConstProtoValue.protoversionCode, "");
				String url = msg.getData().getString("url", "");
				String filepath = msg.getData().getString("filepath", "");
				CategoryInit.getCategoryFile(url, version, filepath);
				break;
			default:
				break;
			}
		}
    };				
    public static Handler getCategoryHandler(){
		return categoryinitHandler;
	}
    public static Context getContext() {
		return sContext;
	}
    
    /**
     * The application context is stored so that no Activity is held in a static field. getDeviceId
     * throws SecurityException when the phone-state permission is missing, and cDeviceId is then
     * left null. Metrics become strings, for example widthPixels 1080 becomes "1080" and density
     * 3.0 becomes "3.0".
     */
    public static void setApplicationContext(Context context) {
	    sContext = context.getApplicationContext();
	    TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        try { cDeviceId = tm.getDeviceId(); } catch (SecurityException e) { cDeviceId = null; }
	    DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        widthPixels = "" + dm.widthPixels;
        heightPixels = "" + dm.heightPixels;      
        density = "" + dm.density;
        densityDpi = "" + dm.densityDpi;
    } 
    /**
     * The whole method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CategoryInit getInstance(){
    	if (category == null) {
    		synchronized(CategoryInit.class){
    			category = new CategoryInit();  		
    		}  		
		}
		return category;
    }
    /**
     * Becomes true once classficationbinfilestring is known, either because the private file
     * already existed or because a copy completed.
     */
    public boolean isgenerationoutbin(){
    	return isoutfinish;
    }
    /**
     * Registers the shared handler with CategoryCustom so it can post the same message codes. It
     * then makes sure the private copy exists so that its path is set.
     */
    private CategoryInit(){
    	CategoryCustom.setCategoryinitHandler(categoryinitHandler);
    	getCategoryFilePath();
    }
    private String classficationbinfilestring = null;
    private boolean isoutfinish = false;
    /**
     * The same name is used both as the asset name and as the private file name, so downloads
     * written to getCategoryFilePath() replace the copied asset.
     */
    public String classficationbinstring = "outbin";  
    /**
     * Returns the absolute path of the private copy. It stays null if every copy attempt threw,
     * because the path is assigned only after a full copy.
     */
    public String getCategoryFilePath(){
    	generatOutbinFile(false);
    	return classficationbinfilestring;
    }
    private void closeInputStream(InputStream is){
    	if (is != null) {
    		try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Flush and close sit in separate try blocks, so a failed flush still lets the stream close.
	 */
	private void closeFileOutputStream(FileOutputStream os){
		if (os != null) {
    		try {
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
	}
    /**
     * With isforcewrite false, an existing private file is reused and the asset is copied only
     * when that file is missing. With true, the file is deleted and recopied from assets, which
     * also discards any downloaded version.
     */
    public void generatOutbinFile(boolean isforcewrite) {   	
    	if (isoutfinish && (!isforcewrite)) {    		
    		return;  		
		} 
        Context mcontext = getContext();       
        File fileexist = mcontext.getFileStreamPath(classficationbinstring);
        LogUtil.e(TAG, LogUtil.getLineInfo() + "exists=" + fileexist.exists());
        if (fileexist.exists()) {
        	if (isforcewrite) {
        		fileexist.delete();
			}else{
				// An existing file may be a downloaded one rather than the original asset, but its
				// path is the same either way.
				classficationbinfilestring = mcontext.getFileStreamPath(classficationbinstring).getAbsolutePath();
				isoutfinish = true;
		        return;
			} 		 	
		} 
        AssetManager am = mcontext.getAssets();       
        InputStream is = null;
        FileOutputStream os = null;
        try { 
        	LogUtil.e(TAG, LogUtil.getLineInfo() + "name=" +classficationbinstring);
            // openFileOutput with MODE_PRIVATE creates or truncates the file in the app's files
            // directory before the asset is read.
            os = mcontext.openFileOutput(classficationbinstring,Context.MODE_PRIVATE);
            is = am.open(classficationbinstring);
        	byte[] buffer = new byte[1024];  
           
            int count = 0;  
              
            // Copies in chunks of up to 1024 bytes until read returns -1. Writing only count bytes
            // handles a short final chunk, for example 2500 bytes are written as 1024, 1024 and
            // 452.
            while ((count = is.read(buffer)) != -1) {  
                 os.write(buffer, 0, count);  
            }
            // The path and the flag are set only after the loop finishes. After an exception both
            // stay unchanged, so a later non-forced call tries again.
            classficationbinfilestring = mcontext.getFileStreamPath(classficationbinstring).getAbsolutePath();
            isoutfinish = true;
            LogUtil.e(TAG, LogUtil.getLineInfo() + "generatOutbinFile path=" + classficationbinfilestring);
         } catch (Exception e) {  
             LogUtil.e(TAG, LogUtil.getLineInfo() + "e =" + e.toString());
         }finally{
         	closeInputStream(is);
         	closeFileOutputStream(os);
         }            
    } 
    
    /**
     * Pending download retry task and its remaining budget, shared by every download attempt.
     */
    private static TimerTask categoryfiledowntask = null;
    private static long categoryfiledowntaskcounts = 3;
    private static void cacelCategoryFileDown(){
    	if (categoryfiledowntask != null) {
    		categoryfiledowntask.cancel();
    		categoryfiledowntask = null;
		}   	
    }
    /**
     * Cancels any pending retry, then spends one unit of budget. The counter goes 3→2 and
     * schedules, 2→1 and schedules, then 1→0, resets to 3 and returns without scheduling. A failed
     * download is therefore retried at most twice.
     */
    private static void startCategoryFileDown(long ms,final String version,final String url,final String filepath){
    	cacelCategoryFileDown();
    	categoryfiledowntask = new TimerTask(){
			public void run() {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "startCategoryFileDown TimerTask run CATEGORYINIT_DOWNFILE");
				// Drops any queued DOWNFILE message so that only one download request is waiting
				// on the handler.
				categoryinitHandler.removeMessages(CategoryInit.CATEGORYINIT_DOWNFILE);
				Message ms = categoryinitHandler.obtainMessage(CategoryInit.CATEGORYINIT_DOWNFILE);
				ms.getData().putString(ConstProtoValue.protoversionCode, version);
				ms.getData().putString("url", url);
				ms.getData().putString("filepath", filepath);
				ms.sendToTarget();
			}
		}; 	
		categoryfiledowntaskcounts--;
		if (categoryfiledowntaskcounts <= 0) {
			categoryfiledowntaskcounts = 3;
			LogUtil.d(TAG, LogUtil.getLineInfo() + "startCategoryFileDown finish!!!");
			return;
		} 	
		LauncherTimer.getInstance().startLauncherTimerTask(categoryfiledowntask, ms);
    }
    /**
     * Returns silently when any argument is null or empty. Otherwise FileDownLoad writes url to
     * filepath, and the callback keeps the arguments so a retry can reuse them.
     */
    private static void getCategoryFile(final String url,final String version,String filepath){       	
       LogUtil.e(TAG, LogUtil.getLineInfo() + "getCategorysFileUrlAndFile url=" + url);
       if(url == null || version == null || filepath == null || url.equals("") || version.equals("") || filepath.equals("")){
       	 return;
       } 	
       FileDownLoad.getInstance().downloadfile(getContext(),url,filepath,new categoryFileDownLoadCallback(version,url,filepath)); 
    }
    private static class categoryFileDownLoadCallback implements FileDownLoad.FileDownLoadCallback{

		String version = null;
		String fileurl = null;
		String filedownpath = null;
        public categoryFileDownLoadCallback(String ver,String url,String filepath){
        	version = ver;
        	fileurl = url;
        	filedownpath = filepath;
        }
		/**
		 * Stores the new version and the current time, which updateCategorysFile later reads for
		 * version comparison and expiry. It also cancels any pending retry and refills the budget.
		 */
		public void onSucess(String filepath) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryFileDownLoadCallback filepath=" + filepath);
			CategoryPreference.setUpdatefileVersion(version);
			CategoryPreference.setUpdatetime(String.valueOf(System.currentTimeMillis()));
			cacelCategoryFileDown();
			categoryfiledowntaskcounts = 3;	
		}

		public void onFailue(String errMsg) {	
			LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryFileDownLoadCallback onFailue errMsg=" + errMsg);
			// Retries the same url, version and path after 3 minutes (180000 ms), within the
			// budget enforced by startCategoryFileDown.
			startCategoryFileDown(1000L * 60 * 3,version, fileurl, filedownpath);
		}

		/**
		 * Logs only at completion, when the received bytes equal the total.
		 */
		public void onUpdata(long currentbyts, long totals) {
			if (currentbyts == totals) {										
				LogUtil.d(TAG, LogUtil.getLineInfo() + "onUpdata currentbyts=" + currentbyts + ";totals=" + totals);
			}
		}

		public void onFinish() {
			 LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryFileDownLoadCallback onFinish");
		}
	  	
	  };
	  /**
	   * Pending update-check task and its budget.
	   */
	  private static TimerTask categoryfileupdatetask = null;
	  private static long categoryfileupdatetaskcounts = 3;
	  public void cacelCategoryFileUpdate(){
		  if (categoryfileupdatetask != null) {
			  categoryfileupdatetask.cancel();
			  categoryfileupdatetask = null;
		  }
	  }
	  /**
	   * Follows the same budget pattern as downloads, but running out does not stop the schedule.
	   * The delay is instead stretched to 7 days plus 1 s. Example: with the counter at 1 and ms =
	   * 180000, the counter becomes 0, resets to 3, and the task is scheduled after 604801000 ms.
	   */
	  private void startCategoryFileUpdateTime(long ms){
		  cacelCategoryFileUpdate();
		  categoryfileupdatetask = new TimerTask(){
			  public void run() {
				  LogUtil.d(TAG, LogUtil.getLineInfo() + "startCategoryFileUpdateTime TimerTask run CATEGORYINIT_UPDATAFILE");
				  // Removes any queued UPDATAFILE first, so repeated timer firings do not stack
				  // duplicate checks.
				  categoryinitHandler.removeMessages(CATEGORYINIT_UPDATAFILE);
				  categoryinitHandler.sendEmptyMessage(CATEGORYINIT_UPDATAFILE);
			  }
		  };
		  categoryfileupdatetaskcounts--;
		  if (categoryfileupdatetaskcounts <= 0) {
			  categoryfileupdatetaskcounts = 3;
			  ms = 1000L * 60 * 60 * 24 * 7 + 1000L;//7 day
			  LogUtil.d(TAG, LogUtil.getLineInfo() + "startCategoryFileUpdateTime 7 day");
		  } 		  
		  LauncherTimer.getInstance().startLauncherTimerTask(categoryfileupdatetask, ms);
	  }
	  /**
	   * Returns the milliseconds elapsed since the update time stored as a string of epoch millis.
	   */
	  private long getUpdateCategorysFileExpireTimes(){
		  String time = CategoryPreference.getUpdatetime();
		  long timemillis = Long.valueOf(time);
		  long count_ms = System.currentTimeMillis() - timemillis;
		  return count_ms;
	  }
	  /**
	   * Returns true only when a server request was issued. It does not wait for the response,
	   * whose callbacks schedule the next check.
	   */
	  public boolean updateCategorysFile(){
		  boolean requestStarted = false;
		  long count_ms = getUpdateCategorysFileExpireTimes();
		  boolean isexpires = false;
		  // An elapsed time of zero or less, meaning the stored time is not in the past, counts as
		  // expired, as does anything over 7 days.
		  if (count_ms <=0 || count_ms > (1000L * 60 * 60 * 24 * 7)) {
			  isexpires = true;
		  }	
		  LogUtil.d(TAG, LogUtil.getLineInfo() + "updateCategorysFile isexpires=" + isexpires);
		  if (!isexpires) {
			  // Schedules the next check for 3 minutes after expiry, for example 2 days elapsed
			  // gives a delay of 5 days plus 3 minutes. This call also spends budget, so every
			  // third consecutive call is stretched to 7 days.
			  startCategoryFileUpdateTime((1000L * 60 * 60 * 24 * 7) - count_ms + 1000L * 60 * 3); //3 minutes
		  } else {
			  boolean netwrok = CategoryUtil.getNetWorkstate();
			  if (netwrok)
              {
                  if (ConstProtoValue.permmitUseNetWorkIfIn3G())
                  { 
                	  CategorysProto.getCategorysFileUrlAndFile(new ConstProtoValue.CategoryHttpRequestCallback(){
	                	  public void onSuccess(String jsonOrstring)
	                      {
	                    	  LogUtil.d(TAG, LogUtil.getLineInfo() + "getCategorysFileUrlAndFile json=" + jsonOrstring);
	                    	  // The next check is scheduled before the response is parsed, so a
	                    	  // JSON error still leaves a check pending. The budget is reset after
	                    	  // the call because the call itself decremented it.
	                    	  startCategoryFileUpdateTime(1000L * 60 * 60 * 24 * 7 + 1000L); //7 day
	                    	  categoryfileupdatetaskcounts = 3;
	                    	  try { 
	          				    JSONObject response = new JSONObject(jsonOrstring);
	         					String version = response.getString(ConstProtoValue.protofileversion);
	         					String filepath = null;
	         					String oldversion = CategoryPreference.getUpdatefileVersion();
	        					// A different version is downloaded over the private outbin copy.
	        					// The same version only refreshes the update time, which pushes
	        					// expiry 7 days out.
	        					if (!version.equals(oldversion)) {
	        						filepath = getCategoryFilePath();
	        						String url = response.getString(ConstProtoValue.protodownloadurl);
	        						getCategoryFile(url, version, filepath);
								}else{
									CategoryPreference.setUpdatetime(String.valueOf(System.currentTimeMillis()));
								}		        								
	         				 } catch (JSONException e) {
	        					 e.printStackTrace();
	        					 LogUtil.d(TAG, LogUtil.getLineInfo() + "getCategorysFileUrlAndFile exception");
	        				}
	                      }
	                      public void onFinish()
	                      {
	                    	  LogUtil.d(TAG, LogUtil.getLineInfo() + "getCategorysFileUrlAndFile onFinish");
	                      }
	                      public void onFailure(String json)
	                      {
	                    	  // Retries the version check after 3 minutes, counting against the
	                    	  // update budget.
	                    	  startCategoryFileUpdateTime(1000L * 60 * 3); //3 minutes
	                          LogUtil.d(TAG, LogUtil.getLineInfo() + "getCategorysFileUrlAndFile json=" + json);
	                      }
	                      // Sends the client version code, the file version currently recorded and
	                      // the version code, all read from CategoryPreference.
	                      public HashMap<String, String> getRequestData()
	                      {
	                    	  HashMap<String, String> hashMap = new HashMap<String, String>();
	                    	  hashMap.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
	                    	  hashMap.put(ConstProtoValue.protofileversion, CategoryPreference.getUpdatefileVersion());
	                    	  hashMap.put(ConstProtoValue.protoversionCode, CategoryPreference.getVersionCode());
	                          return hashMap;
	                      }
	                  });
	                  requestStarted = true;
                  }
              }
		  }
	      return requestStarted; 
	  }
	  /**
	   * Marks initialization as not done and permits categories. A stored state of 1 is reset to
	   * 0, which makes getCategoryNormal query the server again. The default names are always
	   * loaded, and states of 2 or more also load the constructed infos and collection names.
	   */
	  public static void initCategorys(){
		  CategoryPreference.setCategoryInitState(false);
		  CategoryPreference.setPermmitCategory(true);
		  LogUtil.d(TAG, LogUtil.getLineInfo() + "initCategorys");
      	  int iscategorys = CategoryPreference.getCategorysState();
      	  if (iscategorys == 1) {
      		  CategoryPreference.setCategorysState(0);
		  } 
      	  CategoryUtil.getDefaultCollectionNames();
      	  CategoryUtil.getDefaultCollectionShortNames();
      	  if (iscategorys >= 2) {
      		  CategoryUtil.categoryGetConstuctInfos();
      		  CategoryUtil.getcollectionNames();
      	  } 
      	 
	  }
	  /**
	   * Starts the normal category query only when getCategoryNormal's state check allows it. The
	   * return value is false on every path.
	   */
	  public static boolean initCategoryNetWork()
	  {
		  getCategoryNormal();
		  return false;
	  }
	  private static TimerTask getNormalCategorytask = null;
	  private static long getNormalCategorytaskretrycounts = 3;
	  private static void cancelNormalCategorytask(){
		  if (getNormalCategorytask != null) {
			  getNormalCategorytask.cancel();
			  getNormalCategorytask = null;
		  }
	  }
	  /**
	   * Uses the same 3-unit budget: the first two failures schedule the task after 180000 ms, and
	   * the third only resets the counter.
	   */
	  private static void startGetNormalCategorytask(){
		  cancelNormalCategorytask();
		  getNormalCategorytask = new TimerTask(){
			  public void run() {			
			  }
		  };
		  getNormalCategorytaskretrycounts--;
		  if (getNormalCategorytaskretrycounts <= 0) {
			  getNormalCategorytaskretrycounts = 3;
		  } else {
			  LauncherTimer.getInstance().startLauncherTimerTask(getNormalCategorytask, 180000);
		  }
	  }
	  private static void getNormalCategory(){
		  LogUtil.d(TAG, LogUtil.getLineInfo() + " getNormalCategory ");
		  CategorysProto.QueryCategoryNameAndAppsBelong(new ConstProtoValue.CategoryHttpRequestCallback(){
              public void onSuccess(String json)
              {
            	  // Any response, including a null one, cancels the retry and refills the budget.
            	  cancelNormalCategorytask();
            	  getNormalCategorytaskretrycounts = 3;
            	  if (json == null) {
            		  LogUtil.d(TAG, LogUtil.getLineInfo() + "getNormalCategory onSuccess but json==null)");
            		  return;
				  } 
            	  // deleteAll runs before parsing, so old rows are removed even when
            	  // setCollectionNames returns false. State 1 and the init flag are set only when
            	  // it returns true.
            	  DBCategoryDao.getInstance().deleteAll();
            	  boolean ret = CategoryUtil.setCollectionNames(json); 
            	  CategoryUtil.categoryInsetData(1);
            	  LogUtil.d(TAG, LogUtil.getLineInfo() + "getNormalCategory onSuccess ret=" + ret);
            	  if (ret) {
          			  CategoryPreference.setCategorysState(1);
          			  CategoryPreference.setCategoryInitState(true);
				  } 
              }
              public void onFinish()
              {
            	  LogUtil.d(TAG, LogUtil.getLineInfo() + " getNormalCategory onFinish");
              }
              public void onFailure(String json)
              {
            	  // Failure spends one unit of the retry budget.
            	  startGetNormalCategorytask();
              	  LogUtil.d(TAG, LogUtil.getLineInfo() + "getNormalCategory onFailure json=" + json);
              }
              public HashMap<String, String> getRequestData()
              {
            	  HashMap<String, String> hashMap = new HashMap<String, String>();
            	  // The request parameters are filled in by CategoryUtil, using the same mode
            	  // value 1 that categoryInsetData receives on success.
            	  CategoryUtil.getAppsCategoryParams(hashMap,null,1);
            	  LogUtil.d(TAG, LogUtil.getLineInfo() + "getNormalCategory data=" + hashMap.toString());
                  return hashMap;
              }
          });
	  }
	  private static void getCategorysAndAppsBelong(){
		  boolean netwrok = CategoryUtil.getNetWorkstate();
		  if (netwrok && !ConstProtoValue.permmitUseNetWorkIfIn3G())
          {
          }
	  }
	  private static TimerTask uploadClinetInfoTask = null;
	  private static long uploadClinetInfoTaskcounts = 3;
	  private static void cancelUploadClinetInfoTask(){
		  if (uploadClinetInfoTask != null) {
			  uploadClinetInfoTask.cancel();
			  uploadClinetInfoTask = null;
		  }
	  }
	  /**
	   * Same cancel-then-schedule pattern and 180000 ms delay as the normal-category retry, with
	   * its own counter.
	   */
	  private static void startUploadClinetInfoTask(){
		  cancelUploadClinetInfoTask();
		  uploadClinetInfoTask = new TimerTask(){
			  public void run() {
			  }
		  };
		  uploadClinetInfoTaskcounts--;
		  if (uploadClinetInfoTaskcounts <= 0) {
			  uploadClinetInfoTaskcounts = 3;
		  } else {
			  LauncherTimer.getInstance().startLauncherTimerTask(uploadClinetInfoTask, 180000);
		  }
	  }
	  /**
	   * Queries only while the state is below 1, that is, until a successful query stores 1 or
	   * initCategorys resets a stored 1 back to 0.
	   */
	  private static void getCategoryNormal(){
		  if (CategoryPreference.getCategorysState() < 1) {
			  getNormalCategory();
		  }	
	  }
	  private static boolean uploadClinetInfo(){
		  boolean result = true;
		  return result;
	  }
}
