/*
 * Callback for a stats report. On success it stores the report time under
 * InfoGatheringManager.timeKey and zeroes the counters; a failure changes neither, so the counts
 * carry over to the next report.
 */
package com.zendalia.search.ad;

import com.zendalia.search.listener.IHjReportInfoListener;

/*package */class ReportInfoListener extends IHjReportInfoListener {
	final InfoGatheringManager statManager;

	ReportInfoListener(InfoGatheringManager statManager) {
		this.statManager = statManager;
	}

	@Override
	public void onSuccess() {
		
		statManager.prefs.edit()
				.putLong(InfoGatheringManager.timeKey, System.currentTimeMillis())
				.commit();
		statManager.resetCounters();
	}

	@Override
	public void onFailed(String msg) {
		// do nothing

	}

}
