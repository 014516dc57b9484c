/*
 * Base type for 5xx HTTP status errors. The code-only constructor passes a null message to the
 * checking constructor.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * httpWrapper中http status code 为5XX的异常
 */
public class HttpStatus50XException extends HttpStatusXXXException{
	private static final long serialVersionUID = 1L;
	
	public HttpStatus50XException(int code){
		this(null, code);
	}
	public HttpStatus50XException(String message, int code) {
		super(message, code);
		// Codes 500 through 599 pass. For example, 503 is accepted and 600 throws
		// IllegalArgumentException.
		if(code < 500 || code >= 600)
			throw new IllegalArgumentException("code should between 500 and 599 ");
	}
}
