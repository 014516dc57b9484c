package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the device's account service behind AccountManager.getAuthTokenByFeatures:
 * Robolectric's AccountManager has no service to ask which account of the type to use, so the call
 * fails; here it is the first account of the type, or none, as a device answers with a single
 * account. The token itself then comes from Robolectric's getAuthToken.
 */
@Implements(AccountManager.class)
public class AccountByFeaturesShadow extends ShadowAccountManager {
	@Implementation
	protected void getAccountByTypeAndFeatures(String accountType, String[] features,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		Account[] accounts = getAccountsByType(accountType);
		Bundle result = new Bundle();
		if (accounts.length > 0) {
			result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type);
		}
		AccountManagerFuture<Bundle> done = new AccountManagerFuture<Bundle>() {
			public boolean cancel(boolean mayInterruptIfRunning) {
				return false;
			}

			public boolean isCancelled() {
				return false;
			}

			public boolean isDone() {
				return true;
			}

			public Bundle getResult() {
				return result;
			}

			public Bundle getResult(long timeout, TimeUnit unit) {
				return result;
			}
		};
		postToHandler(handler, callback, done);
	}

	/** The answer to the caller's callback on its handler, else the main thread (Robolectric's AccountManager has no main handler). */
	@Implementation
	protected void postToHandler(Handler handler, AccountManagerCallback<Bundle> callback, AccountManagerFuture<Bundle> future) {
		new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.run(future));
	}
}
