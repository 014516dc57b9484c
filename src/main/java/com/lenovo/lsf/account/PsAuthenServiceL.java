/*
 * Acts as a static front for LenovoID account calls: most methods check
 * PsCheckEnvUtil.isICSApkInstalled and forward to UserAuthen when it is true, or to
 * OldPsAuthenServiceL otherwise. The getStData family wraps the chosen backend's listener. When a
 * token comes back, it sets the analytics user id from that token and passes the token to
 * AnalyticsDataHelper.reviewNewTokenFormAPK. When the token is null, it tracks a get_userid_f
 * event. Only after that does the caller's listener run. init compares the installed passport
 * version with V4.1.10 and, when it is older, installs a newer one on background threads, possibly
 * asking the user through a dialog. It shares static state with getStDataByQuickLogin: initing is
 * true while that upgrade runs, and quick login waits on mLock until it is cleared.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.upgrade.InstallLimite;
import com.lenovo.lsf.upgrade.LsfInstaller;
import com.lenovo.lsf.upgrade.UpgradeBox;
import com.lenovo.lsf.util.Allocator;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.VersionTool;

/**
 * All members are static, so callers use the class without creating an instance, and its state is
 * shared by every caller in the process.
 */
public class PsAuthenServiceL {
	
	
	public static final String PRE_USERNAME = "username";
	
	/**
	 * Bundle key read from loginOption by the five-argument getStData and by
	 * getStDataByQuickLogin; an absent key reads as false.
	 */
	public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
	
    public static final String PRE_AUTO_ONEKEY_LOGIN_HANDLE_BY_SELF = "auto_onekey_login_handle_by_self";

	/**
	 * Package-private key. In the five-argument getStData, a true value with one-key login on
	 * sends the request to the old schema even when the new app is installed.
	 */
	static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO = "auto_onekey_login_no_ui_sso";

	/**
	 * When loginOption holds a string under this key, both bundle-taking token methods skip local
	 * login and add the account through OldPsAuthenServiceL.addAccountByToken with that string.
	 */
	public static final String PRE_AUTHTOKEN = "authToken";

	public static final int LENOVOUSER_OFFLINE = 1;
	public static final int LENOVOUSER_ONLINE = 2;

	public static final String GET_ST_NO_FROM_CATCHE = "get_st_no_from_catche";
	
	public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";

	/**
	 * Overwritten with rid at the start of every token request method. It is one static shared by
	 * all callers and threads, so overlapping requests with different rids leave whichever value
	 * was written last.
	 */
	public static String realm = null;
	/**
	 * Set to true just before the old-schema call in the five-argument getStData, and reset to
	 * false only after that call's listener has notified the caller.
	 */
	static boolean flag_onekey_login = false;
	
	/**
	 * The wrappers in this class pass the backend's ret and data through unchanged; they treat a
	 * non-null data as a token and a null one as a failure to track. Quick login is the exception:
	 * without the new app it reports false with the code USS-0x0002.
	 */
	public static interface OnAuthenListener {

		public void onFinished(boolean ret, String data);
	}

	/**
	 * Routing pattern used by most methods here: initialise the tracker, then run the environment
	 * check again on each call. The chosen backend can therefore differ between two calls if the
	 * account app is installed or removed in between.
	 */
	public static int getStatus(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getStatus(context) : OldPsAuthenServiceL.getStatus(context);
	}

	public static String getUserName(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getUserName(context) : OldPsAuthenServiceL
				.getUserName(context);
	}

	private static String getUserId(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getUserId(context) : OldPsAuthenServiceL.getUserId(context);
	}

