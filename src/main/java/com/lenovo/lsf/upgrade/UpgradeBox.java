package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lenovo.lsf.util.AppUtils;

import java.io.File;

public class UpgradeBox {

	public static final String CFG_UPGRADE_SWITCH = "upgrade_switch";
	public static final String CFG_UPGRADE_VERSION = "upgrade_version";
	public static final String CFG_UPGRADE_SHUTDOWN = "upgrade_shutDown";

	public static void intall(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean getConfiguration_upgrade(String key, Context mContext) {
		String _status = AppUtils.getLenovoMetaData(UpgradeBox.CFG_UPGRADE_SWITCH, mContext);
		if (CFG_UPGRADE_SHUTDOWN.equals(_status))
			return false;
		else
			return true;
	}

	public static String getConfiguration_maxVersion(String key,
			Context mContext) {
		return AppUtils.getLenovoMetaData(UpgradeBox.CFG_UPGRADE_VERSION, mContext);
	}

	public static boolean IsLenovoDevice() {
		boolean _flag = false;
		String _manufacturer = Build.MANUFACTURER.toLowerCase();
		Log.i("LenovoID_upgrade", "MANUFACTURER:" + _manufacturer);
		if (_manufacturer != null
				&& _manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
			_flag = true;
			Log.i("LenovoID_upgrade", "is lenovo device");
		} else {
			Log.i("LenovoID_upgrade", "not lenovo device");
		}
		return _flag;
	}
}
