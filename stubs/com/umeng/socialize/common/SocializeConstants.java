/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): SDK switches.
 */
package com.umeng.socialize.common;

public class SocializeConstants {
	public static boolean DEBUG_MODE = false;
}
