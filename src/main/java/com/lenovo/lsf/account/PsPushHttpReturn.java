package com.lenovo.lsf.account;

import java.io.Reader;
import java.io.StringReader;

/**
 * One answer of the sign-in server: the HTTP status code (or CODE_RETRY / CODE_USE_HTTP when no
 * answer came) and the body, never null. getReader gives a fresh reader over the body each time.
 */
class PsPushHttpReturn {
	/** The https request failed on the way (timeout, reset): the caller may try once more. */
	static final int CODE_RETRY = -1;
	/** The secure connection could not be set up: the caller falls back to plain http. */
	static final int CODE_USE_HTTP = -2;

	private final int mCode;
	private final String mBody;

	PsPushHttpReturn(int code, String body) {
		mCode = code;
		mBody = body == null ? "" : body;
	}

	int getCode() {
		return mCode;
	}

	String getBody() {
		return mBody;
	}

	Reader getReader() {
		return new StringReader(mBody);
	}

	@Override
	public String toString() {
		return "PsPushHttpReturn[" + mCode + ", " + mBody.length() + " chars]";
	}
}
