/*
 * Renders an app, game or book topic card with its name, icon, download count, size, two
 * screenshots, descriptions and one action button, and runs that button's action when tapped.
 * __updateTopicView stores the bean and calls updateAction before updateIconName, because
 * updateAction sets bean.isExist and updateIconName reads it to choose between the installed app's
 * own icon and the remote icon URL. The view is itself the Picasso Target for the icon.
 * updateActionAppGame packs the button's operation into an ActionRunnable kept as the button's
 * tag, which onClick later runs. __updateSpecialPkg rebuilds that tag when an update names the
 * bound package.
 */
package com.lenovo.launcher.search2.topics;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

@Deprecated
public class TopicAppView extends BaseCardView implements Target, View.OnClickListener {

    /**
     * Builds an android.resource URI from the installed package's name and the integer id of its
     * application icon, so Picasso reads the icon from that package's resources.
     */
    private static final String RESOURCE_FORMAT = "android.resource://%s/drawable/%s";
    private ImageView mIconImageView;
    private TextView mNameTextView;
    private TextView mDescTextView;
    private TextView mHotTextView;
    private TextView mCountTextView;
    private LoadingImageView mSnap_0_ImageView;
    private LoadingImageView mSnap_1_ImageView;
    private TextView mChangeTextView;
    private TextView mActionButton;
    private ProgressBar mDownloadProgressBar;

    /**
     * Bean most recently bound; it stays null until the first __updateTopicView, which is why
     * __updateSpecialPkg checks it.
     */
    private AppItemBean mTopicItemBean;

    public TopicAppView(Context context) {
        this(context, null);
    }