	/**
	 * On the old backend, token and realm are ignored and the stored account's user id is returned
	 * instead.
	 */
	public static String getUserId(Context context, String token, String realm) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getUserId(context, token, realm) : OldPsAuthenServiceL
				.getUserId(context);
	}

	/**
	 * Always goes to OldPsAuthenServiceL, whichever account app is installed.
	 */
	public static String getRegistLogcation(Context context, String username,
			String realm) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return OldPsAuthenServiceL.getRegistLogcation(context, username, realm);
	}

	public static String getMD5AuthToken(Context context, String timestamp) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getMD5AuthToken(context, timestamp) : OldPsAuthenServiceL
				.getMD5AuthToken(context, timestamp);
	}

	/**
	 * Blocking form; equivalent to the three-argument form with forceNew false. That form sets
	 * realm and initialises the tracker again.
	 */
	public static String getStData(Context context, String rid) {
		realm = rid;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		// Delegates with forceNew set to false.
		return getStData(context, rid, false);
	}

	/**
	 * Blocks until the backend returns. On the new backend, the analytics user id is set twice:
	 * first from the stored account before the request, then from the returned token when there is
	 * one.
	 */
	public static String getStData(Context context, String rid, boolean forceNew) {
		realm = rid;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		
		// 增加TUserId信息
		AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context));
		Log.i("LenovoID:", "getStDataByRid_flag111:" + UserAuthen.getUserId(context));
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
		String st = null;
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			st = UserAuthen.getStData(context, rid, forceNew);
			if ((st != null)) {
				// A non-null result equal to USS-0195 (ignoring case) is not treated as a token.
				// The user id update and the token review are skipped, but the string is still
				// returned to the caller as is.
				if(!("USS-0195".equalsIgnoreCase(st))){
					Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,st,rid));
					
					AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context,st,rid));
					AnalyticsDataHelper.reviewNewTokenFormAPK(context, st, rid);
				}
			}else{
				// A null result only records the get_userid_f analytics event, and null is
				// returned.
				AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
				Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
				
				
			}
		} else {
			// The old backend's result is returned with no user id or token tracking, unlike the
			// new-backend branch above.
			st = OldPsAuthenServiceL.getStData(context, rid, forceNew);
		}
		return st;
	}

	/**
	 * Asynchronous form. The wrapping listener does the tracking first and only then forwards ret
	 * and data unchanged to callback, so callback must be non-null or the forward fails after the
	 * tracking is done.
	 */
	public static void getStData(final Context context, final String rid,
			final OnAuthenListener callback) {
		Log.i("LenovoID:", "1128888888888888888888888888888");
		realm = rid;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
		Log.d("LenovoID","Lsf sdk version is  " + SDK_VERSION);
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			UserAuthen.getStData(context, rid,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean ret, String data) {
							Log.i("LenovoID:", "112");
							// Non-null data is taken as the token: the analytics user id is
							// derived from it together with rid, then the token is passed to
							// reviewNewTokenFormAPK.
							if (data != null) {
								Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
								
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context, data, rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
							}else{
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
								Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
								
							}
							callback.onFinished(ret, data);
						}

					});
		} else {
			OldPsAuthenServiceL.getStData(context, rid,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean ret, String data) {
							if (data != null) {
								Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context));
								
								// Although this result came from the old backend, UserAuthen still
								// derives the analytics user id from the token and rid.
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context, data, rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
							}else{
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
								Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
								
							}
							callback.onFinished(ret, data);
						}

					});
		}
	}

	/**
	 * Same flow as the three-argument asynchronous form, except that forceNew is passed on to
	 * whichever backend is chosen.
	 */
	public static void getStData(final Context context, final String rid,
			final OnAuthenListener callback, boolean forceNew) {

		realm = rid;
		Log.i("LenovoID:", "getStDataByRid_flag111222:" + UserAuthen.getUserId(
				context));
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
		Log.d("LenovoID","Lsf sdk version is  " + SDK_VERSION);
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			UserAuthen.getStData(context, rid,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean ret, String data) {

							Log.i("LenovoID:", "in st method finish");
							if (data != null) {
								Log.i("LenovoID:", "getStDataByRid_flag22:" + UserAuthen.getUserId(context,data,rid));
								AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
							}else{
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
								Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
								
							}
							callback.onFinished(ret, data);
						}
					}, forceNew);
		} else {
			OldPsAuthenServiceL.getStData(context, rid,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean ret, String data) {
							if (data != null) {
							
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context, data, rid));
								Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
								
							}else{
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
								Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
								
							}
							callback.onFinished(ret, data);
						}

					}, forceNew);
		}
	}

	/**
	 * Chooses among three routes. If loginOption carries an auth token, the account is added on
	 * the server with it. Otherwise the request goes to the new or the old local backend,
	 * depending on the one-key options and the environment checks.
	 */
	public static void getStData(final Context context, final String rid,
			final OnAuthenListener callback, boolean forceNew, Bundle loginOption) {
		realm = rid;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
		Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		
		// ///////////////////////////////////////// 快速登陆begin
		if (loginOption == null) {
			// A null loginOption becomes an empty Bundle, so the lookups below return null and
			// false. That selects local login without one-key login.
			loginOption = new Bundle();
		}
		String pref_authToken = loginOption.getString(PRE_AUTHTOKEN);
		/* 在服务器登陆 */
		if (pref_authToken != null) {
			Log.d("PsAuthenServiceL", "Lsf sdk  : pref_authToken is set");
			// Server route: the auth token is exchanged through the old service even when the new
			// app is installed.
			OldPsAuthenServiceL.addAccountByToken(context, rid,
					pref_authToken, new OldPsAuthenServiceL.OnAuthenListener() {
						
						@Override
						public void onFinished(boolean ret, String data) {
							if (data != null) {
								Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
								
								AnalyticsTracker.getInstance().setUserId(
										UserAuthen.getUserId(context, data, rid));
								AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
							}else{
								AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
								Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
								
							}
							// The caller is notified before the hasSsoLogin cleanup below, so that
							// account is removed only after callback returns.
							callback.onFinished(ret, data);
							// 可以SSO登陆时删除hasSsoLogin记录的账户
							if (PsCheckEnvUtil.canSsoLogin(context)) {
								String username = LenovoIDSdkInnerDataCatche
										.getCommenData(context, "hasSsoLogin");
								LenovoIDSdkInnerDataCatche.removeAccount(
										context, username);
							}
						}
					});
		}
		else
		/* 在本地登陆 */
		{
			boolean onekeyLogin = loginOption.getBoolean(
					PRE_AUTO_ONEKEY_LOGIN, false);
			boolean isNoUi = loginOption.getBoolean(PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
			boolean isICSInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
			boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context);
			Log.d("okbtrace", "[sdk onekey background] getStData(5+pram)");
			Log.d("okbtrace", "[sdk onekey background] onekeyLogin = "
					+ onekeyLogin);
			Log.d("okbtrace", "[sdk onekey background] isNoUi = " + isNoUi);
			Log.d("okbtrace", "[sdk onekey background] isICSInstalled = "
					+ isICSInstalled);
			Log.d("okbtrace", "[sdk onekey background] isCanSso = " + isCanSso);

			// The new backend is used only when it is installed and either one-key login is off,
			// or it is on with neither SSO possible nor the no-UI option set. For example, onekey
			// true with canSso true goes to the old schema even with the new app present, and so
			// does onekey true with isNoUi true.
			if (isICSInstalled
					&& (!onekeyLogin || (onekeyLogin && !isCanSso && !isNoUi))) {
				Log.i("LenovoID:", "in st method========================");
				Log.d("okbtrace",
						"[sdk onekey background] go into UserAuthen.getStData()");
				// The new backend receives both forceNew and the full loginOption.
				UserAuthen.getStData(context, rid,
						new UserAuthen.OnAuthenListener() {

							@Override
							public void onFinished(boolean ret, String data) {
								if (data != null) {
									Log.i("LenovoID:",
											"in st method========================"
													+ UserAuthen.getUserId(
															context, data, rid));
									AnalyticsTracker.getInstance().setUserId(
											UserAuthen.getUserId(context, data,
													rid));
									Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
									AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
								}else{
									AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
									Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
									
								}
								callback.onFinished(ret, data);
							}
						}, forceNew, loginOption);
			} else { /* do old schema login */
				Log.d("okbtrace",
						"[sdk onekey background] go intoOldPsAuthenServiceL.getStData()");
				/* 用来检测是不是从getStData过来的 */
				flag_onekey_login = true;

				// The old schema also receives loginOption, so the one-key and no-UI options still
				// reach it on this route.
				OldPsAuthenServiceL.getStData(context, rid,
						new OldPsAuthenServiceL.OnAuthenListener() {

							@Override
							public void onFinished(boolean ret, String data) {
								if (data != null) {
							
									AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, rid));
									Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
									Log.i("LenovoID:", "PsAuthenServiceL----->reviewNewTokenFormAPK：：：");
									AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
								}else{
									AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
									Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
								}
										
								// 可以SSO登陆时删除hasSsoLogin记录的账户
								if (PsCheckEnvUtil.canSsoLogin(context)) {
									String username = LenovoIDSdkInnerDataCatche
											.getCommenData(context,	"hasSsoLogin");
									LenovoIDSdkInnerDataCatche.removeAccount(context, username);
								}
								// Here the caller is notified after the hasSsoLogin cleanup, the
								// reverse of the server route. flag_onekey_login is cleared only
								// once callback has returned.
								callback.onFinished(ret, data);
								flag_onekey_login = false;
							}
						}, forceNew, loginOption);
			}
		}
	}

	/**
	 * Quick login that waits out an upgrade started by init. Its body runs inside
	 * synchronized(mLock) and waits while initing is true, so it cannot proceed until the upgrade
	 * code clears initing and calls notifyAll.
	 */
	public static void getStDataByQuickLogin(Context context, String rid,
			OnAuthenListener callback, boolean forceNew, Bundle loginOption) {
		realm = rid;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
		synchronized (mLock) {

			// 处于升级状态
			while (initing) {
				try {
					// wait releases mLock so the upgrade threads can take it, and the loop checks
					// initing again after each wake-up. An interrupt is printed and the loop
					// simply keeps waiting.
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);

			// ///////////////////////////////////////// 快速登陆begin
			if (loginOption == null) {
				loginOption = new Bundle();
			}
			String pref_authToken = loginOption.getString(PRE_AUTHTOKEN);
			/* 在服务器登陆 */
			if (pref_authToken != null) {
				Log.d("PsAuthenServiceL", "Lsf sdk  : pref_authToken is set");
				// Server route as in getStData, except that no analytics user id is set here; only
				// the token review happens.
				OldPsAuthenServiceL.addAccountByToken(context, rid,
						pref_authToken,
						new OldPsAuthenServiceL.OnAuthenListener() {

							@Override
							public void onFinished(boolean ret, String data) {
						if (data != null) {
									Log.i("LenovoID:", "getStDataByRid_flag3:" + UserAuthen.getUserId(context,data,rid));
									AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
								}else{
									AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
									Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
									
								}
								callback.onFinished(ret, data);
								// 可以SSO登陆时删除hasSsoLogin记录的账户
								if (PsCheckEnvUtil.canSsoLogin(context)) {
									String username = LenovoIDSdkInnerDataCatche
											.getCommenData(context,
													"hasSsoLogin");
									LenovoIDSdkInnerDataCatche.removeAccount(
											context, username);
								}
							}
						});
			}
			/* 在本地登陆 */
			else {
				boolean onekeyLogin = loginOption.getBoolean(
						PRE_AUTO_ONEKEY_LOGIN, false);
				boolean isNoUi = loginOption.getBoolean(
						PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
				// The one-key, no-UI and SSO values are only logged. The route below depends only
				// on isNewApkInstalled, not on isICSApkInstalled as in the rest of this class.
				boolean isICSInstalled = PsCheckEnvUtil
						.isNewApkInstalled(context);
				boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context);
				Log.d("okbtrace", "[sdk onekey background] getStData(5+pram)");
				Log.d("okbtrace", "[sdk onekey background] onekeyLogin = "
						+ onekeyLogin);
				Log.d("okbtrace", "[sdk onekey background] isNoUi = " + isNoUi);
				Log.d("okbtrace", "[sdk onekey background] isICSInstalled = "
						+ isICSInstalled);
				Log.d("okbtrace", "[sdk onekey background] isCanSso = "
						+ isCanSso);

				if (isICSInstalled) {
					Log.d("okbtrace",
							"[sdk onekey background] go into UserAuthen.getStData()");
					// Goes through the SSO variant, whose listener also reports whether the
					// success was served from cache and the account name.
					UserAuthen.getStDataBysso(context, rid,
							new UserAuthen.OnSSOAuthenListener() {

								@Override
								public void onFinished(boolean ret, String data,
										boolean isSUSSandFromCache, String name) {
									if (data != null) {
								
										AnalyticsTracker
												.getInstance()
												.setUserId(
														UserAuthen
																.getUserId(
																		context,
																		data,
																		rid));
										Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context,data,rid));
										AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, rid);
							}else{
										AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
										Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
										
							}
									Log.i("okbsso", "ret :" + ret);
									Log.i("okbsso", "data is null :" + (data == null));
									Log.i("okbsso", "datisSUSSandFromCachea :"
											+ isSUSSandFromCache);
									// A successful result served from cache first shows
									// KeyLoginActivity with the account name, and the caller's
									// callback waits until that activity reports finishing through
									// the listener registered here. Any other outcome calls back
									// at once.
									if (ret && isSUSSandFromCache) {
										Log.i("okbsso", "show page and name :"
												+ name);
										// Registered before the activity is started, so the
										// listener is in place when the activity finishes.
										KeyLoginActivity
												.setLisener(new KeyLoginActivity.OnFinishLisener() {

													@Override
													public void onfinish(
															Activity context1) {
														Log.i("okbsso",
																"invoke callback finally");
										callback.onFinished(ret, data);
									}
												});
										Intent intent = new Intent(context,
												KeyLoginActivity.class);
										intent.putExtra("uname", name);
										context.startActivity(intent);
									} else {
										Log.i("okbsso", "not show page ");
										Log.i("okbsso",
												"invoke callback finally");
										callback.onFinished(ret, data);
									}

								}
							}, forceNew, loginOption);
						} else {
			// Without the new app, the caller immediately gets ret false and the code USS-0x0002,
			// and no request is made.
			callback.onFinished(false, "USS-0x0002");
		}

	}
			Log.i("LenovoID_upgrade", "quick end");
		    // Wakes other threads waiting on mLock; they run once this block releases the lock and
		    // then check initing again.
		    mLock.notifyAll();
		}

	}

	public static String getLastError(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		// The environment is checked again here, so the error comes from whichever backend is
		// chosen now. That need not be the one that served the last request if the installed apps
		// changed.
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getLastError() : OldPsAuthenServiceL.getLastError();
	}

	public static String getLastErrorString(Context context) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen
				.getLastErrorString() : OldPsAuthenServiceL.getLastErrorString();
	}

	/**
	 * Opens the account settings screen. The host app's label is read from its package info; if
	 * that lookup fails, appName stays null and is still put into the intent.
	 */
	public static void showAccountPage(Context context, String realm) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String appName = null;
		if (pi != null) {
			appName = pi.applicationInfo
					.loadLabel(context.getPackageManager()).toString();
		}
		Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		try {
			Intent intent;
			// With the new app installed, its settings activity in the com.lenovo.lsf package is
			// launched by explicit class name. Otherwise the SDK's own PsUserSettingActivity is
			// used and given the old service's user name as account.
			if (PsCheckEnvUtil.isICSApkInstalled(context)) {
				intent = new Intent();
				intent.setClassName("com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
			} else {
				intent = new Intent(context, PsUserSettingActivity.class);
				intent.putExtra("account",
						OldPsAuthenServiceL.getUserName(context));
			}

			intent.putExtra("appName", appName);
			intent.putExtra("rid", realm);
			intent.putExtra("source",
					com.lenovo.lsf.util.PsDeviceInfo.getSource(context));
			// Any exception while building or starting the intent, such as no matching activity,
			// is printed and swallowed, and the caller gets no indication.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logged by the token request methods and by showAccountPage for diagnostics.
	 */
	private static final String SDK_VERSION = "V4.2.1";

	private static final String TAG = "PsAuthenServiceL";
	/**
	 * Monitor shared by the upgrade threads in init and by getStDataByQuickLogin; waiters are
	 * released with notifyAll.
	 */
	private static final Object mLock = new Object();
	/**
	 * True from the moment init decides an upgrade is needed until an install finishes, the user
	 * declines, or a non-Lenovo device gives up; the confirm button sets it true again.
	 * getStDataByQuickLogin waits while it is true.
	 */
	private static boolean initing = false;

	/**
	 * init delivers this on the UI thread through runOnUiThread on each path, whether the upgrade
	 * was skipped, succeeded, failed or was declined.
	 */
	public interface OnInitFinishListener {
		public void onInitFinish();
	}

	/**
	 * Requires an Activity context, because the context is cast to Activity and used for
	 * runOnUiThread. The methods below finish immediately through the listener when the
	 * upgrade_switch configuration is off, when Allocator reports too little external memory, or
	 * when the installed passport is already V4.1.10 or later.
	 */
	public static void init(Context context, String rid,
			final OnInitFinishListener onInitFinishListener) {
		final Activity activity = (Activity) context;
		AnalyticsDataHelper.initAnalyticsTracker(context);
		final Context mContext = context;

		AnalyticsDataHelper.trackEvent("lenovoid_init", "init", rid, 0, new ParamMap());
		Log.i("FileEventDaoImpl", "LSF---init!!!");

		Log.i("LenovoID_upgrade",
				"===========welcome to init method============");
		if (!UpgradeBox.getConfiguration_upgrade(
				"upgrade_switch", context)) {
			Log.i("LenovoID_upgrade",
					"do not upgrade has configer in manifest");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					onInitFinishListener.onInitFinish();
				}
			});
			return;
		}

		// The value reported by Allocator must be greater than 15 to continue; exactly 15 takes
		// this early exit.
		if (Allocator.getAvailableExternalMemorySize() <= 15) {
			Log.i("LenovoID_upgrade", "sd card Invalid");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.i("LenovoID_upgrade", "sd card Invalid+callback");
					onInitFinishListener.onInitFinish();
				}
			});
			Log.i("LenovoID_upgrade", "sd card Invalid+return");
			return;
		}

		if (VersionTool.comparePassportVersion(context, "V4.1.10") == VersionTool.GRATER_EQUALS) {
			Log.i("LenovoID_upgrade",
					"lsf version in phone is grater than destination version:V4.1.10or happening exception");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					onInitFinishListener.onInitFinish();
				}
			});
			return;
		} else {

			// Set on the caller's thread before any upgrade thread starts, so a quick login
			// arriving from now on already waits.
			initing = true;

			// The comparison against V4.1.13 picks the route. True tries an IPC install first and
			// falls back to a background install; false goes straight to the background install.
			boolean flag = VersionTool.compareSilencePassportVersion(context,
					"V4.1.13");

			if (flag) {
				Log.i("LenovoID_upgrade",
						"###<<<<<<<<<<<<<<<<<<<go apk slilent upgrade>>>>>>>>>>>>>>>>>>>>>");
				new Thread(new Runnable() {
					public void run() {
						// The thread holds mLock while it starts the IPC install.
						synchronized (mLock) {
							Log.i("LenovoID_upgrade",
									"###THRED out onIPCFinish:"
											+ Thread.currentThread().getName()
											+ "&&"
											+ Thread.currentThread().getId());
							LsfInstaller lsfInstaller = new LsfInstaller(
									mContext);
							lsfInstaller
									.installPassPort(new InstallLimite.onIPCInstallFinishLisener() {

										@Override
										public void onIPCFinish() {

											new Thread(
													new Runnable() {
														public void run() {
															synchronized (mLock) {
																Log.i("LenovoID_upgrade",
																		"###ipc end________________________________________");
																Log.i("LenovoID_upgrade",
																		"###THRED in onIPCFinish:"
																				+ Thread.currentThread()
																						.getName()
																				+ "&&"
																				+ Thread.currentThread()
																						.getId());
																// Polls up to 10 times with a 500 ms sleep before
																// each check, about 5 seconds in all, and stops
																// early once the installed version reaches V4.1.10.
																for (int i = 0; i < 10; i++) {
																	try {
																		Thread.sleep(500);
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	}
																	Log.i("LenovoID_upgrade",
																			"###count:"
																					+ i);
																	if (VersionTool
																			.comparePassportVersion(
																					mContext,
																					"V4.1.10") == VersionTool.GRATER_EQUALS) {
																		Log.i("LenovoID_upgrade",
																				"###ipc suss when count is:"
																						+ i);
																		break;
																	}

																}
																// The version is compared once more after the loop,
																// and this comparison alone decides between success
																// and the background fallback.
																final boolean this_isSuss = VersionTool
																		.comparePassportVersion(
																				mContext,
																				"V4.1.10") == VersionTool.GRATER_EQUALS;
																if (this_isSuss) {
																	Log.i("LenovoID_upgrade",
																			"###ipc suss________________________________________");
																	// On success, waiters are woken and initing is
																	// cleared before the finish callback is posted to
																	// the UI thread.
																	mLock.notifyAll();
																	initing = false;
																	activity.runOnUiThread(new Runnable() {
																		public void run() {
																			// 升级成功
																			onInitFinishListener
																					.onInitFinish();
																		}
																	});
																} else {
																	// The IPC install did not raise the version within
																	// the polling window, so a background install is
																	// tried on another thread.
																	new Thread(
																			new Runnable() {
																				public void run() {
																					synchronized (mLock) {
																						Log.i("LenovoID_upgrade",
																								"###ipc not suss_______________________________________");

																						LsfInstaller lsfInstaller = new LsfInstaller(
																								mContext);
																						lsfInstaller
																								.installPassPort(new InstallLimite.onBackInstallFinishLisener() {
																									public void onBackFinish(
																											final boolean isSuss) {
																										// A successful background install ends the upgrade
																										// the same way as an IPC success.
																										if (isSuss) {
																											Log.i("LenovoID_upgrade",
																													"###suss___________________");

																											mLock.notifyAll();
																											initing = false;
																											activity.runOnUiThread(new Runnable() {
																												public void run() {
																													// 升级成功
																													onInitFinishListener
																															.onInitFinish();
																												}
																											});
																										} else {
																											Log.i("LenovoID_upgrade",
																													"###not suss___________________");
																											activity.runOnUiThread(new Runnable() {

																												@Override
																												public void run() {
																													// On failure, only a device that
																													// UpgradeBox.IsLenovoDevice reports as Lenovo shows
																													// a prompt; other devices take the else branch
																													// below.
																													if (UpgradeBox
																															.IsLenovoDevice()) {
																														// Dialog texts are string resources resolved by name
																														// through PsLoginActivity.getIdentifier against the
																														// host app's resources.
																														Resources resources = context
																																.getResources();
																														String title = resources
																																.getString(PsLoginActivity
																																		.getIdentifier(
																																				context,
																																				"string",
																																				"u_title"));
																												String messages = resources
																														.getString(PsLoginActivity
																																.getIdentifier(
																																		context,
																																		"string",
																																		"u_message"));
																												String message_install = resources
																														.getString(PsLoginActivity
																																.getIdentifier(
																																		context,
																																		"string",
																																		"u_message_install"));

																												String confrim = resources
																														.getString(PsLoginActivity
																																.getIdentifier(
																																		context,
																																		"string",
																																		"lenovouser_btn_ok"));
																												String cancel = resources
																														.getString(PsLoginActivity
																																.getIdentifier(
																																		context,
																																		"string",
																																		"lenovouser_btn_cancel"));

																												// When no passport is installed (INEXISTENCE), the
																												// message switches to the install text. When it is
																												// older (LESS), only a log line differs and
																												// u_message is kept.
																												if (VersionTool
																														.comparePassportVersion(
																																mContext,
																																"V4.1.10") == VersionTool.INEXISTENCE) {
																													Log.i("LenovoID_upgrade",
																															"lsf version in phone is INEXISTENCE");
																													messages = message_install;
																												} else if (VersionTool
																														.comparePassportVersion(
																																mContext,
																																"V4.1.10") == VersionTool.LESS) {
																													Log.i("LenovoID_upgrade",
																															"lsf version in phone is less than defualt:V4.1.10");
																												}

																												AlertDialog.Builder builder = new AlertDialog.Builder(
																														mContext);
																												builder.setMessage(messages);
																												builder.setTitle(title);
																												// Not cancelable, so the back key does not dismiss
																												// it and the user must pick one of the two buttons.
																												builder.setCancelable(false);
																												builder.setPositiveButton(
																														confrim,
																														new DialogInterface.OnClickListener() {
																															@Override
																															public void onClick(
																																	DialogInterface dialog,
																																	int which) {
																																dialog.dismiss();
																																// Confirming marks the upgrade as running again, so
																																// quick-login callers wait until this foreground
																																// install reports onFinish.
																																initing = true;
																																new Thread(
																																		new Runnable() {
																																			public void run() {
																																				synchronized (mLock) {
																																					Log.i("LenovoID_upgrade",
																																							"begin install");
																																					LsfInstaller lsfInstaller = new LsfInstaller(
																																							mContext);
																																					lsfInstaller
																																							.installPassPort(new InstallLimite.onInstallFinishLisener() {
																																								@Override
																																								public void onFinish() {
																																									Log.i("LenovoID_upgrade",
																																											"install onFinish");
																																									// initing is cleared and waiters are woken only when
																																									// the installer calls onFinish.
																																									mLock.notifyAll();
																																									initing = false;
																																									activity.runOnUiThread(new Runnable() {
																																										@Override
																																										public void run() {
																																											onInitFinishListener
																																													.onInitFinish();
																																										}
																																									});
																																								}
																																							});
																																				}
																																			}
																																		})
																																		.start();
																														
																															}
																														});

																												builder.setNegativeButton(
																														cancel,new DialogInterface.OnClickListener() {
																															@Override
																															public void onClick(
																																	DialogInterface dialog,
																																	int which) {
																																dialog.dismiss();
																														// Declining clears initing under mLock, releases the
																														// waiters, then finishes init without upgrading.
																														synchronized (mLock) {
																															initing=false;
																															mLock.notifyAll();
																														}
																														activity.runOnUiThread(new Runnable() {
																															@Override
																															public void run() {
																																onInitFinishListener
																																		.onInitFinish();
																															}
																														});
																					}
																												});

																												AlertDialog dialog = builder
																														.create();
																												dialog.show();
																											} else {
																														// Non-Lenovo devices skip the prompt and end as if
																														// the user had declined: initing is cleared, waiters
																														// are released and init finishes.
																														synchronized (mLock) {
																															initing = false;
																															mLock.notifyAll();
																														}
																														activity.runOnUiThread(new Runnable() {

																															@Override
																															public void run() {
																																onInitFinishListener
																																		.onInitFinish();
																															}
																														});
																													}

																												}
																											});

																									}
																									// Wakes waiters after either outcome of the
																									// background install. On failure, initing is still
																									// true until the dialog or the non-Lenovo branch
																									// clears it, so woken quick-login callers wait
																									// again.
																									mLock.notifyAll();
																							}
																						});

																					}
																					}
																				})
																		.start();
													}

														}
														}
													}).start();
										}
									});
						}
					}
				}).start();

			} else {
				// Direct background install when the comparison above is false. Its failure
				// handling matches the IPC route's fallback: a prompt on Lenovo devices, a plain
				// finish elsewhere.
				new Thread(new Runnable() {
					public void run() {
						synchronized (mLock) {
							Log.i("LenovoID_upgrade",
									"###<<<<<<<<<<<<<<<<<<<go sdk slilent upgrade>>>>>>>>>>>>>>>>>>");
							Log.i("LenovoID_upgrade",
									"###ipc not suss_______________________________________");

							LsfInstaller lsfInstaller = new LsfInstaller(
									mContext);
							lsfInstaller
									.installPassPort(new InstallLimite.onBackInstallFinishLisener() {
										public void onBackFinish(
												final boolean isSuss) {
											// Success clears initing and finishes init on the UI
											// thread, as in the IPC route.
											if (isSuss) {
												Log.i("LenovoID_upgrade",
														"###suss___________________");

												mLock.notifyAll();
												initing = false;
												activity.runOnUiThread(new Runnable() {
													public void run() {
														// 升级成功
														onInitFinishListener
																.onInitFinish();
													}
												});
											} else {
												Log.i("LenovoID_upgrade",
														"###not suss___________________");

												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// Same prompt as in the IPC fallback: title, message
														// and buttons come from string resources, shown only
														// on Lenovo devices.
														if (UpgradeBox
																.IsLenovoDevice()) {
															Resources resources = context
																	.getResources();
															String title = resources
																	.getString(PsLoginActivity
																			.getIdentifier(
																					context,
																					"string",
																					"u_title"));
															String messages = resources
																	.getString(PsLoginActivity
																			.getIdentifier(
																					context,
																					"string",
																					"u_message"));
															String message_install = resources
																	.getString(PsLoginActivity
																			.getIdentifier(
																					context,
																					"string",
																					"u_message_install"));
															String confrim = resources
																	.getString(PsLoginActivity
																			.getIdentifier(
																					context,
																					"string",
																					"lenovouser_btn_ok"));
															String cancel = resources
																	.getString(PsLoginActivity
																			.getIdentifier(
																					context,
																					"string",
																					"lenovouser_btn_cancel"));

															// The message switches to the install text only when
															// no passport is present at all; an older one keeps
															// u_message.
															if (VersionTool
																	.comparePassportVersion(
																			mContext,
																			"V4.1.10") == VersionTool.INEXISTENCE) {
																Log.i("LenovoID_upgrade",
																		"lsf version in phone is INEXISTENCE");
																messages = message_install;
															} else if (VersionTool
																	.comparePassportVersion(
																			mContext,
																			"V4.1.10") == VersionTool.LESS) {
																Log.i("LenovoID_upgrade",
																		"lsf version in phone is less than defualt:V4.1.10");
															}

															AlertDialog.Builder builder = new AlertDialog.Builder(
																	mContext);
															builder.setMessage(messages);
															builder.setTitle(title);
															builder.setCancelable(false);
															builder.setPositiveButton(
																	confrim,
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			// Confirming starts a foreground install and keeps
																			// quick-login callers waiting until it reports
																			// onFinish.
																			initing = true;
																			new Thread(
																					new Runnable() {
																						public void run() {
																							synchronized (mLock) {
																								Log.i("LenovoID_upgrade",
																										"begin install");
																								LsfInstaller lsfInstaller = new LsfInstaller(
																										mContext);
																								lsfInstaller
																										.installPassPort(new InstallLimite.onInstallFinishLisener() {
																											@Override
																											public void onFinish() {
																												Log.i("LenovoID_upgrade",
																														"install onFinish");
																												mLock.notifyAll();
																												initing = false;
																												activity.runOnUiThread(new Runnable() {
																													@Override
																													public void run() {
																														onInitFinishListener
																																.onInitFinish();
																													}
																												});
																											}
																										});
																							}
																						}
																					})
																					.start();

																		}
																	});

															builder.setNegativeButton(
																	cancel,new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
														// Declining clears initing under mLock, wakes
														// waiters and finishes init without an upgrade.
														synchronized (mLock) {
															initing=false;
															mLock.notifyAll();
														}
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																onInitFinishListener
																		.onInitFinish();
															}
														});
											}
										});

															AlertDialog dialog = builder
																	.create();
															dialog.show();
														} else {
															// Without a Lenovo device there is no prompt; the
															// upgrade ends as if declined.
															synchronized (mLock) {
																initing = false;
																mLock.notifyAll();
															}
															activity.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	onInitFinishListener
																			.onInitFinish();
																}
															});
														}

													}
												});

											}
											// Wakes waiters after the background install reports,
											// whatever the outcome; they check initing again and
											// may keep waiting if it is still true.
											mLock.notifyAll();
										}
									});
							}
							}
							}).start();
							}
							}
	}

	/**
	 * Only ends analytics tracking for the tracker's application token. It neither signs the user
	 * out nor changes the upgrade state.
	 */
	public static void exit() {
		Log.i("FileEventDaoImpl", "LSF---exit!!!");
		AnalyticsTracker.getInstance().trackEventEnd(AnalyticsTracker.getInstance().getApplicationToken());
	}

}
