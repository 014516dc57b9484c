package com.lenovo.leos.cloud.lcp.file.impl.simple;

import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain key/value metadata; the pairs go to the app server as the upload's callback data.
 */
public class SimpleMetaInfo implements MetaInfo {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> data = new HashMap<String, String>();

	public SimpleMetaInfo() {
	}

	public SimpleMetaInfo(Map<String, String> data) {
		if (data != null) {
			this.data.putAll(data);
		}
	}

	public void put(String key, String value) {
		data.put(key, value);
	}

	public Map<String, String> getData() {
		return data;
	}
}
