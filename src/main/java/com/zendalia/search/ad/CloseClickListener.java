/*
 * Close-button handler tied to one ad record. It clears the ad areas, resets the session, reports
 * the close and then sets the manager's static adDisplayed flag.
 */
package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.common.Logger2;
import com.zendalia.search.bean.HjAdInfo;

class CloseClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    CloseClickListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }
	
	@Override
	public void onClick(View v) {
		// The logged value is the negation of the show-after-close setting.
		Logger2.debug("HjBuinessAreaManager","close_btn :" + !InfoManager.getInstance(outer.activity).isShowAdAfterClose());
		outer.clearAreas();
		outer.resetSession();
		outer.reportClose(info);
		
		// Set last, after the close report. The field is static, so the value is seen through
		// every manager reference.
		BuinessAreaManager.adDisplayed = true;
	}
}
