package com.zendalia.search.data;

import android.content.Context;

/**
 * The task queue BusinessWordManager hands to its processors (one worker for the suggestion
 * requests); the same queue as net.TaskDispatcher.
 */
public class TaskDispatcher extends com.zendalia.search.net.TaskDispatcher {

	public TaskDispatcher(Context context) {
		super(context);
	}
}
