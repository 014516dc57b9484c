/*
 * Declares a single lookup that returns the IMEI string for a given card index.
 */
package com.lenovo.launcher.util;

import android.content.Context;

public interface IDeviceData {
	public String getIMEI(Context context, int cardId);
}
