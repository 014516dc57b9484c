package com.lenovo.launcher.customizer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Silent install of an APK file for a launcher built as a system app (INSTALL_PACKAGES), through
 * the platform's PackageInstaller session (the old PackageManager.installPackage is gone from the
 * SDK). The result comes back to this app as ACTION_INSTALL_RESULT.
 */
public class PackageInstallHelper {
	private static final String TAG = "PackageInstallHelper";
	public static final String ACTION_INSTALL_RESULT = "com.lenovo.launcher.action.PLUGIN_INSTALL_RESULT";

	private PackageInstallHelper() {
	}

	/**
	 * Starts installing the APK at the file URI; installFlags is kept for the caller's REPLACE
	 * flag, which a session always allows. False when the session could not be written.
	 */
	public static boolean installPackage(Context context, Uri packageURI, int installFlags) {
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		PackageInstaller.Session session = null;
		try {
			int sessionId = installer.createSession(params);
			session = installer.openSession(sessionId);
			InputStream in = new FileInputStream(packageURI.getPath());
			OutputStream out = session.openWrite("base.apk", 0, -1);
			try {
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				session.fsync(out);
			} finally {
				in.close();
				out.close();
			}
			Intent result = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
			PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, result,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			session.commit(pending.getIntentSender());
			session.close();
			return true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "install " + packageURI + " failed: " + e);
			if (session != null) {
				session.abandon();
			}
			return false;
		}
	}
}
