package com.lenovo.launcher.search2.topics;

import com.lenovo.launcher.search2.util.LikeUtil;

/**
 * A view that can like its item; the like key is getLikeName().
 */
public interface ILike extends LikeUtil.OnLikeChangeListener {
	boolean isLikeEnable();

	String getLikeName();
}
