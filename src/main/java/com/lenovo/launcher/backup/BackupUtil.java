/*
 * Restarts the launcher through the model held by the shared launcher app state; when that model
 * is null the call only logs and returns.
 */
package com.lenovo.launcher.backup;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.customui.Debug;

public class BackupUtil {

	public void restartLauncher() {
		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel launcherModel = app.getModel();
		Debug.R2.echo("BackupManager.reLaunch---launcherModel : " + launcherModel);
		if (launcherModel != null) {
			Debug.R2.echo("BackupManager.reLaunch---call launcherModel.restartLauncher");
			launcherModel.restartLauncher();
		}
	}
}
