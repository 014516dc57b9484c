package com.zendalia.search.net;

/**
 * How a task sits in a TaskDispatcher queue: addnew queues beside pending tasks of the same
 * name, updateold replaces (cancels) a pending task of the same name.
 */
public enum ReportPolicy {
	addnew, updateold
}
