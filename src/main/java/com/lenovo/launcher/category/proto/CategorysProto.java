/*
 * Sends the category service's HTTP requests. Each public method checks the caller's callback,
 * appends an endpoint path to generalUrl, and hands the URL and an adapter callback to JsonRequest
 * as a POST or GET. All requests but appsSearch share one static AsyncHttpClient with a 30-second
 * timeout. Replies come back through CategoryJsonRequestCallback, which passes the JSON reply as a
 * string to onSuccess or the error to onFailure, and supplies the caller's getRequestData map as
 * request parameters. When a check fails locally, the callback gets onFailure(null) and then
 * onFinish, and no request is sent.
 */
package com.lenovo.launcher.category.proto;

import com.lenovo.launcher.category.proto.ConstProtoValue.CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.JsonRequest;
import com.lenovo.launcher.networksdk.api.JsonRequestCallback;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategorysProto {
    private static String TAG = CategorysProto.class.getSimpleName();
    /**
     * Method selectors compared with equals in putRequest; any other string fails the request
     * locally.
     */
    public static String Post = "post";
    public static String Get = "get";
    /**
     * Base URL read from the category.server system property when the class loads. It is public
     * and not final, and each request method concatenates it at call time, so reassigning it
     * changes the URLs of later requests.
     */
    public static String generalUrl = System.getProperty("category.server", "http://desktop.example/desktop");
    private static AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
    static {
        // The 30000 ms timeout is set once on the shared client, so it applies to every request
        // sent through it, including those made by callers of getClinet.
        client.setTimeout(30000);
    }
    public static AsyncHttpClient getClinet() {
        return client;
    }

    private static void innerCategoryCallBackSucess(CategoryHttpRequestCallback c, String msg) {
        if (c != null) {
            c.onSuccess(msg);
        }
    }
    private static void innerCategoryCallBackFaulie(CategoryHttpRequestCallback c, String msg) {
        if (c != null) {
            c.onFailure(msg);
        }
    }

    /**
     * Does not check its argument for null; each caller has already confirmed that the callback is
     * non-null.
     */
    private static void putRequestFailure(CategoryHttpRequestCallback c) {
        c.onFailure(null);
        c.onFinish();
    }

    /**
     * Variant that takes the client explicitly; appsSearch is its only caller and passes null. A
     * null callback means nothing is sent and nothing is reported.
     */
    private static void putRequest(String url, CategoryHttpRequestCallback back, String method,
            AsyncHttpClient cclient) {
        if (back != null) {
            if (method == null) {
                putRequestFailure(back);
            } else if (method.equals(Post)) {
                JsonRequest.getInstance().postRequest(url, new CategoryJsonRequestCallback(back),
                        cclient);
            } else if (method.equals(Get)) {
                JsonRequest.getInstance().getRequest(url, new CategoryJsonRequestCallback(back),
                        cclient);
            } else {
                putRequestFailure(back);
            }
        }
    }
    /**
     * A null or unknown method fails through putRequestFailure; for example "put" matches neither
     * Post nor Get, so the callback receives onFailure(null) and then onFinish.
     */
    private static void putRequest(String url, CategoryHttpRequestCallback back, String method) {
        if (back != null) {
            if (method == null) {
                putRequestFailure(back);
            } else if (method.equals(Post)) {
                JsonRequest.getInstance().postRequest(url, new CategoryJsonRequestCallback(back), client);
            } else if (method.equals(Get)) {
                JsonRequest.getInstance().getRequest(url, new CategoryJsonRequestCallback(back), client);
            } else {
                putRequestFailure(back);
            }
        }
    }
    /**
     * Returns true only for a non-null callback with non-null request data. A null callback
     * returns false without any callback, while missing data also fires the failure callbacks, so
     * callers just skip the request on false.
     */
    private static boolean checkrequetParam(CategoryHttpRequestCallback callback) {
        boolean ck = false;
        if (callback != null) {
            if (callback.getRequestData() == null) {
                putRequestFailure(callback);
            } else {
                ck = true;
            }
        }
        return ck ;
    }
    public static void registerClinetReqest(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String regitsterurl = generalUrl + "/user/register";
            putRequest(regitsterurl, callback, Post);
        }
    }
    public static void registerClinetInfoReqest(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String regitstercinfourl = generalUrl + "/user/reportClientInfo";
            putRequest(regitstercinfourl, callback, Post);
        }
    }

    public static void clinetLogInReqest(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String loginurl = generalUrl + "/user/login";
            putRequest(loginurl, callback, Post);
        }
    }
    public static void clinetLogOutReqest(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String logouturl = generalUrl + "/user/logout";
            putRequest(logouturl, callback, Post);
        }
    }

    public static void clientModifyPassWord(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String changePwdurl = generalUrl + "/user/changePwd";
            putRequest(changePwdurl, callback, Post);
        }
    }
    public static void QueryCategoryNameAndAppsBelong(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String queryCategoryurl = generalUrl + "/default/getClassficationInfo";
            putRequest(queryCategoryurl, callback, Post);
        }
    }
    /**
     * Stricter than checkrequetParam: the data map needs at least two entries, so a map holding a
     * single key fails locally with onFailure(null) and onFinish.
     */
    public static void setCustomCategorys(CategoryHttpRequestCallback callback) {
        if (callback != null) {
            HashMap<String, String> data = callback.getRequestData();
            if (data == null || data.size() < 2) {
                LogUtil.e(TAG, LogUtil.getLineInfo()
                        + "customCategorys param is not incorrect!!!");
                callback.onFailure(null);
                callback.onFinish();
            } else {
                String customCategoryurl = generalUrl + "/customer/setCustomerClassification";
                putRequest(customCategoryurl, callback, Post);
            }
        }
    }
    /**
     * One of the two requests sent as GET rather than POST.
     */
    public static void getCustomCategorys(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String getcustomCategoryurl = generalUrl + "/customer/getCustomerClassification";
            putRequest(getcustomCategoryurl, callback, Get);
        }
    }
    public static void getCategorysFileUrlAndFile(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String categoryfileurl = generalUrl + "/default/getTopHotestAppInfoUrl?";
            putRequest(categoryfileurl, callback, Get);
        }

    }
    public static void appsRecommend(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String categoryrecommendurl = generalUrl + "/advanced/recommend";
            putRequest(categoryrecommendurl, callback, Post);
        }

    }
    public static void appsSearch(CategoryHttpRequestCallback callback) {
        if (checkrequetParam(callback)) {
            String categorysearchurl = generalUrl + "/advanced/search";
            // Passes null as the client instead of the shared static client with its 30-second
            // timeout.
            putRequest(categorysearchurl, callback, Post, null);
        }
    }
    /**
     * Same check and same endpoint as setCustomCategorys.
     */
    public static void setNoRegisterCustomCategorys(CategoryHttpRequestCallback callback) {
        if (callback != null) {
            HashMap<String, String> data = callback.getRequestData();
            if (data == null || data.size() < 2) {
                LogUtil.e(TAG, LogUtil.getLineInfo()
                        + "customCategorys param is not incorrect!!!");
                callback.onFailure(null);
                callback.onFinish();
            } else {
                String customCategoryurl = generalUrl + "/customer/setCustomerClassification";
                putRequest(customCategoryurl, callback, Post);
            }
        }
    }

    /**
     * Adapts JsonRequestCallback to CategoryHttpRequestCallback, holding the caller's callback and
     * checking it for null before each forward.
     */
    private static class CategoryJsonRequestCallback implements JsonRequestCallback {
        private CategoryHttpRequestCallback callback = null;

        public CategoryJsonRequestCallback(CategoryHttpRequestCallback c) {
            callback = c;
        }

        @Override
        public void onStart(String tag) {
        }

        @Override
        public void onSucess(JSONObject json, JSONArray jsonArray, Header[] headers) {
            // Only the JSON object is forwarded, as its toString text; the array and headers are
            // ignored, and a null object means onSuccess is not called at all.
            if (json != null) {
                innerCategoryCallBackSucess(callback, json.toString());
            }
        }

        @Override
        public void onFailue(String errMsg, Header[] headers) {
            if (callback != null) {
                innerCategoryCallBackFaulie(callback, errMsg);
            }
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onFinish();
            }
        }

        /**
         * Supplies the caller's request map as the parameters JsonRequest sends, or null when
         * there is no callback.
         */
        @Override
        public HashMap<String, String> getParams() {
            return callback == null ? null : callback.getRequestData();
        }
    }
}
