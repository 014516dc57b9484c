/*
 * Holds one shared LCPHttpClient. It is created lazily on the first getHttpClient call and reused
 * until destroyHttpClient closes and clears it. The user agent given on that first call is used,
 * or a default when it is null, and later arguments are ignored while the client exists. Both the
 * synchronized block and the static synchronized method lock HttpClientFactory.class, so reads and
 * writes of the shared client never interleave. The installed retry handler stops on connection
 * refusals and aborts, retries on no-response, unknown-host and socket errors, and leaves the rest
 * to the default handler, all within the retry count.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient对象工厂
 */
public final class HttpClientFactory {

	private static final String TAG = "HttpClientFactory";
	
	private static LCPHttpClient client = null;
	
	private static class MyHttpRequestRetryHandler extends DefaultHttpRequestRetryHandler {
		
		/* (non-Javadoc)
		 * @see org.apache.http.impl.client.DefaultHttpRequestRetryHandler#retryRequest(java.io.IOException, int, org.apache.http.protocol.HttpContext)
		 */
		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext httpContext) {
			Log.d(TAG, "HttpClient retryRequest, as exception: ", exception);
			if (exception == null) {
			        throw new IllegalArgumentException("Exception parameter may not be null");
			    }
			    if (httpContext == null) {
			        throw new IllegalArgumentException("HTTP context may not be null");
			    }
			    
			    // Once executionCount passes getRetryCount(), no exception type is retried.
			    if (executionCount > getRetryCount()) {
			        return false;
			    }
			    
			    // ConnectException is a subclass of SocketException, so this check must come
			    // before the SocketException rule, or refused connections would be retried.
			    if(exception instanceof ConnectException ||  exception instanceof HttpAbortException) {
			    	return false;
			    }
			    
			    if((exception instanceof NoHttpResponseException)
			    		|| (exception instanceof UnknownHostException)
			    		|| (exception instanceof SocketException)) {
			    	return true;
			    }
			    
			    // Any other IOException falls back to the rules of DefaultHttpRequestRetryHandler.
			    return super.retryRequest(exception, executionCount, httpContext);
		}
	}
	
	private HttpClientFactory() {
		
	}
	
	public static HttpClient getHttpClient(String userAgent) {
		synchronized (HttpClientFactory.class) {
			if(client == null) {
				initHttpClient(userAgent);
			}
			return client;
		}
    }

	

	/**
	 * @return HttpClient对象
	 */
	public static HttpClient getHttpClient() {
		return getHttpClient(null);
	}


	/**
	 * 销毁HttpClient对象
	 */
	public static synchronized void destroyHttpClient() {
		try {
			if (client != null) {
				// If close throws, the exception is logged and client stays set, so the next
				// getHttpClient returns the same instance.
				client.close();
				client = null;
			}
		} catch (Exception e) {
			Log.w(TAG, "Unexcepted Exception in method destroyHttpClient", e);
		} 
	}
	
	private static final String DFT_USER_AGENT = "LCP-SDK HttpClient Model";
	/**
	 * Called only under the class lock while client is null.
	 */
	private static void initHttpClient(String userAgent) {
		String userAgentStr;
		if(userAgent == null ) {
			userAgentStr = DFT_USER_AGENT;
		}else {
			userAgentStr = userAgent;
		}
		Log.d("UserAgent", userAgentStr);
		client = LCPHttpClient.newInstance(userAgentStr);
		client.setHttpRequestRetryHandler(new MyHttpRequestRetryHandler());
	}
	
}
