/*
 * Runnable that records an ad display in InfoGatheringManager and then hands the ad to
 * BuinessAreaManager: a nonzero banner or HTML flag counts as a search failure, any other ad as a
 * search success.
 */
package com.zendalia.search.ad;

import com.zendalia.search.bean.HjAdInfo;

class AdShowTask implements Runnable {

	final AreaAdListener adListener;
	final HjAdInfo info;

	AdShowTask(AreaAdListener adListener, HjAdInfo info) {
		this.adListener = adListener;
		this.info = info;
	}

	@Override
	public void run() {
		if (info.getIs_banner() != 0|| info.getIs_html() != 0) {
			InfoGatheringManager.getInstance(adListener.outer.activity).incSearchFailNum();
		}else{
			InfoGatheringManager.getInstance(adListener.outer.activity).incSearchSuccNum();
		}
		BuinessAreaManager.callShowAd(adListener.outer, info);

	}
}
