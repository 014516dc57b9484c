/*
 * Builds a user-agent string from the app name, this package's version, the Android release, the
 * default locale, the device model and build id, an optional channel from manifest metadata, and
 * the device id. Each lookup that can fail is caught, so a failure drops only that piece and does
 * not fail the call.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.DeviceUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Locale;

/**
 * HttpClient的工具类
 */
public final class HttpClientUtil {
	private static final String TAG = "HttpClientUtil";
	
	private HttpClientUtil() {
	}
	
	/**
	 * @param appName
	 * @return
	 */
	public static String getUserAgent(String appName) {
		Context context = ContextUtil.getContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// A failure leaves info null, and the version part is then left out.
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
		}
	    
		Locale locale = Locale.getDefault();
		
	    StringBuffer buff = new StringBuffer();
	    buff.append(appName);
	    if(info != null) {
	    	// The version follows appName directly with no space: for example, appName "App/" with
	    	// versionName 1.2 and versionCode 5 gives "App/1.2/5".
	    	buff.append(info.versionName).append('/').append(info.versionCode);
	    }
	    buff.append(" (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ");
	    String language = locale.getLanguage();
	    String country = locale.getCountry();
	    if(language == null) {
	        language = "en";
	    }
	    
	    buff.append(language);
	    buff.append('-');
	    // With an empty country the locale segment ends in a bare dash, such as "en-; ".
	    if(country == null ) {
	        country = "";
	    }
	    buff.append(country).append("; "); 
	    
	    buff.append(Build.MODEL).append("; Build/").append(Build.ID);
	    try {
		    ApplicationInfo app = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		    if (app != null && app.metaData != null) {
		    	// The channel is added only when this metadata key holds a non-empty string, and
		    	// lookup errors are logged and skipped.
		    	String storeId = app.metaData.getString("lenovo:channel");
			    if (!TextUtils.isEmpty(storeId)) {
			    	buff.append("; Channel/").append(storeId);
			    }
		    }
	    } catch (Exception e) {
	    	Log.d(TAG, "Add channel info to userAgent failed", e);
	    }
	    buff.append(") ");
	    // The device id follows the closing parenthesis after a space; if getDeviceId throws, the
	    // string ends in ") ".
	    try {
	    	buff.append(DeviceUtil.getDeviceId());
	    }catch (Exception e) {
	    }
	    return buff.toString();
	}
	

}
