/*
 * Thin SystemFacade over Android services: the constructor caches the notification, connectivity,
 * telephony and local broadcast managers from one Context. Each method forwards to one of them, or
 * to System, Thread or DownloadManager's mobile byte limits. Verbose network logs appear only when
 * both Constants.LOGVV and SettingsValue.THEME_LOG_DEBUG are set.
 */
package com.lenovo.launcher.theme.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

class RealSystemFacade implements SystemFacade {
    private Context mContext;
    private NotificationManager mNotificationManager;
    private ConnectivityManager mConnMgr;
    private TelephonyManager mTeleMgr;
    private LocalBroadcastManager mLocalBroadcastMgr;

    public RealSystemFacade(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTeleMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Broadcasts go through LocalBroadcastManager, so they reach only receivers registered
        // with it in this process, not system-wide receivers.
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        // A null result means no active network; it is returned as is, so callers must handle
        // null.
        final NetworkInfo info = mConnMgr.getActiveNetworkInfo();

        if (info == null && Constants.LOGVV && SettingsValue.THEME_LOG_DEBUG) {
            Log.v("DownloadManager", "network is not available");
        }
        return info;
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return mConnMgr.isActiveNetworkMetered();
    }

    @Override
    public boolean isNetworkRoaming() {
        final NetworkInfo info = mConnMgr.getActiveNetworkInfo();
        // Roaming counts only on a mobile connection: on Wi-Fi or with no network the result is
        // false even if the telephony layer reports roaming.
        final boolean isMobile = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        final boolean isRoaming = isMobile && mTeleMgr.isNetworkRoaming();
        if (Constants.LOGVV && isRoaming && SettingsValue.THEME_LOG_DEBUG) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    @Override
    public Long getMaxBytesOverMobile() {
        return DownloadManager.getMaxBytesOverMobile(mContext);
    }

    @Override
    public Long getRecommendedMaxBytesOverMobile() {
        return DownloadManager.getRecommendedMaxBytesOverMobile(mContext);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mLocalBroadcastMgr.sendBroadcast(intent);
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        // Compares the installed package's uid with the given one; a package that is not installed
        // makes getApplicationInfo throw NameNotFoundException to the caller.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }

    @Override
    public void postNotification(long id, Notification notification) {
        // The cast keeps the low 32 bits of the id, so ids 1 and 4294967297 address the same
        // notification; cancelNotification applies the same cast so it matches what was posted.
        int notificationId = (int) id;
        mNotificationManager.notify(notificationId, notification);
    }

    @Override
    public void cancelNotification(long id) {
        int notificationId = (int) id;
        mNotificationManager.cancel(notificationId);
    }

    @Override
    public void cancelAllNotifications() {
        mNotificationManager.cancelAll();
    }

};
