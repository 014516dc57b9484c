/*
 * Callback run when a local backup of classified APKs has finished.
 */
package com.lenovo.launcher.menu;

public interface IClassifiedAPKBackupFinish {
	
	public void onlocalbackupfinished();

}
