package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * The user cancelled the task before or while it ran.
 */
public class UserCancelException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public UserCancelException() {
		super("User cancelled");
	}

	public UserCancelException(String message) {
		super(message);
	}
}
