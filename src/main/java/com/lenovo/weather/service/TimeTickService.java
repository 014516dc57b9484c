package com.lenovo.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lenovo.weather.api.TimeTickApi;
import com.lenovo.weather.utlis.Logging;

/**
 * Sends TimeTickApi.ACTION_TIME_TICK to this app at the start (second 00) of each minute while it
 * runs. The system's TIME_TICK may come a second late, and CommonReceiver matches "mm:ss" of
 * "00:00" for its hourly relocation, so the tick is timed here to the second.
 */
public class TimeTickService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTicking;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(TimeTickApi.ACTION_TIME_TICK);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            scheduleNext();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mTicking) {
            mTicking = true;
            scheduleNext();
            Logging.d("TimeTickService started");
        }
        return START_STICKY;
    }

    private void scheduleNext() {
        long now = System.currentTimeMillis();
        long delay = 60000L - now % 60000L;
        mHandler.postDelayed(mTick, delay);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        mTicking = false;
        super.onDestroy();
    }
}
