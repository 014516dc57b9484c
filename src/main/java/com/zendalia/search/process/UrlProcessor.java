/*
 * Sends a report request to a given URL through an AdCloseReportTask and ignores the response,
 * failures and cancellation.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.search.net.NetTask;
import com.zendalia.search.task.AdCloseReportTask;

import org.apache.http.HttpResponse;

public class UrlProcessor extends NetProcessor {

    private String url;

    private Context context;

    public UrlProcessor(Context context, String url) {
        this.context = context;
        // The stored URL is the given one with '?' appended, with no check for an existing query
        // string.
        this.url = url + "?";

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void handleFailure(HttpResponse response) {

    }

    @Override
    public void handleResponse(HttpResponse response) {

    }

    @Override
    protected NetTask createRequest() {

        return new AdCloseReportTask(context, url);

    }

}
