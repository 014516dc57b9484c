package com.lenovo.launcher.theme.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

/**
 * What the download engine needs from the system (time, network, threads, notifications).
 */
interface SystemFacade {
	long currentTimeMillis();

	NetworkInfo getActiveNetworkInfo();

	boolean isActiveNetworkMetered();

	boolean isNetworkRoaming();

	/** Largest download allowed over mobile, or null for no limit. */
	Long getMaxBytesOverMobile();

	Long getRecommendedMaxBytesOverMobile();

	void sendBroadcast(Intent intent);

	boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException;

	void startThread(Thread thread);

	void postNotification(long id, Notification notification);

	void cancelNotification(long id);

	void cancelAllNotifications();
}
