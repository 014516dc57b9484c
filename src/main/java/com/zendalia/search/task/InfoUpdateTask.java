/*
 * Asks the search API's diff endpoint for changes since a cursor, one page at a time, with a GET
 * that has no body. The cursor and page number are fixed at construction and read only in getUrl,
 * so each page needs a new task.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class InfoUpdateTask extends AbstractNetTask {

	private int pageNumber = 0;
	private long cursor = 0;

	public InfoUpdateTask(Context context, long cursor, int pageNumber) {
		super(context, HttpMethod.Get);
		this.cursor = cursor;
		this.pageNumber = pageNumber;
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
		return "HjRequestInfoUpdateTask";
	}

	@Override
	protected String getUrl() {
		// %d prints the long cursor in full, so cursor 1500 with pageNumber 3 gives
		// cursor=1500&pn=3.
		return String.format("http://search-api.example/search/diff?cursor=%d&pn=%d", cursor, pageNumber);
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

}
