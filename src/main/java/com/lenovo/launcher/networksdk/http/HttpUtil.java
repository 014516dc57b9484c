/*
 * Wraps two HTTP styles: a blocking java.net URLConnection opened with headers and timeouts, and
 * asynchronous requests through the loopj AsyncHttpClient, whose JSON results arrive in the
 * caller's JsonHttpResponseHandler. Most async helpers build a fresh client per call with
 * READ_TIMEOUT. The overloads that take a client reuse the caller's client and fall back to a
 * fresh one when it is null. Each async helper returns the RequestHandle used to cancel or check
 * the request, and picks the overload without params when params is null.
 */
package com.lenovo.launcher.networksdk.http;

import android.content.Context;

import com.lenovo.launcher.DownloadSpan;
import com.lenovo.launcher.networksdk.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class HttpUtil {
	private static String TAG=HttpUtil.class.getSimpleName();
	
	/**
	 * Connect timeout in milliseconds (60 s), used only by getConnByUrl; the async clients use
	 * READ_TIMEOUT instead.
	 */
	private static final int REQUEST_TIMEOUT = 60000;
	
	public static final int READ_TIMEOUT=30*1000;
	
	public static String Post="post";
	
	public static String Get="get";
	
	public static String RequestUrl="url";
	
	public static AsyncHttpClient getAsyncHttpClient(){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(READ_TIMEOUT);
		return client	;	
		
	}
	
    /**
     * 获取连接
     */
    public static URLConnection getConnByUrl(String url,HashMap<String, String> headerMap){
    	// Returns a connected URLConnection, or null when the URL is malformed or when opening or
    	// connecting throws, so callers must check for null.
    	URLConnection conn=null;
    	try {
			URL tempurl=new URL(url);
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url="+url);
			conn=  tempurl.openConnection();
			// Headers and both timeouts must be applied before connect(), since request properties
			// cannot change once the connection is made. The caller's map is emptied afterwards,
			// so the same map cannot be reused for a second call.
			if(headerMap!=null&&headerMap.size()>0){
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
				headerMap.clear();
			}
			
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.connect();
		}  catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, LogUtil.getLineInfo(), e);
			conn=null;
		}
    	
    	return conn;
    }

	public static RequestHandle post(String uString, RequestParams params,
			JsonHttpResponseHandler res) {
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(READ_TIMEOUT);
		RequestHandle rehandler;
		
		if(params == null){
			rehandler=client.post(uString, res);
		}else{
			rehandler=client.post(uString, params, res);
		}
		
		return rehandler;
	}

	public static RequestHandle get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(READ_TIMEOUT);
		RequestHandle rehandler;
		if(params == null){
			rehandler=client.get(urlString, res);
		}else{
			rehandler=client.get(urlString, params, res);
		}
		return rehandler;
	}

	/**
	 * Reuses the caller's client as configured, without applying READ_TIMEOUT; a null client
	 * delegates to the three-argument post, which makes a fresh one.
	 */
	public static RequestHandle post(String uString, RequestParams params,
			JsonHttpResponseHandler res, AsyncHttpClient client) {
		RequestHandle rehandler;
		if(client==null){
			rehandler=post(uString, params, res);
		}else if(params == null){
			rehandler=client.post(uString, res);
		}else{
			rehandler=client.post(uString, params, res);
		}
		return rehandler;
	}

	public static RequestHandle get(String urlString, RequestParams params,
			JsonHttpResponseHandler res, AsyncHttpClient client) {
		RequestHandle rehandler;
		if(client==null){
			rehandler=get(urlString, params, res);
		}else if(params == null){
			rehandler=client.get(urlString,  res);
		}else{
			rehandler=client.get(urlString, params, res);
		}
		return rehandler;
	}

	/**
	 * 对内部的进行get请求
	 */
	public static RequestHandle getForSearch(Context context,String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(READ_TIMEOUT);
		RequestHandle rehandler;
		if(params == null){
			rehandler=client.get(urlString, res);
		}else{
			// The clientid cookie is added only on this branch; a request with null params goes
			// out without it.
			client.addHeader("Cookie","clientid="+DownloadSpan.getInstance(context).getClientId());
			rehandler=client.get(urlString, params, res);
		}
		return rehandler;
	}
	
	/**
	 * Posts jsonParamers as a UTF-8 body labelled application/octet-stream, with a fixed browser
	 * user agent, on a fresh 30 s client. It returns null if the StringEntity cannot be built, and
	 * in that case the handler is never called.
	 */
	public static  RequestHandle postClientId(Context context,String urlString,String jsonParamers,final JsonHttpResponseHandler responseHandler){
		RequestHandle requestHandle=null;
		AsyncHttpClient sClient = getAsyncHttpClient();
		String CONTENT_TYPE = "application/octet-stream;charset=utf-8";
		sClient.addHeader("Content-Type", CONTENT_TYPE);
		sClient.setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
		
		try {
			StringEntity entity = new StringEntity(jsonParamers,"UTF-8");
			requestHandle=sClient.post(context,urlString,entity,
					"application/octet-stream",responseHandler);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return 	requestHandle;
	}
	
}
