/*
 * Shared log tags and SDK version constants, plus an info logger that appends the SDK version to
 * each message.
 */
package com.lenovo.lsf.util;

import android.util.Log;

public class T {
	
	/**
	 * VersionName is a compile-time constant, so it is already set here despite being declared
	 * below.
	 */
	private final static String tips = "---SDK_v:"+T.VersionName;
	
	public final static String NOTI = "LenovoID_NOTIFICATION";
	public final static String UPGRADE = "LenovoID_upgrade";
	public final static String IPC = "LenovoID_ipc";
	
	public final static String VersionName = "V4.1.11";
	public final static String PrivateVersionCode = "20131220";

	public static void logInfo(String tag,String content){
		
		Log.i(tag, content+tips);
		
	}
	
}
