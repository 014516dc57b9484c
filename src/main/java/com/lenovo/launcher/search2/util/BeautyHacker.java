package com.lenovo.launcher.search2.util;

/**
 * Hook that may rewrite the "beauty" topics of a topic document before it is saved or parsed.
 * The document is taken as the server sent it: the result is the same text. A null or empty
 * input gives null, which the writer and reader read as "no change".
 */
public class BeautyHacker {
	private BeautyHacker() {
	}

	public static String injectBeautyData(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		return json;
	}
}
