/*
 * Click handler tied to one ad record. On any click it asks the owning manager to download that
 * ad's package by app, passing the package name, display name and download URL.
 */
package com.zendalia.search.ad;

import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdPackageClickListener implements android.view.View.OnClickListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdPackageClickListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }
	
	@Override
	public void onClick(View v) {
		outer.downloadApkByApp(info.getPackage_name(), info.getName(), info.getD_url());
	}
}
