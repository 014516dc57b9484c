/*
 * Reports activation info with a GET to the reportactive endpoint. The caller passes only the
 * query string, and getUrl adds the endpoint in front of it and runs the whole URL through
 * PayloadCodec. The stored context is what the codec instance is obtained from.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;
import com.zendalia.search.utils.PayloadCodec;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class ReportInfoTask extends AbstractNetTask {
	private Context context;
	private String url;

	public ReportInfoTask(Context context, String url) {
		super(context, HttpMethod.Get);
		this.url = url;
		this.context = context;
	}

	@Override
	protected ReportPolicy getReportType() {
		return ReportPolicy.updateold;
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	public String getTaskName() {
		return "HjReportInfoTask";
	}


	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	protected String getUrl() {
		// The caller's string goes straight after the '?', so "a=1&b=2" becomes
		// reportactive?a=1&b=2 before encoding. Encoding is redone on every getUrl call rather
		// than once in the constructor.
		return PayloadCodec.getInstance(context).encode("http://search-api.example/sdk/reportactive?" + url);
	}
}
