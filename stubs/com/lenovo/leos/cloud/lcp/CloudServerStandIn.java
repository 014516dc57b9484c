/*
 * Stand-in for the maker's cloud servers that the file SDK (com.lenovo.leos.cloud.lcp) talks to for
 * the desktop's cloud backup, which can't be reached here: the app config server (sid rpco001:
 * backup records and their query), the photo server (rpcp001: the storage developer key), and the
 * storage service (rpnd001 objects, rpnd002 sessions). A small HTTP server on the loopback address
 * that keeps what is uploaded and serves it back:
 * - POST {appconfig}v1/backup: a backup record of the signed-in user ({"result":0,"data_id":n});
 * - GET {appconfig}v1/querylist?data_key&data_category&offset&limit: the user's records whose file
 *   has arrived, newest first;
 * - GET {photo}v2/netdisk/config: the storage app id and developer key pair;
 * - POST /v2/session: a session for a user's st, signed as pilot2.Connector signs it (hex HMAC-SHA1
 *   under the developer key of "app_id:realm:lpsust:timestamp");
 * - POST /v2/bucket/<bucket>: a new object of the session's user ({"bucket_name","key","location"});
 * - PUT <location>?callback_dataId=n: one segment (X-Lenovows-Range a-b); the committing segment
 *   with callback enabled attaches the finished object (location, size) to record n;
 * - GET <location>: the object's length (X-Lenovows-Content-Length), its bytes by X-Lenovows-Range
 *   (or Range: bytes=a-b).
 * holdUploads(gate) makes segments wait for a gate, so a test can act while an upload is in flight.
 * Which st belongs to which user is the sign-in's part: the server asks the checker it is given
 * (setAccounts), by default none, so every st is refused until a test or run gives one.
 * Runs and tests start it and point the SDK at it through the address directory stand-in's
 * settings "lds.<sid>" (setProperties()).
 */
package com.lenovo.leos.cloud.lcp;

import static com.lenovo.standin.StandInHttp.parse;
import static com.lenovo.standin.StandInHttp.readBody;

