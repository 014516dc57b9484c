/*
 * Runs the chain of dialogs for local and cloud backup or restore: a confirmation dialog, a
 * spinner dialog for local work or account lookup, a horizontal-progress dialog for cloud
 * transfer, a result dialog and a relaunch dialog. Every show method except
 * showResultRelaunchDialog first calls dismissDialog(). Each then builds a fresh
 * BackupAndRestoreBuilderDialog with a theme chosen by SDK level and keeps the new dialog in the
 * field for its role, replacing the old one. The process type in BackupAndRestoreProcessUtil picks
 * titles and messages, and callers pass in the listeners for the continue and cancel buttons.
 * Cloud progress arrives later through refreshCloudDialog, which writes into the kept builder's
 * views while the cloud dialog is showing.
 */
package com.lenovo.launcher.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.backup.BackupUtil;

public class BackupAndRestoreDialogProcess {
    /**
     * Stays null when the constructor is given null; every show method then does nothing.
     */
    private Context mContext;

    /**
     * Single process dialog.
     */
    private AlertDialog mProcessIdQueryDialog;
    /**
     * Spinner dialog from showLocalProcessDialog, which handles both local and cloud process
     * types.
     */
    private AlertDialog mProcessLocalDialog;
    private AlertDialog mProcessResultDialog;
    /**
     * The builder is kept, not just its dialog, so refreshCloudDialog can reach the progress bar
     * and text views after the dialog is created.
     */
    private BackupAndRestoreBuilderDialog mProcessCloudDialog;
    private AlertDialog mProcessDlg1;

    /**
     * Alert process dialog.
     */
    private AlertDialog mProcessCloudAlertDialog;

    /**
     * First time enter dialog.
     */
    private AlertDialog mProcessCloudEnterDialog;
    private AlertDialog mProcessLocalEnterDialog;
    private AlertDialog mProcessRelauncherDialog;

    /**
     * Constructor.
     */
    public BackupAndRestoreDialogProcess(Context context) {
        // A null context is not stored, which leaves every show method disabled for this instance.
        if(context != null){
            mContext = context;
        }
    }

    /**
     * Empty implementation.
     */
    public void dismissProgressDialog(boolean setNull) {
    }

