/*
 * Performs the metadata step of a profile upload. It posts a JSON body with device id and model,
 * key, category, text value and a have_file flag to "v1/backup", then parses the reply into an
 * UploadMetaInfoResult. The superclass, built with the service name "appconfig", holds the account
 * id and realm this class reads; ProfilesFileAPIImpl calls uploadMetaInfo first, then
 * uploadToPilot when a file follows.
 */
package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.DeviceUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.impl.PilotSupport;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesPilotSupport extends PilotSupport<Entity<ProfilesMetaInfo>> {

	private HttpRequestMachine machine = new HttpRequestMachine();
	
	public ProfilesPilotSupport(LenovoId lenovoId, String realmId) {
		super(lenovoId, realmId, "appconfig");
	}

	public UploadMetaInfoResult uploadMetaInfo(final ProfilesMetaInfo metaInfo,
			boolean hasFile) throws IOException, UserCancelException {
		try {
			String requestString = buildRequestString(metaInfo, hasFile);
			BizURIRoller roller = new BizURIRoller(LDSUtil.getAppConfigServer(),
					"v1/backup", lenovoId, realmId);
			// Re-enables HTTP for the calling thread's id, which ProfilesFileAPIImpl uses as the
			// task id, before posting.
			HttpRequestMachine.turnOnRequest(Thread.currentThread().getId());
			String responseString = machine.postForText(roller, requestString);

			Log.d("AppConfFileService", "requestString:" + requestString
					+ ",response:" + responseString);
			return UploadMetaInfoResult.createFromJson(responseString);
		} catch (JSONException jsone) {
			// JSON errors become an unchecked IllegalStateException, which startUploadOnce's
			// generic catch reports as code 1.
			throw new IllegalStateException("Unexcepted JSONException ocurrs",
					jsone);
		}
	}

	private String buildRequestString(final ProfilesMetaInfo metaInfo,
			final boolean hasFile) {
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", DeviceUtil.getDeviceId());
			json.put("device_model", DeviceUtil.getDeviceModel());
			json.put("data_key", metaInfo.getAppKey());
			json.put("data_category", metaInfo.getCategory());
			json.put("data_value", metaInfo.text());
			// True tells the server a file transfer follows; ProfilesFileAPIImpl then uploads the
			// file if the reply's result is 0.
			json.put("have_file", hasFile);
			return json.toString();
		} catch (JSONException jsone) {
			throw new IllegalStateException("Unexcepted JSONException ocurrs",
					jsone);
		}
	}

}
