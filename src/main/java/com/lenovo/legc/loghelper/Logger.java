/*
 * Wraps the platform log with a per-app tag, and for error calls also appends timestamped lines to
 * a text file on external storage. getLogger returns one shared instance. Its constructor derives
 * the tag from the last segment of the package name and prepares the directory <external
 * storage>/legc/log/<package>. Each file write goes through checkLogFile, which reuses the newest
 * file in that directory and switches to a freshly named one once the current file exceeds the
 * size limit. isLoggerOn silences only the platform log; error messages reach the file regardless.
 */
package com.lenovo.legc.loghelper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.legc.io.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	
	private static final String DEFAULT_LOG_TAG = "LegcLogger";
	
	private static final String DEFAULT_PACKAGENAME = "com.lenovo.legc.loghelper";
	
	/**
	 * 1 MiB default limit, which is also the smallest value setMaxLogFileSize accepts.
	 */
	private static final long DEFAULT_LOG_FILE_SIZE = 1024 * 1024;
	
	private Context context;
	
	/**
	 * Shared instance; the context passed on the first getLogger call is the one kept.
	 */
	private static Logger mLogger;
	
	private boolean isLoggerOn;
	private long maxLogSize;
	private String tag;
	private String packageName;
	
	private File currentLogDir;
	private File currentLogFile;
	
	/**
	 * Shared across threads, so it is only used through the synchronized getDateTime.
	 */
	private SimpleDateFormat format;
	
	public synchronized static Logger getLogger(Context context){
		if(mLogger == null){
			mLogger = new Logger(context);
		}
		return mLogger ;
	}
	
	private Logger(Context context){
		
		maxLogSize = DEFAULT_LOG_FILE_SIZE ;
		this.tag = DEFAULT_LOG_TAG ;
		this.packageName = DEFAULT_PACKAGENAME ;
		this.isLoggerOn = true ;
		this.format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		
		this.context = context ;
		
		init();
	}
	
	private void init(){
		try {
			// If this throws, tag and packageName keep their defaults and the directory is never
			// prepared, so later file writes are skipped.
			packageName = context.getPackageName();
			int lastDot = packageName.lastIndexOf(".");
			// Tag is the text after the last dot, e.g. com.example.app gives app; with no dot,
			// lastIndexOf is -1 and the whole name is used.
			this.tag = packageName.substring(lastDot + 1);
			checkLogDir();
		} catch (Exception e) {
			Log.i(tag, "Logger::init", e);
		}
	}
	
	public void setLoggerOn(boolean on){
		isLoggerOn = on ;
	}
	
	public void setTag(String tag){
		if(tag != null)
			this.tag = tag ;
	}
	
	public void setPackageName(String packageName){
		if(packageName != null)
			this.packageName = packageName ;
	}
	
	public void setMaxLogFileSize(long size){
		// Values below 1 MiB are ignored and the current limit stays.
		if(size >= DEFAULT_LOG_FILE_SIZE){
			this.maxLogSize = size ;
		}
	}
	
	
	
	public void d(String msg){
		if(isLoggerOn)
			Log.d(tag, msg);
	}
	
	public void d(String msg, Throwable e){
		if(isLoggerOn)
			Log.d(tag, msg, e);
	}
	
	/**
	 * Unlike d and i, errors are also appended to the log file, and that write ignores isLoggerOn.
	 */
	public void e(Context context, String msg){
		if(isLoggerOn)
			Log.e(tag, msg);
		writeToFile(msg);
	}
	
	public void e(Context context, String msg, Throwable e){
		if(isLoggerOn)
			Log.e(tag, msg, e);
		writeToFile(msg, e);
	}
	
	public void i(String msg){
		if(isLoggerOn)
			Log.i(tag, msg);
	}
	
	public void i(String msg, Throwable e){
		if(isLoggerOn)
			Log.i(tag, msg, e);
	}
	
	private void writeToFile(String msg){
		try {
			if(checkLogFile()){
				// Appends one line of the form yy-MM-dd HH:mm:ss [tag] message.
				FileUtils.writeStringToFile(currentLogFile, getDateTime()+" ["+tag+"] "+msg +"\n", true);
			}
		} catch (Exception e) {
			Log.i(tag, "Logger::writeToFile", e);
		}
	}
	
	private void writeToFile(String msg,Throwable e){
		try {
			if(checkLogFile()){
				FileUtils.writeStringToFile(currentLogFile, getDateTime()+" ["+tag+"] "+msg +"\n", true);
				// Trace goes in a second append after the message line, into the same file
				// checkLogFile chose.
				FileUtils.writeStringToFile(currentLogFile, getStackTrace(e) +"\n", true);
			}
		} catch (Exception ex) {
			Log.i(tag, "Logger::writeToFile", ex);
		}
	}
	
	/**
	 * 检查当前log日志存放的目录结构，
	 * 结构为：/sdcard/legc/log/package
	 * @return
	 */
	private boolean checkLogDir(){
		boolean ret = true ;
		// Resolved only once: after success, later calls return true without touching the file
		// system.
		if(currentLogDir == null){
			try {
				String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File dir = new File(absPath+"/legc/log"+"/"+packageName);
				if(dir.exists()){
					if(dir.isDirectory()){
						currentLogDir = dir ;
					}else {
						Log.i(tag, "Logger::checkLogDir "+dir+" is not a diretory");
						// A plain file with this name blocks logging, since currentLogDir stays
						// null and checkLogFile then fails on every write.
						ret = false;
					}
				}else {
					if(dir.mkdirs()){
						currentLogDir = dir ;
					}else {
						Log.i(tag, "Logger::mkDir fail : "+dir.getAbsolutePath());
					    ret = false;
					}
				}
			} catch (Exception e) {
				Log.i(tag, "Logger::checkLogDir fail", e);
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * 检查当前的日志文件是否有效，如果无效则重新生成一个
	 * @return
	 */
	private boolean checkLogFile(){
		boolean ret = false ;
		if(currentLogDir == null){
			Log.i(tag, "Logger::checkLogFile fail : null current log dir. ");
		}else {
			// On first use, logging continues in the newest existing file instead of starting a
			// new one.
			if(currentLogFile == null){
		    	currentLogFile = getNewerFile(currentLogDir);
		    }
			// Picks a new name when the directory was empty, the chosen file is gone, or it has
			// grown past maxLogSize; with the 1 MiB default, a 1,048,577-byte file triggers a
			// switch.
			if(currentLogFile == null || currentLogFile.exists() == false || currentLogFile.length() > maxLogSize){
				try {
					currentLogFile = new File(currentLogDir,FileNameCreateUtil.createFileName("log","txt"));
				} catch (Exception e) {
					Log.i(tag, "Logger::checkLogFile create new log file fail",e);
					return ret;
				}
			}
			ret = true ;
		}
		
		return ret ;
	}
	
	/**
	 * Returns null for an empty directory, which checkLogFile treats as needing a new file.
	 */
	private File getNewerFile(File dir){
		File[] files = dir.listFiles();
		File newestFile = null;
		for(File file : files){
			if(newestFile == null){
				newestFile = file ;
			}else {
				// The pick changes only when isFileNewer reports the candidate newer, so on a tie
				// the earlier listed file is kept.
				if(FileUtils.isFileNewer(file, newestFile)){
					newestFile = file ;
				}
			}
		}
		return newestFile ;
	}
	
	private synchronized String getDateTime(){
		return format.format(new Date());
	}
	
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
