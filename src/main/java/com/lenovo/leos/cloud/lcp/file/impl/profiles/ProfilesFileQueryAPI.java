/*
 * Queries stored profiles from the app config server: a default profile by key, a list of
 * profiles, or the latest one as a list of length one. Each query resets a per-thread error code
 * to 0, builds a relative URL, fetches text and parses the JSON reply. It records the outcome with
 * its elapsed time. A failure returns null and leaves the cause in lastError: 1 for a non-zero
 * server result, 2 for IO errors, 3 for HTTP 401 and -1 for unparsable JSON. Callers read
 * getLastError on the same thread right after the query.
 */
package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LSFUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfilesFileQueryAPI {
	private final static String TAG = "AppConfFileQueryAPI";

	private static ProfilesFileQueryAPI queryAPIInstance;
	
	private HttpRequestMachine machine = new HttpRequestMachine();
	private Context context;

	private LenovoId lenovoId;
	/**
	 * Per-thread, so concurrent callers each see the code of their own last query.
	 */
	private ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

	private ProfilesFileQueryAPI(Context context, LenovoId lenovoId) {
		this.context = context;
		this.lenovoId = lenovoId;
	}

	/**
	 * Null on a thread that has not yet run a query.
	 */
	public Integer getLastError() {
		return lastError.get();
	}
	
	public ProfilesBackupInfo queryDefaultProfile(String appKey) {
		return queryDefaultProfile(appKey, null);
	}
	
	public ProfilesBackupInfo queryDefaultProfile(String appKey, String category) {
		return getDefaultProfile(appKey, category);
	}

	private ProfilesBackupInfo getDefaultProfile(String appKey, String category) {
		long start = System.currentTimeMillis();
		initError();
		
		assert ! TextUtils.isEmpty(appKey);
		
		String url = makeQueryDefaultProfileUrl(appKey, category);
		// Built without the account id and realm, unlike the list query's roller.
		BizURIRoller roller = new BizURIRoller(LDSUtil
				.getAppConfigServer(), url);
		
		try {
			String responseString = machine.getForText(roller);
			return parseProfileResponse(responseString);
		} catch (JSONException e) {
			Log.w(TAG, "queryAllBackupList JSONException", e);
			LogUtil.w(e);
			// Parse failure is reported as -1, distinct from the server's own error code.
			lastError.set(-1);
		} catch (HttpStatus401Exception ioe) {
			Log.w(TAG, "queryProfileList HttpStatus401Exception", ioe);
			LogUtil.w(ioe);
			lastError.set(3);
		} catch (IOException e) {
			Log.w(TAG, "queryAllBackupList Network error", e);
			LogUtil.w(e);
			lastError.set(2);
		} finally {
			long cost = System.currentTimeMillis() - start;
			// initError ran first, so this records 0 on success or the failure code set above.
			PilotUtils.reaperRecord("FILE_QUERY_DEFAULT_PROFILE",
					lastError.get(), cost, LSFUtil.getUserName(), 1);
		}
		return null;
	}

	private String makeQueryDefaultProfileUrl(String appKey, String category) {
		String url = "v1/defconfig/get.action?"
				+ "data_key=" + appKey;
		if (!TextUtils.isEmpty(category)) {
			url += "&data_category=" + category;
		}
		return url;
	}
	
	private ProfilesBackupInfo parseProfileResponse(String responseString)
			throws JSONException {
		JSONObject item = new JSONObject(responseString);
		// optInt yields 0 when "result" is absent, so such a reply is treated as success.
		int result = item.optInt("result");
		ProfilesBackupInfo backupInfo = null;
		if (result != 0) {
			lastError.set(1);
		} else {
			backupInfo = parseProfileInfoForJson(item);
		}
		return backupInfo;
	}

	public synchronized static ProfilesFileQueryAPI getInstance(Context context) {
		if (queryAPIInstance == null) {
			LcpConfigHub configHub = LcpConfigHub.init();
			LenovoId lenovoId = configHub.getLenovoId();
			queryAPIInstance = new ProfilesFileQueryAPI(context, lenovoId);
		}
		return queryAPIInstance;
	}

	public ProfilesBackupInfo queryLatestProfile(String appKey) {
		return queryLatestProfile(appKey, null);
	}
	
	public ProfilesBackupInfo queryLatestProfile(String appKey, String category) {
		// Limit 1 and offset 0 produce "&offset=0&limit=1", so the first entry the server lists is
		// returned; an empty list or a failure gives null.
		List<ProfilesBackupInfo> backupList = queryProfileList(appKey, category, 1L, 0L);
		if (backupList != null && backupList.size() > 0) {
			return backupList.get(0);
		}
		return null;
	}

	/**
	 * 查询appKey对应的LIST
	 */
	public List<ProfilesBackupInfo> queryProfileList(String appKey) {
		return queryProfileList(appKey, null);
	}
	
	public List<ProfilesBackupInfo> queryProfileList(String appKey, String category) {
		return queryProfileList(appKey, category, null, null);
	}
	
	public List<ProfilesBackupInfo> queryProfileList(String appKey, String category,
			Long maxCount, Long startIndex) {
		long start = System.currentTimeMillis();
		assert ! TextUtils.isEmpty(appKey);
		
		/** 重置错误状态为0 **/
		initError();
		
		String url = makeProfileQueryUrl(appKey, category, maxCount, startIndex);
		
		try {
			BizURIRoller roller = new BizURIRoller(LDSUtil
					.getAppConfigServer(), url, lenovoId, "sync.realm.example");
			String responseString = machine.getForText(roller);
			return makeProfileListFromResponse(responseString);
		} catch (HttpStatus401Exception ioe) {
			Log.w(TAG, "queryProfileList HttpStatus401Exception", ioe);
			LogUtil.w(ioe);
			lastError.set(3);
		}  catch (IOException ioe) {
			Log.w(TAG, "queryProfileList IOException", ioe);
			LogUtil.w(ioe);
			lastError.set(2);
		} finally {
			long timeCostMS = System.currentTimeMillis() - start;
			Integer code = lastError.get();
			if (code == null) {
				code = 0;
			}
			PilotUtils.reaperRecord("FILE_QUERY_PROFILE_LIST", code, timeCostMS,
					LSFUtil.getUserName(), 1);
		}
		return null;
	}

	private void initError() {
		// Clears, then sets 0, so a code left by an earlier query on this thread cannot leak into
		// this one.
		lastError.remove();
		lastError.set(0);
	}

	private String makeProfileQueryUrl(String appKey, String category,
			Long maxCount, Long startIndex) {
		String url = "v1/querylist?metadata=true&data_key=" + appKey;
		if (!TextUtils.isEmpty(category)) {
			url += "&data_category=" + category;
		}
		
		// Paging is added only when both are given; with either null the server's default range
		// applies.
		if (startIndex != null && maxCount != null) {
			url += "&offset=" + startIndex;
			url += "&limit=" + maxCount;
		}
		return url;
	}
	
	private List<ProfilesBackupInfo> makeProfileListFromResponse(String responseString) {
		try {
			JSONObject responseJson = new JSONObject(responseString);
			int result = responseJson.optInt("result");
			if (result == 0) {
				return buildProfiles(responseJson);
			} else {
				// A well-formed reply with a non-zero result is code 1, and null is returned.
				lastError.set(1);
			}
		} catch (JSONException e) {
			Log.w(TAG, "queryAllBackupList JSONException", e);
			LogUtil.w(e);
			lastError.set(-1);
		}
		return null;
		
	}

	private List<ProfilesBackupInfo> buildProfiles(JSONObject resp) {
		List<ProfilesBackupInfo> box = new ArrayList<ProfilesBackupInfo>();
		JSONArray itemData =resp.optJSONArray("data");
		// A reply without "data" yields an empty list, so null from the query means only an error.
		if(itemData != null) {
			for(int i=0;i<itemData.length();i++) {
				JSONObject json=itemData.optJSONObject(i);
				ProfilesBackupInfo bean = parseProfileInfoForJson(json);
				box.add(bean);
			}
			return box;
		}
		return box;
	}
	
	/**
	 * opt getters fill absent fields with "" for strings and 0 for numbers instead of throwing.
	 */
	private ProfilesBackupInfo parseProfileInfoForJson(JSONObject item) {
		ProfilesBackupInfo bean = new ProfilesBackupInfo();
		bean.setTime(item.optString("time"));
		bean.setDeviceId(item.optString("device_id"));
		bean.setDeviceModel(item.optString("device_model"));
		bean.setDataId(item.optLong("data_id"));
		bean.setDataValue(item.optString("data_value"));
		bean.setAttachment(item.optString("attachment"));
		bean.setSize(item.optLong("size"));
		return bean;
	}

}
