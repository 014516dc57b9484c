package com.lenovo.lsf.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption (ECB, PKCS5 padding, hex output) of the device id the third-party sign-in page
 * sends to the sign-in server. The server's real key is not part of this project: KEY is a
 * placeholder, which the "lsf.des.key" system property may replace (8 characters or more).
 * Only encryption is written here.
 */
public class DES {
	private static final String KEY = "lsfdes00";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encryptDES(String encryptString) throws Exception {
		if (encryptString == null) {
			return null;
		}
		String key = System.getProperty("lsf.des.key", KEY);
		DESKeySpec spec = new DESKeySpec(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		byte[] out = cipher.doFinal(encryptString.getBytes(UTF8));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
