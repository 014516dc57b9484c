/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): its logging switch.
 */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
