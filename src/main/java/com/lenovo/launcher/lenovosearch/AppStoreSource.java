package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.launcher.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Apps in the app store that match the query, through LenovoSearchNetManager (its reply is
 * message 5 with the "datalist" array). A row opens the app's store page.
 */
public class AppStoreSource extends ResourceSource {

    public static final String NAME = "appstore";

    private static final int MSG_SEARCH_RESULT = 5;
    private static final long WAIT_MS = 8000;

    private HandlerThread mReplyThread;

    public AppStoreSource(Context context) {
        super(context, NAME, R.string.search_corpus_appstore, R.drawable.search_app_icon);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private synchronized Handler replyHandler(final JSONArray[] box, final CountDownLatch done) {
        if (mReplyThread == null) {
            mReplyThread = new HandlerThread("AppStoreSearch");
            mReplyThread.start();
        }
        return new Handler(mReplyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEARCH_RESULT && msg.obj instanceof JSONArray) {
                    box[0] = (JSONArray) msg.obj;
                    done.countDown();
                }
            }
        };
    }

    @Override
    public SuggestionCursor getSuggestions(String query, int queryLimit) {
        ListSuggestionCursor result = new ListSuggestionCursor(query);
        String q = query.trim();
        // The manager sends nothing while offline, so there is nothing to wait for.
        if (q.length() == 0 || !isOnline()) {
            return result;
        }
        JSONArray[] box = new JSONArray[1];
        CountDownLatch done = new CountDownLatch(1);
        final Handler reply = replyHandler(box, done);
        final String keyword = q;
        // The manager's request layer makes its handlers on the calling thread, so it is called
        // from the main thread; the answer comes to the reply thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LenovoSearchNetManager.getInstance(mContext.getApplicationContext())
                        .searchAppList(keyword, reply);
            }
        });
        try {
            done.await(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JSONArray list = box[0];
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.length() && result.getCount() < queryLimit; i++) {
            JSONObject app = list.optJSONObject(i);
            if (app == null) {
                continue;
            }
            String name = first(app, "name", "appName", "title");
            String pkg = first(app, "packageName", "package_name", "pkgname");
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pkg)) {
                continue;
            }
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.add(new SuggestionData(NAME, name, first(app, "shortDesc", "size", "version"), null,
                    open, false));
        }
        return result;
    }

    /** The first of the keys that the item has a non-empty text for. */
    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, null);
            if (!TextUtils.isEmpty(v) && !"null".equals(v)) {
                return v;
            }
        }
        return null;
    }
}
