package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdPackageClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdPackageClickListener(BuinessAreaManager buinessareamanager, HjAdInfo hjadinfo)
    {
        super();
        outer = buinessareamanager;
        info = hjadinfo;
    }
	
	@Override
	public void onClick(View v) {
		outer.downloadApkByApp(info.getPackage_name(), info.getName(), info.getD_url());
	}
}
