package com.lenovo.launcher.theme.util;

/**
 * URL helpers for the download addresses the store hands out.
 */
public class Escape {
	private Escape() {
	}

	/**
	 * "a b.zip" gives "a%20b.zip"; null stays null.
	 */
	public static String escapeSpace(String url) {
		if (url == null) {
			return null;
		}
		return url.replace(" ", "%20");
	}
}
