package com.zendalia.search.net;

import org.apache.http.HttpResponse;

/**
 * Results of a NetTask. A task calls both families; a listener overrides the one it uses:
 * onDataReceived/onErrorReceived/onNetworkError, or handleResponse/handleFailure/onCancel.
 * Calls come on the task's worker thread.
 */
public interface NetTaskListener {

	/** No connection, or the request failed on the way. */
	default void onNetworkError() {
	}

	/** Status 200. */
	default void onDataReceived(HttpResponse response) {
	}

	/** Any other status. */
	default void onErrorReceived(HttpResponse response) {
	}

	/** The task was dropped from its queue before it ran, or it failed on the network. */
	default void onCancel() {
	}

	/** Status 200. */
	default void handleResponse(HttpResponse response) {
	}

	/** Any other status. */
	default void handleFailure(HttpResponse response) {
	}
}
