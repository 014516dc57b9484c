package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * Base of the SDK's checked business failures (sign-in, server answers, user cancel). It is no
 * IOException: callers catch IOException first and these separately.
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	public BusinessException() {
		super();
	}

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
