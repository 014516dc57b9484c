package com.lenovo.launcher.theme.downloads;

/**
 * Settings of the download engine.
 */
public class Constants {
	/** Verbose logging of the engine. */
	public static final boolean LOGV = false;
	/** Very verbose logging (network state). */
	public static final boolean LOGVV = false;
	/** Folder (under external storage) for downloads that name no destination. */
	public static final String DEFAULT_DL_SUBDIR = "/download";

	private Constants() {
	}
}
