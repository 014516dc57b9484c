/*
 * Handles keyword update results for InfoManager. The settings are applied first; then each
 * keyword is deleted from or added to the local SQLite database. Empty and failed updates are only
 * logged.
 */
package com.zendalia.search.ad;

import android.database.sqlite.SQLiteDatabase;

import com.zendalia.common.Logger2;
import com.zendalia.search.bean.HjUpdateInfo;
import com.zendalia.search.bean.HjUpdateKeyWord;
import com.zendalia.search.db.HjSQLHelper;
import com.zendalia.search.listener.IHjUpdateWordsListener;

import java.util.ArrayList;

class UpdateWordsListener implements IHjUpdateWordsListener {

	final InfoManager infoManager;

	UpdateWordsListener(InfoManager infoManager) {
		this.infoManager = infoManager;
	}

	@Override
	public void onEmpty() {
		Logger2.warn("HjInfoManager", "onEmpty");

	}

	@Override
	public void onFailure(int errorCode) {
		Logger2.warn("HjInfoManager", "onFailure");
	}

	@Override
	public void onSuccess(HjUpdateInfo updateInfo) {
		InfoManager.callApplyUpdateInfo(infoManager, updateInfo);
		ArrayList<HjUpdateKeyWord> list = updateInfo.getList();
		SQLiteDatabase db = null;
		// The database is opened even when the list is empty and is closed once all words are
		// handled.
		db = new HjSQLHelper(infoManager.context).getWritableDatabase();

		if (list != null && list.size() > 0) {
			for (HjUpdateKeyWord word : list) {

				// The lock is taken per word, so other code locking the shared HjKeyWordsUtils
				// cannot interleave with a single add or delete.
				synchronized (infoManager.keyWordsUtils) {
					// An online value of "0" removes the word; any other value, including null,
					// adds it with its engine id and weight.
					if ("0".equals(word.getOnline())) {
						infoManager.keyWordsUtils.deleteKeyWords(infoManager.context, db,
								word.getWord());
					} else {
						infoManager.keyWordsUtils.addKeyWords(infoManager.context, db,
								word.getWord(), word.getSe_id(),
								word.getWeight());
					}
				}
			}
		}

		if (db != null) {
			db.close();
		}

	}
}
