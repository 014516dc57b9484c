package com.zendalia.search.net;

/**
 * A request that runs on the calling thread and reports to its listener.
 */
public abstract class NetTask {

	private NetTaskListener mListener;

	public abstract String getName();

	public abstract void execute();

	public void setListener(NetTaskListener listener) {
		mListener = listener;
	}

	public NetTaskListener getListener() {
		return mListener;
	}

	/** The task was dropped before it ran. */
	void cancel() {
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	/** How a queue treats a pending task with the same name. */
	ReportPolicy getPolicy() {
		return ReportPolicy.addnew;
	}
}
