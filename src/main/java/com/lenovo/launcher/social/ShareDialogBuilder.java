/*
 * Builds an AlertDialog whose content is a RecentAppView of share tiles: one per installed social
 * app, plus a final "more" tile. Tile taps are routed to Share. The constructor checks for
 * installed clients with hasClient while getShareItems fills the item list. bindData then turns
 * each item into a tile tagged with its string resource id. After create(), the caller must pass
 * the dialog back through setDialog, because onClick dismisses it before handing the Launcher to
 * Share and acting on the tile's tag.
 */
package com.lenovo.launcher.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.view.RecentAppView;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogBuilder extends AlertDialog.Builder implements View.OnClickListener {
    private List<ShareItem> items = new ArrayList<ShareItem>();
    private Context mContext;
    private RecentAppView chooseShareView;
    private AlertDialog dialog;

    public ShareDialogBuilder(Context context) {
        this(context, R.style.Theme_LeLauncher_Dialog_Shortcut);
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public ShareDialogBuilder(Context context, int theme) {
        this(context, theme, null);
    }

    /**
     * The context must be stored before the view and items are built. The view is set as dialog
     * content only after every tile has been added. The size check always passes, because
     * getShareItems always adds the "more" entry.
     */
    public ShareDialogBuilder(Context context, int theme, String categoryName) {
        super(context, theme);
        mContext = context;
        chooseShareView = new RecentAppView(mContext);
        chooseShareView.setPadding(20, 25, 20, 0);
        chooseShareView.initData(3, 2);
        getShareItems();
        if(items != null && items.size() >0) {
            bindData();
        }
        setView(chooseShareView);
    }

    /**
     * Inflates one tile per item, in list order, with the item's icon and label. The label size
     * follows SettingsValue's icon text size. The tag holds the label's string resource id, which
     * onClick reads back.
     */
    public void bindData() {
        for (int i = 0; i < items.size(); i++) {
            View view2 = View.inflate(mContext, R.layout.app_to_category, null);
            TextView tv = (TextView) view2.findViewById(R.id.category_label);
            ImageView iv = (ImageView) view2.findViewById(R.id.category_icon);
            iv.setImageDrawable(items.get(i).icon);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tv.setText(items.get(i).label);
            int textSize = Integer.valueOf(SettingsValue.getIconTextSizeValue(mContext))
                    .intValue();
            tv.setTextSize(textSize);
            tv.setTextColor(mContext.getResources().getColor(R.color.about_single_line));
            view2.setTag(items.get(i).tag);
            view2.setOnClickListener(this);
            chooseShareView.addView(view2);
        }

    }

    /**
     * Appends entries in a fixed order: Weibo, then WeChat chat and timeline, then QQ and Qzone.
     * Each group appears only if hasClient finds its app, and the "more" entry is always added
     * last. With none of these apps installed, the list holds only "more". Each call appends to
     * the same list without clearing it, so a second call adds duplicate tiles.
     */
    public List<ShareItem> getShareItems() {
        ShareItem item;
        if (hasClient("com.sina.weibo")) {
            item = new ShareItem(mContext.getResources().getString(R.string.about_share_weibo), mContext.getResources().getDrawable(R.drawable.logo_sinaweibo), R.string.about_share_weibo);
            items.add(item);
        }

        if (hasClient("com.tencent.mm")) {
            item = new ShareItem(mContext.getResources().getString(R.string.about_share_weixin), mContext.getResources().getDrawable(R.drawable.logo_wechat), R.string.about_share_weixin);
            items.add(item);
            item = new ShareItem(mContext.getResources().getString(R.string.about_share_wxmoment), mContext.getResources().getDrawable(R.drawable.logo_wechatmoments), R.string.about_share_wxmoment);
            items.add(item);
        }

        if (hasClient("com.tencent.mobileqq")) {
            item = new ShareItem(mContext.getResources().getString(R.string.about_share_qq), mContext.getResources().getDrawable(R.drawable.logo_qq), R.string.about_share_qq);
            items.add(item);
            item = new ShareItem(mContext.getResources().getString(R.string.about_share_qqZone), mContext.getResources().getDrawable(R.drawable.logo_qzone), R.string.about_share_qqZone);
            items.add(item);
        }
        item = new ShareItem(mContext.getResources().getString(R.string.about_share_more), mContext.getResources().getDrawable(R.drawable.logo_more), R.string.about_share_more);
        items.add(item);

        return items;
    }

    /**
     * An app counts as installed when its package has a launcher-category activity whose
     * application package equals packageName exactly. A null or empty query result, or no matching
     * entry, gives false.
     */
    public boolean hasClient(String packageName) {
        ResolveInfo resolveInfo = null;
        PackageManager packageManager;
        packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = null;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo tempInfo : resolveInfoList) {
                if (tempInfo != null && tempInfo.activityInfo != null) {
                    if (tempInfo.activityInfo.applicationInfo != null
                            && packageName.equals(tempInfo.activityInfo.applicationInfo.packageName)) {
                        resolveInfo = tempInfo;
                        break;
                    }
                }
            }
        }
        return (resolveInfo != null);
    }

    public Launcher getLauncher() {
        return LauncherAppState.getInstance().getModel().getLauncherInstance();
    }

    /**
     * One tile's data. tag is the label's string resource id and also serves as the action key in
     * onClick.
     */
    public class ShareItem {
        public String label;
        public Drawable icon;
        public int tag;

        ShareItem(String label1, Drawable drawable, int tag1) {
            label = label1;
            icon = drawable;
            tag = tag1;
        }
    }

    /**
     * Needs setDialog to have been called, since its first step dismisses the stored dialog. It
     * then gives Share the Launcher from the app state, so share intents start from the Launcher.
     * A tag that matches no case does nothing beyond the dismiss.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Share.getInstance().initShare(getLauncher());
        // The tag was stored as a boxed int, so toString followed by parseInt recovers the same
        // resource id.
        switch (Integer.parseInt(v.getTag().toString())) {
            case R.string.about_share_weibo :
                Share.getInstance().sinaSystemShare();
                break;
            case R.string.about_share_weixin :
                Share.getInstance().wxShare(0);
                break;
            case R.string.about_share_wxmoment :
                Share.getInstance().wxShare(1);
                break;
            case R.string.about_share_qq :
                Share.getInstance().qqshare();
                break;
            case R.string.about_share_qqZone :
                Share.getInstance().qqZoneShare();
                break;
            case R.string.about_share_more :
                Share.getInstance().systemShare();
                break;
        }

    }

}
