/*
 * Assigns a category index to each launchable app and groups apps by category name. getapps uses
 * the list cached by getAppsList, or, while that cache is null, scans launcher activities. It asks
 * CategoryQuery for one index per package, stores the index in each entry's hascode and sorts the
 * list by it. getCategoryApps turns that list into an ordered map from category name to app
 * strings. The two static lookups classify a single package and clamp out-of-range answers to the
 * last category index.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lenovo.launcher.CategoryAppInfos.CategoryInfo;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * {@hide}
 * 对app 进行分类
 */
public class CategoryAppsDatas implements CategoryAppsDataInterface{
	
	private static String TAG=CategoryAppsDatas.class.getSimpleName();
	private static CategoryAppsDatas appclassficationjni=null;
	/**
	 * Lazily creates the shared instance on the first call; the null check is not synchronized.
	 */
	public static CategoryAppsDatas getAppsClassficationJNI(){
		if(appclassficationjni==null){
			appclassficationjni=new CategoryAppsDatas	();
		}
		return appclassficationjni;
	}
	private CategoryAppsDatas(){}
	
	/**
	 * Orders entries by ascending hascode, so apps of one category sit together; Collections.sort
	 * is stable, so equal codes keep their previous order.
	 */
	private static Comparator<CategoryInfo> sort= new Comparator<CategoryInfo>(){
		public int compare(CategoryInfo lhs, CategoryInfo rhs) {
			return lhs.hascode<rhs.hascode? -1 : ((lhs.hascode>rhs.hascode) ? 1 : 0);
		}
	};
	/**
	 * Shared between getAppsList and getapps; while it is null, getapps scans installed packages
	 * instead.
	 */
	private static ArrayList<CategoryInfo> mAppsList=null;
	
	private static void CollectionsSort(){
		java.util.Collections.sort(mAppsList,sort);
	}
	/**
	 * Replaces the cache with the copy from CategoryAppInfos and sorts it in place when it is
	 * non-empty.
	 */
	public static ArrayList<CategoryInfo> getAppsList() {
		mAppsList=CategoryAppInfos.getAppsListclone();
		if(mAppsList!=null && mAppsList.size()>0){
			CollectionsSort();
		}
		return mAppsList;
	}
	
