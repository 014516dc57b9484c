/*
 * Base type for 4xx HTTP status errors. Both constructors end in the two-argument one, which
 * rejects any code outside 400–499.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * httpWrapper中http status code 为4XX的异常
 */
public class HttpStatus40XException extends HttpStatusXXXException{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These two instances are created once when the class loads. Every use of them shares the same
	 * object.
	 */
	public static final HttpStatus40XException HTTP_AUTH_EXCEPTION = new HttpStatus40XException(401);
	
	public static final HttpStatus40XException HTTP_FORBIDDEN_EXCEPTION = new HttpStatus40XException(403);
	
	public HttpStatus40XException(int code){
		this(null, code);
	}
	
	public HttpStatus40XException(String message, int code) {
		super(message, code);
		// The check can only run after super, because Java requires super to be the first
		// statement. For example, 404 passes, while 399 or 500 throw IllegalArgumentException.
		if(code < 400 || code >= 500)
			throw new IllegalArgumentException("code should between 400 and 499 ");
	}
}
