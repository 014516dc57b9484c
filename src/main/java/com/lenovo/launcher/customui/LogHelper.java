/*
 * Wraps a library Logger as a lazily created shared instance, configures it once in the
 * constructor, and writes each non-null message at error level.
 */
package com.lenovo.launcher.customui;

import android.content.Context;

import com.lenovo.legc.loghelper.Logger;

public class LogHelper {
	private Logger logger;
	private static LogHelper logHelper;
	private Context mContext;

	public LogHelper(Context context) {
		mContext = context;
		logger = Logger.getLogger(context);
		initLogger();
	}

	/**
	 * Not synchronized; the context from the first call is kept and later ones are ignored.
	 */
	public static LogHelper getInstance(Context context) {
		if (logHelper == null) {
			logHelper = new LogHelper(context);
		}

		return logHelper;
	}

	private void initLogger() {
		logger.setLoggerOn(true);
		logger.setMaxLogFileSize(1024 * 1024);
		logger.setPackageName("com.lenovo.launcher");
		logger.setTag("LauncherBackup");
	}

	public void writeLogger(String msg) {
		if (logger != null && msg != null) {
			logger.e(mContext, msg);
		}
	}
}
