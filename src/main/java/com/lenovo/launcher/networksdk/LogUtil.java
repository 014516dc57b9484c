/*
 * Static logging helpers that, while the DEBUG switch from setDebug is on, send each message to
 * the Android log under two tags, the settable TAG and the fixed MOUDLE_TAG, and also pass it to
 * dumpToFile. The e, w, i, v and d families differ in log level and in the overloads they offer.
 * Overloads with a tag argument log it as tag:msg, and those with a boolean istag also log the
 * plain message under the caller's own tag. dumpToFile appends timestamped entries to a text file
 * only when DumpToFile is also true, and finds the file location on first use through init and
 * getLogPath.
 */
package com.lenovo.launcher.networksdk;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	private static final String MOUDLE_TAG = "network";
	/**
	 * Master switch checked before any logging in the public methods; false by default, so output
	 * stays off until setDebug(true, ...) is called.
	 */
	private static boolean DEBUG = false;
	private static final boolean DEBUGOWER = true;
	/**
	 * Starts equal to MOUDLE_TAG, so until setDebug supplies another tag each message reaches the
	 * log twice under the same tag.
	 */
	private static String TAG = MOUDLE_TAG;
	/**
	 * Second switch for file output: dumpToFile writes only when both this and DEBUG are true, and
	 * getLineInfo uses it to pick the separator after the line number.
	 */
	private static boolean DumpToFile = false;

	/**
	 * A null tag keeps the current TAG, so debugging can be toggled without changing the tag.
	 */
	public static void setDebug(boolean isenable, String tag) {
		DEBUG = isenable;
		if (tag != null) {
			TAG = tag;
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
			Log.e(MOUDLE_TAG, msg);
			dumpToFile(MOUDLE_TAG, msg, null);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(TAG, tag + ":" + msg);
			Log.e(MOUDLE_TAG, tag + ":" + msg);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(TAG, tag + ":" + msg, tr);
			Log.e(MOUDLE_TAG, tag + ":" + msg, tr);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	/**
	 * With istag true the message is logged a third time under the caller's tag without the tag:
	 * prefix; the file entry is the same either way.
	 */
	public static void e(boolean istag, String tag, String msg) {
		if (DEBUG) {
			Log.e(TAG, tag + ":" + msg);
			Log.e(MOUDLE_TAG, tag + ":" + msg);
			if (istag) {
				Log.e(tag, msg);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void e(boolean istag, String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(TAG, tag + ":" + msg, tr);
			Log.e(MOUDLE_TAG, tag + ":" + msg, tr);
			if (istag) {
				Log.e(tag, msg, tr);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(TAG, msg, tr);
			Log.e(MOUDLE_TAG, msg, tr);
			dumpToFile(MOUDLE_TAG, msg, tr);
		}
	}

	public static void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
			Log.w(MOUDLE_TAG, msg);
			dumpToFile(MOUDLE_TAG, msg, null);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(TAG, tag + ":" + msg);
			Log.w(MOUDLE_TAG, tag + ":" + msg);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(TAG, tag + ":" + msg, tr);
			Log.w(MOUDLE_TAG, tag + ":" + msg, tr);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	public static void w(boolean istag, String tag, String msg) {
		if (DEBUG) {
			Log.w(TAG, tag + ":" + msg);
			Log.w(MOUDLE_TAG, tag + ":" + msg);
			if (istag) {
				Log.w(tag, msg);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void w(boolean istag, String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(TAG, tag + ":" + msg, tr);
			Log.w(MOUDLE_TAG, tag + ":" + msg, tr);
			if (istag) {
				Log.w(tag, msg, tr);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
			Log.i(MOUDLE_TAG, msg);
			dumpToFile(MOUDLE_TAG, msg, null);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(TAG, tag + ":" + msg);
			Log.i(MOUDLE_TAG, tag + ":" + msg);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.i(TAG, tag + ":" + msg, tr);
			Log.i(MOUDLE_TAG, tag + ":" + msg, tr);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	public static void i(boolean istag, String tag, String msg) {
		if (DEBUG) {
			Log.i(TAG, tag + ":" + msg);
			Log.i(MOUDLE_TAG, tag + ":" + msg);
			if (istag) {
				Log.i(tag, msg);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void i(boolean istag, String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.i(TAG, tag + ":" + msg, tr);
			Log.i(MOUDLE_TAG, tag + ":" + msg, tr);
			if (istag) {
				Log.i(tag, msg, tr);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, tr);
		}
	}

	public static void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, msg);
			Log.v(MOUDLE_TAG, msg);
			dumpToFile(MOUDLE_TAG, msg, null);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(TAG, tag + ":" + msg);
			Log.v(MOUDLE_TAG, tag + ":" + msg);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(TAG, tag + ":" + msg);
			Log.d(MOUDLE_TAG, tag + ":" + msg);
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void v(boolean istag, String tag, String msg) {
		if (DEBUG) {
			Log.v(TAG, tag + ":" + msg);
			Log.v(MOUDLE_TAG, tag + ":" + msg);
			if (istag) {
				Log.v(tag, msg);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void d(boolean istag, String tag, String msg) {
		if (DEBUG) {
			Log.d(TAG, tag + ":" + msg);
			Log.d(MOUDLE_TAG, tag + ":" + msg);
			if (istag) {
				Log.d(tag, msg);
			}
			dumpToFile(MOUDLE_TAG, tag + ":" + msg, null);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
			Log.d(MOUDLE_TAG, msg);
			dumpToFile(MOUDLE_TAG, msg, null);
		}
	}

	public static boolean getDebug() {
		return DEBUG;
	}

	public static String getLineInfo() {
		String msg = "";
		if (DEBUG) {
			// Frame 0 is this method itself, so frame 1 is its caller and the reported number is
			// the line where getLineInfo was called.
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			// Two spaces keep the line info on the same line as the text that follows; otherwise
			// it ends with a newline.
			if (DumpToFile) {
				msg = "Line " + ste.getLineNumber() + "  ";
			} else {
				msg = "Line " + ste.getLineNumber() + "\n";
			}
		} else {
			// Callers concatenate the result, so with debugging off they get one space instead of
			// a line number.
			msg = " ";
		}
		return msg;
	}

	public static void printfstackorder(String tips) {
		if (DEBUG) {
			d(TAG, "" + tips);
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			// Starts at 1 to skip this method's own frame; each frame goes through d, so it is
			// logged as TAG:frame and can also reach the file.
			for (int i = 1, len = ste.length; i < len; i++) {
				final StackTraceElement ele = ste[i];
				d(TAG, ele.toString());
			}
		}
	}

	public static void printfdateAndtime(String tips) {
		// The time is formatted even when DEBUG is off; unlike the level methods, the file entry
		// here is written under TAG rather than MOUDLE_TAG.
		String dateAndtime = getdateAndtime();
		if (DEBUG) {
			Log.d(TAG, tips + ":" + dateAndtime.toString());
			Log.d(MOUDLE_TAG, tips + ":" + dateAndtime.toString());
			dumpToFile(TAG, tips + ":" + dateAndtime.toString(), null);
		}
	}

	public static String getdateAndtime() {
		// A new formatter is built per call and uses the device's default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateAndtime = formatter.format(curDate);
		return dateAndtime;
	}

	private final static long kbytes = 1024;
	/**
	 * Both roots are computed once, at class load, from the external storage directory; the second
	 * appends 2 to that directory name, so /mnt/sdcard gives /mnt/sdcard2/.
	 */
	private static final String sdcard = Environment.getExternalStorageDirectory().getPath() + "/";
	private static final String sdcardtwo = Environment.getExternalStorageDirectory().getPath() + "2/";

	/**
	 * Returns available space in KB as available blocks times block size divided by 1024, e.g.
	 * 1000 free blocks of 4096 bytes give 4000. Any exception, such as a missing path, is logged
	 * and yields 0. Its own Log calls do not check DEBUG.
	 */
	private static long getSdFreeSize(String path) {
		Log.d(TAG, getLineInfo() + "path=" + path);
		long size = 0;
		try {
			StatFs statfs = new StatFs(path);
			long block = statfs.getBlockSize();
			long blocks = statfs.getAvailableBlocks();
			long allsize = (blocks * block) / kbytes;
			Log.d(TAG, getLineInfo() + "allsize=" + allsize);
			size = allsize;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, getLineInfo(), ex);
		}
		return size;

	}

	/**
	 * Works out LOG_PATH; dumpToFile calls it when LOG_PATH is still null, and calling it again
	 * redoes the choice.
	 */
	public static void init() {
		getLogPath();
	}

	/**
	 * Full path of the dump file; null until init runs.
	 */
	private static String LOG_PATH = null;

	/**
	 * sdtwofree is fixed at 0, so the first root is chosen whenever getSdFreeSize reports any free
	 * space there; a result of 0, which also covers a StatFs failure, selects the second root.
	 */
	private static void getLogPath() {
		long sdfree = getSdFreeSize(sdcard);
		long sdtwofree = 0;
		if (sdfree > sdtwofree) {
			LOG_PATH = sdcard + "logclassfication.txt";
		} else {
			LOG_PATH = sdcardtwo + "logclassfication.txt";
		}
		Log.e(TAG, "LOG_PATH=" + LOG_PATH);
	}

	private static void dumpToFile(String tag, String msg,
			Throwable tr) {
		OutputStream logWriter = null;
		// 未开启debug或者未开启dumpToFile，就不存。
		if (!DEBUG || !DumpToFile) {
			return;
		}
		// 全局变量未初始化时，先行初始化
		if (LOG_PATH == null) {
			init();
		}

		if (LOG_PATH != null) {
			File log = new File(LOG_PATH);
			// If the file cannot be created, only this entry is dropped; the next call tries
			// again.
			if (log.exists() == false) {
				try {
					log.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, getLineInfo(), e);
					return;
				}
			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String dateAndtime = formatter.format(curDate);
			// 将收到的数据加上时间字段，然后写入文件
			msg = dateAndtime + "  " + msg;
			// Only the throwable's toString is appended, not its stack trace.
			if (tr != null) {
				msg += "  " + tr.toString();
			}
			try {
				byte nextLine = '\n';
				byte lastline = '\r';

				byte[] temp;
				// Append mode adds each entry to the end of the file; the stream is opened and
				// closed once per entry.
				logWriter = new FileOutputStream(log, true);
				temp = msg.getBytes("utf-8");
				// Tracks whether a carriage return has been seen since the last newline. A newline
				// with no such carriage return gets one written before it, so a\nb is stored as
				// a\r\nb while a\r\nb passes unchanged. Scanning single bytes works for UTF-8
				// because CR and LF bytes never occur inside multibyte sequences.
				boolean hadlast = false;
				// 单独的 \n 前补上 \r
				for (int i = 0; i < temp.length; i++) {
					if (temp[i] == lastline) {
						hadlast = true;
					} else if (temp[i] == nextLine && hadlast == false) {
						logWriter.write(lastline);
					} else if (temp[i] == nextLine && hadlast == true) {
						hadlast = false;
					}
					logWriter.write(temp[i]);
				}
				// Each entry ends with a CRLF-framed separator line containing the tag, which
				// marks where one entry stops and the next begins.
				temp = ("\r\n-------------------------" + tag
						+ "-------------------------\r\n").getBytes("utf-8");
				logWriter.write(temp);
			}

			catch (Exception e) {
				Log.e(TAG, "logdump exception :" + msg, e);
			} finally {
				// Flush and close each have their own try, so a failing flush still lets the
				// stream close.
				if (logWriter != null) {
					try {
						logWriter.flush();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "logdump exception 1:" + msg, e);
					}
					try {

						logWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "logdump exception 2:" + msg, e);
					}
				}

			}
		}

	}

}
