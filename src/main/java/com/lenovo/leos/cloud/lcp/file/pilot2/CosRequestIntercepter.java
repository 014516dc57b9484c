/*
 * Sets the session id as the authorization header before each HTTP attempt. The id is fetched from
 * the connector once per intercepter, reused on later attempts, and fetched fresh after a 401. It
 * returns false after setting the header, and true when the retry status is neither 200 nor 401 or
 * when fetching the id fails.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatusXXXException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

class CosRequestIntercepter implements HttpRequestMachine.RequestIntercepter{

	protected final Connector connector;
    protected volatile String sessionId;
    
    public CosRequestIntercepter(Connector connector) {
		this.connector = connector;
	}
    
    public boolean beforeRequest(HttpRequestBase request,
			Exception retryReasonException) {
		try {
			
			// Locked so that concurrent first calls on a shared intercepter fetch the id only
			// once; the field is volatile so other threads see the refreshed value.
			synchronized (this) {
				if (sessionId ==null)
					sessionId = connector.getSessionId();
			}
			// With no retry exception, or one without a status, the attempt is treated as a first
			// try; a 403 retry, for example, sets no header and returns true.
			int statusCode = 200; //第一次进入时,status等于200
			if (retryReasonException instanceof HttpStatusXXXException)
				statusCode = ((HttpStatusXXXException)retryReasonException).getStatusCode();
			if (statusCode == 401) {
				sessionId = connector.getSessionId(true);
				request.setHeader("X-Lenovows-Authorization", sessionId);
				return false;
			} else if (statusCode == 200) {
				request.setHeader("X-Lenovows-Authorization", sessionId);
				return false;
			}
		}catch (AuthenticationException e) {
			Log.d(CosOperator.TAG, "BaseRequestIntercepter AuthenticationException ", e);
		}
		return true;
	}

	public void afterRequest(HttpRequestBase request, HttpResponse httpResponse) {
		//ignore
	}
    
    
}
