/*
 * Asks the server for an app matching a typed word and reports either that app or nothing to the
 * listener. Each outcome also sets BusinessWordManager.lastSugHit and singleCharMode to the same
 * value: true on a match, false otherwise. The TaskDispatcher passed in is handed to the base
 * class through setCallback.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.log.Logger2;
import com.zendalia.search.net.TaskDispatcher;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.bean.HjAppInfo;
import com.zendalia.search.listener.IHjSugListener;
import com.zendalia.search.task.SugTask;
import com.zendalia.search.utils.HashUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SugAppInfoProcessor extends NetProcessor {
	private Context context;
	private String word;
	private IHjSugListener listener;

	public SugAppInfoProcessor(Context context, IHjSugListener listener,
			String word, TaskDispatcher callback) {
		this.context = context;
		this.word = word;
		this.listener = listener;
		setCallback(callback);
	}

	@Override
	public void onNetworkError() {
		Logger2.info("HjSugAppInfoProcessor", "onNetworkError");
		// A network failure counts as no match, while an HTTP error reaches onFailure with the
		// status code.
		listener.onEmpty();
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result = HashUtils.readEntity(response.getEntity());
		Logger2.info("HjSugAppInfoProcessor", "onDataReceived: " + result);
		JSONObject root;
		try {
			root = new JSONObject(result);
			// Only an empty string in info means no app. An info object yields non-empty text here
			// and takes the else branch.
			if (root.getString("info").equals("")) {
				Logger2.info("HjSugAppInfoProcessor", "mLastSugApp: " + false);
				listener.onEmpty();
				BusinessWordManager.lastSugHit=false;
				BusinessWordManager.singleCharMode=false;
			} else {
				HjAppInfo appInfo = new HjAppInfo();
				JSONObject info = root.getJSONObject("info");
				appInfo.setName(info.getString("name"));
				appInfo.setPackage_name(info.getString("package_name"));
				appInfo.setApp_type(info.getString("app_type"));
				appInfo.setSize(info.getString("size"));
				appInfo.setIcon(info.getString("icon"));
				appInfo.setD_url(info.getString("d_url"));
				appInfo.setM_url(info.getString("m_url"));
				Logger2.debug("HjSugAppInfoProcessor", appInfo.toString());
				listener.onSuccess(appInfo);
				// The flags are set after the listener call, so code inside onSuccess or onEmpty
				// still sees their previous values.
				BusinessWordManager.lastSugHit=true;
				BusinessWordManager.singleCharMode=true;
			}
		} catch (Exception e) {
			listener.onEmpty();
			Logger2.info("HjSugAppInfoProcessor", "onDataReceived: onEmpty");
			BusinessWordManager.lastSugHit=false;
			BusinessWordManager.singleCharMode=false;
			e.printStackTrace();
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new SugTask(context, word);
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		Logger2.info("HjSugAppInfoProcessor", "onErrorReceived");
		listener.onFailure(response.getStatusLine().getStatusCode());
	}

}
