/*
 * Stand-in for the quick search's servers, which can't be reached here: the search SDK's servers
 * (http://search-api.example/search/{getdefaultses,gethotwords,diff,getcommercialwords,getapp,getads},
 * /sdk/reportactive, and http://api.example/search/{getads (reports),getdicturl}), the search
 * engine it asks for suggestions (/su) and opens results at (/s), and the app store
 * (http://appstore.example/ams/api/register, /ams/3.0/appsearchdata.do). One HTTP server on the
 * loopback address serves them all from the data it holds: its engine, its hot words, its keyword
 * dictionary (each word with the time it last changed, for the paged diff; diff words go out
 * encrypted under the cuid the request carries, as the SDK opens them), and its store's apps.
 * Runs and tests start it and point the code at it with the system property "quicksearch.server"
 * (see com/zendalia/search/net/ServerAddress).
 */
package com.zendalia.search;

import static com.lenovo.standin.StandInHttp.parseInt;
import static com.lenovo.standin.StandInHttp.readBody;

import com.lenovo.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchSdkServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "quicksearch.server";
	/** Words in one page of the keyword diff. */
	public static final int DIFF_PAGE = 20;
	/** Seconds between the clients' word updates. */
	private static final long REQUEST_INTERVAL_S = 3600;

	private static class Word {
		final String seId;
		final int weight;
		final boolean online;
		final long changed;

		Word(String seId, int weight, boolean online, long changed) {
			this.seId = seId;
			this.weight = weight;
			this.online = online;
			this.changed = changed;
		}
	}

	/** Keyword dictionary: word → engine, weight, online, last change (ms). */
	private final Map<String, Word> mWords = new LinkedHashMap<String, Word>();
	/** Hot words in their order: {word, se_id, url or null}. */
	private final List<String[]> mHotWords = new CopyOnWriteArrayList<String[]>();
	/** The store's apps: {name, package, type, size}. */
	private final List<String[]> mApps = new CopyOnWriteArrayList<String[]>();
	/** Client ids the store has handed out. */
	private final Map<String, String> mClients = new ConcurrentHashMap<String, String>();
	/** Requests served, by path, and the last query of each path (tests read them). */
	private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, Map<String, String>> mLastQuery = new ConcurrentHashMap<String, Map<String, String>>();
	private volatile byte[] mDictionary;
	private volatile String mPlan = "1";
	private HttpServer mServer;

	public SearchSdkServerStandIn() {
		long start = System.currentTimeMillis() - 60000;
		for (String w : new String[] { "weather today", "weather tomorrow", "wechat download", "setting ringtone",
				"settings backup", "music player", "movie tickets", "map of beijing", "news today", "football scores" }) {
			mWords.put(w, new Word(w.startsWith("m") ? "2" : "1", 10 + w.length(), true, start));
		}
		String[] hot = { "spring festival", "new phones", "weather", "train tickets", "world cup", "recipes",
				"stock market", "holiday photos", "space launch", "marathon", "tv series", "bike sharing", "ai news",
				"hot pot", "exam results", "lantern show", "travel deals", "panda cubs" };
		for (int i = 0; i < hot.length; i++) {
			mHotWords.add(new String[] { hot[i], i % 3 == 0 ? "2" : "1", null });
		}
		mApps.add(new String[] { "Weather Pro", "com.example.weatherpro", "Tools", "4.2 MB" });
		mApps.add(new String[] { "WeChat", "com.tencent.mm", "Social", "35.1 MB" });
		mApps.add(new String[] { "Settings Helper", "com.example.settingshelper", "Tools", "1.3 MB" });
		mApps.add(new String[] { "Music Box", "com.example.musicbox", "Music", "8.8 MB" });
	}

	public synchronized String start() throws IOException {
		if (mServer == null) {
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			mServer.createContext("/", this::serve);
			mServer.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "quicksearch-stand-in");
				t.setDaemon(true);
				return t;
			}));
			mServer.start();
		}
		return address();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	public String address() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Adds a word to the dictionary or changes it; clients get it with their next diff. */
	public synchronized void putWord(String word, String seId, int weight) {
		mWords.put(word, new Word(seId, weight, true, System.currentTimeMillis()));
	}

	/** Takes a word out: the next diff tells clients to delete it. */
	public synchronized void removeWord(String word) {
		Word old = mWords.get(word);
		mWords.put(word, new Word(old == null ? "1" : old.seId, 0, false, System.currentTimeMillis()));
	}

	/** The dictionary file the SDK downloads when it has no bundled one. */
	public void setDictionary(byte[] file) {
		mDictionary = file;
	}

	public int hits(String path) {
		AtomicInteger n = mHits.get(path);
		return n == null ? 0 : n.get();
	}

	public Map<String, String> lastQuery(String path) {
		return mLastQuery.get(path);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		mHits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		mLastQuery.put(path, q);
		byte[] body = readBody(ex);
		try {
			switch (path) {
			case "/search/getdefaultses":
				send(ex, 200, "application/json", config().toString());
				return;
			case "/search/gethotwords":
				send(ex, 200, "application/json", hotWords(parseInt(q.get("rn"), 10), parseInt(q.get("pn"), 1)).toString());
				return;
			case "/search/diff":
				send(ex, 200, "application/json", diff(longOf(q.get("cursor")), parseInt(q.get("pn"), 1), q.get("cuid")).toString());
				return;
			case "/search/getcommercialwords":
				send(ex, 200, "application/json", new JSONObject().put("list", matchingWords(q.get("q"), 10)).toString());
				return;
			case "/search/getapp":
				send(ex, 200, "application/json", appInfo(q.get("q")).toString());
				return;
			case "/search/getads":
				// Ad reports are taken; the ad service itself is not rebuilt: no ad to show.
				send(ex, 200, "application/json", "1".equals(q.get("report"))
						? "{\"succ\":1}" : new JSONObject().put("info", "").toString());
				return;
			case "/sdk/reportactive":
				send(ex, 200, "application/json", q.containsKey("hj_info_history") ? "{\"succ\":1}" : "{\"succ\":0}");
				return;
			case "/search/getdicturl":
				byte[] dict = mDictionary;
				if (dict == null) {
					send(ex, 404, "text/plain", "no dictionary");
				} else {
					send(ex, 200, "application/json", new JSONObject().put("url", address() + "/dict/hjsug.db")
							.put("md5", md5(dict)).toString());
				}
				return;
			case "/dict/hjsug.db":
				if (mDictionary == null) {
					send(ex, 404, "text/plain", "no dictionary");
				} else {
					StandInHttp.send(ex, 200, "application/octet-stream", mDictionary);
				}
				return;
			case "/su":
				send(ex, 200, "text/javascript", engineSuggestions(q.get("wd"), q.get("se")));
				return;
			case "/s":
				send(ex, 200, "text/html", resultPage(q.get("word")));
				return;
			case "/ams/api/register":
				send(ex, 200, "application/json", register(new String(body, StandardCharsets.UTF_8)).toString());
				return;
			case "/ams/3.0/appsearchdata.do":
				if (!mClients.containsKey(String.valueOf(q.get("clientid")))) {
					send(ex, 400, "application/json", "{\"error\":\"AMS-308 unknown client\"}");
				} else {
					send(ex, 200, "application/json", new JSONObject().put("datalist", storeSearch(q.get("k"))).toString());
				}
				return;
			default:
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private JSONObject engine(String seId) throws JSONException {
		return new JSONObject().put("se_id", seId).put("se_url", address() + "/s?se=" + seId + "&word=%s")
				.put("sug_url", address() + "/su?se=" + seId + "&wd=%s");
	}

	/** Plan "0" has the SDK match each searched word against its keywords for the engine. */
	public void setPlan(String plan) {
		mPlan = plan;
	}

	private JSONObject config() throws JSONException {
		return new JSONObject().put("default_se", "1").put("plan", mPlan).put("support_commercial_sug", "1")
				.put("get_app_query_max_len", 8).put("ads_query_max_len", longestWord())
				.put("se_info", new JSONArray().put(engine("1")).put(engine("2")));
	}

	/** The length of the longest online dictionary word: the longest piece of a query worth matching. */
	private synchronized int longestWord() {
		int longest = 0;
		for (Map.Entry<String, Word> e : mWords.entrySet()) {
			if (e.getValue().online) {
				longest = Math.max(longest, e.getKey().length());
			}
		}
		return longest;
	}

	/** Page pn (from 1) of rn hot words. */
	private JSONObject hotWords(int rn, int pn) throws JSONException {
		JSONArray list = new JSONArray();
		int from = Math.max(0, (pn - 1) * rn);
		for (int i = from; i < mHotWords.size() && i < from + rn; i++) {
			String[] w = mHotWords.get(i);
			list.put(new JSONObject().put("word", w[0]).put("se_id", w[1]).put("url", w[2] == null ? JSONObject.NULL : w[2]));
		}
		return new JSONObject().put("has_more", from + rn < mHotWords.size() ? 1 : 0).put("list", list);
	}

	/** The words changed after cursor, oldest change first, page pn; words encrypted under cuid. */
	private synchronized JSONObject diff(long cursor, int pn, String cuid) throws Exception {
		List<Map.Entry<String, Word>> changed = new ArrayList<Map.Entry<String, Word>>();
		long newest = cursor;
		for (Map.Entry<String, Word> e : mWords.entrySet()) {
			if (e.getValue().changed > cursor) {
				changed.add(e);
				newest = Math.max(newest, e.getValue().changed);
			}
		}
		changed.sort((a, b) -> Long.compare(a.getValue().changed, b.getValue().changed));
		JSONArray list = new JSONArray();
		int from = Math.max(0, (pn - 1) * DIFF_PAGE);
		for (int i = from; i < changed.size() && i < from + DIFF_PAGE; i++) {
			Word w = changed.get(i).getValue();
			list.put(new JSONObject().put("word", encrypt(cuid == null ? "" : cuid, changed.get(i).getKey()))
					.put("se_id", w.seId).put("weight", String.valueOf(w.weight)).put("online", w.online ? "1" : "0"));
		}
		return config().put("show_ad_aft_close", 1).put("sug_from_server", 0).put("sug_time_threshold", 300)
				.put("support_get_ads", 0).put("support_get_app", 1).put("web_search_show_ad", 0)
				.put("web_surfing_show_ad", 0).put("request_interval", REQUEST_INTERVAL_S)
				.put("has_more", from + DIFF_PAGE < changed.size() ? 1 : 0).put("cursor", newest)
				.put("ad_refresh_time", 5).put("ad_time_threshold", 0).put("list", list);
	}

	/** AES/CBC/PKCS5 under the key's first 16 bytes (zero padded), the key doubling as IV; Base64. */
	static String encrypt(String key, String plain) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** Online dictionary words starting with the text (case-insensitive), heaviest first. */
	private synchronized JSONArray matchingWords(String text, int max) throws JSONException {
		List<Map.Entry<String, Word>> found = new ArrayList<Map.Entry<String, Word>>();
		String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
		for (Map.Entry<String, Word> e : mWords.entrySet()) {
			if (e.getValue().online && t.length() > 0 && e.getKey().toLowerCase(Locale.ROOT).startsWith(t)) {
				found.add(e);
			}
		}
		found.sort((a, b) -> b.getValue().weight - a.getValue().weight);
		JSONArray list = new JSONArray();
		for (int i = 0; i < found.size() && i < max; i++) {
			list.put(new JSONObject().put("word", found.get(i).getKey()).put("se_id", found.get(i).getValue().seId));
		}
		return list;
	}

	/**
	 * The engine's answer: the dictionary and hot words that start with the query; engine 2 as
	 * {"r":[{"w":..}]}, the others as JSONP {"q":..,"s":[..]}.
	 */
	private String engineSuggestions(String wd, String se) throws JSONException {
		JSONArray s = new JSONArray();
		JSONArray words = matchingWords(wd, 8);
		for (int i = 0; i < words.length(); i++) {
			s.put(words.getJSONObject(i).getString("word"));
		}
		String t = wd == null ? "" : wd.toLowerCase(Locale.ROOT);
		for (String[] h : mHotWords) {
			if (t.length() > 0 && h[0].startsWith(t) && s.length() < 10) {
				s.put(h[0]);
			}
		}
		if ("2".equals(se)) {
			JSONArray r = new JSONArray();
			for (int i = 0; i < s.length(); i++) {
				r.put(new JSONObject().put("w", s.getString(i)));
			}
			return new JSONObject().put("q", wd == null ? "" : wd).put("r", r).toString();
		}
		return "window.baidu.sug(" + new JSONObject().put("q", wd == null ? "" : wd).put("p", false).put("s", s) + ");";
	}

	private JSONObject appInfo(String query) throws JSONException {
		String t = query == null ? "" : query.toLowerCase(Locale.ROOT);
		for (String[] a : mApps) {
			if (t.length() > 0 && a[0].toLowerCase(Locale.ROOT).startsWith(t)) {
				return new JSONObject().put("info", new JSONObject().put("name", a[0]).put("package_name", a[1])
						.put("app_type", a[2]).put("size", a[3]).put("icon", address() + "/icon/" + a[1] + ".png")
						.put("d_url", address() + "/apk/" + a[1] + ".apk").put("m_url", "market://details?id=" + a[1]));
			}
		}
		return new JSONObject().put("info", "");
	}

	private JSONObject register(String device) throws JSONException {
		JSONObject d = new JSONObject(device.length() == 0 ? "{}" : device);
		String id = "c" + Integer.toHexString((d.optString("deviceId") + d.optString("deviceModel")).hashCode())
				+ "-" + (mClients.size() + 1);
		mClients.put(id, d.optString("deviceId"));
		return new JSONObject().put("clientid", id);
	}

	/** Store apps whose name contains the keyword (case-insensitive). */
	private JSONArray storeSearch(String k) throws JSONException {
		JSONArray list = new JSONArray();
		String t = k == null ? "" : k.toLowerCase(Locale.ROOT);
		for (String[] a : mApps) {
			if (t.length() > 0 && a[0].toLowerCase(Locale.ROOT).contains(t)) {
				list.put(new JSONObject().put("name", a[0]).put("packageName", a[1]).put("size", a[3])
						.put("iconAddr", address() + "/icon/" + a[1] + ".png"));
			}
		}
		return list;
	}

	private synchronized String resultPage(String word) {
		StringBuilder sb = new StringBuilder("<html><body><h1>").append(escape(word)).append("</h1><ul>");
		for (String w : mWords.keySet()) {
			if (word != null && w.contains(word.toLowerCase(Locale.ROOT))) {
				sb.append("<li>").append(escape(w)).append("</li>");
			}
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (raw == null) {
			return out;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				out.put(pair, "");
			}
		}
		return out;
	}

	private static long longOf(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		StandInHttp.send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
