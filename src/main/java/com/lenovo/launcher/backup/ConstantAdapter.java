package com.lenovo.launcher.backup;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * Names and places the profile code shares with the rest of the launcher.
 */
public final class ConstantAdapter {

	/**
	 * A preferences file holding this key as true is left out of every backup (BackupAndRestoreUtil
	 * and SearchAppView set it on their own files).
	 */
	public static final String EXCLUDED_SETTING_KEY = "exclude_from_backup";

	/** Preferences files: the *.xml files of shared_prefs. */
	public static final FileFilter FILE_FILTER_SHARED_PREFS = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(".xml");
		}
	};

	private ConstantAdapter() {
	}

	/** The app's data directory (the parent of files/, shared_prefs/ and databases/). */
	public static String getMyPackageDir(Context context) {
		String dir = context.getApplicationInfo().dataDir;
		if (dir == null) {
			dir = context.getFilesDir().getParent();
		}
		return dir;
	}
}