	/**
	 * Returns null when there are no apps or the query gives no answer. When the cache is used,
	 * the cached entries themselves get new hascode values and are re-sorted.
	 */
	public List<CategoryInfo> getapps(Context c){
		List<CategoryInfo> ls; 
		if(mAppsList == null) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getInstalledPackages");
			ls=getInstalledPackages(c);
		}else {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"ls == mAppsList");
			ls=mAppsList;
		}
		int	len=ls.size();
		if(len==0){
			return null;
		}else{
			LogUtil.d(TAG, LogUtil.getLineInfo() + "getapps len = " + len);
		}
		// Names are queried in list order, so re[i] is taken as the category of ls.get(i).
		String[] apps=new String[len];
		for(int i=0;i<len;i++){
			apps [i] =  ls.get(i).aInfo.packageName;
		}
		int[] re = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
		if(re==null){
			return null;
		}
		LogUtil.e(TAG, LogUtil.getLineInfo()+"re getAllAppsCategory len="+re.length);
		int systemapp = CategoryQuery.DEFAULTSYSTEMINDEX;
		int moreapp = CategoryQuery.DEFAULTINDEX;
		// The last table index is never accepted from the query: with 10 names allLen is 9, so
		// answers 0 to 8 are kept and 9 or -1 fall back.
		int allLen = CategoryQuery.DEFAULT_INDEX_OF_DB.length-1;
		len=re.length;
				
			// categories out of range fall back to the system or default category
			for(int i=0;i<len;i++){
				if(re[i]<allLen&&re[i]>=0){
					ls.get(i).hascode=re[i];
				
				}else{
					if (isSystemApp(c,ls.get(i).aInfo.packageName)) {
						ls.get(i).hascode = systemapp;
						
					}else{
						ls.get(i).hascode = moreapp;
					}
					LogUtil.i(TAG, LogUtil.getLineInfo()+"system or more hascode is "+ ls.get(i).hascode );
				}
			}
		
			Collections.sort(ls, sort);
		return ls;
	}
	
	
	
	
	 /**
	  * True only when FLAG_SYSTEM is set in the package's ApplicationInfo; a package that is not
	  * found is logged and counted as not a system app.
	  */
	 private boolean isSystemApp(Context c ,String packageName ) {
		 PackageManager packageManager=c.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 16384);
				
				if ((packageInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)!= 0) {
					LogUtil.i(TAG, LogUtil.getLineInfo()+"system app packageName="+packageName);
					return true;	
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return false;
	}
	/**
	 * Wraps each MAIN/LAUNCHER activity that CategoryAppsFilter does not reject in a CategoryInfo,
	 * so a package with several launcher activities gives several entries.
	 */
	private List<CategoryInfo> getInstalledPackages(Context c){
		PackageManager packageManager=c.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		Iterator<ResolveInfo> it = apps.iterator();
		
		ArrayList<CategoryInfo> ls=new ArrayList<CategoryInfo>();
		if(apps.size() == 0) {
		return ls;
		}
	
		AppInfo aInfo;
		ResolveInfo r;
		String pkgName;
		
		while (it.hasNext()) {
			r = it.next();
			pkgName = r.activityInfo.packageName;
			if(CategoryAppsFilter.filterPackageName(pkgName, r.activityInfo.name)){
				continue;
			}
			aInfo = new AppInfo(packageManager,r,LauncherAppState.getInstance().getIconCache(), null);
			ls.add(new CategoryInfo(aInfo));
		}
		Collections.sort(ls, sort);
		return ls;
	}

	/**
	 * Returns an empty map when getapps gives null. Otherwise names come from the default
	 * collection list when it has entries, else from the DB table, indexed by hascode; because the
	 * list is sorted, keys appear in ascending category order.
	 */
	@Override
	public Map<String, ArrayList<String>> getCategoryApps() {
		Context context=LauncherAppState.getInstance().getContext();
		List<CategoryInfo> ls=getapps(context);
		//key:categorystr;value:an arraylist of packageName/className/title
		Map<String,ArrayList<String>> appsInfo = new LinkedHashMap<String, ArrayList<String>>();
		String addstr;		
		if(ls==null){
			appsInfo.clear();	
		}else{
			LogUtil.i(TAG, LogUtil.getLineInfo()+"ls.size="+ls.size());
			List<String> data=CategoryAppInfos.getDefaultCollectionNames();
			for(CategoryInfo obj:ls){
				String categorystr;
				if(data!=null&&data.size()>0){
					categorystr=data.get(obj.hascode);
				}else{
					categorystr=CategoryQuery.DEFAULT_INDEX_OF_DB[obj.hascode];
				}
				ArrayList<String> categoryApps = appsInfo.get(categorystr);
				if (categoryApps == null) {
					categoryApps = new ArrayList<String>();
					LogUtil.i(TAG, LogUtil.getLineInfo()+"categorystr="+categorystr);
				}
				// Each value is package/class/title joined by slashes.
				addstr=obj.aInfo.packageName+"/"+obj.aInfo.componentName.getClassName()+"/"+obj.aInfo.title;
				categoryApps.add(addstr);
				appsInfo.put(categorystr, categoryApps);
			}
		}
		return appsInfo;
	}
	
	
	/**
	 * Returns the category name, or null for a filtered or unanswered package; a null packageName
	 * gives the name of the last index. With five collection names, categorys is 4, so answers of
	 * 4, 7 or -1 all use index 4.
	 */
	public static String getAppsCategoryByPackageName(Context c,String packageName) {
		String s = null;
		List<String> data=CategoryAppInfos.getDefaultCollectionNames();
		int categorys;
		 
		if(data==null||data.size()<=0){
			categorys=CategoryQuery.DEFAULT_INDEX_OF_DB.length-1;
		}else{
			categorys=data.size()-1;
		}
		if (packageName == null) {
			 s = CategoryQuery.getInstance().getCategoryString(c, categorys,false,true);
		}else{
			if(CategoryAppsFilter.filterPackageName(packageName,null)){
				 return s;
			}
			
			String[] apps={packageName};
			
			int[] re = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
			if(re==null){
				LogUtil.d(TAG, LogUtil.getLineInfo()+"not match in outbin packageName="+packageName+"; apps[0]="+apps[0]);
				return s;
			}
			int reslut=categorys;
			if(re[0]<categorys&&re[0]>=0){
				reslut=re[0];
			}		
			s=CategoryQuery.getInstance().getCategoryString(c, reslut,false,true);
		}
		return s;
	}
	
	/**
	 * Follows the same lookup but returns the index, giving the last index where the name lookup
	 * would give null.
	 */
	public static int getAppsCategoryByPackage(Context c,String packageName) {
		List<String> data=CategoryAppInfos.getDefaultCollectionNames();
		int categorys;
		 
		if(data==null||data.size()<=0){
			categorys=CategoryQuery.DEFAULT_INDEX_OF_DB.length-1;
		}else{
			categorys=data.size()-1;
		}
		if(packageName==null){
			return categorys;	
		}else{
			if(CategoryAppsFilter.filterPackageName(packageName,null)){
				 return categorys;
			}
			
			String[] apps={packageName};
			LogUtil.d(TAG, LogUtil.getLineInfo()+"apps[0]="+apps[0]);
			int[] re = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
			if(re==null){
				return categorys;
			}
			int reslut=categorys;
			if(re[0]<categorys&&re[0]>=0){
				reslut=re[0];
			}
			return reslut;
		}
	}
}
