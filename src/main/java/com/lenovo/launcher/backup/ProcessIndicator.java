/*
 * Wraps a Context to report backup/restore progress and to cancel pending state messages on the
 * Launcher's backup/restore handler.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.os.Handler;

import com.lenovo.launcher.Launcher;

public class ProcessIndicator {

	private Context mContext = null;

	private static int MSG_SHOW_BACKUP_RESTORE_STATE = 5;

	private ProcessIndicator(Context context) {
		mContext = context;
	}

	/**
	 * Builds a new instance on every call, so no state is shared between callers.
	 */
	public static ProcessIndicator getInstance(Context context) {
		return new ProcessIndicator(context);
	}

	public void setState(int id) {
		try {
			setState(mContext.getString(id));
		} catch (Exception e) {

		}
	}

	public void setState(String msg) {

	}

	public void clean() {
		// The context must be a Launcher; the null check only covers a null context.
		Launcher launcher = (Launcher) mContext;
		if (launcher != null) {
			Handler handler = launcher.getBackupRestoreHandler();
			handler.removeMessages(MSG_SHOW_BACKUP_RESTORE_STATE);
		}
	}

}
