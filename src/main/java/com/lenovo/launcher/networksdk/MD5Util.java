package com.lenovo.launcher.networksdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 names for cached and downloaded files: the same url always gives the same name.
 */
public class MD5Util {
	private static final String TAG = MD5Util.class.getSimpleName();
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private MD5Util() {
	}

	/**
	 * The 16-character form of the MD5 of str: the middle 16 of the 32 lowercase hex digits
	 * (bytes 4 to 11 of the digest). A null str is hashed as the empty string.
	 */
	public static String md5To16(String str) {
		return md5To32(str).substring(8, 24);
	}

	private static String md5To32(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(TAG, "md5 not available", e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "utf-8 not available", e);
		}
		// Every JVM has MD5 and UTF-8; this only keeps the length contract.
		String hex = Integer.toHexString(str.hashCode());
		StringBuilder sb = new StringBuilder();
		while (sb.length() + hex.length() < 32) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}
}
