package com.zendalia.search.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with a text key and IV (each cut or zero-padded to 16 bytes): the cuid backup
 * and the ids sent under the cuid. The text form is Base64 of the cipher bytes.
 */
class Cipher {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static byte[] block(String text) {
		return Arrays.copyOf(text.getBytes(UTF8), 16);
	}

	private static byte[] run(int mode, String key, String iv, byte[] data) throws Exception {
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(block(key), "AES"), new IvParameterSpec(block(iv)));
		return c.doFinal(data);
	}

	static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
		return run(javax.crypto.Cipher.ENCRYPT_MODE, key, iv, data);
	}

	static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
		return run(javax.crypto.Cipher.DECRYPT_MODE, key, iv, data);
	}

	/** The key serves as IV too. */
	static String encrypt(String key, String plain) throws Exception {
		return Base642.encode(encrypt(key, key, plain.getBytes(UTF8)), "utf-8");
	}

	static String decrypt(String key, String base64) throws Exception {
		return new String(decrypt(key, key, Base642.decode(base64.getBytes(UTF8))), UTF8);
	}
}
