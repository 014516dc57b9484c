/*
 * Defines the single authority string com.lenovo.launcher.settings as a compile-time constant.
 */
package com.lenovo.launcher.config;

public class ProviderConfig {

	public static final String AUTHORITY = "com.lenovo.launcher.settings";
}
