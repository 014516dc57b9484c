package com.lenovo.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread. Setting it again moves the deadline; only the last
 * deadline fires, once, and calls the listener. Cancelling drops a pending deadline.
 */
public class Alarm implements Runnable {
	// The time at which the alarm goes off, in uptime millis
	private long mAlarmTriggerTime;

	// Whether a run of this object is posted to the handler
	private boolean mWaitingForCallback;
	// When the posted run is due, in uptime millis
	private long mCallbackTime;

	private final Handler mHandler;
	private OnAlarmListener mAlarmListener;
	private boolean mAlarmPending = false;

	public Alarm() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void setOnAlarmListener(OnAlarmListener alarmListener) {
		mAlarmListener = alarmListener;
	}

	/**
	 * Sets the alarm to go off millisecondsInFuture from now, replacing any earlier deadline.
	 */
	public void setAlarm(long millisecondsInFuture) {
		long currentTime = SystemClock.uptimeMillis();
		mAlarmPending = true;
		mAlarmTriggerTime = currentTime + millisecondsInFuture;
		// A posted run that comes too early posts itself again for the rest of the time, so a
		// later deadline needs no new post.
		// An earlier deadline than the posted run's needs a new post.
		if (mWaitingForCallback && mAlarmTriggerTime < mCallbackTime) {
			mHandler.removeCallbacks(this);
			mWaitingForCallback = false;
		}
		if (!mWaitingForCallback) {
			post(mAlarmTriggerTime - currentTime);
		}
	}

	public void cancelAlarm() {
		mAlarmTriggerTime = 0;
		mAlarmPending = false;
	}

	// this is called when our timer runs out
	public void run() {
		mWaitingForCallback = false;
		if (mAlarmTriggerTime != 0) {
			long currentTime = SystemClock.uptimeMillis();
			if (mAlarmTriggerTime > currentTime) {
				// We still need to wait some time to trigger
				post(mAlarmTriggerTime - currentTime);
			} else {
				mAlarmPending = false;
				mAlarmTriggerTime = 0;
				if (mAlarmListener != null) {
					mAlarmListener.onAlarm(this);
				}
			}
		}
	}

	private void post(long delay) {
		delay = Math.max(0, delay);
		mCallbackTime = SystemClock.uptimeMillis() + delay;
		mHandler.postDelayed(this, delay);
		mWaitingForCallback = true;
	}

	public boolean alarmPending() {
		return mAlarmPending;
	}
}
