/*
 * Static helpers for the app recommendation code. They turn a string map into a single-quoted
 * object string, compute an uppercase hex MD5 of a file, and hold two process-wide network flags
 * that callers set and later read. They also read the first line of /proc/meminfo as total memory,
 * which getDevicePerformance then sorts into one of three classes.
 */
package com.lenovo.launcher.apprecommend;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.util.systemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppRecommendUtil {
	private static String TAG = AppRecommendUtil.class.getSimpleName();
	/**
	 * Shared across the process and false until setNetWorkstate is called; netiswifi below works
	 * the same way through setisWifi.
	 */
	private static boolean networkstate = false;
	private static boolean netiswifi = false;

	/**
	 * Writes each entry as 'key':'value' with single quotes and no escaping, so {a=1, b=2} gives
	 * "{'a':'1','b':'2'}" in map iteration order. The last comma is then cut off. An empty map
	 * gives "{}".
	 */
	public static String hashMapToJson(HashMap<String, String> params) {
		Iterator it;
		String paramsjson = "{";
		Map.Entry<String, String> entry;

		it = params.entrySet().iterator();

		paramsjson = "{";
		while (it.hasNext()) {
			entry = (Map.Entry<String, String>) it.next();
			paramsjson += "'" + entry.getKey() + "':";
			paramsjson += "'" + entry.getValue() + "',";
		}
		if (paramsjson.lastIndexOf(",") >= 0) {
			paramsjson = paramsjson.substring(0, paramsjson.lastIndexOf(","));
		}

		paramsjson += "}";

		return paramsjson;
	}

	public static String getUniqueId() {
		String uniquestring = systemUtil.getUniqueId();
		LogUtil.d(TAG, LogUtil.getLineInfo() + "uniquestring=" + uniquestring);
		return uniquestring;
	}

	/**
	 * get a file MD5 value
	 */
	public static String getFileMD5String(File file) throws IOException {
		// Each digest byte becomes two characters, high nibble first, so byte 0x3F gives "3F" and
		// the 16-byte MD5 gives 32 characters.
		char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		boolean mbCloseNeeded = false;
		String info = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest;
			byte[] buffer;
			int len;
			buffer = new byte[1024];
			digest = MessageDigest.getInstance("MD5");
			while (in != null) {
				len = in.read(buffer);
				// read returns -1 at end of file, which ends the loop; a zero-length read also
				// ends it.
				if (len <= 0) {
					break;
				}
				digest.update(buffer, 0, len);
			}
			in.close();
			if (mbCloseNeeded) {
				in.close();
			}
			byte bt[] = digest.digest();
			StringBuilder sbHexString = new StringBuilder(bt.length * 2);
			for (int i = 0; i < bt.length; i++) {
				sbHexString.append(HEX_DIGITS[(bt[i] & 0xf0) >>> 4]);
				sbHexString.append(HEX_DIGITS[bt[i] & 0xf]);
			}
			info = sbHexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return info;
	}

	public static void setNetWorkstate(boolean isnet) {
		networkstate = isnet;
	}

	public static boolean getNetWorkstate() {
		LogUtil.d(TAG, LogUtil.getLineInfo() + "getNetWorkstate state=" + networkstate);
		return networkstate;
	}

	public static void setisWifi(boolean iswifi) {
		netiswifi = iswifi;
	}

	public static boolean isWifi() {
		return netiswifi;
	}

	public static final boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		// Allows an optional leading minus and digits only, after trimming, so "-12" and " 7 "
		// match while "1.5" and "" do not.
		Pattern pattern = Pattern.compile("^-?\\d+$");
		Matcher isNum = pattern.matcher(str.trim());
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public static final int getTotalHwMemory() {
		int total = 0;
		BufferedReader br = null;
		FileReader fr = null;
		String[] ss = null;
		try {
			fr = new FileReader("/proc/meminfo");
			if (fr != null) {
				br = new BufferedReader(fr);
				if (br != null) {
					String line = br.readLine();
					if (line != null) {
						// Splits on runs of whitespace, or on a comma or dot with trailing spaces,
						// so "MemTotal:   2048000 kB" gives ss[1] = "2048000", a value in kB.
						ss = line.split("\\s+|,\\s*|\\.\\s*");
						LogUtil.e(TAG, "memory size : " + ss[1]);
						if (isInteger(ss[1])) {
							// If ss[1] is not an integer, total stays 0.
							total = Integer.parseInt(ss[1]);
						}
					} else {
						// empty meminfo: return without logging the total
						return 0;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.d(TAG, LogUtil.getLineInfo() + "total=" + total);
		return total;
	}
	
	public static String getDevicePerformance(){
		String perf = null;
		int totalmemory = getTotalHwMemory();
		// Thresholds are in kB: below 524288 (512 MB) gives "lp", below 1048576 (1 GB) gives "mp",
		// otherwise "hp"; 2048000 kB gives "hp", and a failed read (0) gives "lp".
		if (totalmemory < 512*1024) {
			perf = "lp";
		} else if (totalmemory < 1024*1024) {
			perf = "mp";
		} else {
			perf = "hp";
		}
		return perf;
	}

}
