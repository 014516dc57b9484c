package com.zendalia.search.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.ad.InfoManager;

/**
 * 信息采集
 * 
 */

public class PayloadCodec {

	/**
	 * Defaults here are sent as they are when a lookup fails: rssi -100, networkType -1,
	 * networkSubType 999, cellId 0.
	 */
	private Context context = null;
	// 引擎源渠道号
	private String appId = "YOUR_APP_ID";
	// 渠道号
	private String channelId = "YOUR_CHANNEL_ID";
	// 操作系统版本号
	private String osVersion = "";
	// SDK版本号
	private String sdkVersion = "1.1.14";
	// Imei号
	private String imei = "";
	// 设备品牌
	private String device = "";
	// 手机型号
	private String model;
	// 设备制造商名称
	private String manufacturer;
	// cuid
	private String cuid = "";
	// 手机Mac地址
	private String macAddress = "";
	// 信号强度
	private int rssi = -100;
	// 手机的横向需要纵向
	private String orientation = "";
	// 屏幕密度
	private float density = 0;
	// 屏幕宽度
	private int screenWidth = 0;
	// 屏幕高度
	private int screenHeight = 0;
	// 网络类型 -1未定义 其他：ConnectivityManager 的网络类型
	private int networkType = -1;
	// 详细的网络类型
	private int networkSubType = 999;
	// 运营商编号
	private String operatorId = "";
	// 基站ID
	private int cellId = 0;
	// 方案标识
	private String plan = "-1";

	private static PayloadCodec instance = null;

	/**
	 * The Context from the first call is kept for the life of the instance, and init runs only
	 * then; later calls ignore their argument.
	 */
	public static synchronized PayloadCodec getInstance(Context context) {
		if (instance == null) {
			instance = new PayloadCodec(context);
		}
		return instance;
	}

	public String getCuid() {
		return this.cuid;
	}

