package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.MessageDigest;

/**
 * The sign-in path of an app without the shared account app (com.lenovo.lsf): the account lives in
 * this app's own database (LenovoIDSdkInnerDataCatche) and tickets come from
 * LenovoIDSdkInnerService. With an account saved a ticket is fetched without any screen; with
 * none, the app's own sign-in screen (PsLoginActivity) opens and hands the ticket to the listener
 * when the user has signed in ("cancel" when the user backs out).
 *
 * The last error is the code of the last failed ticket request ("USS-0120" gives "120"), "" after a
 * success, null before any request.
 */
class OldPsAuthenServiceL {
	private static final String TAG = "OldPsAuthenServiceL";

	private static String sLastError = null;
	private static String sLastErrorString = null;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public interface OnAuthenListener {
		void onFinished(boolean ret, String data);
	}

	static int getStatus(Context context) {
		return getUserName(context) == null ? PsAuthenServiceL.LENOVOUSER_OFFLINE
				: PsAuthenServiceL.LENOVOUSER_ONLINE;
	}

	/** The signed-in account: the one last signed in if it is still saved, else the first one. */
	static String getUserName(Context context) {
		String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
		if (accounts == null || accounts.length == 0) {
			return null;
		}
		String last = LenovoIDSdkInnerDataCatche.getCommenData(context,
				LenovoIDSdkInnerDataCatche.CONF_USSUSERNAME);
		if (last != null) {
			for (String account : accounts) {
				if (last.equals(account)) {
					return account;
				}
			}
		}
		return accounts[0];
	}

	static String getUserId(Context context) {
		String name = getUserName(context);
		return name == null ? null : LenovoIDSdkInnerManager.getUserId(context, name);
	}

	/** Where the account was registered: the saved location, else the server's, by the ticket. */
	static String getRegistLogcation(Context context, String username, String realm) {
		String user = username != null ? username : getUserName(context);
		if (user == null) {
			return null;
		}
		String st = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context, user, realm, "authtoken");
		if (st == null) {
			return null;
		}
		String location = LenovoIDSdkInnerDataCatche.getLocation(context, st);
		if (location == null) {
			com.lenovo.lsf.account.model.UserInfo info = LenovoIDSdkInnerService.getUserInfoByToken(context, st, realm);
			location = info == null ? null : info.getLocation();
		}
		return location;
	}

	/** MD5 (hex) of the user id, the account's TGT and the caller's timestamp; null when signed out. */
	static String getMD5AuthToken(Context context, String timestamp) {
		String name = getUserName(context);
		if (name == null) {
			return null;
		}
		String tgt = LenovoIDSdkInnerDataCatche.getUserData(context, LenovoIDSdkInnerDataCatche.CONF_USSTGTDATA, name);
		String userId = LenovoIDSdkInnerManager.getUserId(context, name);
		if (tgt == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest((userId + ":" + tgt + ":" + timestamp).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Ticket for the realm, fetched on the calling thread (not the main one): null when no account
	 * is saved, else the ticket or the error code. forceNew drops the cached ticket first.
	 */
	static String getStData(Context context, String rid, boolean forceNew) {
		String name = getUserName(context);
		if (name == null) {
			setError(context, "USS-0202");
			return null;
		}
		return fetch(context, rid, name, forceNew);
	}

	static void getStData(Context context, String rid, OnAuthenListener listener) {
		getStData(context, rid, listener, false, null);
	}

	static void getStData(Context context, String rid, OnAuthenListener listener, boolean forceNew) {
		getStData(context, rid, listener, forceNew, null);
	}

	/**
	 * With an account saved, the ticket is fetched on a worker thread and handed to the listener on
	 * the main thread; when it cannot be had because the sign-in ended (USS-0202, the TGT was
	 * refused and the account logged out), or with no account, the sign-in screen opens.
	 * loginOption: "source", and the no-screen one-key flag, which then answers "USS-0202"
	 * instead of opening the screen.
	 */
	static void getStData(final Context context, final String rid, final OnAuthenListener listener,
			final boolean forceNew, final Bundle loginOption) {
		final boolean noUi = loginOption != null
				&& loginOption.getBoolean(PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
		LenovoIDSdkInnerManager.isNoUi = noUi;
		final String source = loginOption == null ? null : loginOption.getString("source");
		final String name = getUserName(context);
		if (name == null) {
			if (noUi) {
				setError(context, "USS-0202");
				deliver(listener, false, "USS-0202");
			} else {
				openLogin(context, rid, source, listener);
			}
			return;
		}
		new Thread("getStData") {
			@Override
			public void run() {
				String st = fetch(context, rid, name, forceNew);
				if (st != null && isError(st) && getUserName(context) == null && !noUi) {
					sMainHandler.post(new Runnable() {
						public void run() {
							openLogin(context, rid, source, listener);
						}
					});
					return;
				}
				deliver(listener, st != null && !isError(st), st);
			}
		}.start();
	}

	/** Signs in on the server with a ticket the caller already holds, then gets the realm's one. */
	static void addAccountByToken(final Context context, final String rid, final String token,
			final OnAuthenListener listener) {
		new Thread("addAccountByToken") {
			@Override
			public void run() {
				String result = LenovoIDSdkInnerService.addAccountByToken(context, rid, token);
				if (isError(result)) {
					setError(context, result);
					deliver(listener, false, result);
					return;
				}
				String st = fetch(context, rid, result, false);
				deliver(listener, st != null && !isError(st), st);
			}
		}.start();
	}

	static String getLastError() {
		return sLastError;
	}

	static String getLastErrorString() {
		return sLastErrorString;
	}

	private static String fetch(Context context, String rid, String name, boolean forceNew) {
		if (forceNew) {
			String cached = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context, name, rid, "authtoken");
			if (cached != null) {
				LenovoIDSdkInnerDataCatche.deleteAuthToken(context, cached, false);
			}
		}
		String st = LenovoIDSdkInnerService.getStData(context, rid, name);
		if (st == null || isError(st)) {
			setError(context, st == null ? "USS-0200" : st);
		} else {
			sLastError = "";
			sLastErrorString = "";
		}
		return st;
	}

	private static boolean isError(String st) {
		return st == null || st.regionMatches(true, 0, "USS", 0, 3);
	}

	private static void setError(Context context, String code) {
		String c = code.length() > 4 && code.regionMatches(true, 0, "USS-", 0, 4) ? code.substring(4) : code;
		int hash = c.indexOf('#');
		if (hash >= 0) {
			c = c.substring(0, hash);
		}
		while (c.length() > 1 && c.charAt(0) == '0') {
			c = c.substring(1);
		}
		sLastError = c;
		try {
			sLastErrorString = PsErrorInfo.getErrorString(context, c);
		} catch (RuntimeException e) {
			Log.w(TAG, "no message for error " + c);
			sLastErrorString = null;
		}
	}

	private static void openLogin(Context context, String rid, String source, OnAuthenListener listener) {
		PsLoginActivity.setCallback(listener);
		Intent intent = new Intent(context, PsLoginActivity.class);
		intent.putExtra("rid", rid);
		if (source != null) {
			intent.putExtra("source", source);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static void deliver(final OnAuthenListener listener, final boolean ok, final String data) {
		if (listener == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onFinished(ok, data);
			return;
		}
		sMainHandler.post(new Runnable() {
			public void run() {
				listener.onFinished(ok, data);
			}
		});
	}
}
