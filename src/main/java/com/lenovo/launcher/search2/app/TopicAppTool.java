/*
 * Fetches recommended app topics and delivers them to an OnTopicDataLoadListener.
 * checkServerTopicAppVersion first starts a local read so cached or bundled data shows at once.
 * Then, when the network is up and an update is due, it asks the server for a version, and
 * checkServerParams picks that version and which content endpoint to use. A changed version makes
 * updateTopicAppRecommend download the content, pass it to TopicAppWriter and parse it through
 * TopicAppReader. An unchanged one records the check and reloads local data, so the listener can
 * be called more than once.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.search2.util.TopicTool;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicAppTool extends TopicTool {
    private static final String URL_APPS_RECOMMEND_MARKET = "http://api-content.example/launcher/content";
    /**
     * The second endpoint is chosen when checkServerParams decides on preload content, and the
     * first for market content.
     */
    private static final String URL_APPS_RECOMMEND_PRELOAD = "http://api-content.example/launcher/content2";

    private static final String VERSION_APP = "app_version";

    /**
     * Only static helpers, so no instances are made.
     */
    private TopicAppTool() {
    }

    public static void checkServerTopicAppVersion(final Context context, final OnTopicDataLoadListener loadListener) {
        if (loadListener == null) {
            throw new IllegalArgumentException("OnTopicDataLoadListener can not null");
        }
        // The local read is reported with fromCache true, before any network request.
        updateTopicAppRecommend(context, loadListener, true, -1, true, false);
        if (isNetworkReady(context) && checkNeedDoUpdate(context, true)) {
            LogUtil.log("checkServerTopicVersion>>> start http request");
            HttpUtil.get(ServerAddress.of("http://api-content.example/launcher/version"), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    super.onSuccess(response);
                    LogUtil.log("checkServerTopicVersion>>> http request onSuccess");
                    if (response != null) {
                        final Pair<Integer, Boolean> params = checkServerParams(response);
                        final int version = params.first;
                        final boolean usePreload = params.second;
                        final int lastVersion = AppUtil.getTopicAppLastVersion(context);
                        boolean forceLoadLocal;
                        // For example, a server version 5 against a saved 4 differs and triggers a
                        // download, while a server -1 or a matching version does not.
                        final boolean differs = version != -1 && version != lastVersion;
                        LogUtil.log("checkServerTopicVersion>>> remote version compare with local saved version is diff?>>>" + differs);
                        forceLoadLocal = !differs;
                        // The check is recorded only when no download follows.
                        if (forceLoadLocal) AppUtil.saveTopicAppCheckedNow(context);
                        updateTopicAppRecommend(context, loadListener, forceLoadLocal, version, usePreload, true);
                    }
                }

                @Override
                public void onFailure(final Throwable e, final JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    LogUtil.log("checkServerTopicVersion>>> http request onFailure");
                }
            });
        } else {
            LogUtil.log("checkServerTopicVersion>>> network not ready or no need do update");
        }
    }

    /**
     * Returns the version to compare and whether to use the preload endpoint. The nested market
     * version wins only when present, the device is not on the force-preload list and
     * IS_APK_PRELOAD is false. For example, a response with market app_version 7 and top-level
     * app_version 3 gives (7, false) on such a device and (3, true) on a forced one.
     */
    private static Pair<Integer, Boolean> checkServerParams(final JSONObject response) {
        final JSONObject marketJson = response.optJSONObject("market");
        int marketVersion;
        if (marketJson == null) {
            marketVersion = -1;
        } else {
            marketVersion = marketJson.optInt(VERSION_APP, -1);
        }
        final boolean marketValid = marketVersion != -1;
        final boolean forcePreload = isForcePreload(response);
        final boolean useMarket = marketValid && !forcePreload && !IS_APK_PRELOAD;
        int version;
        if (useMarket) {
            version = marketVersion;
        } else {
            version = response.optInt(VERSION_APP, -1);
        }
        return Pair.create(version, !useMarket);
    }

    /**
     * A device matches when its model equals or contains any non-empty entry, so model X-100
     * matches entry X. Empty entries are skipped.
     */
    private static boolean isForcePreload(final JSONObject response) {
        final JSONArray forcePreloadArr = response.optJSONArray("force_preload");
        if (forcePreloadArr == null || forcePreloadArr.length() == 0) {
            return false;
        }
        final String deviceModel = Build.MODEL;
        for (int count = forcePreloadArr.length(), i = 0; i < count; ++i) {
            final String model = forcePreloadArr.optString(i);
            if (!TextUtils.isEmpty(model) && (TextUtils.equals(deviceModel, model) || deviceModel.contains(model))) {
                return true;
            }
        }
        return false;
    }

    private static void updateTopicAppRecommend(final Context context, final OnTopicDataLoadListener loadListener, final boolean forceLoadLocal, final int newVersion, final boolean usePreloadTopicUrl, final boolean serverReturn) {
        // Offline or forced calls read local data instead, and the empty parameter array passed
        // there is fine because the local read never uses it.
        if (forceLoadLocal || !isNetworkReady(context)) {
            LogUtil.log("updateTopicRecommend>>> network not ready or forceLoadLocal= >>>" + forceLoadLocal);
            TopicAppReader.startTask(context, true, serverReturn, loadListener, new String[0]);
        } else {
            LogUtil.log("updateTopicRecommend>>> start http request >>> usePreloadTopicUrl ? " + usePreloadTopicUrl);
            HttpUtil.get(ServerAddress.of(usePreloadTopicUrl ? URL_APPS_RECOMMEND_PRELOAD : URL_APPS_RECOMMEND_MARKET)
                    , null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    LogUtil.log("updateTopicRecommend>>> http request onSuccess");
                    // A 204 or 500 response is dropped without saving or notifying the listener.
                    if (statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        return;
                    }
                    // The body and its version go to TopicAppWriter, while TopicAppReader parses
                    // the same body for the listener.
                    TopicAppWriter.startTask(context, newVersion, responseBody);
                    TopicAppReader.startTask(context, false, serverReturn, loadListener, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // Failure only logs, and the listener has already had the local read.
                    super.onFailure(statusCode, headers, responseBody, error);
                    LogUtil.log("updateTopicRecommend>>> http request onFailure");
                }
            });
        }
    }
}
