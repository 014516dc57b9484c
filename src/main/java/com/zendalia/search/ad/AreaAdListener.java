/*
 * Receives the results of an ad request for the owning manager. An empty or failed result counts
 * as a search failure. On success the ad is shown only if the manager allows it, and the show work
 * runs on the activity's UI thread.
 */
package com.zendalia.search.ad;

import com.zendalia.common.Logger2;
import com.zendalia.search.bean.HjAdInfo;
import com.zendalia.search.listener.IHjAdListener;

class AreaAdListener implements IHjAdListener 
{
	final BuinessAreaManager outer;

    AreaAdListener(BuinessAreaManager manager)
    {
        super();
        outer = manager;
    }
	
	@Override
	public void onEmpty() {
		Logger2.debug("HjBuinessAreaManager","onEmpty");
		InfoGatheringManager.getInstance(outer.activity).incSearchFailNum();
	}

	@Override
	public void onFailure(int errorCode) {
		Logger2.debug("HjBuinessAreaManager","onFailure");
		InfoGatheringManager.getInstance(outer.activity).incSearchFailNum();
        // Only errorCode 1 also clears the shown areas. Other codes are just counted.
        if (errorCode == 1)
            outer.clearAreas();
	}

	@Override
	public void onSuccess(final HjAdInfo hjAdInfo) {
		Logger2.debug("HjBuinessAreaManager","onSuccess");
		//广告显示条件下才会显示广告
		if(outer.canShowAd()){
			//向UI线程发出广告展现请求
			outer.activity.runOnUiThread(new AdShowTask(this, hjAdInfo));
		}
	}
}
