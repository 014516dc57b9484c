/*
 * Fetches one page of hot keywords from the search API with a GET that has no body. The page size
 * and page number given to the constructor are kept in fields and are read only when getUrl builds
 * the rn and pn query parameters.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;
import com.zendalia.search.listener.IHjHotKeywordsListener;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class HotKeywordsTask extends AbstractNetTask {
	private int pageSize = 0;
	private int pageNumber = 0;
	public HotKeywordsTask(IHjHotKeywordsListener listener,Context context, int pageSize, int pageNumber) {
		super(context, HttpMethod.Get);
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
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
		return "HjRequestHotKeywordsTask";
	}

	@Override
	protected String getUrl() {
		// For example, pageSize 20 and pageNumber 1 produce gethotwords?rn=20&pn=1. The values are
		// not range-checked, so zero or negative numbers are sent as written.
		return String.format("http://search-api.example/search/gethotwords?rn=%d&pn=%d", pageSize, pageNumber);
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}
}
