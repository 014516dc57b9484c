/*
 * Stand-in for com.lenovo.lps.reaper.sdk.api.ParamMap of the maker's analytics SDK ("reaper"),
 * which is not published on any public repository. Holds the numbered custom parameters and the
 * extra key/value pairs that go with one analytics event.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ParamMap {
	private final Map<Integer, String[]> mParams = new TreeMap<Integer, String[]>();
	private final Map<String, String> mExtras = new LinkedHashMap<String, String>();

	/** Custom parameter in slot index (1..5): a name and its value. */
	public void put(int index, String name, String value) {
		mParams.put(index, new String[] { name, value });
	}

	public void putExtra(String key, String value) {
		mExtras.put(key, value);
	}

	public String getName(int index) {
		String[] p = mParams.get(index);
		return p == null ? null : p[0];
	}

	public String getValue(int index) {
		String[] p = mParams.get(index);
		return p == null ? null : p[1];
	}

	public String getExtra(String key) {
		return mExtras.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<Integer, String[]> e : mParams.entrySet()) {
			sb.append(e.getKey()).append(':').append(e.getValue()[0]).append('=').append(e.getValue()[1]).append(' ');
		}
		sb.append(mExtras).append('}');
		return sb.toString();
	}
}
