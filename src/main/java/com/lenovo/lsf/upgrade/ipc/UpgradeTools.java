/*
 * Stateless helpers for the upgrade code: locale and SIM queries, closing an Activity, extracting
 * an RSA modulus from an X.509 certificate, a shortened MD5 hex digest used for download file
 * names, reading a package name from an archive, and locating and wiping the LSF_PUSH folder on
 * external storage. UPGRADE_DIR is shared only by the storage helpers.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UpgradeTools {
	private static final String UPGRADE_DIR = "LSF_PUSH";
	public static String getLanguage(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// A locale printed as en_US becomes en-US.
		return config.locale.toString().replace('_', '-');
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Returns an empty string rather than null when the SIM is absent or not ready.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return telephonyManager.getSimOperator();
		} else {
			return "";
		}
	}
	
    public static void closeActivity(Context context,boolean showFlag){
        // Does nothing for non-Activity contexts or when showFlag is false.
        if(showFlag&&context instanceof Activity){
        	Activity activity = (Activity) context;
        	activity.finish();
        }
    }
	public static String  getPublicKey(byte[] publicKeyBytes){
		try {  
			    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");  
		 
			    X509Certificate cert = (X509Certificate) certificateFactory  
			            .generateCertificate(new ByteArrayInputStream(publicKeyBytes));  
			    String strPub = cert.getPublicKey().toString(); 
			    // The modulus is printed in one of two formats
			    int subIndex = strPub.indexOf("modulus: ");
			    if(subIndex >0){
			    	int lastIndex = strPub.indexOf("\n",strPub.indexOf("modulus:"));
			    	// Skips the 9-character "modulus: " prefix and stops at the next newline,
			    	// while the "modulus=" branch skips 8 characters and stops at the next comma.
			    	// If neither marker is found, the whole key string is returned.
			    	strPub = strPub.substring(subIndex+9, lastIndex);
			    }else{
			    	subIndex = strPub.indexOf("modulus=");
				    if(subIndex >0){
				    	int lastIndex = strPub.indexOf(",",strPub.indexOf("modulus="));
				    	strPub = strPub.substring(subIndex+8, lastIndex);
				    }
			    }
			    Log.d("TRACK", strPub);  
			    return strPub;
		  		}  catch (CertificateException e)  
		  			{  
		  					 Log.d("Upgrade", e.getMessage());
		  		}  catch (Exception e)  
		  			{  
		  					 Log.d("UpgradeTools.getPublicKey", e.getMessage());
		  			}  
		  		// Any parse failure is logged and yields null.
		  		return null;  		
	}
	
	public static String MD5(String clearText){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Upgrade", e.getMessage());
		}
		if (md == null) {
			return null;
		}
		// getBytes uses the platform default charset, so non-ASCII input hashes in that encoding.
		md.update(clearText.getBytes());
        byte[] encodedPassword = md.digest();  
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < encodedPassword.length; i++)  
        {  
            // Pads bytes below 0x10 so every byte gives two hex digits, e.g. 0x0a becomes 0a
            // rather than a.
            if ((encodedPassword[i] & 0xff) < 0x10)  
            {  
                builder.append("0");  
            }  
            builder.append(Long.toString(encodedPassword[i] & 0xff, 16));  
        }
		// The 16-byte digest gives 32 hex characters, and characters 8 through 23 are kept as a
		// 16-character middle slice.
		return builder.toString().substring(8, 24);

	}
	public static String getPackageName(Context context,String apkPath){
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		String packageName = null;
		// Null when the file cannot be parsed as a package archive.
		if(packageInfo!=null){
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			packageName = appInfo.packageName;
		}
		return packageName;
	}
	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public static File getStorageDirectory(){
		File storageDirectory = null;
		// Null when external storage is not mounted, which clearUpgradeDirs treats as nothing to
		// delete.
		if(isMounted()){
			String storageDirectoryStr =  Environment.getExternalStorageDirectory()+File.separator+UPGRADE_DIR;
			storageDirectory = new File(storageDirectoryStr);
		}
		return storageDirectory;
	}
	public static boolean clearUpgradeDirs(Context context){
		File upgradeFiles = getStorageDirectory();
		boolean deleteRet = false;
		if(upgradeFiles!=null){
			File[] fList = upgradeFiles.listFiles();
			// An empty folder is left in place and reported as false. Subfolders are not descended
			// into, so a non-empty one stays and the final directory delete fails.
			if(fList!=null&&fList.length>0){
				for(File f:fList){
					f.delete();
				}
				// The result is true only when the folder itself was removed.
				deleteRet = upgradeFiles.delete();
			}
		}
		return deleteRet;
	}
}
