/*
 * Share button that, when tapped, asks its parent card (set by attachBaseCardView) to prepare. Its
 * own onPreShare starts a background task that snapshots the parent card's view to a PNG at
 * ShareUtil.SNAPSHOT_PATH and passes that file's Uri to the system share flow. A flag blocks
 * repeat taps until the task finishes or is cancelled. At most one task is held in a static slot,
 * and detaching any ShareView cancels it. The drawing cache is built on the UI thread, read in the
 * background, then destroyed, and the view's original caching setting is restored.
 */
package com.lenovo.launcher.search2.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.topics.IShare;
import com.lenovo.launcher.search2.util.ShareUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ShareView extends FrameLayout implements IShare {
    protected View mShareView;

    private IShare mParentShareInterface;
    private boolean mIsSharing;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.search_topic_widget_share_view, this);
        mShareView = findViewById(R.id.find_share_view);
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePage();
            }
        });
    }

    /**
     * Must be called before a tap, since sharePage calls through this reference; the task also
     * casts it to View.
     */
    public void attachBaseCardView(IShare baseCardInterface) {
        mParentShareInterface = baseCardInterface;
    }

    @Override
    public boolean isShareEnable() {
        return true;
    }

    @Override
    public void sharePage() {
        // A repeat tap only shows a toast; the flag is cleared again in the task's onPostExecute
        // or onCancelled.
        if(mIsSharing) {
            Toast.makeText(getContext(),"正在准备分享信息中，请勿重复操作",Toast.LENGTH_SHORT).show();
        }else {
            mIsSharing = true;
            mParentShareInterface.onPreShare();
        }
    }

    @Override
    public void onPreShare() {
        // Passing this lets the task clear mIsSharing when it ends.
        SnapshotViewTask.startTask(mParentShareInterface,this);
    }

    @Override
    public void onPostShare() {

    }

    @Override
    protected void onDetachedFromWindow() {
        // cancelTask is static, so this cancels whichever task is current, even one started from
        // another ShareView.
        SnapshotViewTask.cancelTask();
        super.onDetachedFromWindow();
    }

    private static class SnapshotViewTask extends AsyncTask<Void,Void,Boolean> {
        /**
         * Single slot for the current task; startTask replaces it, and the task clears it when it
         * completes.
         */
        private static SnapshotViewTask sTask;
        private SoftReference<ShareView> mShareView;
        private IShare mParentShareInterface;
        private SoftReference<View> mTargetView;
        private Dialog mProgressDialog;

        private boolean mWillNotCache = true;

        static void startTask(IShare baseCardView,ShareView shareView) {
            // The previous task is cancelled first; its onCancelled may run after sTask already
            // holds the new task, which the checks in onCancelled account for.
            cancelTask();
            sTask = new SnapshotViewTask(baseCardView,shareView);
            AsyncTaskCompat.executeParallel(sTask);
        }

        static void cancelTask() {
            if(sTask != null) {
                sTask.cancel(true);
                sTask = null;
            }
        }

        public SnapshotViewTask(IShare baseCardView,ShareView shareView) {
            View targetView = (View) baseCardView;
            mTargetView = new SoftReference<View>(targetView);
            mParentShareInterface = baseCardView;
            mShareView = new SoftReference<ShareView>(shareView);
            mProgressDialog = new Dialog(targetView.getContext(),R.style.Theme_LeLauncher_LoadProgressDialog);
            mProgressDialog.setContentView(R.layout.boot_custom_progressdialog);
            mProgressDialog.setCancelable(false);
            View dialogView = mProgressDialog.findViewById(R.id.dialog);
            ((TextView)mProgressDialog.findViewById(R.id.progress_msg)).setText("分享准备中...");
            dialogView.setBackgroundColor(targetView.getResources().getColor(android.R.color.transparent));
            Window window = mProgressDialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            View targetView = mTargetView.get();
            // The original setting is saved so both onPostExecute and onCancelled can restore it.
            mWillNotCache = targetView.willNotCacheDrawing();
            targetView.setWillNotCacheDrawing(false);
            targetView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            // The cache is built on the UI thread with autoscale true, matching the
            // getDrawingCache(true) read in doInBackground.
            targetView.buildDrawingCache(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A cancelled task or a collected target yields false, so no file is written and
            // nothing is shared.
            if(!isCancelled() && mTargetView.get() != null) {
                return toFile(mTargetView.get().getDrawingCache(true));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();
            View targetView = mTargetView.get();
            if(targetView != null) {
                targetView.destroyDrawingCache();
                targetView.setWillNotCacheDrawing(mWillNotCache);
                // The drawing cache is released and the setting restored whether or not the
                // snapshot succeeded; sharing happens only on success.
                if(success) {
                    ShareUtil.sharePageWithSystem(targetView.getContext()
                            ,Uri.fromFile(new File(ShareUtil.SNAPSHOT_PATH)));
                }
            }
            if(mShareView.get() != null) {
                mShareView.get().mIsSharing = false;
            }
            // The parent is notified on both the success path and the cancel path.
            mParentShareInterface.onPostShare();
            sTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mShareView.get() != null) {
                mShareView.get().mIsSharing = false;
            }
            mProgressDialog.dismiss();
            View targetView = mTargetView.get();
            // The cache is torn down only if no newer task is using the same view; otherwise this
            // would destroy the cache a replacing task just built.
            if(targetView != null && (sTask == null || sTask == this || sTask.mTargetView.get() != targetView)) {
                targetView.destroyDrawingCache();
                targetView.setWillNotCacheDrawing(mWillNotCache);
            }
            mParentShareInterface.onPostShare();
            // Clears the slot only if it still holds this task, so a newer task set by startTask
            // survives.
            if(sTask == this) {
                sTask = null;
            }
        }

        private boolean toFile(Bitmap bmp){
            // A null drawing cache means nothing could be captured.
            if(bmp == null) {
                return false;
            }
            try {
            File file = new File(ShareUtil.SNAPSHOT_PATH);
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
			// Only a failure to open the file returns false; once the stream opens, true is
			// returned whatever compress or close report.
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            }catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
			return true;
		}
    }
}
