package com.zendalia.search.data;

import android.content.Context;

/**
 * The task queue BusinessWordManager hands to its processors (one worker for the suggestion
 * requests); the same queue as net.LocalDbReader.
 */
public class LocalDbReader extends com.zendalia.search.net.LocalDbReader {

	public LocalDbReader(Context context) {
		super(context);
	}
}
