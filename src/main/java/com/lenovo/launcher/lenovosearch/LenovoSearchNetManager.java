/*
 * Talks to a remote app-store service: it registers the device for a client id, keeps that id in
 * default shared preferences, and runs app searches whose results reach a caller's Handler as
 * message what 5. searchAppList is the entry point; without a stored id it calls getHttpClientId,
 * whose success callback saves the id and calls searchAppList again. getClientMsg builds the
 * device profile posted during registration. A shared retryTimes counter limits re-registration
 * after an "AMS-308" failure, and one lazily built AsyncHttpClient carries the search requests.
 */
package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.launcher.R;
import com.lenovo.launcher.networksdk.api.JsonRequest;
import com.lenovo.launcher.networksdk.api.JsonRequestCallback;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LenovoSearchNetManager {
	private static LenovoSearchNetManager sInstance;
	AsyncHttpClient client;
	private Context mAppContext;
	private static final String GET_CLIENT_URL = "http://appstore.example/ams/api/register?v=2";
	private static final String GET_KEY_WORD_URL = "http://appstore.example/search/api/autocomplete";
	
	private static final String GET_SEARCH_URL = "http://appstore.example/ams/3.0/appsearchdata.do";
	
	private static final String GET_SEARCH_HOT_LIST = "http://appstore.example/ams/api/applist";  //hot search list
	private static final String GET_SEARCH_INFO_URL = "http://appstore.example/ams/api/appinfo";

	private static final String CLIENT_ID = "client_id";

	private static final String GET_SEARCH_SUGGEST = "http://packages.example/packages.json";
	/**
	 * Counts re-registrations caused by "AMS-308" failures since the last success or final
	 * failure, and is checked against 3 in onFailue.
	 */
	private int retryTimes = 0;
	
	public LenovoSearchNetManager(Context context){
		mAppContext = context;
		retryTimes = 0;
	}
	/**
	 * Lazily creates the single instance on first call; the context passed on any later call is
	 * ignored.
	 */
	public static LenovoSearchNetManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new LenovoSearchNetManager(context);
		}
		return sInstance;
	}
	/**
	 * Built once on first use with a 30 * 1000 = 30000 ms timeout and then reused for every search
	 * request.
	 */
	public AsyncHttpClient getClient() {
		if (client == null) {
			client = HttpUtil.getAsyncHttpClient();
			client.setTimeout(30 * 1000);
		}
		return client;
	}
	/**
	 * Returns true as soon as any network reported by the connectivity service is CONNECTED, and
	 * false when the service or its list is null or nothing is connected.
	 */
	private boolean isNetworkReady(){
		ConnectivityManager net = (ConnectivityManager)mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (net != null) {
			NetworkInfo info[] = net.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Posts the registration body from getClientMsg when no id is stored or when needGetKeyWord
	 * forces it, and otherwise does nothing. Only a success carrying a non-null JSON object leads
	 * on to searchAppList, so a failed registration sends nothing to the handler.
	 */
	public void getHttpClientId(boolean needGetKeyWord, final String keyWord,
			final Handler handler) {
		String clientid = getClientId();
		if (clientid.equals("") || needGetKeyWord) {
			JsonRequest.getInstance().postClientIdRequest(mAppContext,
					com.zendalia.search.net.ServerAddress.of(GET_CLIENT_URL), getClientMsg(),
					new JsonRequestCallback() {
						
						@Override
						public void onStart(String msg) {
							
						}
						
						@Override
						public void onSucess(JSONObject json, JSONArray resultArray,
								 Header[] headers) {
							if (json != null) {
								try {
									// A missing "clientid" key throws here and the exception is
									// swallowed, so nothing is stored and no search follows.
									String clientId = json.getString("clientid");
									SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
									// commit writes synchronously, so the searchAppList call below
									// reads the new id through getClientId.
									sp.edit().putString(CLIENT_ID, clientId).commit();
									searchAppList(keyWord, handler);
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onFailue(String errMsg,  Header[] headers) {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public HashMap<String, String> getParams() {
							return null;
						}
					});
		}
	}

	/**
	 * Returns the device profile as a JSON string, or null if a put throws JSONException. Screen
	 * size and density come from the display metrics, and the device id is the ANDROID_ID setting.
	 */
	public String getClientMsg() {
		DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
		boolean isPad = mAppContext.getResources().getBoolean(R.bool.is_tablet);
		Configuration config = mAppContext.getResources().getConfiguration();
		Locale locale = config.locale;
		String androidId = Settings.Secure.getString(
				mAppContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		JSONObject object = new JSONObject();
		String clientMsg = null;
		try {
			object.put("deviceManufacturer", Build.MANUFACTURER);
			object.put("deviceBrand", Build.BRAND);
			object.put("deviceModel", Build.MODEL);
			object.put("lang", locale.getLanguage());
			object.put("os", "android");
			object.put("osVersion", android.os.Build.VERSION.RELEASE);
			object.put("sdkVersion", android.os.Build.VERSION.SDK);
			object.put("simoperator1", "");
			object.put("phoneNumber1", "");
			object.put("simoperator2", "");
			object.put("phoneNumber2", "");
			object.put("horizontalResolution", dm.widthPixels);
			object.put("verticalResolution", dm.heightPixels);
			object.put("dpi", dm.densityDpi);
			object.put("deviceIdType", "imie");
			object.put("deviceId", androidId);
			object.put("clientVersion", "1.1");
			object.put("clientVersionCode", "190");
			// The tablet flag from resources picks the package name that is sent: the app's own
			// package on tablets and a fixed launcher name otherwise, both with a -1.1 suffix.
			if (isPad)
				object.put("packageName", mAppContext.getPackageName() + "-1.1");
			else
				object.put("packageName", "com.lenovo.launcher" + "-1.1");
			object.put("st", "");
			object.put("latitude", "");
			object.put("longitude", "");
			object.put("channel", "17403");
			object.put("cpu", "");
			object.put("od", android.os.Build.VERSION.SDK_INT);
			object.put("density", dm.density);
			object.put("fsp", "");
			object.put("nettype", "");
			clientMsg = object.toString();
		} catch (JSONException e) {
		}
		return clientMsg;
	}
	
	/**
	 * An empty string means no id has been registered yet, and callers test for exactly that.
	 */
	public String  getClientId(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAppContext );
		return pref.getString(CLIENT_ID, "");
	}
	
	/**
	 * Does nothing and sends no message when no network is connected.
	 */
	public void searchAppList(final String keyWord,
			final Handler handler) {
		boolean isNetworkOk = isNetworkReady();
		if(isNetworkOk){
	    String clientid = getClientId();
		if (clientid.equals("")) {
				getHttpClientId(true, keyWord, handler);
		} else {
				// encode the keyword so it cannot alter the query string
				String encodedKeyWord = keyWord;
				// If encoding fails the raw keyword is used, and a null keyword stays null and
				// appears as "null" in the URL. For example, "a b" is encoded as "a+b".
				try {
					if (keyWord != null) {
						encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
				}
				String searchUrl = com.zendalia.search.net.ServerAddress.of(GET_SEARCH_URL)+ "?clientid=" + getClientId()+"&c=3"+"&k=" + encodedKeyWord;
				// A pending request for the same URL is cancelled first, so repeating a query
				// restarts it instead of running two at once.
				if (JsonRequest.getInstance().queryRequest(searchUrl)) {
					JsonRequest.getInstance().cancelRequest(searchUrl);
				}

				JsonRequest.getInstance().getRequest(searchUrl, new JsonRequestCallback() {
					@Override
					public void onStart(String msg) {
						
					}
					
					@Override
					public void onSucess(JSONObject json, JSONArray resultArray, Header[] headers) {
						boolean isToken = false;
						try {
							if (json != null) {
								JSONArray dataList = json.getJSONArray("datalist");
								int length = dataList.length();
								// length is never negative, so any response that holds a
								// "datalist" array is forwarded, even an empty one.
								if (length >= 0) {
									Message msg = handler.obtainMessage(5);
								    msg.obj = dataList;
								    handler.sendMessage(msg);
                                    isToken = true;
									// A successful search resets the count so that a later
									// AMS-308 error again gets up to three retries.
									retryTimes = 0;
								}
							}
						} catch (Exception e) {
							Log.e("LenovoSearchNetManager", "Exception ~~~ " + e.toString());
						}
						// Null JSON, a missing "datalist" key and any exception all end here, so
						// the handler still gets an empty array.
						if (!isToken) {
							Message msg = handler.obtainMessage(5);
							msg.obj = new JSONArray();
							handler.sendMessage(msg);
						}
				}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						// errorCode 308: request a new clientId and retry
						if(errMsg.contains("AMS-308") && retryTimes < 3){
							getHttpClientId(true, keyWord, handler);
							retryTimes ++;
						} else {
							retryTimes = 0;
							Message msg = handler.obtainMessage(5);
						    msg.obj = new JSONArray();
						    handler.sendMessage(msg);
						}
					}

					@Override
					public void onFinish() {
						
					}

					@Override
					public HashMap<String, String> getParams() {
						return null;
					}
				}, getClient());
					
		}
		}
	}
}
