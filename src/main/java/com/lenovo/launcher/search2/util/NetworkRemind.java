/*
 * Warns the user with a long toast about possible mobile data charges when a connectivity
 * broadcast arrives and the active network is a connected or connecting mobile network. Each
 * instance owns one receiver bound to the application context. registerNetworkChange and
 * unregisterNetworkChange must be called in pairs on the same instance. The static helpers can be
 * used on their own.
 */
package com.lenovo.launcher.search2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态监听，如果有移动网络连接，将提示用户注意可能要额外
 * 支付相关费用.
 */
public final class NetworkRemind {
    /**
     * One filter for the connectivity-change action, shared by all instances.
     */
    private static final IntentFilter NETWORK_CHANGE_FILTER  =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private Context mContext;
    private NetworkRemindReceive mNetworkRemindReceive;
    
    public NetworkRemind(Context context) {
        // The application context keeps the registration and the toasts from holding on to an
        // Activity.
        mContext = context.getApplicationContext();
        mNetworkRemindReceive = new NetworkRemindReceive();
    }
    
    /**
     * 注册网络变化广播.
     */
    public void registerNetworkChange() {
        // The connectivity broadcast is sticky, so onReceive runs right after registering and can
        // show the toast at once if mobile data is already active.
        mContext.registerReceiver(mNetworkRemindReceive, NETWORK_CHANGE_FILTER);
    }
    
    /**
     * 注销广播.
     */
    public void unregisterNetworkChange() {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        mContext.unregisterReceiver(mNetworkRemindReceive);
    }
    
    /**
     * 提示用户移动网络连接可以产生额外费用.
     */
    public static void remindNetwork(Context context) {
        Toast.makeText(context,
                "WLAN不可用。连接至移动网络根据您的付费方案可能产生额外费用。",
                Toast.LENGTH_LONG).show();
    }
    
    /**
     * 当前网络状态为可用移动连接.
     * 
     * @param networkInfo : 网络连接信息
     * @return true 当前网络可用，为移动连接.
     */
    public static boolean isNetworkMobile(NetworkInfo networkInfo) {
        // Returns false when no network is active (null info), on Wi-Fi, or when a mobile network
        // is merely available but not connecting.
        if (networkInfo != null &&
                networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    /**
     * 监听网络状态变化.
     * 提供移动网络的连接提醒.
     */
    private class NetworkRemindReceive extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads the current active network rather than the intent extras, so the check
            // reflects the state at the moment the broadcast arrives.
            if (isNetworkMobile(connectivityManager.getActiveNetworkInfo())) {
                remindNetwork(mContext);
            }
        }
    }
}
