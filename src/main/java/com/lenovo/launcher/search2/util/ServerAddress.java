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

	public static String of(String url) {
		return of(PROPERTY, url);
	}

	/**
	 * url itself, or (for an http(s) url) its path and query on the server that the system
	 * property names when it is set: "http://host:80/a/b?c" with http://127.0.0.1:8080 gives
	 * "http://127.0.0.1:8080/a/b?c".
	 */
	public static String of(String property, String url) {
		String server = System.getProperty(property);
		if (url == null || server == null || server.length() == 0 || !url.startsWith("http")
				|| url.startsWith(server)) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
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
