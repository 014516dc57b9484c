package com.lenovo.launcher;

/**
 * Told when an {@link Alarm} goes off.
 */
public interface OnAlarmListener {
	public void onAlarm(Alarm alarm);
}
