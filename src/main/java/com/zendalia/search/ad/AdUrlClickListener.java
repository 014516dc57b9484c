/*
 * Click handler tied to one ad record. It opens the ad's c_url through the owning manager and then
 * sends the after-click report.
 */
package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdUrlClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdUrlClickListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }
	
	@Override
	public void onClick(View v) {
		outer.openUrl(info.getC_url());
		
		// The report is sent only after openUrl returns.
		outer.reportAfterClick(info);
	}
}
