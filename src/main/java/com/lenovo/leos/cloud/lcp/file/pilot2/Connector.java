package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.httpclient.CombineURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with the storage service for one signed-in user. The session id goes with every
 * storage request (X-Lenovows-Authorization); it is got once and got anew when the service
 * answers 401.
 *
 * Login: POST {air}/v2/session with the JSON {"realm", "lpsust", "app_id", "key_id",
 * "timestamp", "signature"}, where signature is the hex HMAC-SHA1, under the developer key, of
 * "app_id:realm:lpsust:timestamp". The answer is {"session_id": "..."}.
 */
public class Connector {
	private static final String TAG = "Connector";
	static final String LOGIN_PATH = "/v2/session";

	private final Config config;
	private final String realmId;
	private final String lpsust;
	private String sessionId;
	private HttpRequestMachine machine = new HttpRequestMachine();

	public Connector(Config config, String realmId, String lpsust) {
		this.config = config;
		this.realmId = realmId;
		this.lpsust = lpsust;
	}

	public String getSessionId() throws AuthenticationException {
		return getSessionId(false);
	}

	/** The cached session id, or a new one when there is none or force is true. */
	public synchronized String getSessionId(boolean force) throws AuthenticationException {
		if (force || sessionId == null) {
			sessionId = login();
		}
		return sessionId;
	}

	private String login() throws AuthenticationException {
		if (TextUtils.isEmpty(lpsust)) {
			throw new AuthenticationException("No st for realm " + realmId);
		}
		URIRoller air = config.getAirURIRoller();
		if (air == null) {
			throw new AuthenticationException("No session server configured");
		}
		try {
			String timestamp = String.valueOf(System.currentTimeMillis());
			JSONObject body = new JSONObject();
			body.put("realm", realmId);
			body.put("lpsust", lpsust);
			body.put("app_id", nonNull(config.getAppId()));
			body.put("key_id", nonNull(config.getDeveloperKid()));
			body.put("timestamp", timestamp);
			body.put("signature", sign(config.getDeveloperKey(),
					nonNull(config.getAppId()) + ":" + realmId + ":" + lpsust + ":" + timestamp));
			String response = machine.postForText(new CombineURIRoller(air, LOGIN_PATH), body.toString());
			String id = new JSONObject(response).optString("session_id");
			if (TextUtils.isEmpty(id)) {
				throw new AuthenticationException("Session refused: " + response);
			}
			LogUtil.d(TAG, "session opened for realm " + realmId);
			return id;
		} catch (IOException e) {
			throw new AuthenticationException(e);
		} catch (JSONException e) {
			throw new AuthenticationException(e);
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** Hex HMAC-SHA1 of text under key; the empty string when there is no key. */
	static String sign(String key, String text) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] raw = mac.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : raw) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (InvalidKeyException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
	}
}
