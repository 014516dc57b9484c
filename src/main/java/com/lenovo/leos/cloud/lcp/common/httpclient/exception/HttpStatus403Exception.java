/*
 * Represents an HTTP 403 response as an HttpStatus40XException with its code fixed to 403.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * http status code 403 异常
 */
public class HttpStatus403Exception extends HttpStatus40XException{

	private static final long serialVersionUID = 1L;
	
	public HttpStatus403Exception(){
		super(403);
	}
	public HttpStatus403Exception(String message) {
		super(message,403);
	}
}
