/*
 * Keeps the launcher's app-recommendation state in static fields and two database tables, and
 * turns that state into JSON array strings. paraseRecommendList applies a server recommendation
 * object made of replace, add and delete lists. When the object came from the network, it also
 * writes rows and starts one package search. That search's AppRecommendInfoCallBack stores each
 * app's title, icon, description and download URL into appinfomaps and TABLE_NAME through
 * setAppInfo. getAllGame seeds TABLE2_NAME with installed packages, and getAppsRecommendChangeList
 * reads that table back to build the installed, user-deleted and full-list strings. Each search
 * ends by posting message 0 to the handler given to setApiHandler.
 */
package com.lenovo.launcher.apprecommend;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Handler;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.apprecommend.constvalue.AppRecommendConst;
import com.lenovo.launcher.apprecommend.db.AppRecommendChangeModel;
import com.lenovo.launcher.apprecommend.db.AppRecommendDBDao;
import com.lenovo.launcher.apprecommend.db.AppRecommendInfoModel;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;
import com.lenovo.launcher.apprecommend.db.AppRecommendSpeciaModel;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.util.systemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommend {
	private static String TAG = AppRecommend.class.getSimpleName();;
	/**
	 * Filled by getAppsRecommendChangeList with one model per TABLE2_NAME row read, up to the row
	 * limit; it is cleared only when the query returns rows.
	 */
	private static List<AppRecommendChangeModel> appsRecommendChangeList = new ArrayList<AppRecommendChangeModel>();
	private static String staticString= "[]";//静默安装
	/**
	 * Each of these strings starts as "[]" and grows into a JSON array of one-key objects by
	 * appending; the matching End method adds the closing bracket.
	 */
	private static String reinstallstring="[]";//保活string
	private static String reuserdeletestring="[]";//用户点击删除string
	private static String restring="[]";//保活必发string
	private static String reallstring="[]";//全量接口string
	/**
	 * These three lists are replaced as a whole by paraseRecommendList; entries in the replace
	 * list have the form "new:old".
	 */
	private static ArrayList<String> addAppsList = new ArrayList<String>();
	private static ArrayList<String> deleteAppsList = new ArrayList<String>();
	private static ArrayList<String> replaceAppsList = new ArrayList<String>();
	/**
	 * Cache keyed by package name; setAppInfo and removeAppInfo keep it in step with TABLE_NAME,
	 * and getAllAppInfos reloads it.
	 */
	private static HashMap<String, AppRecommendInfoModel> appinfomaps = new HashMap<String, AppRecommendInfoModel>();
	/**
	 * Rebuilt from scratch on each call to handlRecommendspeciaList.
	 */
	private static ArrayList<AppRecommendSpeciaModel> speciaList = new ArrayList<AppRecommendSpeciaModel>();
	/**
	 * Receives message 0 when a package search finishes. It is used without a null check, so
	 * setApiHandler must run before any search ends.
	 */
	private static Handler apiHandlerNotify = null;
	/**
	 * Supplies the game package list read by getRecommendString; while this is null, that string
	 * stays "[]".
	 */
	private static Launcher appLauncher = null;
	
	public static void setApiHandler(Handler handler){
		apiHandlerNotify = handler;
	}
	
	public static void setLauncher(Launcher launcher){
		appLauncher = launcher;
	}
	
	public static Launcher getLauncher(){
		return appLauncher;
	}
	
	//拼接用户已安装的游戏
	private static void constructReInstallInfos(AppRecommendChangeModel info){
		// Only rows with an install time and an isrecommend of exactly "1" are added. Example:
		// names a (t1) and b (t2) give [{"a":"t1"} and then [{"a":"t1"},{"b":"t2"};
		// constructReInstallInfosEnd then appends ].
		if(info.getInstalledtime() != null && info.getIsrecommend()!=null
				&& info.getIsrecommend().equals("1")){
		if(reinstallstring.equals("[]")){
			reinstallstring = "[{\"" + info.getPname() +"\":\"" + info.getInstalledtime()  + "\"}";
		}else{
			reinstallstring = reinstallstring + ",{\"" + info.getPname() 
					+ "\":\"" + info.getInstalledtime()  + "\"}";
		}
	   }
	}
	
	//拼接用户已安装的游戏,结尾
	private static void constructReInstallInfosEnd(){
		// The array is left open while appending so that each entry only needs a comma prefix. An
		// untouched "[]" is already a closed empty array, so it gets nothing.
		if(!reinstallstring.equals("[]")){
			reinstallstring = reinstallstring + "]";
		}
	}
	
	/**
	 * Adds rows that have a delete time, mapping the name to "0" when isrecommend is null and to
	 * "1" for any other value.
	 */
	private static void constructUserDeleteInfos(AppRecommendChangeModel info){
		String deletetime = info.getDeletetime();
		String isre = info.getIsrecommend();
		LogUtil.d(TAG, "constructUserDeleteInfos deletetime="+deletetime+";isre="+isre);
		if((deletetime != null) && (info.getPname() != null)){
		   if(isre == null){
			   isre = "0";
		   }else{
			   isre = "1";
		   }
		if(reuserdeletestring.equals("[]")){
			reuserdeletestring = "[{\"" + info.getPname()  + "\":\"" + isre  + "\"}";
		}else{
			reuserdeletestring = reuserdeletestring + ",{\"" + info.getPname()  
					+ "\":\"" + isre  + "\"}";
		}
	   }
	}
	
    private static void constructUserDeleteInfosEnd(){
	if(!reuserdeletestring.equals("[]")){
		reuserdeletestring = reuserdeletestring+"]";
	}
   }
	
	/**
	 * Lists every row that has both a name and an install time, paired with its md5; a null appmd5
	 * is written as an empty string.
	 */
	private static void constructAllGameInfos(AppRecommendChangeModel info){
		if(info.getPname() == null || info.getInstalledtime() == null){
			return;
		}
		String md5 ="";
		if(info.getAppmd5()!= null){
			md5 = info.getAppmd5();
		}
		if(reallstring.equals("[]")){
			reallstring = "[{\"" + info.getPname() + "\":\"" +md5 +"\"}";
		}else{
			reallstring = reallstring + ",{\"" + info.getPname() +"\":\"" +md5+"\"}" ;
		}
	}
	
	private static void constructAllGameInfosEnd(){
		if(!reallstring.equals("[]")){
			reallstring = reallstring+"]";
		}
	}
	
	/**
	 * Rebuilds the change list and three report strings from TABLE2_NAME in one pass. Run it
	 * before reading getRecommendinstalledString, getRecommenduserdeleteString or
	 * getRecommendallString.
	 */
	public static void getAppsRecommendChangeList(){
		long counts = 0;
		AppRecommendDBDao adao=AppRecommendDBDao.getInstance();
		// Rows whose deletetime is the text 'null' sort last, because the IS test yields 1 for
		// them. The rest sort by deletetime descending, so the item limit keeps the most recent
		// deletions.
		Cursor c = adao.rawQuery("select * from "+AppRecommendDBDao.TABLE2_NAME + " ORDER BY deletetime IS 'null', deletetime desc", null) ;
		
		// All strings are reset before reading. With no rows, each getter returns "[]", while
		// appsRecommendChangeList keeps its previous entries.
		staticString= "[]";
		reinstallstring = "[]";
		reuserdeletestring="[]";
		restring="[]";
		reallstring = "[]";
		if (c != null && c.getCount()>0) {
			LogUtil.d(TAG,LogUtil.getLineInfo()+"getAppsRecommendChangeList getCount="+c.getCount());
			appsRecommendChangeList.clear();
			// counts grows only after a model is built, so a row whose constructor throws does not
			// use up the TABLE2_DELETE_DELIVE_ITEMSMAX budget.
			while (c.moveToNext() &&(counts <AppRecommendDBDao.TABLE2_DELETE_DELIVE_ITEMSMAX)) {
			// An exception in one row is logged, and the loop moves on to the next row.
			try{
				AppRecommendChangeModel info = new AppRecommendChangeModel(c);
				constructReInstallInfos(info);
				counts++;
				constructUserDeleteInfos(info);
				constructAllGameInfos(info);
				appsRecommendChangeList.add(info);
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.e(TAG,LogUtil.getLineInfo()+"e="+e.toString());
				}
			}
			
		// The arrays are closed only inside the row branch; when no rows were read, the reset
		// strings are left as "[]".
		constructReInstallInfosEnd();
		constructUserDeleteInfosEnd();
		constructAllGameInfosEnd();
		}
		if(c != null){
		  c.close();
		}
	}
	
	public static String getStaticString(){
		return staticString;
	}
	
	public static String getRecommendinstalledString(){
		return reinstallstring;
	}
	
	public static String getRecommenduserdeleteString(){
		return reuserdeletestring;
	}
	
	/**
	 * appnameandtime must hold the name and then epoch milliseconds. Index 1 goes through
	 * Long.valueOf, so it must be a decimal number; getTimeByLong then formats it.
	 */
	private static void constructReString(String[] appnameandtime){
		if(restring.equals("[]")){
			restring = "[{\"" + appnameandtime[0] + "\":\""
					   + AppRecommendConst.getTimeByLong(Long.valueOf(appnameandtime[1])) + "\"}";
		}else{
			restring = restring + ",{\"" + appnameandtime[0] + "\":\""
					+AppRecommendConst.getTimeByLong(Long.valueOf(appnameandtime[1]))+"\"}";
		}
	}
	
	private static void constructReStringEnd(){
	   if(!restring.equals("[]")){
		   restring = restring + "]";
	   }
	}
	
	/**
	 * Unlike the other getters, this one rebuilds restring on every call from the launcher's
	 * current game list.
	 */
	public static String getRecommendString(){
		String apps[]=null;
		if(appLauncher != null){
		     apps = appLauncher.getGameRecommendPackageNameList();
		}
		restring= "[]";
		if(apps!= null){
			int len = apps.length;
			for(int i=0; i<len; i++){
				String tempapps = apps[i];
				if (tempapps != null){
					// Example: the entry "a:1000" splits into a and 1000, giving
					// [{"a":"<getTimeByLong(1000)>"}] once closed.
					constructReString(apps[i].split(":"));
				}
			}
			constructReStringEnd();
		}
		return restring;
	}
	
	public static String getRecommendallString(){
			return reallstring;
	}
	
	public static ArrayList<String> getAppsRecommendList(){
		return addAppsList;
	}
	
	/**
	 * Inserts a TABLE_NAME row holding only the name when the query finds no row for pname;
	 * setAppInfo later fills the other columns through its update branch. If the query returns
	 * null, nothing is inserted.
	 */
	public static void insertTableName(String pname){
		String[] whereArgs = {pname};
		AppRecommendDBDao adao=AppRecommendDBDao.getInstance();
		Cursor c=adao.query(AppRecommendDBDao.TABLE_NAME, null, "pname=?", whereArgs, null);
		if(c!= null && c.getCount() <= 0){
			ContentValues values= new ContentValues();
			values.clear();
			values.put("pname", pname);
			AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE_NAME);
		}
		if(c!= null){
			c.close();
		}
	}
	
	/*insert add info to database*/
	public static void addAppsRecommendListToDb(String pname){
		
		// Adds the name-only info row first. Then it adds a TABLE2_NAME row with the current time,
		// isrecommend "1" and an empty md5; constructReInstallInfos requires that "1".
		insertTableName(pname);
		ContentValues values= new ContentValues();
		values.clear();
		values.put("pname", pname);
		values.put("recommendtime", AppRecommendConst.getSysTemCurrentDateTime());
		values.put("isrecommend", "1");
		values.put("appmd5", "");
		AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE2_NAME);
	}
	/**save add apps recommend list when handl the json data**/
	public static void setAppsRecommendList(ArrayList<String> addlist){
		addAppsList = addlist;
	}
	
	/**
	 * Returns false only for a null name. True means the search was started, not that it
	 * succeeded, because results arrive later in AppRecommendInfoCallBack. pname may be a
	 * comma-joined list, which is how paraseRecommendList passes it.
	 */
	public static boolean getAppInfoByPackageName(String pname){
		boolean valid = true;
		if(pname == null){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getAppInfoByPackageName "+pname+"is null!!!");
			valid = false;
		}else{
			LogUtil.d(true, TAG, LogUtil.getLineInfo()+"getAppInfoByPackageName pname="+pname);
			CategorysProto.appsSearch(new AppRecommendInfoCallBack(pname));
		}
		return valid;
	}
	
	/**
	 * This callback holds the retry state. pname is the comma-joined list of names that still have
	 * no download URL, and attemptsLeft is the number of attempts left, starting at 3. onFinish
	 * sends the request again while both are set. Otherwise it posts message 0.
	 */
	private static class AppRecommendInfoCallBack implements ConstProtoValue.CategoryHttpRequestCallback{
        private String pname=null;
        private int attemptsLeft=3;//try times
        
		public AppRecommendInfoCallBack(String name){
			pname = name;
		}
		
		/**
		 * Each call uses one attempt. When attempts run out, every name gets an info record with
		 * all fields null, so it is still cached and stored, and pname stays null. Otherwise the
		 * names are rejoined with commas for the next request. Example: attemptsLeft 3 and names
		 * {a,b} give attemptsLeft 2 and pname "a,b".
		 */
		public void savePname(String names[],int len){
			attemptsLeft--;
			pname = null;
			if(attemptsLeft <= 0){
				for(int i=0; i<len; i++){
				  setAppInfo(names[i],null,null,null,null);
				}
			}else{
				for(int i=0; i<len; i++){
					String apname = names[i];
					if(pname == null){
						pname = apname;
					}else{
						pname = pname+","+apname;
					}
				}
					
				LogUtil.d(true,TAG, LogUtil.getLineInfo()+"savePname appRcounts="+attemptsLeft+";len="+len+";pname="+pname);
			}
		}
		
		/**
		 * Stores every entry that has a download URL and collects the rest for a retry. Requested
		 * names that do not appear in dataList are neither stored nor retried. Example: three
		 * entries, one of them without a URL, give two setAppInfo calls and a savePname call with
		 * the remaining name.
		 */
		public void savePnames(JSONArray dataList){
			int missingCount=0;
			int len = dataList.length();
			// missingCount counts the entries that have no download URL. Only the first missingCount slots are filled
			// and passed on.
			String missingNames[] = new String[len];
			for(int i=0; i<len; i++){
				JSONObject data = null;
				try {
					data = dataList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable entry is skipped and is not counted as missing.
					continue;
				}
				String apname = data.optString(ConstProtoValue.protopackagename);
				LogUtil.d(TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack savePnames apname="+apname);
				
				String appUrl = data.optString(ConstProtoValue.protodownloadurl);
				LogUtil.d(TAG, LogUtil.getLineInfo()+"savePnames appUrl="+appUrl);
				if(appUrl != null && !appUrl.equals("")){
				 String apptitle = data.optString(ConstProtoValue.prototitle);
				 LogUtil.d(TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack savePnames apptitle="+apptitle);
				 String appcontent = data.optString(ConstProtoValue.protocontext);
				 LogUtil.d(TAG, LogUtil.getLineInfo()+"savePnames appcontent="+appcontent);
				 String appiconurl = data.optString(ConstProtoValue.protoiconurl);
				 LogUtil.d(TAG, LogUtil.getLineInfo()+"savePnames appiconurl="+appiconurl);
				 setAppInfo(apname,apptitle,appiconurl,appcontent,appUrl);
				}else{
					missingNames[missingCount] = apname;
					missingCount++;
				}
			}
			// When every entry had a URL, the search is over: clearing pname and attemptsLeft
			// stops onFinish from retrying, and calling removeMessages before sending leaves only
			// one pending message 0.
			if(missingCount>0){
				savePname(missingNames,missingCount);
			}else{
				pname = null;
				attemptsLeft=0;
				apiHandlerNotify.removeMessages(0);
				apiHandlerNotify.sendEmptyMessage(0);
			}
			
			LogUtil.d(true,TAG, LogUtil.getLineInfo()+"savePnames m="+missingCount);
		}
		
		@Override
		public void onSuccess(String jsonOrstring) {
			// pname is split before parsing so that every failure branch can pass on the full
			// requested list.
			String names[] = pname.split(",");
		    int namelens = names.length;
			JSONObject json = null;
			LogUtil.d(true, TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack onSuccess pname="+pname+";jsonOrstring="+jsonOrstring);
			// Setting attemptsLeft to 0 before savePname makes its decrement reach -1. So a null
			// body, an empty or missing dataList, or a parse error stores null records for all
			// names at once, with no retry.
			if(jsonOrstring == null){
				attemptsLeft = 0;
				savePname(names,namelens);
			}else{
				try {
					json = new JSONObject(jsonOrstring);
					JSONArray dataList = json.getJSONArray(ConstProtoValue.protodataList);
					if(dataList != null && dataList.length() > 0){
					  savePnames(dataList);
					}else{
						attemptsLeft = 0;
						savePname(names,namelens);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.d(TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack e="+e.toString());
					attemptsLeft = 0;
					savePname(names,namelens);
				}
				
			}
		}

		@Override
		public void onFinish() {
			LogUtil.d(true,TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack onFinish pname="+pname+";appRcounts="+attemptsLeft);
			// Retries with this same callback, so pname and attemptsLeft carry across requests.
			// Every other case posts message 0 as the end signal.
			if(pname != null && attemptsLeft > 0){
			   CategorysProto.appsSearch(this);
			}else{
			   pname = null;
			   attemptsLeft = 0;
			   apiHandlerNotify.removeMessages(0);
			   apiHandlerNotify.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(String json) {
			String names[] = pname.split(",");
		    int namelens = names.length;
		    // A transport failure uses one attempt but keeps the names. Starting from 3, two
		    // failures leave one attempt, and the third failure writes null records for all names.
		    savePname(names,namelens);
			LogUtil.d(true,TAG, LogUtil.getLineInfo()+"AppRecommendInfoCallBack onFailure pname="+pname);
		}

		@Override
		public HashMap<String, String> getRequestData() {
			// The package field carries the whole comma-joined pname, so a single request covers
			// all the names.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(ConstProtoValue.protopackgename, pname);
			data.put(ConstProtoValue.protodeviceId, systemUtil.getUniqueId());
			data.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
			return data;
		}
	}
	
    /**
     * Keeps the TABLE2_NAME row and only stamps deletetime, which is what later puts the name in
     * the user-delete string. The name's info row and cache entry are dropped.
     */
    public static void deleteAppsRecommendListToDb(String pname){
		ContentValues values= new ContentValues();
		values.clear();
		String[] whereArgs = {pname};
		values.put("deletetime", AppRecommendConst.getSysTemCurrentDateTime());
		AppRecommendDBDao.getInstance().update(AppRecommendDBDao.TABLE2_NAME, values, "pname=?", whereArgs);
		removeAppInfo(pname);
	}
	
	public static ArrayList<String> getDeleteAppsRecommendList(){
		return deleteAppsList;
	}
	
	public static void setDeleteAppsRecommendList(ArrayList<String> deletlist){
		deleteAppsList = deletlist;
	}
	
	/**
	 * Inserts the new name's rows before deleting the old name's TABLE2_NAME row and info, so both
	 * names can exist partway through the call.
	 */
	public static void replaceAppsRecommendListToDb(String pname, String oldname){
		insertTableName(pname);
		ContentValues values= new ContentValues();
		values.put("pname", pname);
		values.put("recommendtime", AppRecommendConst.getSysTemCurrentDateTime());
		values.put("isrecommend", "1");
		values.put("appmd5", "");
		AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE2_NAME);
		LogUtil.d(true, TAG, "replaceAppsRecommendListToDb "+ "oldname="+oldname);
		String[] whereArgs = {oldname};
		AppRecommendDBDao.getInstance().delete(AppRecommendDBDao.TABLE2_NAME, "pname=?", whereArgs);
		removeAppInfo(oldname);
	}
	
	public static void setReplaceAppsRecommendList(ArrayList<String> replaceList){
		replaceAppsList = replaceList;
	}
	
	public static ArrayList<String> getReplaceAppsRecommendList(){
		return replaceAppsList;
	}
	
	public static ArrayList<AppRecommendSpeciaModel> getSpeciaListAppsRecommendList(){
		return speciaList;
	}
	
	public static HashMap<String, AppRecommendInfoModel> getAppsInfoRecommendMap(){
		return appinfomaps;
	}
	
	/**
	 * Removes the name from both the cache and TABLE_NAME; TABLE2_NAME is left unchanged.
	 */
	public static void removeAppInfo(String pname){
		if(appinfomaps.containsKey(pname)){
			appinfomaps.remove(pname);
		}
		String[] whereArgs = {pname};
		AppRecommendDBDao.getInstance().delete(AppRecommendDBDao.TABLE_NAME, "pname=?", whereArgs );
	}
	
	/**
	 * removeAppInfo also deletes the TABLE_NAME row, so a name that is already cached always takes
	 * the insert branch below. The update branch runs for a row that is in the table but not in
	 * the cache, such as a name-only row from insertTableName or getAllGame.
	 */
	public static void setAppInfo(String pname,String apptitle,String appiconurl,
			                       String appcontent,String appUrl){
		AppRecommendInfoModel info = new AppRecommendInfoModel();
		info.setPname(pname);
		info.setAppcontent(appcontent);
		info.setAppiconurl(appiconurl);
		info.setApptitle(apptitle);
		info.setAppUrl(appUrl);
		if(appinfomaps.containsKey(pname)){
			removeAppInfo(pname);
		}
		appinfomaps.put(pname, info);
		LogUtil.d(TAG, LogUtil.getLineInfo()+"setAppInfo pname="+pname);
		String[] whereArgs = {pname};
		ContentValues values = new ContentValues();
		AppRecommendDBDao adao=AppRecommendDBDao.getInstance();
		Cursor c=adao.query(AppRecommendDBDao.TABLE_NAME, null, "pname=?", whereArgs, null);
		if(c!=null && c.getCount()>0){
			values.put("appname", apptitle);
			values.put("iconurl", appiconurl);
			values.put("description", appcontent);
			values.put("downloadurl", appUrl);
			AppRecommendDBDao.getInstance().update(AppRecommendDBDao.TABLE_NAME, values, "pname=?", whereArgs);
		}else{
			values.put("appname", apptitle);
			values.put("pname", pname);
			values.put("iconurl", appiconurl);
			values.put("description", appcontent);
			values.put("downloadurl", appUrl);
			AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE_NAME);
		}
		if(c!= null){
			c.close();
		}
	}
	
	/**
	 * Clears speciaList on every call and returns true only when at least one object entry was
	 * added; items that are not objects are skipped. optString returns "" for a missing key, so
	 * such entries are stored with empty fields.
	 */
	public static boolean handlRecommendspeciaList(JSONArray jsonArray){
		boolean ischanged = false;
		if(jsonArray == null){
			speciaList.clear();
			return ischanged;
		}
		int jalen = jsonArray.length();
		LogUtil.d(true, TAG, LogUtil.getLineInfo()+"handlRecommendspeciaList jsonArray="+jsonArray.toString()+"jalen="+jalen);
		if(jalen <= 0){
			speciaList.clear();
			return ischanged;
		}
		speciaList.clear();
		for (int i = 0; i < jalen; i++) {
			  JSONObject jobj=jsonArray.optJSONObject(i);
			  if( jobj != null){
					String pname = jobj.optString(AppRecommendConst.protopackageName);
					String stype = jobj.optString(AppRecommendConst.protoscriptType);
					String edate = jobj.optString(AppRecommendConst.protoendDate);
					if(pname !=null && stype != null && edate != null){
						AppRecommendSpeciaModel info = 
						new AppRecommendSpeciaModel(pname,stype,edate);
						speciaList.add(info);
						ischanged = true;
					}
			  }
		}
		return ischanged;
	}
	
	/**
	 * Reloads the cache from TABLE_NAME, clearing it only when rows exist. It then replays the
	 * saved recommendation JSON with isnet false, so the add, delete, replace and special lists
	 * come back without database writes or a network search.
	 */
	public static void getAllAppInfos(){
		ContentValues values = new ContentValues();
		values.clear();
		AppRecommendDBDao adao=AppRecommendDBDao.getInstance();
		Cursor c=adao.query(AppRecommendDBDao.TABLE_NAME, null, null, null, null);
		if(c!=null && c.getCount()>0){
			appinfomaps.clear();
			while(c.moveToNext()){
				AppRecommendInfoModel info = new AppRecommendInfoModel(c);
				appinfomaps.put(info.getPname(), info);
			}
		}
		if(c!= null){
			c.close();
		}
		String currentRecommendString = AppRecommendPreference.getAppsRecommendString();
		if (!currentRecommendString.equals("")) {
			JSONObject json;
			try {
				 json = new JSONObject(currentRecommendString);
				 // getJSONObject and getJSONArray throw when a key is missing. A missing
				 // recommendation object therefore also skips the special list, and the exception
				 // is only logged.
				 paraseRecommendList(json.getJSONObject(AppRecommendConst.protorecommlist),false);
				 handlRecommendspeciaList(json.getJSONArray(AppRecommendConst.protospeciallist));
			} catch (JSONException e) {
				LogUtil.e(TAG, LogUtil.getLineInfo()+"getAllAppInfos",e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles replace, then add, then delete. Each array that is present replaces its static list,
	 * and a missing array leaves the old list in place. With isnet true, rows are written and the
	 * added and replacement names are joined for one search; deleted names are not searched.
	 * Example: replace [{new a, old b}] and add [c] give the replace list "a:b", the add list "c"
	 * and one search for "a,c".
	 */
	public static boolean paraseRecommendList(JSONObject json,boolean isnet){
		boolean ischanged = false;
		int jarraylen =	json.length();
		StringBuffer querynames = new StringBuffer();
		LogUtil.d(true, TAG, LogUtil.getLineInfo()+"handlRecommendList jarraylen="+jarraylen);
		// All three arrays are read before the replace loop reuses json for each item, so that
		// reuse does not affect them.
		JSONArray jadd = json.optJSONArray(AppRecommendConst.protoadd);
		JSONArray jdelete = json.optJSONArray(AppRecommendConst.protodelete);
		JSONArray jreplace = json.optJSONArray(AppRecommendConst.protoreplace);
		int index = 0;
		int jcounts = 0;
		if(jreplace != null){
			LogUtil.d(true,TAG, LogUtil.getLineInfo()+"handlRecommendList jreplace="+jreplace.toString());
			index = 0;
			jcounts = jreplace.length();
			ArrayList<String> replaceList = new ArrayList<String>();
			replaceList.clear();
			while(index < jcounts){
				json = jreplace.optJSONObject(index);
				if(json != null){
					String pname = json.optString(AppRecommendConst.protopackageName);
					String oldname = json.optString(AppRecommendConst.protooldPackageName);
					if(pname != null && oldname != null){
						replaceList.add(pname +":"+oldname);
					   if(isnet){
						   if(querynames.length() != 0){
							   querynames.append(",");
						   }
						   querynames.append(pname);
						replaceAppsRecommendListToDb(pname,oldname);
					   }
						ischanged = true;
					}
				}
				index++;
			}
			setReplaceAppsRecommendList(replaceList);
		}
 
		if(jadd != null){
		 LogUtil.d(true,TAG, LogUtil.getLineInfo()+"handlRecommendList jadd="+jadd.toString());
		 index = 0;
		 ArrayList<String> addlist = new ArrayList<String>();
		 addlist.clear();
		 jcounts = jadd.length();
		 while(index < jcounts){
			 String pname = jadd.optString(index);
			 if(pname != null){
				 addlist.add(pname);
				if(isnet){
				    if(querynames.length() != 0){
					   querynames.append(",");
				    }
				    querynames.append(pname);
					addAppsRecommendListToDb(pname);
				}
					ischanged = true;
				}
             index++;
		    }
		  setAppsRecommendList(addlist);
		}
		
		if(jdelete != null){
			LogUtil.d(true,TAG, LogUtil.getLineInfo()+"handlRecommendList jdelete="+jdelete.toString());
			index = 0;
			jcounts = jdelete.length();
			ArrayList<String> deletlist = new ArrayList<String>();
			deletlist.clear();
			while(index < jcounts){
				  String pname = jdelete.optString(index);
				  if(pname != null){
					  if(isnet){
					      deleteAppsRecommendListToDb(pname);
					  }
					  deletlist.add(pname);
					  ischanged = true;
				   }
				  index++;
			}
			setDeleteAppsRecommendList(deletlist);
		}
		
		// querynames is empty when isnet is false or no entries were taken, and then no search
		// starts.
		if(querynames.length() > 0){
			getAppInfoByPackageName(querynames.toString());
		}
		return ischanged;
	}
	
	public static void md5PackageName(String pname, String path){
		
	}
	
	/**
	 * For installed packages whose CategoryQuery result is 0, records the first install time in
	 * TABLE2_NAME and a name-only row in TABLE_NAME, each only if the name has no row yet;
	 * existing rows keep their values. retint is read by the same index as packages. Nothing is
	 * written when CategoryQuery has no instance.
	 */
	public static void getAllGame(Context context){
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if(packages != null){
			int len = packages.size();
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getAllGame PackageInfo len="+len);
			if(len > 0){
				String pnames[] = new String[len];
				for(int i=0; i<len; i++){
					 PackageInfo info = packages.get(i);
					 pnames[i] = info.applicationInfo.packageName;
				}
				if(CategoryQuery.getInstance() != null){
					int retint [] = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, pnames);
					for(int i=0; i<len; i++){
						PackageInfo info = packages.get(i);
						String pname = info.applicationInfo.packageName;
						if(retint[i] == 0){
							long installtime = info.firstInstallTime;//获取安装时间
							String[] whereArgs = {pname};
							AppRecommendDBDao adao= AppRecommendDBDao.getInstance();
							// A null DAO ends the whole scan, not just the current package.
							if(adao == null){
								return;
							}
							Cursor c=adao.query(AppRecommendDBDao.TABLE2_NAME, null, "pname=?", whereArgs, null);
							if(c!= null && c.getCount() <= 0){
								ContentValues values= new ContentValues();
								values.clear();
								values.put("installedtime", AppRecommendConst.getTimeByLong(installtime));
								values.put("pname", pname);
								adao= AppRecommendDBDao.getInstance();
								 if(adao==null){
									 c.close();
									 return;
								 }
								AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE2_NAME);
							}
							if(c != null){
								 c.close();
							}
	                          String path = info.applicationInfo.sourceDir;
	                          if(path != null && !path.equals("")){
							   md5PackageName(pname, path);
	                          }
	                          ContentValues values= new ContentValues();
							    values.clear(); 
							    values.put("pname", pname);
	                              adao=AppRecommendDBDao.getInstance();
	            				  if(adao==null){
	            					  return;
	            				  }
							      // whereArgs from above still holds pname, so this checks the
							      // info table for the same package.
							      c=adao.query(AppRecommendDBDao.TABLE_NAME, null, "pname=?", whereArgs, null);
							      if(c!= null && c.getCount() <= 0){
								        adao= AppRecommendDBDao.getInstance();
									    if(adao==null){
									       c.close();
									       return;
									    }
							            
									   AppRecommendDBDao.getInstance().insert(values, AppRecommendDBDao.TABLE_NAME);
							      } 
							      if(c != null){
								  c.close();
							      }
							}
					}
				}
		    }
		}
	}

}
