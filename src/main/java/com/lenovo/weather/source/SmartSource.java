/*
 * Fetches weather for a city from a signed JSON web API and maps its compact replies into Forcast
 * and CurrentConditions objects; it also turns a coordinate into matching preset cities. Each
 * forecast request goes through smartForcast, which builds the query for the city's provider id
 * and the current minute, signs it with getKey and sends it through get, which wraps either the
 * parsed JSON or the error in a Resp. Numeric codes in the replies index the smartWeatherId,
 * windDirection and windPower tables. Location lookup tries the cached area in the location table
 * first, then the platform Geocoder, then the server's geo reply. getNextUpdateTime picks the next
 * of three daily refresh times and adds a per-device delay.
 */
package com.lenovo.weather.source;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.util.Base64;
import android.util.Log;

import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.Habit;
import com.lenovo.weather.net.Resp;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.IMEIUitl;
import com.lenovo.weather.utlis.Logging;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no instance fields; every request helper is static, and each public method gets what it
 * needs from the Context and the city's server id.
 */
public class SmartSource extends Source {

	/**
	 * Pairs a display name with the weather id stored in Forcast and CurrentConditions; an entry's
	 * position in smartWeatherId is the code the server sends.
	 */
	public static class WeatherID {
		public final String name;
		public final int id;

		public WeatherID(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}

	private static final String ENCODING = "UTF-8";
	private static final String MAC_NAME = "HmacSHA1";

	/**
	 * The full appid goes into the signed text, but only its first six characters go into the sent
	 * URL, so it must be at least six characters long; the private key only feeds the HMAC and
	 * never appears in a URL.
	 */
	private static final String SMART_APPID = "YOUR_APP_ID";
	private static final String SMART_PRIVATE_KEY = "YOUR_PRIVATE_KEY";
	private static final String SMART_LOCATION_URL = "http://geo.weather.com.cn/ag9/";
	/**
	 * Only smartCity uses this base, and it is not passed through serverUrl, so the weather.server
	 * property does not affect it.
	 */
	private static final String SMART_CITY_URL = "http://webapi.weather.com.cn/data/citysearch/n/";
	private static final String SMART_FORECAST_URL = "http://webapi.weather.com.cn/data/";
	private static final String LENOVO_HOST = "http://weather.vendor.example";
	private static final String LENOVO_LOCATION_URL = LENOVO_HOST + "/weather-service/api/geo/ag9";
	private static final String LENOVO_FORECAST_URL = LENOVO_HOST + "/weather-service/api/webapi/data";

