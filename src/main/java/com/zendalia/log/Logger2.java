package com.zendalia.log;

/**
 * The processors' log front; the same output as {@link com.zendalia.common.Logger2}.
 */
public class Logger2 {

	public static void debug(String tag, String msg) {
		com.zendalia.common.Logger2.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		com.zendalia.common.Logger2.info(tag, msg);
	}
}
