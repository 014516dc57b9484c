/*
 * Cleans up after an upgrade: on any Bundle notification it deletes the named file from the app's
 * private storage and clears the external upgrade directory through UpgradeTools.
 */
package com.lenovo.lsf.upgrade.ipc;

import android.content.Context;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public class UpgradeInstallObserver  implements Observer{
	
	private Context context;
	private String mApkName;
	
	public UpgradeInstallObserver(Context context,String apkName){
		this.context = context;
		mApkName = apkName;
	}

	@Override
	public void update(Observable o, Object data) {
		if(data != null && data instanceof Bundle){
				context.deleteFile(mApkName);
				UpgradeTools.clearUpgradeDirs(context);
		}
		
	}

}
