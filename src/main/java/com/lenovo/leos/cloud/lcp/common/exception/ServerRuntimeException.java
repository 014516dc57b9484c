package com.lenovo.leos.cloud.lcp.common.exception;

import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatusXXXException;

/**
 * The server answered, but not as expected (5xx, a body that is no JSON, a wrong count).
 * getErrorCode() is the HTTP status when the cause carries one, 1 (server error) otherwise.
 */
public class ServerRuntimeException extends BusinessException {
	private static final long serialVersionUID = 1L;

	/** Result code of a server failure, as the file API reports it. */
	public static final int DEFAULT_ERROR_CODE = 1;

	private int errorCode = DEFAULT_ERROR_CODE;

	public ServerRuntimeException() {
		super();
	}

	public ServerRuntimeException(String message) {
		super(message);
	}

	public ServerRuntimeException(Throwable cause) {
		super(cause);
		setCodeFrom(cause);
	}

	public ServerRuntimeException(String message, Throwable cause) {
		super(message, cause);
		setCodeFrom(cause);
	}

	public ServerRuntimeException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	private void setCodeFrom(Throwable cause) {
		if (cause instanceof HttpStatusXXXException) {
			errorCode = ((HttpStatusXXXException) cause).getStatusCode();
		}
	}

	public int getErrorCode() {
		return errorCode;
	}
}
