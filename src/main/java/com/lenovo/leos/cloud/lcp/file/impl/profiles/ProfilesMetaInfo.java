package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a stored profile is: the app key it belongs to (data_key), its category (data_category,
 * e.g. phone or pad) and a short text describing it (data_value).
 */
public class ProfilesMetaInfo implements MetaInfo {
	private static final long serialVersionUID = 1L;

	private final String appKey;
	private String category;
	private String value;

	public ProfilesMetaInfo(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The data_value sent with the record: the value set, or a small JSON of key and category.
	 */
	public String text() {
		if (value != null) {
			return value;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("key", appKey);
			if (category != null) {
				json.put("category", category);
			}
			return json.toString();
		} catch (JSONException e) {
			return appKey;
		}
	}
}
