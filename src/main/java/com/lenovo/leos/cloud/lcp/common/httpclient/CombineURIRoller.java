/*
 * Wraps another roller and appends a fixed subUri to each address that roller yields, so several
 * request paths can share one rotation of servers. rollHttpRequest rolls and sets the resulting
 * URI on the request, and adds no headers.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 组合uri
 */
public class CombineURIRoller implements URIRoller {

	
	private static final long serialVersionUID = 1L;

	private String subUri;

	private URIRoller rootRoller;

	/**
	 * @param rootRoller
	 * @param subUri
	 */
	public CombineURIRoller(URIRoller rootRoller, String subUri) {
		// These asserts run only when assertions are enabled; otherwise a null rootRoller fails
		// later in roll, and a null subUri is appended as the text "null".
		assert rootRoller != null;
		assert subUri != null;
		this.rootRoller = rootRoller;
		this.subUri = subUri;
	}

	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller#rollHttpRequest(org.apache.http.client.methods.HttpRequestBase, java.lang.Exception)
	 */
	@Override
	public void rollHttpRequest(HttpRequestBase httpReq, Exception reason) {
		if (httpReq != null) {
			URI rootUri = roll(reason);
			httpReq.setURI(rootUri);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller#roll(java.lang.Exception)
	 */
	@Override
	public URI roll(Exception reason) {
		URI rootUri = rootRoller.roll(reason);
		// A null from the root roller is passed through; otherwise subUri is joined as plain text
		// with no separator.
		return (rootUri == null) ? null : URI.create(new StringBuilder(rootUri
				.toString()).append(subUri).toString());
	}
}
