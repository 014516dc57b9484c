/*
 * Stand-in for the Find screen's servers, which can't be reached here: the topic server
 * (https://api.launcher.example/launcher/{version,topic,topic2}), the content server
 * (http://api-content.example/launcher/{version,content,content2}), the wallpaper server
 * (http://api.example/launcher/{version,wallpaper}), the app store's package search
 * (http://desktop.appstore.example/desktop/advanced/search) and the image host (static.example).
 * One HTTP server on the loopback address serves them all from the data it holds: its topics
 * and their items, its app topics with an APK per package, its wallpaper list; images are drawn
 * per request at the size the address names. Runs and tests start it and point the code at it
 * with the system property "search.server" (see search2/util/ServerAddress).
 */
package com.lenovo.launcher.search2;

import static com.lenovo.standin.StandInHttp.parse;
import static com.lenovo.standin.StandInHttp.readText;
import static com.lenovo.standin.StandInHttp.send;
import static com.lenovo.standin.StandInHttp.sendJson;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SearchServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "search.server";
	/** Largest side of an image drawn here (the addresses ask for up to 2560 px). */
	private static final int MAX_IMAGE_SIDE = 640;
	private static final Pattern SIZE = Pattern.compile("/(\\d{3,4})[xX,](\\d{3,4})/");
	private static final Pattern WIDTH = Pattern.compile("/(\\d{3,4})[wW]/");

	/** Topic document of the Find screen; version bumps on every change. */
	private final List<JSONObject> mTopics = new ArrayList<JSONObject>();
	private int mTopicVersion = 1;
	/** Topic document of the recommended apps/games. */
	private final List<JSONObject> mAppTopics = new ArrayList<JSONObject>();
	private int mAppVersion = 1;
	/** Wallpaper list: title → description. */
	private final Map<String, String> mWallpapers = new LinkedHashMap<String, String>();
	private int mWallpaperVersion = 1;
	/** Packages the store holds: package → APK bytes. */
	private final Map<String, byte[]> mApks = new ConcurrentHashMap<String, byte[]>();
	/** Requests served, by path (tests read it). */
	private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<String, AtomicInteger>();
	private volatile int mDownloadRate;
	private HttpServer mServer;

	public SearchServerStandIn() {
		try {
			mTopics.add(topic("Wallpapers", "pic", "Pictures for your home screen",
					pic("Sea", "Morning over the sea"), pic("Hills", "Green hills after the rain"),
					pic("Dunes", "Sand in the evening light")));
			mTopics.add(topic("A smile a day", "joke", "Short stories to smile at",
					item("The cat", "The cat sat on the keyboard and wrote a better report than mine.", "/img/joke/cat.png")));
			mTopics.add(topic("Beauty", "beauty", "Portraits", item("Garden", "A walk in the garden", "/img/beauty/1080x1920/garden.png")
					.put("category", "portrait")));
			mTopics.add(topic("Films", "film", "New in cinemas", item("The Long Road", "A road movie", "/img/film/road.png")
					.put("link", "movie:{base}/film/road"), item("Harbour", "A quiet film by the sea", "/img/film/harbour.png")
					.put("link", "center")));
			mTopics.add(topic("Apps of the week", "app", "Apps to try", app("Notes", "com.example.notes", true)));
			mAppTopics.add(topic("Games", "game", "Games to try", app("Puzzle Blocks", "com.example.puzzleblocks", false),
					app("Racer", "com.example.racer", true)));
			mAppTopics.add(topic("Apps", "app", "Useful apps", app("Notes", "com.example.notes", true),
					app("Weather Now", "com.example.weathernow", false)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mWallpapers.put("Sea", "Morning over the sea");
		mWallpapers.put("Hills", "Green hills after the rain");
		mWallpapers.put("Forest", "Light in the forest");
	}

	private static JSONObject topic(String title, String type, String desc, JSONObject... items) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return new JSONObject().put("title", title).put("type_ext", type).put("desc", desc)
				.put("icon", "{base}/img/topic/1080w/" + title.toLowerCase().replace(' ', '_') + ".png")
				.put("width", 1080).put("height", 540).put("items", array);
	}

	private static JSONObject item(String title, String desc, String path) throws JSONException {
		return new JSONObject().put("title", title).put("desc", desc).put("url", "{base}" + path)
				.put("icon", "{base}" + path).put("time", "2015.1.01");
	}

	private static JSONObject pic(String title, String desc) throws JSONException {
		String name = title.toLowerCase();
		return item(title, desc, "/img/wallpaper/2560x1440/" + name + ".png")
				.put("icon", "{base}/img/wallpaper/480x270/" + name + ".png");
	}

	/** An app item; a direct one names its APK's address, the others are found through the store's search. */
	private JSONObject app(String title, String pkg, boolean direct) throws JSONException {
		byte[] apk = apk(pkg, title);
		mApks.put(pkg, apk);
		JSONObject item = new JSONObject().put("title", title).put("desc", title + " for your phone").put("pkgName", pkg)
				.put("icon", "{base}/img/app/" + pkg + ".png").put("size", apk.length)
				.put("download_count", 100 + Math.abs(pkg.hashCode() % 10000)).put("time", "2015.1.01")
				.put("snapshot", new JSONArray().put(new JSONObject().put("0", "{base}/img/snapshot/480x800/" + pkg + ".png")));
		return direct ? item.put("url", "{base}/apk/" + pkg + ".apk") : item;
	}

	/** An APK-shaped zip naming its package, with 64 KB of content of its own. */
	private static byte[] apk(String pkg, String title) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
			zip.write(("package=" + pkg + "\nlabel=" + title + "\n").getBytes("UTF-8"));
			zip.closeEntry();
			byte[] content = new byte[64 * 1024];
			new Random(pkg.hashCode()).nextBytes(content);
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(content);
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts on a free loopback port; returns the address for the property. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					try {
						send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
					} catch (IOException | RuntimeException gone) {
						// the answer had begun, or the client went away (a paused download)
					}
				} finally {
					exchange.close();
				}
			}
		});
		// Requests are answered side by side (a slow download does not hold up the others).
		mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "SearchServerStandIn");
				thread.setDaemon(true);
				return thread;
			}
		}));
		mServer.start();
		return getAddress();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Limits how fast APKs are sent (bytes a second; 0, the default, for no limit). */
	public void setDownloadRate(int bytesPerSecond) {
		mDownloadRate = bytesPerSecond;
	}

	/** How many requests the server answered for path ("<path> range" counts the partial ones). */
	public int hits(String path) {
		AtomicInteger n = mHits.get(path);
		return n == null ? 0 : n.get();
	}

	/** Publishes one more topic (a new document version). */
	public synchronized void addTopic(String title, String type, String desc, String... itemTitles) throws JSONException {
		JSONObject[] items = new JSONObject[itemTitles.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = "pic".equals(type) ? pic(itemTitles[i], itemTitles[i])
					: item(itemTitles[i], itemTitles[i], "/img/" + type + "/" + itemTitles[i].toLowerCase() + ".png");
		}
		mTopics.add(topic(title, type, desc, items));
		mTopicVersion++;
	}

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		hit(path);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/launcher/version")) {
			JSONObject market;
			synchronized (this) {
				market = new JSONObject().put("version", mTopicVersion).put("app_version", mAppVersion);
				sendJson(exchange, new JSONObject().put("version", mTopicVersion).put("app_version", mAppVersion)
						.put("wallpaper_list_version", mWallpaperVersion).put("market", market)
						.put("force_preload", new JSONArray()).toString());
			}
		} else if (path.equals("/launcher/topic") || path.equals("/launcher/topic2")) {
			sendJson(exchange, document(mTopics, mTopicVersion, base));
		} else if (path.equals("/launcher/content") || path.equals("/launcher/content2")) {
			sendJson(exchange, document(mAppTopics, mAppVersion, base));
		} else if (path.equals("/launcher/wallpaper")) {
			sendJson(exchange, wallpapers(base));
		} else if (path.equals("/desktop/advanced/search") && "POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parse(readText(exchange), false);
			String pkg = form.get("packgename");
			JSONArray list = new JSONArray();
			if (pkg != null && mApks.containsKey(pkg)) {
				list.put(new JSONObject().put("packagename", pkg).put("downloadurl", base + "/apk/" + pkg + ".apk"));
			}
			sendJson(exchange, new JSONObject().put("dataList", list).toString());
		} else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
			byte[] apk = mApks.get(path.substring(5, path.length() - 4));
			Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
			if (apk == null) {
				send(exchange, 404, "text/plain", "no such package".getBytes("UTF-8"));
			} else if (range.matches() && Integer.parseInt(range.group(1)) < apk.length) {
				// A download that resumes gets the rest of the file.
				int from = Integer.parseInt(range.group(1));
				hit(path + " range");
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
				sendApk(exchange, 206, java.util.Arrays.copyOfRange(apk, from, apk.length));
			} else {
				sendApk(exchange, 200, apk);
			}
		} else if (path.startsWith("/img/")) {
			send(exchange, 200, "image/png", image(path));
		} else {
			send(exchange, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
		}
	}

	private synchronized void hit(String key) {
		AtomicInteger n = mHits.get(key);
		if (n == null) {
			mHits.put(key, n = new AtomicInteger());
		}
		n.incrementAndGet();
	}

	/** Sends an APK (or its rest) in 4 KB pieces, no faster than the download rate. */
	private void sendApk(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int at = 0; at < body.length; at += 4096) {
				int rate = mDownloadRate;
				if (rate > 0) {
					Thread.sleep(4096L * 1000 / rate);
				}
				out.write(body, at, Math.min(4096, body.length - at));
				out.flush();
			}
			out.close();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private synchronized String document(List<JSONObject> topics, int version, String base) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject topic : topics) {
			array.put(topic);
		}
		String json = new JSONObject().put("version", version).put("time", "2015-01-01 00:00").put("topics", array).toString();
		// JSON escapes the slash of "{base}/..." as "\/"; the addresses are given as plain text.
		return json.replace("{base}", base.replace("/", "\\/"));
	}

	private synchronized String wallpapers(String base) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, String> w : mWallpapers.entrySet()) {
			String name = w.getKey().toLowerCase();
			array.put(new JSONObject().put("title", w.getKey()).put("desc", w.getValue()).put("type_ext", "pic")
					.put("url", base + "/img/wallpaper/2560x1440/" + name + ".png")
					.put("icon", base + "/img/wallpaper/480x270/" + name + ".png")
					.put("time", "2015.1.01").put("preview_icon", true));
		}
		return new JSONObject().put("version", mWallpaperVersion).put("date", "2015.01.01").put("wallpapers", array).toString();
	}

	/** A PNG of the size the path names ("WxH" or "Nw", at most MAX_IMAGE_SIDE), coloured by its name. */
	static byte[] image(String path) throws IOException {
		int w = 64, h = 64;
		Matcher m = SIZE.matcher(path);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		} else if ((m = WIDTH.matcher(path)).find()) {
			w = Integer.parseInt(m.group(1));
			h = w / 2;
		}
		float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(w, h));
		w = Math.max(1, Math.round(w * scale));
		h = Math.max(1, Math.round(h * scale));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
