/*
 * Stand-in for android.net.http.AndroidHttpClient of the platform's optional Apache HTTP library
 * (org.apache.http.legacy), which the android-all jar of the build does not hold. Only the member
 * the app calls: getUngzippedContent, which gives an entity's content, gunzipped when the entity
 * says it is gzip-encoded, as the platform class does.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		InputStream responseStream = entity.getContent();
		if (responseStream == null) {
			return responseStream;
		}
		Header header = entity.getContentEncoding();
		if (header == null) {
			return responseStream;
		}
		String contentEncoding = header.getValue();
		if (contentEncoding == null) {
			return responseStream;
		}
		if (contentEncoding.contains("gzip")) {
			responseStream = new GZIPInputStream(responseStream);
		}
		return responseStream;
	}
}
