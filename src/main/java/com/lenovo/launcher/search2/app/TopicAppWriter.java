package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the recommended-apps topic document the server sent to files/search_topic_apps.json and,
 * once written, its version and the check time.
 */
public class TopicAppWriter extends AsyncTask<String, Void, Void> {
	private static final String SEARCH_TOPICS_APP_JSON_FILE_NAME = "search_topic_apps.json";
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private static TopicAppWriter sTopicWriter;
	private Context mContext;
	private int mNewVersion;

	static void startTask(Context context, int newVersion, String... json) {
		cancelTask();
		LogUtil.log("create new app write task execute");
		sTopicWriter = new TopicAppWriter(context, newVersion);
		AsyncTaskCompat.executeParallel(sTopicWriter, json);
	}

	public static void cancelTask() {
		if (sTopicWriter != null) {
			sTopicWriter.cancel(true);
			sTopicWriter = null;
		}
	}

	public TopicAppWriter(Context context, int newVersion) {
		mContext = context;
		mNewVersion = newVersion;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (isCancelled()) {
			return null;
		}
		Context context = mContext;
		String content = params.length > 0 ? params[0] : null;
		if (TextUtils.isEmpty(content)) {
			AppUtil.setForceUpdateTopicsApp(context);
			return null;
		}
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(SEARCH_TOPICS_APP_JSON_FILE_NAME, Context.MODE_PRIVATE);
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
			AppUtil.saveTopicAppLastVersion(context, mNewVersion);
			synchronized (TIME_FORMAT) {
				AppUtil.saveTopicAppLastUpdateTime(context, TIME_FORMAT.format(new Date()));
			}
			LogUtil.log("topic app writer write content success");
		} catch (IOException e) {
			AppUtil.setForceUpdateTopicsApp(context);
			LogUtil.e("TopicAppWriter", "write failed: " + e.getMessage());
		} finally {
			TopicUtil.safeCloseStream(fos);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		sTopicWriter = null;
	}

	@Override
	protected void onCancelled() {
		if (sTopicWriter == this) {
			sTopicWriter = null;
		}
	}
}
