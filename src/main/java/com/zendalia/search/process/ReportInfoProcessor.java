package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.search.net.PrefKeys;
import com.zendalia.search.listener.IHjReportInfoListener;
import com.zendalia.search.task.ReportInfoTask;
import com.zendalia.search.utils.HashUtils;

import org.apache.http.HttpResponse;

/**
 * Reports one keyword. Every failure path hands the keyword back to the listener.
 */
public class ReportInfoProcessor extends NetProcessor{
	private Context context;
	private String keyword;
	private IHjReportInfoListener listener;
	
	public ReportInfoProcessor(Context context,String keyword,IHjReportInfoListener listener) {
		this.context=context;
		this.keyword=keyword;
		this.listener=listener;
	}
	
	@Override
	public void onNetworkError() {
		listener.onFailed(keyword);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result=HashUtils.readEntity(response.getEntity());
		// Success is a plain substring check on the raw body, so "\"succ\": 1" with a space, or
		// any other value, counts as failure.
		if(result.contains("\"succ\":1")){
			listener.onSuccess();
		}else{
			listener.onFailed(keyword);
		}
	}

	@Override
	protected PrefKeys createRequest() {
		ReportInfoTask task=new ReportInfoTask(context, keyword);
		return task;
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		listener.onFailed(keyword);
	}

}