	/**
	 * Refreshes width, height and density from the activity's default display and returns the
	 * density boxed.
	 */
	private Float updateScreenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.density = metrics.density;
		return Float.valueOf(this.density);
	}

	/**
	 * Each byte becomes two hex digits, zero-padded, each followed by the separator, including the
	 * last. Example: {0x0A, 0xFF} with ":" and upper case gives "0A:FF:".
	 */
	private static String bytesToHex(byte[] bytes, String separator, boolean upperCase) {
		StringBuilder builder = new StringBuilder();
		int i = bytes.length;
		for (int j = 0;; j++) {
			if (j >= i)
				return builder.toString();
			int k = bytes[j];
			String str = Integer.toHexString(k & 0xFF);
			if (upperCase)
				str = str.toUpperCase();
			if (str.length() != 1)
				builder.append(str).append(separator);
			else
				builder.append("0").append(str).append(separator);
		}
	}

	/**
	 * Returns 32 hex characters, since the separator is empty.
	 */
	private String md5Hex(byte[] bytes, boolean upperCase) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(bytes);
			return bytesToHex(digest.digest(), "",
					upperCase);
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			throw new RuntimeException(localNoSuchAlgorithmException);
		}
	}

	private static boolean hasPermission(Context context,
			String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Never returns null; an unset ID gives "".
	 */
	public static String getAndroidId(Context context) {
		String str = Settings.Secure.getString(
				context.getContentResolver(), "android_id");
		if (!StringUtils.isEmpty(str))
			return str;
		return "";
	}

	/**
	 * Does nothing without WRITE_SETTINGS; a failed write is only logged.
	 */
	private void saveSystemSetting(String name, String value) {
		if (hasPermission(this.context, "android.permission.WRITE_SETTINGS"))
			try {
				Settings.System.putString(this.context.getContentResolver(),
						name, value);
				return;
			} catch (Exception localException) {
				Logger2.error("CommonInfoProducer",
						"Settings.System.getString or putString failed"
								+ localException);
			}
	}

	/**
	 * Runs once, from the constructor. IMEI, MAC, network type and the rest are a snapshot; only
	 * the screen metrics and plan are re-read later.
	 */
	private synchronized void init() {
		osVersion = android.os.Build.VERSION.RELEASE;
		if (StringUtils.isEmpty(osVersion)) {
			osVersion = "0.0";
		} else {
			osVersion = osVersion.replace("_", "-");
		}
		// getImei also fills operatorId and cellId, and getMacAddress fills rssi, so these calls
		// must come before those fields are sent.
		imei = getImei();
		if (StringUtils.isEmpty(imei)) {
			imei = "0";
		}
		macAddress = getMacAddress();
		if (StringUtils.isEmpty(macAddress)) {
			macAddress = "NUL";
		} else {
			macAddress = macAddress.replace("_", "-");
		}
		// 设备型号
		model = android.os.Build.MODEL;
		// Underscores are turned into hyphens so that "_" in device only separates manufacturer
		// from model.
		if (StringUtils.isEmpty(model))
			model = "NUL";
		else
			model = model.replace("_", "-");
		// 设备厂商名称
		manufacturer = android.os.Build.MANUFACTURER;
		if (StringUtils.isEmpty(manufacturer))
			manufacturer = "NUL";
		else
			manufacturer = manufacturer.replace("_", "-");
		this.device = (this.manufacturer + "_" + this.model);
		SharedPreferences localSharedPreferences = this.context
				.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		String cuidStr = localSharedPreferences
				.getString("hj_cuid_cache", "");

		// The preferences cache wins. createCuid runs only when it is empty, and its result is
		// committed at once so later starts reuse it.
		if (!StringUtils.isEmpty(cuidStr)) {
			cuid = cuidStr;
		} else {
			cuid = createCuid();
			android.content.SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString("hj_cuid_cache", cuid);
			localEditor.commit();
		}
		// 引擎源渠道号
		if (StringUtils.isEmpty(appId))
			appId = "0000";
		// 设置方向
		orientation = (this.orientation + this.context.getResources()
				.getConfiguration().orientation);
		// 获取网络状态
		networkType = getNetworkType();
	}

	/**
	 * A null subscriber ID, one shorter than 5 characters, or a cell location that is not a
	 * GsmCellLocation throws here. The catch keeps any device ID already read.
	 */
	private String getImei() {
		String id = null;
		try {
			TelephonyManager localTelephonyManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (localTelephonyManager != null) {
				id = localTelephonyManager.getDeviceId();
				operatorId = localTelephonyManager.getSubscriberId().substring(
						0, 5);
				GsmCellLocation localGsmCellLocation = (GsmCellLocation) localTelephonyManager
						.getCellLocation();
				cellId = localGsmCellLocation.getCid();
			}
		} catch (Exception localException) {
			Logger2.error("CommonInfoProducer", "Read IMEI failed"
					+ localException);
		}
		// IDs containing ':' are dropped. The result is never null.
		String str = filterInvalidId(id);
		if (StringUtils.isEmpty(str))
			return "";
		return str;
	}

	/**
	 * If UTF-8 is unsupported, the raw string is returned.
	 */
	private String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException localException) {
			localException.printStackTrace();
		}
		return value;
	}

	/**
	 * Lines are joined without newlines, then Base64-decoded and decrypted. This must stay the
	 * inverse of writeCuidToSdcard with the same two cipher arguments. A missing, blank or
	 * undecodable file gives "".
	 */
	private static String readCuidFromSdcard() {
		String str1 = "";
		File localFile = new File(Environment.getExternalStorageDirectory(),
				"zendalia/.cuid");
		try {
			FileReader localFileReader = new FileReader(localFile);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader);
			StringBuilder localStringBuilder = new StringBuilder();
			while (true) {
				String str2 = localBufferedReader.readLine();
				if (str2 == null) {
					localBufferedReader.close();
					String str3 = localStringBuilder.toString();
					boolean bool1 = StringUtils.isEmpty(str3.trim());
					if (bool1)
						return str1;
					byte[] arrayOfByte1 = Cipher.decrypt("PLACEHOLDER_KEY!",
							"PLACEHOLDER_KEY!",
							Base642.decode(str3.toString().getBytes()));
					str1 = new String(arrayOfByte1);
					return str1;
				}
				localStringBuilder.append(str2);
			}
		} catch (FileNotFoundException localFileNotFoundException) {
			Logger2.info("CommonInfoProducer", "No sdcard backup found!");
		} catch (IOException localIOException) {
			Logger2.error("CommonInfoProducer", "Read sdcard backup fail!\r\n"
					+ localIOException);
		} catch (Exception localException) {
			Logger2.error("CommonInfoProducer", "Decode sdcard backup fail!\r\n"
					+ localException);
		}
		return str1;
	}

	/**
	 * If encryption fails, encryptChannel returns the plain value, which is still URL-encoded.
	 */
	private String encryptAndEncode(String value) {
		String str = null;
		try {
			value = encryptChannel(value);
			str = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException localException) {
			str = value;
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取 mac 地址
	 */
	private String getMacAddress() {
		String str = "";
		try {
			WifiManager localWifiManager = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
			// With no connection info, rssi stays -100 and "" is returned.
			if (localWifiInfo == null) {
				return str;
			}
			rssi = localWifiInfo.getRssi();
			str = localWifiInfo.getMacAddress();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * Null passes through unchanged.
	 */
	private String filterInvalidId(String id) {
		if ((id != null) && (id.contains(":")))
			id = "";
		return id;
	}

	/**
	 * 获取网络类型
	 */
	private int getNetworkType() {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager localTelephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();
		int i = -1;
		// With no active network, the result is -1 and networkSubType keeps its default 999.
		if (localNetworkInfo == null)
			return i;
		if (localTelephonyManager != null)
			try {
				networkSubType = localTelephonyManager.getNetworkType();
			} catch (Exception localException1) {
				// 读取失败时保留默认值
			}
		i = localNetworkInfo.getType();
		return i;
	}

	/**
	 * Empty values are never written. The file is overwritten, not appended, and its parent
	 * directory is created first.
	 */
	private static void writeCuidToSdcard(String id) {
		if (!StringUtils.isEmpty(id)) {
			File localFile = new File(Environment.getExternalStorageDirectory(),
					"zendalia/.cuid");
			try {
				new File(localFile.getParent()).mkdirs();
				FileWriter localFileWriter = new FileWriter(localFile, false);
				byte[] arrayOfByte = Cipher.encrypt("PLACEHOLDER_KEY!",
						"PLACEHOLDER_KEY!", id.getBytes());
				String str = Base642.encode(arrayOfByte, "utf-8");
				Logger2.info("CommonInfoProducer", ">>> Write encoded ：\r\n" + str);
				localFileWriter.write(str);
				localFileWriter.flush();
				localFileWriter.close();
			} catch (IOException localIOException) {
				Logger2.error("CommonInfoProducer", "Write sdcard backup fail!\r\n"
						+ localIOException);
			} catch (Exception localException) {
				Logger2.error("CommonInfoProducer", "Encode sdcard backup fail!\r\n"
						+ localException);
			}
		}
	}

	/**
	 * Every parameter starts with "&", so url must already carry a query string. app_id and plan
	 * are appended without URL encoding. plan is re-read on each call.
	 */
	public String appendCommonParams(String url) {
		StringBuffer localStringBuffer2 = new StringBuffer();
		localStringBuffer2.append("&cuid=");
		localStringBuffer2.append(urlEncode(cuid));
		localStringBuffer2.append("&svr=");
		localStringBuffer2.append(urlEncode(this.sdkVersion));
		localStringBuffer2.append("&os_vr=");
		localStringBuffer2.append(urlEncode(osVersion));
		localStringBuffer2.append("&device=");
		localStringBuffer2.append(urlEncode(this.device));
		localStringBuffer2.append("&app_id=");
		localStringBuffer2.append(this.appId);
		localStringBuffer2.append("&channel_id=");
		localStringBuffer2.append(urlEncode(this.channelId));
		localStringBuffer2.append("&se_id=");
		localStringBuffer2.append(HashUtils.getChannel2(context));
		localStringBuffer2.append("&engine=");
		if (HashUtils.isDefaultChannel()) {
			localStringBuffer2.append("1");
		} else {
			localStringBuffer2.append("2");
		}
		plan = InfoManager.getInstance(context).getPlan();
		localStringBuffer2.append("&plan=").append(plan).append("&sdk=1");
		return url + localStringBuffer2.toString();
	}

	/**
	 * Screen metrics are refreshed from the given activity on every call; all other values come
	 * from init. w_mac is appended without URL encoding.
	 */
	public String appendDeviceParams(String url, Activity activity) {
		density = updateScreenMetrics(activity).floatValue();
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("&manu=").append(urlEncode(manufacturer))
				.append("&model=").append(urlEncode(model)).append("&ort=")
				.append(urlEncode(orientation)).append("&density=")
				.append(density).append("&witdh=").append(screenWidth)
				.append("&height=").append(screenHeight).append("&net_type=")
				.append(networkType).append("&net_stype=")
				.append(networkSubType).append("&w_mac=").append(macAddress)
				.append("&w_rssi=").append(rssi).append("&op_id=")
				.append(urlEncode(operatorId)).append("&ce_id=").append(cellId);
		return url + localStringBuffer.toString();
	}

	/**
	 * Same parameters as appendCommonParams, except se_id comes from the caller and is appended
	 * without encoding.
	 */
	public String appendCommonParamsWithSeId(String url, String seId) {
		StringBuffer localStringBuffer1 = new StringBuffer();
		localStringBuffer1.append("&cuid=");
		localStringBuffer1.append(urlEncode(cuid));
		localStringBuffer1.append("&svr=");
		localStringBuffer1.append(urlEncode(this.sdkVersion));
		localStringBuffer1.append("&os_vr=");
		localStringBuffer1.append(urlEncode(osVersion));
		localStringBuffer1.append("&device=");
		localStringBuffer1.append(urlEncode(this.device));
		localStringBuffer1.append("&app_id=");
		localStringBuffer1.append(this.appId);
		localStringBuffer1.append("&channel_id=");
		localStringBuffer1.append(urlEncode(this.channelId));
		localStringBuffer1.append("&se_id=");
		localStringBuffer1.append(seId);
		localStringBuffer1.append("&engine=");
		if (HashUtils.isDefaultChannel()) {
			localStringBuffer1.append("1");
		} else {
			localStringBuffer1.append("2");
		}
		plan = InfoManager.getInstance(context).getPlan();
		localStringBuffer1.append("&plan=").append(plan).append("&sdk=1");
		return url + localStringBuffer1.toString();
	}

	/**
	 * CUID 生成策略 - 先读系统设置，再读 SD 卡备份，都没有时用 IMEI+AndroidID+随机UUID 组合 MD5 生成
	 */
	public String createCuid() {
		Logger2.info("CommonInfoProducer", "**** createCuid ****");
		String result = null;
		String backup = "";
		String uuid = null;
		String imeiId = getImei();
		String androidId = getAndroidId(context);
		Logger2.info("CommonInfoProducer", "imei " + imeiId);
		Logger2.info("CommonInfoProducer", "android id = " + androidId);
		try {
			result = Settings.System.getString(context.getContentResolver(), "com.zendalia.stub.cuid.20140311.v1");
			Logger2.info("CommonInfoProducer", "<<< Try to get CUID from sys : " + result);
		} catch (Exception localException) {
			Logger2.error("CommonInfoProducer", "Settings.System.getString or putString failed" + localException);
		}
		// A value found in system settings is copied to the sdcard file, so both stores keep the
		// same ID.
		if (!StringUtils.isEmpty(result)) {
			writeCuidToSdcard(result);
		} else {
			// The sdcard copy is used only when system settings gave nothing, and it is written
			// back to settings.
			backup = readCuidFromSdcard();
			if (!StringUtils.isEmpty(backup)) {
				Logger2.info("CommonInfoProducer", "<<< Get CUID from ext : " + backup);
				result = backup;
				saveSystemSetting("com.zendalia.stub.cuid.20140311.v1", result);
			}
			if (StringUtils.isEmpty(result)) {
				// The random UUID keeps the ID distinct even when IMEI and Android ID are both
				// empty.
				uuid = UUID.randomUUID().toString();
				Logger2.info("CommonInfoProducer", "uuid: " + uuid);
				String str = imeiId + androidId + uuid;
				// 32 upper-case hex characters, stored in both places so the next lookup finds it.
				result = md5Hex(str.getBytes(), true);
				Logger2.info("CommonInfoProducer", "CUID-generated: " + result);
				saveSystemSetting("com.zendalia.stub.cuid.20140311.v1", result);
				writeCuidToSdcard(result);
			}
		}
		return result;
	}

	/**
	 * client_id and device_id are encrypted under cuid; if encryption fails, the plain value is
	 * sent.
	 */
	public String appendClientParams(String url) {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("&client_id=").append(encryptAndEncode(imei))
				.append("&device_id=")
				.append(encryptAndEncode(macAddress));
		return url + localStringBuffer.toString();
	}

	public String encryptChannel(String value) {
		String channel = value;
		try {
			// cuid is the key here, so init must have set it before this runs.
			channel = Cipher.encrypt(cuid, value);
		} catch (Exception localException) {
			Logger2.error("CommonInfoProducer", "encrypt ChannelID error."
					+ localException);
		}
		return channel;
	}

	/**
	 * The SDK's own requests: the url (ending in "?" or carrying a query) plus the common
	 * parameters.
	 */
	public String buildUrl(String url) {
		return appendCommonParams(url);
	}

	/**
	 * An ad request: common, device and client parameters, then "&sign=" the md5 of everything
	 * after the "?" joined with the cuid, so the server can check the query came whole.
	 */
	public String withSignature(String url, Activity activity) {
		String full = appendClientParams(appendDeviceParams(appendCommonParams(url), activity));
		int q = full.indexOf('?');
		String query = q < 0 ? full : full.substring(q + 1);
		return full + "&sign=" + md5Hex((query + cuid).getBytes(), false);
	}

	/**
	 * Makes a built url safe to send: characters a URI may not hold (space, quotes, braces,
	 * non-ASCII, ...) are percent-encoded as UTF-8; everything else, "%" escapes included, stays.
	 */
	public String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length();) {
			int c = url.codePointAt(i);
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(urlEncode(new String(Character.toChars(c))).replace("+", "%20"));
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}

	/** The key the keyword diff's words are encrypted under: this client's cuid. */
	public String getKey() {
		return cuid;
	}

	/**
	 * Construction reads preferences and device services, and may touch system settings and the
	 * sdcard.
	 */
	private PayloadCodec(Context context) {
		this.context = context;
		init();
	}

}
