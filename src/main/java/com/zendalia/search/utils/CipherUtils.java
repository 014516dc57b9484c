package com.zendalia.search.utils;

/**
 * Opens the words of the keyword diff: each one comes as Base64 of AES/CBC under the client's
 * key (PayloadCodec.getKey(), the cuid the request carried), the key doubling as IV.
 */
public class CipherUtils {

	/** The plain word; IllegalArgumentException when the text does not open under this key. */
	public static String decrypt(String key, String data) {
		if (key == null || data == null) {
			throw new IllegalArgumentException("no key or no data");
		}
		try {
			return Cipher.decrypt(key, data);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot decrypt: " + e, e);
		}
	}
}
