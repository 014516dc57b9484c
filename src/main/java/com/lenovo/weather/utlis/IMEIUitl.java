package com.lenovo.weather.utlis;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;

/**
 * Gives a stable numeric device number; SmartSource spreads the devices' refresh times with it.
 */
public final class IMEIUitl {

    private IMEIUitl() {
    }

    /**
     * The phone's IMEI when it can be read, otherwise ANDROID_ID read as a hexadecimal number and
     * written in decimal; null when neither exists.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // no permission or no telephony: fall back to ANDROID_ID
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        try {
            return new BigInteger(androidId, 16).mod(BigInteger.valueOf(Long.MAX_VALUE)).toString();
        } catch (NumberFormatException e) {
            return androidId;
        }
    }
}
