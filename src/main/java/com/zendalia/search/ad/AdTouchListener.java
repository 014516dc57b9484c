/*
 * Touch handler tied to one ad record. For each touch event it receives, it reports a click with
 * the touch position to the owning manager, then leaves the event unconsumed.
 */
package com.zendalia.search.ad;

import android.view.MotionEvent;
import android.view.View;

import com.zendalia.search.bean.HjAdInfo;

class AdTouchListener implements  android.view.View.OnTouchListener 
{
	final BuinessAreaManager outer;
	final HjAdInfo info;

    AdTouchListener(BuinessAreaManager manager, HjAdInfo info)
    {
        super();
        outer = manager;
        this.info = info;
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Builds the position from view-relative float coordinates, for example a touch at 12.5
		// and 40 gives "(12.5,40.0)".
		String touchPos = "(" + event.getX() + "," + event.getY() + ")";
        outer.reportClick(info, touchPos);
        // Returning false means the event is not consumed, so the view's own click handling still
        // runs after the report.
        return false;
	}
}
