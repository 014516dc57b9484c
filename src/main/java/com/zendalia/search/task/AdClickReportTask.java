/*
 * Reports an ad click by sending a GET to a URL the caller supplies, with no body and no extra
 * request setup. The AbstractNetTask base builds the request from getUrl, and the result is
 * handled under the addnew report policy.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class AdClickReportTask extends AbstractNetTask {

	private String url;

	public AdClickReportTask(Context context, String url) {
		super(context, HttpMethod.Get);
		// Appends '?' when the URL has no query part, so ".../click" becomes ".../click?" while
		// ".../click?id=1" is kept as is. A null url throws NullPointerException here.
		this.url = url.indexOf('?') < 0 ? url + "?" : url;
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
		return "HjReportAdClickTask";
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
