package com.lenovo.launcher.search2.topics;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

/**
 * A card of the topic detail pager: it shows one item, and may show a download progress for a
 * package.
 */
public interface ITopicView {
	void updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper);

	void updateSpecialPkg(String pkg, int percent);
}
