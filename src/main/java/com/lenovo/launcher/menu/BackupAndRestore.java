/*
 * Runs the menu's local and cloud backup and restore flows. The public entry points (localBackup,
 * localRestore, cloudBackup, cloudRestore) first ask judgeCurrentTypeInprocess whether a job is
 * already running. If not, they reset the shared mProcessUtil, tag it with a process type and post
 * MSG_ENTER to the handler, which shows a confirmation or network-warning dialog. Confirming calls
 * BackupAndRestoreService.startProcessServices, after a sign-in token request for cloud jobs.
 * Progress and completion come back as broadcasts, which downloadReceiver turns into handler
 * messages that show progress or result dialogs. registerBroadCast must run before a job starts
 * for any of those broadcasts to be seen, and unregisterReceiver undoes it.
 */
package com.lenovo.launcher.menu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.launcher.FlowNotificationDialogBuilder;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.backup.Utilities;
import com.lenovo.launcher.customui.BackupAndRestoreDialogProcess;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.settings.BackupAndRestoreService;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesBackupInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileQueryAPI;
import com.lenovo.lsf.account.PsAuthenServiceL;

import java.io.File;
import java.sql.Timestamp;

/**
 * One instance is tied to a Context, and mProcessUtil is its single record of which job runs, on
 * which path, and how it ended.
 */
public class BackupAndRestore{

	private Context context;
	/**
	 * Optional callback set through setBackupFinshListener; it is notified only when a
	 * folder-classify local backup finishes, and no result dialog is shown in that case.
	 */
	IClassifiedAPKBackupFinish classifiedAPKBackupFinish;
	
	/**
	 * Handler message codes. sendHandlerMessage removes any pending message with the same code
	 * before posting, so a burst of identical codes collapses to the last one posted.
	 */
	private static final int MSG_ENTER         = 0;
	private static final int MSG_LOCAL_BACKUP_DONE    = 1;
	private static final int MSG_LOCAL_RESTORE_DONE    = 2;
	private static final int MSG_CLOUD_BACKUP_DONE    = 3;
	private static final int MSG_CLOUD_RESTORE_DONE   = 4;
	private static final int MSG_CLOUD_SHOW_DIALOG  = 5;
	private static final int MSG_CLOUD_REFRESH  = 6;
	
	private static final int MSG_CLOUD_ST_TOKEN  = 7;
	private static final int MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL  = 8;
	/**
	 * Toasts posted by judgeCurrentTypeInprocess when the user asks for a different job while a
	 * cloud job is still running.
	 */
	private static final int MSG_TOAST_BACKUP_WAIT		=	101;
	private static final int MSG_TOAST_RESTORE_WAIT		=	102;
	
    private boolean mShow = false;
	private BackupManager mBackupInstance;
	private BackupAndRestoreDialogProcess mDialogProcess;
	private boolean bCloudQueryInfo = false;
	/**
	 * Shared job state: process type, path type, result type, cloud id and time. downloadReceiver
	 * replaces this field with the copy parcelled into each accepted broadcast, so after a
	 * broadcast it points to a new object.
	 */
	BackupAndRestoreProcessUtil mProcessUtil = new BackupAndRestoreProcessUtil();
	
	/**
	 * Holds the dialog returned by showWarningDialog so netDialogisShow and dismissNetWaringDilog
	 * can inspect it.
	 */
	AlertDialog netWarningDilog = null;
	/**
	 * Set true when a local restore reports OK; from then on a Home key press makes
	 * mHomeKeyEventReceiver call reLaunch. Nothing in this class sets it back to false.
	 */
	private boolean isRestoreSuccess = false;
	/**
	 * Tracks whether registerBroadCast has run; unregisterReceiver clears it only if both
	 * unregister calls succeed.
	 */
	private boolean isRegister = false;
	
	public static final String DEFAULT_VERSIONCODE = "9999";
	public static final String DEFAULT_NAME = "default";
	public static final String DEFAULT_PACKNAME = "restore";
	public static final String SDCARD_BACKUP_DIR = "/storage/sdcard0/";
	public static final String DIR_CLOUD_BACKUP_STORE = "//.cloudbackup/";
	
    // homekey intent filter receiver
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");

				// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; only the "homekey" reason
				// is acted on and every other reason is ignored.
				if ("homekey".equals(reason)) {
					if (isRestoreSuccess) {
						Debug.R2.echo("BackupAndRestore---CLOSE_SYSTEM_DIALOGS---homekey---isRestoreSuccess=true");
						getBackupManager().reLaunch();
					}
				}
			}
		}
	};
	
	/**
	 * Routes the service's progress and finish broadcasts to the handler, so all dialog work
	 * happens on the handler's thread.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Debug.R2.echo("BackupAndRestore---downloadReceiver.onReceive()--- action:"+action);
				// While the current result is CANCEL every broadcast is dropped, including finish
				// events, until a new job resets mProcessUtil; this keeps a cancelled job from
				// reopening dialogs.
				if(mProcessUtil != null && mProcessUtil.getResultType() == BackupAndRestoreUtil.RESULT_TYPE_CANCEL){
					Debug.R2.echo("BackupAndRestore---onReceive()---RESULT_TYPE_CANCEL--3");
				}else{
					// The service's parcelled copy becomes the shared state, so the handler cases
					// that follow read the result and process type the service reported.
					mProcessUtil = intent.getParcelableExtra("extra_process_util");
					if(mProcessUtil == null ){
						Debug.R2.echo("BackupAndRestore---onReceive()---mProcessUtil==null");
						return;
					}
					Debug.R2.echo("BackupAndRestore---onReceive()--- resultType:"+mProcessUtil.getResultType()+", processType:"+mProcessUtil.getProcessType());
					if(action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP")){//start
						// Only the default path shows a progress dialog; the folder-classify path
						// runs with no UI until it finishes.
						if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_DEFAULT) {
							mDialogProcess.showLocalProcessDialog(mProcessUtil);
						}else if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY){

						}
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE")){
						mDialogProcess.showLocalProcessDialog(mProcessUtil);
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED")){//finish
						Bundle bundle = null;
						// The extra bundle (holding fail_type) is forwarded only on error; on
						// success the handler receives null and uses its defaults.
						if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_DEFAULT){
							if(mProcessUtil.getResultType() == BackupAndRestoreUtil.RESULT_TYPE_ERROR){
								bundle = intent.getBundleExtra("extra_process_bundle");
							}
							sendHandlerMessage(handler,MSG_LOCAL_BACKUP_DONE,bundle);
						}else if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY){
							if(classifiedAPKBackupFinish != null){
								classifiedAPKBackupFinish.onlocalbackupfinished();
							}
						}
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED")){
						Bundle bundle = null;
						if(mProcessUtil.getResultType() == BackupAndRestoreUtil.RESULT_TYPE_ERROR){
							bundle = intent.getBundleExtra("extra_process_bundle");
						}
						sendHandlerMessage(handler,MSG_LOCAL_RESTORE_DONE,bundle);
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY")){
						// nothing to do until the query has finished
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP")) {
						// Start events for either cloud direction open the same cloud progress
						// dialog through MSG_CLOUD_SHOW_DIALOG.
						sendHandlerMessage(handler,MSG_CLOUD_SHOW_DIALOG,null);
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE")) {
						sendHandlerMessage(handler,MSG_CLOUD_SHOW_DIALOG,null);
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE")) {
						sendHandlerMessage(handler,MSG_CLOUD_REFRESH,null);
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED")){
						// Both cloud finish actions dispatch on the process type, not on the
						// action. A sign-in failure from either start method therefore reaches the
						// matching DONE case, with error_msg as arg1 (a string resource id, or -1
						// if absent).
						if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
							sendHandlerMessage(handler,MSG_CLOUD_BACKUP_DONE,intent.getIntExtra("error_msg", -1),null);
						}else if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE){
							sendHandlerMessage(handler,MSG_CLOUD_RESTORE_DONE,intent.getIntExtra("error_msg", -1),intent.getBundleExtra("extra_process_bundle"));
						}
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED") ) {	
						if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
							sendHandlerMessage(handler,MSG_CLOUD_BACKUP_DONE,intent.getIntExtra("error_msg", -1),null);
						}else if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE){
							sendHandlerMessage(handler,MSG_CLOUD_RESTORE_DONE,intent.getIntExtra("error_msg", -1),intent.getBundleExtra("extra_process_bundle"));
						}
						
					}else if(action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY_FINISHED")) {
						// Closes the sign-in query dialog that startCloudBackup or
						// startCloudRestore opened.
						mDialogProcess.dismissProcessIdQueryDialog();
					}
				}
			}
	};
    
    /**
     * Called only from the constructor. Every later path dereferences mDialogProcess, so the
     * dialog helper is created here before any public method can run.
     */
    private void initBackupAndRestore() {
    	mShow = false;
    	BackupAndRestoreUtil.saveProfileSettingsShowPrefs(context, false);
    	BackupAndRestoreUtil.setCloudUtilByPrefs(context, mProcessUtil);
    	mDialogProcess = new BackupAndRestoreDialogProcess(context);
    	Reaper.processReaper(context,"Scene","SceneEnter","",-1);
    }
    
    public BackupAndRestore(Context context) {
		this.context = context;
		initBackupAndRestore();
	}
    
    /**
     * Both receivers must be registered before a job starts, or its progress and result broadcasts
     * are never seen. It also makes sure the local, folder-classify and cloud backup directories
     * exist.
     */
    public void registerBroadCast() {
    	context.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    	
    	IntentFilter downloadFilter = new IntentFilter("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");		
    	downloadFilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY_FINISHED");
    	
		context.registerReceiver(downloadReceiver, downloadFilter);
		
		isRegister = true;
		Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, true);
		Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR, true);
		Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.CLOUD_BACKUP_DIR, true);		
		
    }
    
    public boolean isRegister() {
    	return isRegister;
    }
    
    /**
     * Convenience overload that passes -1 as arg1, which the cloud DONE cases read as "no specific
     * error id".
     */
    private void sendHandlerMessage(Handler handler, int msg, Object obj) {
    	sendHandlerMessage(handler,msg,-1,obj);
    }

    /**
     * Posting is skipped when the handler is null. Because the same code is removed first, two
     * MSG_CLOUD_REFRESH posts queued before the handler runs produce one refresh.
     */
    private void sendHandlerMessage(Handler handler, int msg, int arg1, Object obj) {
		if (null != handler) {
			Debug.R2.echo("BackupAndRestore---sendHandlerMessage---msg;"+msg);
			handler.removeMessages(msg);
			Message m = new Message();
			m.obj = obj;
			m.what = msg;
			m.arg1 = arg1;
			handler.sendMessage(m);
		}
	}
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction has to happen on a thread with a Looper, such as the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogInterface.OnClickListener listener;
			int msgId;
			int errorId;
			Bundle resultBundle;

			switch (msg.what) {
		    // MSG_ENTER opens the entry dialog for whatever process type the caller just stored in
		    // mProcessUtil.
		    case MSG_ENTER:
				if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP) {
				   // A folder-classify backup skips the confirmation dialog and starts right away.
				   if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY){
					   startLocalBackup();
					   break;
				   }
					listener = buttonClickPositiveLocalBackup();
					// The showing check keeps repeated MSG_ENTER posts from stacking several enter
					// dialogs.
					if (!mDialogProcess.isLocalEnterDialogShowing()) {
						mDialogProcess.showLocalEnterDialog(mProcessUtil,listener);
					}
				} else if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_LOCAL_RESTORE) {
					String latestFileName;
					String currentProfile;
					if(mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY){
						// The newest ".lbk" base name is turned back into a full path; a name
						// "abc" gives LOCAL_BACKUP_FOLDERCLASSIFY_DIR + "abc.lbk".
						latestFileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR, ".lbk");
						currentProfile = BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR+latestFileName+".lbk";
					}else{
						latestFileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, ".lbk");
						currentProfile = BackupAndRestoreUtil.LOCAL_BACKUP_DIR+latestFileName+".lbk";
					}
					
					// "0" is treated as "no backup found": the user gets a toast and the job state
					// is reset before returning.
					if(latestFileName.equals("0")) {
						Toast.makeText(context, R.string.no_profile_num_restore_toast, Toast.LENGTH_LONG).show();
						BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
						Debug.R2.echo("BackupAndRestore---MSG_ENTER---local restore---no profile 0");
						return;
					} 	
					Debug.R2.echo("BackupAndRestore---MSG_ENTER---local restore---current Profile is ---"+currentProfile);
					File file_current_profile = new File(currentProfile);
					// The name was found but the file is gone; state is reset with no toast.
					if(!file_current_profile.exists()) {
						Debug.R2.echo("BackupAndRestore---MSG_ENTER---local restore---no profile 2");
						BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
						return ;
					} 
					processRestoreReaper(currentProfile);
					// Stores the chosen file name in mProcessUtil through setTime before the enter
					// dialog is shown.
					BackupAndRestoreUtil.setTime(context,mProcessUtil,latestFileName);
					listener = buttonClickPositiveLocalRestore();
					if (!mDialogProcess.isLocalEnterDialogShowing()) {
						mDialogProcess.showLocalEnterDialog(mProcessUtil,listener);
					}
				} else if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP
						|| mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
					if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP){
						listener = buttonClickPositiveCloudBackup();
					}else{
						listener = buttonClickPositiveCloudRestore();
					}
					// The pref is written from the warning dialog's checkbox. When it is false,
					// the warning dialog is shown, and its own positive action starts the cloud
					// job and saves the checkbox.
					if (SettingsValue.getCloudNetDialogPrf(context, false)) {
						mDialogProcess.showCloudEnterDialog(mProcessUtil, listener);
					} else {
						netWarningDilog = showWarningDialog(listener);
					}
				}
				break;	
				
			case MSG_LOCAL_BACKUP_DONE:
				Debug.R2.echo("BackupAndRestore---MSG_LOCAL_BACKUP_DONE!");
				int titleId;
				int resultType;
				// A cloud backup first runs the local-backup stage (startCloudBackup uses
				// MSG_LOCAL_BACKUP_INIT), so a finish that arrives with any process type other
				// than local backup or none gets the cloud title.
				if(mProcessUtil.getProcessType() != BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP
				&&mProcessUtil.getProcessType() != BackupAndRestoreUtil.TYPE_FROM_NONE){
					titleId = R.string.cloud_backup;
				}else{
					titleId = R.string.local_backup;
				}
				resultType = mProcessUtil.getResultType();
				Debug.R2.echo("BackupAndRestore---MSG_LOCAL_BACKUP_DONE---result:"+resultType);
				msgId = R.string.backup_toast_fail;
				if (BackupAndRestoreUtil.RESULT_TYPE_OK == resultType) {
					msgId = R.string.local_backup_toast_ok;
				}else{
					// A missing bundle or fail_type key yields 2. Only the SD-card and
					// storage-full codes get specific messages; every other code keeps the generic
					// failure text.
					int failType = 2;
					Bundle receiverBundle = null;
					if(msg.obj != null){
						receiverBundle = (Bundle)msg.obj;
					}
					if(receiverBundle != null){
						failType = receiverBundle.getInt("fail_type",2);
					}
					Debug.R2.echo("BackupAndRestore---MSG_LOCAL_BACKUP_DONE---failed type:"+failType);
					switch(failType){
					case BackupManager.RESULT_NO_SDCARD:
						msgId = R.string.fail_sdcard_unmount;
						break;
					case BackupManager.RESULT_STORAGE_FULL:
						msgId = R.string.profile_apply_memory_low;
						break;
					default:
						break;
					}
				}
				resultBundle = new Bundle();
				resultBundle.putInt("result_title", titleId);
				resultBundle.putInt("result_msg", msgId);
				// Only the generic failure offers retry and cancel. Success and the specific
				// failures get no positive key, so showResultDialog falls back to result_ok, whose
				// click just resets state.
				if (msgId == R.string.backup_toast_fail) {
					resultBundle.putInt("result_positive", R.string.result_retry);
					resultBundle.putInt("result_negative", R.string.result_cancel);
				}
				showResultDialog(resultBundle);
				break;
			case MSG_LOCAL_RESTORE_DONE:
				Debug.R2.echo("BackupAndRestore---MSG_LOCAL_RESTORE_DONE--Type-"+mProcessUtil.getProcessType());
				// startLocalRestore also runs after a cloud download, with the process type still
				// set to cloud restore; such a finish is titled cloud_restore.
				if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_LOCAL_RESTORE) {
					titleId = R.string.local_restore;
				} else {
					titleId = R.string.cloud_restore;
				}
				resultType = mProcessUtil.getResultType();
				Debug.R2.echo("BackupAndRestore---MSG_LOCAL_RESTORE_DONE---result:"+resultType);
				msgId = R.string.restore_toast_fail;
				if (BackupAndRestoreUtil.RESULT_TYPE_OK == resultType) {
					msgId = R.string.local_restore_toast_ok;
					isRestoreSuccess = true; // relaunch when the home key is pressed
				}else{
					int failType = 2;
					Bundle receiverBundle = null;
					if(msg.obj != null){
						receiverBundle = (Bundle)msg.obj;
					}
					if(receiverBundle != null){
						failType = receiverBundle.getInt("fail_type",2);
					}
					Debug.R2.echo("BackupAndRestore---MSG_LOCAL_RESTORE_DONE---fail type:"+failType);
					
					switch(failType){
					case BackupManager.RESULT_NO_SDCARD:
						msgId = R.string.fail_sdcard_unmount;
						break;
					// A missing profile and a broken profile both map to the same lbk error
					// message.
					case BackupManager.RESULT_NO_PROFILE:
						msgId = R.string.fail_lbk_error;
						break;
					case BackupManager.RESULT_BROKEN_PROFILE:
						msgId = R.string.fail_lbk_error;
						break;
					default:
						break;
					}
				}
				resultBundle = new Bundle();
				resultBundle.putInt("result_title", titleId);
				resultBundle.putInt("result_msg", msgId);
				if (msgId == R.string.restore_toast_fail) {
					resultBundle.putInt("result_positive", R.string.result_retry);
					resultBundle.putInt("result_negative", R.string.result_cancel);
				}
				showResultDialog(resultBundle);
				break;
			case MSG_CLOUD_BACKUP_DONE:
				resultType = mProcessUtil.getResultType();
				Debug.R2.echo("BackupAndRestore---MSG_CLOUD_BACKUP_DONE---result:"+resultType);
				titleId = R.string.cloud_backup;
				// A cancelled cloud backup resets quietly and shows no dialog.
				if (BackupAndRestoreUtil.RESULT_TYPE_CANCEL == resultType) {
					BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
				}else{
					if (BackupAndRestoreUtil.RESULT_TYPE_OK == resultType) {
						msgId = R.string.local_backup_toast_ok;
					}else{
						// An explicit error id in arg1 takes precedence. For example, a sign-in
						// cancel broadcasts error_msg = cloud_login_cancel, so msgId becomes that
						// id, and because msgId == arg1 the dialog also gets retry and cancel.
						msgId = msg.arg1 == -1? R.string.backup_toast_fail:msg.arg1;
					}
					
					resultBundle = new Bundle();
					resultBundle.putInt("result_title", titleId);
					resultBundle.putInt("result_msg", msgId);
					if (msgId == R.string.backup_toast_fail || msgId == msg.arg1) {
						resultBundle.putInt("result_positive", R.string.result_retry);
						resultBundle.putInt("result_negative", R.string.result_cancel);
					}
					showResultDialog(resultBundle);
				}
				break;
			    // The result message is chosen in order: arg1 if it is not -1, then the bundle's
			    // result_msg, then restore_toast_fail. The bundle can also replace the default
			    // retry button with another positive action.
			    case MSG_CLOUD_RESTORE_DONE://restore locally after the download, or show the result
				resultType = mProcessUtil.getResultType();
				Debug.R2.echo("BackupAndRestore---MSG_CLOUD_RESTORE_DONE---cloud timeStamp:"+mProcessUtil.getTime()+", result:"+resultType);
				int defaultMsg = R.string.restore_toast_fail;
				int defaultPositive = R.string.result_retry;
				Bundle receiverBundle = null;
				if(msg.obj != null){
					receiverBundle = (Bundle)msg.obj;
				}
				if(receiverBundle != null){
					defaultMsg = receiverBundle.getInt("result_msg",defaultMsg);
					defaultPositive = receiverBundle.getInt("result_positive",defaultPositive);
				}
				errorId = msg.arg1 == -1 ? defaultMsg : msg.arg1;
				if (BackupAndRestoreUtil.RESULT_TYPE_CANCEL == resultType) {
					BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
				}else{
					// After a successful download with no bundle override, the downloaded profile
					// is restored at once. processCloudRestore passes result_restore instead,
					// which forces the else branch, so the user confirms through a dialog whose
					// button calls startLocalRestore.
					if (BackupAndRestoreUtil.RESULT_TYPE_OK == resultType && defaultPositive != R.string.result_restore) {
						startLocalRestore();
					}else{
						resultBundle = new Bundle();
						resultBundle.putInt("result_title", R.string.cloud_restore);
						resultBundle.putInt("result_msg", errorId);
						resultBundle.putInt("result_positive", defaultPositive);
						resultBundle.putInt("result_negative", R.string.result_cancel);
						showResultDialog(resultBundle);
					}
				}
				break;
			case MSG_CLOUD_SHOW_DIALOG:
				Debug.R2.echo("BackupAndRestore---MSG_CLOUD_SHOW_DIALOG!");
				// The progress dialog's button cancels the job through
				// buttonClickPositiveCloudCancel.
				listener = buttonClickPositiveCloudCancel();
				mDialogProcess.showCloudProcessDialog(mProcessUtil,listener);
				break;
			case MSG_CLOUD_REFRESH:
				mDialogProcess.refreshCloudDialog(mProcessUtil);
				break;
			case MSG_CLOUD_ST_TOKEN:
				String token = (String) msg.obj;
				Debug.R2.echo("BackupAndRestore---MSG_CLOUD_ST_TOKEN-------token:"+token);
				if (token == null) {
					Debug.R2.echo("BackupAndRestore---MSG_CLOUD_ST_TOKEN-------not land---");
				}
				break;
			case MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL:
				Debug.R2.echo("BackupAndRestore---MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL--bCloudQueryInfo:"+bCloudQueryInfo);
				if(bCloudQueryInfo){
					bCloudQueryInfo = false;
				}
				break;
			case MSG_TOAST_BACKUP_WAIT:
				Toast.makeText(context, R.string.cloud_backup_wait_toast, Toast.LENGTH_LONG).show();
				break;
			case MSG_TOAST_RESTORE_WAIT:
				Toast.makeText(context, R.string.cloud_restore_wait_toast, Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	
    /**
     * Returns true when the caller must not start a new job, and in the cloud cases also reacts to
     * the click. clickType is compared directly with the process type constants. A CANCEL result
     * always counts as idle, and any dialog showing always counts as busy. A running cloud backup
     * reopens its progress dialog for a matching click and toasts a wait message otherwise. A
     * running cloud restore shows its state through processCloudRestore for a matching click. A
     * local job with no dialog showing counts as idle.
     */
    private boolean judgeCurrentTypeInprocess(int clickType){
    	boolean bResult = false;
    	Debug.R2.echo("BackupAndRestore---judgeCurrentTypeInprocess---type:"+mProcessUtil.getProcessType());
		if(mProcessUtil.getResultType() != BackupAndRestoreUtil.RESULT_TYPE_CANCEL){
			if(mDialogProcess.isDialogShowing()){
				bResult = true;
				return bResult;
			}
			if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP){
				if(clickType == mProcessUtil.getProcessType()){
					bResult = true;
					mDialogProcess.showCloudProcessDialog(mProcessUtil,buttonClickPositiveCloudCancel());
				}else{
					bResult = true;
					sendHandlerMessage(handler,MSG_TOAST_BACKUP_WAIT,null);
				}
			}else if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE){
				if(clickType == mProcessUtil.getProcessType()){
					bResult = true;
					processCloudRestore();//show the cloud restore result.
				}else{
					bResult = true;
					sendHandlerMessage(handler,MSG_TOAST_RESTORE_WAIT,null);
				}
			}
		}
		return bResult;
	}
	
	private void processRestoreReaper(String restoreFile){
		Reaper.processReaper(context,"Scene","SceneApply",restoreFile,-1); 
	}
	
	/**
	 * The result is marked ACTIVE before the service call so a concurrent
	 * judgeCurrentTypeInprocess sees a running job. If the call throws, the result becomes ERROR
	 * and MSG_LOCAL_BACKUP_DONE is posted with no bundle, so fail_type falls back to 2.
	 */
	private void startLocalBackup(){
		Debug.R2.echo("BackupAndRestore---startLocalBackup()");
		try{
			BackupAndRestoreUtil.setResultType(context,mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ACTIVE);
			
			Debug.R2.echo("BackupAndRestore---startLocalBackup(),call startProcessServices.PathType:"+mProcessUtil.getPathType());
			BackupAndRestoreService.startProcessServices(context,BackupAndRestoreUtil.MSG_LOCAL_BACKUP_INIT,mProcessUtil);
		}catch (Exception e) {
			Debug.R2.echo("BackupAndRestore---startLocalBackup(), call startProcessServices exception!");
			BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
			sendHandlerMessage(handler,MSG_LOCAL_BACKUP_DONE,null);
		}
	}
	public void setBackupFinshListener (IClassifiedAPKBackupFinish classifiedAPKBackupFinish){
		this.classifiedAPKBackupFinish = classifiedAPKBackupFinish;
	}
	/**
	 * Uses whatever path type and process type mProcessUtil holds, which is how the same method
	 * serves local restores and restores of downloaded cloud files.
	 */
	private void startLocalRestore(){
		Debug.R2.echo("BackupAndRestore---startLocalRestore ----type:"+mProcessUtil.getProcessType());
		try{
			BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ACTIVE);
			Debug.R2.echo("BackupAndRestore---startLocalRestore(),call startProcessServices.");
			BackupAndRestoreService.startProcessServices(context,BackupAndRestoreUtil.MSG_LOCAL_RESTORE, mProcessUtil);
		}catch (Exception e) {
			Debug.R2.echo("BackupAndRestore---startLocalRestore(), call startProcessServices exception!");
			BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
			sendHandlerMessage(handler,MSG_LOCAL_RESTORE_DONE,null);
		}
	}
	
	/**
	 * The ACTION_CLOUD_QUERY broadcast is ignored by downloadReceiver; the sign-in query dialog
	 * stays up until the token callback runs. On success the service gets the same init code as a
	 * local backup, and only the process type in mProcessUtil tells the two apart.
	 */
	private void startCloudBackup(){
		Debug.R2.echo("BackupAndRestore---startCloudBackup ----type:"+mProcessUtil.getProcessType());
		Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY");
		intent.putExtra("extra_process_util", mProcessUtil);
		context.sendBroadcast(intent);
		mDialogProcess.showCloudLenovoIdQueryDialog(mProcessUtil);
		PsAuthenServiceL.getStData(context,"sync.realm.example",new PsAuthenServiceL.OnAuthenListener(){ 
			@Override
			public void onFinished(boolean success, String data) {
				if(mDialogProcess != null) {
					mDialogProcess.dismissProcessIdQueryDialog();
				}
				Debug.R2.echo("BackupAndRestore---startCloudBackup---getStData finished...arg0:"+success+", arg1 : "+data);
				if(success){
					try{
						BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ACTIVE);
						Debug.R2.echo("BackupAndRestore---startCloudBackup(),call startProcessServices.");
						BackupAndRestoreService.startProcessServices(context,BackupAndRestoreUtil.MSG_LOCAL_BACKUP_INIT, mProcessUtil);
					}catch (Exception e) {
						Debug.R2.echo("BackupAndRestore---startCloudBackup(), call startProcessServices exception!");
						BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
						sendHandlerMessage(handler,MSG_CLOUD_BACKUP_DONE,null);
					}
				} else {
					int errorId;
        			// The data string "cancel" means the user backed out of sign-in; any other
        			// failure gets the generic sign-in exception message.
        			if ("cancel".equals(data)) {
        				errorId = R.string.cloud_login_cancel;
        			} else {
        				errorId = R.string.cloud_login_exception;
        			}
        			// ERROR is written before the broadcast goes out, so downloadReceiver does not
        			// drop it as a cancelled job and routes it to MSG_CLOUD_BACKUP_DONE.
        			BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
        			
        			Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
					intent.putExtra("extra_process_util",mProcessUtil);
					intent.putExtra("error_msg", errorId);
					context.sendBroadcast(intent);
				}
			}
        });
	}
	
	/**
	 * Same sign-in flow as startCloudBackup, but on success this method leaves the query dialog
	 * up; the receiver dismisses it on ACTION_CLOUD_QUERY_FINISHED. Both failure paths dismiss it
	 * here.
	 */
	private void startCloudRestore(){
		Debug.R2.echo("BackupAndRestore---startCloudRestore---");
		Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY");
		intent.putExtra("extra_process_util", mProcessUtil);
		context.sendBroadcast(intent);
		mDialogProcess.showCloudLenovoIdQueryDialog(mProcessUtil);
		
		PsAuthenServiceL.getStData(context, "sync.realm.example", new PsAuthenServiceL.OnAuthenListener(){

			@Override
			public void onFinished(boolean success, String data) {
				Debug.R2.echo("BackupAndRestore---startCloudRestore---getStData onFinished---arg0:"+success+", arg1 : "+data);
				if(success){
					try{
						BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ACTIVE);
						Debug.R2.echo("BackupAndRestore---startCloudRestore(),call startProcessServices.");
						BackupAndRestoreService.startProcessServices(context,BackupAndRestoreUtil.MSG_CLOUD_RESTORE_INIT, mProcessUtil);
					}catch (Exception e) {
						mDialogProcess.dismissProcessIdQueryDialog();
						Debug.R2.echo("BackupAndRestore---startCloudRestore(), call startProcessServices exception!");
						BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
						sendHandlerMessage(handler,MSG_CLOUD_RESTORE_DONE,null);
					}
				}else{
					int errorId;
					if ("cancel".equals(data)) {
						errorId = R.string.cloud_login_cancel;
        			} else {
        				errorId = R.string.cloud_login_exception;
        			}
					mDialogProcess.dismissProcessIdQueryDialog();
					Debug.R2.echo("BackupAndRestore---startCloudRestore, PsAuthenServiceL.getStData error!");
					BackupAndRestoreUtil.setResultType(context, mProcessUtil, BackupAndRestoreUtil.RESULT_TYPE_ERROR);
					// The failure goes out as a broadcast rather than a direct handler post, so it
					// reaches MSG_CLOUD_RESTORE_DONE with error_msg as arg1.
					Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
					intent.putExtra("extra_process_util",mProcessUtil);
					intent.putExtra("error_msg", errorId);
					context.sendBroadcast(intent);
				}
			}
			
		});
	}
	
	/**
	 * Each factory wraps one start method as the positive button of an enter dialog; a new
	 * listener is built each time a dialog is shown.
	 */
	private DialogInterface.OnClickListener buttonClickPositiveLocalBackup(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startLocalBackup();
			}
			
		};
		return listener; 
	}
	
	private DialogInterface.OnClickListener buttonClickPositiveLocalRestore(){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startLocalRestore();
			}
			
		};
		return clickListener; 
	}
	
	private DialogInterface.OnClickListener buttonClickPositiveCloudBackup(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCloudBackup();
			}
			
		};
		return listener; 
		
	}
	
	private DialogInterface.OnClickListener buttonClickPositiveCloudRestore(){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCloudRestore();
			}
			
		};
		return clickListener;
	}
	
	/**
	 * Closes every process dialog and cancels the job.
	 */
	private DialogInterface.OnClickListener buttonClickPositiveCloudCancel(){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDialogProcess.dismissProcessIdQueryDialog();
				mDialogProcess.dismissProcessCloudDialog();
				mDialogProcess.dismissProcessLocalDialog();
				// The process type is read before the reset so removeCloudDownloadOrUpload can
				// still choose the matching cancel message.
				int processType = mProcessUtil.getProcessType();
				mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_CANCEL);
				 removeCloudDownloadOrUpload(processType);
				 Debug.R2.echo("BackupAndRestore---buttonClickPositiveCloudCancel--processType:"+processType+"--result--"+mProcessUtil.getResultType());
				 BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
				 // CANCEL is written again after resetPrefsAndUtil, so the object ends in CANCEL
				 // whatever the reset leaves. That keeps downloadReceiver dropping late service
				 // broadcasts and lets judgeCurrentTypeInprocess report idle.
				 mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_CANCEL);
			}
			
		};
		return clickListener;
	}
	
	/**
	 * positiveId selects the action and type is the process type captured when the dialog opened.
	 * For example, after a failed cloud backup, retry resets state, sets the type back to cloud
	 * backup and posts MSG_ENTER. A type of -1 makes retry only dismiss.
	 */
	private DialogInterface.OnClickListener buttonClickPositiveResult(final int positiveId,final int msgId, final int type){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (positiveId == R.string.result_retry) {
					if(type != -1){
						BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
						BackupAndRestoreUtil.setProcessType(context, mProcessUtil, type);
						sendHandlerMessage(handler, MSG_ENTER, null);
					}
				} else if (positiveId == R.string.result_backup) {
					BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
					BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP);
					sendHandlerMessage(handler, MSG_ENTER, null);
				} else if (positiveId == R.string.result_restore) {
					// result_restore comes from processCloudRestore and applies the
					// already-downloaded profile without a new download.
					startLocalRestore();
				} else if (positiveId == R.string.result_ok) {
					BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
					// Only after a successful local restore does OK bring the Launcher activity
					// forward and then relaunch through BackupManager.
					if(msgId == R.string.local_restore_toast_ok){
						mDialogProcess.dismissProgressDialog(true);
						Debug.R2.echo("BackupAndRestore---showmProcessDlg--restore end---call reLaunch.");
						Intent intent = new Intent();
						intent.setClass(context, Launcher.class);
						context.startActivity(intent);
						getBackupManager().reLaunch();
					}
				}
			}
			
		};
		return clickListener;
	}
	/**
	 * Cancel on any result dialog dismisses it and clears the job state, so the next request
	 * starts fresh.
	 */
	private DialogInterface.OnClickListener buttonClickNegativeResult(){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProcessUtil.getProcessType();
				BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
			}
			
		};
		return clickListener;
	}
	
	/**
	 * Runs when the user taps cloud restore again while one is in progress. On OK it offers to
	 * apply the download through a result_restore button. On ERROR it posts no bundle, so any
	 * dialog shown uses restore_toast_fail with retry. In any other state it reopens the progress
	 * dialog.
	 */
	private void processCloudRestore(){
		int resultType = mProcessUtil.getResultType();
		Bundle resultBundle = new Bundle();
		if(resultType == BackupAndRestoreUtil.RESULT_TYPE_OK){
			// The result type is overwritten before posting, and the handler reads it back from
			// mProcessUtil.
			BackupAndRestoreUtil.setResultType(context,mProcessUtil,1);
			resultBundle.putInt("result_msg", R.string.cloud_restore_download_ok_msg);
			resultBundle.putInt("result_positive", R.string.result_restore);
		    sendHandlerMessage(handler,MSG_CLOUD_RESTORE_DONE,resultBundle);
		}else if(resultType == BackupAndRestoreUtil.RESULT_TYPE_ERROR){
			BackupAndRestoreUtil.setResultType(context,mProcessUtil,2);
		    sendHandlerMessage(handler,MSG_CLOUD_RESTORE_DONE,null);
		}else{
		   mDialogProcess.showCloudProcessDialog(mProcessUtil,buttonClickPositiveCloudCancel());
		}
	}
	
	/**
	 * Any pending cloud transfer for the current type is asked to cancel before the result is
	 * shown. A bundle with no result_positive key gets result_ok.
	 */
	private void showResultDialog(Bundle bundle){
		Debug.R2.echo("BackupAndRestore---showResultDialogs---processUtil+type:"+mProcessUtil.getProcessType()+"--result:"+mProcessUtil.getResultType());
		int type = mProcessUtil.getProcessType();
		removeCloudDownloadOrUpload(type);
		int msgId = bundle.getInt("result_msg");
		int positiveId = bundle.getInt("result_positive",R.string.result_ok);
		mDialogProcess.showResultDialog(bundle,mProcessUtil,
				buttonClickPositiveResult(positiveId,msgId,type),
				buttonClickNegativeResult());
	}
	
	/**
	 * Acts only when mProcessUtil holds a cloud id other than -1 and the type is a cloud type;
	 * local types return without calling the service. Exceptions from the service call are logged
	 * and swallowed.
	 */
	private void removeCloudDownloadOrUpload(int type){
		long id = mProcessUtil.getCloudId();
		Debug.R2.echo("BackupAndRestore---removeCloudDownloadOrUpload, id:"+id+", type:"+type);
		int msgType;
		if(id != -1){
			try{
				Debug.R2.echo("BackupAndRestore---removeCloudDownloadOrUpload()--- call startProcessServices.");
				if(type == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP){
					msgType = BackupAndRestoreUtil.MSG_CLOUD_BACKUP_CANCEL;
				}else if(type == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE){
					msgType = BackupAndRestoreUtil.MSG_CLOUD_RESTORE_CANCEL;
				}else{
					return;
				}
				BackupAndRestoreService.startProcessServices(context,msgType, mProcessUtil);
			}catch (Exception e) {
				Debug.R2.echo("BackupAndRestore---removeCloudDownloadOrUpload()--- exception!");
			}
		}
	}
	
	/**
	 * Created on first use. getLauncher can return null, and that null is passed to
	 * BackupManager.getInstance as is.
	 */
	public BackupManager getBackupManager() {
		if (mBackupInstance == null) {
			mBackupInstance = BackupManager.getInstance(getLauncher());
		}
		return mBackupInstance;
	}
	
    public void setBackupEnabled(boolean isBackupRestore) {
    }
    
    /**
     * Returns null when the model is missing or any step throws, so callers get null rather than
     * an exception.
     */
    Launcher getLauncher() {
    	Launcher launcher = null;
    	try{
			LauncherAppState app = LauncherAppState.getInstance();
			LauncherModel launcherModel = app.getModel();
			if (launcherModel != null) {
				launcher = launcherModel.getLauncherInstance();
			}
    	}catch (Exception e) {
    		launcher = null;
		}
        return launcher;
    }
    
    /**
     * Returns true whenever getActiveNetworkInfo returns an object; the connection state of that
     * network is not consulted.
     */
    private boolean checkConnectNetwork() {
    	ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
    	if (networkinfo == null) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * The cloud query runs on a new thread. Timestamp.valueOf requires the JDBC "yyyy-[m]m-[d]d
     * hh:mm:ss[.f...]" form, and any other string throws IllegalArgumentException, which the catch
     * logs. The millisecond value is recorded only when no cloud job is in progress.
     */
    private void cloudQueryFile() {
		new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				ProfilesBackupInfo backup = cloudQueryFileInternal();
					if(backup != null) {
						String timeStamp = backup.getTime();
						Debug.R2.echo("BackupAndRestore---cloudQueryFile---query timeStamp:"+timeStamp);
						Timestamp   actionTime   =   Timestamp.valueOf(timeStamp); 
						long time = actionTime.getTime();
						Debug.R2.echo("BackupAndRestore---cloudQueryFile---ery time:"+time);
						if(mProcessUtil.getProcessType() != BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP 
						&& mProcessUtil.getProcessType() != BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE){
							BackupAndRestoreUtil.createCloudRecordFile(String.valueOf(time));		
						}
					}
				} catch (Exception e) {
					Debug.R2.echo("BackupAndRestore---cloudQueryFile--- exception!");
				}
    		}
		}).start();
	}
    
    /**
     * The query blocks until it returns. A machine type of -1 selects the phone category, and
     * every other value selects the pad category.
     */
    private ProfilesBackupInfo cloudQueryFileInternal() {
		Debug.R2.echo("BackupAndRestore---cloudQueryFileInternal---");
		ProfilesBackupInfo backup = null;
		ProfilesFileQueryAPI queryAPI = ProfilesFileQueryAPI.getInstance(context);
		if(SettingsValue.getCurrentMachineType(context) == -1) {
			Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....call queryLatestProfile phone");
			backup = queryAPI.queryLatestProfile("desktopAppConfig","categoryPhone");
			Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....download phone's backup file");
		} else {
			Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....call queryLatestProfile pad");
			backup = queryAPI.queryLatestProfile("desktopAppConfig","categoryPad");
			Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....download pad's backup file");
		}
		Debug.R2.echo("BackupAndRestore---cloudQueryFileInternal---backup:"+backup);
		return backup;
    }
    
    ///-------------------------------------outer call----------------------------
    public void localBackup() {
    	localBackup(BackupAndRestoreUtil.PATHTYPE_DEFAULT);
    }
    
    public void localRestore() {
    	localRestore(BackupAndRestoreUtil.PATHTYPE_DEFAULT);
    }
    
    /**
     * True when judgeCurrentTypeInprocess reports no job blocking a local backup.
     */
    public boolean checklocalBackupStatus() {
    	return !judgeCurrentTypeInprocess(0);
    }
    
    // pathType 0: default backup dir; 1: folder-classify backup dir
	public void localBackup(int pathType) {
		// The busy check must come before reset, because it inspects the previous job's state and
		// reset would erase it.
		if(!judgeCurrentTypeInprocess(0)){
			mProcessUtil.reset();//attention, don't change the sequence
			BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP);
			if(pathType == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY) {
				mProcessUtil.setPathType(BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY);
			}
			sendHandlerMessage(handler,MSG_ENTER,null);
		}
	}
	
	public void localRestore(int pathType) {
		if(!judgeCurrentTypeInprocess(1)){
			mProcessUtil.reset();//attention, don't change the sequence
			BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_LOCAL_RESTORE);
			if(pathType == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY) {
				mProcessUtil.setPathType(BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY);
			}
			sendHandlerMessage(handler,MSG_ENTER,null);
		}
	}

	public void cloudBackup() {
		// Three guards block a new cloud backup: the enter dialog is showing, the network warning
		// is showing, or a job is in progress. Without a network the type is set and then
		// immediately reset, leaving the object idle.
		if(!mDialogProcess.isCloudEnterDialogShowing() && !netDialogisShow() && !judgeCurrentTypeInprocess(2)){
			mProcessUtil.reset();//attention, don't change the sequence
			BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP);
			if(!checkConnectNetwork()) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
				BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
			 } else {	
				sendHandlerMessage(handler,MSG_ENTER,null);
				}
			}
	}

    public void cloudRestore() {
    	// Same guards and network check as cloudBackup, for the restore direction.
    	if(!mDialogProcess.isCloudEnterDialogShowing() && !netDialogisShow() && !judgeCurrentTypeInprocess(3)){
    		mProcessUtil.reset();//attention, don't change the sequence
			BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE);
    		if(!checkConnectNetwork()){
    			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
    			BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
    		}else{
   			    sendHandlerMessage(handler, MSG_ENTER, null);
			}
    	}
	}
    
    /**
     * Closes the process helper's current dialog and the network warning.
     */
    public void dismissAllDialog(){
    	if(mDialogProcess.isDialogShowing()){
    		mDialogProcess.dismissDialog();
    	}
    	dismissNetWaringDilog();
    }
    
    /**
     * Unregistering a receiver that is not registered throws, which is caught here. If the first
     * call throws, the second receiver is not unregistered and isRegister stays true.
     */
    public void unregisterReceiver(){
    	try {
    		context.unregisterReceiver(mHomeKeyEventReceiver);
			context.unregisterReceiver(downloadReceiver);
			isRegister = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected AlertDialog showWarningDialog(final DialogInterface.OnClickListener positiveListener) {
    	mProcessUtil.getProcessType();
    	warningPositive = false;
    	int titleId = R.string.cloud_backup_restore;
    	
    	FlowNotificationDialogBuilder builder = new FlowNotificationDialogBuilder(context, context.getResources().getString(titleId));
    	builder.setListener(new FlowNotificationDialogBuilder.OnPositiveClickListener() {
    		@Override
    		public void onClick(boolean check) {
    			if(mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
    				startCloudBackup();
    			}else {
    				startCloudRestore();
    			}
    			SettingsValue.setCloudNetDialogPrf(context, check);
    			warningPositive = true;
    		}
    	});
    	// Above JELLY_BEAN the dismiss listener handles every way of closing the dialog; older
    	// versions react only to the negative button.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
    		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!warningPositive){
						BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_NONE);
					}
				}
			});
		} else {
			builder.setNegativeClickListener(new FlowNotificationDialogBuilder.OnNegativeClickListener(){

				@Override
				public void onClick() {
					if(!warningPositive){
						BackupAndRestoreUtil.setProcessType(context, mProcessUtil, BackupAndRestoreUtil.TYPE_FROM_NONE);
					}
				}
				
			});
		}

    	AlertDialog dialog = builder.show();
    	return dialog;
    	
    }
    
	/**
	 * Shared by the warning dialog's listeners; it is reset each time showWarningDialog builds a
	 * new dialog.
	 */
	Boolean warningPositive = false;
	public void dismissNetWaringDilog() {
		if(netWarningDilog != null && netWarningDilog.isShowing()){
			netWarningDilog.dismiss();
		}
	}
	/**
	 * Used by cloudBackup and cloudRestore so a second tap does not open another warning while one
	 * is showing.
	 */
	public boolean netDialogisShow(){
		if(netWarningDilog != null && netWarningDilog.isShowing()){
			return true;
		}
		return false;
	}
}
