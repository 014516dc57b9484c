package com.zendalia.search.net;

/**
 * The quick search's server addresses: the search SDK's servers, the engines it asks for
 * suggestions and the app store. Each caller keeps its own address; the system property
 * "quicksearch.server" (scheme://host[:port]) moves them all to one server, keeping each
 * address's path and query.
 */
public final class ServerAddress {
	public static final String PROPERTY = "quicksearch.server";

	private ServerAddress() {
	}

	public static String of(String url) {
		return com.lenovo.launcher.search2.util.ServerAddress.of(PROPERTY, url);
	}
}
