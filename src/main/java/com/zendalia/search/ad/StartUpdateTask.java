/*
 * Periodic job run by InfoManager's scheduler. Until BusinessWordManager's database is ready, it
 * only starts the database init thread. Once the database is ready, it fetches the search config
 * while the plan is still -1. Otherwise it requests keyword updates from the stored cursor, and
 * InfoManager's update listener receives the results.
 */
package com.zendalia.search.ad;

import com.zendalia.common.Logger2;
import com.zendalia.search.process.SearchConfigProcessor;
import com.zendalia.search.process.UpdateWordsProcessor;

class StartUpdateTask implements Runnable {

	final InfoManager infoManager;

	StartUpdateTask(InfoManager infoManager) {
		this.infoManager = infoManager;
	}

	@Override
	public void run() {
		Logger2.debug("HjInfoManager",
				"StartUpdate: "
						+ BusinessWordManager.getInstance(infoManager.context)
								.isDbInited());
		if (BusinessWordManager.getInstance(infoManager.context).isDbInited()) {
			if (infoManager.getPlan().equals("-1")) {
				new SearchConfigProcessor(infoManager.context).execute();
			} else {
				new UpdateWordsProcessor(infoManager.updateListener,
						infoManager.context, infoManager.cursor).execute();
			}
		} else {
			BusinessWordManager.getInstance(infoManager.context)
					.startDbInitThread();
		}
	}
}
