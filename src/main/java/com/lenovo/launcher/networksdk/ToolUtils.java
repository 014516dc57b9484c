/*
 * Static file and device helpers that share only the logging tag. One group works on the file
 * system: creating a path's parent folders, deleting recursively, and copying through file
 * channels, with moveFile built on copyFile and then deleteFile. The rest build zero-padded date
 * stamps from the current calendar and check whether external storage is mounted and whether the
 * active network is Wi-Fi.
 */
package com.lenovo.launcher.networksdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtils {
	private static String TAG = ToolUtils.class.getSimpleName();

	/**
	 * Creates each folder that comes before a separator, shallowest first, but never the last
	 * part: /a/b/c.txt creates /a and then /a/b. The pattern matches both / and the platform
	 * separator, and failed mkdir calls are ignored.
	 */
	public static void makeSupDir(String outFileName) {
		Pattern p = Pattern.compile("[/\\" + File.separator + "]");// 构造一个 Pattern

		Matcher m = p.matcher(outFileName);
		while (m.find()) {
			int index = m.start();
			String tt = outFileName.substring(0, index);
			File f2 = new File(tt);
			if (!f2.exists()) {
				f2.mkdir();
			}
		}
	}

	/**
	 * Deletes a file, or for a directory recursively deletes its contents but leaves the directory
	 * itself. The result is true for a missing path or an empty directory; for a non-empty one it
	 * reflects only the last entry processed.
	 */
	public static boolean deleteFile(String fileName) {
		File f = new File(fileName);
		boolean flag = true;
		if (f.exists()) {
			if (f.isFile()) {
				flag = f.delete();
				LogUtil.d(TAG, "-->flag =" + flag + ";deleteFile fileName=" + fileName);
			} else if (f.isDirectory()) {
				String[] filelist = f.list();
				for (int i = 0; i < filelist.length; i++) {
					flag = deleteFile(fileName + "/" + filelist[i]);
				}
			}
		}
		return flag;
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param folderPath
	 */
	public void delFolder(String folderPath) {
		// deleteFile empties the folder first because File.delete removes only empty directories;
		// the folder itself is then deleted here.
		try {
			deleteFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			LogUtil.d(TAG, "删除文件夹操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * Creates or truncates destfile and copies srcfile in one transferFrom call from offset 0; any
	 * exception, such as a missing source, returns false. Closing the streams also closes their
	 * channels, and errors while closing are only logged.
	 */
	public static boolean copyFile(File srcfile, File destfile) {
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;
		try {
			in = new FileInputStream(srcfile);// 创建源文件输入流
			srcChannel = in.getChannel();
			out = new FileOutputStream(destfile);// 创建目标文件输出流
			dstChannel = out.getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "copyFile 1 e=" + e.toString());
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}

				if (srcChannel != null) {
					srcChannel.close();
				}
				if (dstChannel != null) {
					dstChannel.close();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "copyFile 2 e=" + e.toString());
				e.printStackTrace();
			}

		}

	}

	/**
	 * The source is deleted only after copyFile reports success, so a failed copy leaves the
	 * original in place.
	 */
	public static void moveFile(String oldPath, String newPath) {
		File srcfile = new File(oldPath);
		File destfile = new File(newPath);
		if (copyFile(srcfile, destfile)) {
			deleteFile(oldPath);
		}
	}

	/**
	 * Left-pads with zeros to at least len digits: buildZero(7, 2) gives 07, while longer numbers
	 * are not cut, so buildZero(123, 2) gives 123.
	 */
	public static String buildZero(int num, int len) {
		return String.format("%0" + len + "d", num);
	}

	public static String getDate() {
		Calendar now = new GregorianCalendar();
		StringBuffer sb = new StringBuffer();
		// Calendar months start at 0, hence the +1; the result is eight digits in year, month, day
		// order.
		sb.append(buildZero(now.get(Calendar.YEAR), 4))
				.append(buildZero(now.get(Calendar.MONTH) + 1, 2))
				.append(buildZero(now.get(Calendar.DATE), 2));

		return sb.toString();

	}

	public static String getDateTimeString() {
		Calendar now = new GregorianCalendar();
		StringBuffer sb = new StringBuffer();
		// Same layout as getDate followed by the 24-hour hour, the minute and the second, fourteen
		// digits in all.
		sb.append(buildZero(now.get(Calendar.YEAR), 4))
				.append(buildZero(now.get(Calendar.MONTH) + 1, 2))
				.append(buildZero(now.get(Calendar.DATE), 2))
				.append(buildZero(now.get(Calendar.HOUR_OF_DAY), 2))
				.append(buildZero(now.get(Calendar.MINUTE), 2))
				.append(buildZero(now.get(Calendar.SECOND), 2));

		return sb.toString();
	}

	public static boolean isSDcardExist() {
		String strorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(strorageState)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case counts as not
		// Wi-Fi.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
