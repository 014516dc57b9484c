/*
 * Reports an ad close by sending a GET to a caller-supplied URL, with no body and the request left
 * untouched. Unlike the click report, the URL is used exactly as given, with no '?' appended.
 * Results fall under the addnew report policy.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class AdCloseReportTask extends AbstractNetTask {

	private String url;

	public AdCloseReportTask(Context context, String url) {
		super(context, HttpMethod.Get);
		this.url = url;
	}

	@Override
	protected ReportPolicy getReportType() {
		return ReportPolicy.addnew;
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	public String getTaskName() {
		return "HjRequestReportAdCloseTask";
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}
}
