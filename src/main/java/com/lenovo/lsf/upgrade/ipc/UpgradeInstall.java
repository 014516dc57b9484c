/*
 * Launches the system package installer for each downloaded update in a list, held as a
 * process-wide singleton. Both loops look in the update's getDesc() directory and differ only in
 * how they name the file there. installApk uses a 16-character MD5 of the URL plus ".apk", while
 * install uses the URL's last path segment.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.upgrade.ipc.vo.Update;

import java.io.File;
import java.util.List;

public class UpgradeInstall {
	private static final String TAG = "UpgradeInstall";
	Context mContext;
	AppInstall appInstall;
	private static UpgradeInstall instance = null;

    private UpgradeInstall(Context context,AppInstall appInstall){
    	mContext = context;
    	this.appInstall = appInstall;
    }
    /**
     * Only the first call's context and AppInstall are kept, and later arguments are ignored.
     */
    public static synchronized UpgradeInstall getInstance(Context context,AppInstall appInstall){
    	if(instance==null){
    		instance = new UpgradeInstall(context,appInstall);
    	}
    	return (instance);
    }
	public void installApk(List<Update> list){
		Log.i(TAG,"upgrade installApk");
		for(Update _update: list){
        	// The name is 16 hex characters from UpgradeTools.MD5 plus .apk; if MD5 is unavailable
        	// that method returns null and the name becomes null.apk.
        	String apkName = UpgradeTools.MD5(_update.getUrl())+".apk";
			Log.i(TAG, "upgrade install");
			String filePathString = _update.getDesc()+"/"+apkName;
			File file = new File(filePathString);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	public void install(List<Update> list)  {
		for (Update _update : list) {
			Log.i(TAG, "upgrade install");
			// For a URL ending in dir/app.apk this yields app.apk; a URL without a slash is used
			// whole, since lastIndexOf returns -1.
			String apkName = _update.getUrl().substring(_update.getUrl().lastIndexOf('/') + 1);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + _update.getDesc() + "/" + apkName),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			Log.i(TAG, "upgrade installed " + _update.getDesc());
		}
	}
}
