package com.lenovo.laweather.widget.theme_script1;

import android.util.Log;

/**
 * Debug switches and the log line of the theme script: DEBUG_E for configuration events, DEBUG_I
 * for method traces, DEBUG_N for toString calls. All off in a build.
 */
class XmlString {
	static boolean DEBUG_E = false;
	static boolean DEBUG_I = false;
	static boolean DEBUG_N = false;

	private static final String TAG = "ThemeScript1";

	/**
	 * Logs the class name, the method and the arguments on one line.
	 */
	static void log(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(i == 1 ? "." : " | ");
			}
			sb.append(parts[i]);
		}
		Log.d(TAG, sb.toString());
	}
}
