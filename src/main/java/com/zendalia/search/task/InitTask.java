/*
 * Fetches the default search settings with a fixed GET to the getdefaultses endpoint. The request
 * has no parameters, body or setup, and its result is handled under the updateold policy.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class InitTask extends AbstractNetTask {

	public InitTask(Context context) {
		super(context, HttpMethod.Get);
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
		return "HjRequestInitTask";
	}

	@Override
	protected String getUrl() {
		// The URL is constant, so every instance sends an identical request.
		return "http://search-api.example/search/getdefaultses?";
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}
}
