package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

/**
 * Keeps the network state the online features ask about (recommendations, game folder, analytics):
 * whether a connection is up, whether it is Wi-Fi, and whether the user allows those features on
 * a mobile (3G) connection. Registered in the manifest for connectivity changes and for the
 * "allow 3G" setting broadcast.
 */
public class LauncherBroadReceiver extends BroadcastReceiver {
	private static final String TAG = "LauncherBroadReceiver";
	public static final String ACTION_ALLOW_APP_3G_CHANGE = "com.lenovo.launcher.action_allow_app_3g_change";
	public static final String EXTRA_ALLOW_APP_3G = "allow_app_3g";

	private static boolean sNetConnected = false;
	private static boolean sWifiConnected = false;
	private static boolean sAllFunIn3gPermmit = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_ALLOW_APP_3G_CHANGE.equals(action)) {
			setNetWorkAllFunIn3gPermmit(intent.getBooleanExtra(EXTRA_ALLOW_APP_3G,
					SettingsValue.isAllowAppDownloadUse3G(context)));
		} else {
			getNetWorkstate(context);
		}
	}

	/** Reads the current connection from the system into the static state. */
	public static void getNetWorkstate(Context context) {
		if (context == null) {
			return;
		}
		sAllFunIn3gPermmit = SettingsValue.isAllowAppDownloadUse3G(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		sNetConnected = info != null && info.isConnected();
		sWifiConnected = sNetConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
		Log.d(TAG, "network connected=" + sNetConnected + " wifi=" + sWifiConnected
				+ " allow3g=" + sAllFunIn3gPermmit);
	}

	/** Online features may run: connected by Wi-Fi, or by mobile data when the user allows it. */
	public static boolean permmitUseNetWork() {
		if (!sNetConnected) {
			return false;
		}
		return sWifiConnected || sAllFunIn3gPermmit;
	}

	public static void setNetWorkAllFunIn3gPermmit(boolean permmit) {
		sAllFunIn3gPermmit = permmit;
	}

	public static boolean isWifiConnected() {
		return sWifiConnected;
	}
}
