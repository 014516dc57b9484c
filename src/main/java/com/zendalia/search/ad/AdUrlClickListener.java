package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdUrlClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdUrlClickListener(BuinessAreaManager buinessareamanager, HjAdInfo hjadinfo)
    {
        super();
        outer = buinessareamanager;
        info = hjadinfo;
    }
	
	@Override
	public void onClick(View v) {
		outer.openUrl(info.getC_url());
		
		outer.reportAfterClick(info);
	}
}
