/*
 * Represents an HTTP 401 response as an HttpStatus40XException with its code fixed to 401.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * http status code 401 异常
 */
public class HttpStatus401Exception extends HttpStatus40XException{

	private static final long serialVersionUID = 1L;
	
	public HttpStatus401Exception(){
		super(401);
	}
	public HttpStatus401Exception(String message) {
		super(message,401);
	}
}
