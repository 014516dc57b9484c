package com.lenovo.launcher.lenovosearch.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the corpus queries on a few background threads named after the executor. A new query
 * drops the ones still waiting with {@link #cancelPendingTasks()}.
 */
public class NamedTaskExecutor {

    private final ThreadPoolExecutor mExecutor;

    public NamedTaskExecutor(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        mExecutor = new ThreadPoolExecutor(threads, threads, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** Runs the task on a worker whose name is the executor's, followed by the task's name. */
    public void execute(final String taskName, final Runnable task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread t = Thread.currentThread();
                String old = t.getName();
                t.setName(old + ":" + taskName);
                try {
                    task.run();
                } finally {
                    t.setName(old);
                }
            }
        });
    }

    /** Drops the tasks that have not started yet. */
    public void cancelPendingTasks() {
        mExecutor.getQueue().clear();
    }
}
