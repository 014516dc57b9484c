/*
 * Decides at launcher start whether to restore the factory default profile, and runs that restore.
 * showFirstExperiencePolicyDialog and showUpdateExperiencePolicyDialog read the "first_check" and
 * "first_loading" preferences, and for updates the stored old version. When a restore is due, they
 * call firstCheck, which runs loadFactoryProfile on a worker thread and blocks the caller until it
 * finishes. A static flag records whether a default-profile restore is in progress. The class also
 * builds a full-screen boot progress dialog with transparent system bars.
 */
package com.lenovo.launcher.bootpolicy;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class LoadBootPolicy {

	private static final String TAG = "LoadBootPolicy";

	public static int MSG_SHOW_BACKUP_RESTORE_STATE = 5;

	static final int BACKUP_PROFILE_SUCCESS = 1;

	static final int BACKUP_PROFILE_FAIL = 2;

	static final int RESTORE_DEFAULT_PROFILE = 3;

	static final int SHOW_REMIND_MSG = 4;

	private final String CHANNEL_NUM2 = "ZM38002";

	public static final int UPDATE_PROFILE_START = 0;

	/**
	 * Static, so the flag is shared by every object getInstance returns, and each getInstance call
	 * creates a new instance.
	 */
	private static boolean mDefautProfileProcessing = false;

	private Context mContext;

	private LoadBootPolicy(Context context) {
		mContext = context;
	};

	public static LoadBootPolicy getInstance(Context context) {
		return new LoadBootPolicy(context);
	}

	public boolean getDefaultProfileProcessingState() {
		synchronized (this) {
			Debug.R2.echo("LoadBootPolicy.getDefaultProfileProcessingState---" + mDefautProfileProcessing);
			return mDefautProfileProcessing;
		}
	}
	
	public void setDefaultProfileProcessingState(boolean state) {
		synchronized (this) {
			mDefautProfileProcessing = state;
		}
	}


	/**
	 * Returns true only when BackupManager reports a default restore from the app or from storage,
	 * and then marks processing as true. An interruption clears the flag and runs
	 * performInterruptedRestore unless the interrupt was already notified. Any other result
	 * returns false. The finally block requests garbage collection on every path.
	 */
	public boolean loadFactoryProfile(boolean updateLoad) {
		Debug.R2.echo("LoadBootPolicy.loadFactoryProfile---updateLoad:" + updateLoad + ", mContext instanceof  Launcher : " + (mContext instanceof Launcher));
		final BackupManager bm = BackupManager.getInstance(mContext);
		final byte res = bm.performDefaultRestore(updateLoad);
		Debug.R2.echo("LoadBootPolicy.loadFactoryProfile res : " + res);
		try {
			switch (res) {
			case BackupManager.RESULT_DEFAULT_FROM_APP:
			case BackupManager.RESULT_DEFAULT_FROM_STORAGE: {
				synchronized (this) {
					mDefautProfileProcessing = true;
				}
				break;
			}
			case BackupManager.RESULT_INTERRUPTED: {
				synchronized (this) {
					mDefautProfileProcessing = false;
				}
				if (!bm.isNotifiedInterrupt()) {
					bm.performInterruptedRestore();
				}
				return false;
			}
			default: {
				return false;
			}
			}
			return true;
		} finally {
			System.gc();
		}
	}

	/**
	 * Skips null or already recycled bitmaps, but requests garbage collection in every case.
	 */
	public void recycle(Bitmap b) {
		if(b != null && !b.isRecycled())
		b.recycle();
		System.gc();
	}

	public boolean showUpdateExperiencePolicyDialog(
			final Handler backupRestoreHandler) {
		Debug.R2.echo("LoadBootPolicy.showUpdateExperiencePolicyDialog");
		SharedPreferences pref = mContext.getSharedPreferences(
				"first_check", Context.MODE_APPEND);
		SharedPreferences pref_loading = mContext.getSharedPreferences(
				"first_loading", Context.MODE_APPEND);
		// Runs only after a first check has completed (first_check stored as false) and
		// checkupdateverion reports either no recorded version or one below 3.6. The flag is set
		// before the blocking restore and cleared otherwise, and the method returns false on both
		// paths.
		if ((pref.getBoolean("first_check", true) == false)
				&& checkupdateverion()) {
			synchronized (this) {
				mDefautProfileProcessing = true;
			}
			Debug.R2.echo("LoadBootPolicy.showUpdateExperiencePolicyDialog---call UPDATE_PROFILE_START ");
			BootPolicyUtility.recordVersion(mContext);
			SettingsValue.setFirstLoadLbk(mContext);
			pref_loading.edit().putBoolean("first_loading", false)
					.commit();
			Log.i("DevLbk", "showUpdateExperiencePolicyDialog");
			firstCheck();
		} else {
			synchronized (this) {
				mDefautProfileProcessing = false;
			}
		}
		return false;
	}

	private static boolean isNotDelFile(File item) {
		// Requires an exact match of the trimmed absolute path against the keep list, with no
		// prefix or case-insensitive matching.
		for (int i = 0; i < SettingsValue.PREF_NOT_DEL_FILE.length; i++) {
			if (SettingsValue.PREF_NOT_DEL_FILE[i]
					.equals(item.getAbsoluteFile().toString().trim())) {
				return true;
			}
		}
		return false;
	}

	private static void deleteFilesByDirectory(final File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Only the directory's immediate entries are considered, and the result of each delete
			// is ignored.
			for (File item : directory.listFiles()) {
				if (!isNotDelFile(item)) {
					item.delete();
				}
			}
		}

	}

	public boolean showFirstExperiencePolicyDialog(
			final Handler backupRestoreHandler) {
		Debug.R2.echo("LoadBootPolicy.showFirstExperiencePolicyDialog");
		SharedPreferences pref = mContext.getSharedPreferences(
				"first_check", Context.MODE_APPEND);
		SharedPreferences pref_loading = mContext.getSharedPreferences(
				"first_loading", Context.MODE_APPEND);
		// Restores when first_loading was left true, or when first_check is absent or still true,
		// as on a fresh install where the default of true applies. first_loading is written false
		// here and first_check in firstCheck, so later starts take the else branch.
		if (pref_loading.getBoolean("first_loading", false)
				|| (pref.getBoolean("first_check", true) != false)) {
			Debug.R2.echo("Launcher.showFirstExperiencePolicyDialog---first load lbk.");
			SettingsValue.setFirstLoadLbk(mContext);
			synchronized (this) {
				mDefautProfileProcessing = true;
			}
			BootPolicyUtility.recordVersion(mContext);
			pref_loading.edit().putBoolean("first_loading", false)
					.commit();
			Log.i("DevLbk", "showFirstExperiencePolicyDialog");
			firstCheck();
		} else {
			synchronized (this) {
				mDefautProfileProcessing = false;
			}
		}
		return false;
	}

	/**
	 * Guards isFinish, the handshake between firstCheck's worker thread and the waiting caller.
	 */
	private Object lock = new Object();

	private boolean isFinish = false;

	/**
	 * Restores the factory profile on a worker thread and blocks until it is done.
	 */
	private void firstCheck() {
		Log.i("DevLbk", "firstCheck:" + System.currentTimeMillis()
				+ "---this:" + Process.myTid());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (loadFactoryProfile(true)) {
					BootPolicyUtility.recordVersion(mContext);
					SharedPreferences pref = mContext.getSharedPreferences(
							"first_check", Context.MODE_APPEND);
					// first_check is written false on success and on failure, so the first-run
					// restore is attempted once either way.
					pref.edit().putBoolean("first_check", false)
							.commit();
					Debug.R2.echo("Launcher.mBackupRestoreHandler---UPDATE_PROFILE_START false --call reLaunch");
					Reaper.reaperOnKillProcess(mContext);
					Log.i("DevLbk", "reaperOnKillProcess:"
							+ System.currentTimeMillis() + "---this:"
							+ Process.myTid());
					// With an old database the process kills itself here, after the version and
					// first_check are recorded, so in that case the finish signal below is never
					// reached.
					if (LauncherProvider.isOldDB()) {
						Process.killProcess(Process.myPid());
					}
					mDefautProfileProcessing = false;
				} else {
					SharedPreferences pref = mContext.getSharedPreferences(
							"first_check", Context.MODE_APPEND);
					pref.edit().putBoolean("first_check", false)
							.commit();
				}
				// Signals under the lock so that the caller's wait loop sees isFinish set.
				synchronized (lock) {
					isFinish = true;
					lock.notifyAll();
				}
			}
		}).start();

		// The caller blocks until the worker sets isFinish, so a caller on the UI thread stays
		// blocked for the whole restore.
		synchronized (lock) {
			while (isFinish != true) {
				isFinish = false;
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Dialog mBootProgressDlg = null;
	public void showLoadProgressDialog(){
		Debug.R5.echo("showLoadProgressDialog");
		// The dialog is kept in mBootProgressDlg; it cannot be cancelled by the user, and its
		// window fills the screen.
		mBootProgressDlg = new Dialog(mContext, R.style.Theme_LeLauncher_LoadProgressDialog);
		mBootProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBootProgressDlg.setContentView(R.layout.boot_custom_progressdialog);
        View view = mBootProgressDlg.findViewById(R.id.dialog);
		TextView progressMsg = (TextView) view.findViewById(R.id.progress_msg);
		progressMsg.setText("XXXXXXXXXXXX");
		view.setBackgroundColor(Color.TRANSPARENT);
		// The inner dialog view is set again as the content view after its message text is filled
		// and its background is made transparent.
		mBootProgressDlg.setContentView(view);
		mBootProgressDlg.setCancelable(false);
		Window window = mBootProgressDlg.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
		setupTransparentSystemBarsForLmp(window);
		mBootProgressDlg.show();
	}

	public  void setupTransparentSystemBarsForLmp(Window window) {
        // Below Lollipop, as judged by Utilities.isLmpOrAbove, the window is left unchanged.
        if (Utilities.isLmpOrAbove()) {
            try {
                window.getAttributes().systemUiVisibility |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
                // The flag value and the two color setters are looked up by reflection. If a
                // lookup or call fails, the failure is logged and any flags already applied stay
                // in place.
                window.addFlags(WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS").getInt(null));

                Method setStatusBarColorMethod = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                Method setNavigationBarColorMethod = Window.class.getDeclaredMethod("setNavigationBarColor", int.class);

                setStatusBarColorMethod.invoke(window, Color.TRANSPARENT);
                setNavigationBarColorMethod.invoke(window, Color.TRANSPARENT);
            } catch (NoSuchFieldException e) {
                Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
            } catch (IllegalAccessException e) {
                Log.w(TAG, "IllegalAccessException while setting up transparent bars");
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
            } catch (InvocationTargetException e) {
                Log.w(TAG, "InvocationTargetException while setting up transparent bars");
            }
        }

    }

	private void showLeOsFirstDialog(Handler backupRestoreHandler) {
		Message msg1 = new Message();
		msg1.what = UPDATE_PROFILE_START;
		// Drops any queued UPDATE_PROFILE_START before sending, so at most one such message from
		// this method is pending.
		if (backupRestoreHandler.hasMessages(msg1.what)) {
			backupRestoreHandler.removeMessages(msg1.what);
		}
		backupRestoreHandler.sendMessage(msg1);
	}

	/**
	 * Deletes the app's preference files and databases, except paths listed in
	 * SettingsValue.PREF_NOT_DEL_FILE; subdirectories are not descended into.
	 */
	private void clearData() {
		deleteFilesByDirectory(new File("/data/data/" + mContext.getPackageName()
				+ "/shared_prefs"));
		deleteFilesByDirectory(new File("/data/data/" + mContext.getPackageName()
				+ "/databases"));
	}

	/**
	 * LeOS: get version , if version < 3.6 return true, else return false.
	 */
	private boolean checkIsLessThan36() {
		SharedPreferences pref = mContext.getSharedPreferences(
				"old_version", Context.MODE_APPEND);
		String oldVersionName = pref.getString("old_version",
				null);
		Debug.R2.echo("showUpdateExperiencePolicyDialog oldVersionName : "
				+ oldVersionName);

		if (oldVersionName == null || "".equals(oldVersionName)) {
			// no old_version information, so the version is treated as less than 3.6.
			return true;
		}

		int oldVersion = 0;
		// Reads the first and third characters, after an optional v, as major and minor digits.
		// "v3.5.1" gives 3 and 5, so 35 < 36 and the method returns true; "3.6" gives 36 and
		// returns false. Names shorter than those positions throw StringIndexOutOfBoundsException.
		if (oldVersionName.startsWith("v") || oldVersionName.startsWith("V")) {
			oldVersion = Integer.valueOf(oldVersionName.substring(1, 2)
					+ oldVersionName.substring(3, 4));
		} else {
			oldVersion = Integer.valueOf(oldVersionName.substring(0, 1)
					+ oldVersionName.substring(2, 3));
		}
		Debug.R2.echo("showUpdateExperiencePolicyDialog oldVersion : "
				+ oldVersion);
		if (oldVersion < 36) {
			return true;
		}
		return false;
	}
	

	private boolean checkupdateverion() {
		Debug.R2.echo("LoadBootPolicy.checkupdateverion in.");
		SharedPreferences pref = mContext.getSharedPreferences(
				"old_version", Context.MODE_APPEND);
		// Falls back to "1.0" if the package lookup fails; the value is only logged.
		String newVersion = "1.0";
		PackageManager manager = mContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			newVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String oldVersion = pref.getString("old_version", "");
		Debug.R2.echo("LoadBootPolicy.checkupdateverion in---oldVersion:"
				+ oldVersion + ", newVersion:" + newVersion);
		// An empty stored version always returns true, and because checkIsLessThan36 also finds no
		// version there, clearData runs first. A stored version of 3.6 or later returns false with
		// no clearing; an earlier one clears data and returns true.
		if (oldVersion.equals("")) {
			if (checkIsLessThan36()) {
				clearData();
			}
			Debug.R2.echo("LoadBootPolicy.checkupdateverion--no oldVersion,return true.");
			return true;
		} else {
			if (checkIsLessThan36()) {
				clearData();
			} else {
				Debug.R2.echo("LoadBootPolicy.checkupdateverion out,return false.");
				return false;
			}
		}
		return true;
	}
}
