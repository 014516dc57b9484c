package com.lenovo.launcher;

import android.content.pm.ActivityInfo;

/**
 * A shortcut-creating activity picked from the widget list, not placed yet.
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {
	ActivityInfo shortcutActivityInfo;

	public PendingAddShortcutInfo(ActivityInfo activityInfo) {
		shortcutActivityInfo = activityInfo;
	}

	@Override
	public String toString() {
		return "Shortcut: " + shortcutActivityInfo.packageName;
	}
}
