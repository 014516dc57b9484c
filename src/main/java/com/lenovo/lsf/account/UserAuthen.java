/*
 * Reads the signed-in account of one fixed account type from Android's AccountManager, looks up
 * its user id, and obtains service tickets (auth tokens) for a caller-supplied rid. Tickets come
 * either by blocking on the caller's thread or from a new background thread whose AccountManager
 * callback reports to a listener. Each ticket request sends the app's package name, an application
 * name from manifest metadata and a source string as token options. When AccountManager answers
 * with a login intent instead of a ticket, that intent is started in a new task and the caller
 * must ask again. The last error code and message live in static fields shared by every call and
 * thread; getLastError and getLastErrorString read whatever the most recent request wrote.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.AppUtils;
import com.lenovo.lsf.util.SdkLog;

import java.io.IOException;

/**
 * Use for get userInfo stored in AccountManager
 */
public class UserAuthen {

    // for mobile_msisdn
    public static final String ACCOUNT_MSISDN = "msisdn";
    // for email
    public static final String ACCOUNT_EMAIL = "email";

    /**
     * The two values getStatus can return: 1 when no account of the type is registered, 2 when at
     * least one is.
     */
    public static final int LENOVOUSER_OFFLINE = 1;
    public static final int LENOVOUSER_ONLINE = 2;
    /**
     * Account type used by every AccountManager lookup here. getAccount filters on it, and the
     * asynchronous paths request tokens by features for it.
     */
    private static final String accountType = "com.lenovo.lsf.account";
    private static final String TAG = "RK_PUSHSDK";

    /**
     * Used both as the bundle key and as the expected value. getStDataBysso reports cached single
     * sign-on only when the result bundle holds this exact string under this same key.
     */
    private static final String AUTO_SUSS = "okbSSO";

    /**
     * Raw token string from the last blocking getStData request that reached AccountManager. It is
     * static, so concurrent blocking calls overwrite each other's value.
     */
    private static String serviceTicket = null;
    /**
     * Last error code, shared across all threads and requests so the last writer wins. The
     * blocking getStData sets it only on failure; the asynchronous callbacks set it on both
     * failure and success (empty string on success). setErrorString reads it to choose a message.
     */
    private static String mErrorCode = null;
    private static String mErrorString = null;
    /**
     * Holds the context of the most recent asynchronous or SSO login request.
     */
    private static Context mContext;

    /**
     * All members are static, so instances carry no state of their own.
     */
    public UserAuthen() {

    }

    /**
     * Get current user status
     * @param context
     * @return
     */
    public static int getStatus(Context context) {
        // Get account from android account manager
        Account account = getAccount(context);
        // The result depends only on whether getAccount finds an account of the type. Stored
        // tokens and their validity are not checked, so ONLINE does not mean a ticket can be
        // obtained.
        int status = LENOVOUSER_OFFLINE;

        // If account not exist,state = 1
        if (account == null) {
            status = LENOVOUSER_OFFLINE;
        } else {
            status = LENOVOUSER_ONLINE;
        }
        // State = 2
        return status;
    }