	/** A weather server address on the host the "weather.server" property names (a stand-in), else the default host. */
	private static String serverUrl(String url) {
		// Cuts LENOVO_HOST.length() characters off the front of url and prepends the chosen host,
		// so url must start with LENOVO_HOST; the path after the host stays the same.
		return System.getProperty("weather.server", LENOVO_HOST) + url.substring(LENOVO_HOST.length());
	}
	/**
	 * Indexed by the server's weather code. Ids are not unique: codes 23 and 24 both give 53, and
	 * codes 35 to 38 all give 71. Callers map any code at or past the table's length to entry 0.
	 */
	public static final WeatherID[] smartWeatherId = {

		new WeatherID("晴", 1), // 0 晴
				new WeatherID("多云", 7), // 1 多云
				new WeatherID("阴", 8), // 2 阴
				new WeatherID("阵雨", 15), // 3 阵雨
				new WeatherID("雷阵雨", 41), // 4 雷阵雨
				new WeatherID("雷阵雨伴有冰雹", 25), // 5 雷阵雨伴有冰雹
				new WeatherID("雨夹雪", 29), // 6 雨夹雪
				new WeatherID("小雨", 45), // 7 小雨
				new WeatherID("中雨", 46), // 8 中雨
				new WeatherID("大雨", 47), // 9 大雨
				new WeatherID("暴雨", 48), // 10 暴雨
				new WeatherID("大暴雨", 49), // 11 大暴雨
				new WeatherID("特大暴雨", 50), // 12 特大暴雨
				new WeatherID("阵雪", 43), // 13 阵雪
				new WeatherID("小雪", 54), // 14 小雪
				new WeatherID("中雪", 55), // 15 中雪
				new WeatherID("大雪", 56), // 16 大雪
				new WeatherID("暴雪", 60), // 17 暴雪
				new WeatherID("雾", 61), // 18 雾
				new WeatherID("冻雨", 64), // 19 冻雨
				new WeatherID("沙尘暴", 67), // 20 沙尘暴
				new WeatherID("小到中雨", 51), // 21 小到中雨
				new WeatherID("中到大雨", 52), // 22 中到大雨
				new WeatherID("大到暴雨", 53), // 23 大到暴雨
				new WeatherID("暴雨到大暴雨", 53), // 24 暴雨到大暴雨
				new WeatherID("大暴雨到特大暴雨", 50), // 25 大暴雨到特大暴雨
				new WeatherID("小到中雪", 57), // 26 小到中雪
				new WeatherID("中到大雪", 58), // 27 中到大雪
				new WeatherID("大到暴雪", 59), // 28 大到暴雪
				new WeatherID("浮尘", 68), // 29 浮尘
				new WeatherID("扬沙", 69), // 30 扬沙
				new WeatherID("强沙尘暴", 70), // 31 强沙尘暴
				new WeatherID("浓雾", 63), // 32 浓雾
				new WeatherID("雪", 44), // 33 雪
				new WeatherID("强浓雾", 63), // 34 强浓雾
				new WeatherID("霾", 71), // 35 霾
				new WeatherID("中度霾", 71), // 36 中度霾
				new WeatherID("重度霾", 71), // 37 重度霾
				new WeatherID("严重霾", 71), // 38 严重霾
				new WeatherID("大雾", 63), // 39 大雾
				new WeatherID("特强浓雾", 63), // 40 特强浓雾
				new WeatherID("天气未知", 0)// 41 天气未知
		};

	/**
	 * Both tables are indexed by a code from 0 to 9. Only sync24Hours clamps a wind direction
	 * code; elsewhere an index outside the table throws, and the caller's catch block logs it.
	 */
	public static final String[] windDirection = { "无持续风向", "东北风", "东风", "东南风",
			"南风", "西南风", "西风", "西北风", "北风", "旋转风" };
	public static final String[] windPower = { "微风", "3-4 级", "4-5 级", "5-6 级",
			"6-7 级", "7-8 级", "8-9 级", "9-10 级", "10-11 级", "11-12 级" };

	/**
	 * Always returns null, so callers get no web search results from this source.
	 */
	@Override
	public ArrayList<ServerCity> searchCityByWeb(Context context,
			String cityName) {
		return null;
	}

