/*
 * Future over the ThreadTasks that one upload or download starts. get waits for every task,
 * gathers their exceptions into a PilotResult and caches it. createFailFuture builds a future that
 * is already finished and holds a single exception, for transfers that could not start. The result
 * and flags are volatile so cached values are visible across threads.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PilotFuture implements Future<PilotFuture.PilotResult> {

    private volatile PilotResult pilotResult = null;

    private volatile boolean cancelled = false;

    private volatile boolean done = false;

    private final CosObject uploadObject;

    private final List<ThreadTask> multiTasks;

    static public PilotFuture createFailFuture(Exception e) {
        // A threadCount of 0 with one exception makes isOK false, and done is set so isDone
        // reports true at once.
        PilotFuture f = new PilotFuture(null, null);
        PilotResult result = new PilotResult(null, 0);
        result.getExceptions().add(e);
        f.pilotResult = result;
        f.cancelled = false;
        f.done = true;
        return f;
    }

    public PilotFuture(CosObject uploadObject, List<ThreadTask> multiTaskList) {
        this.uploadObject = uploadObject;
        // A null list becomes an empty one, so the loops in cancel, get and isDone need no null
        // checks.
        if (multiTaskList == null) {
            this.multiTasks = Collections.emptyList();
        } else {
            this.multiTasks = multiTaskList;
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = true;
        for (ThreadTask task : multiTasks) {
            task.cancel(mayInterruptIfRunning);
            cancelled = false;
        }
        this.cancelled = true;
        return cancelled;
    }

    /**
     * 当前的实现会一直阻塞，直到异步上传任务完成或者抛出异常
     */
    @Override
    public PilotResult get() {
        // Double-checked: once the result exists, the volatile read skips the lock. Inside the
        // lock a second check stops racing callers from awaiting the tasks twice.
        if (pilotResult != null) {
            return pilotResult;
        } else {
            synchronized (this) {
                if (pilotResult == null) {
                    PilotResult result = new PilotResult(uploadObject, multiTasks.size());
                    // Tasks are awaited in list order. A failure in one does not stop waiting for
                    // the rest; each exception is recorded instead of thrown.
                    for (ThreadTask task : multiTasks) {
                        try {
                            task.get();
                        } catch (Exception e) {
                            result.addException(e);
                        }
                    }
                    pilotResult = result;
                    Log.e("findtime", "PilotResult.get:" + System.currentTimeMillis());
                } else {
                    return pilotResult;
                }
                return pilotResult;
            }
        }
    }

    @Override
    public PilotResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new IllegalStateException("没有被实现");
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        // Once every task reports done, the flag stays set and later calls skip the loop. With no
        // tasks it becomes true on the first call.
        if (done) return done;
        for (ThreadTask task : multiTasks) {
            if (!task.isDone()) return false;
        }
        done = true;
        return done;
    }

    public static class PilotResult {

        private CosObject uploadObject;

        private int threadCount;

        private List<Exception> exceptions = new ArrayList<Exception>();

        public PilotResult(CosObject uploadObject, int threadCount) {
            this.uploadObject = uploadObject;
            this.threadCount = threadCount;
        }

        public CosObject getUploadObject() {
            return uploadObject;
        }

        public void setUploadObject(CosObject uploadObject) {
            this.uploadObject = uploadObject;
        }

        public List<Exception> getExceptions() {
            return exceptions;
        }

        public void addException(Exception e) {
            exceptions.add(e);
        }

        /**
         * True when at least one task ended without an exception. With 3 tasks and 2 exceptions, 2
         * < 3 gives true; with no tasks it is false.
         */
        public boolean isOK() {
            return exceptions.size() < threadCount;
        }
    }
}
