/*
 * Stand-in for the game recommendation / app-store server (AppRecommendConst.gameUrl, default
 * "http://gamedesktop.example"), which can't be reached here. A small HTTP server on the loopback
 * address that answers the requests of apprecommend/proto/AppRecommendProto from the apps it
 * holds: the client configuration per device type, the top games for a device performance class,
 * the recommendation list computed from what the client reports (installed, already shown, removed
 * by the user), the game data version, and each app's APK bytes and icon (the category server's
 * app search hands out these addresses when it is told this server's address).
 * Runs and tests start it and point the code at it with the system property "apprecommend.server"
 * (read where AppRecommendProto uses the address).
 */
package com.lenovo.launcher.apprecommend;

import static com.lenovo.standin.StandInHttp.params;
import static com.lenovo.standin.StandInHttp.parseInt;
import static com.lenovo.standin.StandInHttp.send;
import static com.lenovo.standin.StandInHttp.sendJson;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppStoreServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "apprecommend.server";
	/** Version of the game data this server holds. */
	public static final int GAME_DATA_VERSION = 3;

	/** An app the store holds. */
	static final class App {
		final String pkg;
		final String title;
		final boolean game;
		/** Lowest device performance class it is recommended for: 0 lp, 1 mp, 2 hp. */
		final int minPerformance;

		App(String pkg, String title, boolean game, int minPerformance) {
			this.pkg = pkg;
			this.title = title;
			this.game = game;
			this.minPerformance = minPerformance;
		}
	}

	private final Map<String, App> mApps = new LinkedHashMap<String, App>();
	/** Requests served, by path (for a run to look at what the client asked). */
	private final List<String> mRequests = new ArrayList<String>();
	private HttpServer mServer;

	public AppStoreServerStandIn() {
		put(new App("com.kiloo.subwaysurf", "Subway Surfers", true, 0));
		put(new App("com.tencent.tmgp.sgame", "Honor of Kings", true, 2));
		put(new App("com.rovio.angrybirds", "Angry Birds", true, 0));
		put(new App("com.king.candycrushsaga", "Candy Crush Saga", true, 1));
		put(new App("com.example.puzzle", "Puzzle Quest", true, 0));
		put(new App("com.qq.reader", "QQ Reader", false, 0));
		put(new App("com.youdao.dict", "Youdao Dict", false, 0));
	}

	private void put(App app) {
		mApps.put(app.pkg, app);
	}

	/** Starts on a free loopback port; returns the base address to put in "apprecommend.server". */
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
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Paths of the requests served so far, in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	/** The APK bytes the store serves for a package it holds (null for any other). */
	public byte[] apk(String pkg) throws IOException {
		App app = mApps.get(pkg);
		if (app == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + app.pkg + "\" android:versionCode=\"" + GAME_DATA_VERSION
				+ "\"><application android:label=\"" + app.title + "\"/></manifest>").getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(entry("classes.dex"));
		// a body large enough that the client reports progress on the way
		byte[] block = new byte[64 * 1024];
		int seed = app.pkg.hashCode();
		for (int i = 0; i < block.length; i++) {
			seed = seed * 1103515245 + 12345;
			block[i] = (byte) (seed >>> 16);
		}
		zip.write(block);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** A zip entry with a fixed time, so the same package always gives the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(0);
		return e;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		synchronized (this) {
			mRequests.add(path);
		}
		Map<String, String> p = params(ex);
		if (path.startsWith("/apk/") && path.endsWith(".apk")) {
			byte[] apk = apk(path.substring(5, path.length() - 4));
			if (apk == null) {
				send(ex, 404, "text/plain", "no such app".getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			}
			return;
		}
		if (path.startsWith("/icon/") && path.endsWith(".png")) {
			App app = mApps.get(path.substring(6, path.length() - 4));
			if (app == null) {
				send(ex, 404, "text/plain", "no such app".getBytes("UTF-8"));
			} else {
				send(ex, 200, "image/png", icon(app));
			}
			return;
		}
		String body;
		if ("/business/desktop!getProperty.action".equals(path)) {
			body = config(p.get("devicetype"));
		} else if ("/business/desktop!getPackageName.action".equals(path)) {
			body = topGames(p.get("perf"));
		} else if ("/business/desktop_recommend!getRecommendApp.action".equals(path)) {
			body = recommend(p);
		} else if ("/business/app_version!getVersionInfo.action".equals(path)) {
			body = "{\"result\":\"ok\",\"version\":\"" + GAME_DATA_VERSION + "\",\"update\":\""
					+ (GAME_DATA_VERSION > parseInt(p.get("version"), 0) ? "1" : "0") + "\"}";
		} else {
			send(ex, 404, "application/json", "{\"result\":\"fail\",\"msg\":\"no such request\"}".getBytes("UTF-8"));
			return;
		}
		sendJson(ex, body);
	}

	/** Client settings: phones get a bigger folder and shorter intervals than other device types. */
	private String config(String deviceType) {
		boolean phone = deviceType == null || "ph".equals(deviceType);
		String[][] kv = { { "SuggestInFolderNum", phone ? "4" : "6" }, { "3ginterval", phone ? "2" : "3" },
				{ "wifiinterval", phone ? "6" : "8" }, { "gametoplist", "7" },
				{ "version", String.valueOf(GAME_DATA_VERSION) }, { "getdifflibin3g", "0" } };
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < kv.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append("{\"key\":\"").append(kv[i][0]).append("\",\"value\":\"").append(kv[i][1]).append("\"}");
		}
		return sb.append(']').toString();
	}

	/** The games a device of this performance class (lp, mp, hp) can run. */
	private String topGames(String perf) {
		int level = "hp".equals(perf) ? 2 : "mp".equals(perf) ? 1 : 0;
		StringBuilder sb = new StringBuilder("[");
		for (App app : mApps.values()) {
			if (app.game && app.minPerformance <= level) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append('"').append(esc(app.pkg)).append('"');
			}
		}
		return sb.append(']').toString();
	}

	/**
	 * Recommendations: games the device may run that are neither installed ("all"), nor removed
	 * by the user ("recommenduserdelete"), nor shown already ("recommend") are added; shown ones
	 * that got installed or that the store no longer holds are deleted. Nothing when the user
	 * forbids recommendations ("gamesetting" forbid 1).
	 */
	private String recommend(Map<String, String> p) {
		String setting = nz(p.get("gamesetting"));
		if (setting.replace(" ", "").contains("\"forbid\":\"1\"")) {
			return "{\"result\":\"ok\",\"msg\":\"forbidden\",\"recommlist\":{\"add\":[],\"delete\":[],\"replace\":[]},\"speciallist\":[]}";
		}
		int level = "hp".equals(p.get("performance")) ? 2 : "mp".equals(p.get("performance")) ? 1 : 0;
		List<String> installed = keys(p.get("all"));
		List<String> shown = keys(p.get("recommend"));
		List<String> removed = keys(p.get("recommenduserdelete"));
		List<String> add = new ArrayList<String>();
		for (App app : mApps.values()) {
			if (app.game && app.minPerformance <= level && !installed.contains(app.pkg)
					&& !removed.contains(app.pkg) && !shown.contains(app.pkg)) {
				add.add(app.pkg);
			}
		}
		List<String> delete = new ArrayList<String>();
		for (String pkg : shown) {
			if (installed.contains(pkg) || !mApps.containsKey(pkg)) {
				delete.add(pkg);
			}
		}
		return "{\"result\":\"ok\",\"msg\":\"" + add.size() + " added\",\"recommlist\":{\"add\":" + array(add)
				+ ",\"delete\":" + array(delete) + ",\"replace\":[]},\"speciallist\":[]}";
	}

	/** Keys of a client list such as [{"pkg":"value"},...]. */
	private static List<String> keys(String json) {
		List<String> keys = new ArrayList<String>();
		if (json != null) {
			Matcher m = Pattern.compile("\\{\\s*\"([^\"]+)\"\\s*:").matcher(json);
			while (m.find()) {
				keys.add(m.group(1));
			}
		}
		return keys;
	}

	private byte[] icon(App app) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(app.pkg.hashCode() | 0xff000000, true));
		g.fillRoundRect(0, 0, 48, 48, 12, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String array(List<String> list) {
		StringBuilder sb = new StringBuilder("[");
		for (String s : list) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"').append(esc(s)).append('"');
		}
		return sb.append(']').toString();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : nz(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
