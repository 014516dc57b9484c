/*
 * Click handler tied to one ad record. It picks the manager action from the ad's d_type, using the
 * download URL and package data of that record.
 */
package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdTypeClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdTypeClickListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }
	
	@Override
	public void onClick(View v) {
		// Value 1 downloads from d_url, 2 downloads by app and 3 opens the app. Any other value
		// does nothing.
		switch(info.getD_type()){
		case 1:
			outer.downloadApk(info.getD_url());
			break;
		case 2:
			outer.downloadApkByApp(info.getPackage_name(), info.getName(), info.getD_url());
			break;
		case 3:
			outer.openApp(info.getPackage_name(), info.getD_url());
		default:
			break;
		}
		
	}
}
