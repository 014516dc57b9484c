/*
 * The shared request/response helper of the loopback stand-in servers under stubs/ (the small HTTP
 * servers that stand in for outside servers the app can't reach here): a request's parameters and
 * body, and the answer. Test and run support, not part of the app.
 */
package com.lenovo.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInHttp {
	private StandInHttp() {
	}

	/**
	 * The pairs of a query or form string ("a=1&b"), names and values URL-decoded as UTF-8 (a bad
	 * escape throws IllegalArgumentException). With bare a name without '=' gets "", else only
	 * pairs with a name and '=' count.
	 */
	public static Map<String, String> parse(String raw, boolean bare) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (bare ? pair.length() > 0 : eq > 0) {
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** The query's pairs, then the body's when it is a form (or has no type); bare names count. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), true);
		byte[] body = readBody(ex);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
			p.putAll(parse(new String(body, StandardCharsets.UTF_8), true));
		}
		return p;
	}

	public static byte[] readBody(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	/** The request's body as UTF-8 text. */
	public static String readText(HttpExchange ex) throws IOException {
		return new String(readBody(ex), StandardCharsets.UTF_8);
	}

	/** Sends the answer with its exact length (an empty one without a body); a null type sets no Content-Type. */
	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends JSON text as 200, "application/json; charset=utf-8". */
	public static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The number s stands for, or def when it is null or no int. */
	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