    /**
     * Get user name, including email and msisdn
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        // Get account from android account manager
        Account account = getAccount(context);
        // If account not exist,return null
        if (account == null) {
            // With no account, callers get null and must handle it. With several accounts, this is
            // the name of the first one AccountManager lists.
            return null;
        } else {
            // If account is exist,return account name
            return account.name;
        }
    }

    /**
     * Get user id
     * @param context
     * @return
     */
    public static String getUserId(Context context) {
        // Two sources are tried in order. First the account's user data; then, if that is null or
        // the lookup threw, a shared-preferences file under the same key.
        String userId = null;
        try {
            Account account = getAccount(context);
            if (account == null) {
                // With no account the method returns at once, without trying the
                // shared-preferences fallback below.
                return null;
            } else {
                AccountManager accountManager = AccountManager.get(context);
                userId = accountManager.getUserData(account, "LenovoUser#Userid");
            }
        } catch (Exception e) {
        }

        // Any exception from the account lookup above is swallowed and leaves userId null, so the
        // fallback still runs.
        Log.d("RK_PUSHSDK", "getUserId  case 0");
        if (userId == null) {
            Log.d("RK_PUSHSDK", "getUserId  case 1");

            try {
                Log.d("RK_PUSHSDK", "getUserId  case 2");
                // Reads the id from a preferences file named userid that belongs to another
                // installed package, opened through a package context. If that package is absent,
                // NameNotFoundException is logged and userId stays null.
                Context ctx = context.createPackageContext("com.lenovo.lsf", Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("userid",
                        Context.MODE_WORLD_READABLE);
                userId = sharedPreferences.getString("LenovoUser#Userid", null);
                Log.d("RK_PUSHSDK", "getUserId  case 3   userid = " + userId);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.d("RK_PUSHSDK", "getUserId  case 4");
            }
        }

        Log.d("RK_PUSHSDK", "getUserId  case 5  userid = " + userId);
        return userId;
    }

    /**
     * Widens the search in this order: local account data and preferences, then a cache keyed by
     * the token, then a remote user-info request by token and type. A non-null remote result is
     * cached, so the next call with the same token stops at the cache.
     */
    public static String getUserId(Context context, String authToken, String authTokenType) {

        Log.d("RK_PUSHSDK", "getUserId(Context context,String authToken,String authTokenType)");
        String userId = null;
        Account account = getAccount(context);
        if (account == null) {
            // An account of the type must exist even when a token is supplied; otherwise no lookup
            // is attempted at all.
            return null;
        }

        userId = getUserId(context);
        if (userId == null) {
            userId = LenovoIDSdkInnerDataCatche.getUserId(context, authToken);
            if (userId == null) {
            	UserInfo info = LenovoIDSdkInnerService.getUserInfoByToken(context, authToken, authTokenType);
                Log.d("RK_PUSHSDK", "info == " + info);
                if (info != null) {
                    userId = info.getUserId();
                    if (userId != null) {
                        // Only non-null ids are cached, so a failed or empty remote lookup is
                        // retried on the next call.
                        LenovoIDSdkInnerDataCatche.catcheUserId(context, authToken, userId);
                    }
                }
            }
        }
        return userId;
    }

    /**
     * Get MD5 token,which use for verify legality
     * @param context
     * @return
     */
    public static String getMD5AuthToken(Context context, String key) {

        // Requests a token of type "_MD5::" plus key, blocking the calling thread and without
        // posting a notification. For key abc the token type is _MD5::abc. Any failure, including
        // cancellation or I/O, is printed and yields null instead of an exception.
        String md5Token = null;
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account = getAccount(context);
            if (account == null) {
                return null;
            } else {
                String tokenType = "_MD5::" + key;
                md5Token = accountManager.blockingGetAuthToken(account, tokenType, false);
                // The token is invalidated in AccountManager's cache right after it is read. The
                // caller still gets this value, but the next call must fetch a fresh token.
                accountManager.invalidateAuthToken(accountType, md5Token);
            }
        } catch (Exception e) {
            e.printStackTrace();
            md5Token = null;
        }
        return md5Token;
    }

    /**
     * get stData instantly<br>
     * thread block,watch out for using in mainthread
     *
     * @param context
     * @param rid ,range of effectiveness
     * @param isDirtyActionRequired if true,authtoken in stData will not from cache
     * @return
     */
    public static String getStData(Context context, String rid, boolean isDirtyActionRequired) {
        // Get stData from accountManager
        String packageName = context.getPackageName();
        // The application name comes from the app's manifest metadata and travels with the package
        // name in the token options.
        String applicationName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
        String ticket = null;
        Log.i(TAG, "rid=" + rid + ",flag=" + isDirtyActionRequired);
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account = getAccount(context);

            if (account == null) {
                return null;
            } else {
                // rid is used directly as the auth token type, so each rid has its own cached
                // token, both here and in the local token cache.
                String tokenType = rid;

                Bundle options = new Bundle();
                options.putString("source", PsDeviceInfo.getSource(context));
                options.putString("androidPackageName", packageName);
                options.putString("androidApplicationName", applicationName);

                // 是否强制获取新的stData
                // 判断是否强制更新Token
                String ttl = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context, account.name,
                        tokenType, "authtokenTime");
                // The variable names are crossed with the column names: ttl holds the
                // authtokenTime column and expireTime holds authtokenTtl. They are passed to
                // shouldGetNewToken as token, expireTime, ttl.
                String expireTime = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context, account.name,
                        tokenType, "authtokenTtl");
                String cachedAuthToken = LenovoIDSdkInnerDataCatche.getSsoAuthTokenByColumName(context, account.name,
                        tokenType, "authtoken");

