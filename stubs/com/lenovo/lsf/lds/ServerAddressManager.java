/*
 * Stand-in for com.lenovo.lsf.lds.ServerAddressManager, the maker's server address directory SDK
 * ("LDS"), which is not published and asks the maker's directory servers for the addresses of a
 * service id (sid). This stand-in asks no server: it hands the address the setting gives, the
 * system property "lds.<sid>" (one address, or several separated by commas), and null when none is
 * set, so callers keep their own built-in address.
 */
package com.lenovo.lsf.lds;

import android.content.Context;

public class ServerAddressManager {
	public static final String PROPERTY_PREFIX = "lds.";

	public static String[] getServerAddresses(Context context, String sid) {
		if (sid == null) {
			return null;
		}
		String value = System.getProperty(PROPERTY_PREFIX + sid);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}
}
