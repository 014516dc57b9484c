/*
 * Touch handler tied to one ad record. It records each touch event it receives as a click, with
 * its position, in the owning manager and never consumes the event.
 */
package com.zendalia.search.ad;

import android.view.MotionEvent;
import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdTouchRecordListener implements View.OnTouchListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdTouchRecordListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Coordinates are relative to the touched view and formatted as "(x,y)".
		String touchPos = "(" + event.getX() + "," + event.getY() + ")";
        outer.reportClick(info, touchPos);
		// False lets the view's click listeners still fire.
		return false;

	}
}
