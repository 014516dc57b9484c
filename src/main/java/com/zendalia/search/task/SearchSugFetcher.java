/*
 * Fetches search-engine suggestions synchronously and parses them into HjSearchKeywordItem
 * objects. fetchSuggestions builds the URL from the same per-engine preference template that
 * SearchEngineSugTask uses. It sends a GET through HttpClientWrapper with a user agent taken from
 * default preferences and parses the body according to searchId. Results collect in an instance
 * list, so a second call on the same object returns the earlier items again, followed by the new
 * ones.
 */
package com.zendalia.search.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.net.HttpClientWrapper;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.prefs.FailTimeCounter;
import com.zendalia.search.utils.HashUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSugFetcher {
	//存储默认的UserAgent
    private static String cachedUserAgent = null;
    public static String USER_AGENT_KEY = "http_user_agent";

    private String searchId;
	private Context context;
	private String keyword;
	/**
	 * fetchSuggestions returns this list itself, so the caller and the fetcher hold the same
	 * object.
	 */
	private ArrayList<HjSearchKeywordItem> suggestions = new ArrayList<HjSearchKeywordItem>();// 列表数据

	public SearchSugFetcher(Context context, String keyword, String searchId) {
		this.keyword = keyword;
		this.searchId = searchId;
		this.context = context;
	}

    private String getUserAgent() {
        if (StringUtils.isEmpty(cachedUserAgent)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // "appclient" is used when the preference key has never been set.
            cachedUserAgent = sp.getString(USER_AGENT_KEY, "appclient");
        }
        return cachedUserAgent;
    }
    
	private String buildSuggestUrl() {
		// The same lookup as SearchEngineSugTask: the key is "suggest_url" + searchId, and the
		// single %s is filled with the keyword URL-encoded in the default charset.
		return String.format(context
				.getSharedPreferences(InfoManager.prefFileName, Context.MODE_PRIVATE).getString(
						"suggest_url" + searchId,
						"http://m.baidu.com/su?from=BAIDU_FROM_ID&ie=utf-8&wd=%s"),
				URLEncoder.encode(keyword));
	}

	/**
	 * 获取联想词的核心方法，执行http请求
	 */
	public ArrayList<HjSearchKeywordItem> fetchSuggestions() {
		String url = buildSuggestUrl();
		Logger2.info("HjSearchEngineSugTask",url);
		Logger2.info("HjSearchEngineSugTask","keyword:" + keyword + "--mSearchID " + searchId + "--url :" + url);
		HttpGet get = new HttpGet(url);
		HttpClientWrapper wrapper = new HttpClientWrapper(context, getUserAgent());
		try {
			HttpResponse response = wrapper.execute(get);
			// Only a 200 status is parsed. A null response or any other status returns the list
			// unchanged and does not count as a failure.
			if (response != null && response.getStatusLine() != null
					&& response.getStatusLine().getStatusCode() == 200) {
				String result = HashUtils.readEntity(response.getEntity());
				Logger2.debug("HjSearchEngineSugTask",result);
				// searchId "1" and "-1" expect JSON wrapped in other text. The body is cut from
				// the first '{' to the last '}', and each string in array "s" becomes an item. A
				// body with no braces makes substring throw, and the outer catch counts that as a
				// failure.
				if (searchId.equals("1") || searchId.equals("-1")){
					String jsonresult = result.substring(result.indexOf("{"),	result.lastIndexOf("}") + 1);
					JSONObject srcjson;
					try {
						srcjson = new JSONObject(jsonresult);
						JSONArray msrcs = srcjson.getJSONArray("s");
						for (int i = 0; i < msrcs.length(); i++) {
							HjSearchKeywordItem hisidItem = new HjSearchKeywordItem(msrcs.getString(i), searchId);
							suggestions.add(hisidItem);
						}
						Logger2.info("HjSearchEngineSugTask",suggestions.toString());
					} catch (JSONException e) {
						// A JSON error stops parsing but keeps the items already added, and unlike
						// other exceptions it does not increment FailTimeCounter.
						e.printStackTrace();
					}
				}else if (searchId.equals("2")) {
					// searchId "2" expects plain JSON whose array "r" holds objects, and the "w"
					// field of each object becomes an item.
					JSONObject baiduJson;
					try {
						baiduJson = new JSONObject((result));
						JSONArray baiduArray = baiduJson.getJSONArray("r");// 建议词json 数组
						for (int i = 0; i < baiduArray.length(); i++) {
							JSONObject baiduSugItem = new JSONObject(
									baiduArray.getString(i));
							String word = baiduSugItem.getString("w");
							HjSearchKeywordItem hisidItem = new HjSearchKeywordItem(word, searchId);
							suggestions.add(hisidItem);
						}
						Logger2.info("HjSearchEngineSugTask",suggestions.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(searchId.equals("3")){
					// searchId "3" is parsed like "1", trimmed to the outermost braces with array
					// "s" read, but logs nothing afterwards. Any other searchId leaves the list
					// empty.
					String jsonresult = result.substring(
							result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					JSONObject srcjson;
					try {
						srcjson = new JSONObject(jsonresult);
						JSONArray msrcs = srcjson.getJSONArray("s");
						for (int i = 0; i < msrcs.length(); i++) {
							HjSearchKeywordItem hisidItem = new HjSearchKeywordItem(msrcs.getString(i), searchId);
							suggestions.add(hisidItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			// Every exception other than a JSON one, including network errors and the substring
			// failure, increments the stored fail count before the list gathered so far is
			// returned.
			new FailTimeCounter(context).incrementFailTime();
			e.printStackTrace();
		} finally {
			// The wrapper is closed on success, on a non-200 status and after a caught exception
			// alike.
			wrapper.close();
		}
		return suggestions;
	}
}
