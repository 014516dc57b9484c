/*
 * A String-returning Callable that also exposes its thread id, completion, result and
 * cancellation.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public interface ThreadTask extends Callable<String> {

    Long getThreadId();

    boolean isDone();

    String get() throws InterruptedException, ExecutionException;

    void cancel(boolean mayInterruptIfRunning);

}
