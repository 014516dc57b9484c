/*
 * Installs a process-wide uncaught-exception handler that writes a plain-text crash report to
 * external storage, then hands the exception on to the default handler that was installed before
 * it. init creates one instance. Its constructor captures the previous default handler, registers
 * itself, and reads the app's package name and version. On a crash, saveCrashInfo ensures a
 * per-package crash directory exists, builds header lines plus the stack trace, and writes them to
 * a new, uniquely named file. Failures along the way are only logged, so the previous handler
 * still runs.
 */
package com.lenovo.legc.loghelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lenovo.legc.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Single instance created by init; later init calls leave it unchanged.
	 */
	private static CrashHandler mHandler;
	/**
	 * Default handler that was in place before this one, kept so crashes still reach it; may be
	 * null.
	 */
	private Thread.UncaughtExceptionHandler myUncaughtExceptionHandler;
	
	private String packageName = "";
	private int versionCode ;
	private String versionName = "";
	/**
	 * Written into every report as the HELPER VERSION line.
	 */
	private int helperVersion = 3;
	
	private File crashDir;
	
	/**
	 * Synchronized so that concurrent first calls create and register only one handler.
	 */
	public static synchronized void init(Context context){
		if(mHandler == null){
			mHandler = new CrashHandler(context);
		}
	}
	
	private CrashHandler(Context context){
		// Read before registering, otherwise the getter would return this object and forwarding
		// would call itself.
		myUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Thread.setDefaultUncaughtExceptionHandler(this);
		} catch (Exception e) {
			Log.e("legc", "CrashHandler::setDefaultUncaughtExceptionHandler failed!", e);
			// If registration fails, package info is not read and the name and version fields keep
			// their defaults.
			return;
		}
		initPackageInfo(context);
	}
	
	private void initPackageInfo(Context context){
		try {
			String packageName = context.getPackageName();
			this.packageName = packageName;
			PackageManager manager = context.getPackageManager();
			// If this lookup throws, the fields keep their defaults: empty strings and version
			// code 0.
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode ;
			versionName = packageInfo.versionName ;
		} catch (Exception e) {
			Log.e("legc",  "CrashHandler::initPackageInfo failed!", e);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Wrapped so a failure while saving the report cannot stop the exception from being
			// forwarded below.
			saveCrashInfo(ex);
		} catch (Exception e) {
			Log.e("CrashHandler", "CrashHandler catch exception ",e);
		}
		if(myUncaughtExceptionHandler != null){
			myUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * /sdcard/legc/crash/package
	 * @return
	 */
	private boolean makeCrashDir(){
		// Resolves to <external storage>/legc/crash/<packageName>.
		File legcCrashDir = new File(Environment.getExternalStorageDirectory(), "/legc/crash");
		crashDir = new File(legcCrashDir, this.packageName);
		if(!crashDir.exists()){
			// mkdirs also creates missing parents; a false result makes saveCrashInfo give up
			// without writing.
			return crashDir.mkdirs();
		}
		return true;
	}
	
	private void saveCrashInfo(Throwable ex){
		if(!makeCrashDir()){
			Log.e("legc", "LogHelper:: make crash dir failed!");
			return;
		}else {
			// Name has the form crash_<yyyyMMddHHmmss><5-digit counter>.txt, so reports from the
			// same second still get distinct files.
			File currentCrashFile = new File(crashDir, FileNameCreateUtil.createFileName("crash_", "txt"));
			
			List<String> list = new ArrayList<String>();
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			
			list.add("PACKAGE:"+packageName);
			list.add("VERSION NAME:"+versionName);
			list.add("VERSION CODE:"+versionCode);
			list.add("ANDROID :"+Build.VERSION.RELEASE);
			list.add("MODEL :"+Build.MODEL);
			list.add("HELPER VERSION:"+helperVersion);
			list.add("TIME:"+format.format(now));
			// Added last because the trace spans several lines; it fills the rest of the report.
			list.add("STACKTRACE:"+getStackTrace(ex));
			
			try {
				FileUtils.writeLines(currentCrashFile, list);
			} catch (IOException e) {
				Log.e("legc", "LogHelper:: write crash file failed!", e);
			}
		}
	}
	
	/**
	 * Prints the trace, with its causes, into an in-memory string; a null throwable gives an empty
	 * string.
	 */
	private String getStackTrace(Throwable th){
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		if (th != null) {
			th.printStackTrace(printWriter); 
		}
		String stacktraceAsString = result.toString();
		printWriter.close(); 
		return stacktraceAsString ;
	}

}
