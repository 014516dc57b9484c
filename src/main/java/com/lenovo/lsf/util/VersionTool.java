/*
 * Checks the installed com.lenovo.lsf package's version name against a target version such as
 * "V4.1.10". A version drops its first character and must split into at least three dot-separated
 * numbers, which comparedes compares in order. comparePassportVersion returns a three-way code and
 * lets a non-empty upgrade_version from UpgradeBox replace the target.
 * compareSilencePassportVersion reports only a strictly newer install.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;

import com.lenovo.lsf.upgrade.UpgradeBox;

public class VersionTool {
	
	private static final String PASSPORT_PKG = "com.lenovo.lsf";
	
	public final static String DES_VERSION = "V4.1.10";
	
	public final static String DES_VERSION_APK = "V4.1.13";
	
	//version is not existence
	public static final int INEXISTENCE = -2;
	
	//version is less than des
	public static final int LESS = -1;
	
	//version is grater or equals
	public static final int GRATER_EQUALS = 1;
	
	public static int comparePassportVersion(Context ctx,String des_version){
		// A non-empty configured value replaces the caller's target for this call only.
		if(!"".equals( UpgradeBox .getConfiguration_maxVersion("upgrade_version", ctx))){
			des_version = UpgradeBox .getConfiguration_maxVersion("upgrade_version", ctx);
			Log.i(T.UPGRADE,"max version has config in manifest");
			Log.i(T.UPGRADE,"attention!!!   ===    the defualt destination version has changed to :"+des_version);
		}
		
		int result = INEXISTENCE;
		try {
			// An uninstalled package throws NameNotFoundException, which is caught, so INEXISTENCE
			// is returned.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(PASSPORT_PKG, PackageManager.GET_SIGNATURES);
			if(packageInfo != null){
				if(compareVersion(packageInfo.versionName, des_version)){
					result = GRATER_EQUALS;
				}else{
					result = LESS;
				}
			}
		} catch (Exception e) {
		}
		return result;
		
	}

	/**
	 * True when inner is at least des, and also true when either is null, has fewer than three
	 * parts or fails to parse; e.g. "V4.1.11" against "V4.1.10" compares 11 with 10 and gives
	 * true.
	 */
	private static boolean compareVersion(String inner,String des){
		boolean flag = true;
		try {
			if(inner != null && des != null){
				String innerTemp = inner.substring(1);
				String desTemp = des.substring(1);
				String[] innerArray = innerTemp.split("[.]");
				String[] destArray = desTemp.split("[.]");
				if(innerArray.length >=3 && destArray.length >=3){
					// Arrays.equals compares the raw strings, so "V4.1.010" against "V4.1.10"
					// gives false although the numbers match.
					flag = VersionTool.comparedes(destArray, innerArray) || Arrays.equals(innerArray, destArray);
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	public static boolean compareSilencePassportVersion(Context ctx,String des){
		boolean flag = false;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(PASSPORT_PKG, PackageManager.GET_SIGNATURES);
			if(packageInfo != null){
				flag = compareSilenceVersion(packageInfo.versionName, des);
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * This parses the same way as compareVersion, but a null, short or unparsable version gives
	 * false instead of true, and so do equal versions.
	 */
	private static boolean compareSilenceVersion(String inner,String des){
		boolean flag = false;
		try {
			if(inner != null && des != null){
				String innerTemp = inner.substring(1);
				String desTemp = des.substring(1);
				String[] innerArray = innerTemp.split("[.]");
				String[] destArray = desTemp.split("[.]");
				if(innerArray.length >=3 && destArray.length >=3){
					flag = VersionTool.comparedes(destArray, innerArray);
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * True only when inners is numerically greater at the first differing position, e.g. dess
	 * 4.1.10 against inners 4.1.9 stops at 10 > 9 and gives false. It loops over inners' length,
	 * so a shorter dess throws an index exception to the caller.
	 */
	public static boolean comparedes(String[] dess,String[] inners){
		boolean flag = false;
		for (int i = 0; i < inners.length; i++) {
			int d = Integer.valueOf(dess[i]);
			int s = Integer.valueOf(inners[i]);
			if(d < s){
				flag = true; break;
			}else if(d > s){
				break;
			}
		}
		return flag;
	}
	
}
