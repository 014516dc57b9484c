/*
 * Gets a token for a fixed realm from the account service supplied by LcpConfigHub and reports it
 * to a Callback on the activity's UI thread. The two public check methods start a background
 * thread that runs checkThenDo. That method reads the login status. When the user is signed out it
 * runs an offline handler, which either starts interactive auth or fails at once. Otherwise it
 * tries two silent token fetches. Every result goes through onOnline or onOffline, which post to
 * the UI thread only while the activity is alive.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import android.app.Activity;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfLenovoPsServiceImpl;

public class LCPAccount
{

    /**
     * In this class onFail receives CODE_ERROR_CONNECT, CODE_ERROR_CANCEL or CODE_ERROR_SERVER,
     * and both methods run on the UI thread via runOnUI.
     */
    public interface Callback
    {
        void onSuccess(String st);

        void onFail(int errorCode, String errorMsg);
    }

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_CONNECT = 1;
    public static final int CODE_ERROR_CANCEL = 2;
    public static final int CODE_ERROR_SERVER = 3;
    public static final int CODE_ERROR_NONE = 4;

    Activity activity;
    static final String TAG = "LCPAccount";

    /**
     * Realm used by every token request here; accountGUI passes the same literal directly, so
     * changing this field does not change accountGUI.
     */
    String realmId = "contact.cloud.lps.lenovo.com";

    public LCPAccount(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * A signed-out user is sent on to the activity-based auth flow (onAuthConfirm) instead of
     * getting an immediate failure.
     */
    public void checkLoginAndAuthThenDo(final Callback callback)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                statusCheckAndConfimThenDo(callback);
            }

        }.start();
    }

    /**
     * Unlike checkLoginAndAuthThenDo, a signed-out user gets onFail with CODE_ERROR_SERVER and the
     * service's last error string, and no UI is shown.
     */
    public void checkLoginThenDo(final Callback callback)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                statusCheckThenDo(callback);
            }

        }.start();
    }

    public boolean isOnline()
    {
        return LenovoPsService.LENOVOUSER_ONLINE == LcpConfigHub.init().getLenovoPsService().getStatus();
    }

    public void accountGUI()
    {
        LcpConfigHub.init().getLenovoPsService().showAccountPage(activity, "contact.cloud.lps.lenovo.com");
    }

    /** 尝试静默获取 */
    public String lpust()
    {
        return LcpConfigHub.init().getLenovoPsService().getStData(realmId, true);
    }

    /** 尝试静默获取 */
    public String lpust(boolean tryAuthWithoutWait)
    {
        return LcpConfigHub.init().getLenovoPsService().getStData(realmId, tryAuthWithoutWait);
    }

    public String userId()
    {
        return LcpConfigHub.init().getLenovoPsService().getUserName();
    }

    /**
     * Requests the token with the activity, so this must run on the UI thread, which onAuthConfirm
     * arranges; the listener hands the outcome to onLsfGetSTFinished.
     */
    void authConfirm(final Callback callback)
    {
        Log.d(TAG, "loginRequired");

        LsfLenovoPsServiceImpl.LsfOnAuthenListener lsfGetStListener = new LsfLenovoPsServiceImpl.LsfOnAuthenListener()
        {

            @Override
            public void onFinished(boolean succeeded, String lpsust)
            {
                Log.d(TAG, "getStData onFinished, getStData ok = " + succeeded);
                onLsfGetSTFinished(callback, succeeded, lpsust);
            }
        };
        LcpConfigHub.init().getLenovoPsService().getStData(activity, realmId, lsfGetStListener, false);
    }

    void onLsfGetSTFinished(final Callback callback, boolean succeeded, String lpsust)
    {
        // A "cancel" token is checked before the success flag, so it always reports
        // CODE_ERROR_CANCEL whatever succeeded says.
        if ("cancel".equals(lpsust))
        {
            // 用户取消
            onOffline(CODE_ERROR_CANCEL, "", callback);

        }
        else
        {
            if (succeeded)
            {
                // ST on
                onOnline(lpsust, callback);

            }
            else
            {
                // LSF 出错
                String errMsg = LcpConfigHub.init().getLenovoPsService().getLastErrorString();
                // A null error string becomes empty, so onFail never receives null from this path.
                if (errMsg == null) errMsg = "";
                onOffline(CODE_ERROR_SERVER, errMsg, callback);

            }
        }
    }

    void statusCheckAndConfimThenDo(final Callback callback)
    {
        checkThenDo(new Runnable()
        {
            @Override
            public void run()
            {
                onAuthConfirm(callback);
            }

        }, callback);
    }

    void statusCheckThenDo(final Callback callback)
    {
        checkThenDo(new Runnable()
        {
            @Override
            public void run()
            {
                String errMsg = LcpConfigHub.init().getLenovoPsService().getLastErrorString();
                if (errMsg == null) errMsg = "";
                onOffline(CODE_ERROR_SERVER, errMsg, callback);
            }

        }, callback);
    }

    /**
     * Runs on a worker thread and may block on the service calls; offlineHandler decides what a
     * signed-out user gets.
     */
    void checkThenDo(final Runnable offlineHandler, final Callback callback)
    {
        String lpsust = null;
        LenovoPsService lenovoPsService = LcpConfigHub.init().getLenovoPsService();
        int status = lenovoPsService.getStatus();
        // Only LENOVOUSER_OFFLINE takes the handler; every other status value, including unknown
        // ones, goes on to the silent fetches.
        switch (status)
        {
            case LenovoPsService.LENOVOUSER_OFFLINE:
            {
                // 未登录
                offlineHandler.run();
                return;
            }
        }

        // 尝试静默获取
        lpsust = lenovoPsService.getStData(realmId, false);
        // A token counts only if it is non-null and at least 10 characters long; for example, a
        // 6-character value such as "cancel" is rejected and the next attempt runs.
        if (null != lpsust && lpsust.length() >= 10)
        {
            onOnline(lpsust, callback);
            return;
        }

        // 再尝试静默获取
        lpsust = lenovoPsService.getStData(realmId, true);
        if (null != lpsust && lpsust.length() >= 10)
        {
            onOnline(lpsust, callback);
            return;
        }

        // The status was not offline but neither silent attempt produced a usable token, so this
        // is reported as a connection error rather than a sign-out.
        onOffline(CODE_ERROR_CONNECT, "The lenovo ID is online but can't get st. Try later or sign out login again.", callback);

    } // checkThenDo

    void onOnline(final String lpsust, final Callback callback)
    {
        runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onSuccess(lpsust);
            }
        });
    }

    void onOffline(final int error, final String errorMsg, final Callback callback)
    {
        runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFail(error, errorMsg);
            }
        });
    }

    void onAuthConfirm(final Callback callback)
    {
        // 防止：子线程，做UI操作，出异常
        runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                authConfirm(callback);
            }
        });
    }

    /**
     * When the activity is null or finishing, the task is dropped, so the callback is never
     * invoked and the caller gets no result.
     */
    void runOnUI(Runnable something)
    {
        if (activity != null && !activity.isFinishing()) activity.runOnUiThread(something);
    }

}
