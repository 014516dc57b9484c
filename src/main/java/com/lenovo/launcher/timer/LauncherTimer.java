/*
 * Keeps one shared daemon Timer for the process, created on the first getInstance call, on which
 * callers schedule one-shot tasks and later cancel them. The constructor also starts an hourly
 * repeating task that only writes a debug log.
 */
package com.lenovo.launcher.timer;

import com.lenovo.launcher.networksdk.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherTimer{
    private static String TAG = LauncherTimer.class.getSimpleName();
    private static LauncherTimer launcherclasstimer = null;
    private Timer launchertimer = null;
    /**
     * In milliseconds, so one hour; it is both the first delay and the period.
     */
    private static final int timerperiod = 3600000;  //1次/小时,
    private LauncherTimer(){
        if(launchertimer == null){
            // true makes the timer thread a daemon, so it does not keep the process alive.
            launchertimer = new Timer(true) ;
            TimerTask demantask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "LauncherTimer deman timer!!! ");
                }
            };
            launchertimer.schedule(demantask, timerperiod, timerperiod);//1h定时器
        }
    }

    public synchronized  static LauncherTimer getInstance(){
        if(null == launcherclasstimer){
            synchronized (LauncherTimer.class) {
                launcherclasstimer = new LauncherTimer();
            }
        }

        return launcherclasstimer;
    }

    public boolean startLauncherTimerTask(TimerTask cTask, long delay){
        boolean ret = false;
        // Returns false without scheduling for a null task or a delay of zero or less.
        if(cTask != null && delay > 0 && launchertimer != null){
            // Delays of 1 to 1000 ms are raised to one minute: 500 runs after 60000 ms, while 1001
            // runs as given.
            if(delay <= 1000){
                delay =  60*1000;
            }
            // A TimerTask can be scheduled only once; passing one that was already scheduled or
            // cancelled makes Timer throw.
            launchertimer.schedule(cTask, delay);
            ret = true;
        }
        return ret;
    }

    public void cancelLauncherTimerTask(TimerTask cTask){
        if(cTask != null){
            cTask.cancel();
        }
    }

}
