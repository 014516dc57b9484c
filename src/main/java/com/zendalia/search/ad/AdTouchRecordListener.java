package com.zendalia.search.ad;

import android.view.MotionEvent;
import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdTouchRecordListener implements View.OnTouchListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdTouchRecordListener(BuinessAreaManager buinessareamanager, HjAdInfo hjadinfo)
    {
        super();
        outer = buinessareamanager;
        info = hjadinfo;
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		String ts = "(" + event.getX() + "," + event.getY() + ")";
        outer.reportClick(info, ts);
		return false;

	}
}
