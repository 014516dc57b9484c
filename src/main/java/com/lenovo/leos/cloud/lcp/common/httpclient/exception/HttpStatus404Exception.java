/*
 * Represents an HTTP 404 response as an HttpStatus40XException with its code fixed to 404.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * http status code 404 异常
 */
public class HttpStatus404Exception extends HttpStatus40XException{

	private static final long serialVersionUID = 1L;
	
	public HttpStatus404Exception(){
		super(404);
	}
	public HttpStatus404Exception(String message) {
		super(message,404);
	}
}
