/*
 * Requests the commercial words that match a keyword, with a GET to the search API. The keyword is
 * URL-encoded once at construction and placed into the q parameter in getUrl. Nothing is sent in
 * the body, and no report policy is returned.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class BusinessWordTask extends AbstractNetTask {

	private String encodedKeyword;

	public BusinessWordTask(Context context, String keyword) {
		super(context, HttpMethod.Get);
		// The single-argument URLEncoder.encode uses the platform default charset, and a space
		// becomes '+'. A null keyword throws here, before any request exists.
		encodedKeyword = URLEncoder.encode(keyword);
	}

	@Override
	protected ReportPolicy getReportType() {
		return null;
	}

	@Override
	protected void prepareRequest(HttpUriRequest request) {

	}

	@Override
	public String getTaskName() {
		return "HjRequestHJBusinessWordTask";
	}

	@Override
	protected String getUrl() {
		return String.format("http://search-api.example/search/getcommercialwords?q=%s", encodedKeyword);
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

}
