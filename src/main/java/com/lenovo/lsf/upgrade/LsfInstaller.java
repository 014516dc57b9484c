/*
 * Copies a bundled package from raw resources to the external storage root as lsf.apk and hands it
 * on, with three installPassPort overloads picked by the listener type. The first launches the
 * system package installer and always reports completion. The second passes the file to UpgradeLSF
 * and reports its boolean result. The third asks AccountManager for a token with an
 * environment-check option and reports when the callback fires. Only the first two check free
 * space: they skip the copy when Allocator reports 15 or less.
 */
package com.lenovo.lsf.upgrade;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.UpgradeLSF;
import com.lenovo.lsf.util.Allocator;

import java.io.File;

public class LsfInstaller {

	private static final String NAME = "lsf.apk";
	private static final String PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/";
	private Context mContext;
	private Activity mActivity;
	Activity activityHolder = null;
	private static final String accountType = "com.lenovo.lsf.account";
	private static final String authTokenType = "com.lenovo.lsf.account";

	public LsfInstaller(Context context) {
		this.mContext = context;
		// The cast throws ClassCastException unless the context is an Activity, and the
		// account-manager overload needs that Activity.
		mActivity = (Activity) context;
	}

	public void installPassPort(InstallLimite.onInstallFinishLisener listener) {
		long availableMb = Allocator.getAvailableExternalMemorySize();
		if (availableMb > 15L) {
			try {
				Log.i("LenovoID_upgrade", "begin install");
				Allocator.copyRawToStorage(mContext, PATH, NAME);
				UpgradeBox.intall(new File(PATH + NAME), mContext);
			} catch (Exception e) {
				Log.i("LenovoID_upgrade",
						"install or file Exception:" + e.getMessage());
			}
		} else {
			Log.i("LenovoID_upgrade", "ememory low");

		}
		listener.onFinish();
	}

	public void installPassPort(InstallLimite.onBackInstallFinishLisener listener) {
		long availableMb = Allocator.getAvailableExternalMemorySize();
		if (availableMb > 15L) {
			Log.i("LenovoID_upgrade", "###begin installPassPort");
			Log.i("LenovoID_upgrade", "###begin copy file");
			// Unlike the first overload, nothing here catches exceptions, so a failing copy skips
			// the listener.
			Allocator.copyRawToStorage(mContext, PATH, NAME);
			Log.i("LenovoID_upgrade", "###end copy file");
			Log.i("LenovoID_upgrade", "###begin beginUpgrade");
			boolean succeeded = UpgradeLSF.getInstance().beginUpgrade(mContext,
					PATH + NAME, NAME);
			listener.onBackFinish(succeeded);
		} else {
			Log.i("LenovoID_upgrade", "ememory low");
			listener.onBackFinish(false);
		}

	}

	public void installPassPort(InstallLimite.onIPCInstallFinishLisener listener) {
		Allocator.copyRawToStorage(mContext, PATH, NAME);
		Bundle options = new Bundle();
		options.putString("checkEnvironment", "valid");
		// Calls the account service with an environment check request.
		AccountManager accountManager = AccountManager.get(mActivity);
		// The same bundle serves as both the add-account and the token options, and the callback
		// ignores the future's result.
		accountManager
				.getAuthTokenByFeatures(accountType, authTokenType, null,
						mActivity, options, options, new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								Log.i("LenovoID_upgrade", "###AccountManagerFuture callback");
								listener.onIPCFinish();
							}
						}, null);

	}
}
