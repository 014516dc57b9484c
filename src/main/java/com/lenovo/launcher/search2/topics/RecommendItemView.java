/*
 * A row for one recommended item (app, game or book): it shows the title and icon, and a tap on
 * the icon runs the action that fits the item's current state. updateView stores the bean and
 * calls updateAction, then updateInfo. updateAction checks the package manager for a launcher
 * activity. If none exists, it asks TopicDownload for the download status. It then stores an
 * ActionRunnable on the icon and sets the icon's tip, progress and pause state and the cancel
 * button's visibility. updateInfo must run second because it reads the isExist flag that
 * updateAction sets. onClick runs the stored ActionRunnable, or for the cancel button deletes the
 * download task and recomputes the state.
 */
package com.lenovo.launcher.search2.topics;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.ServerAddress;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Recommend belong classify, topics, hot gather is same for operating.
 * So single {@link #updateView(AppItemBean) update} logic implementation.
 */
public class RecommendItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Builds an android.resource Uri from a package name and a numeric drawable id, used to load
     * an installed app's own icon.
     */
    private static final String RESOURCE_FORMAT = "android.resource://%s/drawable/%s";
    private TextView mTitle;
    private TipProgressImageView mProgressImageView;
    /**
     * Set by updateView. updateWithSpecialPkg and the click handlers read it, so updateView must
     * be called first.
     */
    private AppItemBean mAppBean;
    private ImageView mCancelImageView;

    public RecommendItemView(Context context) {
        super(context);
        // Inflates the layout directly into this RelativeLayout, so assignViews can find the child
        // views on it.
        inflate(context, R.layout.search_recommend_item_view, this);
        assignViews();
        // Both child views share onClick, which tells them apart by the tag stored under
        // R.id.action.
        mProgressImageView.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);
    }

    /**
     * Update delegate.
     * @param bean Data model about this view. include progress + download status etc.
     */
    public void updateView(AppItemBean bean) {
        mAppBean = bean;
        // Tags the row with its package name so the row can be matched to a package.
        setTag(bean.pkg);
        mProgressImageView.setTag(R.id.img, bean);
        updateAction();
        updateInfo();
    }

    /**
     * Update delegate.
     * @return True if this view shows the given package and was updated.
     */
    public boolean updateWithSpecialPkg(String pkg, int percent) {
        // Only the action state (progress, pause, cancel button) is refreshed; title and icon are
        // left alone.
        boolean matched = false;

        if(TextUtils.equals(mAppBean.pkg, pkg)) {
            matched = true;
            updateAction();
        }
        return matched;
    }

    /**
     * Help to find views.
     */
    private void assignViews() {
        mProgressImageView = (TipProgressImageView) findViewById(R.id.icon);
        mCancelImageView = (ImageView) findViewById(R.id.cancel_img);
        mTitle = (TextView) findViewById(R.id.title);
    }

    /**
     * Update click action, progress and download state.
     */
    private void updateAction() {
        final AppItemBean topicItemBean = mAppBean;
        // Reset before each check. It becomes true only when a launcher activity is found below,
        // and updateInfo relies on it.
        topicItemBean.isExist = false;
        final TopicDownload topicDownload = TopicDownload.getInstance(getContext());
        // Check download task.
        int progress = topicDownload.getDownloadProgress(topicItemBean.pkg);
        boolean showDownloadTip = true;
        // If the status matches none of the cases below, the op stays OP_UN_KNOW and run() does
        // nothing on tap.
        int op = ActionRunnable.OP_UN_KNOW;
        Object args = null;

        // Whether the apk has installed.
        PackageManager pm = getContext().getPackageManager();
        // A MAIN/LAUNCHER intent limited to this package resolves only if the app is installed
        // with a launchable activity.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(topicItemBean.pkg);
        List<ResolveInfo> ris = pm.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
        // Not installed (or not launchable): the download status picks the action.
        if (ris == null || ris.isEmpty()) {
            int status = topicDownload.getDownloadStatus(topicItemBean.pkg);
            switch (status) {
                // A status of -1 is handled like a failed download: a tap starts a new download.
                case -1:
                case DownloadManager.STATUS_FAILED:
                    op = ActionRunnable.OP_DOWNLOAD;
                    args = topicItemBean.pkg;
                    showDownloadTip = false;
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    // While a download is queued or running, a tap pauses it. showDownloadTip
                    // stays false here, which later tells the icon it is not paused.
                    op = ActionRunnable.OP_PAUSE;
                    args = topicItemBean.pkg;
                    showDownloadTip = false;
                    break;
                // A paused download resumes on tap. showDownloadTip becomes true, which marks the
                // icon as paused.
                case DownloadManager.STATUS_PAUSED:
                    op = ActionRunnable.OP_RESUME;
                    args = topicItemBean.pkg;
                    showDownloadTip = true;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // A finished download installs on tap.
                    op = ActionRunnable.OP_INSTALL;
                    args = topicItemBean.pkg;
                    showDownloadTip = true;
                    break;
            }
        } else {
            topicItemBean.isExist = true;
            // The first matching launcher activity is opened.
            ResolveInfo info = ris.get(0);
            ComponentName launchClass = new ComponentName(topicItemBean.pkg, info.activityInfo.name);
            op = ActionRunnable.OP_OPEN;
            args = launchClass;
            showDownloadTip = true;
        }
        mProgressImageView.setTag(R.id.action, new ActionRunnable(getContext(), op, args, topicItemBean));
        // The download arrow is offered only for items that are not installed.
        mProgressImageView.setShowDownloadTip(!topicItemBean.isExist);
        mProgressImageView.setProgress(progress);
        // showDownloadTip doubles as the pause flag: it is true for paused, downloaded and
        // installed items, and false while a download runs or when none exists.
        mProgressImageView.setPause(showDownloadTip);
        // The cancel button shows while progress is drawn, or when the item is paused or
        // downloaded but not installed. For a paused item, showDownloadTip is true and isExist
        // false, so the button is visible. With status -1 it shows only if the icon still draws
        // progress.
        mCancelImageView.setVisibility((mProgressImageView.mustShowProgress() || (showDownloadTip && !topicItemBean.isExist)) ? View.VISIBLE : View.GONE);
        // The cancel view carries the bean, not an ActionRunnable, so onClick takes its cancel
        // branch.
        mCancelImageView.setTag(R.id.action, topicItemBean);
    }

    /**
     * Update some basic info(icon + title)
     */
    private void updateInfo() {
        final AppItemBean topicItemBean = mAppBean;
        // Notice: Already assign at #updateAction();
        // Title
        mTitle.setText(TextUtils.isEmpty(topicItemBean.title) ? "" : topicItemBean.title);
        // Icon
        if (mAppBean.isExist) {
            PackageManager pm = getContext().getPackageManager();
            try {
                PackageInfo packageInfo = null;
                packageInfo = pm.getPackageInfo(topicItemBean.pkg, 0);
                if (packageInfo != null) {
                    // The app's icon resource id is put into RESOURCE_FORMAT, giving a Uri to its
                    // own drawable.
                    loadIcon(Uri.parse(String.format(RESOURCE_FORMAT, packageInfo.packageName, packageInfo.applicationInfo.icon)));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            // For items not installed, the remote icon address from the bean is used.
            loadIcon(Uri.parse(topicItemBean.icon));
        }
    }

    /**
     * Open remote source Uri as a icon.
     *
     * @param uri Image source.
     */
    private void loadIcon(Uri uri) {
        // The same dummy icon serves as placeholder and error image. The icon view is a Picasso
        // Target, so the loaded bitmap is handed to its callbacks, not set directly.
        Picasso.with(getContext()).load(uri == null ? null : ServerAddress.of(uri.toString())).placeholder(R.drawable.dummy_icon).error(R.drawable.dummy_icon).into((Target) mProgressImageView);
    }

    @Override
    public void onClick(View v) {
        LogUtil.log("handle onclick " + v);
        // Only the icon view carries an ActionRunnable, stored by updateAction.
        if (v.getTag(R.id.action) instanceof ActionRunnable) {
            LogUtil.log("tag was ActionRunnable >> run it");
            ActionRunnable runnable = (ActionRunnable) v.getTag(R.id.action);
            runnable.run();
        } else if (v.getId() == R.id.cancel_img) {
            final AppItemBean topicItemBean = (AppItemBean) v.getTag(R.id.action);
            // Cancelling is refused with a toast while the apk is being installed.
            if (TopicDownload.getInstance(getContext()).isApkInstalling(topicItemBean.pkg)) {
                Toast.makeText(getContext(), "正在安装,请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                LogUtil.log("tag was cancel_img");
                // On success the row's state is recomputed so progress and the cancel button
                // reflect the removed task. Either result is reported in a toast.
                if (TopicDownload.getInstance(getContext()).deleteTask(topicItemBean.pkg, true)) {
                    updateAction();
                    Toast.makeText(getContext(), "取消下载[" + topicItemBean.title + "]成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "取消下载[" + topicItemBean.title + "]失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Execute special op.
     */
    private class ActionRunnable implements Runnable {
        /**
         * Op codes chosen by updateAction. OP_READ takes the same path as OP_OPEN.
         */
        final static int OP_UN_KNOW = -1;
        final static int OP_DOWNLOAD = 1;
        final static int OP_OPEN = 2;
        final static int OP_READ = 4;
        final static int OP_PAUSE = 5;
        final static int OP_RESUME = 6;
        final static int OP_INSTALL = 7;
        int op;
        Object args;
        AppItemBean topicItemBean;
        Context context;

        /**
         * @param op   Op type.
         * @param args Related args.
         */
        ActionRunnable(Context context, int op, Object args, AppItemBean topicItemBean) {
            this.context = context;
            this.op = op;
            this.args = args;
            this.topicItemBean = topicItemBean;
        }

        @Override
        public String toString() {
            return "ActionRunnable{" +
                    "op=" + op +
                    ", args=" + args +
                    '}';
        }

        @Override
        public void run() {
            LogUtil.log("Action Run >>" + this);
            // Each op dispatches to an action method, which then branches on the item type.
            switch (op) {
                case OP_DOWNLOAD:
                    actionDownload();
                    break;
                case OP_OPEN:
                case OP_READ:
                    actionOpen();
                    break;
                case OP_PAUSE:
                    actionPause();
                    break;
                case OP_RESUME:
                    actionResume();
                    break;
                case OP_INSTALL:
                    actionInstall();
                default:
                    break;
            }
        }

        /**
         * Needs a connected network first; otherwise only a toast is shown.
         */
        private void actionDownload() {
            if (!isNetworkReady()) {
                Toast.makeText(context, R.string.dummy_app_network_disable, Toast.LENGTH_SHORT).show();
            } else {
                final String topicType = topicItemBean.type;
                LogUtil.log("action download___" + topicType);
                // Reaper
                Reaper.processReaper(context, "Find",
                        "Find_Download_App_From_Topic",
                        "t__" + topicType + "__"
                                + topicItemBean.title + "__"
                                + topicItemBean.pkg, -1);
                // Real download.
                if (TextUtils.equals("app", topicType) || TextUtils.equals("game", topicType)) {
                    downloadApp();
                } else if (TextUtils.equals("book", topicType)) {
                    downloadBook();
                }
            }
        }

        private void actionOpen() {
            final String topicType = topicItemBean.type;
            LogUtil.log("action open___" + topicType);
            // Reaper
            Reaper.processReaper(context, "Find",
                    "Find_Download_App_From_Topic",
                    "t__" + topicType + "__"
                            + topicItemBean.title + "__"
                            + topicItemBean.pkg, -1);
            if (TextUtils.equals("app", topicType) || TextUtils.equals("game", topicType)) {
                openApp();
            } else if (TextUtils.equals("book", topicType)) {
                readBook();
            }
        }

        private void actionPause() {
            final String topicType = topicItemBean.type;
            LogUtil.log("action pause___" + topicType);
            if (TextUtils.equals("app", topicType) || TextUtils.equals("game", topicType)) {
                pauseApp();
            } else if (TextUtils.equals("book", topicType)) {
                pauseBook();
            }
        }

        private void actionResume() {
            if (!isNetworkReady()) {
                Toast.makeText(context, R.string.dummy_app_network_disable, Toast.LENGTH_SHORT).show();
            } else {
                final String topicType = topicItemBean.type;
                LogUtil.log("action resume___" + topicType);
                if (TextUtils.equals("app", topicType) || TextUtils.equals("game", topicType)) {
                    resumeApp();
                } else if (TextUtils.equals("book", topicType)) {
                    resumeBook();
                }
            }
        }

        private void actionInstall() {
            final String topicType = topicItemBean.type;
            LogUtil.log("action install___" + topicType);
            if (TextUtils.equals("app", topicType) || TextUtils.equals("game", topicType)) {
                installApp();
            } else if (TextUtils.equals("book", topicType)) {
                installBook();
            }
        }

        /**
         * Download special apk. Enqueue download task.
         *
         * @see {@link com.lenovo.launcher.search2.util.TopicDownload}
         */
        private void downloadApp() {
            LogUtil.log("downloadApp___" + args);
            // The type checks on args guard against an op whose argument has the wrong type. Such
            // a call does nothing.
            if (args instanceof String) {
                String args = (String) this.args;
                // Queues the task with the title, package and download url from the bean.
                TopicDownload.getInstance(context).addTask(topicItemBean.title.toString(), args, topicItemBean.url);
                Toast.makeText(context, "开始下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void downloadBook() {
            LogUtil.log("downloadBook___" + args);
            downloadApp();
        }

        private void openApp() {
            LogUtil.log("openApp___" + args);
            if (args instanceof ComponentName) {
                safeStartActivity((ComponentName) args);
            }
        }

        private void readBook() {
            LogUtil.log("readBook___" + args);
            openApp();
        }

        private void pauseApp() {
            LogUtil.log("pauseApp___" + args);
            if (args instanceof String) {
                String args = (String) this.args;
                // The icon is marked paused only if TopicDownload reports success. The toast shows
                // either way.
                if (TopicDownload.getInstance(context).pauseTask(args)) {
                    mProgressImageView.setPause(true);
                }
                Toast.makeText(context, "暂停下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void pauseBook() {
            LogUtil.log("pauseBook___" + args);
            pauseApp();
        }

        private void resumeApp() {
            LogUtil.log("resumeApp___" + args);
            if (args instanceof String) {
                String args = (String) this.args;
                // The icon leaves the paused state only if TopicDownload reports success. The
                // toast shows either way.
                if (TopicDownload.getInstance(context).resumeTask(args)) {
                    mProgressImageView.setPause(false);
                }
                Toast.makeText(context, "恢复下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void resumeBook() {
            LogUtil.log("resumeBook___" + args);
            resumeApp();
        }

        private void installApp() {
            LogUtil.log("installApp___" + args);
            if (args instanceof String) {
                String args = (String) this.args;
                TopicDownload topicDownload = TopicDownload.getInstance(context);
                // A second install of the same package is refused with a toast while one is
                // running.
                if (!topicDownload.isApkInstalling(args)) {
                    if (topicDownload.installApkWithPkg(args)) {
                        Toast.makeText(context, "开始安装[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.dummy_app_installing_not_move, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void installBook() {
            LogUtil.log("installBook___" + args);
            installApp();
        }

        private void safeStartActivity(ComponentName cn) {
            try {
                Intent intent = Intent.makeMainActivity(cn);
                // NEW_TASK is needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Get network status.
     * @return True if network is ok, otherwise false.
     */
    private boolean isNetworkReady() {
        // Returns true as soon as any network reports CONNECTED, and false if the service or the
        // list is null.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo: networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
