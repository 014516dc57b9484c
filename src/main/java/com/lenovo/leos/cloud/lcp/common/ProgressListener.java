package com.lenovo.leos.cloud.lcp.common;

import android.os.Bundle;

/**
 * Progress of one transfer task. The Bundle of onStart carries "taskId" (long), the one of
 * onFinish "result" (int: 0 ok, 1 server, 2 IO, 3 authentication, 4 cancelled, 7 timeout).
 */
public interface ProgressListener {

	void onStart(Bundle ext);

	void onProgress(long progress, long total, Bundle ext);

	void onSubProgress(long progress, long total, Bundle ext);

	void onFinish(Bundle ext);
}
