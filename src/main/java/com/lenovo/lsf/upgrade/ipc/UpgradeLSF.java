/*
 * Receives the package that LsfInstaller copies. The path-taking beginUpgrade only logs the path
 * and the package name read from the archive, then returns false. The context-only overload
 * launches the system package installer for lsf.apk at the external storage root, the same
 * location LsfInstaller copies to.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class UpgradeLSF {
	     private static UpgradeLSF upgradeLSF;

		private UpgradeLSF() {
			super();
		}

		public static UpgradeLSF getInstance(){
			if(upgradeLSF == null){
				return new UpgradeLSF();
			}else{
				return upgradeLSF;
			}
		}
		
		public boolean beginUpgrade(Context context, String filePath, String apkName){
			Log.i("LenovoID_upgrade","###filePath:"+filePath);
			// getPackageName yields null when the archive cannot be parsed.
			Log.i("LenovoID_upgrade","###getPackageName:"+UpgradeTools.getPackageName(context, filePath));
			return false;
		}

		public void beginUpgrade(Context context){
            String apkName = "lsf.apk";
        	String filePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName;
			File file = new File(filePathString);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}

}
