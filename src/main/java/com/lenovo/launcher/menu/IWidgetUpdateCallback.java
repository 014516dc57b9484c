/*
 * Callback that receives an updated list of widget entries as plain objects.
 */
package com.lenovo.launcher.menu;

import java.util.ArrayList;

public interface IWidgetUpdateCallback {

	public void updateWidgetList(ArrayList<Object> wlist);
	
}