    /**
     * Local backup or restore dialog.
     */
    public void showLocalProcessDialog(BackupAndRestoreProcessUtil processUtil) {
        // processUtil is dereferenced here before the context check, so it must be non-null even
        // when no dialog will be shown.
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalProcessDialog---processUtil-type:"
                + processUtil.getProcessType()
                + "--result:" + processUtil.getResultType() + ",mContext:" + mContext);
        if(mContext!=null){
            // dismissDialog() closes only the first showing dialog it finds, so the cloud progress
            // and account query dialogs are closed again explicitly below.
            dismissDialog();
            BackupAndRestoreBuilderDialog builder;
            final int processType = processUtil.getProcessType();
            int title;
            int msg;
            // 0: local backup, 1: local restore, 2: cloud backup, 3: cloud restore
            if (processType == BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP) {
                title = R.string.local_backup;
                msg = R.string.local_backup_process_msg;
            } else if (processType == BackupAndRestoreUtil.TYPE_FROM_LOCAL_RESTORE) {
                title = R.string.local_restore;
                msg = R.string.local_restore_process_msg;
            } else if (processType == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
                title = R.string.cloud_backup;
                msg = R.string.local_backup_process_msg;
            } else if (processType == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
                title = R.string.cloud_restore;
                msg = R.string.local_restore_process_msg;
            } else {
                // An unrecognised type returns without showing anything, after dismissDialog() may
                // already have closed a dialog.
                return;
            }

            if (mProcessCloudAlertDialog != null
                    && mProcessCloudAlertDialog.isShowing()) {
                mProcessCloudAlertDialog.dismiss();
            }

            if (mProcessIdQueryDialog != null
                    && mProcessIdQueryDialog.isShowing()) {
                mProcessIdQueryDialog.dismiss();
            }
            // Below Lollipop the launcher's own dialog theme is used; from Lollipop on, the device
            // default light dialog theme.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }
            builder.setTitle(title);
            builder.setProgressCircleLayout(true);
            // The message goes to the label beside the spinner; the setMessageInfo call below
            // fills the content section, which this dialog hides.
            builder.setProgressbarHoriView(msg);
            builder.setCancelable(false);

            builder.setProgressbarHoriLayout(false);
            builder.setContentLayout(false);
            builder.setMessageInfo(msg);
            // The created dialog is kept so dismissProcessLocalDialog, dismissDialog and
            // isDialogShowing can find it later.
            mProcessLocalDialog = builder.create();
            mProcessLocalDialog.show();
        }
    }

    /**
     * Local backup or restore enter dialog.
     */
    public void showLocalEnterDialog(final BackupAndRestoreProcessUtil processUtil,
            OnClickListener positiveListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog---processUtil--Result: "
                        + processUtil.getResultType() + "--ProcessType:" + processUtil.getProcessType()
                        + ",mContext:" + mContext);
        if(mContext!=null){
            dismissDialog();
            BackupAndRestoreBuilderDialog builder;
            final int processType = processUtil.getProcessType();
            int title;
            int msg;
            if (processType == BackupAndRestoreUtil.TYPE_FROM_LOCAL_BACKUP) {
                title = R.string.local_backup;
                // When the helper returns "0", the first-backup message is chosen; any other value
                // selects the message for an existing backup.
                String localBackupFile = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, ".lbk");
                Debug.R2.echo("ProfileSettings.showLocalEnterDialog, local backup, local file name:" + localBackupFile);
                if (localBackupFile.equals("0")) {
                    msg = R.string.local_backup_msg_first;
                } else {
                    msg = R.string.local_backup_msg_other;
                }
            } else {
                title = R.string.local_restore;
                // Classify-folder restore paths get their own message; all other path types get
                // the general restore message.
                if (processUtil.getPathType() == BackupAndRestoreUtil.PATHTYPE_FOLDER_CLASSIFY){
                    msg = R.string.local_restore_classifyfolder_msg;
                } else {
                    msg = R.string.local_restore_msg;
                }
            }

            if (mProcessCloudAlertDialog != null
                    && mProcessCloudAlertDialog.isShowing()) {
                mProcessCloudAlertDialog.dismiss();
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }
            builder.setPositiveButton(R.string.result_continue, positiveListener);
            // Cancel only closes the dialog and leaves the process type unchanged, unlike the
            // cloud confirmation, whose cancel resets it.
            builder.setNegativeButton(R.string.result_cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setContentLayout(true);
            builder.setProgressCircleLayout(false);
            builder.setProgressbarHoriLayout(false);
            builder.setMessageInfo(msg);
            builder.setTitle(title);
            builder.setCancelable(false);
            // show() creates and shows the dialog in one call and returns it, so the field is set
            // just as with create() then show().
            mProcessLocalEnterDialog = builder.show();
        }
    }

    public void showCloudEnterDialog(final BackupAndRestoreProcessUtil processUtil, OnClickListener positiveListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showCloudEnterDialog---processUtil:Result--"
                + processUtil.getResultType() + "--ProcessType:"
                + processUtil.getProcessType() + ",mContext:" + mContext);
        if(mContext!=null){
            dismissDialog();
            BackupAndRestoreBuilderDialog builder;
            final int processType = processUtil.getProcessType();
            // Cloud backup is the default; only TYPE_FROM_CLOUD_RESTORE changes it, so every other
            // type, local ones included, is shown as cloud backup.
            int title = R.string.cloud_backup;
            int msg = R.string.cloud_backup_msg_other;
            if (processType == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
                title = R.string.cloud_restore;
                msg = R.string.cloud_restore_msg_other;
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }
            builder.setTitle(title);
            String cloudFileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.CLOUD_BACKUP_DIR, ".none");
            Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog, cloud file name is " + cloudFileName);
            builder.setMessageInfo(msg);
            builder.setProgressCircleLayout(false);
            builder.setProgressbarHoriLayout(false);
            builder.setContentLayout(true);
            // Cancel is a neutral button. AlertDialog closes the dialog by itself after a button
            // click, and the listener resets the stored process type to TYPE_FROM_NONE.
            builder.setNeutralButton(R.string.result_cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissProgressDialog(false);
                    BackupAndRestoreUtil.setProcessType(mContext, processUtil, BackupAndRestoreUtil.TYPE_FROM_NONE);
                }
            });
            builder.setPositiveButton(R.string.result_continue, positiveListener);

            builder.setCancelable(false);
            mProcessCloudEnterDialog = builder.create();
            mProcessCloudEnterDialog.show();
        }
    }

    public boolean isCloudEnterDialogShowing() {
        // A null field means this dialog was never built, which counts as not showing.
        return mProcessCloudEnterDialog == null ? false
                : mProcessCloudEnterDialog.isShowing();
    }

    public boolean isLocalEnterDialogShowing() {
        return mProcessLocalEnterDialog == null ? false
                : mProcessLocalEnterDialog.isShowing();
    }

    /**
     * Check if dialog is showing.
     */
    public boolean isDialogShowing() {
        // True when any of the seven role dialogs is showing, each null-checked since a role may
        // never have been built.
        return ((mProcessLocalDialog != null && mProcessLocalDialog.isShowing())
                || (mProcessIdQueryDialog != null && mProcessIdQueryDialog
                        .isShowing())
                || (mProcessCloudAlertDialog != null && mProcessCloudAlertDialog
                        .isShowing())
                || (mProcessCloudEnterDialog != null && mProcessCloudEnterDialog
                        .isShowing())
                || (mProcessLocalEnterDialog != null && mProcessLocalEnterDialog
                        .isShowing())
                || (mProcessResultDialog != null && mProcessResultDialog
                        .isShowing()) || (mProcessRelauncherDialog != null && mProcessRelauncherDialog
                .isShowing()));
    }

    /**
     * Dismiss the first dialog found showing.
     */
    public void dismissDialog() {
        // The else-if chain closes at most one dialog per call, checked in this order: local
        // spinner, account query, cloud progress, cloud confirmation, local confirmation, result,
        // relaunch. Callers that may have several open close the rest themselves.
        if (mProcessLocalDialog != null && mProcessLocalDialog.isShowing()) {
            mProcessLocalDialog.dismiss();
        } else if (mProcessIdQueryDialog != null
                && mProcessIdQueryDialog.isShowing()) {
            mProcessIdQueryDialog.dismiss();
        } else if (mProcessCloudAlertDialog != null
                && mProcessCloudAlertDialog.isShowing()) {
            mProcessCloudAlertDialog.dismiss();
        } else if (mProcessCloudEnterDialog != null
                && mProcessCloudEnterDialog.isShowing()) {
            mProcessCloudEnterDialog.dismiss();
        } else if (mProcessLocalEnterDialog != null
                && mProcessLocalEnterDialog.isShowing()) {
            mProcessLocalEnterDialog.dismiss();
        } else if (mProcessResultDialog != null
                && mProcessResultDialog.isShowing()) {
            mProcessResultDialog.dismiss();
        } else if (mProcessRelauncherDialog != null
                && mProcessRelauncherDialog.isShowing()) {
            mProcessRelauncherDialog.dismiss();
        }
    }

    /**
     * Show horizental process bar in order to reuse.
     */
    public void showCloudProcessDialog(
            final BackupAndRestoreProcessUtil processUtil,
            OnClickListener negativeListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showCloudProcessDialog---processUtil-type:"
                        + processUtil.getProcessType() + "--result:" + processUtil.getResultType()
                        + ",mContext:" + mContext);
        if(mContext!=null){
            dismissDialog();
            final int processType = processUtil.getProcessType();
            int title;
            int msg;
            if (processType == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
                // Only for cloud backup is the spinner from showLocalProcessDialog closed here, in
                // case dismissDialog() closed another dialog first.
                dismissProcessLocalDialog();
                title = R.string.cloud_backup;
                msg = R.string.cloud_backup_upload;
            } else {
                title = R.string.cloud_restore;
                msg = R.string.cloud_restore_download;
            }
            // Read once so the bar and the percentage text show the same value.
            int percent = processUtil.getCloudPercent();
            // The account query spinner is closed whatever dismissDialog() already handled,
            // because the progress dialog replaces it.
            dismissProcessIdQueryDialog();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Replaces the kept builder, so later refreshCloudDialog calls update this new
                // dialog's views.
                mProcessCloudDialog = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                mProcessCloudDialog = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }
            mProcessCloudDialog.setTitle(title);
            mProcessCloudDialog.setCancelable(false);
            mProcessCloudDialog.setProgressbarHoriLayout(true);
            mProcessCloudDialog.setContentLayout(false);
            mProcessCloudDialog.setProgressCircleLayout(false);
            // Hide calls dismissProcessLocalDialog, which targets the spinner dialog; this dialog
            // closes through AlertDialog's automatic dismiss on click. Once it is hidden,
            // refreshCloudDialog skips its updates because isShowing() is false.
            mProcessCloudDialog.setPositiveButton(R.string.result_hide, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissProcessLocalDialog();
                }
            });
            mProcessCloudDialog.setNeutralButton(R.string.result_cancel, negativeListener);
            mProcessCloudDialog.setCloudProgress(percent);
            // For 40 percent the line reads as the upload or download text, six dots, two spaces
            // and "40%".
            mProcessCloudDialog.setCloudProgressMessage(mContext.getString(msg)
                    + "......  " + percent + "%");
            mProcessCloudAlertDialog = mProcessCloudDialog.create();
            mProcessCloudAlertDialog.show();
        }
    }

    /**
     * Show lenove Id query dialog.
     */
    public void showCloudLenovoIdQueryDialog(BackupAndRestoreProcessUtil processUtil) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showCloudLenovoIdQueryDialog---processUtil:"
                + processUtil + ",mContext:" + mContext);
        if(mContext!=null){
            dismissDialog();
            BackupAndRestoreBuilderDialog builder;
            final int processType = processUtil.getProcessType();
            int msg = R.string.cloud_lenovoid_query;
            // The placeholder 0 is always replaced by one of the two branches below.
            int title = 0;

            if (processType == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
                title = R.string.cloud_backup;
            } else {
                title = R.string.cloud_restore;
            }

            // Closed explicitly because dismissDialog() may have closed another dialog first and
            // left this one open.
            if (mProcessCloudEnterDialog != null
                    && mProcessCloudEnterDialog.isShowing()) {
                mProcessCloudEnterDialog.dismiss();
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }

            builder.setProgressbarHoriLayout(false);
            builder.setProgressCircleLayout(true);
            // The lookup text appears as the spinner's label; the content section with the plain
            // message is hidden.
            builder.setProgressbarHoriView(msg);
            builder.setContentLayout(false);
            builder.setTitle(title);
            // With no buttons and cancel disabled, this dialog closes only through
            // dismissProcessIdQueryDialog, dismissDialog or a later show method.
            builder.setCancelable(false);

            mProcessIdQueryDialog = builder.create();
            mProcessIdQueryDialog.show();

        }
    }

    /**
     * Dismiss local dialog.
     */
    public void dismissProcessLocalDialog() {
        if (mProcessLocalDialog != null && mProcessLocalDialog.isShowing()) {
            mProcessLocalDialog.dismiss();
        }
    }

    /**
     * Dismiss id query dialog.
     */
    public void dismissProcessIdQueryDialog() {
        if (mProcessIdQueryDialog != null && mProcessIdQueryDialog.isShowing()) {
            mProcessIdQueryDialog.dismiss();
        }
    }

    /**
     * Dismiss cloud backup or restore dialog.
     */
    public void dismissProcessCloudDialog() {
        if (mProcessCloudAlertDialog != null
                && mProcessCloudAlertDialog.isShowing()) {
            mProcessCloudAlertDialog.dismiss();
        }
    }

    /**
     * Refresh cloud backup process dialog.
     */
    public void refreshCloudDialog(BackupAndRestoreProcessUtil processUtil) {
        int msg;
        if (processUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_BACKUP) {
            msg = R.string.cloud_backup_upload;
        } else if (processUtil.getProcessType() == BackupAndRestoreUtil.TYPE_FROM_CLOUD_RESTORE) {
            msg = R.string.cloud_restore_download;
        } else {
            // Non-cloud types return at once, so the progress text never gets a message it has no
            // string for.
            return;
        }

        // The showing check is made on the created dialog, but the writes go to the builder's
        // views, which are the views that dialog displays. mContext is non-null here, because the
        // cloud dialog is only built after that check. For 75 percent the text ends in six dots,
        // one space and "75%".
        if (mProcessCloudAlertDialog != null
                && mProcessCloudAlertDialog.isShowing()) {
            mProcessCloudDialog.setCloudProgress(processUtil.getCloudPercent());
            mProcessCloudDialog.setCloudProgressMessage(mContext
                    .getString(msg)
                    + "...... " + processUtil.getCloudPercent() + "%");
        }
    }

    /**
     * Process result information.
     */
    public void showResultDialog(Bundle dataBundle,
            BackupAndRestoreProcessUtil processUtil, OnClickListener positiveListener,
            OnClickListener negativeListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showResultDialog---type:"
                + processUtil.getProcessType() + "--result:"
                + processUtil.getResultType() + ",mContext:" + mContext);
        if(mContext!=null){
            dismissDialog();
            BackupAndRestoreBuilderDialog builder;
            // Bundle.getInt returns 0 for a missing title or message key.
            int resultTitle = dataBundle.getInt("result_title");
            int resultMsg = dataBundle.getInt("result_msg");
            int positive = dataBundle.getInt("result_positive", R.string.result_ok);
            // -1 marks that no negative button is wanted; any other value is used as the button's
            // text resource.
            int negative = dataBundle.getInt("result_negative", -1);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }

            builder.setTitle(resultTitle);
            builder.setMessageInfo(resultMsg);
            builder.setCancelable(false);
            builder.setProgressbarHoriLayout(false);
            builder.setProgressCircleLayout(false);
            builder.setContentLayout(true);

            if (negative != -1) {
                builder.setNegativeButton(negative, negativeListener);
            }
            builder.setPositiveButton(positive, positiveListener);

            // These dialogs are closed explicitly because dismissDialog() closes only one.
            if (mProcessLocalDialog != null && mProcessLocalDialog.isShowing()) {
                mProcessLocalDialog.dismiss();
            }

            if (mProcessIdQueryDialog != null
                    && mProcessIdQueryDialog.isShowing()) {
                mProcessIdQueryDialog.dismiss();
            }

            if (mProcessCloudAlertDialog != null
                    && mProcessCloudAlertDialog.isShowing()) {
                mProcessCloudAlertDialog.dismiss();
            }
            mProcessResultDialog = builder.create();
            mProcessResultDialog.show();
        }
    }

    /**
     * Process result information.
     */
    public void showResultRelaunchDialog(Bundle dataBundle) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showResultRelaunchDialog--mContext:"+ mContext);
        // This method does not call dismissDialog(), so the relaunch dialog can appear on top of a
        // dialog that is still open.
        if(mContext!=null){
            BackupAndRestoreBuilderDialog builder;

            int resultTitle = dataBundle.getInt("result_title", R.string.local_restore);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder = new BackupAndRestoreBuilderDialog(mContext, R.style.Theme_LeLauncher_Dialog_Shortcut);
            } else {
                builder = new BackupAndRestoreBuilderDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            }

            builder.setTitle(resultTitle);
            // The message is fixed to the local restore success text; only the title comes from
            // the bundle, and it defaults to local restore.
            builder.setMessageInfo(R.string.local_restore_toast_ok);
            builder.setProgressbarHoriLayout(false);
            builder.setProgressCircleLayout(false);
            builder.setContentLayout(true);
            // Cancelable is not turned off, so the back key can close this dialog without
            // triggering the relaunch.
            builder.setPositiveButton(R.string.result_ok, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    reLaunch();
                }
            });

            mProcessRelauncherDialog = builder.create();
            mProcessRelauncherDialog.show();
        }
    }

    public void reLaunch(){
        // Restarts through BackupUtil. If that throws any Exception, it calls
        // Reaper.reaperOnKillProcess with the context and then kills its own process.
        try{
            Debug.R2.echo("BackupAndRestoreDialogProcess.reLaunch");
            BackupUtil backupUtil = new BackupUtil();
            backupUtil.restartLauncher();
        }catch (Exception e) {
            Reaper.reaperOnKillProcess(mContext);
            Process.killProcess(Process.myPid());
        }
    }

}
