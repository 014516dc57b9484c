/*
 * Turns each address chosen by the inherited roll logic into a full request URI by appending
 * bizUrl, and points an HTTP request at it. rollHttpRequest is the entry point: it calls roll,
 * sets the URI, and then adds authorization headers from lpsust. When the instance is built with
 * an id object and realmId, a 401 failure passed in as the reason replaces lpsust before the next
 * address is rolled, so the retried request carries the new value. rollHttpRequest and setSsl both
 * lock the instance.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class BizURIRoller extends URIRoller.DefaultURIRoller {

	
	private static final long serialVersionUID = 1L;
	
	private String bizUrl;
	
	private String lpsust;
	
	private boolean ssl;
	
	private LenovoId lenovoId;
	
	private String realmId;
	
	private boolean addLpsust = false;

	/**
	 * @param uris
	 * @param bizUrl
	 */
	public BizURIRoller(String[] uris, String bizUrl) {
		super(uris);
		this.bizUrl = bizUrl;
	}
	
	/**
	 * @param uris
	 * @param bizUrl
	 * @param lpsust
	 */
	public BizURIRoller(String[] uris, String bizUrl, String lpsust) {
		this(uris, bizUrl);
		this.lpsust = lpsust;
	}
	
	/**
	 * @param uris
	 * @param bizUrl
	 * @param lenovoId
	 * @param realmId
	 */
	public BizURIRoller(String[] uris, String bizUrl, LenovoId lenovoId, String realmId) {
		// The id object must be non-null here, because getSt(realmId) is called on it to get the
		// first lpsust before the fields are set.
		this(uris, bizUrl, lenovoId.getSt(realmId));
		this.lenovoId = lenovoId;
		this.realmId = realmId;
	}

	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller.DefaultURIRoller#rollHttpRequest(org.apache.http.client.methods.HttpRequestBase, java.lang.Exception)
	 */
	@Override
	public synchronized void rollHttpRequest(HttpRequestBase httpReq, Exception reason) {
		if(httpReq != null) {
			URI reqUri = roll( reason );
			httpReq.setURI(reqUri);
			wrapReqAuthorization(httpReq);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller.DefaultURIRoller#roll(java.lang.Exception)
	 */
	@Override
	public URI roll(Exception reason) {
		// A refresh happens only for a HttpStatus401Exception and only on instances built with the
		// id object; lpsust takes the value of getSt(realmId, true).
		if(lenovoId != null && reason instanceof HttpStatus401Exception) {
			//lpsust过期
			lpsust = lenovoId.getSt(realmId, true);
		}
		URI serverUri = super.roll(reason);
		URI uri;
		// A null from the parent roll is passed through, and rollHttpRequest then sets a null URI
		// on the request.
		if(serverUri == null) {
			uri = null;
		}else {
			String serverAddress = serverUri.toString();
			if(ssl) {
				// Every "http:" in the address becomes "https:", and bizUrl is then appended with
				// no separator, so bizUrl must bring its own slash if the address lacks one.
				serverAddress = serverAddress.replace("http:", "https:");
			}
			uri = URI.create(new StringBuilder(serverAddress).append(bizUrl).toString());
		}
		return uri;
	}
	
	public synchronized void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
	
	
	private void wrapReqAuthorization(HttpRequestBase request) {
		// Headers are set only when lpsust is not blank. Both headers carry the same value, and
		// setHeader replaces any earlier value, so a refreshed token overwrites the old one on
		// retry.
		if(StringUtil.isNotBlank(lpsust)) {
			StringBuilder authBuilder = new StringBuilder();
			authBuilder.append("LenovoAuth LPSUST=\"").append(lpsust).append("\"");
			request.setHeader("Authorization", authBuilder.toString());
			request.setHeader("X-Lenovows-Authorization", authBuilder.toString());
		}
	}
}
