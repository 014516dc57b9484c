/*
 * Relays word-match results to the manager's own matchListener. A failure is reported as onEmpty
 * and its error code is dropped, so the consumer only ever sees onEmpty or onSuccess.
 */
package com.zendalia.search.ad;

import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;

import java.util.ArrayList;

class ForwardMatchListener implements IHjMatchWordsListener {

	final BusinessWordManager manager;

	ForwardMatchListener(BusinessWordManager manager) {
		this.manager = manager;
	}

	@Override
	public void onEmpty() {
		manager.matchListener.onEmpty();
	}

	@Override
	public void onFailure(int errorCode) {
		manager.matchListener.onEmpty();

	}

	@Override
	public void onSuccess(ArrayList<HjSearchKeywordItem> words) {
		manager.matchListener.onSuccess(words);
	}
}
