/*
 * Sends each URL in the list through an AdReportTask, one after another. It moves to the next URL
 * whatever the previous request's outcome.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.task.AdReportTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class UrlListProcessor extends NetProcessor{
	private Context context;
	private ArrayList<String> urls;
	private int index=0;
	private int count=0;
	
	public UrlListProcessor(Context context,ArrayList<String> urls) {
		this.context=context;
		this.urls=urls;
		// count is fixed here, so URLs added to the list later are not sent. The list needs at
		// least one entry before execute, since createRequest reads urls.get(index).
		count=this.urls.size();
	}
	
	@Override
	public void onNetworkError() {
		index++;
		if(index<count){
			this.execute();
		}
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		index++;
		if(index<count){
			this.execute();
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new AdReportTask(context, urls.get(index));
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		index++;
		if(index<count){
			this.execute();
		}
	}
}
