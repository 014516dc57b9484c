/*
 * Stand-in for com.lenovo.launcher.ImageConverterJNI, the launcher's wrapper over its native image
 * converter library (a JNI .so that is not part of this build). Only the member the Java code
 * reads is here: the switch that tells whether the native converter is available. Without the
 * library it is never available, so the settings that depend on it are hidden.
 */
package com.lenovo.launcher;

public class ImageConverterJNI {

	/** True when the native image converter library is loaded; never here. */
	public static boolean isEnableImageConvert = false;
}
