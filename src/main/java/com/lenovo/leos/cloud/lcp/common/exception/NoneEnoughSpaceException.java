/*
 * An IOException subtype that adds no state, so callers can catch it apart from other I/O
 * failures.
 */
package com.lenovo.leos.cloud.lcp.common.exception;

import java.io.IOException;

public class NoneEnoughSpaceException extends IOException {
	
	private static final long serialVersionUID = -4857974094799705815L;
	
	public NoneEnoughSpaceException() {
		super();
    }

    public NoneEnoughSpaceException(String msg) {
        super(msg);
    }
}