	/**
	 * Builds one Forcast per day from the forecast5d reply, then copies life-index texts from the
	 * index reply onto the first day only. Returns null if the first request fails or yields no
	 * days. A failed index request keeps the list, but an index request that succeeds with an
	 * empty body returns null.
	 */
	@Override
	public ArrayList<Forcast> syncForcast(Context context, String areaId) {

		ArrayList<Forcast> forcastList = null;
		Resp resp = smartForcast(context, areaId, "forecast5d");
		if (resp.isSuccess()) {
			forcastList = new ArrayList<Forcast>();
			JSONObject jsonRoot = (JSONObject) resp.getObj();
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			try {
				String cityServerId = areaId;
				// The "c" object only supplies "c1", which becomes part of each day's link.
				JSONObject jsonCityObject = jsonRoot.getJSONObject("c");

				JSONObject jsonForecaseData = jsonRoot.getJSONObject("f");
				String publishtime = jsonForecaseData.getString("f0");
				// Epoch seconds of the publish time, read in the device's zone. Day i gets this
				// plus i × 86400, so a publish time of 08:00 puts day 2 at 08:00 two days later.
				long epochDate = parseTime(publishtime);
				JSONArray jsonForcastList = jsonForecaseData.getJSONArray("f1");
				// The city's zone (hours from GMT), the one its weather page shows the sun times in.
				SimpleDateFormat sunFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// If several visible cities match, the last one sets the zone; if none match,
				// sunFormat stays in the device's default zone. %+d turns 8 into "GMT+8" and -5
				// into "GMT-5".
				for (AddedCity city : CityApi.getAllVisibleCity(context)) {
					if (city.getmCityServerId().equals(areaId)) {
						sunFormat.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", city.getmTimeZone())));
					}
				}
				// data info
				for (int i = 0; i < jsonForcastList.length(); i++) {
					JSONObject jsonWeatherObject = jsonForcastList
							.getJSONObject(i);
					Forcast forcastInfo = new Forcast();
					forcastInfo.setmCityServerId(cityServerId);
					String mLink = "http://m.weather.com.cn/mweather/"
							+ jsonCityObject.getString("c1") + ".shtml";
					forcastInfo.setmLink(mLink);
					forcastInfo.setmForcastLanguage("zh-cn");
					// set mPublishTime 刷新完成的系统时间,UNIX 时间
					long cSystemTime = DateUtil.getCurrentEpochDate();
					forcastInfo.setmPublishTime(cSystemTime);
					forcastInfo.setmEpochDate(epochDate + i * 24 * 3600);
					// An empty day code "fa" falls back to entry 0. The night code "fb" has no
					// empty check, so an empty "fb" makes getInt throw; that ends the loop, and
					// only the days added before it are kept.
					if (!(jsonWeatherObject.getString("fa")
							.equalsIgnoreCase(""))) {
						int weatherIdDay = (jsonWeatherObject.getInt("fa") < smartWeatherId.length) ? jsonWeatherObject
								.getInt("fa") : 0;

						forcastInfo.setmWeatherIdDay(smartWeatherId[weatherIdDay].id);
						forcastInfo.setmWeatherDay(smartWeatherId[weatherIdDay].name);
					} else {
						forcastInfo.setmWeatherIdDay(smartWeatherId[0].id);
						forcastInfo.setmWeatherDay(smartWeatherId[0].name);
					}
					int weatherIdNight = (jsonWeatherObject.getInt("fb") < smartWeatherId.length) ? jsonWeatherObject
							.getInt("fb") : 0;

					forcastInfo.setmWeatherIdNight(smartWeatherId[weatherIdNight].id);
					forcastInfo.setmWeatherNight(smartWeatherId[weatherIdNight].name);
					// if max is no info,get max =min + 10

					if (!(jsonWeatherObject.getString("fc")
							.equalsIgnoreCase("")))
						forcastInfo.setmMaxTemperature(jsonWeatherObject
								.getInt("fc"));
					else
						forcastInfo
								.setmMaxTemperature((jsonWeatherObject.getInt("fd") + 10));
					forcastInfo.setmMinTemperature(jsonWeatherObject
							.getInt("fd"));
					// When the day wind direction is empty, the night code "ff" is used for both
					// halves; wind power below does the same with "fh".
					if (!(jsonWeatherObject.getString("fe")
							.equalsIgnoreCase("")))
						forcastInfo
								.setmWindDirectionDay(windDirection[jsonWeatherObject
										.getInt("fe")]);
					else
						forcastInfo
								.setmWindDirectionDay(windDirection[jsonWeatherObject
										.getInt("ff")]);
					forcastInfo.setmWindDirectionNight(windDirection[jsonWeatherObject
							.getInt("ff")]);

					// wind power
					if (!(jsonWeatherObject.getString("fg")
							.equalsIgnoreCase("")))
						forcastInfo.setmWindPowerDay(windPower[jsonWeatherObject.getInt("fg")]);
					else
						forcastInfo.setmWindPowerDay(windPower[jsonWeatherObject.getInt("fh")]);
					forcastInfo.setmWindPowerNight(windPower[jsonWeatherObject.getInt("fh")]);
					// "fi" holds sunrise and sunset as "HH:mm|HH:mm" on the city's clock, so both are
					// read in the city's zone, anchored to its today's date and then shifted by i
					// days, in epoch seconds.
					String[] timeArray = jsonWeatherObject.getString("fi").split("\\|");
					// Today's date is taken in the city's zone, so near midnight it can differ
					// from the device's date. Every day reuses day 0's clock times: for
					// "06:10|18:30" and i = 2, sunrise is today at 06:10 city time, in seconds,
					// plus 172800.
					String today = sunFormat.format(new Date()).substring(0, 10);
					forcastInfo.setmSunEpochRise(sunFormat.parse(
							(today + " " + timeArray[0])).getTime() / 1000 + i
							* 24 * 3600);
					forcastInfo.setmSunEpochSet(sunFormat.parse(
							(today + " " + timeArray[1])).getTime() / 1000 + i
							* 24 * 3600);
					forcastList.add(forcastInfo);

				}
			} catch (Exception e) {
				// One catch covers the whole loop, so a bad field in any day drops that day and
				// all later days.
				Logging.e(e.toString());
			}
		}
		if (forcastList == null || forcastList.size() == 0) {
			return null;
		}
		resp = smartForcast(context, areaId, "index");
		if (resp.isSuccess()) {
			JSONObject jsonRoot = (JSONObject) resp.getObj();
			// A successful reply with an empty body returns null here and discards the forecasts
			// built above.
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			try {
				// Without an "i" array the forecasts are returned without life indexes.
				if(!jsonRoot.has("i")) return forcastList;
				JSONArray jsonLifeIndexList = jsonRoot.getJSONArray("i");
				Forcast forcastInfo = forcastList.get(0);
				for (int i = 0; i < jsonLifeIndexList.length(); i++) {
					JSONObject jsonLifeObj = jsonLifeIndexList.getJSONObject(i);
					// "i1" holds the index code matched below, and "i4" holds the text that is
					// stored.
					String name = jsonLifeObj.getString("i1");
					String details = jsonLifeObj.getString("i4");
					if (name.equals("co")) {
						forcastInfo.setmSsdValue(details);
					}
					;// 舒适度指数
					if (name.equals("ct")) {
						forcastInfo.setmCyValue(details);
					}
					;// 穿衣指数
					if (name.equals("uv")) {
						forcastInfo.setmUVValue(details);
					}
					;// 紫外线指数
					if (name.equals("xc")) {
						forcastInfo.setmXcValue(details);
					}
					;// 洗车指数
					if (name.equals("yd")) {
						forcastInfo.setmYdValue(details);
					}
					;// 运动指数
				}
			} catch (Exception e) {
				Logging.e(e.toString());
			}
		}

		return forcastList;
	}

