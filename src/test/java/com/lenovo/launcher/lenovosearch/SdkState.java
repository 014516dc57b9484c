package com.lenovo.launcher.lenovosearch;

import com.zendalia.search.ad.InfoManager;

import java.lang.reflect.Field;

/**
 * Each test is a fresh process to the app: the search SDK's and quick search's singletons, which
 * keep the first context they were given, are dropped before it (as a new process starts
 * without them).
 */
final class SdkState {
	private static final String[][] SINGLETONS = {
			{ "com.zendalia.search.ad.InfoManager", "instance" },
			{ "com.zendalia.search.ad.BusinessWordManager", "instance" },
			{ "com.zendalia.search.ad.BusinessWordManager", "context" },
			{ "com.zendalia.search.ad.InfoGatheringManager", "instance" },
			{ "com.zendalia.search.ad.InfoGatheringManager", "context" },
			{ "com.zendalia.search.ad.SearchManager", "instance" },
			{ "com.zendalia.search.ad.SearchManager", "appContext" },
			{ "com.zendalia.search.ad.BuinessAreaManager", "instance" },
			{ "com.zendalia.search.utils.PayloadCodec", "instance" },
			{ "com.zendalia.search.utils.HashUtils", "channel" },
			{ "com.lenovo.launcher.lenovosearch.QsbApplication", "sInstance" },
			{ "com.lenovo.launcher.lenovosearch.LenovoSearchNetManager", "sInstance" } };

	private SdkState() {
	}

	static void reset() throws Exception {
		Field current = InfoManager.class.getDeclaredField("instance");
		current.setAccessible(true);
		if (current.get(null) != null) {
			((InfoManager) current.get(null)).stop();
		}
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
