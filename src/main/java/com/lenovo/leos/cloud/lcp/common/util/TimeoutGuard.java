package com.lenovo.leos.cloud.lcp.common.util;

import android.util.Log;

/**
 * 超时监视器 可以用来沟通监视线程和目标线程
 * TimeoutGard 一般运行在监视线程中
 * checkin()运行在目标线程中 作为目标线程的一部分逻辑存在
 */
public final class TimeoutGuard implements Runnable {
    private static final String TAG = "TimeoutGuard";
    private static final long CHECK_INTERVAL_MS = 100;
    
    private final String name;
    private volatile Thread guardThread;
    private volatile long lastCheckin;
    private volatile long timeoutThreshold;
    private volatile boolean working = false;
    
    private volatile TimeoutListener timeoutListener;

    /**
     * 超时接口
     */
    public interface TimeoutListener {
        void warning(final TimeoutGuard g);
    }

    public TimeoutGuard(final String name) {
        this.name = name;
    }

    /**
     * 开始监控
     */
    public synchronized void start() {
        if(guardThread == null) {
            // Without this, lastCheckin starts at 0 and the first pass would already count as a
            // timeout.
            checkin();
            // Set here, not in run(): a stop() that comes before the thread runs must end it.
            working = true;
            guardThread = new Thread(this, "TimeoutGuard-" + name);
            guardThread.setDaemon(true);
            guardThread.start();
        }
    }

    /**
     * 结束监控
     */
    public synchronized void stop() {
        // Clearing guardThread lets start() launch a new thread. The old loop exits at its next
        // check, since it is no longer the current guard thread.
        working = false;
        guardThread = null;
    }

    /**
     * 记录最近一次签到时间
     */
    public void checkin() {
        this.lastCheckin = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Busy loop that only yields. The warning repeats on every pass while past the threshold,
        // until checkin or stop. With the default threshold of 0, any pass at least 1 ms after the
        // last checkin counts.
        while(working && guardThread == Thread.currentThread()) {
            final long current = System.currentTimeMillis();
            if (current - lastCheckin > timeoutThreshold) {
                Log.w(TAG, "TimeoutGard-"+name+" : timeout ocurrs.");
                if(timeoutListener != null) {
                    try {
                        // Listener exceptions are logged so the guard keeps running.
                        timeoutListener.warning(this);
                    }catch (Exception e){
                        Log.e(TAG, " timeoutListener.warning Exception ", e);
                    }
                }
            }
            try {
                // a short pause instead of spinning on the core
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public long getTimeoutThreshold() {
        return timeoutThreshold;
    }

    public void setTimeoutThreshold(long timeoutThreshold) {
        this.timeoutThreshold = timeoutThreshold;
    }

    public String getName() {
        return name;
    }

    public long getLastCheckin() {
        return lastCheckin;
    }

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }
}
