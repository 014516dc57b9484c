/*
 * Loads topic beans on a background thread and hands the list to a load listener on the main
 * thread. The beans come either from the cached topics file, falling back to the bundled asset of
 * the same name, or from JSON text passed as the first parameter. At most one reader is tracked in
 * the static sTopicReader: startTask cancels the previous one before starting a new task on the
 * parallel executor, and both completion callbacks release the slot. The listener receives the
 * topics on success and null on cancellation, in both cases with the inverse of the serverReturn
 * flag as its second argument.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.BeautyHacker;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicLoader;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TopicRichReader extends AsyncTask<String, Void, List<TopicBean>> {

    private static TopicRichReader sTopicReader;

    private Context mContext;
    private boolean mFromLocalFile;
    private boolean mServerReturn;
    private boolean mFilterExisted;
    private TopicTool.OnTopicDataLoadListener listener;

    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topics.json";

    static void startTask(Context context, boolean fromLocalFile, boolean serverReturn, TopicTool.OnTopicDataLoadListener listener, String... params) {
        // Cancelling first lets a later request replace an earlier read; the cancelled task
        // reports null to its listener through onCancelled.
        cancelTask();
        LogUtil.log("create new read task execute");
        sTopicReader = new TopicRichReader(context, fromLocalFile, serverReturn, listener);
        AsyncTaskCompat.executeParallel(sTopicReader, params);
    }

    public static void cancelTask() {
        if (sTopicReader != null) {
            LogUtil.log("reader not null, cancel it");
            sTopicReader.cancel(true);
            // Cleared at once so the cancelled task's onCancelled, which checks identity, cannot
            // clear a replacement started right after.
            sTopicReader = null;
        }
    }

    public TopicRichReader(Context context, boolean fromLocalFile, boolean serverReturn, TopicTool.OnTopicDataLoadListener listener) {
        mContext = context;
        mFromLocalFile = fromLocalFile;
        mServerReturn = serverReturn;
        this.listener = listener;
        // Installed items are filtered unless a listener is given that declines filtering.
        mFilterExisted = listener == null || listener.needFilterInstalledItem();
    }

    @Override
    protected List<TopicBean> doInBackground(String... params) {
        if (isCancelled()) {
            LogUtil.log("topic reader task cancelled");
            return null;
        }
        LogUtil.log("topic reader mFromLocalFile>>>>" + mFromLocalFile);
        // When not reading locally, params[0] must hold the JSON text; TopicRichTool passes the
        // HTTP response body here.
        return mFromLocalFile ? getLocalFile(mContext) : createTopics(mContext, params[0], mFilterExisted);
    }

    @Override
    protected void onPostExecute(List<TopicBean> topics) {
        super.onPostExecute(topics);
        sTopicReader = null;
        if (listener != null) listener.onSuccess(topics, !mServerReturn);
        LogUtil.log("topic reader post result size: " + (topics != null ? topics.size() : 0));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The identity check keeps a newer task started by startTask from being forgotten.
        if (sTopicReader == this) sTopicReader = null;
        // The listener still hears back, with null topics, so it can stop waiting.
        if (listener != null) listener.onSuccess(null, !mServerReturn);
        LogUtil.log("topic reader on cancelled");
    }

    private List<TopicBean> getLocalFile(Context context) {
        LogUtil.log("getLocalFile");
        List<TopicBean> topics = new ArrayList<>(4);
        String content = null;
        LogUtil.log("first, check files if had server file cache");
        File file = context.getFileStreamPath(SEARCH_TOPICS_JSON_FILE_NAME);
        LogUtil.log("1. check local file>>>" + file);
        // The cache lives in the app's private files directory, where TopicRichWriter stores it
        // under the same name.
        if (!file.isDirectory() && file.exists() && file.canRead()) {
            try {
                content = TopicUtil.readContentFromStream(context.openFileInput(file.getName()));
                LogUtil.log("1. found in local file");
            } catch (FileNotFoundException e) {
                // If the cache vanished between the checks and the open, topics are marked for a
                // forced update on a later check.
                RichUtil.setForceUpdateTopics(context);
                LogUtil.log("1. " + file + ">>>>FileNotFound");
            }
        } else {
            LogUtil.log("1. no local file cache found");
        }

        LogUtil.log("2. check assets file if had");
        // The bundled asset is the fallback when the cache is absent, unreadable or empty.
        if (TextUtils.isEmpty(content)) {
            LogUtil.log("2. check assets file");
            AssetManager assets = context.getAssets();
            try {
                content = TopicUtil.readContentFromStream(assets.open(SEARCH_TOPICS_JSON_FILE_NAME));
                LogUtil.log("2. found in assets file");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("2. read exception in assets file");
            }
        }

        LogUtil.log("3. final, check content");
        // If neither source had content, the empty list is returned rather than null.
        if (!TextUtils.isEmpty(content)) {
            topics = createTopics(context, content, mFilterExisted);
        } else {
            LogUtil.log("3. " + file + ">>>>asset file invalid");
        }

        return topics;
    }

    private List<TopicBean> createTopics(Context context, String contentFromJsonFile, boolean filterExisted) {
        // Server-driven loads pass the text through BeautyHacker.injectBeautyData, keeping the
        // original when the result is empty. This also applies to the local path when serverReturn
        // is set.
        if (mServerReturn) {
            LogUtil.log("4.injectBeautyData");
            String json = BeautyHacker.injectBeautyData(contentFromJsonFile);
            if (!TextUtils.isEmpty(json)) contentFromJsonFile = json;
        }
        return TopicLoader.createTopicsFromJsonFile(context, contentFromJsonFile, filterExisted);
    }

}