	/**
	 * Returns one CurrentConditions per hourly "jh" entry. A failed request or a missing "jh"
	 * gives an empty list, and a successful empty body gives null. A parse error partway through
	 * keeps the entries already added.
	 */
	@Override
	public List<CurrentConditions> sync24Hours(Context context,
			String cityServerId) {
		List<CurrentConditions> result = new ArrayList<CurrentConditions>();
		Resp resp = smartForcast(context, cityServerId, "hourfc");
		if (resp.isSuccess()) {

			JSONObject jsonRoot = (JSONObject) resp.getObj();
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			try {
				if(!jsonRoot.has("jh")) return result;
			JSONArray jsonForecaseDataArr = jsonRoot.getJSONArray("jh");
			for (int i = 0; i < jsonForecaseDataArr.length(); i++) {
				JSONObject jsonForecastObject = jsonForecaseDataArr
						.getJSONObject(i);
				CurrentConditions currentConditions = new CurrentConditions();
				currentConditions.setmCityServerId(cityServerId);
				String timeStr = jsonForecastObject.getString("jf");
				// parseTime reads the time in the device's zone and gives 0 for an unparsable
				// string.
				long epochDate = parseTime(timeStr);
				currentConditions.setmEpochDate(epochDate);
				currentConditions.setmTemperature(jsonForecastObject
						.getInt("jb"));
				currentConditions
						.setmHumidity(jsonForecastObject.getInt("je"));
				// The hourly reply gives wind as a number that gets " m/s" appended, while the
				// observation uses the windPower table.
				currentConditions.setmWindPower(jsonForecastObject
						.getInt("jd") + " m/s");
				int windDirectionId = (jsonForecastObject.getInt("jc") < windDirection.length) ? jsonForecastObject
						.getInt("jc") : 0;
				currentConditions.setmWindDirection(windDirection[windDirectionId]);

				int weatherId = (jsonForecastObject.getInt("ja") < smartWeatherId.length) ? jsonForecastObject
						.getInt("ja") : 0;
				currentConditions.setmWeatherID(smartWeatherId[weatherId].id);
				currentConditions.setmWeatherName(smartWeatherId[weatherId].name);
				// The hourly reply supplies no precipitation value, so it is set to 0.
				currentConditions.setmPrecipitation(0);
				result.add(currentConditions);
			}

			} catch (Exception e) {
				Logging.e(e.toString());
			}
		}
		return result;
	}

