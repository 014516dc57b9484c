/*
 * Turns coarse real progress into a smooth virtual progress shown to a listener. A background
 * thread repeatedly calls stepAndAdjustSpeed and then waits stepInterval ms on waiter;
 * setRealProgress, resume and stop notify waiter to wake it early. Virtual progress is held at 98
 * until real progress catches up. start must be called before pause, resume or stop, since they
 * use progressUpdate. waitingForFinish sets real progress to 100 and waits on finishBarrier, which
 * the thread notifies as it exits.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.util.Log;

public class SmoothProgress {
    
    private static final int MAX_PROGRESS = 100;
    private int realProgress = 0;
    private int virtualProgress = 0;
    
    private int gapDistance = 0;
    private int intervalBase = 1000;
    private static final float INTERVAL_RATE = 1.30f;
    private static final int DEF_INTERVAL = 1000;
    /**
     * Starts at 1000 ms; it is recomputed in both branches of stepAndAdjustSpeed.
     */
    private int stepInterval = intervalBase;
    private static final int SPEED_ADJUST_GAP = 5;
    private static final int CATCHUP_INTERVAL = 1000;
    /**
     * Milliseconds left in the current one-second catch-up window; each step subtracts
     * stepInterval.
     */
    private int catchUpTimeLeft = 0;
    private int lastRealGap = 0;
    
    private ProgressUpdateThread progressUpdate;
    private Object waiter = new Object();
    private ProxyListener progressListener;
    private Object finishBarrier = new Object();
    
    public interface ProxyListener{
        public void onProgress(int currentProgress,int maxProgress);
    }
    
    class ProgressUpdateThread extends Thread {
        boolean isPaused = false;
        boolean isRunning = true;

        @Override
        public void run() {
            while(isRunning){
                // While paused the thread still wakes every stepInterval but makes no step and
                // sends no update.
                if(!isPaused){
                    stepAndAdjustSpeed();
                    // Example: real at 60 and virtual stepped to 99 is pulled back to 98; once
                    // real reaches 100, virtual jumps to 100 and the loop breaks.
                    if(realProgress>=virtualProgress && virtualProgress >= 98){//校准
                        virtualProgress = realProgress;       
                    }else if(virtualProgress>realProgress && virtualProgress>98){//虚拟进度大于真实进度，且大于 98
                        virtualProgress = virtualProgress> 98 ? 98 : virtualProgress;
                    }
                    notifyProgress();
                    if (virtualProgress >= MAX_PROGRESS) {
                        break;
                    }
                }
                synchronized (waiter) {
                    try {
                        waiter.wait(stepInterval);
                    } catch (InterruptedException e) {
                        
                    }
                }
            }
            /**
             * virtualProgress >= MAX_PROGRESS 直接置监听器, 以免等待虚拟进度到 100后得不到监听回调
             */
            virtualProgress = MAX_PROGRESS; 
            // A stop() also ends the loop and reaches here, so the listener receives 100 even when
            // real progress never got there.
            notifyProgress();
            synchronized (finishBarrier) {
                finishBarrier.notify();
            }
        }
        
        public synchronized void stopRunning() {
            isRunning = false;
            synchronized (waiter) {
                waiter.notify();
            }
        }

        public synchronized void pause() {
            isPaused = true;
        }


        public synchronized void resumeRunning() {
            isPaused = false;
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }
    
    public SmoothProgress(ProxyListener listener) {
        progressListener = listener;
    }
    
    public synchronized void start() {
        progressUpdate = new ProgressUpdateThread();
        progressUpdate.start();
    }

    /**
     * Gives up after three 500 ms waits, about 1.5 s, whether or not virtual progress reached 100;
     * an interrupt ends the wait silently.
     */
    public void waitingForFinish() {
        setRealProgress(MAX_PROGRESS);
        try {
            boolean ret = false;
            int count = 3;
            while( !ret && count-- > 0) {
                synchronized (finishBarrier) {
                    if( virtualProgress < MAX_PROGRESS) {
                        finishBarrier.wait( 500);
                        ret = false;
                    } else {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
        }
    }
    
    public synchronized void stop(){
        progressUpdate.stopRunning();
        progressUpdate = null;
    }
    
    public synchronized void pause() {
        progressUpdate.pause();
    }
    
    public synchronized void resume(){
        progressUpdate.resumeRunning();
    }
    
    
    /**
     * 根据真实进度与虚拟进度的差距推进虚拟进度并调整步进间隔
     */
    private synchronized void stepAndAdjustSpeed() {
        if (realProgress > virtualProgress) {// 追赶阶段
            // Reset so the first waiting step after catching up recomputes stepInterval.
            gapDistance = 0;
            if (catchUpTimeLeft <= stepInterval-1) {
                    catchUpTimeLeft = CATCHUP_INTERVAL;// 每次剩余1s的追赶时间
                    lastRealGap = realProgress - virtualProgress;
                    if(lastRealGap<10){
                        // A gap under 10 spreads single steps over a second, e.g. a gap of 4 gives
                        // 250 ms; the gap is at least 1 here, so there is no division by zero.
                        stepInterval = 1000/lastRealGap;
                    }else{
                        stepInterval = 100;
                    }
            }
            if(catchUpTimeLeft>stepInterval-1){
                // Divides the gap across the window's steps, e.g. real 100 and virtual 50 gives
                // 50/(1000/101+1) = 5 every 100 ms, closing the gap in ten steps.
                virtualProgress+= lastRealGap/(CATCHUP_INTERVAL/(stepInterval+1)+1);
            }else{
                virtualProgress++;
            }
            catchUpTimeLeft -= stepInterval;
        } else if (virtualProgress >= realProgress) { // 等待
            virtualProgress++;
            int gap = virtualProgress - realProgress;
            if (virtualProgress > 30) {
                // The base interval grows by 10% per five points above 30, e.g. at 50 it is about
                // 1000*1.1^4 ≈ 1464 ms.
                intervalBase = (int) (DEF_INTERVAL * Math.pow(1.1f, (int) ((float)(virtualProgress - 30) / 5.0f)));
            }
            int distance = (gap / SPEED_ADJUST_GAP) + 1;
            if (distance != gapDistance) {
                gapDistance = distance;
                // Each five points by which virtual leads real multiplies the interval by 1.3,
                // e.g. a lead of 3 at 50 gives about 1903 ms.
                stepInterval = (int) (intervalBase * Math.pow(INTERVAL_RATE, gapDistance));
            }
        }
    }
    
    public synchronized void setRealProgress(int value) {
        // Only increases are accepted, so reporting 30 after 40 leaves 40; the thread is woken
        // only when real is ahead, to start catching up immediately.
        if (value > realProgress) {
            realProgress = value;
            if(realProgress>virtualProgress){
                synchronized (waiter) {
                    waiter.notify();
                }
            }
        }
    }
    
    private void notifyProgress() {
        Log.d("---", "virtual:" + virtualProgress + " real："+ realProgress+" catchupTimeLeft:"+catchUpTimeLeft);
        if (progressListener != null) {
            progressListener.onProgress(virtualProgress, MAX_PROGRESS);
        }
    }
    
}
