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

	public LsfInstaller(Context mContext) {
		this.mContext = mContext;
		mActivity = (Activity) mContext;
	}

	public void installPassPort(InstallLimite.onInstallFinishLisener monFinish) {
		long _memory = Allocator.getAvailableExternalMemorySize();
		if (_memory > 15L) {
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
		monFinish.onFinish();
	}

	public void installPassPort(InstallLimite.onBackInstallFinishLisener monFinish) {
		long _memory = Allocator.getAvailableExternalMemorySize();
		if (_memory > 15L) {
			Log.i("LenovoID_upgrade", "###begin installPassPort");
			Log.i("LenovoID_upgrade", "###begin copy file");
			Allocator.copyRawToStorage(mContext, PATH, NAME);
			Log.i("LenovoID_upgrade", "###end copy file");
			Log.i("LenovoID_upgrade", "###begin beginUpgrade");
			boolean bl = UpgradeLSF.getInstance().beginUpgrade(mContext,
					PATH + NAME, NAME);
			monFinish.onBackFinish(bl);
		} else {
			Log.i("LenovoID_upgrade", "ememory low");
			monFinish.onBackFinish(false);
		}

	}

	public void installPassPort(InstallLimite.onIPCInstallFinishLisener monFinish) {
		Allocator.copyRawToStorage(mContext, PATH, NAME);
		Bundle bun = new Bundle();
		bun.putString("checkEnvironment", "valid");
		// Calls the account service with an environment check request.
		AccountManager accountManager = AccountManager.get(mActivity);
		accountManager
				.getAuthTokenByFeatures(accountType, authTokenType, null,
						mActivity, bun, bun, new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> arg0) {
								Log.i("LenovoID_upgrade", "###AccountManagerFuture callback");
								monFinish.onIPCFinish();
							}
						}, null);

	}
}
