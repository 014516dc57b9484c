/*
 * Stand-in for the weather server of SmartSource (default host "http://weather.vendor.example":
 * the data service /weather-service/api/webapi/data and the city lookup /weather-service/api/geo/ag9),
 * which can't be reached here. A small HTTP server on the loopback address that answers the six
 * signed data requests of SmartSource (type forecast5d, index, observe, alarm, air, hourfc) for
 * the cities of its data file
 * (weather_cities.txt beside this file: position and climate of each city). It checks each
 * request's HmacSHA1 signature with the app's id and private key, and computes every answer from
 * the city's data and the request's date (season, day, hour): temperatures, weather, wind, sun
 * times, indices, warnings, air quality and the hourly forecast. The city lookup answers the city
 * of its data nearest to the request's position ({"geo":{"id","name"}}), within 150 km.
 * Runs and tests start it and point the code at it with the system property "weather.server"
 * (the host, read in SmartSource.serverUrl), e.g. System.setProperty("weather.server", server.getUrl()).
 */
package com.lenovo.weather.source;

import static com.lenovo.standin.StandInHttp.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WeatherServerStandIn {
	/** The property the code reads its server address from. */
	public static final String PROPERTY = "weather.server";
	/** The paths of the data service and of the city lookup, as in the code's default addresses. */
	public static final String PATH = "/weather-service/api/webapi/data";
	public static final String GEO_PATH = "/weather-service/api/geo/ag9";
	/** The app's credentials the server knows (SmartSource.SMART_APPID / SMART_PRIVATE_KEY). */
	static final String APP_ID = "YOUR_APP_ID";
	static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	static final String DATA_FILE = "stubs/com/lenovo/weather/source/weather_cities.txt";

	/** One city of the data file. */
	static class City {
		String id;
		String name;
		double lat;
		double lon;
		double janMax, julMax, janMin, julMin;
		int wetDays;
		int humidity;
		int pm;
	}

	/** The weather of one day of one city, computed from its climate and the date. */
	static class Day {
		Calendar date;
		int max, min;
		int codeDay, codeNight;
		int windDir, windPower;
		String sunrise, sunset;
	}

	private final Map<String, City> mCities = new LinkedHashMap<String, City>();
	private HttpServer mServer;

	public WeatherServerStandIn() throws IOException {
		this(findDataFile());
	}

	public WeatherServerStandIn(File dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			City c = new City();
			c.id = f[0];
			c.name = f[1];
			c.lat = Double.parseDouble(f[2]);
			c.lon = Double.parseDouble(f[3]);
			c.janMax = Double.parseDouble(f[4]);
			c.julMax = Double.parseDouble(f[5]);
			c.janMin = Double.parseDouble(f[6]);
			c.julMin = Double.parseDouble(f[7]);
			c.wetDays = Integer.parseInt(f[8]);
			c.humidity = Integer.parseInt(f[9]);
			c.pm = Integer.parseInt(f[10]);
			mCities.put(c.id, c);
		}
	}

	City city(String id) {
		return mCities.get(id);
	}

	/** The data file, found from the working directory (the project) or from the classes folder. */
	static File findDataFile() {
		File file = new File(DATA_FILE);
		if (!file.exists()) {
			try {
				File classes = new File(WeatherServerStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				file = new File(classes.getParentFile().getParentFile(), DATA_FILE);
			} catch (Exception e) {
				// keep the relative path; the constructor reports it
			}
		}
		return file;
	}

	/** Starts on a free loopback port; returns the host address to put in the "weather.server" property. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext(PATH, this::handle);
		mServer.createContext(GEO_PATH, this::handle);
		mServer.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			body = answer(exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getRawPath(),
					exchange.getRequestURI().getRawQuery());
		} catch (IllegalArgumentException e) {
			status = 400;
			body = error("400", e.getMessage());
		}
		send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The answer to one request (host, path and raw query as sent). */
	String answer(String host, String path, String rawQuery) {
		if (rawQuery == null || !rawQuery.contains("&appid=")) {
			throw new IllegalArgumentException("missing parameters");
		}
		Map<String, String> q = parseQuery(rawQuery);
		boolean geo = GEO_PATH.equals(path);
		for (String name : geo ? new String[] { "lon", "lat", "date", "appid", "key" }
				: new String[] { "areaid", "type", "date", "appid", "key" }) {
			if (!q.containsKey(name)) {
				throw new IllegalArgumentException("missing " + name);
			}
		}
		// The key signs the address up to "appid=" followed by the full app id.
		String signed = "http://" + host + path + "?" + rawQuery.substring(0, rawQuery.indexOf("&appid=") + 7) + APP_ID;
		if (!APP_ID.startsWith(q.get("appid")) || q.get("appid").length() != 6 || !sign(signed).equals(q.get("key"))) {
			return error("403", "invalid key");
		}
		Date date;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
			format.setLenient(false);
			date = format.parse(q.get("date"));
		} catch (ParseException e) {
			return error("400", "invalid date " + q.get("date"));
		}
		if (geo) {
			return locate(q.get("lat"), q.get("lon"));
		}
		City city = mCities.get(q.get("areaid"));
		if (city == null) {
			return error("404", "unknown area " + q.get("areaid"));
		}
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		String type = q.get("type");
		if ("forecast5d".equals(type)) {
			return forecast(city, now);
		} else if ("index".equals(type)) {
			return index(city, now);
		} else if ("observe".equals(type)) {
			return observe(city, now);
		} else if ("alarm".equals(type)) {
			return alarm(city, now);
		} else if ("air".equals(type)) {
			return air(city, now);
		} else if ("hourfc".equals(type)) {
			return hourly(city, now);
		}
		return error("400", "unknown type " + type);
	}

	/** The city of the data file nearest to a position, if one is within 150 km. */
	String locate(String lat, String lon) {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lon);
		} catch (NumberFormatException e) {
			return error("400", "invalid position");
		}
		City nearest = null;
		double best = 150;
		for (City c : mCities.values()) {
			double dLat = Math.toRadians(c.lat - la);
			double dLon = Math.toRadians(c.lon - lo);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(la))
					* Math.cos(Math.toRadians(c.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			if (km < best) {
				best = km;
				nearest = c;
			}
		}
		if (nearest == null) {
			return error("404", "no city near " + lat + "," + lon);
		}
		return "{\"geo\":{\"id\":\"" + nearest.id + "\",\"name\":" + quote(nearest.name) + ",\"lat\":\"" + nearest.lat
				+ "\",\"lon\":\"" + nearest.lon + "\"}}";
	}

	static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(PRIVATE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		}
		return result;
	}

	private static String error(String code, String message) {
		return "{\"Code\":\"" + code + "\",\"Message\":" + quote(message) + ",\"Reference\":\"" + PATH + "\"}";
	}

	// --- the computed weather -------------------------------------------------------------

	/** A stable number in [0,1) for a city, a day and a purpose. */
	private static double hash(City city, Calendar day, int salt) {
		long h = city.id.hashCode() * 31L + day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR);
		h = h * 6364136223846793005L + salt * 1442695040888963407L;
		h ^= (h >>> 29);
		h *= 0xbf58476d1ce4e5b9L;
		h ^= (h >>> 32);
		return (h >>> 11) / (double) (1L << 53);
	}

	/** The seasonal curve: January's value in mid-January, July's in mid-July. */
	private static double season(double jan, double jul, Calendar day) {
		double phase = 2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 15) / 365.0;
		return (jan + jul) / 2 - (jul - jan) / 2 * Math.cos(phase);
	}

	Day day(City city, Calendar date) {
		Day d = new Day();
		d.date = (Calendar) date.clone();
		int noise = (int) Math.round(hash(city, date, 1) * 4) - 2;
		d.max = (int) Math.round(season(city.janMax, city.julMax, date)) + noise;
		d.min = (int) Math.round(season(city.janMin, city.julMin, date)) + noise;
		// summer is the wet season: up to half as many wet days again in July, fewer in January
		double wet = city.wetDays / 100.0 * (1 - 0.5 * Math.cos(2 * Math.PI * (date.get(Calendar.DAY_OF_YEAR) - 15) / 365.0));
		d.codeDay = weather(city, date, d, wet, hash(city, date, 2), hash(city, date, 3));
		d.codeNight = weather(city, date, d, wet, hash(city, date, 4), hash(city, date, 5));
		d.windDir = 1 + (int) (hash(city, date, 6) * 8);
		d.windPower = (int) (hash(city, date, 7) * hash(city, date, 8) * 6);
		// sun times from the latitude (day length) and the longitude (solar noon, UTC+8)
		double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.get(Calendar.DAY_OF_YEAR)) / 365.0);
		double cosH = -Math.tan(Math.toRadians(city.lat)) * Math.tan(decl);
		double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15.0;
		double noon = 12 + (120 - city.lon) / 15.0;
		d.sunrise = clock(noon - halfDay);
		d.sunset = clock(noon + halfDay);
		return d;
	}

	/** A weather code (index of SmartSource.smartWeatherId) for a day or a night. */
	private int weather(City city, Calendar date, Day d, double wet, double r, double r2) {
		if (r < wet) {
			if (d.min <= 0) {
				return r2 < 0.4 ? 14 : r2 < 0.7 ? 15 : r2 < 0.85 ? 13 : r2 < 0.95 ? 16 : 17;
			}
			if (d.max >= 28 && r2 < 0.3) {
				return 4;
			}
			return r2 < 0.4 ? 7 : r2 < 0.65 ? 8 : r2 < 0.8 ? 3 : r2 < 0.92 ? 9 : 10;
		}
		if (pm(city, date) > 150) {
			return r2 < 0.5 ? 35 : 36;
		}
		if (city.humidity > 70 && r2 > 0.95) {
			return 18;
		}
		return r2 < 0.45 ? 0 : r2 < 0.8 ? 1 : 2;
	}

	/** PM2.5 of a day: the city's mean, more in winter, scattered by the day. */
	int pm(City city, Calendar date) {
		double winter = 1 + 0.4 * Math.cos(2 * Math.PI * (date.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
		return (int) Math.round(city.pm * winter * (0.4 + 1.4 * hash(city, date, 9)));
	}

	/** The temperature at an hour of the day: lowest at 05:00, highest at 14:00. */
	static int temperatureAt(Day d, int hour) {
		double t;
		if (hour >= 5 && hour <= 14) {
			t = d.min + (d.max - d.min) * (1 - Math.cos(Math.PI * (hour - 5) / 9.0)) / 2;
		} else {
			int after = hour > 14 ? hour - 14 : hour + 10;
			t = d.max - (d.max - d.min) * (1 - Math.cos(Math.PI * after / 15.0)) / 2;
		}
		return (int) Math.round(t);
	}

	private static Calendar dayOf(Calendar now, int offset) {
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return c;
	}

	private static String clock(double hours) {
		int minutes = (int) Math.round(hours * 60);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	private static String stamp(Calendar c) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		return format.format(c.getTime());
	}

	String forecast(City city, Calendar now) {
		Calendar published = (Calendar) now.clone();
		published.set(Calendar.MINUTE, 0);
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			Day d = day(city, dayOf(now, i));
			if (i > 0) {
				days.append(',');
			}
			days.append("{\"fa\":\"").append(d.codeDay).append("\",\"fb\":\"").append(d.codeNight)
					.append("\",\"fc\":\"").append(d.max).append("\",\"fd\":\"").append(d.min)
					.append("\",\"fe\":\"").append(d.windDir).append("\",\"ff\":\"").append(d.windDir)
					.append("\",\"fg\":\"").append(d.windPower).append("\",\"fh\":\"").append(Math.max(0, d.windPower - 1))
					.append("\",\"fi\":\"").append(d.sunrise).append('|').append(d.sunset).append("\"}");
		}
		return "{\"c\":{\"c1\":\"" + city.id + "\",\"c3\":" + quote(city.name) + "},\"f\":{\"f0\":\"" + stamp(published)
				+ "\",\"f1\":[" + days + "]}}";
	}

	String index(City city, Calendar now) {
		Day d = day(city, now);
		boolean rain = isWet(d.codeDay);
		boolean rainSoon = rain || isWet(day(city, dayOf(now, 1)).codeDay) || isWet(day(city, dayOf(now, 2)).codeDay);
		double mean = (d.max + d.min) / 2.0;
		String comfort = mean < 0 ? "很不舒适" : mean < 10 ? "较不舒适" : mean <= 26 ? "舒适" : mean <= 30 ? "较不舒适" : "很不舒适";
		String clothes = d.min < -5 ? "寒冷" : d.min < 5 ? "冷" : d.min < 12 ? "较冷" : d.min < 18 ? "较舒适" : d.max < 28 ? "舒适" : "炎热";
		int month = now.get(Calendar.MONTH) + 1;
		String uv = rain || d.codeDay == 2 ? "最弱" : month >= 5 && month <= 8 ? "强" : "中等";
		String carWash = rainSoon ? "不宜" : "适宜";
		String sport = rain || mean < 0 || mean > 30 || pm(city, now) > 115 ? "较不宜" : "适宜";
		return "{\"i\":[" + indexEntry("co", "舒适度指数", comfort) + "," + indexEntry("ct", "穿衣指数", clothes) + ","
				+ indexEntry("uv", "紫外线强度指数", uv) + "," + indexEntry("xc", "洗车指数", carWash) + ","
				+ indexEntry("yd", "运动指数", sport) + "]}";
	}

	private static String indexEntry(String key, String name, String text) {
		return "{\"i1\":\"" + key + "\",\"i2\":" + quote(name) + ",\"i4\":" + quote(text) + "}";
	}

	private static boolean isWet(int code) {
		return (code >= 3 && code <= 17) || code == 19 || (code >= 21 && code <= 28) || code == 33;
	}

	String observe(City city, Calendar now) {
		Day d = day(city, now);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		boolean daytime = hour >= 6 && hour < 18;
		int code = daytime ? d.codeDay : d.codeNight;
		int humidity = Math.min(100, city.humidity + (isWet(code) ? 20 : 0) - (daytime ? 8 : 0));
		int precipitation = isWet(code) ? 1 + (int) (hash(city, now, 10 + hour) * 8) : 0;
		return "{\"l\":{\"l1\":\"" + temperatureAt(d, hour) + "\",\"l2\":\"" + humidity + "\",\"l3\":\"" + d.windPower
				+ "\",\"l4\":\"" + d.windDir + "\",\"l5\":\"" + code + "\",\"l6\":\"" + precipitation + "\",\"l7\":\""
				+ String.format(Locale.US, "%02d:%02d", hour, now.get(Calendar.MINUTE)) + "\"}}";
	}

	/**
	 * The warnings of the day, from its weather: "w4" type id, "w5" type name, "w7" level name
	 * (the keys com.lenovo.weather.data.AlarmInfo reads), "w6" level number.
	 */
	String alarm(City city, Calendar now) {
		Day d = day(city, now);
		List<String> warnings = new ArrayList<String>();
		int code = d.codeDay;
		if (code >= 10 && code <= 12) {
			warnings.add(warning(city, "02", "暴雨", code - 9));
		} else if (code == 17) {
			warnings.add(warning(city, "03", "暴雪", 2));
		} else if (code == 4) {
			warnings.add(warning(city, "09", "雷电", 1));
		} else if (code == 35 || code == 36) {
			warnings.add(warning(city, "13", "霾", code == 36 ? 2 : 1));
		} else if (code == 18) {
			warnings.add(warning(city, "12", "大雾", 1));
		}
		if (d.max >= 35) {
			warnings.add(warning(city, "07", "高温", d.max >= 40 ? 3 : d.max >= 37 ? 2 : 1));
		}
		if (d.min <= -20) {
			warnings.add(warning(city, "04", "寒潮", 2));
		}
		return "{\"w\":[" + String.join(",", warnings) + "]}";
	}

	private static final String[] LEVELS = { "蓝色", "黄色", "橙色", "红色" };

	private static String warning(City city, String type, String name, int level) {
		return "{\"w1\":" + quote(city.name) + ",\"w4\":\"" + type + "\",\"w5\":" + quote(name) + ",\"w6\":\"" + level
				+ "\",\"w7\":" + quote(LEVELS[Math.min(level, 4) - 1]) + "}";
	}

	String air(City city, Calendar now) {
		int pm = pm(city, now);
		Calendar hour = (Calendar) now.clone();
		hour.set(Calendar.MINUTE, 0);
		return "{\"p\":{\"p1\":\"" + pm + "\",\"p2\":\"" + aqi(pm) + "\",\"p9\":\"" + stamp(hour) + "\"}}";
	}

	/** The air quality index of a PM2.5 value (the national breakpoints, linear between them). */
	static int aqi(int pm) {
		int[] c = { 0, 35, 75, 115, 150, 250, 350, 500 };
		int[] a = { 0, 50, 100, 150, 200, 300, 400, 500 };
		for (int i = 1; i < c.length; i++) {
			if (pm <= c[i]) {
				return (int) Math.round(a[i - 1] + (a[i] - a[i - 1]) * (pm - c[i - 1]) / (double) (c[i] - c[i - 1]));
			}
		}
		return 500;
	}

	String hourly(City city, Calendar now) {
		StringBuilder items = new StringBuilder();
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.MINUTE, 0);
		for (int i = 1; i <= 24; i++) {
			at.add(Calendar.HOUR_OF_DAY, 1);
			Day d = day(city, at);
			int hour = at.get(Calendar.HOUR_OF_DAY);
			int code = hour >= 6 && hour < 18 ? d.codeDay : d.codeNight;
			int humidity = Math.min(100, city.humidity + (isWet(code) ? 20 : 0));
			if (i > 1) {
				items.append(',');
			}
			items.append("{\"ja\":\"").append(code).append("\",\"jb\":\"").append(temperatureAt(d, hour))
					.append("\",\"jc\":\"").append(d.windDir).append("\",\"jd\":\"").append(1 + d.windPower * 2)
					.append("\",\"je\":\"").append(humidity).append("\",\"jf\":\"").append(stamp(at)).append("\"}");
		}
		return "{\"jh\":[" + items + "]}";
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\');
			}
			b.append(ch);
		}
		return b.append('"').toString();
	}
}
