package com.lenovo.weather.net;

import android.content.Context;

import com.lenovo.weather.utlis.ConnectivityUtils;

public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * True when a network is up, so a request can be tried.
     */
    public static boolean netable(Context context) {
        return ConnectivityUtils.isNetworkConnected(context);
    }
}
