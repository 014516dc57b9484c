/*
 * Caches downloaded topic JSON on a background thread. The text, after
 * BeautyHacker.injectBeautyData, is written to the private search_topics.json that TopicRichReader
 * reads, and then the version and time of the update are recorded. As with the reader, a static
 * field tracks one writer at a time, and startTask cancels the previous writer before running a
 * new one on the parallel executor.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.BeautyHacker;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicRichWriter extends AsyncTask<String, Void, Void> {

    /**
     * YYYY_MM_DD_HH_MM is a compile-time constant, so this earlier initializer already sees its
     * pattern; one formatter is shared by all writers.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(TopicRichWriter.YYYY_MM_DD_HH_MM);
    private static TopicRichWriter sTopicWriter;
    private Context mContext;
    private int mNewVersion;

    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topics.json";
    private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    static void startTask(Context context, int newTopicVersion, String... params) {
        cancelTask();
        LogUtil.log("create new write task execute");
        sTopicWriter = new TopicRichWriter(context, newTopicVersion);
        AsyncTaskCompat.executeParallel(sTopicWriter, params);
    }

    public static void cancelTask() {
        if (sTopicWriter != null) {
            LogUtil.log("writer not null, cancel it");
            sTopicWriter.cancel(true);
            sTopicWriter = null;
        }
    }

    public TopicRichWriter(Context context, int newTopicVersion) {
        mContext = context;
        mNewVersion = newTopicVersion;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (isCancelled()) {
            LogUtil.log("topic writer task cancelled");
            return null;
        }
        Context context = mContext;
        String json = BeautyHacker.injectBeautyData(params[0]);
        // Falls back to the raw text only when injection returns null; an empty result is kept and
        // is then treated as having no content.
        String content = json == null ? params[0] : json;
        if (!TextUtils.isEmpty(content)) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any earlier cache rather than appending to it.
                fos = context.openFileOutput(SEARCH_TOPICS_JSON_FILE_NAME, Context.MODE_PRIVATE);
                fos.write(content.getBytes());
                fos.flush();
                // The version and time are saved only after the bytes are flushed, so a failed
                // write never records the new version.
                RichUtil.saveTopicLastVersion(context, mNewVersion);
                RichUtil.saveTopicLastUpdateTime(context, TIME_FORMAT.format(new Date(System.currentTimeMillis())));
                LogUtil.log("topic writer write content success");
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write marks topics for a forced update so that a later check downloads
                // them again.
                RichUtil.setForceUpdateTopics(context);
                LogUtil.log("topic writer write content failed");
            } finally {
                TopicUtil.safeCloseStream(fos);
            }
        } else {
            // Having nothing to write also forces an update on a later check.
            RichUtil.setForceUpdateTopics(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        sTopicWriter = null;
        LogUtil.log("topic writer post result");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clears the slot only if no newer writer has taken it.
        if (sTopicWriter == this) sTopicWriter = null;
        LogUtil.log("topic writer on cancelled");
    }

}
