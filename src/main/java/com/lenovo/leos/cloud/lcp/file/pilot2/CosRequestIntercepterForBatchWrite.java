/*
 * Runs the base session-id logic and returns true unchanged when the base does; otherwise it also
 * turns the server callback off for the batch upload.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import org.apache.http.client.methods.HttpRequestBase;

class CosRequestIntercepterForBatchWrite extends CosRequestIntercepter {

	public CosRequestIntercepterForBatchWrite(Connector connector,
			String sessionId){
		super(connector);

	}

	public boolean beforeRequest(HttpRequestBase request, Exception retryReasonException) {
		boolean rval = super.beforeRequest(request, retryReasonException);
		if(rval)return true;
		request.setHeader("X-Lenovows-OSS-Callback-Enabled", "false");
		return false;
	}

}
