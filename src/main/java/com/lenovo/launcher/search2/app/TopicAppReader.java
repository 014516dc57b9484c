/*
 * Builds topic beans on a background thread and hands them to an OnTopicDataLoadListener. A task
 * either reads the cached app-topic JSON file, falling back to a bundled asset, or parses a JSON
 * string passed as its first parameter. startTask keeps at most one task in the static
 * sTopicReader by cancelling the older one. Both onPostExecute and onCancelled report through
 * listener.onSuccess, the latter with a null list.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicLoader;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TopicAppReader extends AsyncTask<String, Void, List<TopicBean>> {
    private static final String SEARCH_TOPICS_APP_JSON_FILE_NAME = "search_topic_apps.json";
    private TopicTool.OnTopicDataLoadListener listener;
    private Context mContext;
    private boolean mFilterExisted;
    private boolean mFromLocalFile;
    private boolean mServerReturn;
    /**
     * Latest task started through startTask, cleared when that task finishes or is cancelled.
     */
    private static TopicAppReader sTopicReader;

    static void startTask(Context context, final boolean fromLocalFile, final boolean serverReturn, final TopicTool.OnTopicDataLoadListener listener, final String... params) {
        if (sTopicReader != null) {
            LogUtil.log("reader not null, cancel it");
            // cancel(true) also interrupts the running background work, and the old task later
            // reports null to its own listener from onCancelled.
            sTopicReader.cancel(true);
            sTopicReader = null;
        }
        LogUtil.log("create new read task execute");
        sTopicReader = new TopicAppReader(context, fromLocalFile, serverReturn, listener);
        AsyncTaskCompat.executeParallel(sTopicReader, params);
    }

    public TopicAppReader(final Context context, final boolean fromLocalFile, final boolean serverReturn, final TopicTool.OnTopicDataLoadListener listener) {
        this.mContext = context;
        this.mFromLocalFile = fromLocalFile;
        this.mServerReturn = serverReturn;
        this.listener = listener;
        // without a listener installed items are filtered
        this.mFilterExisted = listener == null || listener.needFilterInstalledItem();
    }

    @Override
    protected List<TopicBean> doInBackground(final String... params) {
        final List<TopicBean> beans;
        // A task cancelled before it starts skips reading and returns null.
        if (this.isCancelled()) {
            LogUtil.log("topic reader task cancelled");
            beans = null;
        } else {
            LogUtil.log("topic reader mFromLocalFile>>>>" + this.mFromLocalFile);
            // params[0] is read only on the remote path; local callers pass an empty array, which
            // is never indexed.
            beans = this.mFromLocalFile ? this.getLocalFile(this.mContext) : TopicLoader.createTopicsFromJsonFile(this.mContext, params[0], this.mFilterExisted);
        }
        return beans;
    }

    @Override
    protected void onPostExecute(final List<TopicBean> beans) {
        super.onPostExecute(beans);
        sTopicReader = null;
        if (this.listener != null) {
            // fromCache is the inverse of serverReturn, so a read triggered by a server response
            // is reported as fresh.
            this.listener.onSuccess(beans, !this.mServerReturn);
        }
        LogUtil.log("topic reader post result size: " + ((beans != null) ? beans.size() : 0));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The identity check stops an old cancelled task from clearing the reference to its
        // replacement, since onCancelled runs after startTask has assigned the new task.
        if (sTopicReader == this) sTopicReader = null;
        if (this.listener != null) {
            this.listener.onSuccess(null, !this.mServerReturn);
        }
        LogUtil.log("topic reader on cancelled");
    }

    private List<TopicBean> getLocalFile(final Context context) {
        LogUtil.log("getLocalFile");
        // An empty list, not null, is returned when neither the cached file nor the asset gives
        // content.
        List<TopicBean> beans = new ArrayList<TopicBean>(2);
        String content = null;
        LogUtil.log("first, check files if had server file cache");
        File file = context.getFileStreamPath(SEARCH_TOPICS_APP_JSON_FILE_NAME);
        LogUtil.log("1. check local file>>>" + file);
        // The cache is read only when it is an existing, readable regular file.
        if (!file.isDirectory() && file.exists() && file.canRead()) {
            try {
                content = TopicUtil.readContentFromStream(context.openFileInput(file.getName()));
                LogUtil.log("1. found in local file");
            } catch (FileNotFoundException e) {
                // A cache file that cannot be opened after passing the check flags the app topics
                // for a forced update.
                AppUtil.setForceUpdateTopicsApp(context);
                LogUtil.log("1. " + file + ">>>>FileNotFound");
            }
        } else {
            LogUtil.log("1. no local file cache found");
        }

        LogUtil.log("2. check assets file if had");
        // The bundled asset is used when the cache was missing, unreadable or empty.
        if (TextUtils.isEmpty(content)) {
            LogUtil.log("2. check assets file");
            AssetManager am = context.getAssets();
            try {
                content = TopicUtil.readContentFromStream(am.open(SEARCH_TOPICS_APP_JSON_FILE_NAME));
                LogUtil.log("2. found in assets file");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("2. read exception in assets file");
            }
        }

        LogUtil.log("3. final, check content");
        if (!TextUtils.isEmpty(content)) {
            beans = TopicLoader.createTopicsFromJsonFile(context, content, this.mFilterExisted);
        } else {
            LogUtil.log("3. " + file + ">>>>asset file invalid");
        }
        return beans;
    }
}
