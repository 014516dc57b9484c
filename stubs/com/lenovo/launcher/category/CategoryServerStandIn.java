/*
 * Stand-in for the launcher's category server (CategorysProto.generalUrl, default
 * "http://desktop.example/desktop"), which can't be reached here. A small HTTP server on the
 * loopback address that serves the requests of category/proto/CategorysProto from the data it
 * holds: its user accounts (register, login with a token, logout, password change), the
 * category of each package it knows (the same table as assets/outbin, served as a file for the
 * table refresh), the custom categories each user saved, and app details for the search.
 * Runs and tests start it and point the code at it with the system property
 * "category.server" (see CategorysProto).
 */
package com.lenovo.launcher.category;

import static com.lenovo.standin.StandInHttp.params;
import static com.lenovo.standin.StandInHttp.send;
import static com.lenovo.standin.StandInHttp.sendJson;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "category.server";
	/** Version of the category table this server hands out. */
	public static final String FILE_VERSION = "1.0.1";

	/** Category names, by index (0 = games ... 10 = more), as CategoryQuery.DEFAULT_INDEX_OF_DB. */
	static final String[] CATEGORY_NAMES = { "游戏", "休闲阅读", "交通导航", "新闻资讯", "生活服务", "社交通讯",
			"影音图像", "系统应用", "办公理财", "教育学习", "更多应用" };
	static final String[] CATEGORY_SHORT_NAMES = { "游戏", "阅读", "交通", "新闻", "生活", "社交", "影音", "工具",
			"办公", "教育", "更多应用" };
	private static final int MORE = 10;

	private final Map<String, Integer> mPackages = new LinkedHashMap<String, Integer>();
	private final Map<String, String> mTitles = new HashMap<String, String>();
	private final Map<String, String> mUsers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
	/** Per user (or device id): package → category name the user chose. */
	private final Map<String, Map<String, String>> mCustom = new ConcurrentHashMap<String, Map<String, String>>();
	private HttpServer mServer;
	/** Base address of the app store that holds the APKs and icons (this server's own when null). */
	private volatile String mAppStore;

	public CategoryServerStandIn() {
		String[][] known = {
				{ "com.android.dialer", "5", "Phone" }, { "com.android.contacts", "5", "Contacts" },
				{ "com.android.mms", "5", "Messaging" }, { "com.android.browser", "4", "Browser" },
				{ "com.android.camera2", "6", "Camera" }, { "com.android.gallery3d", "6", "Gallery" },
				{ "com.android.calendar", "8", "Calendar" }, { "com.android.email", "8", "Email" },
				{ "com.android.music", "6", "Music" }, { "com.android.settings", "7", "Settings" },
				{ "com.android.calculator2", "8", "Calculator" }, { "com.android.deskclock", "7", "Clock" },
				{ "com.android.soundrecorder", "6", "Sound Recorder" }, { "com.android.documentsui", "7", "Files" },
				{ "com.tencent.mm", "5", "WeChat" }, { "com.tencent.mobileqq", "5", "QQ" },
				{ "com.sina.weibo", "5", "Weibo" }, { "com.baidu.BaiduMap", "2", "Baidu Map" },
				{ "com.autonavi.minimap", "2", "Amap" }, { "com.netease.newsreader.activity", "3", "NetEase News" },
				{ "com.ss.android.article.news", "3", "Toutiao" }, { "com.qiyi.video", "6", "iQIYI" },
				{ "com.taobao.taobao", "4", "Taobao" }, { "com.eg.android.AlipayGphone", "8", "Alipay" },
				{ "com.tencent.tmgp.sgame", "0", "Honor of Kings" }, { "com.kiloo.subwaysurf", "0", "Subway Surfers" },
				{ "com.qq.reader", "1", "QQ Reader" }, { "com.youdao.dict", "9", "Youdao Dict" },
				{ "com.example.game", "0", "Game" }, { "com.example.reader", "1", "Reader" },
				{ "com.example.news", "3", "News" }, { "com.example.life", "4", "Life" },
				{ "com.example.chat", "5", "Chat" }, { "com.example.office", "8", "Office" } };
		for (String[] k : known) {
			mPackages.put(k[0], Integer.valueOf(k[1]));
			mTitles.put(k[0], k[2]);
		}
	}

	/** Starts on a free loopback port; returns the base address to put in "category.server". */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		mServer.start();
		return getBaseUrl();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/desktop";
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Points the app search's download and icon addresses at the app store holding the APKs. */
	public void setAppStore(String baseUrl) {
		mAppStore = baseUrl;
	}

	/** Adds a package the server knows (category index 0..10). */
	public void putPackage(String packageName, int category, String title) {
		mPackages.put(packageName, category);
		mTitles.put(packageName, title);
	}

	/** The custom categories saved for a user or device id (package → category name). */
	public Map<String, String> getCustomCategories(String owner) {
		Map<String, String> m = mCustom.get(owner);
		return m == null ? Collections.<String, String> emptyMap() : m;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String prefix = "/desktop";
		if (path.startsWith(prefix)) {
			path = path.substring(prefix.length());
		}
		Map<String, String> p = params(ex);
		if ("/files/outbin".equals(path)) {
			send(ex, 200, "application/octet-stream", outbin());
			return;
		}
		String body;
		if ("/user/register".equals(path)) {
			body = register(p);
		} else if ("/user/login".equals(path)) {
			body = login(p);
		} else if ("/user/logout".equals(path)) {
			String user = mTokens.remove(nz(p.get("token")));
			body = result(user != null, user != null ? "logged out" : "unknown token");
		} else if ("/user/changePwd".equals(path)) {
			body = changePassword(p);
		} else if ("/user/reportClientInfo".equals(path)) {
			body = result(true, "");
		} else if ("/default/getClassficationInfo".equals(path)) {
			body = classification(split(p.get("pakagename")), null, null);
		} else if ("/customer/getCustomerClassification".equals(path)) {
			String user = mTokens.get(nz(p.get("token")));
			body = user == null ? "{\"result\":\"fail\",\"msg\":\"token expired\",\"expire\":\"1\"}"
					: classification(new ArrayList<String>(getCustomCategories(user).keySet()), user, "0");
		} else if ("/customer/setCustomerClassification".equals(path)) {
			body = setCustom(p);
		} else if ("/default/getTopHotestAppInfoUrl".equals(path)) {
			body = "{\"result\":\"ok\",\"fileversion\":\"" + FILE_VERSION + "\",\"downloadurl\":\""
					+ getBaseUrl() + "/files/outbin\"}";
		} else if ("/advanced/search".equals(path)) {
			body = search(split(p.get("packgename")));
		} else if ("/advanced/recommend".equals(path)) {
			body = recommend(p.get("mcategory"));
		} else {
			send(ex, 404, "application/json", "{\"result\":\"fail\",\"msg\":\"no such request\"}".getBytes("UTF-8"));
			return;
		}
		sendJson(ex, body);
	}

	private String register(Map<String, String> p) {
		String user = nz(p.get("username")).trim();
		String pw = nz(p.get("pw"));
		if (user.length() == 0 || pw.length() == 0) {
			return result(false, "user name and password are needed");
		}
		if (mUsers.containsKey(user)) {
			return result(false, "user " + user + " exists");
		}
		mUsers.put(user, pw);
		return result(true, "registered");
	}

	private String login(Map<String, String> p) {
		String user = nz(p.get("username")).trim();
		String pw = mUsers.get(user);
		if (pw == null || !pw.equals(nz(p.get("pw")))) {
			return result(false, "wrong user name or password");
		}
		String token = UUID.randomUUID().toString();
		mTokens.put(token, user);
		return "{\"result\":\"ok\",\"msg\":\"logged in\",\"token\":\"" + token + "\"}";
	}

	private String changePassword(Map<String, String> p) {
		String user = mTokens.get(nz(p.get("token")));
		if (user == null) {
			return "{\"result\":\"fail\",\"msg\":\"token expired\",\"expire\":\"1\"}";
		}
		if (!nz(p.get("pw")).equals(mUsers.get(user)) || nz(p.get("newpw")).length() == 0) {
			return result(false, "wrong password");
		}
		mUsers.put(user, p.get("newpw"));
		return result(true, "password changed");
	}

	/** Custom categories: "pn"/"belong" pairs (the client may leave the JSON list unclosed). */
	private String setCustom(Map<String, String> p) {
		String owner;
		if (p.containsKey("token")) {
			owner = mTokens.get(nz(p.get("token")));
			if (owner == null) {
				return "{\"result\":\"fail\",\"expire\":\"1\"}";
			}
		} else {
			owner = "device:" + nz(p.get("deviceId"));
		}
		Map<String, String> custom = mCustom.get(owner);
		if (custom == null) {
			custom = new ConcurrentHashMap<String, String>();
			mCustom.put(owner, custom);
		}
		Matcher m = Pattern.compile("\"pn\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"belong\"\\s*:\\s*\"([^\"]*)\"")
				.matcher(nz(p.get("mpnamedata")));
		int n = 0;
		while (m.find()) {
			custom.put(m.group(1), m.group(2));
			n++;
		}
		return "{\"result\":\"ok\",\"msg\":\"" + n + " saved\",\"expire\":\"0\"}";
	}

	/** Names, short names and the given packages grouped by category (custom choices first). */
	private String classification(List<String> packages, String user, String expire) {
		StringBuilder names = new StringBuilder();
		StringBuilder shortNames = new StringBuilder();
		for (int i = 0; i < CATEGORY_NAMES.length; i++) {
			if (i > 0) {
				names.append('^');
				shortNames.append('^');
			}
			names.append(CATEGORY_NAMES[i]).append(',').append(getBaseUrl()).append("/pic/").append(i).append(".png");
			shortNames.append(CATEGORY_SHORT_NAMES[i]);
		}
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		Map<String, String> custom = user == null ? Collections.<String, String> emptyMap() : getCustomCategories(user);
		for (String pkg : packages) {
			String name = custom.get(pkg);
			if (name == null) {
				name = CATEGORY_NAMES[categoryOf(pkg)];
			}
			List<String> g = groups.get(name);
			if (g == null) {
				g = new ArrayList<String>();
				groups.put(name, g);
			}
			g.add(pkg);
		}
		StringBuilder sb = new StringBuilder("{\"result\":\"ok\",\"msg\":\"\"");
		if (expire != null) {
			sb.append(",\"expire\":\"").append(expire).append('"');
		}
		sb.append(",\"defaultcnames\":\"").append(esc(names.toString())).append('"');
		sb.append(",\"defaultshortcnames\":\"").append(esc(shortNames.toString())).append('"');
		sb.append(",\"categorynames\":\"").append(esc(names.toString())).append('"');
		sb.append(",\"dataList\":[");
		boolean first = true;
		for (Map.Entry<String, List<String>> e : groups.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append("{\"categoryname\":\"").append(esc(e.getKey())).append("\",\"pakagename\":\"")
					.append(esc(join(e.getValue()))).append("\"}");
		}
		return sb.append("]}").toString();
	}

	private String search(List<String> packages) {
		StringBuilder sb = new StringBuilder("{\"result\":\"ok\",\"dataList\":[");
		boolean first = true;
		for (String pkg : packages) {
			if (!mPackages.containsKey(pkg)) {
				continue;
			}
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append("{\"packagename\":\"").append(esc(pkg)).append("\",\"title\":\"").append(esc(mTitles.get(pkg)))
					.append("\",\"context\":\"").append(esc(CATEGORY_NAMES[categoryOf(pkg)]))
					.append("\",\"downloadurl\":\"").append(appStore()).append("/apk/").append(esc(pkg)).append(".apk")
					.append("\",\"iconurl\":\"").append(appStore()).append("/icon/").append(esc(pkg)).append(".png\"}");
		}
		return sb.append("]}").toString();
	}

	private String appStore() {
		String store = mAppStore;
		return store != null ? store : getBaseUrl();
	}

	private String recommend(String category) {
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : mPackages.entrySet()) {
			if (CATEGORY_NAMES[e.getValue()].equals(category) || CATEGORY_SHORT_NAMES[e.getValue()].equals(category)) {
				found.add(e.getKey());
			}
		}
		return search(found);
	}

	private int categoryOf(String pkg) {
		Integer c = mPackages.get(pkg);
		return c == null ? MORE : c;
	}

	/**
	 * The category table as the client reads it: 5-byte slots (little-endian String.hashCode of
	 * the package, category byte) sorted by key as an unsigned int, the first two slots being the
	 * header (read as zero keys) whose bytes 5..8 hold the slot count.
	 */
	byte[] outbin() {
		List<long[]> slots = new ArrayList<long[]>();
		for (Map.Entry<String, Integer> e : mPackages.entrySet()) {
			int key = e.getKey().hashCode();
			if (key != 0) {
				slots.add(new long[] { key & 0xffffffffL, e.getValue() });
			}
		}
		Collections.sort(slots, new java.util.Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		int count = slots.size() + 2;
		ByteBuffer buf = ByteBuffer.allocate(count * 5).order(ByteOrder.LITTLE_ENDIAN);
		buf.position(5);
		buf.putInt(count);
		buf.position(10);
		for (long[] s : slots) {
			buf.putInt((int) s[0]);
			buf.put((byte) s[1]);
		}
		return buf.array();
	}

	private static String result(boolean ok, String msg) {
		return "{\"result\":\"" + (ok ? "ok" : "fail") + "\",\"msg\":\"" + esc(msg) + "\"}";
	}

	private static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			for (String x : Arrays.asList(s.split(","))) {
				if (x.trim().length() > 0) {
					list.add(x.trim());
				}
			}
		}
		return list;
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
