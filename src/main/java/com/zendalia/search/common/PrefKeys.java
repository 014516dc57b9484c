package com.zendalia.search.common;

/**
 * Keys in the default preferences that more than one class reads.
 */
public class PrefKeys {
	/**
	 * The browser user agent InfoManager saves (config.PrefKeys.userAgentKey) and the suggestion
	 * fetcher reads (SearchSugFetcher.USER_AGENT_KEY): one key for all three.
	 */
	public static final String USER_AGENT = "http_user_agent";
}
