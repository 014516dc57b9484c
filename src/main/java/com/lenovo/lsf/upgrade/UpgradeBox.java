/*
 * Static helpers for the upgrade flow: launching the system package installer for a file, reading
 * the upgrade switch and version from manifest meta-data via AppUtils, and testing the device
 * manufacturer.
 */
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
		// The new-task flag lets this start from a non-Activity context, and the MIME type makes
		// the intent resolve to the package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean getConfiguration_upgrade(String key, Context context) {
		// Upgrading stays enabled unless the switch meta-data equals upgrade_shutDown, so a
		// missing or other value yields true.
		String status = AppUtils.getLenovoMetaData(UpgradeBox.CFG_UPGRADE_SWITCH, context);
		if (CFG_UPGRADE_SHUTDOWN.equals(status))
			return false;
		else
			return true;
	}

	public static String getConfiguration_maxVersion(String key,
			Context context) {
		return AppUtils.getLenovoMetaData(UpgradeBox.CFG_UPGRADE_VERSION, context);
	}

	public static boolean IsLenovoDevice() {
		boolean isLenovo = false;
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		Log.i("LenovoID_upgrade", "MANUFACTURER:" + manufacturer);
		if (manufacturer != null
				&& manufacturer.toLowerCase().indexOf("lenovo") >= 0) {
			isLenovo = true;
			Log.i("LenovoID_upgrade", "is lenovo device");
		} else {
			Log.i("LenovoID_upgrade", "not lenovo device");
		}
		return isLenovo;
	}
}
