/*
 * Sends a bare GET ad report to a caller-supplied URL, with no body and no request customisation.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class AdReportTask extends AbstractNetTask {

	private String url;

	public AdReportTask(Context context, String url) {
		super(context, HttpMethod.Get);
		// Clears the base class's persistResult flag in the constructor, so every instance carries
		// this setting before it runs.
		persistResult = false;
		this.url = url;
	}

	@Override
	protected ReportPolicy getReportType() {
		// Returns no report policy, where the click and close report tasks use addnew.
		return null;
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	public String getTaskName() {
		return "HjAdReportTask";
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
