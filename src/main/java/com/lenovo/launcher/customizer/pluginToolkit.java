/*
 * Copies APKs bundled under the assets plugin folder to fixed paths on external storage and
 * installs them. When this app has the system flag and holds INSTALL_PACKAGES, it installs
 * silently through PackageInstallHelper; otherwise it opens the system installer with an
 * ACTION_VIEW intent. The entry points check whether the target package is present, and for the
 * theme-center package whether canReInstall allows replacing it, then call dumpRawOrAssetsToFile
 * and choose a route. Before a silent install, archives are parsed with PackageParser, so an
 * unparseable file is logged and not installed. cleanPluginRes deletes the copied archives.
 */
package com.lenovo.launcher.customizer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.io.InputStream;

public class pluginToolkit{
	private static final String TAG = "PluginToolKit";

	public static pluginToolkit newInstance(){
		return new pluginToolkit();	
	}
	
	public static void slientInstall(Context context){
		// Runs only when getVerisonWWConfiguration returns false, and then installs the
		// lock-screen plugin through the two-argument overload.
		if(!SettingsValue.getVerisonWWConfiguration(context)&&!"360Market".equals("BU")){
			slientInstall(context, "com.lenovo.onelock");
		}
	}

	/**
	 * 安装APP
	 * 
	 * @param context
	 * @param pathOfApk
	 */
	public static boolean silentInstall(Context context, String pathOfApk) {
		// The parse result serves only as a null check, rejecting a path that is not a readable
		// package archive.
		PackageParser.Package packageInfo = getPackageInfo(Uri.parse(pathOfApk));
		boolean ret = false;
		if (packageInfo == null) {
			Debug.saveLauncherRecommendLog("pluginToolkit.silentInstall error. packageInfo == null");
			ret = false;
		}else {		
			boolean checkPermission = canSilentIntall(context);
			if (checkPermission) {
				ret = autoInstallPackageByNormal(Uri.fromFile(new File(pathOfApk)), context);
			} else {						
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Without silent-install rights, the user is given the system installer. NEW_TASK
				// lets a non-activity context start it. The method returns true as soon as that
				// screen is started, not when installation finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(pathOfApk)), "application/vnd.android.package-archive");
				context.startActivity(intent);
				ret = true;
			}	
		}
		return ret;
	}
	
	/**
	 * Installs a bundled plugin only if it is absent or canReInstall allows replacing it. Any
	 * package name other than the theme-center one is treated as the lock-screen plugin and uses
	 * its asset and path. Because canReInstall is consulted only for the theme-center package, the
	 * lock-screen plugin is installed only when missing. Nothing happens when silent install is
	 * not permitted.
	 */
	public static void slientInstall(Context context, String packageName){
		PackageInfo pkginfo = null;
		try{
			// A lookup failure leaves pkginfo null, which is read below as not installed.
			pkginfo = context.getPackageManager().getPackageInfo(packageName, 0);
		}catch(Exception e){

		}
		boolean canReInstall = false;
		String srcFile = null;
		String destPath = getDownloadPath();
		if("com.lenovo.themecenter".equals(packageName)){
			canReInstall = canReInstall(context, packageName);
			srcFile = "plugin/ThemeCenter.apk";
			destPath = getDownloadPath();
		}else{
			srcFile = "plugin/OneKeyLock.apk";
			destPath = getDownloadPathLockScreen();
		}
		if((pkginfo == null) || canReInstall){
			boolean copyFile = dumpRawOrAssetsToFile(context, srcFile, destPath);
			if(copyFile){
				if(canSilentIntall(context)){
					autoInstallPackageByNormal(Uri.fromFile(new File(destPath)), context);
					Log.d(TAG, "slient installl package["+packageName+"] success");
				}
			}
		}
	}
	
