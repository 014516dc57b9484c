package com.lenovo.lsf.util;

/**
 * Log helper of the sign-in SDK: an info line tagged with the SDK version, as T.logInfo writes it.
 */
public class SdkLog {
	public static void logInfo(String tag, String content) {
		T.logInfo(tag, content);
	}
}
