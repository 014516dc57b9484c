/*
 * Runs launcher layout backup and restore steps, both to local storage and through a cloud profile
 * store, on one private worker thread. Callers start or bind the service with a message code and a
 * parcelable progress holder. init stores both and queues the code on mUpdateHandler, whose
 * callback runs one step and then calls stopIfIdle. Steps share mProcessUtil: they update it,
 * persist it through BackupAndRestoreUtil and broadcast it to the UI under "extra_process_util".
 * Steps chain by queuing the next code, and the cloud restore download runs outside the handler,
 * tracked by mDownloading. Cancel codes drop queued steps and stop the upload or download instead
 * of queuing anything.
 */
package com.lenovo.launcher.settings;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.R;
import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.backup.EnableState;
import com.lenovo.launcher.backup.Utilities;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.networksdk.download.DownloadContentProvider;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesBackupInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileAPIImpl;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileQueryAPI;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesMetaInfo;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.lsf.account.PsAuthenServiceL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * Lives only while work is queued or a download runs. Each step ends with stopIfIdle, so a caller
 * must start it again for every step.
 */
public class BackupAndRestoreService extends Service {
    public final static String TAG = BackupAndRestoreService.class.getSimpleName();
    /**
     * Replaced on every start or bind by the holder parceled into the intent. Listeners and
     * download callbacks read this field when they fire, so they always see the latest holder.
     */
    private BackupAndRestoreProcessUtil mProcessUtil = new BackupAndRestoreProcessUtil();
    /**
     * Cloud profile API created in onCreate. cloudBackup uses it to upload and
     * removeCloudDownloadOrUpload uses it to cancel by task id.
     */
    private ProfilesFileAPIImpl<Entity<ProfilesMetaInfo>> mLCPSyncAPI = null;
    /**
     * 1 * 60 * 1000 = 60000 ms, applied with setDefaulTimeout before every upload.
     */
    private final int DURATION_CLOUD_LCP = 1 * 60 * 1000;
    
    private DownloadManager mDownloadManager;
	/**
	 * URL of the current cloud restore download, set in sendBroadcastToDownload. The cancel path
	 * uses it to delete the download and its provider rows, and the shutdown path uses it to pause
	 * the download.
	 */
	private String mDownloadUrl;
    private Context mContext;
    /**
     * Starts true, so a backup may proceed until a storage-low broadcast arrives. The receiver
     * toggles it and localBackupInit refuses to back up while it is false.
     */
    private boolean mProfileEnabled = true;
    private final Object mLock = new Object();
    /**
     * Created lazily by getBackupManager. onDestroy clears it after calling cleanPreviews.
     */
    private BackupManager mBackupInstance;
      
    /**
     * Worker thread and handler that run every queued step one at a time, in queue order.
     */
    private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;
    /**
     * Code from the last intent, or -1 when the extra is absent.
     */
    private int mMsgType;
    private static final String DOWNLOAD_BASE_URL = "content://downloads/my_downloads";
    private static final String MIMETYPE_CLOUD = "application/lbk"; 

    /**
     * Puts both extras under the same keys that init reads back. The holder must be parcelable,
     * because it crosses the service start.
     */
    public static void startProcessServices(Context context, int msgType,
            BackupAndRestoreProcessUtil processUtil) {
        context.startService(new Intent(context, BackupAndRestoreService.class)
                .putExtra("extra_cloud_msg_type", msgType)
                .putExtra("extra_process_util", processUtil));
    }
    
