package com.zendalia.common;

import java.io.Closeable;
import java.io.IOException;

public class StringUtils {

	/** True for null and for the empty string (blank text is not empty). */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Closes quietly; null is allowed. */
	public static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do: the stream is finished with either way
		}
	}
}