import com.lenovo.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudServerStandIn {
	private static final Pattern LPSUST = Pattern.compile("LPSUST=\"([^\"]*)\"");
	private static final Pattern RANGE = Pattern.compile("(?:bytes=)?(\\d+)-(\\d*)");

	/** A backup record. */
	public static class Record {
		public long dataId;
		public String user;
		public String time;
		public String deviceId;
		public String deviceModel;
		public String dataKey;
		public String dataCategory;
		public String dataValue;
		public boolean haveFile;
		public String attachment;
		public long size;
	}

	/** A stored object: its segments until the commit, then its bytes. */
	static class CosObject {
		String user;
		String bucket;
		String key;
		final Map<Long, byte[]> segments = new ConcurrentHashMap<Long, byte[]>();
		byte[] content;
	}

	private final String mAppId = "launcher-app";
	private final String mKeyId = "k1";
	private final String mKey = UUID.randomUUID().toString();
	private final AtomicLong mNextDataId = new AtomicLong(1000);
	private final List<Record> mRecords = Collections.synchronizedList(new ArrayList<Record>());
	private final Map<String, CosObject> mObjects = new ConcurrentHashMap<String, CosObject>();
	/** session id → user */
	private final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
	/** (realm, st) → user, or null for an st the sign-in did not hand out. */
	private volatile BiFunction<String, String, String> mAccounts = (realm, st) -> null;
	private HttpServer mServer;
	/** While set, segments wait for it before they are taken (a slow line, to catch an upload in flight). */
	private volatile java.util.concurrent.CountDownLatch mUploadGate;

	/** Holds every segment until gate opens (null: no hold). */
	public void holdUploads(java.util.concurrent.CountDownLatch gate) {
		mUploadGate = gate;
	}

	/** Gives the server the sign-in's answer to "whose st is this (for this realm)". */
	public void setAccounts(BiFunction<String, String, String> accounts) {
		mAccounts = accounts;
	}

	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		mServer.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Points the SDK's server addresses (address directory settings lds.<sid>) at this server. */
	public void setProperties() {
		System.setProperty("lds.rpco001", getUrl() + "/appconfig/");
		System.setProperty("lds.rpcp001", getUrl() + "/photoapi/");
		System.setProperty("lds.rpnd001", getUrl());
		System.setProperty("lds.rpnd002", getUrl());
		System.setProperty("lds.rpnd003", getUrl());
	}

	public void stop() {
		for (String sid : new String[] { "rpco001", "rpcp001", "rpnd001", "rpnd002", "rpnd003" }) {
			System.clearProperty("lds." + sid);
		}
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/** The records kept for a user (newest last). */
	public List<Record> getRecords(String user) {
		List<Record> result = new ArrayList<Record>();
		synchronized (mRecords) {
			for (Record r : mRecords) {
				if (r.user.equals(user)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	/** The bytes of a committed object, by its location. */
	public byte[] getObject(String location) {
		CosObject o = mObjects.get(location.substring(location.lastIndexOf('/') + 1));
		return o == null ? null : o.content;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery(), false);
			if (path.equals("/appconfig/v1/backup") && method.equals("POST")) {
				backup(ex);
			} else if (path.equals("/appconfig/v1/querylist") && method.equals("GET")) {
				queryList(ex, query);
			} else if (path.equals("/photoapi/v2/netdisk/config") && method.equals("GET")) {
				if (bizUser(ex, "photo.cloud.lps.lenovo.com") == null) {
					send(ex, 401, "{\"error\":\"unauthorized\"}");
					return;
				}
				send(ex, 200, new JSONObject().put("appid", mAppId).put("keyid", mKeyId).put("key", mKey).toString());
			} else if (path.equals("/v2/session") && method.equals("POST")) {
				session(ex);
			} else if (path.startsWith("/v2/bucket/") && method.equals("POST")) {
				createObject(ex, path.substring("/v2/bucket/".length()));
			} else if (path.startsWith("/v2/object/") && method.equals("PUT")) {
				putSegment(ex, path, query);
			} else if (path.startsWith("/v2/object/") && method.equals("GET")) {
				download(ex, path);
			} else {
				send(ex, 404, "{\"error\":\"not found\"}");
			}
		} catch (JSONException e) {
			send(ex, 400, "{\"error\":\"bad json\"}");
		} catch (RuntimeException e) {
			send(ex, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	/** The user of the request's st (LenovoAuth LPSUST="..."), or null. */
	private String bizUser(HttpExchange ex, String realm) {
		String auth = ex.getRequestHeaders().getFirst("X-Lenovows-Authorization");
		if (auth == null) {
			auth = ex.getRequestHeaders().getFirst("Authorization");
		}
		if (auth == null) {
			return null;
		}
		Matcher m = LPSUST.matcher(auth);
		return m.find() ? mAccounts.apply(realm, m.group(1)) : null;
	}

	private String sessionUser(HttpExchange ex) {
		String id = ex.getRequestHeaders().getFirst("X-Lenovows-Authorization");
		return id == null ? null : mSessions.get(id);
	}

	private void backup(HttpExchange ex) throws IOException, JSONException {
		String user = bizUser(ex, "sync.realm.example");
		if (user == null) {
			send(ex, 401, "{\"result\":401}");
			return;
		}
		JSONObject body = new JSONObject(new String(readBody(ex), "UTF-8"));
		if (body.optString("data_key").isEmpty()) {
			send(ex, 200, "{\"result\":1,\"error\":\"no data_key\"}");
			return;
		}
		Record r = new Record();
		r.dataId = mNextDataId.incrementAndGet();
		r.user = user;
		r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		r.deviceId = body.optString("device_id");
		r.deviceModel = body.optString("device_model");
		r.dataKey = body.optString("data_key");
		r.dataCategory = body.optString("data_category");
		r.dataValue = body.optString("data_value");
		r.haveFile = body.optBoolean("have_file");
		mRecords.add(r);
		send(ex, 200, new JSONObject().put("result", 0).put("data_id", r.dataId).toString());
	}

	private void queryList(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String user = bizUser(ex, "sync.realm.example");
		if (user == null) {
			send(ex, 401, "{\"result\":401}");
			return;
		}
		List<Record> matching = new ArrayList<Record>();
		for (Record r : getRecords(user)) {
			boolean complete = !r.haveFile || r.attachment != null;
			if (complete && r.dataKey.equals(q.get("data_key"))
					&& (q.get("data_category") == null || q.get("data_category").equals(r.dataCategory))) {
				matching.add(0, r);
			}
		}
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : matching.size();
		JSONArray data = new JSONArray();
		for (int i = offset; i < matching.size() && i < offset + limit; i++) {
			Record r = matching.get(i);
			JSONObject item = new JSONObject().put("time", r.time).put("device_id", r.deviceId)
					.put("device_model", r.deviceModel).put("data_id", r.dataId).put("size", r.size);
			if ("true".equals(q.get("metadata"))) {
				item.put("data_value", r.dataValue);
			}
			if (r.attachment != null) {
				item.put("attachment", r.attachment);
			}
			data.put(item);
		}
		send(ex, 200, new JSONObject().put("result", 0).put("data", data).toString());
	}

	private void session(HttpExchange ex) throws IOException, JSONException {
		JSONObject body = new JSONObject(new String(readBody(ex), "UTF-8"));
		String realm = body.optString("realm");
		String st = body.optString("lpsust");
		String expected = hmac(body.optString("app_id") + ":" + realm + ":" + st + ":" + body.optString("timestamp"));
		String user = mAccounts.apply(realm, st);
		if (!mAppId.equals(body.optString("app_id")) || !mKeyId.equals(body.optString("key_id"))
				|| !expected.equals(body.optString("signature")) || user == null) {
			send(ex, 401, "{\"error\":\"login refused\"}");
			return;
		}
		String id = UUID.randomUUID().toString();
		mSessions.put(id, user);
		send(ex, 200, new JSONObject().put("session_id", id).toString());
	}

	private void createObject(HttpExchange ex, String bucket) throws IOException, JSONException {
		String user = sessionUser(ex);
		readBody(ex);
		if (user == null) {
			send(ex, 401, "{\"error\":\"no session\"}");
			return;
		}
		CosObject o = new CosObject();
		o.user = user;
		o.bucket = bucket;
		o.key = UUID.randomUUID().toString().replace("-", "");
		mObjects.put(o.key, o);
		send(ex, 200, new JSONObject().put("bucket_name", bucket).put("key", o.key)
				.put("location", getUrl() + "/v2/object/" + bucket + "/" + o.key).toString());
	}

	private void putSegment(HttpExchange ex, String path, Map<String, String> q) throws IOException, JSONException {
		String user = sessionUser(ex);
		byte[] body = readBody(ex);
		java.util.concurrent.CountDownLatch gate = mUploadGate;
		if (gate != null) {
			try {
				gate.await(20, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (user == null) {
			send(ex, 401, "{\"error\":\"no session\"}");
			return;
		}
		CosObject o = mObjects.get(path.substring(path.lastIndexOf('/') + 1));
		if (o == null || !o.user.equals(user)) {
			send(ex, 404, "{\"error\":\"no such object\"}");
			return;
		}
		long[] range = range(ex.getRequestHeaders().getFirst("X-Lenovows-Range"), Long.MAX_VALUE);
		if (range == null || range[1] - range[0] + 1 != body.length) {
			send(ex, 400, "{\"error\":\"range and body differ\"}");
			return;
		}
		o.segments.put(range[0], body);
		if ("true".equals(ex.getRequestHeaders().getFirst("X-Lenovows-Commit"))) {
			byte[] content = join(o.segments);
			if (content == null) {
				send(ex, 400, "{\"error\":\"segments missing\"}");
				return;
			}
			o.content = content;
			if ("true".equals(ex.getRequestHeaders().getFirst("X-Lenovows-OSS-Callback-Enabled"))
					&& q.get("callback_dataId") != null) {
				long dataId = Long.parseLong(q.get("callback_dataId"));
				synchronized (mRecords) {
					for (Record r : mRecords) {
						if (r.dataId == dataId && r.user.equals(user)) {
							r.attachment = getUrl() + path;
							r.size = content.length;
						}
					}
				}
			}
		}
		send(ex, 200, new JSONObject().put("result", 0).put("key", o.key).put("received", body.length).toString());
	}

	/** The segments laid end to end from 0, or null when one is missing. */
	static byte[] join(Map<Long, byte[]> segments) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long next = 0;
		List<Long> starts = new ArrayList<Long>(segments.keySet());
		Collections.sort(starts);
		for (long start : starts) {
			if (start != next) {
				return null;
			}
			byte[] data = segments.get(start);
			out.write(data, 0, data.length);
			next += data.length;
		}
		return out.toByteArray();
	}

	private void download(HttpExchange ex, String path) throws IOException {
		CosObject o = mObjects.get(path.substring(path.lastIndexOf('/') + 1));
		if (o == null || o.content == null) {
			send(ex, 404, "{\"error\":\"no such object\"}");
			return;
		}
		byte[] content = o.content;
		ex.getResponseHeaders().set("X-Lenovows-Content-Length", String.valueOf(content.length));
		String header = ex.getRequestHeaders().getFirst("X-Lenovows-Range");
		if (header == null) {
			header = ex.getRequestHeaders().getFirst("Range");
		}
		if (header == null) {
			StandInHttp.send(ex, 200, null, content);
			return;
		}
		long[] range = range(header, content.length - 1);
		if (range == null || range[0] > range[1] || range[1] >= content.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
			StandInHttp.send(ex, 416, null, new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (range[1] - range[0] + 1)];
		System.arraycopy(content, (int) range[0], part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + content.length);
		StandInHttp.send(ex, 206, null, part);
	}

	/** "a-b" (or "bytes=a-b", "a-" up to last) as {a, b}; null when it is not a range. */
	static long[] range(String header, long last) {
		if (header == null) {
			return null;
		}
		Matcher m = RANGE.matcher(header.trim());
		if (!m.matches()) {
			return null;
		}
		long start = Long.parseLong(m.group(1));
		long end = m.group(2).isEmpty() ? last : Long.parseLong(m.group(2));
		return new long[] { start, end };
	}

	private String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(mKey.getBytes("UTF-8"), "HmacSHA1"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		StandInHttp.send(ex, code, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
	}
}
