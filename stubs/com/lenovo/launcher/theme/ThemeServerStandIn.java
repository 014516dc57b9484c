/*
 * Stand-in for the theme store and the wallpaper server, which can't be reached here (the code's
 * hosts store.example / theme.lenovomm.com for the store's POST requests
 * "/ThemeStore2/APP/<Op>", images.example / static.theme.* for "/static/theme2/<file>", and
 * launcher.lenovo.com for the wallpaper GET requests "/wp/..."). A small HTTP server on the
 * loopback address that answers those requests (theme.md §8) from the themes, albums and
 * wallpapers it holds: store sessions, theme pages (si is 1-based, count), details with the
 * version, download addresses, the banner (album) list and each album's themes; the theme zips
 * themselves, built from each theme's data in the layout the extractor and loaders read (meta.json
 * at the root and in content/launcher/, content/launcher/content/res.zip with the launcher
 * icons, wallpaper.jpg and the previews); wallpaper pages (s is 0-based, t), categories, one
 * category's wallpapers, and every image. Runs and tests start it and point the code at it with
 * the system property "theme.server" (ContentLoadNet.serverUrl, DownloadThread.serverUrl).
 */
package com.lenovo.launcher.theme;

import static com.lenovo.standin.StandInHttp.parse;
import static com.lenovo.standin.StandInHttp.readText;
import static com.lenovo.standin.StandInHttp.send;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "theme.server";
	private static final String STORE = "/ThemeStore2/APP/";
	private static final String STATIC = "/static/theme2/";
	/** Wallpaper category the client skips (ContentLoadWallpaperNetClassification). */
	private static final String SKIPPED_CATEGORY = "19";

	/** A theme of the store. */
	public static class StoreTheme {
		public final int resId;
		public final int pkgId;
		public final String name;
		public int version = 1;
		/** Colour of its previews, wallpaper and icons. */
		public final int color;
		/** Package names whose icon the theme replaces (drawable-xhdpi/<package with _>.png in res.zip). */
		public final List<String> iconPackages = new ArrayList<String>();

		StoreTheme(int resId, String name, int color) {
			this.resId = resId;
			this.pkgId = 5000 + resId;
			this.name = name;
			this.color = color;
		}
	}

	private static class Album {
		final String id;
		final String name;
		final List<Integer> resIds = new ArrayList<Integer>();

		Album(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static class Wallpaper {
		final String id;
		final String category;
		final int color;

		Wallpaper(String id, String category, int color) {
			this.id = id;
			this.category = category;
			this.color = color;
		}
	}

	private final Map<Integer, StoreTheme> mThemes = new LinkedHashMap<Integer, StoreTheme>();
	private final Map<String, Album> mAlbums = new LinkedHashMap<String, Album>();
	private final Map<String, Wallpaper> mWallpapers = new LinkedHashMap<String, Wallpaper>();
	/** Category id → name, in list order. */
	private final Map<String, String> mCategories = new LinkedHashMap<String, String>();
	private final Set<String> mSessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;
	private ExecutorService mExecutor;

	/** 25 themes (two store pages), 3 albums, 7 wallpaper categories and 45 wallpapers. */
	public ThemeServerStandIn() {
		String[] words = { "Ocean", "Forest", "Sunset", "Paper", "Neon", "Stone", "Autumn", "Winter", "Spring",
				"Summer", "Night", "Dawn", "Coral", "Desert", "Glacier", "Meadow", "Candy", "Metal", "Silk",
				"Ink", "Cloud", "Ember", "Lotus", "Jade", "Amber" };
		for (int i = 0; i < words.length; i++) {
			StoreTheme theme = new StoreTheme(1001 + i, words[i], Color.HSBtoRGB(i / 25f, 0.7f, 0.8f));
			theme.iconPackages.add("com.android.camera2");
			theme.iconPackages.add("com.android.settings");
			theme.iconPackages.add("com.android.dialer");
			mThemes.put(theme.resId, theme);
		}
		String[][] albums = { { "31", "Nature", "1002,1007,1009,1016" }, { "32", "Colours", "1005,1013,1017,1025" },
				{ "33", "Seasons", "1007,1008,1009,1010,1001" } };
		for (String[] a : albums) {
			Album album = new Album(a[0], a[1]);
			for (String id : a[2].split(",")) {
				album.resIds.add(Integer.valueOf(id));
			}
			mAlbums.put(album.id, album);
		}
		String[][] categories = { { "11", "Landscape" }, { "12", "Animals" }, { "13", "Cars" }, { "14", "City" },
				{ "15", "Abstract" }, { SKIPPED_CATEGORY, "Featured" }, { "16", "Flowers" } };
		for (String[] c : categories) {
			mCategories.put(c[0], c[1]);
		}
		List<String> ids = new ArrayList<String>(mCategories.keySet());
		for (int i = 0; i < 45; i++) {
			String id = "wp" + (100 + i);
			mWallpapers.put(id, new Wallpaper(id, ids.get(i % ids.size()), Color.HSBtoRGB(i / 45f, 0.5f, 0.9f)));
		}
	}

	/** Starts on a free loopback port; returns the address to give to -Dtheme.server. */
	public String start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException | JSONException e) {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		// several screens load at once (lists, thumbnails, downloads): one thread each
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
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
			mExecutor.shutdownNow();
		}
	}

	public StoreTheme getTheme(int resId) {
		return mThemes.get(resId);
	}

	/** The colour of a wallpaper's pictures. */
	public int getWallpaperColor(String id) {
		return mWallpapers.get(id).color;
	}

	/** Publishes a new version of a theme (QueryResDetail2 then reports it, and its zip carries it). */
	public void publishVersion(int resId, int version) {
		mThemes.get(resId).version = version;
	}

	/** Adds a wallpaper category at the end of the category list. */
	public void addCategory(String id, String name) {
		mCategories.put(id, name);
	}

	/** The requests served so far, as "METHOD path?query" (store requests with their form body). */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	private void serve(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = parse(query, true);
		String body = null;
		if ("POST".equals(ex.getRequestMethod())) {
			body = readText(ex);
			params.putAll(parse(body, true));
		}
		mRequests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
				+ (body == null ? "" : " " + body));
		String origin = "http://" + ex.getRequestHeaders().getFirst("Host");

		if (path.startsWith(STORE)) {
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", new byte[0]);
				return;
			}
			String op = path.substring(STORE.length());
			if ("QuerySessionId".equals(op)) {
				String session = UUID.randomUUID().toString();
				mSessions.add(session);
				sendJson(ex, new JSONObject().put("sessionId", session));
			} else if (!mSessions.contains(params.get("sessionId"))) {
				sendJson(ex, new JSONObject().put("code", "-1").put("msg", "invalid session"));
			} else if ("QueryResList".equals(op)) {
				List<Integer> all = new ArrayList<Integer>(mThemes.keySet());
				sendJson(ex, resList(all, params).put("allCount", all.size()));
			} else if ("QueryResDetail2".equals(op)) {
				StoreTheme theme = mThemes.get(intParam(params, "resId", -1));
				if (theme == null) {
					sendJson(ex, new JSONObject().put("code", "-2"));
				} else {
					sendJson(ex, new JSONObject().put("resId", theme.resId).put("pkgId", String.valueOf(theme.pkgId))
							.put("name", theme.name).put("versionCode", String.valueOf(theme.version)));
				}
			} else if ("QueryResDownload".equals(op)) {
				StoreTheme theme = mThemes.get(intParam(params, "resId", -1));
				if (theme == null || intParam(params, "pkgId", -1) != theme.pkgId) {
					sendJson(ex, new JSONObject().put("status", "0"));
				} else {
					sendJson(ex, new JSONObject().put("status", "1")
							.put("downUrl", "theme/" + theme.resId + "/" + theme.name + " v" + theme.version + ".zip"));
				}
			} else if ("QueryBannerList".equals(op)) {
				JSONArray banners = new JSONArray();
				for (Album album : mAlbums.values()) {
					banners.put(new JSONObject().put("bannerName", album.name).put("bannerId", album.id)
							.put("location", "banner/" + album.id + ".png"));
				}
				sendJson(ex, new JSONObject().put("bannerList", banners));
			} else if ("QueryAlbumInfo".equals(op)) {
				Album album = mAlbums.get(params.get("bannerId"));
				sendJson(ex, resList(album == null ? new ArrayList<Integer>() : album.resIds, params));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} else if (path.startsWith(STATIC)) {
			serveStatic(ex, path.substring(STATIC.length()));
		} else if (path.equals("/wp/new")) {
			sendJson(ex, wallpapers(new ArrayList<Wallpaper>(mWallpapers.values()), params, origin));
		} else if (path.equals("/wp/cate")) {
			List<Wallpaper> list = new ArrayList<Wallpaper>();
			for (Wallpaper w : mWallpapers.values()) {
				if (w.category.equals(params.get("id"))) {
					list.add(w);
				}
			}
			sendJson(ex, wallpapers(list, params, origin));
		} else if (path.equals("/wp/cate/list")) {
			List<String> ids = new ArrayList<String>(mCategories.keySet());
			int start = intParam(params, "s", 0);
			int count = intParam(params, "t", 30);
			if (start >= ids.size()) {
				send(ex, 200, "application/json", "{\"code\":\"0\"}".getBytes("UTF-8"));
				return;
			}
			JSONArray cate = new JSONArray();
			for (String id : ids.subList(start, Math.min(ids.size(), start + count))) {
				cate.put(new JSONObject().put("id", id).put("nm", mCategories.get(id))
						.put("ic", origin + "/wp/img/cate" + id + ".png"));
			}
			sendJson(ex, new JSONObject().put("cate", cate));
		} else if (path.startsWith("/wp/img/")) {
			String file = path.substring("/wp/img/".length());
			int color;
			if (file.startsWith("cate")) {
				color = file.hashCode();
			} else {
				Wallpaper w = mWallpapers.get(file.substring(0, Math.max(0, file.indexOf('_'))));
				if (w == null) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				color = w.color;
			}
			boolean full = file.contains("_2160x1920");
			send(ex, 200, "image/png", image(color, full ? 216 : 98, full ? 192 : 82));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** One page of themes: si is 1-based, count the page size. */
	private JSONObject resList(List<Integer> resIds, Map<String, String> params) throws JSONException {
		int start = Math.max(1, intParam(params, "si", 1)) - 1;
		int count = intParam(params, "count", 20);
		JSONArray list = new JSONArray();
		for (int i = start; i < resIds.size() && i < start + count; i++) {
			StoreTheme theme = mThemes.get(resIds.get(i));
			JSONArray snaps = new JSONArray();
			for (int p = 1; p <= 6; p++) {
				snaps.put(new JSONObject().put("imgAddr", "snap/" + theme.resId + "/preview" + p + ".png"));
			}
			list.put(new JSONObject().put("name", theme.name).put("resId", theme.resId).put("pkgId", theme.pkgId)
					.put("snapList", snaps));
		}
		return new JSONObject().put("resList", list);
	}

	/** One page of wallpapers: s is 0-based, t the page size; image addresses are absolute. */
	private JSONObject wallpapers(List<Wallpaper> all, Map<String, String> params, String origin)
			throws JSONException {
		int start = intParam(params, "s", 0);
		int count = intParam(params, "t", 20);
		JSONArray list = new JSONArray();
		for (int i = start; i < all.size() && i < start + count; i++) {
			Wallpaper w = all.get(i);
			list.put(new JSONObject().put("id", w.id).put("fobjs", new JSONObject()
					.put("_2160x1920", origin + "/wp/img/" + w.id + "_2160x1920.png")
					.put("_394x328", origin + "/wp/img/" + w.id + "_394x328.png")));
		}
		return new JSONObject().put("wallpapers", list);
	}

	private void serveStatic(HttpExchange ex, String file) throws IOException, JSONException {
		String[] parts = file.split("/");
		if (parts.length == 3 && "snap".equals(parts[0]) && mThemes.containsKey(toInt(parts[1]))) {
			StoreTheme theme = mThemes.get(toInt(parts[1]));
			boolean land = parts[2].matches("preview[456].*");
			send(ex, 200, "image/png", image(theme.color, land ? 160 : 100, land ? 100 : 160));
		} else if (parts.length == 3 && "theme".equals(parts[0]) && mThemes.containsKey(toInt(parts[1]))) {
			send(ex, 200, "application/zip", themeZip(mThemes.get(toInt(parts[1]))));
		} else if (parts.length == 2 && "banner".equals(parts[0]) && mAlbums.containsKey(parts[1].replace(".png", ""))) {
			send(ex, 200, "image/png", image(parts[1].hashCode(), 200, 84));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** The theme package: meta.json (root and content/launcher), res.zip with the icons, wallpaper, previews. */
	public byte[] themeZip(StoreTheme theme) throws IOException, JSONException {
		String meta = new JSONObject().put("resource_id", theme.resId).put("resource_category", "theme")
				.put("resource_name", theme.name).put("resource_version", String.valueOf(theme.version))
				.put("resource_versionname", theme.version + ".0").put("resource_description", theme.name + " theme")
				.put("resource_originate", "store").put("resource_developer", "stand-in")
				.put("resource_designer", "stand-in").put("resource_platform", "phone")
				.put("resource_contents", new JSONArray().put(new JSONObject().put("category", "launcher")
						.put("resource_templateversion", "1")))
				.toString();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		ZipOutputStream resZip = new ZipOutputStream(res);
		for (String pkg : theme.iconPackages) {
			put(resZip, "drawable-xhdpi/" + pkg.replace('.', '_') + ".png", image(theme.color, 96, 96));
		}
		put(resZip, "drawable-xhdpi/whitepoint.png", image(theme.color, 12, 12));
		resZip.close();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "meta.json", meta.getBytes("UTF-8"));
		put(zip, "content/launcher/meta.json", meta.getBytes("UTF-8"));
		put(zip, "content/launcher/content/res.zip", res.toByteArray());
		put(zip, "content/launcher/content/wallpaper.jpg", image(theme.color, 108, 96));
		put(zip, "content/lockscreen/preview/xxhdpi/preview1_suit.jpg", image(theme.color, 100, 160));
		for (int p = 1; p <= 6; p++) {
			put(zip, "content/launcher/preview/xxhdpi/preview" + p + "_suit.jpg",
					image(theme.color, p > 3 ? 160 : 100, p > 3 ? 100 : 160));
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A PNG of the given size in one colour, with a lighter band so it is not flat. */
	static byte[] image(int color, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(color));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(color).brighter());
		g.fillRect(0, height / 3, width, height / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static int intParam(Map<String, String> params, String name, int def) {
		String value = params.get(name);
		return value == null ? def : toInt(value, def);
	}

	private static int toInt(String value) {
		return toInt(value, -1);
	}

	private static int toInt(String value, int def) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes("UTF-8"));
	}
}
