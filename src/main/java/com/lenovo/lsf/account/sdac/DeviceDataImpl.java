package com.lenovo.lsf.account.sdac;

/**
 * The sign-in code's device data source: the launcher's DeviceDataImpl (IMEI of a SIM slot, or
 * null without the phone permission or the slot) behind the single instance PsDeviceInfo asks.
 */
public class DeviceDataImpl extends com.lenovo.launcher.util.DeviceDataImpl {
	private static final DeviceDataImpl sInstance = new DeviceDataImpl();

	public static DeviceDataImpl getInstance() {
		return sInstance;
	}
}
