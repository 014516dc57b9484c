/*
 * Requests app suggestions for a keyword from the getapp endpoint with a GET that has no body. The
 * keyword is stored raw and encoded in getUrl with the default charset. last_match reflects
 * BusinessWordManager.singleCharMode at the moment getUrl runs, not when the task was built.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;
import com.zendalia.search.ad.BusinessWordManager;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class SugTask extends AbstractNetTask {
    private String keyword;

    public SugTask(Context context, String keyword) {
        super(context, HttpMethod.Get);
        this.keyword = keyword;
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
        return "HjRequestHjSugTask";
    }

    @Override
    protected String getUrl() {
		// For example, keyword "ab" with singleCharMode true gives q=ab&last_match=1. A null
		// keyword throws when getUrl runs rather than at construction.
		return String.format("http://search-api.example/search/getapp?q=%s&last_match=%d", URLEncoder.encode(keyword),
				BusinessWordManager.singleCharMode ? 1 : 0);
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
