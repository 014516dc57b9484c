/*
 * Implements the account-service contract by forwarding every call to the static methods of the
 * account SDK. Calls that need no screen pass the context captured at construction, while the two
 * Activity-based calls hand the caller's Activity straight through. Nothing is cached or
 * transformed here, so each result is exactly what the SDK returns.
 */
package com.lenovo.leos.cloud.lcp.common.util.lsf;

import android.app.Activity;
import android.content.Context;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsDeviceInfo;
import com.lenovo.lsf.lds.ServerAddressManager;

public class LsfLenovoPsServiceImpl implements LenovoPsService {

    private Context context;
    
    public LsfLenovoPsServiceImpl() {
        // Captured once, so every context-based call below uses this same context rather than one
        // supplied by the caller.
        context = ContextUtil.getContext();
    }
    
    @Override
    public String[] getServerAddresses(String sid) {
        return ServerAddressManager.getServerAddresses(context, sid);
    }

    @Override
    public String getUserName() {
        return PsAuthenServiceL.getUserName(context);
    }
    
    @Override
    public String getStData(String rid, boolean forceNew) {
        // forceNew is passed to the SDK unchanged; this class keeps no token of its own, so
        // whether a fresh token is fetched is decided entirely there.
        return PsAuthenServiceL.getStData(context, rid, forceNew);
    }

    @Override
    public void getStData(Activity a, String rid, LsfOnAuthenListener onAuthenListener, boolean forceReLogin) {
        PsAuthenServiceL.getStData(a, rid, onAuthenListener, forceReLogin);
    }

    @Override
    public String getDeviceId() {
        return PsDeviceInfo.getDeviceId(context);
    }

    @Override
    public int getStatus() {
        return PsAuthenServiceL.getStatus(context);
    }

    @Override
    public void showAccountPage(Activity activity, String rid) {
        PsAuthenServiceL.showAccountPage(activity, rid);
    }

    @Override
    public String getLastErrorString() {
        return PsAuthenServiceL.getLastErrorString(context);
    }
    
    /**
     * No-op authentication listener that can be handed to the interactive getStData; subclass it
     * and override onFinished to receive the login outcome and the returned stData.
     */
    public static class LsfOnAuthenListener implements PsAuthenServiceL.OnAuthenListener {

        @Override
        public void onFinished(boolean loginOk, String stData) {
            //Do nothing
        }
    }
}
