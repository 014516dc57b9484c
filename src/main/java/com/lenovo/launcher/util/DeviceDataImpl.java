package com.lenovo.launcher.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lenovo.launcher.networksdk.LogUtil;

/**
 * Reads the IMEI of a SIM slot from the TelephonyManager. Without the phone permission, on a device
 * with no telephony, or for a slot that does not exist the answer is null, and the caller goes on to
 * its next source of a device id.
 */
public class DeviceDataImpl implements IDeviceData {
	private static final String TAG = DeviceDataImpl.class.getSimpleName();

	@Override
	public String getIMEI(Context context, int cardId) {
		if (context == null || cardId < 0) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (cardId >= tm.getPhoneCount()) {
					return null;
				}
				return tm.getImei(cardId);
			}
			if (cardId == 0) {
				return tm.getDeviceId();
			}
			// Before O the per-slot getter is hidden: getDeviceId(int slot).
			Object id = ReflectUtils.invoke(tm, "getDeviceId", new Class<?>[] { int.class }, cardId);
			return id instanceof String ? (String) id : null;
		} catch (SecurityException e) {
			LogUtil.w(TAG, "no permission to read the IMEI of card " + cardId);
		} catch (RuntimeException e) {
			LogUtil.w(TAG, "cannot read the IMEI of card " + cardId + ": " + e);
		}
		return null;
	}
}