    /**
     * The thread must be started before getLooper, because HandlerThread.getLooper returns null
     * for a thread that is not alive. The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        Debug.R2.echo("BackupAndRestoreService.onCreate");
        mContext = this;
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mUpdateThread = new HandlerThread(TAG + "-UpdateThread");
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
        // The cloud SDK reads its context (account service, server addresses) from ContextUtil.
        ContextUtil.init(getApplication());
        mLCPSyncAPI = ProfilesFileAPIImpl.getInstance(this);
        // The downloader must be made on the main thread; the cloud restore uses it on the worker.
        FileDownLoad.getInstance();
        
        // Download completion finishes DownloadManager-based restores, shutdown pauses the restore
        // download, and the two storage actions toggle mProfileEnabled.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * A null intent does nothing. Otherwise init expects both extras exactly as
     * startProcessServices puts them, because the logging reads the holder straight away.
     */
    private void init(Intent intent) {
        if (intent != null) {
            mMsgType = intent.getIntExtra("extra_cloud_msg_type", -1);
            mProcessUtil = intent.getParcelableExtra("extra_process_util");
            Debug.R2.echo("BackupAndRestoreService.init--msgType:" + mMsgType 
                    + ",processType:" + mProcessUtil.getProcessType()
                    + ",resultType:" + mProcessUtil.getResultType()
                    + ", id:" + mProcessUtil.getCloudId() + ",current:"
                    + mProcessUtil.getCloudCurrent() + ", total:"
                    + mProcessUtil.getCloudTotal() + ", time:"
                    + mProcessUtil.getTime() + ", pathtype:"
                    + mProcessUtil.getPathType());
            
            // 8 and 9 cancel a running cloud upload or download
            if (mMsgType == BackupAndRestoreUtil.MSG_CLOUD_BACKUP_CANCEL || mMsgType == BackupAndRestoreUtil.MSG_CLOUD_RESTORE_CANCEL) {
                // Queued steps go first, so a step waiting in the queue cannot start after the
                // cancel.
                removeAllMessages();
                removeCloudDownloadOrUpload(mMsgType);
                if (mMsgType == BackupAndRestoreUtil.MSG_CLOUD_RESTORE_CANCEL) {
                    // the deleted download reports nothing more
                    mDownloading = false;
                    // Posted to the worker, so the stop check runs only after any step that is
                    // running now has returned.
                    mUpdateHandler.post(new Runnable() {
                        public void run() {
                            stopIfIdle();
                        }
                    });
                }
                // Marks the holder as cancelled so the later callbacks keep CANCEL. onFinish,
                // onUpdata and onFailue all check this before they set ERROR or send progress.
                mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_CANCEL);
            } else {
                // Removing the code before sending it folds repeated starts of the same step into
                // one queued run. A step that is already running is not affected.
                mUpdateHandler.removeMessages(mMsgType);
                mUpdateHandler.sendEmptyMessage(mMsgType);
            }
        }
    }

    /**
     * Leaves the two cancel codes in place. onDestroy removes those separately.
     */
    private void removeAllMessages() {
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_LOCAL_BACKUP_INIT);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_LOCAL_BACKUP);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_LOCAL_RESTORE);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_BACKUP_INIT);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_BACKUP);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_RESTORE_INIT);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_STOP);
    }

    /**
     * Pending steps are dropped before quit. A step that is already running still finishes on the
     * thread, because quit does not interrupt it.
     */
    @Override
    public void onDestroy() {
        removeAllMessages();
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_BACKUP_CANCEL);
        mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_RESTORE_CANCEL);
        unregisterReceiver(downloadReceiver);
        mUpdateThread.quit();
        if (mBackupInstance != null) {
            mBackupInstance.cleanPreviews();
            mBackupInstance = null;
        }
        System.gc();
    }

    /**
     * The start id is recorded before init, so stopIfIdle always stops against the newest start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.R2.echo("BackupAndRestoreService.onStartCommand id :" + startId + ", intent: " + intent);
        mLastStartId = startId;
        init(intent);
        // Not restarted after a kill: the UI starts each step again.
        return START_NOT_STICKY;
    }



    /**
     * Gives in-process clients that bind the service a direct reference to it.
     */
    public class CloudServiceInterface extends Binder {
        BackupAndRestoreService getService() {
            return BackupAndRestoreService.this;
        }
    }
    private final IBinder mBinder = new CloudServiceInterface();

    /**
     * Binding runs init as well, so a bind intent that carries the extras queues a step just as a
     * start does.
     */
    @Override
    public IBinder onBind(Intent intent) {
        init(intent);
        return mBinder;
    }
    
    /**
     * Receives progress callbacks from a cloud upload and mirrors them into mProcessUtil, the
     * saved prefs and ACTION_CLOUD_UPDATE broadcasts. lastProgress keeps repeated equal
     * percentages from being broadcast.
     */
    public class MyProgressListener implements ProgressListener {
        private int lastProgress = 0;
        ProgressBar progressBar = null;
        TextView messageTextView = null;

        @Override
        public void onSubProgress(long current, long total, Bundle bundle) {
            onProgress(current, total, bundle);
        }

        @Override
        public void onStart(Bundle bundle) {
            mProcessUtil.setCloudId(bundle.getLong("taskId"));
            BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
            Debug.R2.echo("BackupAndRestoreService, MyProgressListener.onStart, mLCPSyncTaskId:"
                    + mProcessUtil.getCloudId() + ", total:"
                    + mProcessUtil.getCloudTotal());
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
            intent.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intent);
        }

        @Override
        public void onProgress(long current, long total, Bundle bundle) {
            Debug.R2.echo("BackupAndRestore---MyProgressListener.onProgress current="+ current + " total=" + total);  
            // For example, 512 of 2048 bytes gives 0.25 * 100 = 25. The value is held at 99, so
            // 100 is never broadcast as progress and only onFinish reports completion. With total
            // 0, float division gives Infinity, which casts to Integer.MAX_VALUE, or NaN for 0/0,
            // which casts to 0.
            int progress = (int) (current * 1.0f / total * 100);
            if (progress == 100) {
                progress = 99;
            }
            // Fractional progress is truncated, so 25.1% and 25.9% both give 25 and produce a
            // single save and broadcast.
            if (lastProgress != progress) {
                lastProgress = progress;
                Log.d("upload", "BackupAndRestore---onProgress percent---" + progress + "%");
                mProcessUtil.setCloudCurrent(current);
                mProcessUtil.setCloudPercent(progress);
                BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
                Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
                intent.putExtra("extra_process_util", mProcessUtil);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onFinish(Bundle bundle) {
            Debug.R2.echo("BackupAndRestoreService, MyProgressListener.onFinish");
            String end = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                    Long.valueOf(System.currentTimeMillis())).toString();
            Debug.R2.echo("BackupAndRestoreService, MyProgressListener.onFinish end date time:"
                    + end);
            // A result of 0 is success. The cloud record file is then written with the backup
            // time, and CLOUD_BACKUP_DIR is cleaned, passing that time.
            int result = bundle.getInt("result");
            Debug.R2.echo("BackupAndRestoreService, MyProgressListener.onFinish----result:"
                    + result);
            if (result == 0) {
                mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_OK);
                BackupAndRestoreUtil.createCloudRecordFile(mProcessUtil.getTime());
                BackupAndRestoreUtil.cleanDir(BackupAndRestoreUtil.CLOUD_BACKUP_DIR, mProcessUtil.getTime());
            } else {
                // A cancel already recorded by init survives a failing finish. Only other failures
                // become ERROR.
                if (mProcessUtil.getResultType() != BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
                    mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_ERROR);
                }
                // The failed backup's local file, CLOUD_BACKUP_DIR + "<time>.lbk", is removed. A
                // later cloudBackup then cannot pick it up as the newest file.
                File file = new File(BackupAndRestoreUtil.CLOUD_BACKUP_DIR
                        + mProcessUtil.getTime() + ".lbk");
                if (file.exists()) {
                    file.delete();
                }
            }
            BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
            intent.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intent);
            if (mProcessUtil.getResultType() == BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
            }
        }
        
    };

    /**
     * Every message lowers the worker to background priority, runs at most one step, and then
     * calls stopIfIdle. Codes with no case, such as MSG_CLOUD_BACKUP_INIT, only trigger the stop
     * check.
     */
    private Handler.Callback mUpdateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The priority is set on the worker thread itself, so it lasts for every later step as
            // well.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Debug.R2.echo("---------------BackupAndRestoreService.handleMessage------------msg:" + msg.what);
            switch (msg.what) {
                case BackupAndRestoreUtil.MSG_LOCAL_BACKUP_INIT:
                    localBackupInit();                   
                    break;
                case BackupAndRestoreUtil.MSG_LOCAL_BACKUP:
                    localBackup();
                    break;
                case BackupAndRestoreUtil.MSG_LOCAL_RESTORE:
                    localRestore();
                    break;
                case BackupAndRestoreUtil.MSG_CLOUD_BACKUP:
                    cloudBackup();
                    break;
                case BackupAndRestoreUtil.MSG_CLOUD_RESTORE_INIT:
                    cloudRestoreInit();
                    break;
                case BackupAndRestoreUtil.MSG_STOP:
                    stopService();
                    break;
                default:
                    break;
            }
            stopIfIdle();
            return true;
        }
    };
   

    /**
     * Uploads the newest .lbk in CLOUD_BACKUP_DIR. A timestamp of "0" from
     * getLatestTimeStampBySuffix means none was found, and the step then ends at once with ERROR
     * and a finished broadcast.
     */
    private void cloudBackup() {
        Debug.R2.echo("BackupAndRestoreService.cloudBackup()");
        String timestamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(
                BackupAndRestoreUtil.CLOUD_BACKUP_DIR,
                ".lbk");
        Debug.R2.echo("BackupAndRestoreService.cloudBackup()---timestamp:" + timestamp);
        if (timestamp.equals("0")) {
            BackupAndRestoreUtil.setResultType(BackupAndRestoreService.this, mProcessUtil,
                    BackupAndRestoreUtil.RESULT_TYPE_ERROR);            
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
            intent.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intent);
        } else {
            String fullpathfile = BackupAndRestoreUtil.CLOUD_BACKUP_DIR + timestamp
                    + ".lbk";
            Debug.R2.echo("BackupAndRestoreService.cloudBackup()--- upload file:" + fullpathfile);
            File uploadFile = new File(fullpathfile);
            // Resets the holder for an upload. The cloud id is -1 until MyProgressListener.onStart
            // fills it, the total is the file's byte length, and the time is the file's timestamp.
            BackupAndRestoreUtil.setProcessUtil(BackupAndRestoreService.this, mProcessUtil,
                    2,
                    -1L,
                    0, 0L,
                    uploadFile.length(), timestamp,
                    0, android.os.Process.myPid());
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP");
            intent.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intent);
            Debug.R2.echo("BackupAndRestoreService.cloudBackup()---begin upload file length:" + uploadFile.length());         
            
            String begin = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                    Long.valueOf(System.currentTimeMillis())).toString();
            Debug.R2.echo("BackupAndRestoreService.cloudBackup()---begin upload date:" + begin);
            ProfilesMetaInfo metaInfo = new ProfilesMetaInfo("desktopAppConfig");           
                
            // Machine type -1 is filed as a phone backup and anything else as a pad backup.
            // cloudQueryFileInternal uses the same split, so a restore only finds backups from the
            // same class of device.
            if (SettingsValue.getCurrentMachineType(BackupAndRestoreService.this) == -1) {
                metaInfo.setCategory("categoryPhone");
                Debug.R2.echo("BackupAndRestoreService.cloudBackup()--- upload phone's backup file");
            } else {
                metaInfo.setCategory("categoryPad");
                Debug.R2.echo("BackupAndRestoreService.cloudUploadFile()--- upload pad's backup file");
            }
            Entity<ProfilesMetaInfo> entity = new FileEntity<ProfilesMetaInfo>(uploadFile, metaInfo);
            mLCPSyncAPI.setDefaulTimeout(DURATION_CLOUD_LCP);
            // A new listener for each upload starts lastProgress at 0 again.
            mLCPSyncAPI.upload(new MyProgressListener(), entity);
        }
    }
    
	/**
	 * Fetches an account token on a separate thread. The token is only logged as present or absent
	 * and is not stored.
	 */
	private void getCloudToken() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = PsAuthenServiceL
						.getStData(mContext, "realm.example", false);
				Debug.R2.echo("BackupAndRestore---judgetCloudST----token received:"
						+ (token != null));
			}
		}).start();
	}

    /**
     * Asks for the latest "desktopAppConfig" profile in the category matching this device, as
     * cloudBackup chose it. Returns whatever the query API returns, which may be null.
     */
    private ProfilesBackupInfo cloudQueryFileInternal() {
        Debug.R2.echo("BackupAndRestoreService.cloudQueryFileInternal---");
        ProfilesBackupInfo backup = null;       
        ProfilesFileQueryAPI queryAPI = ProfilesFileQueryAPI.getInstance(mContext);
        if (SettingsValue.getCurrentMachineType(mContext) == -1) {
            Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....call queryLatestProfile phone");
            backup = queryAPI.queryLatestProfile("desktopAppConfig",
                    "categoryPhone");
            Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....download phone's backup file");
        } else {
            Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....call queryLatestProfile pad");
            backup = queryAPI.queryLatestProfile("desktopAppConfig",
                    "categoryPad");
            Debug.R2.echo("BackupAndRestore---cloudQueryFile---cloud lbk search....download pad's backup file");
        }
        Debug.R2.echo("BackupAndRestoreService.cloudQueryFileInternal---backup:" + backup);
        
        return backup;
    }

    /**
     * Queries the latest cloud backup and starts downloading it. A null result sends ERROR with a
     * message that tells a failed query apart from a missing backup. Any exception, including an
     * unparsable time, ends with a plain ERROR broadcast.
     */
    private void cloudRestoreInit() {
        Debug.R2.echo("------BackupAndRestoreService.cloudRestoreInit------");
        boolean bSame = false;
        try {
            ProfilesBackupInfo backup = cloudQueryFileInternal();
            // The query-finished broadcast is sent before the result is examined, so the UI hears
            // about it on success and on failure alike.
            Intent query = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY_FINISHED");
            sendBroadcast(query);
           
            // Values "0" and "nofile" both mean no ".none" marker exists. Otherwise bSame records
            // whether the matching "<time>.lbk" is still on disk.
            String existTime = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.CLOUD_BACKUP_DIR,
                    ".none");
            Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit---existTime:" + existTime);
            if (!existTime.equals("0")
                    && !existTime.equals("nofile")) {
                String fullpathfile = BackupAndRestoreUtil.CLOUD_BACKUP_DIR + existTime
                        + ".lbk";
                bSame = new File(fullpathfile).exists();
                Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit---bSame:" + bSame);
            }
            if (backup != null) {
                String timeStamp = backup.getTime();
                Debug.R2.echo("BackupAndRestoreService.cloudRestoreQuery---query backup timeStamp:" + timeStamp);
                // Timestamp.valueOf parses "yyyy-mm-dd hh:mm:ss[.f]" in local time. The value
                // becomes an epoch-millisecond string, the same form the file names use, so it can
                // be compared with existTime and used as the download's file name.
                String timeStr = String.valueOf(Timestamp.valueOf(timeStamp).getTime());
                Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit---query backup time:" + timeStr);
                BackupAndRestoreUtil.setTime(mContext, mProcessUtil, timeStr);
                // Same only when the marker's file exists and its time equals the cloud backup's
                // time.
                if (bSame && timeStr.equals(existTime)) {
                    bSame = true;
                } else {
                    bSame = false;
                }
                Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit---2 bSame:" + bSame);
            }

            if (backup != null) {
                Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit---restore time :"
                        + mProcessUtil.getTime() + "--url---" + backup.getAttachment());              
                sendBroadcastToDownload(backup.getAttachment(), backup.getSize(), mProcessUtil.getTime(), mContext);                
            } else {
                BackupAndRestoreUtil.setResultType(mContext, mProcessUtil,
                        BackupAndRestoreUtil.RESULT_TYPE_ERROR);
                Bundle bundle = new Bundle();
                // A failed query (network, sign-in, server) is not "no backup": it offers a retry.
                Integer queryError = ProfilesFileQueryAPI.getInstance(mContext).getLastError();
                // A null error or 0 counts as a successful query that found nothing, so the user
                // is offered a backup rather than a retry.
                boolean queryFailed = queryError != null && queryError.intValue() != 0;
                bundle.putInt("result_msg",
                        queryFailed ? R.string.network_error : R.string.fail_lbk_not_exist);
                bundle.putInt("result_positive",
                        queryFailed ? R.string.result_retry : R.string.result_backup);
                Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
                intent.putExtra("extra_process_util", mProcessUtil);
                intent.putExtra("extra_process_bundle", bundle);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            Debug.R2.echo("BackupAndRestoreService.cloudRestoreInit--- exception!");
            e.printStackTrace();
            BackupAndRestoreUtil.setResultType(mContext, mProcessUtil,
                    BackupAndRestoreUtil.RESULT_TYPE_ERROR);
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
            intent.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intent);
        }
    }

    /**
     * Downloads the cloud file to CLOUD_BACKUP_DIR + "default.lbk". The request carries a range
     * that resumes from the byte count stored for this URL in DownloadContentProvider.
     */
    private void startCloudRestoreDownload(String downloadUrl, long size,
            String mTime) {
        Debug.R2.echo("BackupAndRestore---startCloudRestoreDownload ------------");
        String filePath = BackupAndRestoreUtil.CLOUD_BACKUP_DIR +"default"+ ".lbk";
        String pathwhere = "path=?";
        String[] selectionArgs = new String[] {
            downloadUrl
        };
        HashMap<String, String> req = new HashMap<String, String>();
        Cursor cursorquery = mContext.getContentResolver().query(DownloadContentProvider.CONTENT_URI, null, pathwhere, selectionArgs, null);
        Debug.R2.echo("BackupAndRestore---startCloudRestoreDownload getCount"+ cursorquery.getCount());
        // resume from the bytes already downloaded, if any
        if (cursorquery.getCount() > 0) {
            while (cursorquery.moveToNext()) {
                // The "done" column gives the resume offset. For example, size 1000 with done 400
                // gives "400-999", and with no row the range is "0-999". If several rows match,
                // the last one wins, because put replaces the value.
                long start = cursorquery.getLong(cursorquery
                        .getColumnIndex("done"));
                Debug.R2.echo("BackupAndRestore---startCloudRestoreDownload start"+start+";fileSize="+size);
                req.put("X-Lenovows-Range", start + "-" + (size - 1));
            }
        } else {
            req.put("X-Lenovows-Range", 0 + "-" + (size - 1));
        }

		BackupAndRestoreUtil.setProcessUtil(mContext, mProcessUtil,
				3,
				0L,
				0, 0L, size, mTime,
				0, android.os.Process.myPid());

        // Set before the download starts. The stopIfIdle call that follows this handler message
        // must see it set, or it would stop the service while the download runs.
        mDownloading = true;
        FileDownLoad.getInstance().downloadfile(mContext, downloadUrl, filePath, 
                new FileDownLoad.FileDownLoadCallback() {
            @Override
            public void onUpdata(long currentbyts, long totals) {               
                Debug.R2.echo("BackupAndRestore----------------onUpdata---totals : " + totals
                        + ", currentbyts : " + currentbyts);
                // After a cancel, progress is neither saved nor broadcast, so the UI does not keep
                // receiving progress for a download it has cancelled.
                if (mProcessUtil.getResultType() == BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
                    Debug.R2.echo("BackupAndRestore----------------onUpdata---RESULT_TYPE_CANCEL---return");
                    return;
                }
                // For example, 300 of 1200 bytes gives 25. Unlike the upload listener, this value
                // is neither held below 100 nor deduplicated.
                mProcessUtil.setCloudPercent((int) (currentbyts * 1.0f / totals * 100));
                BackupAndRestoreUtil.saveProcessUtilPrefs(mContext,
                        mProcessUtil);
                Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
                intent.putExtra("extra_process_util", mProcessUtil);
                sendBroadcast(intent);
            }

            @Override
            public void onSucess(String filepath) {
                Debug.R2.echo("BackupAndRestore----------------onSucess---filepath : " + filepath);
                // The flag is cleared before the copy and the stop check, so stopIfIdle can stop
                // the service once nothing is queued.
                mDownloading = false;
                onCloudRestoreDownloaded();
                stopIfIdle();
            }

            @Override
            public void onFinish() { 
                Debug.R2.echo("BackupAndRestore----------------onFinish------ : ");                
            }

            @Override
            public void onFailue(String errMsg) { 
                Debug.R2.echo("BackupAndRestore----------------onFailue--errMsg ---- : " + errMsg);
                mDownloading = false;
                // Deletes the download registered under mDownloadUrl, then reports ERROR unless a
                // cancel was recorded, and lets the service stop.
                FileDownLoad.getInstance().deleteDownLoad(mDownloadUrl);
                if (mProcessUtil.getResultType() != BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
                    mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_ERROR);
                }
                BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
                Intent intentResult = new Intent(
                        "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
                intentResult.putExtra("extra_process_util",
                        mProcessUtil);
                sendBroadcast(intentResult);
                stopIfIdle();
            }
        }, "X-Lenovows-Content-Length", req);

		
        // Sent right after the download call, telling the UI the restore download is under way.
        Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE");
        intent.putExtra("extra_process_util", mProcessUtil);
        sendBroadcast(intent);
        // The cursor is closed only after it has been read and the download started.
        if (null != cursorquery)
            cursorquery.close();
    }  
    
    /**
     * Copies the fixed download target to "<time>.lbk". localRestore, for a cloud restore, reads
     * the file under that name. A missing file or a failed copy gives ERROR unless the restore was
     * cancelled.
     */
    private void onCloudRestoreDownloaded() {
        String filePath = BackupAndRestoreUtil.CLOUD_BACKUP_DIR +"default"+ ".lbk";
        String cloudFile = BackupAndRestoreUtil.CLOUD_BACKUP_DIR + mProcessUtil.getTime()
                + ".lbk";
        if (new File(filePath).exists()
                && Utilities.newInstance().copyFile(filePath, cloudFile)) {
            mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_OK);
            BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
            Intent intentResult = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
            intentResult.putExtra("extra_process_util", mProcessUtil);
            Debug.R2.echo("BackupAndRestoreService.onReceive---send ok broadcast---mProcessUtil:"+ mProcessUtil);
            sendBroadcast(intentResult);
        } else {
            if (mProcessUtil.getResultType() != BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
                mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_ERROR);
            }
            BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
            Intent intentResult = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
            intentResult.putExtra("extra_process_util", mProcessUtil);
            sendBroadcast(intentResult);
        }
    }

    /**
     * Sends no broadcast itself. It records the URL for cancel and shutdown, resets the holder,
     * then starts the download, which sets the same holder values again.
     */
    private void sendBroadcastToDownload(String downloadUrl, long size,
            String mTime, Context context) {
        Debug.R2.echo("BackupAndRestore---sendBroadcastToDownload url : "
                + downloadUrl + ", fileSize : " + size + ", time : " + mTime);
		mDownloadUrl = downloadUrl;
        BackupAndRestoreUtil.setProcessUtil(mContext, mProcessUtil,
                3,
                0L,
                0, 0L, size, mTime,
                0, android.os.Process.myPid());
		startCloudRestoreDownload(downloadUrl, size, mTime);
    }
    

    /**
     * Actions other than storage low and storage OK leave the flag unchanged.
     */
    public void setProfileBackupEnable(String action) {
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            mProfileEnabled = false;
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            mProfileEnabled = true;
        }
    }

    public boolean getProfileEnabled() {
        return mProfileEnabled;
    }
    
    /**
     * On download completion, looks up the download by id and copies its local file to
     * "<time>.lbk" when its status is successful. Any other outcome, whether a missing id, another
     * status, a failed copy or an exception, falls through to the error broadcast. Shutdown pauses
     * the restore download instead of deleting it.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.R2.echo("-----BackupAndRestoreService.onReceive----atction:" + action);
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, -1);              
                Debug.R2.echo("BackupAndRestoreService.onReceive--id:" + downloadId);
                String end = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                        Long.valueOf(System.currentTimeMillis())).toString();
                Debug.R2.echo("BackupAndRestoreService.onReceive,download cloud lbk complete, current date:"
                        +end);
                Cursor cursor = null;
                boolean bResult = false;
                try {
                    cursor = mDownloadManager.query(new DownloadManager.Query()
                                .setFilterById(downloadId));
                        if (cursor != null && cursor.moveToNext()) {
                            Debug.R2.echo("BackupAndRestoreService.ACTION_DOWNLOAD_COMPLETE----count:"
                                            + cursor.getCount());
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));                          
                            Debug.R2.echo("BackupAndRestoreService.onReceive----status:"
                                            + status + ", filename:" + fileName);
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                // Set to 99 before the copy. This percent rides on the OK
                                // broadcast only when the copy succeeds.
                                mProcessUtil.setCloudPercent(99);
                                String cloudFile = BackupAndRestoreUtil.CLOUD_BACKUP_DIR
                                        + mProcessUtil.getTime()
                                        + ".lbk";
                                if (new File(fileName).exists()
                                        && Utilities.newInstance().copyFile(fileName, cloudFile)) {                                
                                    bResult = true;
                                    mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_OK);
                                    BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
                                    Intent intentResult = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
                                    intentResult.putExtra("extra_process_util", mProcessUtil);
                                    Debug.R2.echo("BackupAndRestoreService.onReceive---send ok broadcast---mProcessUtil:"+ mProcessUtil);
                                    sendBroadcast(intentResult);
                                }
                            } 
                        } else {
                            Debug.R2.echo("BackupAndRestoreService.ACTION_DOWNLOAD_COMPLETE---not found download id---");                           
                        }
                 } catch (Exception e) {
                    e.printStackTrace();
                 } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // A cancel already recorded is kept as CANCEL here as well.
                if (!bResult) {
                    Debug.R2.echo("BackupAndRestoreService.onReceive---send error broadcast");                   
                    if (mProcessUtil.getResultType() != BackupAndRestoreUtil.RESULT_TYPE_CANCEL) {
                        mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_ERROR);
                    }
                    BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
                    Intent intentResult = new Intent(
                            "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
                    intentResult.putExtra("extra_process_util", mProcessUtil);
                    sendBroadcast(intentResult);
                }                
            } else if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)
                       || action.equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
                setProfileBackupEnable(action);
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
				FileDownLoad.getInstance().pauseDownLoad(mDownloadUrl);
            }
        }
    };
   
    /**
     * Does nothing while the cloud id is -1. A backup cancel passes the id to the cloud API. A
     * restore cancel deletes the download and its provider rows for mDownloadUrl, so the next
     * restore finds no "done" row and starts its range at 0.
     */
    private void removeCloudDownloadOrUpload(int msgType) {
        long id = mProcessUtil.getCloudId();
        Debug.R2.echo("BackupAndRestoreService.removeCloudDownloadOrUpload, id:"
                + id + ", msgType:" + msgType);
        if (id != -1L) {
            if (msgType == BackupAndRestoreUtil.MSG_CLOUD_BACKUP_CANCEL) {
                Debug.R2.echo("BackupAndRestoreService.removeCloudDownloadOrUpload,CLOUD_BACKUP, mLCPSyncAPI.cancel");                
                mLCPSyncAPI.cancel(id);
            } else {
				Debug.R2.echo("BackupAndRestoreService.removeCloudDownloadOrUpload, mDownloadManager.remove");            	
				boolean deleteResult = FileDownLoad.getInstance(). deleteDownLoad(mDownloadUrl);
				int resultof = mContext.getContentResolver().delete(
						DownloadContentProvider.CONTENT_URI,
						"path=?",
						new String[] { mDownloadUrl });
                Debug.R2.echo("BackupAndRestoreService.removeCloudDownloadOrUpload, CLOUD_Restore,deleteDownLoad--"
								+ deleteResult
								+ "-contentresolver---"
								+ resultof);
            }
            
        }
    }

    /**
     * Prefers the running Launcher as the context and falls back to the service when getLauncher
     * returns null. The result is cached until onDestroy.
     */
    public BackupManager getBackupManager() {
        if (mBackupInstance == null) {
            Context context = getLauncher();
            if (context == null) {
                context = this;
            }
            mBackupInstance = BackupManager.getInstance(context);
        }
        return mBackupInstance;
    }

    /**
     * Announces the start and stamps the backup with the current epoch millis, which later names
     * the file. It refuses when no SD card is available or storage is low, and otherwise queues
     * MSG_LOCAL_BACKUP. The memory figures are only logged.
     */
    private void localBackupInit() {
        Debug.R2.echo("BackupAndRestoreService.localBackupInit()");
        Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP");
        intent.putExtra("extra_process_util", mProcessUtil);
        sendBroadcast(intent);
        String time = String.valueOf(new Date().getTime());
        BackupAndRestoreUtil.setTime(BackupAndRestoreService.this, mProcessUtil, time);
        Debug.R2.echo("BackupAndRestoreService.localBackupInit()---local profile time:" + time);
        boolean bSdCard = Utilities.isSdcardAvalible();
        if (!bSdCard) {
            BackupAndRestoreUtil.setResultType(BackupAndRestoreService.this, mProcessUtil,
                    BackupAndRestoreUtil.RESULT_TYPE_ERROR);           
            Bundle bundle = new Bundle();
            bundle.putInt("fail_type",
                    BackupManager.RESULT_NO_SDCARD);            
            Intent intentFinish = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
            intentFinish.putExtra("extra_process_util", mProcessUtil);
            intentFinish.putExtra("extra_process_bundle", bundle);
            sendBroadcast(intentFinish);
        } else if (!getProfileEnabled()) {
            BackupAndRestoreUtil.setResultType(BackupAndRestoreService.this, mProcessUtil,
                    BackupAndRestoreUtil.RESULT_TYPE_ERROR);           
            Bundle bundle = new Bundle();
            bundle.putInt("fail_type",
                    18);            
            Intent intentFinish = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
            intentFinish.putExtra("extra_process_util", mProcessUtil);
            intentFinish.putExtra("extra_process_bundle", bundle);
            sendBroadcast(intentFinish);
        } else {
        	Debug.R2.echo("getAvailMemory() = " + getAvailMemory());
        	Debug.R2.echo("getTotalMemory() = " + getTotalMemory());
        	float percent = getAvailMemory() * 1.0f / getTotalMemory();
        	Debug.R2.echo("% = " + percent);
        	
        	// Running the backup as its own message lets a cancel remove it from the queue before
        	// it starts.
        	mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_LOCAL_BACKUP);
        	mUpdateHandler.sendEmptyMessage(BackupAndRestoreUtil.MSG_LOCAL_BACKUP);
        }
    }
    
    /**
     * Reads available memory from ActivityManager.MemoryInfo, in bytes.
     */
    private long getAvailMemory() {      
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
        am.getMemoryInfo(mi);
        return (mi.availMem);        
    }
    
    /**
     * Reads total RAM from the first line of /proc/meminfo. For example, "MemTotal:  2048000 kB"
     * splits into fields[1] = "2048000", and 2048000 * 1024 = 2097152000 bytes. An IOException
     * leaves the result at 0.
     */
    private long getTotalMemory() {
    	String memInfoPath = "/proc/meminfo";
    	String firstLine="";
    	String[] fields;
        long initial_memory = 0;


    	try {
    		FileReader fileReader = new FileReader(memInfoPath);
    		BufferedReader reader = new BufferedReader(fileReader, 8192);
    		firstLine = reader.readLine();
    		
    		if (firstLine == null) {
    			fields = new String[0];
    		} else {
    			fields = firstLine.split("\\s+");
    		}
    		for (String num : fields) {
    			Log.i(firstLine, num + "\t");
    		}
    		
    		// first line of meminfo holds the total in kB
    		initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
    		reader.close();
    		
    	} catch (IOException e) {
    	}
    	return initial_memory;
    }

    /**
     * Writes the backup named by the stamped time into the folder-classify directory, the local
     * directory or the cloud directory. The choice follows the process type and, for local
     * backups, the path type.
     */
    private void localBackup() {
    	Debug.R2.echo("BackupAndRestoreService.localBackup");
        String time = mProcessUtil.getTime();
        byte result;
        if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP) {
            if (mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY) {
                result = getBackupManager().backup(time,
                        BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR);
            } else {
                result = getBackupManager().backup(time,
                        BackupAndRestoreUtil.LOCAL_BACKUP_DIR);
            }
        } else {
            result = getBackupManager().backup(time,
                    BackupAndRestoreUtil.CLOUD_BACKUP_DIR);
        }
        Bundle bundle = null;
        // a successful cloud backup continues with the upload
        if (result == BackupManager.RESULT_OK
                && mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
        	mUpdateHandler.removeMessages(BackupAndRestoreUtil.MSG_CLOUD_BACKUP);
        	mUpdateHandler.sendEmptyMessage(BackupAndRestoreUtil.MSG_CLOUD_BACKUP);
        } else {
            if (result == BackupManager.RESULT_OK) {
                BackupAndRestoreUtil.setResultType(BackupAndRestoreService.this, mProcessUtil,
                        BackupAndRestoreUtil.RESULT_TYPE_OK);
            } else {
                BackupAndRestoreUtil.setResultType(BackupAndRestoreService.this, mProcessUtil,
                        BackupAndRestoreUtil.RESULT_TYPE_ERROR);               
                bundle = new Bundle();
                // The fail_type extra carries BackupManager's result byte as it is.
                bundle.putInt("fail_type", result);
            }
            Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
            intent.putExtra("extra_process_util", mProcessUtil);
            if (bundle != null) {
                intent.putExtra("extra_process_bundle", bundle);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Restores from "<time>.lbk" in the cloud, folder-classify or local directory, using factory
     * restore state and a fresh EnableState. Only a successful cloud restore goes through
     * BackupAndRestoreUtil.setResultType. Other outcomes set the field directly.
     */
    private void localRestore() {
        Debug.R2.echo("BackupAndRestoreService.localRestore()");
        Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE");
        intent.putExtra("extra_process_util", mProcessUtil);
        sendBroadcast(intent);
        String profile;
        if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
            profile = BackupAndRestoreUtil.CLOUD_BACKUP_DIR + mProcessUtil.getTime()
                    + ".lbk";
        } else {
            if (mProcessUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY) {
                profile = BackupAndRestoreUtil.LOCAL_BACKUP_FOLDERCLASSIFY_DIR
                        + mProcessUtil.getTime()
                        + ".lbk";
            } else {
                profile = BackupAndRestoreUtil.LOCAL_BACKUP_DIR + mProcessUtil.getTime()
                        + ".lbk";
            }
        }
        Debug.R2.echo("BackupAndRestoreService.localRestore(), current profile: " + profile);
        byte result = getBackupManager().restore(profile, BackupManager.State.RESTORE_FACTORY,
                new EnableState());
        Bundle bundle = null;
        if (result == BackupManager.RESULT_OK) {
            if (mProcessUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
                BackupAndRestoreUtil.setResultType(mContext, mProcessUtil,
                        BackupAndRestoreUtil.RESULT_TYPE_OK);
            }
            mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_OK);
        } else {
            mProcessUtil.setResultType(BackupAndRestoreUtil.RESULT_TYPE_ERROR);
            bundle = new Bundle();
            bundle.putInt("fail_type", result);
        }
        Intent intentResult = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED");
        intentResult.putExtra("extra_process_util", mProcessUtil);
        if (bundle != null) {
            intentResult.putExtra("extra_process_bundle", bundle);
        }
        sendBroadcast(intentResult);
    }

    /**
     * stopSelf with no id stops the service even if a newer start arrived, unlike stopIfIdle.
     */
    private void stopService() {
        stopSelf();
    }

    /**
     * Volatile because download callbacks read it from outside the worker thread.
     */
    private volatile int mLastStartId;
    /** True while a cloud restore download runs outside the handler thread. */
    private volatile boolean mDownloading;

    /**
     * Stops the service once no step is queued and no download runs. stopSelfResult keeps it
     * alive when a newer start arrived meanwhile.
     */
    private void stopIfIdle() {
        // The id is read before the checks. A start that lands afterwards carries a newer id, so
        // stopSelfResult with this older one leaves the service running.
        int startId = mLastStartId;
        if (mDownloading) {
            return;
        }
        // Any queued code from 1 through 10 inclusive keeps the service alive.
        for (int what = 1; what <= 10; what++) {
            if (mUpdateHandler.hasMessages(what)) {
                return;
            }
        }
        stopSelfResult(startId);
    }

	/**
	 * Returns null when the app state or model is missing, or when any exception is thrown while
	 * fetching it.
	 */
	Launcher getLauncher() {
		Launcher launcher = null;
		try {
			LauncherAppState app = LauncherAppState.getInstance();
			LauncherModel model = app.getModel();
			launcher = model == null ? null : model.getLauncherInstance();
		} catch (Exception e) {
		}
		return launcher;
	}
}
