/*
 * Runnable whose only step is to call BusinessWordManager.initDatabase.
 */
package com.zendalia.search.ad;

class WordRefreshTask implements Runnable {

	final BusinessWordManager manager;

	WordRefreshTask(BusinessWordManager manager){
		this.manager = manager;
	}
	@Override
	public void run() {
		manager.initDatabase();
	}
}
