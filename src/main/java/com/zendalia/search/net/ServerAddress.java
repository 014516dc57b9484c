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

	/** url itself, or (for an http(s) url) its path and query on the server the property names. */
	public static String of(String url) {
		String server = System.getProperty(PROPERTY);
		if (url == null || server == null || server.length() == 0 || !url.startsWith("http")
				|| url.startsWith(server)) {
			return url;
		}
		int host = url.indexOf("://") + 3;
		int path = url.indexOf('/', host);
		int query = url.indexOf('?', host);
		if (path < 0 || (query >= 0 && query < path)) {
			path = query;
		}
		return server + (path < 0 ? "" : url.substring(path));
	}
}
