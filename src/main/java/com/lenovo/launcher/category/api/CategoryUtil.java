/*
 * Keeps the launcher's app-category data in shared static fields: category names with picture
 * URLs, default and short default names, a map from package name to category name, and the
 * Handlers to notify when that data changes. Data comes either from server JSON
 * (setCollectionNames, setCustomCollectionNames), which also saves the name strings to
 * CategoryPreference, or from local storage (categoryGetConstuctInfos), which rebuilds from the
 * saved names string and the database rows. categoryInsetData writes the map back to the database.
 * The class also builds request parameter maps and runs the client login, which stores a token and
 * can then fetch custom categories. Name strings use '^' between entries and ',' between a name
 * and its picture URL.
 */
package com.lenovo.launcher.category.api;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.db.model.CategoryModel;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryUtil {
	/**
	 * Milliseconds in one day: 24*60*60*1000 = 86,400,000.
	 */
	public static final long oneday = 24 * 60 * 60 * 1000L;
	private static String TAG = CategoryUtil.class.getSimpleName();
	/**
	 * Package name to category name, cleared and refilled from a server dataList or from database
	 * rows.
	 */
	public static HashMap<String, String> mCollections = new HashMap<String, String>();
	public static List<String> collectionNames = new ArrayList<String>();
	public static List<String> defaultCollectionNames = new ArrayList<String>();
	public static List<String> defaultShortCollectionNames = new ArrayList<String>();
	/**
	 * Category name to picture URL, holding an empty string when an entry has no URL part.
	 */
	public static HashMap<String, String> collectionpicurlinfo = new HashMap<String, String>();
	/**
	 * Each handler here gets a Message whose what is CATEGORYDATA_BASE plus one of the
	 * LeftscreenViewVison codes below.
	 */
	public static ArrayList<Handler> dataNotifyHandlers = new ArrayList<Handler>();
	/**
	 * Message codes are offsets from this base: all data 80000, add 80001, remove 80002, change
	 * 80003.
	 */
	public static int CATEGORYDATA_BASE = 80000;
	public static int LeftscreenViewVisonAllData = 0;
	public static int LeftscreenViewVisonAddData = LeftscreenViewVisonAllData + 1;
	public static int LeftscreenViewVisonRemoveData = LeftscreenViewVisonAllData + 2;
	public static int LeftscreenViewVisonChangeData = LeftscreenViewVisonAllData + 3;
	public static float LeftscreenIconTextSizePx = 0;
	/**
	 * Three minutes in milliseconds, 3*60*1000 = 180,000.
	 */
	public static final long retryTimes = 3 * 60 * 1000;
	public static final long retrycounts = 3;
	/**
	 * Package-name parameter that getAppsCategoryParams sends when it is given no package name.
	 */
	private static String allPnameParams = null;
	/**
	 * Stays false until setNetWorkstate is called, and while false requestAgainLoginClinet skips
	 * the login.
	 */
	private static boolean networkstate = false;
	
	/**
	 * Returns the shared map itself, so changes a caller makes to it change the class state.
	 */
	public static HashMap<String, String> getCollectionsCategorysMap() {
		return mCollections;
	}
	
	/**
	 * Removing first means a handler registered twice is held only once, and it moves to the end
	 * of the list.
	 */
	public static void regesterNotifyHandler(Handler h) {
		dataNotifyHandlers.remove(h);
		dataNotifyHandlers.add(h);
	}

	public static void unregesterNotifyHandler(Handler h) {
		dataNotifyHandlers.remove(h);
	}
	
	/**
	 * Posts one message per registered handler and skips null entries, with o as the message
	 * object and CATEGORYDATA_BASE + type as its what.
	 */
	private static void notifyDataToView(Object o, int type) {
		int len = dataNotifyHandlers.size();

		for (int i = 0; i < len; i++) {
			Handler h = dataNotifyHandlers.get(i);
			if (h == null) {
				continue;
			}
			Message msg = h.obtainMessage();
			msg.obj = o;
			msg.what = CATEGORYDATA_BASE + type;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Reading the names has a side effect: a preference state of 1 moves to 2 once names are
	 * loaded.
	 */
	public static List<String> getcollectionNames() {
		if (CategoryPreference.getCategorysState() == 1 && collectionNames.size() > 0) {
			CategoryPreference.setCategorysState(2);
		}

		return collectionNames;
	}
	
	/**
	 * Returns the cached list when it is non-empty. Otherwise it parses the saved string and keeps
	 * the part of each entry before the comma, so "Games,g.png^Tools" gives [Games, Tools]. A null
	 * or empty saved string gives null, not an empty list.
	 */
	public static List<String> getDefaultCollectionNames() {
		int len = 0;
		if (defaultCollectionNames.size() > 0) {
			return defaultCollectionNames;
		}

		String defaultcnames = CategoryPreference.getDefaultCategoryNamePicString();
		if (defaultcnames != null && !defaultcnames.equals("")) {
			String categorys[] = defaultcnames.split("\\^");
			if (categorys != null) {
				len = categorys.length;
			}
			defaultCollectionNames.clear();
			for (int i = 0; i < len; i++) {
				String qcategorys[] = categorys[i].split(",");
				defaultCollectionNames.add(i, qcategorys[0]);
			}
		} else {
			return null;
		}

		return defaultCollectionNames;
	}
	
	public static List<String> getDefaultCollectionShortNames() {
		int len = 0;
		// Works like getDefaultCollectionNames, but each '^' entry is kept whole with no comma
		// split.
		if (defaultShortCollectionNames.size() > 0) {
			return defaultShortCollectionNames;
		}

		String defaultcnames = CategoryPreference.getDefaultCategoryShortNameString();
		if (defaultcnames != null && !defaultcnames.equals("")) {
			String categorys[] = defaultcnames.split("\\^");
			if (categorys != null) {
				len = categorys.length;
			}

			defaultShortCollectionNames.clear();
			for (int i = 0; i < len; i++) {
				String categoryname = categorys[i];
				defaultShortCollectionNames.add(i, categoryname);
			}
		} else {
			return null;
		}

		return defaultShortCollectionNames;
	}
	
	/**
	 * Parses a server response. The default and short-name fields are optional, but the
	 * category-names string and the data list are required. If either is missing, the
	 * JSONException returns false and no handler is notified, although the default names set above
	 * stay changed. This method returns true even if some dataList entries failed to parse.
	 */
	public static boolean setCustomCollectionNames(String jstring) {
		JSONObject jobj;
		String categorys[] = null;
		
		try {
			jobj = new JSONObject(jstring);
			
			setDefaultcnames(jobj.optString(ConstProtoValue.protodefaultcategorynames, ""));
			setShortDefaultcnames(jobj.optString(ConstProtoValue.protodefaultshortcnames, ""));
			
			String categorynames = jobj.getString(ConstProtoValue.protocategorynames);
			if (categorynames != null) {
				CategoryPreference.setCategoryNamePicString(categorynames);
				categorys = categorynames.split("\\^");
			}
			LogUtil.d(TAG, LogUtil.getLineInfo() + "categorynames=" + categorynames);

			// The data list is read before the in-memory names are rebuilt. A missing list
			// therefore leaves the new names string saved in preferences while collectionNames and
			// collectionpicurlinfo keep their old contents.
			JSONArray dataList = jobj.getJSONArray(ConstProtoValue.protodataList);
			
			setCategoryNameAndPic(categorys);
			setPackageNameAndCategoryName(dataList);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		LogUtil.d(TAG, LogUtil.getLineInfo() + "setCustomCollectionNames LeftscreenViewVisonAllData");
		notifyDataToView(null, LeftscreenViewVisonAllData);

		return true;
	}
	
	/**
	 * An empty value changes nothing, so the previously saved defaults and list stay as they were.
	 */
	private static void setDefaultcnames(String defaultcnames) {
		int len = 0;
		if (defaultcnames != null && !defaultcnames.equals("")) {
			CategoryPreference.setDefaultCategoryNamePicString(defaultcnames);
			String categorys[] = defaultcnames.split("\\^");
			if (categorys != null) {
				len = categorys.length;
			}

			defaultCollectionNames.clear();
			for (int i = 0; i < len; i++) {
				String qcategorys[] = categorys[i].split(",");
				defaultCollectionNames.add(i, qcategorys[0]);
			}
		}
	}
	
	private static void setShortDefaultcnames(String defaultcnames) {
		int len = 0;
		if (defaultcnames != null && !defaultcnames.equals("")) {
			CategoryPreference.setDefaultCategoryShortNameString(defaultcnames);
			String categorys[] = defaultcnames.split("\\^");
			if (categorys != null) {
				len = categorys.length;
			}

			defaultShortCollectionNames.clear();
			for (int i = 0; i < len; i++) {
				String categoryname = categorys[i];
				defaultShortCollectionNames.add(i, categoryname);
			}
		}
	}
	
	/**
	 * A null array leaves both collections untouched. Otherwise both are rebuilt:
	 * "Games,g.png^Tools" gives names [Games, Tools] and pictures {Games=g.png, Tools=""}. Any
	 * fields after the second comma are ignored.
	 */
	private static void setCategoryNameAndPic(String categorys[]) {
		if(categorys!=null){
			int len = categorys.length;
			collectionNames.clear();	
			collectionpicurlinfo.clear();
			for (int i = 0; i < len; i++) {
				String qcategorys[] = categorys[i].split(",");
				collectionNames.add(i, qcategorys[0]);
				if(qcategorys.length==1){
					collectionpicurlinfo.put(qcategorys[0],"");
				}else{
					collectionpicurlinfo.put(qcategorys[0], qcategorys[1]);
				}
			}
		}
			
	}
	
	/**
	 * The map is cleared only when the array has entries, so a null or empty array keeps the
	 * previous mapping. Each entry names one category and a comma-separated package list. A
	 * package that appears in several entries ends up with the last category. A malformed entry is
	 * skipped and makes the result false, while the other entries are still applied.
	 */
	private static boolean setPackageNameAndCategoryName(JSONArray dataList) {
		int dlen = 0;
		if (dataList != null) {
			dlen = dataList.length();
			if (dlen > 0) {
				mCollections.clear();
			}
		}
		boolean ret = true;
		for (int i = 0; i < dlen; i++) {
			JSONObject djson;
			try {
				djson = dataList.getJSONObject(i);
				String name = djson.getString(ConstProtoValue.protocategoryname);
				String packageNames[] = djson.getString(ConstProtoValue.protopakagename).split(",");
				int pnlen = packageNames.length;
				for (int j = 0; j < pnlen; j++) {
					
					mCollections.put(packageNames[j], name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = false;
			}

		}
		
		return ret;
	}
	


	
	/**
	 * Differs from setCustomCollectionNames in step order and in its result. Names and pictures
	 * are rebuilt before the data list is read, and the result comes from the per-entry parse. A
	 * bad entry therefore still sends the all-data notification but returns false. A missing
	 * required field returns false with no notification.
	 */
	public static boolean setCollectionNames(String jstring) {
		boolean ret = false;
		JSONObject jobj;
		LogUtil.d(TAG, LogUtil.getLineInfo() + "setCollectionNames jstring=" + jstring);
		try {
			jobj = new JSONObject(jstring);

			setDefaultcnames(jobj.optString(ConstProtoValue.protodefaultcategorynames, ""));
			setShortDefaultcnames(jobj.optString(ConstProtoValue.protodefaultshortcnames, ""));
			
			String categorys[] = null;

					String categorynames = jobj.getString(ConstProtoValue.protocategorynames);
					if(categorynames!=null){
						CategoryPreference.setCategoryNamePicString(categorynames);
						categorys = categorynames.split("\\^");
					}
					setCategoryNameAndPic(categorys);
						
					JSONArray dataList = jobj.getJSONArray(ConstProtoValue.protodataList);
				
					ret = setPackageNameAndCategoryName(dataList);


				notifyDataToView(null, LeftscreenViewVisonAllData);

		}

		catch (JSONException e) {

			e.printStackTrace();
			LogUtil.d(TAG, LogUtil.getLineInfo() + "setCollectionNames ret=" + ret + ";" + e.toString());
		}

		return ret;
	}
	/**
	 * Rebuilds names and pictures from the saved string. When that string is null or empty, the
	 * array stays null and the in-memory lists are left as they are.
	 */
	private static void generAppCategoryNameAndPic(){
		String categorynames = CategoryPreference.getCategoryNamePicString();

		String categorys[] = null;
		if (categorynames != null && !categorynames.equals("")) {
			categorys = categorynames.split("\\^");
		}
		setCategoryNameAndPic(categorys);
	}
	/**
	 * Callers pass data.size() as listlen. A package that appears in more than one row keeps the
	 * category of the later row.
	 */
	private static void generPackgeNameAndCategoryMap(List<CategoryModel> data,int listlen){
		mCollections.clear();
		for (int i = 0; i < listlen; i++) {
			CategoryModel info = data.get(i);
			String packagename = info.getPn();
			mCollections.put(packagename, info.getBlongclass());
		}
		LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryGetConstuctInfos mCollections size=" + mCollections.size());
	}
	/**
	 * Rebuilds the names first, then the package map from all database rows. An empty or null
	 * query result returns null and leaves mCollections unchanged.
	 */
	public static List<CategoryModel> categoryGetConstuctInfos() {
		List<CategoryModel> data = null;
		int listlen = 0;
		generAppCategoryNameAndPic();
		data = DBCategoryDao.getInstance().queryAll();
		if (data != null && data.size() > 0) {
			listlen = data.size();
			LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryGetConstuctInfos dao is listlen=" + listlen);
			generPackgeNameAndCategoryMap(data,listlen);
		} else {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "categoryGetConstuctInfos dao is null");
			data = null;
		}

		return data;

	}
	/**
	 * Writes a row only when both the package map and the names list are non-empty. Each package
	 * becomes a row with an empty second field, the given issyn flag, the current time in
	 * milliseconds as a string, and its category name.
	 */
	public static void categoryInsetData(int issyn) {
		List<CategoryModel> infos = null;
		List<String> datanames = CategoryUtil.getcollectionNames();
		HashMap<String, String> datamCollections = CategoryUtil.getCollectionsCategorysMap();
		if (datamCollections != null && datamCollections.size() > 0 && datanames != null && datanames.size() > 0) {
			int dlen = datamCollections.size();

			if (dlen > 0) {
				Iterator<String> keys = datamCollections.keySet().iterator();

				if (infos == null) {
					infos = new ArrayList<CategoryModel>();
				}
				infos.clear();
				while (keys.hasNext()) {
					String pn = keys.next();
					String categoryname = datamCollections.get(pn);
					CategoryModel info = new CategoryModel(pn, "", issyn, String.valueOf(System.currentTimeMillis()), categoryname);
					infos.add(info);

				}

			}

			DBCategoryDao.getInstance().insert(infos);

		}



	}
	


	private static int getDeviceType(){
		return SettingsValue.getCurrentMachineType(CategoryInit.getContext());		
	}
	
	/**
	 * Fills in device details only when the machine type is -1. For any other type the map is left
	 * unchanged. The resolution is sent as width*height, for example 1080*1920.
	 */
	public static void getCategorysClientInfo(HashMap<String, String> data) {
		if (data != null) {
			int machineType = getDeviceType();
			if (machineType == -1) {
				data.put(ConstProtoValue.protoos, "1");
				data.put(ConstProtoValue.protodevicevendor, Build.MANUFACTURER);
				data.put(ConstProtoValue.protodevicemodel, Build.MODEL);
				data.put(ConstProtoValue.protolang, Locale.getDefault().getLanguage());
				data.put(ConstProtoValue.protoosversion, Build.VERSION.RELEASE);
				data.put(ConstProtoValue.protoosdkVersion, String.valueOf(Build.VERSION.SDK_INT));
				data.put(ConstProtoValue.protoresolution,CategoryInit.widthPixels + "*" + CategoryInit.heightPixels);
				data.put(ConstProtoValue.protodensity, "" + CategoryInit.density);
				data.put(ConstProtoValue.protodevicebrand, Build.BRAND);
				data.put(ConstProtoValue.protodpi, "" + CategoryInit.densityDpi);
				data.put(ConstProtoValue.protodeviceId, CategoryInit.cDeviceId);
			}
		}
	}
	public static void setAllAppInfosPnameParams(String s){
		allPnameParams = s;
	}
	public static String getAllAppInfosPnameParams(){
		return allPnameParams;
	}
	
	public static void getAppsCategoryParams(HashMap<String, String> data,String packageName,int needsome){
		/**
		 * needsome != 0: the category list is requested as well
		 * needsome == 2: no package names are sent
		 */
		if (data != null) {
			data.put(ConstProtoValue.protomobilType, "1");
			data.put(ConstProtoValue.protoversionCode, CategoryPreference.getVersionCode());
			data.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
			data.put(ConstProtoValue.protodeviceId, CategoryInit.cDeviceId);
			if(needsome!=0){
				data.put(ConstProtoValue.protoreqCategorys, "1");
			}
			
			// With a null packageName the stored allPnameParams is sent, and it stays null until
			// setAllAppInfosPnameParams is called.
			if(needsome!=2){
				if (packageName != null) {
					data.put(ConstProtoValue.protopakagename, packageName);
				} else {
					String allPackageNames=getAllAppInfosPnameParams();
					data.put(ConstProtoValue.protopakagename, allPackageNames);
				}
			}
			
		}
	}
	
	/**
	 * Returns false right away when the network flag is off. Otherwise it starts the login with a
	 * callback that does nothing and returns true, meaning only that a request was started, not
	 * that it succeeded.
	 */
	public static boolean  requestAgainLoginClinet(boolean needgetcustom){
		boolean ret = true;
		if(!getNetWorkstate()){
			ret =  false;
		}else{
			loginclinet(needgetcustom, new ConstProtoValue.CategoryLogInCallback(){
				@Override
				public void onResule(boolean isseccess, String jsonOrstring) {
					
				}

				@Override
				public void onFinish() {
						
				}
				});
		}
		return ret;
	}
	
	private static void loginclinetCallbackonResule(ConstProtoValue.CategoryLogInCallback  callback,String msg,boolean success){
		if(callback!=null){
			callback.onResule(success, msg);
		}
	}
	
	/**
	 * Builds the login request from the stored username and password with account type "3". A
	 * result other than "ok" (ignoring case) clears the stored username and password and reports
	 * failure with the server message. An "ok" result stores the token, reports success, and only
	 * then may fetch custom categories. A null response body sends no result callback at all.
	 */
	public static void loginclinet(final boolean needgetcustom,final ConstProtoValue.CategoryLogInCallback callback) {
		CategorysProto.clinetLogInReqest(new ConstProtoValue.CategoryHttpRequestCallback() {
			@Override
			public void onSuccess(String jsonOrstring) {
				if (jsonOrstring != null) {
					JSONObject json;
					try {
						json = new JSONObject(jsonOrstring);
						String res=json.getString(ConstProtoValue.protoresult);
						String msg = json.getString(ConstProtoValue.protomsg);
						if(res!=null && !res.equalsIgnoreCase("ok")){
							CategoryPreference.setUsername("");
							CategoryPreference.setPw("");
							loginclinetCallbackonResule(callback,msg, false);
						}else{
							// The token is saved before the callback and before the
							// custom-category fetch, so both see the new token.
							CategoryPreference.setToken(json.getString(ConstProtoValue.prototoken));
							loginclinetCallbackonResule(callback,msg, true);
							
							LogUtil.d(TAG, LogUtil.getLineInfo() + "loginclinet needgetcustom="+ needgetcustom);
							if(needgetcustom){
								CategoryCustom.getCustomCategorys();
							}							
							LogUtil.d(TAG, LogUtil.getLineInfo() + "loginclinet is success!!!");

						}
					} catch (JSONException e) {
						// A body that is not valid JSON or lacks the result, msg or token field is
						// reported as a failure with a null message.
						e.printStackTrace();
						loginclinetCallbackonResule(callback,null, false);
					}
				}
			}

			@Override
			public void onFinish() {
				// onFinish is passed on to the caller's callback even when onResule was never
				// called.
				if (callback != null) {
					callback.onFinish();
				}

			}

			@Override
			public void onFailure(String json) {
				loginclinetCallbackonResule(callback,null, false);
			}

			@Override
			public HashMap<String, String> getRequestData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(ConstProtoValue.protousername, CategoryPreference.getUsername());
				data.put(ConstProtoValue.protopw, CategoryPreference.getPw());
				data.put(ConstProtoValue.protoaccounttype, "3");
				data.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
				return data;
			}
		});

	}

	
	/**
	 * Set by outside code to reflect connectivity. This class only reads it in
	 * requestAgainLoginClinet.
	 */
	public static void setNetWorkstate(boolean value) {
		networkstate = value;
		LogUtil.d(TAG, LogUtil.getLineInfo() + "setNetWorkstate state=" + networkstate);
	}
	
	public static boolean getNetWorkstate(){
		LogUtil.d(TAG, LogUtil.getLineInfo() + "getNetWorkstate state=" + networkstate);
		return networkstate;
	}
}
