/*
 * Handles two broadcasts: a backup request, which writes a launcher backup under the path in the
 * Profile_Name extra and answers with a reply broadcast, and a restore request, which restores
 * from the named file with every section enabled. Each job runs BackupManager on a new background
 * thread, off the thread that calls onReceive. Restore results are only logged.
 */
package com.lenovo.launcher.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.launcher.Launcher;

public class ProfileReceiver extends BroadcastReceiver {
	String receiver = "com.lenovo.action.ACTION_BACKUP_FILE";
	String sendName = "com.lenovo.action.ACTION_HAVE_FILE";
	String applyProfile = "com.lenovo.action.ACTION_RESTORE";
	String lbkName = "launcher";

	@Override
	public void onReceive(final Context context, Intent reIntent) {
		String action = reIntent.getAction();
		final String qieziPath = reIntent.getStringExtra("Profile_Name");
		if (receiver.equals(action)) {
			startBackupThread(context, qieziPath);
			Log.i("0403yyc","This receiver has received the button's click event");
		}else if(applyProfile.equals(action))
		{
			String name = reIntent.getStringExtra("Profile_Name");
			// The flag is set before the name is checked, so it stays set even when the restore is
			// skipped.
			Launcher.oneKeyChangeMoblieFlag=true;
			if(!TextUtils.isEmpty(name))
				startRestoreThread(context, name);
			else
			     Log.i("0403yyc", "restore failed and file'name is null");
		}
	}
	
	private void startBackupThread(final Context context, final String qieziPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(sendName);
				byte res = BackupManager.getInstance(context).backup(lbkName, qieziPath);
				if (res == BackupManager.RESULT_OK) {
					Log.i("0403yyc","new lbk is created successfully,name is : " + lbkName);
					// The path is the extra joined directly to the name with no separator added,
					// so "/sdcard/" gives "/sdcard/launcher.lbk".
					intent.putExtra("Profile_Name", qieziPath + lbkName + ".lbk");
				} else {
					Log.i("0403yyc","backup failed .. res = " + res);
					// An empty extra tells whoever receives the reply that the backup failed.
					intent.putExtra("Profile_Name", "");
				}
				context.sendBroadcast(intent);
			}
		}).start();
	}
	
	private void startRestoreThread(final Context context, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				EnableState enableState = new EnableState();
				// The chained assignment turns on all six restore sections at once.
				enableState.enableFolder = enableState.enablePriorities = enableState.enableQuickEntries = 
				enableState.enableSettings = enableState.enableWallpaper = enableState.enableWidgets = true;
				byte result = BackupManager.getInstance(context).restore(name,
						BackupManager.State.RESTORE_FACTORY, enableState);
				if(result == BackupManager.RESULT_OK)
					Log.i("0403yyc","restore successfully,and file'name is : " + name + "  restore back : " + result);
				else 
					Log.i("0403yyc", "restore back : " + result);
			}
		}).start();
	}
}
