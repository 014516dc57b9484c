package com.lenovo.lsf.upgrade;

/**
 * The answers of LsfInstaller's three ways of installing the account app: the prompted install
 * (onFinish when the installer has been started), the silent background install (onBackFinish
 * with its outcome) and the install through the account app's IPC (onIPCFinish).
 */
public class InstallLimite {
	public interface onInstallFinishLisener {
		void onFinish();
	}

	public interface onBackInstallFinishLisener {
		void onBackFinish(boolean isSuss);
	}

	public interface onIPCInstallFinishLisener {
		void onIPCFinish();
	}
}