    public TopicAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_app_view, this);
        mIconImageView = (ImageView) findViewById(R.id.find_app_icon);
        mNameTextView = (TextView) findViewById(R.id.find_app_name);
        mHotTextView = (TextView) findViewById(R.id.find_app_hot);
        mCountTextView = (TextView) findViewById(R.id.find_app_count);
        mSnap_0_ImageView = (LoadingImageView) findViewById(R.id.find_app_snap_0);
        mSnap_1_ImageView = (LoadingImageView) findViewById(R.id.find_app_snap_1);
        mChangeTextView = (TextView) findViewById(R.id.find_app_change);
        mDescTextView = (TextView) findViewById(R.id.find_app_desc);
        mActionButton = (TextView) findViewById(R.id.action);
        mActionButton.setOnClickListener(this);

        mDownloadProgressBar = (ProgressBar)findViewById(android.R.id.progress);
        // A maximum of 100 lets a percentage be used directly as the progress value.
        mDownloadProgressBar.setMax(100);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        // The wrapper must be an AppItemBean; any other subtype makes this cast throw
        // ClassCastException.
        updateFromTopicBean((AppItemBean) itemBeanWrapper);
    }

    //app 、game、book 类型需要更新
    private void updateFromTopicBean(AppItemBean bean) {
        mTopicItemBean = bean;
        LogUtil.log(bean);
        // Must run before updateIconName, since it recomputes bean.isExist from the installed
        // packages and updateIconName branches on that flag.
        updateAction(bean);
        updateIconName(bean);
        updateDescription(bean);
    }

    @Override
    public void __updateSpecialPkg(String pkg, int percent) {
        // Status updates that arrive before any bean is bound are dropped.
        if (mTopicItemBean == null) {
            return;
        }
        // The percent argument is not used here; only the button's label and tag are rebuilt, and
        // only for the package this card shows.
        if (TextUtils.equals(mTopicItemBean.pkg, pkg)) {
            //更新自己的状态
            updateAction(mTopicItemBean);
        }
    }

    @Override
    public void onPreShare() {
        super.onPreShare();
        // Passes true before sharing and false after it, so the action button's scale follows the
        // share state.
        animateScale(mActionButton,true);
    }

    @Override
    public void onPostShare() {
        super.onPostShare();
        animateScale(mActionButton,false);
    }

    private void updateIconName(AppItemBean bean) {
        // A null or empty title shows as an empty label instead of leaving the old text.
        mNameTextView.setText(TextUtils.isEmpty(bean.title) ? "" : bean.title);
        if (bean.isExist) {//if exist icon and name
            PackageManager pm = getContext().getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(bean.pkg, 0);
                if (info != null) {
                    // If getPackageInfo throws NameNotFoundException, no load is started and the
                    // icon view keeps whatever drawable it last showed.
                    Uri newIconUri = Uri.parse(String.format(RESOURCE_FORMAT, info.packageName, info.applicationInfo.icon));
                    loadIcon(newIconUri);
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        } else {
            // bean.icon must be non-null here, because Uri.parse throws on null.
            loadIcon(Uri.parse(bean.icon));
        }

    }

    private void loadIcon(Uri uri) {
        Picasso picasso = PicassoUtil.gen(getContext());
        // Cancels any load still aimed at this view so that an earlier, slower request cannot
        // replace the icon after the card is rebound to another bean.
        picasso.cancelRequest(this);
        picasso
                .load(uri)
                .placeholder(R.drawable.dummy_icon)
                .error(R.drawable.dummy_icon)
                .into(this);
    }

    private void updateDescription(AppItemBean bean) {
        // TopicUtil turns the raw download count and size into display text, which is then placed
        // in the download-count and size label formats.
        mHotTextView.setText(String.format("热度 %s次下载",TopicUtil.convertApkDownloadCount(bean.downloadCount)));
        mCountTextView.setText(String.format("大小 %s",TopicUtil.convertApkSize(bean.size)));
        // snapshotList must not be null. The second image is filled when there are at least
        // two snapshots; with fewer it gets an empty URI like a missing one.
        int size = bean.snapshotList.size();
        loadImg(Uri.parse(size >= 1 ? bean.snapshotList.get(0):""), mSnap_0_ImageView);
        loadImg(Uri.parse(size >= 2 ? bean.snapshotList.get(1):""), mSnap_1_ImageView);
        mDescTextView.setText(bean.desc);
        // String.valueOf makes a null desc_ext the text "null" instead of throwing; any HTML
        // markup in it is rendered by Html.fromHtml.
        mChangeTextView.setText(Html.fromHtml(String.valueOf(bean.desc_ext)));
    }

    private void updateAction(AppItemBean bean) {
        // For any other type string, the button keeps the tag and text from the previous bind.
        if (TextUtils.equals("app", bean.type) || TextUtils.equals("game", bean.type)) {
            updateActionAppGame(bean);
        } else if (TextUtils.equals("book", bean.type)) {
            updateActionBook(bean);
        }
    }

    /**
     * Picks the button label, the operation and its argument. If the package has a launcher
     * activity, the result is the open label with OP_OPEN and that activity's ComponentName.
     * Otherwise the DummyForSearchHelper tag decides: pending, running and paused give the
     * downloading label with OP_PAUSE and the package name, while not-downloaded gives
     * OP_DOWNLOAD. Any other tag keeps the download label but leaves OP_UN_KNOW, so a tap does
     * nothing.
     */
    private void updateActionAppGame(AppItemBean bean) {
        LogUtil.log("update action app");
        int stringResId = R.string.search_download_app;//default download
        ActionRunnable runnable;
        int op = ActionRunnable.OP_UN_KNOW;
        Object args = null;
        // Reset first so that a package uninstalled since the last bind no longer counts as
        // present.
        bean.isExist = false;
        PackageManager pm = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(bean.pkg);// set pkg
        // Restricting the MAIN/LAUNCHER query to bean.pkg makes a non-empty result mean that this
        // package has a launchable activity.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        if(resolveInfos != null && !resolveInfos.isEmpty()) {// if pkg exist
            stringResId = R.string.search_open_app;
            bean.isExist = true;
            // When the package has several launcher activities, only the first result returned is
            // used.
            ResolveInfo info = resolveInfos.get(0);
            LogUtil.log("app pkg exist >>>" + bean.pkg + "_____ResolveInfo >>>>>" + info);
            op = ActionRunnable.OP_OPEN;
            args = new ComponentName(bean.pkg,info.activityInfo.name);
        } else {//check dummy app
            int tag = DummyForSearchHelper.getInstance().getTag(bean.pkg);
            LogUtil.log("app pkg not exist check dummy app state >>>"+ bean.pkg +"____state__"+tag);
            // dummy app state tags: 1, 3, 4 in progress; 2 not yet downloaded
            switch (tag) {
                case DummyForSearchHelper.TAG_PENDING:
                case DummyForSearchHelper.TAG_RUNNING:
                case DummyForSearchHelper.TAG_PAUSED:
                    stringResId = R.string.search_downloading_app;
                    op = ActionRunnable.OP_PAUSE;
                    args = bean.pkg;
                    break;
                case DummyForSearchHelper.TAG_NOT_DOWNLOADED:
                    stringResId = R.string.search_download_app;
                    op = ActionRunnable.OP_DOWNLOAD;
                    args = bean.pkg;
                    break;
                default:
                    break;
            }
        }
        // The runnable keeps its own copies of op and args, so a tap always acts on the state
        // found at the last update.
        runnable = new ActionRunnable(getContext(),op,args,bean);
        // Replaces any earlier tag; onClick reads the action back from here.
        mActionButton.setTag(runnable);
        LogUtil.log("action runnable :" + mActionButton.getTag());
        mActionButton.setText(stringResId);
    }


    private void updateActionBook(AppItemBean bean) {
        LogUtil.log("updateActionBook");
        // Books are resolved by package exactly like apps and games.
        updateActionAppGame(bean);

    }

    @Override
    public void onClick(View v) {
        // Only the action button registers this listener, and only its id is acted on.
        if (R.id.action == v.getId()) {
            LogUtil.log("handle onclick " + v);
            Object obj = v.getTag();
            // A tag of any other kind is ignored.
            if (obj instanceof ActionRunnable) {
                LogUtil.log("tag was ActionRunnable >> run it");
                ActionRunnable runnable = (ActionRunnable) obj;
                runnable.run();
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Like the other two callbacks below, this routes its drawable into the icon view; the
        // placeholder and error drawables come from loadIcon.
        LogUtil.log("onPrepareLoad >> " + drawable);
        setIconName(drawable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        LogUtil.log("onBitmapLoaded >> " + from);
        // Wraps the bitmap with this view's resources so it is scaled for the screen density.
        setIconName(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        LogUtil.log("onBitmapFailed >> " + drawable);
        setIconName(drawable);

    }

    private void setIconName(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
    }

    /**
     * Holds one button operation and its argument. run() switches on op: OP_DOWNLOAD and OP_PAUSE
     * expect a package-name String, and OP_OPEN and OP_READ expect a ComponentName. OP_UN_KNOW and
     * any other value do nothing.
     */
    private static class ActionRunnable implements Runnable {
        static final int OP_UN_KNOW = -1;
        static final int OP_DOWNLOAD = 1;
        static final int OP_OPEN = 2;
        static final int OP_READ = 4;
        static final int OP_PAUSE = 5;

        Context context;
        int op;
        Object args;
        AppItemBean topicItemBean;

        ActionRunnable(Context context, int op, Object args,AppItemBean bean) {
            this.context = context;
            this.op = op;
            this.args = args;
            topicItemBean = bean;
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
            LogUtil.log("Action Run >>"+this);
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
                default:
                    break;
            }
        }

        /**
         * Before dispatching on type, calls Reaper.processReaper with a label of type, title and
         * package; for example, type "game", title "Foo" and package "a.b" give
         * "t__game__Foo__a.b".
         */
        private void actionDownload() {
            String topicType = topicItemBean.type;
            LogUtil.log("action download___"+topicType);
            Reaper.processReaper(context, "Find", "Find_Download_App_From_Topic", "t__" + topicType + "__" + topicItemBean.title + "__" + topicItemBean.pkg, -1);
            if (TextUtils.equals("app", topicType) ||
                    TextUtils.equals("game", topicType)) {
                downloadApp();
            } else if (TextUtils.equals("book", topicType)) {
                downloadBook();
            }
        }

        private void actionOpen() {
            String topicType = topicItemBean.type;
            LogUtil.log("action open___"+topicType);
            Reaper.processReaper(context, "Find", "Find_Download_App_From_Topic", "t__" + topicType + "__" + topicItemBean.title + "__" + topicItemBean.pkg, -1);
            if (TextUtils.equals("app", topicType) ||
                    TextUtils.equals("game", topicType)) {
                openApp();
            } else if (TextUtils.equals("book", topicType)) {
                readBook();
            }
        }

        private void actionPause() {
            String topicType = topicItemBean.type;
            LogUtil.log("action pause___"+topicType);
            if (TextUtils.equals("app", topicType) ||
                    TextUtils.equals("game", topicType)) {
                pauseApp();
            } else if (TextUtils.equals("book", topicType)) {
                pauseBook();
            }
        }

        private void downloadApp() {
            LogUtil.log("downloadApp___"+args);
            // Acts only when args is the package-name String; topicItemBean.title must be non-null
            // for toString.
            if (args instanceof String) {
                String argsString = (String) args;
                DummyForSearchHelper.getInstance().addshortcut(argsString, topicItemBean.title.toString());
            }
        }

        private void downloadBook() {
            LogUtil.log("downloadBook___"+args);
            downloadApp();
        }

        private void openApp() {
            LogUtil.log("openApp___" + args);
            // Other argument types are ignored, so an open request without a resolved component
            // does nothing.
            if (args instanceof ComponentName) {
                safeStartActivity((ComponentName) args);
            }
        }

        private void readBook() {
            LogUtil.log("readBook___"+args);
            openApp();
        }

        private void pauseApp() {
            LogUtil.log("pauseApp___"+args);
        }

        private void pauseBook() {
            LogUtil.log("pauseBook___"+args);
            pauseApp();
        }

        /**
         * Intent.makeMainActivity builds a MAIN/LAUNCHER intent for the component. NEW_TASK is
         * needed when context is not an Activity. A missing activity or a SecurityException is
         * shown as a short toast instead of crashing.
         */
        private void safeStartActivity(ComponentName cn) {
            try {
                Intent intent = Intent.makeMainActivity(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }

    }



}
