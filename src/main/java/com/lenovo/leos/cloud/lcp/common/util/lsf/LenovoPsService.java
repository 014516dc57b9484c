/*
 * Declares the account-service operations the rest of the code calls: server address lookup, user
 * and device identity, login status, ST tokens fetched silently or through an Activity, the
 * account page and the last error.
 */
package com.lenovo.leos.cloud.lcp.common.util.lsf;

import android.app.Activity;

public interface LenovoPsService {
    
    int LENOVOUSER_OFFLINE = 1;
    int LENOVOUSER_ONLINE  = 2;
    
    String[] getServerAddresses(String sid);
    
    String getUserName();
    
    String getStData(String rid, boolean forceNew);
    
    void getStData(Activity a, String rid, LsfLenovoPsServiceImpl.LsfOnAuthenListener onAuthenListener, boolean forceReLogin);
    
    String getDeviceId();
    
    int getStatus();
    
    void showAccountPage(Activity activity, String rid);
    
    String getLastErrorString();
}
