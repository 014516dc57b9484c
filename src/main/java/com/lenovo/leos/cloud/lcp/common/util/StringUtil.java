package com.lenovo.leos.cloud.lcp.common.util;

public final class StringUtil {
	private StringUtil() {
	}

	/** True when s has at least one non-whitespace character. */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isBlank(String s) {
		return !isNotBlank(s);
	}
}
