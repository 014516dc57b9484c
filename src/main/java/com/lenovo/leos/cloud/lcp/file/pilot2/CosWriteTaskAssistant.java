/*
 * Gives the MultiTaskExecutor what each upload part needs: the object's location as the request
 * URI, a response check, and a per-part intercepter. That intercepter takes its part number and
 * commit flag from the WriteOdometer for the part's byte offset.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.CombineURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;

import java.io.IOException;

/**
 * 参考写服务的API文档
 */
class CosWriteTaskAssistant implements TaskAssistant {
	private final CosObject cosObject;
	private final Connector connector;
	private final WriteOdometer uploadOdometer;
	/**
	 * Read each time a part intercepter is created, so it must be set before the executor starts
	 * asking for intercepters; CosOperator.writeObject does this.
	 */
	private volatile String contentType;

	public CosWriteTaskAssistant(Connector connector,
			CosObject cosObject, WriteOdometer uploadOdometer) {
		this.cosObject = cosObject;
		this.connector = connector;
		this.uploadOdometer = uploadOdometer;
	}

	@Override
	public URIRoller requestURIRoller() {
		String subffix = "";

		// Callback data is appended as the query string; for example, "a=1" becomes
		// "<location>?a=1", and empty data leaves the location bare.
		String queryString = cosObject.getAppServerCallbackData();
		if (!TextUtils.isEmpty(queryString)) {
			subffix += "?" + queryString;
		}

		return new CombineURIRoller(new URIRoller.DefaultURIRoller(
				cosObject.getLocation()), subffix);
	}

	@Override
	public void verifyResponse(Object response) throws IOException {
		// String.valueOf turns null into "null", which then fails the brace check like any other
		// non-JSON reply.
		CosOperator.verifyResponse(String.valueOf(response));
	}

	@Override
	public HttpRequestMachine.RequestIntercepter requestIntercepter(long offset, long size) {
		long partNumber = uploadOdometer.partNumber(offset);
		// Only the part that starts at the odometer's last offset commits and triggers the server
		// callback.
		boolean commit = uploadOdometer.isLastOffset(offset);

		CosRequestIntercepterForWrite intercepter = new CosRequestIntercepterForWrite(
				connector, partNumber, offset, size);
		intercepter.setContentType(contentType);
		intercepter.setCommit(commit);
		return intercepter;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
