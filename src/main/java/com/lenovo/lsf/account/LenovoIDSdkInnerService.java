/*
 * Signs a user in, keeps their ticket-granting ticket (TGT) and per-realm service tickets (ST) in
 * the LenovoIDSdkInnerDataCatche store, and logs them out again. Server calls in
 * PsUserServerRequestL return either an error code starting with "USS" or colon-separated fields,
 * and each caller parses those fields and writes them through saveLoginInfo or
 * setUserData/setAuthToken. getStData and newStData renew an aged TGT first, then ask for an ST; a
 * USS-0701 reply opens WebViewActivity and the calling thread polls islock until the page's
 * listener answers. The static flags isLogoutting, isRenewTgting and islock are shared across
 * calls and stop renewals and ticket requests while a logout or renewal is under way.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class LenovoIDSdkInnerService {
    private static final String TAG = "LenovoIDManagerSdkInnerService";
    /**
     * Holds the data handed back by the permission page's listener in newStData; newStData sets it
     * to null on entry so an earlier answer is not reused.
     */
    private static String tgt;
    /**
     * Content provider table whose rows with sid "LenovoUser" are deleted by delAllValue when an
     * account is removed.
     */
    private static final Uri USERDATA_URI = Uri
            .parse("content://com.android.provider.pushsetting/userdata");
    /**
     * Set just before a renewTgtData call and cleared inside it once the server has replied, so a
     * second caller that finds the TGT aged skips renewal and uses the cached TGT.
     */
    private static boolean isRenewTgting = false;
    /**
     * Volatile because the listener clears it on another thread while the requesting thread polls
     * it; it is put back to true after each wait so the next wait blocks again.
     */
    private static volatile boolean islock = true;

    public static int registerAccountNew(Context context, String name,
            String passwd, String captcha_id, String captcha, String countrycode) {
        int result;
        result = PsUserServerRequestL.registerAccount(context, name, passwd, captcha_id, captcha, countrycode);
        return result;
    }

    public static int getVerifyInfo(Context context, String name, String passwd) {
        int result;
        result = PsUserServerRequestL.getVerifyInfo(context, name, passwd);
        return result;
    }

    public static String getverificationstatus(Context context, String username) {
        String result;
        result = PsUserServerRequestL.getverificationstatus(context, username);
        return result;
    }

    /**
     * Synchronized so concurrent logins run one at a time; it always passes addAccount as true,
     * and the force flag is not read.
     */
    public synchronized static LoginResultInfo loginUser(Context context,
            String name, String passwd, boolean force, boolean isusepswdlogin, String rid ) {
        return RefreshTgt(context, name, passwd, true, isusepswdlogin, rid);
    }

    /**
     * The server reply is either a "USS" code or "tgt:ttl:userid[:username]". For example
     * "T:7200:42:bob" stores TGT "T", ttl 7200 and userid 42 for "bob" and returns result data
     * "T"; with only three fields the username falls back to the name passed in. A reply that is
     * neither gives USS-0200.
     */
    public static LoginResultInfo RefreshTgt(Context context, String name,
            String passwd, boolean addAccount, boolean isusepswdlogin, String rid) {
        Log.i("yisong", "RefreshTgt");
        LoginResultInfo loginResult = new LoginResultInfo();
        // Name is checked before password, so when both are empty the result is USS-0103.
        if (name == null || name.equalsIgnoreCase("")) {
            loginResult
                    .setResultData("USS-0103");
        } else if (passwd == null || passwd.equalsIgnoreCase("")) {
            loginResult
                    .setResultData("USS-0101");
        } else {
            String result = PsUserServerRequestL.getTgtData(context, name,
                    passwd, isusepswdlogin);
            // Only the first three characters decide between an error code and ticket data.
            if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                loginResult.setResultData(result);
            } else {
                Time newtime = new Time();
                newtime.setToNow();
                String[] value = result.split(":");
                if ((value[0] != null) && (value[1] != null) && (value[2] != null)) {
                    String username = value.length > 3 ? value[3] : null;
                    if (username == null) {
                        username = name;
                    }
                    // Registration with the account manager happens only when adding and SSO is
                    // possible; the local cache is written in every success case.
                    if (addAccount && PsCheckEnvUtil.canSsoLogin(context)) {
                        Log.i("yisong", "canSsoLogin --> ok");
                        addLenovoAccount2(context, rid, value[2],
                                username, passwd, value[0], value[1]);
                    }

                    saveLoginInfo(context, username, value[0], value[1],
                            value[2], addAccount);
                    // On success the result data is the TGT itself rather than a code.
                    loginResult.setResultData(value[0]);
                    loginResult.setUsername(username);
                } else {
                    loginResult.setResultData("USS-0200");
                }
            }
        }
        return loginResult;
    }

    /**
     * Convenience overload that skips the password-login flag and rid.
     */
    public static void RefreshTgt(Context context, String name, String passwd,
                                  boolean addAccount) {
        RefreshTgt(context, name, passwd, addAccount, false, null);
    }

    /**
     * Set by logout and logout2 and cleared at the end of removeLenovoAccount; while it is true,
     * renewTgtData, getStData and newStData return USS-0202 without contacting the server.
     */
    public static boolean isLogoutting = false;

    /**
     * Writes the per-user keys that isTgtValid and the ST methods read later: TgtDatatime in
     * seconds and TgtDatattl as received, so their sum gives the TGT expiry. LoginTime, in
     * milliseconds, is written only when addAccount is true. It ends by setting the system flag
     * lenovoid_has_login to 1 and broadcasting status 2.
     */
    public static void saveLoginInfo(Context context, String username,
            String tgt, String ttl, String userid,
            boolean addAccount) {
        Log.i("yisong", "saveLoginInfo");
        // Puts the username into the cached account list; renewTgtData, getStData and newStData
        // refuse to work while that list is empty.
        LenovoIDSdkInnerDataCatche.addAccount(context, username);
        Time newtime = new Time();
        newtime.setToNow();
        AnalyticsTracker.getInstance().setUserId(userid);
        LenovoIDSdkInnerDataCatche.setUserData(context, "Userid", userid,
                username);
        LenovoIDSdkInnerDataCatche.setUserData(context, "UserName", username,
                username);
        LenovoIDSdkInnerDataCatche
                .setUserData(context, "IsLogon", "1", username);

        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData",
                tgt, username);

        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl",
                ttl, username);
        // Seconds since the epoch, the same unit the expiry checks compare against.
        LenovoIDSdkInnerDataCatche.setUserData(
                context,
                "TgtDatatime",
                String.valueOf(newtime.toMillis(false) / 1000), username);
        if (addAccount) {
            LenovoIDSdkInnerDataCatche.setUserData(context, "LoginTime", String.valueOf(System.currentTimeMillis()), username);
        }
        Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);

        // Status 2 marks a login; logout and logout2 send 1.
        sendStatusIntent(context, 2);
    }

    /**
     * Expects "tgt:ttl:userid:username" from the server. For example "T:7200:42:bob" saves the
     * login for "bob", fetches an ST for realm authTokenType and returns "bob"; a "USS" reply is
     * returned unchanged.
     */
    public static String addAccountByToken(Context context,
            String authTokenType, String authToken) {
        String result = PsUserServerRequestL.addAccountByToken(context,
                authTokenType, authToken);
        Log.d(TAG, "addAccountByToken :  result received");

        if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
            Time newtime = new Time();
            newtime.setToNow();
            String[] value = result.split(":");
            if ((value[0] != null) && (value[1] != null) && (value[2] != null)&& (value[3] != null)) {
                String username = value[3];
                String tgt = value[0];
                if (PsCheckEnvUtil.canSsoLogin(context)) {
                    addLenovoAccount2(context, authTokenType, value[2],
                            username, null, tgt, value[1]);
                }

                saveLoginInfo(context, username, tgt,
                        value[1], value[2], true);
                // Runs after saveLoginInfo because it reads the account list and TgtData just
                // written; its return value is discarded, and the ST it fetches stays in the
                // cache.
                getStData(context, authTokenType, username);
                result = username;
            } else {
                result = "USS-0200";
            }
        }
        return result;
    }

    /**
     * Returns USS-0103 for an empty login name without a server call. On success it registers the
     * account both through the authenticator (when SSO is possible) and explicitly with the
     * password, saves the login and returns "tgt:username".
     */
    public static String bindingThirdPartyAccount(Context context,
            String loginname, String password, String appKey,
            String accessToken, String refreshToken, String oauthVersion,
            String thirdName, String thirdDesc, boolean onekey, int regist) {
        String result;
        if ((loginname == null) || (loginname.equalsIgnoreCase(""))) {
            result = "USS-0103";
        } else {
            result = PsUserServerRequestL.bindingThirdPartyAccount(
                    context, loginname, password, appKey, accessToken,
                    refreshToken, oauthVersion, thirdName, thirdDesc, onekey, regist);
             if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
                String[] value = result.split(":");
                 // the values carry the TGT, so only their count is logged
                 Log.i("yisong","[tgt values] count:"+value.length);
                if ((value[0] != null) && (value[1] != null) && (value[2] != null) && (value[3] != null)) {
                     String username = value[3];
                     if (PsCheckEnvUtil.canSsoLogin(context)) {
                        addLenovoAccount2(context, null, value[2],
                                username, null, value[0], value[1]);
                    }

                    addLenovoAccount(context, username, password);
                    saveLoginInfo(context, username, value[0],
                            value[1], value[2], true);
                     // For the reply "T:7200:42:bob" this yields "T:bob".
                     result = value[0]+":"+username;
                } else {
                    result = "USS-0200";
                }
            }

        }
        return result;
    }

    /**
     * Treats the cached TGT as valid until half its lifetime has passed. With TgtDatatime 1000 and
     * TgtDatattl 7200 it is valid while the current second is below 1000 + 7200 - 3600 = 4600. A
     * missing or non-numeric time or ttl throws NumberFormatException, which is caught, and the
     * TGT counts as invalid.
     */
    private static boolean isTgtValid(Context context, String username) {
        String oldtgt = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData", username);
        Log.i(TAG, "regetTgtData(): cache oldtgt present === " + (oldtgt != null));
        boolean isvalid = false;

        if (oldtgt != null) {
            try {
                String soldtime = LenovoIDSdkInnerDataCatche.getUserData(
                        context, "TgtDatatime", username);
                String soldttl = LenovoIDSdkInnerDataCatche.getUserData(context,
                        "TgtDatattl", username);
                // the TGT is renewed once half of its lifetime has passed
                long ttl_time = Long.valueOf(soldtime) +
                        Long.valueOf(soldttl) -
                        Long.valueOf(soldttl) / 2;
                Time newtime = new Time();
                newtime.setToNow();
                long cur_time = newtime.toMillis(false) / 1000;

                if (cur_time < ttl_time) {
                    if (PsLogUtil.getDebugLevel(context) > 0) {
                        Log.i(TAG, "regetTgtData(): cache tgtdata is valid");
                    }
                    isvalid = true;
                }
            } catch (NumberFormatException nfe) {
            }
        }

        return isvalid;
    }

    /**
     * Asks the server for a fresh TGT for the user and, on a "tgt:ttl:userid" reply, overwrites
     * TgtData, TgtDatattl, TgtDatatime (now, in seconds) and Userid. It returns the new TGT or a
     * USS code, though both callers here ignore the return value.
     */
    private static String renewTgtData(Context context, String username) {
        String result;
        String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);

        if (accounts == null || accounts.length == 0) {
            result = "USS-0202";
        } else if (isLogoutting) {
            result = "USS-0202";
        } else {

            Time newtime;
            if (PsLogUtil.getDebugLevel(context) > 0) {
                Log.i(TAG, "regetTgtData(): cache tgtdata is invalid");
            }

            result = PsUserServerRequestL.getNewTgtData(context, username);
            newtime = new Time();
            newtime.setToNow();
            // Cleared only after the server has replied, so until then other callers skip renewal.
            if (isRenewTgting)
                isRenewTgting = false;
            if (result.substring(0, 3).equalsIgnoreCase("USS")) {
                // USS-0120 logs the user out unless a logout is already running; other codes are
                // only returned.
                if (result.equalsIgnoreCase("USS-0120")) {
                    if (!isLogoutting) {
                        AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
                        logout(context, username);
                    }
                }
            } else {
                String[] value = result.split(":");
                if ((value[0] != null) && (value[1] != null) && (value[2] != null)) {
                    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData",
                            value[0], username);
                    LenovoIDSdkInnerDataCatche.setUserData(context,
                            "TgtDatattl", value[1], username);
                    LenovoIDSdkInnerDataCatche.setUserData(
                            context,
                            "TgtDatatime",
                            String.valueOf(newtime.toMillis(false) / 1000), username);
                    LenovoIDSdkInnerDataCatche.setUserData(context, "Userid",
                            value[2], username);
                    result = value[0];
                } else {
                    result = "USS-0200";
                }

            }
        }

        return result;
    }

    /**
     * Returns the cached ST for this user and realm while it has more than an hour left, e.g.
     * stored at 1000 with ttl 7200 it is reused until second 7800 - 3600 = 4200. Otherwise it
     * renews an aged TGT, signs the request with the app's certificate key and asks the server; a
     * "st:ttl[:tgt:tgtttl]" reply is cached and the ST returned, a "USS" reply is returned as is.
     */
    public static String getStData(Context context, String realmname, String username) {
        // A one-element array lets the anonymous listener pass its answer back, since a captured
        // local variable cannot be reassigned.
        final String[] stResult = new String[1];
        String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
        Log.i("yisong", "[getStData] username is :" + username);
        if(accounts ==null) {
            Log.i("yisong", "[new sdk]====================");
        }
        String result;

        if (accounts == null || accounts.length == 0) {
            result = "USS-0202";
        } else if (isLogoutting) {
            result = "USS-0202";
        } else {

            String oldst = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(
                    context, username, realmname, "authtoken");
            Log.i(TAG, "getStData(): cache oldst present == " + (oldst != null));

            if (oldst != null) {
                String soldtime = LenovoIDSdkInnerDataCatche
                        .getAuthTokenByColumName(context, username, realmname,
                                "authtokenTime");
                String soldttl = LenovoIDSdkInnerDataCatche
                        .getAuthTokenByColumName(context, username, realmname,
                                "authtokenTtl");
                Log.i(TAG, "getStData(): cache soldtime == " + soldtime);
                Log.i(TAG, "getStData(): cache soldttl == " + soldttl);

                // Without both a time and a ttl the cached ST is not trusted and a new one is
                // requested.
                if (soldtime != null && soldttl != null) {
                    // the cached ST is reused until one hour before it expires
                    long ttl_time = Long.valueOf(soldtime)
                            + Long.valueOf(soldttl) - 3600L;
                    Time newtime = new Time();
                    newtime.setToNow();
                    long cur_time = newtime.toMillis(false) / 1000;
                    if (cur_time < ttl_time) {
                        if (PsLogUtil.getDebugLevel(context) > 0) {
                            Log.i(TAG, "getStData(): cache stdata is valid");
                        }
                        return oldst;
                    }
                }
            }

            // When another caller is already renewing, this call goes on with whatever TGT is
            // cached.
            if (!isTgtValid(context, username)) {
                if (!isRenewTgting) {
                    isRenewTgting = true;
                    renewTgtData(context, username);
                }
            }

            if (PsLogUtil.getDebugLevel(context) > 0) {
                Log.i(TAG, "getStData(): cache stdata is invalid");
            }

            PackageInfo packageInfo;
            String clientRealPkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();

            try {
                // GET_SIGNATURES is needed so that the package's signing certificate can be read
                // below; any failure returns USS-998.
                packageInfo = pm.getPackageInfo(clientRealPkgName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                result = "USS-998";
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = "USS-998";
                return result;
            }
            String appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // Only the first signing certificate is used; ToolUtil turns it into the sign value
            // sent to the server and put into the permission URL.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String sign = ToolUtil.getPublicKey(cert);

            String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                    "TgtData", username);
            String results = PsUserServerRequestL.getStCredentialByServer(context,
                    realmname, username, tgtData, clientRealPkgName, sign, appname);
            // The reply is "result#url"; the url part is present only when the server asks for a
            // permission page.
            String[] resulttemp = results.split("#");
            result = resulttemp[0];

            String permmisonUrl = null;
            if (resulttemp.length > 1) {
                permmisonUrl = resulttemp[1];
            }

            Log.i("LenovoID:", "getStData_06E permmsion url::::" + permmisonUrl);

            // the user has to grant permission in a web page; wait for its answer
            if (result.startsWith("USS-0701") ) {
                try {
                    permmisonUrl += "?ticket=" + tgtData +
                            "&realm=" + realmname +
                            "&app_pkg=" + clientRealPkgName +
                            "&app_name=" + URLEncoder.encode(appname, "utf-8") +
                            "&sign=" + sign +
                            "&lang=" + PsDeviceInfo.getLanguage(context) +
                            "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("LenovoID:", "PsUserServerToolkitL,result Maybe 0701:" + result);
                OldPsAuthenServiceL.OnAuthenListener listener = new OldPsAuthenServiceL.OnAuthenListener() {
                    public void onFinished(boolean result, String data) {
                        stResult[0] = data;
                        islock = false;
                    }
                };
                // The listener is registered before the activity starts. The loop sleeps in 500 ms
                // steps with no timeout, so this call returns only after the listener has cleared
                // islock.
                stcallback(context, permmisonUrl, listener);
                while (islock) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                islock = true;
            }
            // The page's answer takes precedence; without a page, or when it returned null, the
            // server's first result is parsed instead.
            String tgt = stResult[0];
            if (null == tgt) {
                tgt = result;
            }
            try {
                if (tgt.substring(0, 3)
                        .equalsIgnoreCase("USS")) {
                    if (tgt.equalsIgnoreCase("USS-0120")) {
                        Log.i(TAG, "getStData(): TGT invalid");
                        AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
                        logout(context, username);
                    }
                    result = tgt;
                } else {
                    Time newtime = new Time();
                    newtime.setToNow();
                    // value[0] is the ST and value[1] its ttl, stored with the current second. A
                    // four-field reply also carries a new TGT and its ttl, which replace the
                    // cached ones.
                    String[] value = tgt.split(":");
                    LenovoIDSdkInnerDataCatche.setAuthToken(context, username, realmname,
                            value[0], value[1], String.valueOf(newtime.toMillis(false) / 1000));
                    if (value.length == 4) {
                        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", value[2], username);
                        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", value[3], username);
                        LenovoIDSdkInnerDataCatche.setUserData(
                                context, "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000), username);
                    }
                    result = value[0];
                }
            } catch (Exception e) {
                Log.i("LenovoIDExcepton", "this exception has been catched");
                result = "USS-0x3300";
            }
        }
        return result;
    }

    /**
     * Stores the listener statically in WebViewActivity before launching it, so the page can
     * report back to the waiting caller; the URL travels in the "url" extra.
     */
    private static void stcallback(Context context, String urlstr,
            OldPsAuthenServiceL.OnAuthenListener onauthListener) {
        WebViewActivity.setCallBack(onauthListener);
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("url", urlstr);
        context.startActivity(intent);

    }

    /**
     * Same request path as getStData, but it never reuses a cached ST and always asks the server.
     * The page answer goes into the static tgt field, a parse failure gives USS-0x3301, and a
     * USS-0120 logout is skipped while another logout is running.
     */
    public static String newStData(Context context, String realmname, String username) {
        LenovoIDSdkInnerService.tgt = null;
        String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
        String result;
        if (accounts == null || accounts.length == 0) {
            result = "USS-0202";
        } else if (isLogoutting) {
            result = "USS-0202";
        } else {

            if (!isTgtValid(context, username)) {
                if (!isRenewTgting) {
                    isRenewTgting = true;
                    renewTgtData(context, username);
                }
            }

            PackageInfo packageInfo;
            String clientRealPkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();

            try {
                packageInfo = pm.getPackageInfo(clientRealPkgName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                result = "USS-998";
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                result = "USS-998";
                return result;
            }
            String appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String sign = ToolUtil.getPublicKey(cert);

            String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                    "TgtData", username);
            String results = PsUserServerRequestL.getStCredentialByServer(context,
                    realmname, username, tgtData, clientRealPkgName, sign, appname);
            String[] resulttemp = results.split("#");
            result = resulttemp[0];

            String permmisonUrl = null;
            if (resulttemp.length > 1) {
                permmisonUrl = resulttemp[1];
            }

            if (result.startsWith("USS-0701") ) {
                try {
                    permmisonUrl += "?ticket=" + tgtData +
                            "&realm=" + realmname +
                            "&app_pkg=" + clientRealPkgName +
                            "&app_name=" + URLEncoder.encode(appname, "utf-8") +
                            "&sign=" + sign +
                            "&lang=" + PsDeviceInfo.getLanguage(context) +
                            "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("LenovoID:", "PsUserServerToolkitL,result Maybe 0701:" + result);
                OldPsAuthenServiceL.OnAuthenListener listener = new OldPsAuthenServiceL.OnAuthenListener() {
                    public void onFinished(boolean result, String data) {
                        islock = false;
                        tgt = data;
                    }
                };
                stcallback(context, permmisonUrl, listener);
                while (islock) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                islock = true;
            }
            if (null == LenovoIDSdkInnerService.tgt) {
                LenovoIDSdkInnerService.tgt = result;
            }
            try {
                if (LenovoIDSdkInnerService.tgt.substring(0, 3)
                        .equalsIgnoreCase("USS")) {
                    if (LenovoIDSdkInnerService.tgt.equalsIgnoreCase("USS-0120")) {
                        if (!isLogoutting) {
                            AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
                            logout(context, username);
                        }
                    }
                    result = LenovoIDSdkInnerService.tgt;
                } else {
                    Time newtime = new Time();
                    newtime.setToNow();
                    // Splits the static field, which at this point holds either the page's answer
                    // or the server's first result.
                    String[] value = tgt.split(":");
                    LenovoIDSdkInnerDataCatche.setAuthToken(context, username, realmname,
                            value[0], value[1], String.valueOf(newtime.toMillis(false) / 1000));
                    if (value.length == 4) {
                        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", value[2], username);
                        LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", value[3], username);
                        LenovoIDSdkInnerDataCatche.setUserData(
                                context, "TgtDatatime", String.valueOf(newtime.toMillis(false) / 1000), username);
                    }
                    result = value[0];
                }
            } catch (Exception e) {
                Log.i("LenovoIDExcepton", "this exception has been catched");
                result = "USS-0x3301";
            }
        }
        return result;
    }

    /**
     * Applies the same one-hour margin as getStData and returns true when a new ST is needed. For
     * token present, soldtime 1000 and soldttl 7200 it returns false until second 4600 - 400 =
     * 4200, and true afterwards. A null token or a missing time or ttl returns true; a non-numeric
     * time or ttl throws NumberFormatException to the caller.
     */
    static boolean shouldGetNewToken(String token, String soldttl, String soldtime) {
        boolean doGetNewToken = true;
        if (token != null) {
            Log.i(TAG, "getStData(): cache soldtime == " + soldtime);
            Log.i(TAG, "getStData(): cache soldttl == " + soldttl);
            if (soldtime != null && soldttl != null) {
                long ttl_time = Long.valueOf(soldtime)
                        + Long.valueOf(soldttl) - 3600L;
                Time newtime = new Time();
                newtime.setToNow();
                long cur_time = newtime.toMillis(false) / 1000;
                if (cur_time < ttl_time) {
                    Log.i(TAG, "getStData(): cache stdata is valid");
                    return false;
                }
            }
        }
        return doGetNewToken;
    }

    public static int setPasswdInfo(Context context, String oldpasswd,
            String newpasswd, String username) {
        int result;
        result = PsUserServerRequestL.setPasswdInfo(context, oldpasswd,
                newpasswd, username);
        return result;
    }

    public static int forgetPassword(Context context, String name, String captcha_id, String captcha) {
        int result;
        result = PsUserServerRequestL.forgetPassword(context, name, captcha_id, captcha);
        return result;
    }

    /**
     * Returns null without a server call when either argument is null; otherwise it caches the
     * returned user id and location under the auth token when they are present.
     */
    public static UserInfo getUserInfoByToken(Context context,
            String authToken, String authTokenType) {
        UserInfo userInfo;
        if ((authToken == null) || (authTokenType == null)) {

            Log.i("LenovoID:", "authToken present::" + (authToken != null) + "::authTokenType::"
                    + authTokenType);
            userInfo = null;
        } else {
            userInfo = PsUserServerRequestL.getUserInfoByToken(context,
                    authToken, authTokenType);
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                if (userId != null) {
                    LenovoIDSdkInnerDataCatche.catcheUserId(context, authToken,
                            userId);
                }
                String Location = userInfo.getLocation();
                if (Location != null) {
                    LenovoIDSdkInnerDataCatche.catcheLocation(context,
                            authToken, Location);
                }
            }
        }
        return userInfo;
    }

    public static UserInfo getUserInfoByTgt(Context context, String username) {

        UserInfo userInfo;
        userInfo = PsUserServerRequestL.getUserInfoByTgt(context, username);
        return userInfo;
    }

    /**
     * Synchronized with loginUser, so a login and a logout don't overlap. The server logout runs
     * on its own thread while local cleanup goes on without waiting, and the method always returns
     * 0.
     */
    public synchronized static int logout(final Context context, final String username) {
        isLogoutting = true;
        // Read before removeLenovoAccount clears the user's data, so the background thread still
        // has the TGT to send to the server.
        final String tgtData_save = LenovoIDSdkInnerDataCatche.getUserData(context,
                                "TgtData", username);
        new Thread() {
            public void run() {
                Log.d("test", " logout case 1");
                PsUserServerRequestL.logout(context, username, tgtData_save);
            }
        }.start();
        Log.d("test", " logout case 2");

                AnalyticsTracker.getInstance().setUserId(null);
        removeLenovoAccount(context, username);
        Log.d("test", " logout case 3");
        sendStatusIntent(context, 1);
        return 0;
    }

    /**
     * Performs the same steps as logout, without the debug log lines.
     */
    public synchronized static int logout2(final Context context, final String username) {
        isLogoutting = true;
        final String tgtData_save = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData", username);
        new Thread() {
            public void run() {
                PsUserServerRequestL.logout(context, username, tgtData_save);
            }
        }.start();
        AnalyticsTracker.getInstance().setUserId(null);
        removeLenovoAccount(context, username);
        sendStatusIntent(context, 1);
        return 0;
    }

    private static void sendStatusIntent(Context ctx, int statu) {
        // The action is prefixed with the package name and the intent is limited to that package,
        // so only this app receives the status, sent as a string.
        Intent intent = new Intent(ctx.getPackageName() + ".android.intent.action.LENOVOUSER_STATUS");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("status", String.valueOf(statu));

        ctx.sendBroadcast(intent);
    }

    /**
     * Clearing isLogoutting at the end lets ticket requests and renewals run again after the
     * cached data is gone.
     */
    public static void removeLenovoAccount(Context context, String username) {
        LenovoIDSdkInnerDataCatche.removeAccount(context,
                username);
        if (PsLoginActivity.isInstalled(context) || PsLoginActivity.isInstalledOld(context)) {
            delAllValue(context, "LenovoUser");
        }
        isLogoutting = false;
    }

    /**
     * Deletes every provider row whose sid equals the given value and reports whether any row was
     * removed; removeLenovoAccount ignores the answer.
     */
    private static boolean delAllValue(final Context context, final String sid){
        String selection = "(" + "sid=\"" + sid + "\"" + ")";
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(USERDATA_URI, selection, null);
        return count > 0;
    }

    /**
     * Adds the account directly with the password and no extra data; any exception is logged and
     * swallowed, so the caller can't tell if the account was added.
     */
    static void addLenovoAccount(Context context, String username, String password) {
        Log.d(TAG, "HHHHHHHHHHHHHHHHH addLenovoAccount");
        Log.d("yisong", " addLenovoAccount ");
        AccountManager accountManager;

        try {
            accountManager = AccountManager.get(context);

            Account account = new Account(username,
                    "com.lenovo.lsf.account");
            accountManager.addAccountExplicitly(account, password, null);
            Log.d("yisong", " addLenovoAccount is ok ");
        } catch (Exception e) {
            Log.d("yisong", " addLenovoAccount is exception ");
            e.printStackTrace();
        }
    }

    /**
     * Hands the ticket data to the account authenticator through the options bundle. The context
     * is cast to Activity, so callers must pass an Activity or a ClassCastException is thrown.
     * Afterwards it records the username under "hasSsoLogin".
     */
    static void addLenovoAccount2(Context context, String realmname, String userId, String username, String password,
                                  String tgtData, String tgtExpiredTime) {
        Log.d(TAG, "HHHHHH addLenovoAccount2 ");
        Log.d("yisong", " addLenovoAccount2 ");

        Bundle option = null;
        AccountManager accountManager;
        Log.d("yisong", " invoke accountManager UI and add auto ");
        accountManager = AccountManager.get(context);
        option = new Bundle();
        String source = PsDeviceInfo.getSource(context);
        option.putString("source", source);
        option.putString("userId", userId);
        option.putString("username", username);
        option.putString("password", password);
        option.putString("tgtData", tgtData);
        option.putString("tgtExpiredTime", tgtExpiredTime);

        // No callback or handler is given, so the returned future is ignored and the account is
        // added through the authenticator's own flow.
        accountManager.addAccount("com.lenovo.lsf.account", realmname,
                null, option, (Activity) context,
                null, null);
        LenovoIDSdkInnerDataCatche.setCommenData(context, "hasSsoLogin", username);


    }

    public static ThirdPartyInfo getAppKey(Context context, String thirdName) {
        return PsUserServerRequestL.getAppKey(context, thirdName);
    }

    /**
     * The server returns a LoginResultInfo already filled in. A result that is null or doesn't
     * start with "USS" counts as success only when TGT, username, user id and ttl are all present;
     * otherwise the result data becomes USS-0200.
     */
    public static LoginResultInfo thirdSsoLogin(Context context, String username,
            String accessToken, String appKey, String thirdName) {
        LoginResultInfo loginResult = PsUserServerRequestL.thirdSsoLogin(
                context, username, accessToken, appKey, thirdName);
        String result = loginResult.getResultData();
        if (result == null || !result.startsWith("USS")) {
            String tgtdata = loginResult.getTgtData();
            String name = loginResult.getUsername();
            String userid = loginResult.getUserId();
            String ttl = loginResult.getTtl();
            if (tgtdata == null || name == null || userid == null
                    || ttl == null) {
                loginResult
                        .setResultData("USS-0200");
            } else {
                if (PsCheckEnvUtil.canSsoLogin(context)) {
                    addLenovoAccount2(context, null, userid,
                            name, null, tgtdata, ttl);
                }

                saveLoginInfo(context, name, tgtdata, ttl, userid, true);
            }

        }
        return loginResult;
    }

    /**
     * Writes the key to the first account of the account type; any exception, including one from a
     * missing account, gives false.
     */
    static boolean setUserDataTOAccount(Context context, String key, String value) {
        boolean ans;
        try{
            Account account = getAccount(context);
            AccountManager aManager = AccountManager.get(context);
            aManager.setUserData(account, key, value);
            ans = true;
        }catch(Exception e){
            e.printStackTrace();
            ans = false;
        }
        return ans;
    }

    /**
     * Returns the first account of the type, or null when there is none.
     */
    private static Account getAccount(Context context){
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.lenovo.lsf.account");
        if(accounts != null && accounts.length > 0){
      	   return accounts[0];
      	   }else{
      		   return null;
      	   }
           
    }

}
