package com.lenovo.launcher;

/**
 * The tag of a built-in entry of the widget list (such as "other widgets"); it places no widget
 * of its own.
 */
public class SpecialItemInfo extends ItemInfo {
	public SpecialItemInfo() {
		spanX = 1;
		spanY = 1;
	}
}
