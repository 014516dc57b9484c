/*
 * Lists three menu panels, each supplying a layout resource through getLayoutId and holding one
 * cached view that callers set.
 */
package com.lenovo.launcher.menu;

import android.view.View;

import com.lenovo.launcher.R;

public enum MenuOptions {
	ADDTOOLS{

		@Override
		public int getLayoutId() {
			 return R.layout.widget_shortcut_list;
		}
	},MODIFY_WALLPAPER{

		@Override
		public int getLayoutId() {
			return R.layout.menu_list_wallpaper;
		}
	},SWITCH_SCREEN{

		@Override
		public int getLayoutId() {
			 return R.layout.menu_desktop;
		}
	}; 
	private View view;
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public abstract int getLayoutId();
	
	/**
	 * Drops every constant's cached view; otherwise the enum constants keep those views
	 * referenced.
	 */
	public static void clearCache()
	{
		for(MenuOptions option:MenuOptions.values())
		{
			option.setView(null);
		}
	}
}