	/**
	 * Makes three requests in order: observe, alarm, air. If the observe request fails, the object
	 * still goes on to get alarm and air data. Any request that succeeds with an empty body makes
	 * the whole method return null.
	 */
	@Override
	public CurrentConditions syncCurrentConditions(Context context,
			String cityServerId) {
		Resp resp = smartForcast(context, cityServerId, "observe");
		CurrentConditions currentConditions = new CurrentConditions();
		if (resp.isSuccess()) {
			JSONObject jsonRoot = (JSONObject) resp.getObj();
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			try {
				// 请求的返回结果
				JSONObject jsonCurrentWeatherObject = jsonRoot.getJSONObject("l");
				currentConditions.setmCityServerId(cityServerId);
				// The timestamp is the device's current time in seconds, not a time from the
				// server.
				currentConditions.setmEpochDate((new Date().getTime()) / 1000);
				currentConditions.setmTemperature(jsonCurrentWeatherObject.getInt("l1"));
				currentConditions.setmHumidity(jsonCurrentWeatherObject.getInt("l2"));
				// Here "l3" is a wind level code that indexes windPower, unlike the m/s value in
				// the hourly reply.
				currentConditions.setmWindPower(windPower[jsonCurrentWeatherObject.getInt("l3")]);
				currentConditions.setmWindDirection(windDirection[jsonCurrentWeatherObject.getInt("l4")]);
				int weatherId = (jsonCurrentWeatherObject.getInt("l5") < smartWeatherId.length) ? jsonCurrentWeatherObject
						.getInt("l5") : 0;
				currentConditions.setmWeatherID(smartWeatherId[weatherId].id);
				currentConditions.setmWeatherName(smartWeatherId[weatherId].name);
				// optInt gives 0 when "l6" is missing, so a missing precipitation value does not
				// abort parsing.
				currentConditions.setmPrecipitation(jsonCurrentWeatherObject
						.optInt("l6"));
			} catch (Exception e) {
				Logging.e(e.toString());
			}
		}
		resp = smartForcast(context, cityServerId, "alarm");
		if (resp.isSuccess()) {
			JSONObject jsonRoot = (JSONObject) resp.getObj();
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			sqliteEscape(jsonRoot.toString());
			// The alarm and air replies are stored as their raw JSON text for later parsing.
			currentConditions.setmAlarmInfo(jsonRoot.toString());
		}

		resp = smartForcast(context, cityServerId, "air");
		if (resp.isSuccess()) {
			JSONObject jsonRoot = (JSONObject) resp.getObj();
			if (jsonRoot == null || "".equals(jsonRoot.toString())) {
				return null;
			}
			sqliteEscape(jsonRoot.toString());
			currentConditions.setmAirInfo(jsonRoot.toString());
		}
		return currentConditions;
	}

	/**
	 * Puts "/" before each of [ ] % & _ ( ), doubles "/" and doubles "'". The slashes are doubled
	 * first so the ones added later are not doubled again: "a_b" becomes "a/_b" and "it's" becomes
	 * "it''s".
	 */
	private String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&","/&");
		String array="_()";
		keyWord = keyWord.replace(String.valueOf(array.charAt(0)), "/"
				+ String.valueOf(array.charAt(0)));
		keyWord = keyWord.replace(String.valueOf(array.charAt(1)), "/"
				+ String.valueOf(array.charAt(1)));
		keyWord = keyWord.replace(String.valueOf(array.charAt(2)), "/"
				+ String.valueOf(array.charAt(2)));
		Log.d("wcorw","keyWord = "+keyWord);

		return keyWord;
	}

