package com.zendalia.search.net;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.zendalia.search.utils.PayloadCodec;

import java.io.IOException;

/**
 * Base of the SDK's HTTP tasks: a subclass gives the url, method, body and
 * its name; {@link #execute()} sends it with Apache HttpClient on the calling thread and hands
 * the reply to the listener: 200 to onDataReceived and handleResponse, another status to
 * onErrorReceived and handleFailure, an I/O failure to onNetworkError and onCancel.
 */
public abstract class AbstractNetTask extends NetTask {

	private static final String TAG = "AbstractNetTask";
	private static final int TIMEOUT_MS = 10000;

	protected final Context context;
	private final HttpMethod mMethod;

	/**
	 * True: the reply body is buffered, so the listener can read it more than once (both
	 * callback families get the same response). Report tasks that never read it turn it off.
	 */
	protected boolean persistResult = true;
	/** Sent with the request in the "extra" header; the url may be signed, so it is not appended. */
	protected String extraParam = null;
	/** True: a failed request is logged with its url (reports and ad requests). */
	protected boolean notifyOnFailure = false;

	public AbstractNetTask(Context context, HttpMethod method) {
		this.context = context;
		mMethod = method;
	}

	protected abstract ReportPolicy getReportType();

	protected abstract void prepareRequest(HttpUriRequest request);

	public abstract String getTaskName();

	protected abstract String getUrl();

	protected abstract HttpEntity getEntity();

	@Override
	public String getName() {
		return getTaskName();
	}

	@Override
	ReportPolicy getPolicy() {
		return getReportType();
	}

	/** True for the SDK's own hosts; not for the search engines or ad links. */
	private static boolean isSdkServer(String url) {
		int host = url.indexOf("://") + 3;
		int end = host;
		while (end < url.length() && "/?:".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String name = url.substring(host, end);
		return name.equals("search-api.example") || name.equals("api.example");
	}

	@Override
	public void execute() {
		NetTaskListener listener = getListener();
		String url = getUrl();
		if (isSdkServer(url) && url.indexOf("cuid=") < 0) {
			// The SDK's own requests carry the client's common parameters (the diff's words come
			// encrypted under the cuid sent here).
			url = PayloadCodec.getInstance(context).buildUrl(url.indexOf('?') < 0 ? url + "?" : url);
		}
		url = ServerAddress.of(url);
		HttpUriRequest request;
		if (mMethod == HttpMethod.Post) {
			HttpPost post = new HttpPost(url);
			HttpEntity entity = getEntity();
			if (entity != null) {
				post.setEntity(entity);
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		if (extraParam != null && extraParam.length() > 0) {
			request.addHeader("extra", extraParam);
		}
		prepareRequest(request);

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			if (persistResult && response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				if (listener != null) {
					listener.onDataReceived(response);
					listener.handleResponse(response);
				}
			} else {
				if (notifyOnFailure) {
					Log.w(TAG, getTaskName() + " " + status + " " + url);
				}
				if (listener != null) {
					listener.onErrorReceived(response);
					listener.handleFailure(response);
				}
			}
		} catch (IOException | RuntimeException e) {
			if (notifyOnFailure) {
				Log.w(TAG, getTaskName() + " failed " + url + ": " + e);
			}
			if (listener != null) {
				listener.onNetworkError();
				listener.onCancel();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
