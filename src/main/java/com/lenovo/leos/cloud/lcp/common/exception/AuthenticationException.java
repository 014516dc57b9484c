package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * No usable sign-in: no st for the realm, a refused session, or a 401/403 from the server.
 */
public class AuthenticationException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
