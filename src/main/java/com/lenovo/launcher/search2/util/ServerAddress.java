package com.lenovo.launcher.search2.util;

/**
 * The Find screen's server addresses. Each caller keeps its own address (the topic, content,
 * wallpaper, app-store and image hosts); the system property "search.server" (scheme://host[:port])
 * moves them all to one server, keeping each address's path and query.
 */
public final class ServerAddress {
	public static final String PROPERTY = "search.server";

	private ServerAddress() {
	}

	/** url itself, or (for an http(s) url) its path on the server the property names when set. */
	public static String of(String url) {
		String server = System.getProperty(PROPERTY);
		if (url == null || server == null || server.length() == 0 || !url.startsWith("http")) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
