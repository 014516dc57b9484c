package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

import java.io.IOException;

/**
 * A response whose status is outside 2xx. The message is the response body (may be null).
 */
public class HttpStatusXXXException extends IOException {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpStatusXXXException(int statusCode) {
		this(null, statusCode);
	}

	public HttpStatusXXXException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + statusCode + "]: " + getMessage();
	}
}
