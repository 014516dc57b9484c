package com.lenovo.leos.cloud.lcp.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers of the SDK: quiet close, read all or an exact count of bytes, read text.
 */
public final class IOUtil {
	private static final String TAG = "IOUtil";
	private static final int BUFFER_SIZE = 4096;
	private static final String DEFAULT_CHARSET = "UTF-8";

	private IOUtil() {
	}

	/** Closes each non-null argument, logging (not throwing) a failure. */
	public static void close(Closeable... closeables) {
		if (closeables == null) {
			return;
		}
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					LogUtil.w(TAG, "close failed: " + e);
				}
			}
		}
	}

	/** Everything up to the end of the stream; an empty array for a null stream. The stream is closed. */
	public static byte[] readBytes(InputStream is) throws IOException {
		if (is == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			close(is);
		}
	}

	/**
	 * Exactly len bytes (an EOFException when the stream ends before). The stream is closed
	 * afterwards only when closeAfter is true, so several reads can share it.
	 */
	public static byte[] readBytes(InputStream is, int len, boolean closeAfter) throws IOException {
		try {
			byte[] data = new byte[Math.max(len, 0)];
			int off = 0;
			while (off < data.length) {
				int n = is.read(data, off, data.length - off);
				if (n == -1) {
					throw new EOFException("stream ended after " + off + " of " + len + " bytes");
				}
				off += n;
			}
			return data;
		} finally {
			if (closeAfter) {
				close(is);
			}
		}
	}

	/** The whole stream as UTF-8 text. */
	public static String readText(InputStream is) throws IOException {
		return readText(is, DEFAULT_CHARSET);
	}

	public static String readText(InputStream is, String charset) throws IOException {
		byte[] data = readBytes(is);
		return new String(data, charset == null ? DEFAULT_CHARSET : charset);
	}
}
