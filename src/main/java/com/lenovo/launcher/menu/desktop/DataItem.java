/*
 * Holds one menu tile's data: an index, resource ids for title and pictures, on and switch flags,
 * its last bound view, and a click callback that onItemClic forwards to.
 */
package com.lenovo.launcher.menu.desktop;

import android.view.View;
import android.widget.AdapterView;

public class DataItem {
    int index;
    int mTitle;
    int mPicOn;
    int mPicOff;

    boolean isOn;
    boolean isNext;
    int mNextNum;
    View itemView;

    boolean isSwitch;

	int pressIndex;

    OnitemClick click;

	interface OnitemClick{
		void OnItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemClickListener(OnitemClick click){
		this.click=click;
	}
	
	public void onItemClic(AdapterView<?> parent, View view, int position, long id){
		click.OnItemClick(parent,view,position,id);
	}
}
