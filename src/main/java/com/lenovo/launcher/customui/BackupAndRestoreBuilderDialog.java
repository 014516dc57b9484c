/*
 * Builds backup and restore dialogs from one inflated layout that holds a plain message area, a
 * spinner section and a horizontal progress section with its own text line. The constructor
 * inflates the layout, caches its child views and installs it as the dialog body, so the setters
 * work straight after construction. Callers show or hide sections with the boolean setters and
 * fill in text or progress before create(). A builder that is kept after create() can still update
 * progress on the shown dialog, because its cached views are the ones that dialog displays.
 */
package com.lenovo.launcher.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.launcher.R;

public class BackupAndRestoreBuilderDialog extends AlertDialog.Builder {
    /**
     * Only show content message.
     */
    private TextView mMsgView;

    /**
     * For cloud progress message tips.
     */
    private TextView mProgressHorView;

    /**
     * For cloud progress bar.
     */
    private ProgressBar mProgressBarHor;

    /**
     * For cloud progress bar message.
     */
    private TextView mProgressBarMsg;

    /**
     * Original Backup and restore dialog layout.
     */
    private LinearLayout mContentLayout;

    /**
     * For cloud progress bar layout.
     */
    private LinearLayout mProgressbarHoriLayout;

    /**
     * For local progress bar layout.
     */
    private LinearLayout mProgressbarCircleLayout;

    private Context mContext;
    /**
     * Root of the inflated layout, handed to the dialog by the constructor and setView(), and
     * detached again by removeView().
     */
    private View mView;

    public BackupAndRestoreBuilderDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Inflated with no parent, so the root stays unattached until the created dialog adds it
        // as its content.
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.backup_restore_dialog_layout, null);
        // Views are bound before setView() so every setter below can be called as soon as the
        // constructor returns.
        initMsgView(mView);
        setView(mView);
    }

    /**
     * Installs the same inflated root again and rebinds the fields, which resolve to the same
     * child views as before.
     */
    public void setView() {
        setView(mView);
        initMsgView(mView);
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public void setMessageInfo(int msgId) {
        mMsgView.setText(msgId);
    }

    private void initMsgView(View view) {
        mMsgView = (TextView) view.findViewById(R.id.message);
        mProgressHorView = (TextView) view.findViewById(R.id.progress_bar_msg);
        mContentLayout = (LinearLayout) view
                .findViewById(R.id.backup_restore_content_layout);
        mProgressbarHoriLayout = (LinearLayout) view
                .findViewById(R.id.backup_restore_progressbar_horizental_layout);
        mProgressbarCircleLayout = (LinearLayout) view
                .findViewById(R.id.backup_restore_progressbar_circle_layout);
        mProgressBarHor = (ProgressBar) view
                .findViewById(R.id.progress_bar_rectangle);
        mProgressBarMsg = (TextView) view.findViewById(R.id.content_msg);
    }

    public void removeView() {
        ViewGroup parent;
        // Call only once a dialog has attached mView; before that getParent() is null. A view that
        // still has a parent cannot be added to another one, so this must run before the view is
        // reused.
        parent = (ViewGroup) mView.getParent();
        parent.removeView(mView);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden section takes no space in the layout.
     */
    public void setProgressCircleLayout(boolean visible) {
        if (visible) {
            mProgressbarCircleLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressbarCircleLayout.setVisibility(View.GONE);
        }
    }

    public void setProgressbarHoriLayout(boolean visible) {
        if (visible) {
            mProgressbarHoriLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressbarHoriLayout.setVisibility(View.GONE);
        }
    }

    public void setProgressbarHoriView(int msgId) {
        mProgressHorView.setText(msgId);
    }

    /**
     * The value is measured against the bar's maximum from the layout; ProgressBar clamps values
     * outside 0 to max.
     */
    public void setCloudProgress(int progress) {
        mProgressBarHor.setProgress(progress);
    }

    /**
     * Set msg for horizental cloud bar.
     */
    public void setCloudProgressMessage(String msg) {
        mProgressBarMsg.setText(msg);
    }

    /**
     * Set content layout visibility.
     */
    public void setContentLayout(boolean show) {
        if (show) {
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            mContentLayout.setVisibility(View.GONE);
        }
    }
}