                // A new token is requested when the caller forces it, when the cache holds none
                // for this account and rid, or when shouldGetNewToken judges the cached one stale.
                // Otherwise the cached token is returned without contacting AccountManager.
                if (isDirtyActionRequired || cachedAuthToken == null
                        || LenovoIDSdkInnerService.shouldGetNewToken(cachedAuthToken, expireTime, ttl)) {
                    if (isDirtyActionRequired) {
                        // On a forced refresh the cached token row is deleted first, so the local
                        // cache cannot serve it again.
                        LenovoIDSdkInnerDataCatche.deleteAuthToken(context, cachedAuthToken, true);
                    }
                    // Tells the authenticator whether it must skip its own cache; the flag is true
                    // only on a forced refresh.
                    options.putBoolean("get_st_no_from_catche", isDirtyActionRequired);

                    Bundle loginOptions = null;
                    // With an Activity, AccountManager can launch the login screen itself; from
                    // any other context the result may carry an intent instead. getResult blocks
                    // either way, so this path must not run on the main thread.
                    if (context instanceof Activity) {
                        loginOptions = accountManager
                                .getAuthToken(account, tokenType, options, (Activity) context, null, null).getResult();
                    } else {
                        loginOptions = accountManager.getAuthToken(account, tokenType, options, null, null, null)
                                .getResult();
                    }
                    // A null result bundle ends the request with null, without recording an error.
                    if (loginOptions == null)
                        return null;
                    Intent loginIntent = (Intent) loginOptions.getParcelable("intent");
                    if (loginIntent == null) {
                        serviceTicket = loginOptions.getString(AccountManager.KEY_AUTHTOKEN);

                        // The ticket itself is not written to the log
                        Log.d("RK_PUSHSDK", "HHHHHHHH st === " + (serviceTicket == null ? "null" : "***"));
                        // A token is accepted only if its first three letters are not USS in any
                        // case; USS replies are handled as errors. Example: for the reply
                        // USS-0101, substring(5) gives 101, which setErrorString maps to a
                        // message.
                        if (serviceTicket != null && !(serviceTicket.substring(0, 3).equalsIgnoreCase("USS"))) {
                            ticket = serviceTicket;
                        } else if ("USS-0195".equalsIgnoreCase(loginOptions
                                .getString("errorCode"))) {
                            // USS-0195 is not recorded as an error. It is returned to the caller
                            // as the ticket itself, so callers must compare the result against it.
                            ticket = "USS-0195";
                        } else {

                            if (serviceTicket == null) {
                                // A null token without a matching errorCode records an empty code,
                                // which setErrorString maps to its default message.
                                mErrorCode = "";
                            } else {
                                mErrorCode = serviceTicket.substring(5);
                            }
                            setErrorString(context);
                            ticket = null;
                        }

                    } else {
                        // The login screen is started in a new task because the context may not be
                        // an Activity. ticket stays null, so the caller receives null and must
                        // call again after login.
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(loginIntent);
                    }
                } else {
                    // Cached path: no AccountManager round trip, and the error fields keep their
                    // previous values.
                    ticket = cachedAuthToken;
                }

            }
        } catch (Exception e) {
            // Exceptions here, including cancellation and I/O from getResult, are printed and give
            // null. This path does not update the error fields.
            e.printStackTrace();
        }
        return ticket;
    }

    /**
     * get stData,use asynchronous,not block thread
     *
     * @param context
     * @param rid , range of effectiveness
     * @param onAuthenListener ,on failure the ticket passed to onFinished is the error code, on success it is stData
     *
     */
    public static void getStData(Context context, final String rid, OnAuthenListener onAuthenListener) {
        // Delegates without a forced refresh.
        getStData(context, rid, onAuthenListener, false);
    }

    /**
     * get stData,use asynchronous,not block thread
     * @param context
     * @param rid
     * @param onAuthenListener
     * @param isDirtyActionRequired
     */
    public static void getStData(Context context, final String rid, OnAuthenListener onAuthenListener,
            final boolean isDirtyActionRequired) {

        // Delegates with a new empty options bundle, which the worker thread fills in place.
        getStData(context, rid, onAuthenListener, isDirtyActionRequired, new Bundle());
    }

    /**
     * get stData,use asynchronous,not block thread
     * @param context
     * @param rid
     * @param onAuthenListener
     * @param isDirtyActionRequired
     * @param config login options
     */
    public static void getStData(final Context context, final String rid, final OnAuthenListener onAuthenListener,
            final boolean isDirtyActionRequired, final Bundle config) {
        // Remembers this request's context in the shared static field.
        mContext = context;

        // Manifest metadata is read on the calling thread before the worker thread starts.
        final String appName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
        // Run thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clear up STData
                    if (isDirtyActionRequired) {
                        // A forced refresh invalidates the current AccountManager token first,
                        // blocking only the worker thread. Unlike the blocking getStData, the
                        // local token cache is left untouched.
                        invalidateAuthToken(context, rid);
                    }
                    String packageName = context.getPackageName();

                    // Get STData from accountManager
                    AccountManager accountManager = AccountManager.get(context);

                    final String tokenType = rid;

                    // Set login options
                    // and androidApplicationName
                    config.putString("androidPackageName", packageName);
                    // The caller's config bundle is modified in place, and these keys overwrite
                    // any the caller set under the same names.
                    config.putString("androidApplicationName", appName);

                    config.putString("source", PsDeviceInfo.getSource(context));

                    config.putBoolean("get_st_no_from_catche", isDirtyActionRequired);

                    // Passing an Activity lets AccountManager start the login screen itself.
                    // Without one, the reply may carry the login intent, or no account, in place
                    // of a ticket. config is passed as both the add-account and get-token options.
                    accountManager.getAuthTokenByFeatures(accountType, tokenType, null, context instanceof Activity ? (Activity) context : null, config,
                            config, new AccountManagerCallback<Bundle>() {

                        // The callback is registered with a null handler, so AccountManager runs
                        // it on the main thread. By then the request has finished, so getResult
                        // does not block.
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle bundle = future.getResult();
                                String errorcode = bundle.getString("errorCode");
                                // A non-empty errorCode takes precedence over any token in the
                                // bundle; the listener receives the code as its ticket argument.
                                if (errorcode != null && !"".equals(errorcode)) {
                                    mErrorCode = errorcode;
                                    mErrorString = bundle.getString("errorMessage");
                                    onAuthenListener.onFinished(false, errorcode);
                                } else if (bundle.getString("authtoken") == null) {
                                    // No ticket: as in the synchronous getStData, a login intent is
                                    // started in a new task and the caller must retry after login.
                                    Intent loginIntent = bundle.getParcelable(AccountManager.KEY_INTENT);
                                    if (loginIntent != null) {
                                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(loginIntent);
                                    }
                                    // The listener is told of failure with a null ticket. The
                                    // error fields keep their previous values on this path.
                                    onAuthenListener.onFinished(false, null);
                                } else {
                                    // On success the error code is cleared to an empty string
                                    // before the token is handed to the listener.
                                    mErrorCode = "";
                                    mErrorString = bundle.getString("errorMessage");
                                    onAuthenListener.onFinished(true, bundle.getString("authtoken"));
                                }
                            } catch (OperationCanceledException e) {
                                // Cancellation, authenticator and I/O failure are all reported as
                                // "cancel" with the same message. Any other exception is only
                                // printed and the listener is not called.
                                mErrorCode = "cancel";
                                mErrorString = "用户取消";
                                Log.i("LenovoID:", "OperationCanceledException!!!!!!!!!!!!");
                                onAuthenListener.onFinished(false, mErrorCode);
                            } catch (AuthenticatorException e) {
                                mErrorCode = "cancel";
                                mErrorString = "用户取消";
                                Log.i("LenovoID:", "AuthenticatorException!!!!!!!!!!!!");
                                onAuthenListener.onFinished(false, mErrorCode);
                            } catch (IOException e) {
                                mErrorCode = "cancel";
                                mErrorString = "用户取消";
                                Log.i("LenovoID:", "IOException!!!!!!!!!!!!");
                                onAuthenListener.onFinished(false, mErrorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    // A failure before the request is queued is only printed; neither the listener
                    // nor the error fields are touched.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * get stData,and sso
     * @param context
     * @param rid
     * @param onAuthenListener
     * @param isDirtyActionRequired
     * @param config
     *
     */
    public static void getStDataBysso(final Context context, final String rid, final OnSSOAuthenListener onAuthenListener, final boolean isDirtyActionRequired,
            final Bundle config) {
        // Makes the same request as the listener-based getStData. The listener also learns whether
        // the ticket came from cached single sign-on and for which account. Cancellation and
        // authenticator failures map to fixed USS-0x codes instead of cancel.
        mContext = context;
        final String appName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
        // Run thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clear up STData
                    if (isDirtyActionRequired) {
                        invalidateAuthToken(context, rid);
                    }

                    // Logs the requesting package name before the options are filled.
                    SdkLog.logInfo("LenovoID_ipc", "PackageName:" + context.getPackageName());

                    // As in getStData, the caller's config is changed in place and these keys
                    // overwrite the caller's values.
                    config.putString("androidPackageName", context.getPackageName());
                    config.putString("androidApplicationName", appName);
                    config.putString("source", PsDeviceInfo.getSource(context));
                    config.putBoolean("get_st_no_from_catche", isDirtyActionRequired);

                    AccountManager.get(context).getAuthTokenByFeatures(accountType, rid, null, context instanceof Activity ? (Activity) context : null, config,
                            config, new AccountManagerCallback() {

                         @Override
                         public void run(AccountManagerFuture amf) {

                             Log.d("yisongokb", "[sdk onekey background] ==AccountManagerCallback==");
                             Bundle bundle = null;
                             try {
                                 try {
                                     // An IOException from getResult is only logged and leaves
                                     // bundle null, which the next check routes to the
                                     // cancellation branch.
                                     bundle = (Bundle) amf.getResult();
                                 } catch (IOException e) {
                                     Log.d("yisongokb", "[sdk onekey background] AuthenticatorException:" + e.getMessage());
                                 }
                                 if (bundle == null) {
                                     // A null bundle, including the I/O case above, is reported
                                     // like a user cancel, with code USS-0x0001.
                                     throw new OperationCanceledException("bundle is null");
                                 }
                                 String errorcode = null;
                                 try {
                                     // Reading the code is guarded, so a failure here leaves
                                     // errorcode null and falls through to the token checks.
                                     errorcode = bundle.getString("errorCode");
                                 } catch (Exception e) {
                                     Log.i("yisongokb", "errorCode Exception:" + e.getMessage());
                                 }
                                 // A non-empty errorCode wins over any token. The listener gets
                                 // the code with the sign-on flag false and no account name.
                                 if (errorcode != null && !"".equals(errorcode)) {
                                     Log.d("yisongokb", "[sdk onekey background] errorCode:********** " + errorcode);
                                     mErrorCode = errorcode;
                                     mErrorString = bundle.getString("errorMessage");
                                     onAuthenListener.onFinished(false, errorcode, false, null);
                                 } else if (bundle.getString("authtoken") == null) {
                                     // No ticket: as in getStData, a login intent is started in a
                                     // new task and the caller must retry after login.
                                     Intent loginIntent = bundle.getParcelable(AccountManager.KEY_INTENT);
                                     if (loginIntent != null) {
                                         loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                         context.startActivity(loginIntent);
                                     }
                                     // No token and no error: the login intent, if present, has
                                     // been started, and the listener gets failure with a null
                                     // ticket.
                                     onAuthenListener.onFinished(false, null, false, null);
                                 } else {

                                     String okbssoFlag = null;
                                     try {
                                         okbssoFlag = bundle.getString(AUTO_SUSS);
                                     } catch (Exception e) {
                                         Log.i("yisongokb", "okbssoFlag Exception:" + e.getMessage());
                                     }
                                     String authAccount = null;
                                     boolean isSUSSandFromCache = false;
                                     // Cached sign-on is reported only when the bundle carries
                                     // okbSSO under that same key. The account name is then passed
                                     // on; otherwise the flag stays false and authAccount stays
                                     // null.
                                     if (okbssoFlag != null && AUTO_SUSS.equals(okbssoFlag)) {
                                         Log.i("okbsso", "recieve  isSUSSandFromCache");
                                         authAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                                         isSUSSandFromCache = true;
                                     } else {
                                         Log.i("okbsso", "not recieve  isSUSSandFromCache");
                                     }

                                     // Success clears the error code to empty and keeps any
                                     // message the authenticator sent.
                                     mErrorCode = "";
                                     mErrorString = bundle.getString("errorMessage");
                                     onAuthenListener.onFinished(true, bundle.getString("authtoken"), isSUSSandFromCache, authAccount);

                                 }

                             } catch (OperationCanceledException oce) {
                                 Log.d("yisongokb", "[sdk onekey background] android.accounts.OperationCanceledException");
                                 mErrorCode = "USS-0x0001";
                                 mErrorString = "OperationCanceledException";
                                 // Reported to the listener with the code as its ticket argument.
                                 onAuthenListener.onFinished(false, mErrorCode, false, null);
                             } catch (AuthenticatorException ae) {
                                 Log.d("yisongokb", "[sdk onekey background] AuthenticatorException:" + ae.getMessage());
                                 mErrorCode = "USS-0x0000";
                                 mErrorString = "AuthenticatorException";
                                 // An authenticator failure gets its own code, USS-0x0000,
                                 // distinct from cancellation.
                                 onAuthenListener.onFinished(false, mErrorCode, false, null);
                             }
                         }
                     }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * @param context
     * @param rid
     * @param userId
     * @param username
     * @param password
     * @param tgt
     * @param tgtExpiredTime
     */
    static void ssoLogin(final Context context, final String rid, final String userId, final String username, final String password, final String tgt, final String tgtExpiredTime) {
        // Asks the authenticator for a rid token while passing the user id, user name, password
        // and ticket-granting data as options. The returned token is neither returned nor passed
        // on; only the error fields record the outcome.
        mContext = context;
        final String appName = AppUtils.getLenovoMetaData("lenovoid:threadPatyAppName", context);
        // Run thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // Unlike getStData, the package name and get_st_no_from_catche are not set, so
                    // only these options reach the authenticator.
                    Bundle loginOption = new Bundle();
                    loginOption.putString("source", PsDeviceInfo.getSource(context));

                    loginOption.putString("userId", userId);
                    loginOption.putString("username", username);
                    loginOption.putString("password", password);
                    loginOption.putString("tgtData", tgt);
                    loginOption.putString("tgtExpiredTime", tgtExpiredTime);
                    loginOption.putString("androidApplicationName", appName);
                    AccountManager.get(context).getAuthTokenByFeatures(accountType, rid, null, context instanceof Activity ? (Activity) context : null, loginOption, loginOption, new AccountManagerCallback() {

                     @Override
                     public void run(AccountManagerFuture amf) {

                         try {
                             Bundle bundle = (Bundle) amf.getResult();
                             String errorcode = bundle.getString("errorCode");
                             if (errorcode != null && !"".equals(errorcode)) {
                                 // A non-empty errorCode from the authenticator is recorded
                                 // together with its message.
                                 mErrorCode = errorcode;
                                 mErrorString = bundle.getString("errorMessage");

                             } else {
                                 // Success clears the error code to empty.
                                 mErrorCode = "";
                                 mErrorString = bundle.getString("errorMessage");
                             }

                         } catch (OperationCanceledException oce) {
                             // The same codes as getStDataBysso are used. An IOException reaches
                             // the generic catch below and leaves the error fields unchanged.
                             mErrorCode = "USS-0x0001";
                             mErrorString = "OperationCanceledException";
                         } catch (AuthenticatorException ae) {
                             mErrorCode = "USS-0x0000";
                             mErrorString = "AuthenticatorException";
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the current rid token, blocking and without a notification, and invalidates it so
     * AccountManager cannot serve it again. All three checked failures are ignored, so the refresh
     * request that follows proceeds regardless.
     */
    private static void invalidateAuthToken(Context context, final String rid) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(context);
        if (account != null) {
            String ticket;
            try {
                ticket = accountManager.blockingGetAuthToken(account, rid, false);
                // A null token means there is nothing to invalidate.
                if (ticket != null)
                    accountManager.invalidateAuthToken(accountType, ticket);
            } catch (OperationCanceledException e) {
            } catch (AuthenticatorException e) {
            } catch (IOException e) {
            }
        }

    }

    /**
     * Maps mErrorCode to a string resource looked up by name in the calling app's own package, so
     * that app must define each psauthen error string named below. Example: code 103 selects
     * error3. mErrorCode must be set before this is called.
     */
    static void setErrorString(Context context) {
        String packageName;
        Resources resources;
        try {
            packageName = context.getPackageName();
            resources = context.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            // If the package name or resources cannot be read, mErrorString keeps its previous
            // value.
            return;
        }
        // Codes are compared ignoring case, so the codes compared below are plain decimal strings.
        if (mErrorCode.equalsIgnoreCase("-1")) {
            String name = packageName + ":string/com_lenovo_lsf_psauthen_error1";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("101")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error4";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("100")
                || mErrorCode.equalsIgnoreCase("103")
                || mErrorCode.equalsIgnoreCase("135")) {
            // Codes 100, 103 and 135 share one message.
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error3";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("105")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error5";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("111")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error6";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("151")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error7";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("200")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error8";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("202")) {
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error2";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        } else {
            // Any other code, including the empty code set for a null token, falls back to the
            // same message as 200.
            String name =
                    packageName + ":string/com_lenovo_lsf_psauthen_error8";
            int id = resources.getIdentifier(name, null, null);
            mErrorString = resources.getString(id);
        }
    }

    /**
     * Return the last error code
     * @return
     */
    public static String getLastError() {
        // Returns whichever request wrote last. It stays null until a request records an error or
        // an asynchronous request completes.
        return mErrorCode;
    }

    /**
     * Return the error message of the last error
     * @return
     */
    public static String getLastErrorString() {

        // Either the message chosen by setErrorString, the authenticator's errorMessage, or a
        // fixed text from a catch branch, depending on which path wrote last.
        return mErrorString;

    }

    /**
     * Return account user login in system
     * @param context
     * @return
     */
    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);

        // Only the first account of the type is used. With several accounts, the order
        // AccountManager returns decides which one.
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }

        // Null signals that no account of the type is registered, which every caller checks before
        // going on.
        return null;
    }

    /**
     * 得到token,是否自动登录sso接口
     *
     */
    public interface OnSSOAuthenListener {
        /**
         * @param isSUSSandFromCache 自动登录是否成功，如果成功true，否则false
         * @param authAccount 账户名 当isSUSSandFromCache true时有值 false时为null
         */
        void onFinished(boolean success, String ticket, boolean isSUSSandFromCache, String authAccount);
    }

    /**
     * 得到token的接口
     * The listener to get token
     *
     */
    public interface OnAuthenListener {
        /**
         * Will be called when token has got
         * @param success Is successed
         * @param ticket If success,it is ticket,if not,it is error code
         */
        void onFinished(boolean success, String ticket);
    }

}
