/*
 * Handles a local keyword match for one query and engine id. A non-empty result goes to the
 * manager's matchListener; when a suggestion listener exists and the server supports it, app info
 * is also fetched for the query. Empty results, null lists and failures all fall back to
 * requestNetSug.
 */
package com.zendalia.search.ad;

import com.zendalia.common.Logger2;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;
import com.zendalia.search.process.SugAppInfoProcessor;

import java.util.ArrayList;

class WordMatchListener implements IHjMatchWordsListener {

	final BusinessWordManager manager;
	final String query;
	final String seId;

	WordMatchListener(BusinessWordManager manager, String query,
			String seId) {
		this.manager = manager;
		this.query = query;
		this.seId = seId;

	}

	
	@Override
	public void onEmpty() {
		manager.requestNetSug(query, seId);
	}

	@Override
	public void onFailure(int errorCode) {
		manager.requestNetSug(query, seId);

	}

	@Override
	public void onSuccess(ArrayList<HjSearchKeywordItem> words) {
		if (words != null && words.size() != 0) {
			manager.matchListener.onSuccess(words);
			if (manager.sugListener != null&&InfoManager.getInstance(manager.context)
					.isSupportGetApp()) {
				Logger2.verbose("HjBuinessWordManager", "getHjAppInfo :"
						+ query);
				new SugAppInfoProcessor(manager.context, manager.sugListener,
						query, manager.localSource).execute();
			}
		} else {
			manager.requestNetSug(query, seId);
		}
	}
}
