/*
 * Reads a string from the app's own manifest meta-data and returns an empty string instead of null
 * on any failure.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppUtils {
		
		/** 
	     * 当获取不到指定key的meta-data 返回""
	     * @param dataName  dataName为要获取的meta-data  的name
	     * @param context   上下文对象
	     * @return  DataValue 当获取不到指定key的meta-data 返回""
	     */
		
		public static String getLenovoMetaData(String dataName,Context context){
			String dataValue = "";		
			try {
				ApplicationInfo appInfo = context.getPackageManager().
										  getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
				Bundle appBundle = appInfo.metaData;

				// Bundle.getString returns null both for an absent key and for a value that is not
				// a string, so a numeric meta-data entry also yields an empty string.
				if (appBundle != null&&appBundle.getString(dataName) != null) {
					dataValue = appBundle.getString(dataName);
				}
			} catch (PackageManager.NameNotFoundException e) {	
				Log.i("yisong","meta-data : DataName is not Found !");
				e.printStackTrace();
			}catch (Exception e){
				//do nothing
			}
			return dataValue;
		}
}
