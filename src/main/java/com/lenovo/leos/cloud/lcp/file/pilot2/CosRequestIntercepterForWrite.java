/*
 * Builds the headers for one part of a multi-part upload: session id from the base class, then
 * content type, byte range, part number and commit flag. When commit is set, it also enables the
 * server callback and sends the part count.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;

class CosRequestIntercepterForWrite extends CosRequestIntercepter {
	private long partNumber;

	private long rangeStart;
	private long rangeEnd;
	private boolean commit = false;

	private String contentType;

	public CosRequestIntercepterForWrite(Connector connector, long partNumber,
			long offset, long size) {
		super(connector);
		this.partNumber = partNumber;

		this.rangeStart = offset;
		// The range is inclusive. For example, offset 5242880 with size 5242880 gives
		// "5242880-10485759".
		rangeEnd = offset + size - 1;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public boolean beforeRequest(HttpRequestBase request, Exception retryReasonException) {

		boolean rval = super.beforeRequest(request, retryReasonException);
		if(rval)return true;

		if (!TextUtils.isEmpty(contentType)) {
			request.setHeader("Content-Type", contentType);
		}

		request.setHeader("X-Lenovows-Range", rangeStart + "-" + rangeEnd);
		request.setHeader("X-Lenovows-Part-Number", String.valueOf(partNumber));
		request.setHeader("X-Lenovows-Commit", String.valueOf(commit));
		Log.d("header" ,request.getFirstHeader("X-Lenovows-Range")+";"+request.getFirstHeader("X-Lenovows-Part-Number")+";"+request.getFirstHeader("X-Lenovows-Commit"));
		if (commit) {
			request.setHeader("X-Lenovows-OSS-Callback-Enabled", "true");
			// The committing part sends its own part number as the total count, so the last part's
			// number must equal the number of parts.
			request.setHeader("X-Lenovows-Part-Count",
					String.valueOf(partNumber));
		}
		return false;
	}

}
