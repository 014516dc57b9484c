/*
 * Compresses and decompresses whole byte arrays with GZIP in memory. The byte-array ungzip wraps
 * its input in a stream and hands it to the stream overload, which reads everything through
 * IOUtil.readBytes. The array overloads turn an IOException into an IllegalStateException, so
 * their callers see no checked exception.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	private static final int BUFFER_SIZE = 1024;
	
	private GzipUtil() {
	}

	public static byte[] ungzip(InputStream is) throws IOException {
		GZIPInputStream gis = null;
		try {
			gis = new GZIPInputStream(is);
			return IOUtil.readBytes(gis);
		} finally {
			// Closes both the GZIP wrapper and the caller's stream, even on failure; gis is still
			// null if the GZIPInputStream constructor failed while reading the header.
			IOUtil.close(gis, is);
		}
	}
	
	public static byte[] gzip(final byte[] in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
		GZIPOutputStream gzipOut = null;
		try {
			gzipOut = new GZIPOutputStream(baos);
			gzipOut.write(in);
			// finish, and then close, push the remaining deflated data and the GZIP trailer into
			// baos, so toByteArray returns a complete stream.
			gzipOut.finish();
			IOUtil.close(gzipOut);
			return baos.toByteArray();
		} catch(IOException ioe) {
			throw new IllegalStateException("This exception should not happen. If happend, there must be some unreasonable thing."); 
		} finally {
			IOUtil.close(baos, gzipOut);
		}
	}
	
	public static byte[] ungzip(final byte[] in) {
		InputStream bais = null;
		try {
			bais = new ByteArrayInputStream(in);
			return ungzip(bais);
		} catch (IOException ioe) {
			throw new IllegalStateException("This exception should not happen. If happend, there must be some unreasonable thing."); 
		} finally {
			IOUtil.close(bais);
		}
	}
	
}
