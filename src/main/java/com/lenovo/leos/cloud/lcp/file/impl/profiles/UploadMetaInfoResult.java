package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app server's answer to a backup record: {"result":0,"data_id":123}. A result other than 0
 * is a server refusal, reported as is.
 */
public class UploadMetaInfoResult {
	private int result;
	private long dataId;

	public static UploadMetaInfoResult createFromJson(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		UploadMetaInfoResult r = new UploadMetaInfoResult();
		r.result = obj.getInt("result");
		r.dataId = obj.optLong("data_id", -1L);
		return r;
	}

	public int getResult() {
		return result;
	}

	public long getDataId() {
		return dataId;
	}
}
