package com.zendalia.search.config;

/**
 * Keys the SDK's start-up writes in the default preferences.
 */
public class PrefKeys {
	/** Same key as common.PrefKeys.USER_AGENT, where the search page request reads it. */
	public static final String userAgentKey = com.zendalia.search.common.PrefKeys.USER_AGENT;
}
