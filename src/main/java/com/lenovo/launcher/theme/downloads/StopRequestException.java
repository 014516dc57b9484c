package com.lenovo.launcher.theme.downloads;

/**
 * Ends a download with the given final raw status (see Downloads.Impl).
 */
class StopRequestException extends Exception {
	private final int mFinalStatus;

	public StopRequestException(int finalStatus, String message) {
		super(message);
		mFinalStatus = finalStatus;
	}

	public int getFinalStatus() {
		return mFinalStatus;
	}
}
