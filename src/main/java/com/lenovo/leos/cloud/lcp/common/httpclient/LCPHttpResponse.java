package com.lenovo.leos.cloud.lcp.common.httpclient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHttpResponse;

/**
 * A response that remembers the request it answers (so a caller holding only the response can
 * abort the connection): status, headers, entity and locale of the original.
 */
public class LCPHttpResponse extends BasicHttpResponse {

	private final HttpRequestBase request;

	public LCPHttpResponse(HttpResponse response, HttpRequestBase request) {
		super(response.getStatusLine());
		setHeaders(response.getAllHeaders());
		setEntity(response.getEntity());
		if (response.getLocale() != null) {
			setLocale(response.getLocale());
		}
		setParams(response.getParams());
		this.request = request;
	}

	public HttpRequestBase getRequest() {
		return request;
	}

	/** Aborts the underlying request, dropping its connection. */
	public void abort() {
		if (request != null) {
			request.abort();
		}
	}
}