	/**
	 * Looks up the provider's id for the app's city id, then builds areaid, type, date and appid
	 * in that fixed order. The HMAC covers that text including the full appid; the sent URL then
	 * carries the six-character appid and the encoded key. If signing throws, the key stays empty
	 * and the request is still sent.
	 */
	private static Resp smartForcast(Context context, String areaId,
			String dateSource) {
		String smartId = WeatherProvider.getInstance(context).getSmartCityID(
				areaId);
		String publicKey = serverUrl(LENOVO_FORECAST_URL) + "?" + "areaid=" + smartId
				+ "&" + "type=" + dateSource + "&" + "date=" + getDate() + "&"
				+ "appid=";

		String key = "";
		try {
			key = getKey(publicKey + SMART_APPID, SMART_PRIVATE_KEY);

		} catch (Exception e) {
			e.printStackTrace();
		}
		publicKey = publicKey + SMART_APPID.substring(0, 6) + "&key=" + key;
		Logging.d(dateSource + " = " + publicKey);
		Resp resp = get(publicKey);
		Logging.d(dateSource + " = " + resp.getObj());
		return resp;
	}

	/**
	 * 请求所用的当前时间，格式 yyyyMMddHHmm
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getDate() {
		// Uses the device's default zone and minute precision, so the signed URL changes every
		// minute.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		return dateFormat.format(new Date());
	}

	/**
	 * Returns epoch seconds, or 0 when the string cannot be parsed.
	 */
	private static long parseTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		Date date;
		long millseconds = 0;
		try {
			date = format.parse(time);
			millseconds = date.getTime();
		} catch (ParseException e) {
			Logging.e(e.toString());
		}
		return millseconds / 1000;
	}

	/**
	 * Takes longitude before latitude, matching the lon-then-lat order of the query.
	 */
	private static Resp smartLocation(String lng, String lat) {
		String publicKey = serverUrl(LENOVO_LOCATION_URL) + "?" + "lon=" + lng + "&" + "lat=" + lat
				+ "&" + "date=" + getDate() + "&" + "appid=";
		String key = "";
		try {
			key = getKey(publicKey + SMART_APPID, SMART_PRIVATE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		publicKey += SMART_APPID.substring(0, 6) + "&key=" + key;

		return get(publicKey);
	}

	/**
	 * Builds a signed observe query by city name in the same way as smartForcast, but on the fixed
	 * city search base.
	 */
	private static Resp smartCity(String city) {
		String publicKey = SMART_CITY_URL + "?" + "city=" + city + "&"
				+ "type=observe" + "&" + "date=" + getDate() + "&" + "appid=";
		String key = "";
		try {
			key = getKey(publicKey + SMART_APPID, SMART_PRIVATE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		publicKey += SMART_APPID.substring(0, 6) + "&key=" + key;

		return get(publicKey);
	}

	/**
	 * Base64 with NO_WRAP keeps the digest on one line, and URL encoding keeps "+", "/" and "="
	 * intact in the query string.
	 */
	private static String getKey(String url, String privateKey)
			throws Exception {
		String bytesBase64 = Base64.encodeToString(
				hmacSHA1Encrypt(url, privateKey), Base64.NO_WRAP);
		return URLEncoder.encode(bytesBase64, ENCODING);
	}

	private static byte[] hmacSHA1Encrypt(String encryptText,
			String encryptKey) throws Exception {
		byte[] rawHmac = null;
		try {

			byte[] data = encryptKey.getBytes(ENCODING);
			// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称

			SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
			// 生成一个指定 Mac 算法 的 Mac 对象

			Mac mac = Mac.getInstance(MAC_NAME);
			// 用给定密钥初始化 Mac 对象

			mac.init(secretKey);

			byte[] text = encryptText.getBytes(ENCODING);
			// 完成 Mac 操作
			rawHmac = mac.doFinal(text);

		} catch (Exception e) {
			Logging.e(e.toString());
			rawHmac = encryptKey.getBytes(ENCODING);
		}
		return rawHmac;
	}

	/**
	 * Wraps one GET in a Resp. A 200 reply is parsed as a JSONObject, or else as a JSONArray; an
	 * object with "Code" counts as an error and supplies Code, Message and Reference. Any other
	 * status becomes the code. Any exception, including a body that is not JSON or an error object
	 * with no Message, gives code "404" and the exception's message.
	 */
	private static Resp get(String uri) {
		Resp resp;
		String result;
		Object result_json;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(uri);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			resp = new Resp();
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字串
				result = EntityUtils.toString(httpResponse.getEntity(), ENCODING);
				// 返回结果为JSONObject || JSONArray
				try {
					// If the body is neither an object nor an array, the JSONArray constructor
					// throws and the outer catch handles it.
					result_json = new JSONObject(result);
				} catch (Exception e) {
					result_json = new JSONArray(result);
				}
				// 请求失败返回的错误信息
				if (result_json instanceof JSONObject
						&& ((JSONObject) result_json).has("Code")) {
					resp.setSuccess(false);
					resp.setCode(((JSONObject) result_json).getString("Code"));
					resp.setMessage(((JSONObject) result_json)
							.getString("Message"));
					resp.setReferenceUrl(((JSONObject) result_json)
							.getString("Reference"));
				} else {
					resp.setSuccess(true);
					resp.setObj(result_json);
				}
			} else {
				resp = new Resp();
				resp.setSuccess(false);
				resp.setCode(String.valueOf(httpResponse.getStatusLine()
						.getStatusCode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = new Resp();
			resp.setSuccess(false);
			resp.setCode("404");
			resp.setMessage(e.getMessage());
		} finally {
			// Each call builds and shuts down its own client, so no connection is reused between
			// requests.
			httpClient.getConnectionManager().shutdown();
		}
		return resp;
	}

	/**
	 * Returns null when no city name is found; otherwise returns the preset cities whose name
	 * matches, and that list can be empty.
	 */
	@Override
	public ArrayList<ServerCity> getLocateInfoByLongLati(Context context,
			double latitude, double longitude) {

		String cityName = getCityNameFromLocal(context, latitude, longitude);
		Logging.d("getLocateInfoByLongLati latitude=" + latitude
				+ " longitude" + longitude);
		Logging.d("getLocateInfoByLongLati area = " + cityName);
		// The cached area can be null or empty when the row has no name yet, so both cases fall
		// through to the geocoder.
		if (cityName == null || "".equals(cityName)) {
			cityName = getCityNameFromServer(context, latitude, longitude);
		}
		ArrayList<ServerCity> result = null;
		if (!"".equals(cityName)) {

			result = new ArrayList<ServerCity>();
			List<PresetCity> presetCitys = CityApi.searchPresetCity(context, cityName);
			for (int i = 0; i < presetCitys.size(); i++) {
				PresetCity presetCity = presetCitys.get(i);
				ServerCity serverCity = new ServerCity();
				serverCity.setmCityServerId(presetCity.getmCityServerId());
				serverCity.setmCityName(presetCity.getmCityName());
				serverCity.setmTimeZone(presetCity.getmTimeZone());
				result.add(serverCity);
			}
		}
		return result;
	}

	private String getCityNameFromLocal(Context context, double latitude, double longitude) {
		String cityName = "";
		String columns[] = new String[] { "_id", "Area" };
		// The coordinates are put into the selection as their double text, so only an exactly
		// equal stored pair matches.
		Cursor cursor = ContentResolverExt.getContentResolverExt(context).query(Habit.LOCATION_CONTENT_URI,
				columns,
				"Latitud=" + latitude + " AND Longitude=" + longitude, null,
				null);
		if (cursor.moveToFirst()) {
			cityName = cursor.getString(cursor.getColumnIndex("Area"));
		}
		cursor.close();
		return cityName;
	}

	/**
	 * Uses the geocoder's locality, or its admin area when there is none, strips a trailing 市 and
	 * caches the result for these coordinates. Only when that yields nothing is the weather
	 * server's geo name used, and that name is not cached.
	 */
	private String getCityNameFromServer(Context context, double latitude, double longitude) {
		String cityName = "";
		try {
			Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
			List<Address> places = geoCoder.getFromLocation(latitude,
					longitude, 1);
			if (places.size() > 0) {
				cityName = places.get(0).getLocality();
				if (cityName == null) {
					cityName = places.get(0).getAdminArea();
				}
				cityName = formatCityName(context, cityName);
				updateHabit(context, String.valueOf(latitude), String.valueOf(longitude), cityName);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logging.e("SmartSource getFromLocation() ", e);
		}
		if (cityName == null || "".equals(cityName)) { // no geocoder answer: the weather server names the city
			Resp resp = smartLocation(String.valueOf(longitude), String.valueOf(latitude));
			JSONObject geo = resp.isSuccess() && resp.getObj() instanceof JSONObject ? ((JSONObject) resp.getObj()).optJSONObject("geo") : null;
			cityName = geo != null ? geo.optString("name") : "";
		}
		return cityName;
	}

	/**
	 * This is an update, not an insert, so it only changes an existing row whose coordinates match
	 * the given strings.
	 */
	private void updateHabit(Context context, String latitude, String longitude, String cityName) {
		ContentValues values = new ContentValues();
		values.put("Area", cityName);
		ContentResolverExt.getContentResolverExt(context).update(
				Habit.LOCATION_CONTENT_URI,
				values,
				"Latitud=? AND Longitude=?",
				new String[] { latitude, longitude });
	}

	/**
	 * "北京市" becomes "北京"; a bare "市" is kept as it is, because stripping would leave nothing. null
	 * is returned unchanged.
	 */
	private String formatCityName(Context context, String location) {
		String cityNameIgnoreChar = "市";
		String format = location;

		if (location != null && location.endsWith(cityNameIgnoreChar)) {
			format = location.substring(0, location.length()
					- cityNameIgnoreChar.length());
			if (format == null || format.length() <= 0) {
				format = location;
			}
		}
		return format;
	}

	/**
	 * Picks the first of 09:00, 12:00 and 19:00 today that is still ahead, or else 09:00 tomorrow;
	 * at 13:30 that gives 19:00. Each refresh time is divided by 1000 before it is compared with
	 * nowTime.
	 */
	@Override
	public long getNextUpdateTime(Context context, String cityServerId) {
		Logging.d("SmartSource getNextUpdateTime() cityServerId = "
				+ cityServerId);
		final long nowTime = DateUtil.getCurrentEpochDate();
		String today = DateUtil.getDate(new Date(), "yyyy-MM-dd");
		long nextTime = 0;
		if (nowTime < DateUtil.getEpochDateFromStr(today + " 09:00 ",
				"yyyy-MM-dd HH:mm") / 1000) {
			nextTime = DateUtil.getEpochDateFromStr(today + " 09:00 ",
					"yyyy-MM-dd HH:mm") / 1000;
		} else if (nowTime < DateUtil.getEpochDateFromStr(today + " 12:00 ",
				"yyyy-MM-dd HH:mm") / 1000) {
			nextTime = DateUtil.getEpochDateFromStr(today + " 12:00 ",
					"yyyy-MM-dd HH:mm") / 1000;
		} else if (nowTime < DateUtil.getEpochDateFromStr(today + " 19:00 ",
				"yyyy-MM-dd HH:mm") / 1000) {
			nextTime = DateUtil.getEpochDateFromStr(today + " 19:00 ",
					"yyyy-MM-dd HH:mm") / 1000;
		} else {
			nextTime = DateUtil.getEpochDateFromStr(today + " 09:00 ",
					"yyyy-MM-dd HH:mm")
					/ 1000
					+ 86400L;
		}
		long offsetSec = 0;
		long imeiNo = 0;
		try {
			// A missing or non-numeric IMEI falls back to the current time in milliseconds, so
			// that device's delay changes on every call.
			imeiNo = Long.parseLong(IMEIUitl.getIMEI(context));
		} catch (Exception exp) {
			Calendar nowCalendar = Calendar.getInstance();
			imeiNo = nowCalendar.getTimeInMillis();
		}
		// spread devices over an hour after the refresh time
		long sanlie = imeiNo % 3600L;
		offsetSec = Math.abs(sanlie);
		nextTime = nextTime + offsetSec;
		return nextTime;
	}

	@Override
	public int getSourceLogo(Context context) {
		// Always returns 0.
		return 0;
	}

	@Override
	public ArrayList<LifeIndex> genLifeIndexList(Context context, Forcast forcast, int type) {
		// Always returns an empty list.
		return new ArrayList<LifeIndex>();
	}

}
