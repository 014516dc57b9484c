/*
 * Sends a GET report to a URL the caller has already built, using it unchanged.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class ReportTask extends AbstractNetTask {

	private String url;

	public ReportTask(Context context, String url, String extraParam) {
		super(context, HttpMethod.Get);
		this.url = url;
		// Passes extraParam to the base class and sets notifyOnFailure, so the base class's
		// failure handling applies to this task. Only the constructor assigns these here.
		super.extraParam = extraParam;
		super.notifyOnFailure = true;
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
		return "HjReportTask";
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