	/**
	 * Copies the theme-center archive and opens the system installer when the package is missing
	 * or replaceable. It never tries the silent route, and, unlike silentInstall, it adds no
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void installThemeCenter(Context context){
		PackageInfo pkginfo = null;
		try{
			pkginfo = context.getPackageManager().getPackageInfo("com.lenovo.themecenter", 0);
		}catch(Exception e){

		}
		boolean canReInstall = canReInstall(context, "com.lenovo.themecenter");
		if((pkginfo == null) || canReInstall){
			boolean copyFile = dumpRawOrAssetsToFile(context, "plugin/ThemeCenter.apk", getDownloadPath());
			if(copyFile){
				Log.d(TAG, "install theme center by intent.");
		        Intent intent=new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(new File(getDownloadPath())),"application/vnd.android.package-archive");
		        context.startActivity(intent); 
			}
		}
	}
	
	/**
	 * Returns true only when the lock-screen package is already installed. When it is absent, the
	 * archive is copied and the installer opened, but the result is false because the install has
	 * only been offered.
	 */
	public static boolean installLockScreen(Context context){
		boolean  alreadyInstall = false;
		PackageInfo pkginfo = null;
		try{
			pkginfo = context.getPackageManager().getPackageInfo("com.lenovo.onelock", 0);
			Log.d(TAG, "check onekeylock is installed, pkginfo="+pkginfo);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(pkginfo == null){
			String destPath = getDownloadPathLockScreen();
			boolean copyFile = dumpRawOrAssetsToFile(context, "plugin/OneKeyLock.apk", destPath);
			if(copyFile){
				Log.d(TAG, "install lock screen by intent.");
		        Intent intent=new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(new File(destPath)),"application/vnd.android.package-archive");
		        context.startActivity(intent); 
			}
		}else{
			alreadyInstall = true;
		}
		return alreadyInstall;
	}
	
