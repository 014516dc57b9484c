/*
 * Refreshes search topics for a caller's listener in two stages. It first starts a local read so
 * that cached topics appear at once, then, when the network is up and checkNeedDoUpdate allows,
 * asks the server for the current topic version. A known version that differs from the saved one
 * triggers a download of the topic JSON, which goes at the same time to TopicRichWriter for
 * caching and to TopicRichReader for parsing; an unchanged version only reloads the local cache.
 * The listener can therefore be called more than once, and because each reader start cancels the
 * previous reader, an unfinished earlier read first reports null.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.search2.util.TopicTool;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public final class TopicRichTool extends TopicTool {

    protected TopicRichTool() {
        super();
    }

    private static final String URL_TOPICS_RECOMMEND_MARKET = "https://api.launcher.example/launcher/topic";

    private static final String URL_TOPICS_RECOMMEND_PRELOAD = "https://api.launcher.example/launcher/topic2";

    private static final String VERSION = "version";

    public static void checkServerTopicRichVersion(final Context context, final OnTopicDataLoadListener loadListener) {

        // The listener is required because every path ends in a reader task that reports to it.
        if (loadListener == null) throw new IllegalArgumentException("OnTopicDataLoadListener can not null");

        //first  get local before http request
        updateTopicRichRecommend(context, loadListener, true, -1, true, false);

        // Without network, or when checkNeedDoUpdate declines, only the local load started above
        // reaches the listener.
        if (isNetworkReady(context) && checkNeedDoUpdate(context, false)) {
            LogUtil.log("checkServerTopicVersion>>> start http request");
            HttpUtil.get(ServerAddress.of("https://api.launcher.example/launcher/version"), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // The response can arrive after the activity is gone, and nothing further is
                    // loaded in that case.
                    if (isActivityFinished(context)) {
                        LogUtil.log("activity finished");
                        return;
                    }
                    LogUtil.log("checkServerTopicVersion>>> http request onSuccess");
                    if (response == null) return;
                    int version = -1;
                    boolean usePreload = true;
                    // Non-preload builds prefer market.version and fall back to the top-level
                    // version when it is missing. For {"version":5,"market":{"version":7}} a
                    // non-preload build takes 7 and the market topic url, while a preload build,
                    // or a response without market, takes 5 and the preload url.
                    if (!IS_APK_PRELOAD) {
                        JSONObject json = response.optJSONObject("market");
                        version = json == null ? -1 : json.optInt(VERSION, -1);
                        usePreload = version == -1;
                    }
                    if (usePreload) {
                        version = response.optInt(VERSION, -1);
                    }
                    int lastVersion = RichUtil.getTopicLastVersion(context);
                    // A missing version (-1) counts as unchanged, so a response without a version
                    // never forces a download.
                    boolean different = version != -1 && version != lastVersion;
                    // The check time is recorded only when nothing changed; after a successful
                    // download the writer saves the new version instead.
                    if (!different) RichUtil.saveTopicCheckedNow(context);
                    LogUtil.log("checkServerTopicVersion>>> remote version compare with local saved version is diff?>>>" + different);
                    // forceLoadLocal is the inverse of different: an unchanged version reloads the
                    // cache, a changed one fetches new topics, and serverReturn is true either
                    // way.
                    updateTopicRichRecommend(context, loadListener, !different, version, usePreload, true);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    // A failed version request leaves the listener with only the earlier local
                    // result.
                    LogUtil.log("checkServerTopicVersion>>> http request onFailure");
                }
            });
        } else {
            LogUtil.log("checkServerTopicVersion>>> network not ready or no need do update");
        }
    }

    private static void updateTopicRichRecommend(final Context context, final OnTopicDataLoadListener loadListener, final boolean forceLoadLocal, final int newVersion,
                                       final boolean usePreloadTopicUrl, final boolean serverReturn) {
        if (isActivityFinished(context)) {
            LogUtil.log("updateTopicRichRecommend activity finished");
            return;
        }
        // Without network it falls back to the cache even when a download was wanted.
        if (forceLoadLocal || !isNetworkReady(context)) {
            LogUtil.log("updateTopicRecommend>>> network not ready or forceLoadLocal= >>>" + forceLoadLocal);
            TopicRichReader.startTask(context, true, serverReturn, loadListener);
        } else {
            LogUtil.log("updateTopicRecommend>>> start http request >>> usePreloadTopicUrl ? " + usePreloadTopicUrl);
            HttpUtil.get(ServerAddress.of(usePreloadTopicUrl ? URL_TOPICS_RECOMMEND_PRELOAD : URL_TOPICS_RECOMMEND_MARKET), null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int httpStatusCode, Header[] headers, String response) {
                    if (isActivityFinished(context)) {
                        LogUtil.log("updateTopicRichRecommend activity finished");
                        return;
                    }
                    LogUtil.log("updateTopicRecommend>>> http request onSuccess");
                    // skip empty (204) and server error (500) responses
                    if (httpStatusCode == HttpURLConnection.HTTP_NO_CONTENT || httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) return;
                    // The writer caches the body and records newVersion while the reader parses
                    // the same body in parallel; the reader does not wait for the write.
                    TopicRichWriter.startTask(context, newVersion, response);
                    TopicRichReader.startTask(context, false, serverReturn, loadListener, response);
                }

                @Override
                public void onFailure(int httpStatusCode, Header[] headers, String responseString, Throwable e) {
                    super.onFailure(httpStatusCode, headers, responseString, e);
                    // Failure only logs, so the listener keeps whatever the earlier local read
                    // gave it.
                    LogUtil.log("updateTopicRecommend>>> http request onFailure");
                }
            });
        }
    }

}
