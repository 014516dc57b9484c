/*
 * Turns a typed keyword into a search URL and can fetch that page. buildSearchUrl first cuts the
 * keyword to 30 characters and resolves a search-engine id, either from a hot keyword or by
 * segment matching in matchSeId. If no id is found it falls back to the channel value from
 * HashUtils. It then saves history, fills a URL template read from preferences and sends search
 * reports. fetchSearchResult calls buildSearchUrl, so each fetch also saves history and reports.
 * It then performs a GET with browser-like headers over a connection manager that it shuts down
 * when done.
 */
package com.zendalia.search.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendalia.common.Logger2;
import com.zendalia.common.StringUtils;
import com.zendalia.search.common.CompatSslSocketFactory;
import com.zendalia.search.common.PrefKeys;
import com.zendalia.search.bean.HjHotKeyword;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.process.HotKeywordsProcessor;
import com.zendalia.search.process.SearchHistory;
import com.zendalia.search.utils.HashUtils;
import com.zendalia.search.utils.HjKeyWordsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchManager {
    /**
     * Replaced on every getInstance call, so every method uses the context passed by the most
     * recent caller.
     */
    private static Context appContext;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SearchManager instance;

    private SearchManager() {
    }

    /**
     * Must be called before any other method, because they all read appContext, which this call
     * sets.
     */
    public static SearchManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Tries keyword substrings from the longest allowed length down to 2 and returns the first
     * se_id found. For "abcd" with a maximum of 3, it looks up "abc" and "bcd". If that fails it
     * tries "ab", "bc" and "cd", and after that the channel value. Keywords shorter than 2
     * characters skip lookup.
     */
    private String matchSeId(String key_word) {
        int key_word_len = key_word.length();
        if (key_word_len < 2) {
            return HashUtils.getChannel2(appContext);
        }
        HjKeyWordsUtils keyWordsUtils = new HjKeyWordsUtils();
        int my_query_max_len = InfoManager.getInstance(appContext)
                .getAdsQueryMaxLen();
        // If the configured maximum is below 2, the loop never runs and the channel value is
        // returned.
        for (int query_max_len = my_query_max_len; query_max_len >= 2; query_max_len--) {
            List<String> querySegments = new ArrayList<String>();
            // Start positions run from 0 to length minus segment length. For length 4 and segment
            // length 2, that is 0, 1 and 2.
            for (int n = 0; n < key_word_len - 1; n++) {
                if (n + query_max_len > key_word_len) {
                    break;
                }
                String querySegment = key_word.substring(n, n + query_max_len);
                querySegments.add(querySegment);
            }
            int segNum = querySegments.size();
            // A segment length longer than the keyword yields no segments and is skipped.
            if (segNum >= 1) {
                String[] lines = new String[segNum];
                for (int n = 0; n < segNum; n++) {
                    lines[n] = querySegments.get(n);
                    Logger2.debug("HjSearchManager",
                            "Search Key: " + lines[n]);
                }
                // All segments of one length go to a single lookup.
                String result = keyWordsUtils.getKeyWordSearchID(appContext, lines);
                Logger2.debug("HjSearchManager", "Search Matching Resault: " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("list");
                    // Only the first list entry is used. An empty list makes opt return null, so
                    // the next call throws and the catch moves on to shorter segments.
                    JSONObject jobj = (JSONObject) jsonArray.opt(0);
                    return jobj.getString("se_id");
                } catch (Exception e) {
                    // 未匹配到，继续尝试更短的分段
                }
            }
        }
        return HashUtils.getChannel2(appContext);
    }

    /**
     * Accepts exactly "0", "1", "2" or "3". The caller rules out null first.
     */
    private boolean isValidSourceType(String type) {
        if (type.equals("0") || type.equals("1")
                || type.equals("2") || type.equals("3")) {
            return true;
        }
        return false;
    }

    public String buildSearchUrl(String key_word, String se_id, HjSearchFrom searchFrom, int sug_ord) {
        // A null or empty keyword becomes "", which is still saved and reported.
        String ret_word = "";
        if (!StringUtils.isEmpty(key_word)) {
            ret_word = key_word;
            // Cuts the keyword to its first 30 UTF-16 characters. For example, a 45-character
            // keyword keeps characters 0 to 29.
            if (ret_word.length() > 30) {
                ret_word = ret_word.substring(0, 30);
            }
        }

        Logger2.debug("HjSearchManager", "Search From : " + searchFrom);
        // 如果se_id不是指定的值就重新获取
        if (se_id == null || !isValidSourceType(se_id)) {
            // "0" means "resolve below". Any unknown id, or null, is reset to it.
            se_id = "0";
        }

        if (se_id.equals("0")) {
            // searchFrom must be non-null whenever the id resolves to "0".
            if (searchFrom.equals(HjSearchFrom.hj_hotkeywords)) {
                if (HotKeywordsProcessor.hotKeywords != null && !HotKeywordsProcessor.hotKeywords.isEmpty()) {
                    // Compares the word exactly with every hot keyword. With duplicates the last
                    // match wins. With no match the id stays "0".
                    for (HjHotKeyword item : HotKeywordsProcessor.hotKeywords) {
                        if (item.getWord().equals(ret_word)) {
                            se_id = item.getSe_id();
                        }
                    }
                }
            } else {
                // 广告模式为0时每次查询都进行一次匹配
                if (InfoManager.getInstance(appContext).getPlan().equals("0")) {
                    se_id = matchSeId(ret_word);
                } else {
                    se_id = HashUtils.getChannel2(appContext);
                }

            }
        }
        // Any path still at "0", such as a hot keyword that did not match, falls back to the
        // channel value.
        if (se_id.equals("0")) {
            se_id = HashUtils.getChannel2(appContext);
        }
        // Templates are stored per engine under "search_url" plus the id, for example
        // "search_url2".
        SharedPreferences prefs = appContext.getSharedPreferences(
                InfoManager.prefFileName, Context.MODE_PRIVATE);

        // History is saved with the final word and id before the URL is built, even if a later
        // fetch fails.
        SearchHistory.saveKeyword(appContext, ret_word, se_id);
        String defaultUrl = prefs.getString("search_url" + se_id,
                "https://m.baidu.com/s?from=YOUR_FROM_ID&word=%s");

        // If encoding throws, the template itself is returned without the word filled in.
        String searchUrl = defaultUrl;
        try {
            // Form encoding turns a space into "+", so "a b" becomes "a+b".
            String encodedWord = URLEncoder.encode(ret_word, "UTF-8");
            searchUrl = String.format(defaultUrl, encodedWord);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger2.debug("HjSearchManager",
                "IS Report:" + InfoManager.getInstance(appContext).isSupportGetAds() + " "
                        + BuinessAreaManager.getInstance().isActive() + " "
                        + BuinessAreaManager.getInstance().canShowAd());

        // Reports are sent on every URL build, including each one made by fetchSearchResult.
        InfoGatheringManager.getInstance(appContext).sendSearchReport(ret_word, searchFrom, se_id, sug_ord);

        InfoGatheringManager.getInstance(appContext).recordSugResult(ret_word, searchFrom);

        Logger2.debug("HjSearchManager", "Url: " + searchUrl + " : " +
                BuinessAreaManager.getInstance().isActive());
        return searchUrl;
    }

    /**
     * Returns the body for status 200, gunzipped when its Content-Encoding is gzip and as is
     * otherwise. For any other status, or on any exception, it returns null.
     */
    public String fetchSearchResult(String key_word, String se_id, HjSearchFrom searchFrom, int sug_ord) {
        String preResult = null;
        // Declared outside the try so that finally can shut it down.
        ThreadSafeClientConnManager cm = null;
        // Building the URL already saves history and sends reports before any network call.
        String search_url = buildSearchUrl(key_word, se_id, searchFrom, sug_ord);
        HttpGet get = new HttpGet(search_url);
        try {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(appContext);
            // The User-Agent comes from default shared preferences and falls back to "demoapp".
            get.addHeader("User-Agent",
                    preferences.getString(PrefKeys.USER_AGENT, "demoapp"));
            get.addHeader("X-Requested-With","com.android.browser");
            get.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            get.addHeader("Accept-Language", "zh-CN, en-US");
            get.addHeader("Accept-Encoding", "gzip,deflate");
            get.addHeader("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");

            // Create and initialize HTTP parameters
            BasicHttpParams params = new BasicHttpParams();
            /* 连接超时 */
            int ConnectionTimeOut = 3000;
            /* 请求超时 */
            int SoTimeout = 3000;
            // Connect and read timeouts are both 3000 ms, so a stalled request ends in an
            // exception and the method returns null.
            HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
            HttpConnectionParams.setSoTimeout(params, SoTimeout);

            SSLContext sc;
            sc = SSLContext.getInstance("TLS");
            // Passing null for all three arguments uses the platform's default key managers, trust
            // managers and random source.
            sc.init(null, null, null);

            SSLSocketFactory sf = new CompatSslSocketFactory(sc);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // Maps http to port 80 with plain sockets and https to port 443 through sf.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            // A new manager is made on each call, so no connections are shared between calls.
            cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

            // Network errors and timeouts throw here. They are caught below and the result stays
            // null.
            HttpResponse response = httpClient.execute(get);
            if (response != null) {
                StatusLine statusline = response.getStatusLine();
                if (statusline != null && statusline.getStatusCode() == 200) {
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    String encoding = contentEncoding == null ? "" : contentEncoding.getValue();
                    // Only "gzip", in any case, is decompressed; every other encoding, or none, is
                    // read as is.
                    if (encoding.toLowerCase().equals("gzip")) {
                        preResult = HashUtils.readGzipEntity(response.getEntity());
                    } else {
                        preResult = HashUtils.readEntity(response.getEntity());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cm != null) {
                // Shutting down releases the connections whether or not the request succeeded.
                cm.shutdown();
            }
        }
        return preResult;
    }
}