	/**
	 * Skips the installed check, so every call re-copies the archive over the earlier copy and
	 * opens the installer whenever the copy succeeds.
	 */
	public static void forceInstallLockScreen(Context context){
		String destPath = getDownloadPathLockScreen();
		boolean copyFile = dumpRawOrAssetsToFile(context, "plugin/OneKeyLock.apk", destPath);
		if(copyFile){
			Log.d(TAG, "install lock screen by intent force.");
	        Intent intent=new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(new File(destPath)),"application/vnd.android.package-archive");
	        context.startActivity(intent); 
		}
	}
	
	/**
	 * Returns true only for an installed package whose SUS_CHANNEL metadata reads lite_apk and
	 * whose versionName contains the version text checked below. A missing package, missing
	 * metadata or any other version gives false. String.valueOf turns an absent key into the text
	 * "null", which does not match.
	 */
	public static boolean canReInstall(Context context, String packageName){
		 boolean canInstall = false;
		 ApplicationInfo appInfo=null;
		 PackageManager pm=context.getPackageManager();
		 PackageInfo pkginfo = null;
	    try{ 
	    	appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	    	pkginfo = pm.getPackageInfo(packageName, 0);
	    }catch(PackageManager.NameNotFoundException ex)    { 
	    	return canInstall;
	    }
		if ((null != appInfo)&&(null != appInfo.metaData)) {
			String susstr = String.valueOf(appInfo.metaData.get("SUS_CHANNEL"));
			if("lite_apk".equals(susstr)&&(pkginfo != null)){
				String appVersion = pkginfo.versionName;
				Log.e("0218", "appVersion ===================="+ appVersion);
				if((appVersion != null)&&appVersion.contains("1.15.184")){
					canInstall = true;
				}
			}
		}
		return canInstall;
	}
	
	/**
	 * 是否能够静默安装，具有系统权限且拥有安装包权限才可以静默安装
	 * 
	 * @param context
	 * @return
	 */
	public static boolean canSilentIntall(Context context) {
		return checkSystemPermission(context) && checkInstallPermission(context);
	}
	
	private static boolean checkSystemPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo pinfo = null;
		boolean checkResult = false;

		try {
			pinfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApplicationInfo appInfo = null;
		if (null != pinfo)
			appInfo = pinfo.applicationInfo;

		if (null != appInfo) {
			// FLAG_SYSTEM marks apps on the system image, including updated system apps.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				checkResult = true;
			}
		}


		Log.d(TAG, "check system permission packagename="+packageName+", result="+checkResult);
		return checkResult;
	}
	
	private static boolean checkInstallPermission(Context context) {
		boolean checkResult = (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES"));
		Log.d(TAG, "check install permission result="+checkResult);
		return checkResult;
	}
	
	/**
	 * 静默安装应用
	 * packageURI:升级apk包的路径URL
	 * context:Context对象
	 * return value:是否已开始安装
     *
	 */
    private static boolean autoInstallPackageByNormal(Uri packageURI, Context context) {
    	boolean installStarted = false;
    	PackageParser.Package packageInfo = getPackageInfo(packageURI);
    	if(packageInfo == null){
    		Debug.saveLauncherRecommendLog("autoInstallPackageByNormal error. packageInfo == null");
    	}else if(!"com.lenovo.onelock".equals(packageInfo.packageName) || SettingsValue.isAutoInstallOneKeyLock(context)){
    		ApplicationInfo appInfo = packageInfo.applicationInfo;
    		int installFlags = 0;
			PackageManager pm = context.getPackageManager();
	        if (appInfo != null) {
	            try {
	                // GET_UNINSTALLED_PACKAGES also finds a package that was removed but kept its
	                // data, so REPLACE_EXISTING is set then too. If the package is not found, the
	                // flags stay 0 for a fresh install.
	                PackageInfo pi = pm.getPackageInfo(appInfo.packageName,
	                        PackageManager.GET_UNINSTALLED_PACKAGES);
	                if (pi != null) {
	                    installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
	                }
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	        }
	        PackageInstallHelper.installPackage(context, packageURI, installFlags);
	        // True means the request was handed to PackageInstallHelper, not that installation
	        // succeeded.
	        installStarted = true;
    	}
       return installStarted;
	}
    
	private static PackageParser.Package getPackageInfo(Uri packageURI){
        PackageParser.Package pkg = null;
        if (packageURI != null) {
            try {
                final String archiveFilePath = packageURI.getPath();
                PackageParser packageParser = new PackageParser();
                File sourceFile = new File(archiveFilePath);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                // Flags of 0 request a plain parse. Any Exception yields null, and
                // NoSuchMethodError is caught because the signature of PackageParser.parsePackage
                // differs between platform releases.
                pkg = packageParser.parsePackage(sourceFile, 0);
            }catch (Exception e) {
       
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        return pkg;
	}
	
	private static class PackageInstallObserver extends IPackageInstallObserver.Stub{
		PackageInstallObserver(){
		}
		@Override
		public void packageInstalled(String pkgName, int returnCode) {
			Log.d(TAG, "package install observer, on package installed, pkg="+pkgName+", returnCode="+returnCode);
			
		}
	}
	
	public static String getDownloadPath(){
		// Each plugin has one fixed file in this hidden directory, so copying it again replaces
		// the previous archive.
		return Environment.getExternalStorageDirectory()+"/.IdeaDesktop/ThemeCenter.apk";
	}
	
	public static String getDownloadPathLockScreen(){
		return Environment.getExternalStorageDirectory()+"/.IdeaDesktop/LeOneKeyLock.apk";
	}
	
	/** 
	 * 将assets里的文件copy到指定路径。 
	 *  
	 * @param context 
	 * @param from 
	 *            assets中的文件名
	 * @param toPathAndName 
	 *            目标文件路径
	 * @return 
	 */  
	public static boolean dumpRawOrAssetsToFile(Context context, String from, String toPathAndName) {  
	    InputStream in = null;  
	    AssetManager am = context.getResources().getAssets();
	    boolean copyResult = false;
	    try {  
	        File f = new File(toPathAndName);  
	        // The parent directory is created first so that createNewFile and the copy have
	        // somewhere to write. Any exception, including a missing asset in am.open, is caught
	        // and leaves the result false.
	        File dir = new File(f.getParent());  
	        if (!dir.exists())  
	            dir.mkdirs(); 
	        if (f.exists()&&!f.delete()) {
	            boolean result = f.delete();  
	            Log.d(TAG, "delete file result="+result);
	        }
	        f.createNewFile();  
	        in = am.open(from);
	        copyResult = copyFile(in, f);
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (java.io.IOException e) {
	            }
	        }
	    }  
	    return copyResult;
	}  
  
	public static boolean copyFile(InputStream is, File des){
	    // The boolean from FileUtils.copyToFile becomes the result of dumpRawOrAssetsToFile.
	    return FileUtils.copyToFile(is, des);  
	}
	
	public static void cleanPluginRes(String packageName){
		// Deletes the copied archive for either known plugin and ignores any other name. A missing
		// file is not an error, since delete then just returns false.
		if("com.lenovo.themecenter".equals(packageName)){
			String themeCenter = pluginToolkit.getDownloadPath();
			File apkThemeCenter = new File(themeCenter);
			apkThemeCenter.delete();
		}
		if("com.lenovo.onelock".equals(packageName)){
			String lockScreen = pluginToolkit.getDownloadPathLockScreen();
			File apkThemeCenter = new File(lockScreen);
			apkThemeCenter.delete();
		}
	}
}
