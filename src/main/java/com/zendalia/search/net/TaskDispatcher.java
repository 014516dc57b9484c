package com.zendalia.search.net;

import android.content.Context;

import com.zendalia.search.utils.BlockingQueue;
import com.zendalia.search.utils.Predicate;

/**
 * Runs submitted tasks one after another on a single worker thread. A task whose policy is
 * updateold replaces a still pending task of the same name (that one gets onCancel), so only
 * the newest suggestion request of a burst of typing goes out.
 */
public class TaskDispatcher {

	private final BlockingQueue<NetTask> mQueue = new BlockingQueue<NetTask>();
	private Thread mWorker;

	public TaskDispatcher(Context context) {
	}

	public void submit(final NetTask task) {
		if (task.getPolicy() == ReportPolicy.updateold) {
			mQueue.removeIf(new Predicate<NetTask>() {
				@Override
				public boolean test(NetTask pending) {
					if (pending.getName().equals(task.getName())) {
						pending.cancel();
						return true;
					}
					return false;
				}
			});
		}
		mQueue.put(task);
		startWorker();
	}

	private synchronized void startWorker() {
		if (mWorker != null) {
			return;
		}
		mWorker = new Thread("HjLocalDbReader") {
			@Override
			public void run() {
				while (true) {
					NetTask task = mQueue.take();
					try {
						task.execute();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mWorker.setDaemon(true);
		mWorker.start();
	}
}
