/*
 * Builds a device identifier and reads Wi-Fi details through the launcher's application context.
 * getUniqueId tries the IMEI of card 0, then card 1, then the build serial on one manufacturer's
 * devices, then the Wi-Fi MAC address. The first hit is stored in a static field, so later calls
 * skip the lookups. A failed lookup stores nothing, so each call retries. int2ip reads the lowest
 * byte as the first octet, while ip2int puts the first octet in the highest byte.
 */
package com.lenovo.launcher.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.networksdk.LogUtil;

public class systemUtil {
	
	private static final String TAG = systemUtil.class.getSimpleName();
	private static String launcherUniqueid = null;
	/**
	 * 取唯一识别码
	 * 
	 * @return the unique id, or null if none could be determined
	 */
	public static String getUniqueId() {
		String uniqueid = null;
		if (launcherUniqueid != null) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "end launcherUniqueid=" + launcherUniqueid);
			return launcherUniqueid;
		}
		Context context = LauncherAppState.getInstance().getContext();
		if (context == null) {
			return null;
		}

		// IMEI
		DeviceDataImpl deviceData = new DeviceDataImpl();
		String tempImei = deviceData.getIMEI(context, 0);
		// Rejects null, empty and the eight-zero string before using an IMEI.
		if (tempImei != null && tempImei.length() > 0 && !"00000000".equals(tempImei)) {
			uniqueid = tempImei.toUpperCase();

			launcherUniqueid = uniqueid;
			LogUtil.d(TAG, LogUtil.getLineInfo() + "card 1 uniqueid=" + uniqueid);
		} else {
			tempImei = deviceData.getIMEI(context, 1);
			if (tempImei != null && tempImei.length() > 0 && !"00000000".equals(tempImei)) {
				uniqueid = tempImei.toUpperCase();
				launcherUniqueid = uniqueid;
				LogUtil.d(TAG, LogUtil.getLineInfo() + "card 2 uniqueid=" + uniqueid);
			}

		}
		if (uniqueid == null) {
			String manufacturer = android.os.Build.MANUFACTURER.toUpperCase();
			if (manufacturer != null && manufacturer.contains("LENOVO")) {
				String sn = getSn();
				// A serial reading "unknown" in any case is treated as absent.
				if (sn != null && sn.length() > 0 && !sn.equalsIgnoreCase("unknown")) {
					uniqueid = sn.toUpperCase();
					launcherUniqueid = uniqueid;
					LogUtil.d(TAG, LogUtil.getLineInfo() + "uniqueid=" + uniqueid + ";manufacturer=" + manufacturer);
				}
			}
		}

		if (uniqueid == null) {
			String macaddr = getWifiMacAddr();
			// Accepting only lengths over 16 admits the 17-character colon-separated MAC form.
			if (macaddr != null && macaddr.length() > 16) {
				uniqueid = macaddr.toUpperCase();
				launcherUniqueid = uniqueid;
				LogUtil.d(TAG, LogUtil.getLineInfo() + "uniqueid=" + uniqueid);
			}
		}

		LogUtil.d(TAG, LogUtil.getLineInfo() + "end uniqueid=" + uniqueid + ";launcherUniqueid=" + launcherUniqueid);
		// Returns the static field, which every successful branch sets together with uniqueid.
		return launcherUniqueid;
	}

	

	public static String getWifiMacAddr() {
		String macAddress = null;
		Context context = LauncherAppState.getInstance().getContext();
		if (context == null) {
			return null;
		}

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Either the manager or the connection info may be null, and the method then returns null.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	public static String getWifiIpAddr() {
		String ip = null;
		Context context = LauncherAppState.getInstance().getContext();
		if (context == null) {
			return null;
		}

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			int ipInt = info.getIpAddress();
			// treat the address as unsigned so a high last octet is not negative
			ip = int2ip(ipInt & 0xFFFFFFFFL);
		}
		return ip;
	}

	public static String int2ip(long ipInt) {
		if (ipInt <= 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static long ip2int(String ip) {
		if (ip == null || !ip.contains(".")) {
			return -1;
		}

		String[] items = ip.split("\\.");
		if (items.length < 4) {
			return -1;
		}
		return Long.valueOf(items[0]) << 24 | Long.valueOf(items[1]) << 16 | Long.valueOf(items[2]) << 8
				| Long.valueOf(items[3]);
	}
	public static String getSn() {
		// Read directly from the Build constant; the result may be the string "unknown", which
		// getUniqueId rejects.
		String serialNumber = android.os.Build.SERIAL;
		LogUtil.d(TAG, LogUtil.getLineInfo() + "sn=" + serialNumber);
		return serialNumber;
	}

}
