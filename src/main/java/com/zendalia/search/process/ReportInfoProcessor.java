/*
 * Sends the query through ReportInfoTask and judges success with a substring test on the response
 * body instead of parsing it.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.listener.IHjReportInfoListener;
import com.zendalia.search.task.ReportInfoTask;
import com.zendalia.search.utils.HashUtils;

import org.apache.http.HttpResponse;

/**
 * Reports one query string. Every failure path hands the query back to the listener.
 */
public class ReportInfoProcessor extends NetProcessor{
	private Context context;
	private String query;
	private IHjReportInfoListener listener;
	
	public ReportInfoProcessor(Context context,String query,IHjReportInfoListener listener) {
		this.context=context;
		this.query=query;
		this.listener=listener;
	}
	
	@Override
	public void onNetworkError() {
		listener.onFailed(query);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result=HashUtils.readEntity(response.getEntity());
		// Only the exact text "succ":1 counts. A body like {"succ":1} reports success, while
		// {"succ": 1} with a space, or any other body, reports failure.
		if(result.contains("\"succ\":1")){
			listener.onSuccess();
		}else{
			listener.onFailed(query);
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new ReportInfoTask(context, query);
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		listener.onFailed(query);
	}

}
