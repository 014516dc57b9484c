/*
 * Static helpers that report device identifiers, build properties, locale and installed app
 * versions. The device ID and its type are each resolved once and cached in static fields. They
 * come first from a "type=id" line in device.cfg under the data directory of the com.lenovo.lsf
 * package, and otherwise from IMEI, then serial number (only for one manufacturer), then Wi-Fi
 * MAC. getDeviceId also replaces a null or empty result with a random UUID kept in system
 * settings.
 */
package com.lenovo.lsf.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.account.sdac.DeviceDataImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class PsDeviceInfo {
	private static final String TAG = "PsDeviceInfo";
	/**
	 * Once this is non-null and non-empty, getDeviceId returns it without reading the file or any
	 * fallback; deviceType is cached separately.
	 */
	private static String deviceID = null;
	private static String deviceType = null;

	public static String getImeiAddr(Context context) {
		return DeviceDataImpl.getInstance().getIMEI(context, 0);
	}
	
	public static String getSnAddr(Context context) {
		 String snAddr = null;
		try {
			// Serial is read only above API level 8, with newlines removed; on older levels, or if
			// anything throws, the result is null.
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO
					&& android.os.Build.SERIAL != null){
					snAddr = android.os.Build.SERIAL.replaceAll("\n", "");
			}
		} catch (Exception e) {
			
		}
		
		return snAddr;
	}
	
	public static String getMacAddr(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	public static String getDeviceidType(Context context) {
		// A null result is not cached, so an empty device.cfg makes each later call read the file
		// again.
		if(deviceType!=null){
			return deviceType;
		}else{
			BufferedReader reader = null;
			String type=null;
			try {
				PackageManager packageManager = context.getPackageManager();
				// If the package is not installed, getApplicationInfo throws NameNotFoundException
				// and the catch below falls back to getDeviceidType2.
				String filepath=packageManager.getApplicationInfo("com.lenovo.lsf",
						PackageManager.GET_META_DATA).dataDir+ "/files/device.cfg";
				File file = new File(filepath);
				if(!file.exists()){
					deviceType = getDeviceidType2(context);
					return deviceType;
				}else{
					reader = new BufferedReader(new FileReader(file));
				}
				// device.cfg holds a single "type=id" line
				type = reader.readLine();
				if(type!=null){
					// The text before the first '=', e.g. "imei=123" gives "imei"; a line without
					// '=' is returned whole.
					deviceType=type.split("=")[0];
				}
				
			} catch (Exception e) {
				deviceType= getDeviceidType2(context);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
					reader = null;
				}
			}
			
			return deviceType;
		}
	}
	/**
	 * Picks the type in the same order that getDeviceId2 picks the value, so the two agree when
	 * neither comes from device.cfg: "imei" if an IMEI exists, "sn" for a matching manufacturer
	 * with a usable serial, otherwise "mac" even if the MAC is null.
	 */
	private static String getDeviceidType2(Context context){
		String type=null;
		String imeiAddr = getImeiAddr(context);

		if (imeiAddr != null) {
			type= "imei";
		} else {
			String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
			if (manufacturer != null && manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
				imeiAddr = getSnAddr(context);

				// A serial equal to "unknown" in any case counts as absent, as does a null one.
				if (imeiAddr != null && !imeiAddr.equalsIgnoreCase("unknown"))
					return "sn";
			}
			type= "mac";
		}
		return type;
	}
	public static String getDeviceId(Context context) {
		if(deviceID!=null){
			return deviceID;
		}else{
			BufferedReader reader = null;
			String deviceid=null;
			try {
				PackageManager packageManager = context.getPackageManager();
				String filepath=packageManager.getApplicationInfo("com.lenovo.lsf",
						PackageManager.GET_META_DATA).dataDir+ "/files/device.cfg";
				File file = new File(filepath);
				// With no file, the ID is derived from the hardware sources, and the settings
				// fallback below may still replace it.
				if(!file.exists()){
					deviceID = getDeviceId2(context);
				}else{
					reader = new BufferedReader(new FileReader(file));
					// device.cfg holds a single "type=id" line
					deviceid = reader.readLine();
					if(deviceid!=null){
						// "imei=123" gives "123"; a line with nothing after '=', such as "imei=",
						// splits to one element, throws ArrayIndexOutOfBoundsException and falls
						// back to getDeviceId2 through the catch.
						deviceID=deviceid.split("=")[1];
					}
				}
				
			} catch (Exception e) {
				deviceID = getDeviceId2(context);
				
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
					reader = null;
				}
			}
			
		}
		// Reached only when the cache was empty on entry; a null or empty result from the file or
		// hardware is replaced by the stored UUID.
		if (deviceID == null || deviceID.equals("")) {

			ContentResolver contentResolver = context.getContentResolver();
			deviceID = Settings.System.getString(contentResolver,
					"com.lenovo.lsf.uuid");
			if (deviceID == null) {
				// Produces 32 hex characters once the four hyphens are removed; it is stored so
				// later lookups of the same settings key return the same value.
				deviceID = UUID.randomUUID().toString().replace("-", "");
				Settings.System
						.putString(contentResolver, "com.lenovo.lsf.uuid",
								deviceID);
			}
		}

		return deviceID;
	}
	private static String getDeviceId2(Context context) {
		// Returns the IMEI if present, else the serial for a matching manufacturer, else the MAC,
		// which may be null and then triggers the UUID fallback in getDeviceId.
		String imeiAddr = getImeiAddr(context);

		if (imeiAddr == null) {
			String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
			if (manufacturer != null && manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
				imeiAddr = getSnAddr(context);

				if (imeiAddr != null && !imeiAddr.equalsIgnoreCase("unknown"))
					return imeiAddr;
			}

			imeiAddr = getMacAddr(context);
		}
		return imeiAddr;
	}
	
	public static String getSubscriberId(Context context) {
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null subscriber ID into the string "null"; the same holds
		// for getSimOperator.
		return ""+telMgr.getSubscriberId();
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return ""+telMgr.getSimOperator();
	}

	public static String getDeviceVendor(Context context) {
		return android.os.Build.MANUFACTURER;
	}

	public static String getDeviceBrand(Context context) {
		return android.os.Build.BRAND;
	}

	public static String getDeviceModel(Context context) {
		return android.os.Build.MODEL;
	}

	public static String getOsName(Context context) {
		return "Android";
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public static String getOsVersion(Context context) {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getOsSdkVersion(Context context) {
		return android.os.Build.VERSION.SDK;
	}

	public static String getOsApiLevel(Context context) {
		return android.os.Build.VERSION.RELEASE;
	}	

	public static String getFirmwareVersion(Context context) {
		
		// Model, fingerprint and radio version joined with underscores.
		return Build.MODEL + "_"  + Build.FINGERPRINT + "_" + Build.RADIO;
	}

	public static String getLeosApiLevel(Context context) {
		return Build.DISPLAY;
	}
	
	public static String getSource(Context context) {
		String pkg = context.getPackageName();
		String version = "unknown";
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(pkg, 0);
			version = pkginfo.versionName;
		}catch (Exception e) {	
		}
		// For example "android:com.example.app-2.3"; version stays "unknown" when the lookup
		// throws.
		return "android:" + pkg + "-" + version;
	}
	
	public static String getLanguage(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// A locale such as en_US becomes "en-US".
		return config.locale.toString().replace('_', '-');
	}

	public static String getDeviceCategory(Context context) {
		return "unknown";
	}

	public static String getDeviceFamily(Context context) {
		return "unknown";
	}
	
	public static String getAppstoreVersion(Context context) {
		String appstoreVersion = "unknown";
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo("com.lenovo.leos.appstore", 0);
			appstoreVersion = pkginfo.versionName;
		} catch (Exception e) {
		}
		return appstoreVersion;
	}
	
	public static String getLeosVersion(Context context) {	
		String line = null;
		String operating = null;
    	String filePath = "/etc/version.conf";
    	BufferedReader bufferedReader = null;
    	try {
    		bufferedReader = new BufferedReader(new FileReader(filePath), 1024);
    		try {
    			// the last "operating" line wins
    			while ((line = bufferedReader.readLine()) != null) {
    				if (line.indexOf("operating") != -1) {
    					// Keeps the text after the first comma; a later matching line overwrites
    					// an earlier one.
    					operating = line.substring(line.indexOf(',') + 1, line.length());
    				} 
    			}
    		} finally {
    			bufferedReader.close();
    		}
    	} catch (IOException e) {
    	}
    	// A missing or unreadable file, or no matching line, returns the fallback string.
    	if(operating == null)
    		return "unkown";
    	String pureVersion;
    	try {
    		// Takes what follows the first ':' and keeps three characters, e.g. ",x:4.0.1" gives
    		// "4.0"; a missing ':' or fewer than three characters throws and returns the fallback.
    		pureVersion = operating.split(":")[1].substring(0, 3);
    	} catch (IndexOutOfBoundsException e) {
    		return "unkown";
    	}
		return pureVersion;
	}
	
	public static String getAppVersion(Context context){
		PackageManager manager = context.getPackageManager();
		
		String versionStr = "";
		try {
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Stays "" if the own package cannot be found.
			versionStr = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		return versionStr;
		
	}
	
	/**
	 * Returns null when the com.sina.weibo package is not installed.
	 */
	private static String getWeiboVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		String version = null;
		try {
			pi = pm.getPackageInfo("com.sina.weibo",
					PackageManager.GET_SIGNATURES);	
			int versionCode = pi.versionCode;
			Log.d(TAG,
					" canWeiSsoLogin :  weibo client version code is "
							+ versionCode);
			version = pi.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}	
	
	public static boolean canWeiSsoLogin(Context context)	{
		boolean canOpenWeiSso = false;
		Log.d(TAG, " canWeiSsoLogin");
		String version = getWeiboVersion(context);
		
		Log.d(TAG, " canWeiSsoLogin :  weibo client version " + version);
		if(version == null)	{
			return canOpenWeiSso;
		}
		try {
			// Parts at index 0 and 1 below 3 give false and above 3 give true, while equal to 3
			// moves on; any non-negative part at index 2 gives true. So "3.3.0" and "4.0" pass,
			// while "3.2.9" and "3.3" fail, as does a non-numeric part, whose parse exception is
			// caught.
			String[] split = version.split("\\.");
			if(split == null || split.length == 0)	{
				return canOpenWeiSso;
			}
			int i = 0;
			for (String s : split) {
				Log.d(TAG, "split" + s);
				int parseInt = Integer.parseInt(s);

				if (i < 2) {

					if (parseInt < 3) {
						return canOpenWeiSso;
					} else if (parseInt > 3) {

						return canOpenWeiSso = true;
					}
				} else if (i == 2) {

					if (parseInt >= 0) {

						return canOpenWeiSso = true;
					}
					return canOpenWeiSso;
				}
				i ++;
			}
		} catch (Exception e)	{
			
		}
		return canOpenWeiSso;
	}
}
