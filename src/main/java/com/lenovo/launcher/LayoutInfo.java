package com.lenovo.launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The drag payload when several dock icons are dragged together: the shortcuts in drag order.
 */
public class LayoutInfo extends ItemInfo {
	private final ArrayList<ShortcutInfo> mInfos = new ArrayList<ShortcutInfo>();

	public LayoutInfo(List<ShortcutInfo> infos) {
		if (infos != null) {
			mInfos.addAll(infos);
		}
	}

	public int getCount() {
		return mInfos.size();
	}

	public ShortcutInfo getInfoAt(int index) {
		return mInfos.get(index);
	}
}
