package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

import java.io.IOException;

/**
 * A request that was cancelled (turned off for its thread, or aborted): never retried.
 */
public class HttpAbortException extends IOException {
	private static final long serialVersionUID = 1L;

	public HttpAbortException(String message) {
		super(message);
	}
}
