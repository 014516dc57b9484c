package com.lenovo.leos.cloud.lcp.file.pilot2;

import java.io.Serializable;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

/**
 * An object of the storage service: its bucket, key, the address its parts are written to
 * (location), whether it has been written, and the data the storage service hands back to the
 * app server when the last part commits (sent as the location's query string).
 */
public class CosObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bucketName;
	private String key;
	private String location;
	private boolean written;
	private String appServerCallbackData;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isWritten() {
		return written;
	}

	public void setWritten(boolean written) {
		this.written = written;
	}

	/**
	 * Stores the pairs as a URL query string in key order, e.g. {callback_dataId=12} gives
	 * "callback_dataId=12". Null or empty data clears it.
	 */
	public void setAppServerCallbackData(Map<String, String> data) {
		if (data == null || data.isEmpty()) {
			appServerCallbackData = null;
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(data).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		appServerCallbackData = sb.toString();
	}

	public String getAppServerCallbackData() {
		return appServerCallbackData;
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return "CosObject[" + bucketName + "/" + key + " @ " + location + (written ? ", written" : "") + "]";
	}
}
