package com.lenovo.launcher.activeicon;

import android.view.View;

/**
 * Click callback implemented by active icons such as CalendarIcon.
 */
public interface ActiveIconOnClickListener {
	/**
     * Called when a view has been clicked.
     * 
     * @param v The view that was clicked.
     */
    void onClick(View v);
}
