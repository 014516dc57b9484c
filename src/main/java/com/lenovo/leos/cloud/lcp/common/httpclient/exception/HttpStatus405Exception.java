/*
 * Represents an HTTP 405 response. Unlike the 401, 403 and 404 types, it extends
 * HttpStatusXXXException directly, so no 400–499 range check runs.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * http 网络请求status code 为405的异常
 */
public class HttpStatus405Exception extends HttpStatusXXXException{
	
	private static final long serialVersionUID = 1L;
	
	public HttpStatus405Exception(){
		super(405);
	}
	
	public HttpStatus405Exception(String message) {
		super(message,405);
	}
}
