/*
 * Shows a wallpaper image card and lets the user apply the picture as the wallpaper. Binding loads
 * the bean's URL with Picasso into mLoader, which puts the bitmap into the horizontal scroll view.
 * The use button reports the tap, builds a WallpaperContainer.Wallpaper and passes it to
 * WallpaperSetter, showing toasts for progress and the result. The share hooks animate the like
 * and share views onto the use button's position and back. Auto-scrolling starts in
 * runActionInPrimaryPage and stops in beforeRunAction.
 */
package com.lenovo.launcher.search2.topics;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.BeautyItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.GravityHorizontalScrollView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TopicBeautyView extends BaseCardView implements View.OnClickListener {
    private BeautyItemBean mBeautyItemBean;
    private TextView mActionUse;

    public TopicBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public TopicBeautyView(Context context) {
        this(context, null);
    }

    public TopicBeautyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private GravityHorizontalScrollView mLoadingIV;

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_buty_view, this);
        mLoadingIV = (GravityHorizontalScrollView) findViewById(R.id.image);
        mActionUse = (TextView) findViewById(R.id.action_use);
        mActionUse.setOnClickListener(this);
        // Sets the scroll width to the wallpaper manager's desired minimum width, so the preview
        // scrolls over the width the wallpaper will span.
        mLoadingIV.setScrollWidth(WallpaperManager.getInstance(getContext()).getDesiredMinimumWidth());
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        // The wrapper must be a BeautyItemBean, or this cast throws.
        updateFromTopicBean((BeautyItemBean) itemBeanWrapper);
    }

    private void updateFromTopicBean(BeautyItemBean bean) {
        mBeautyItemBean = bean;
        // Picasso holds Target objects only weakly, so the load goes into a field-held loader
        // rather than a new anonymous one that could be collected before the bitmap arrives.
        PicassoUtil
                .gen(getContext())
                .load(mBeautyItemBean.url)
                .into(mLoader);
    }

    /**
     * Only a successful load changes the image; the placeholder and failure callbacks leave the
     * previous bitmap in place.
     */
    class PictureLoader implements Target {
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mLoadingIV.getImage().setImageBitmap(bitmap);
        }

        public void onBitmapFailed(Drawable errorDrawable) {
        }
    }

    private PictureLoader mLoader = new PictureLoader();

    @Override
    public void onPreShare() {
        // The offsets are measured before anything moves, so both the like view and the share view
        // slide exactly onto the use button's x position.
        float actionX = mActionUse.getX();
        float likeX = mLikeView.getX();
        float shareX = mShareView.getX();

        animateLeftOrRight(mLikeView, actionX - likeX, true);
        // super.onPreShare runs only after the share view finishes moving and the use button
        // starts shrinking.
        animateLeftOrRight(mShareView, actionX - shareX, true)
        .withEndAction(new Runnable() {
            @Override
            public void run() {
                animateScale(mActionUse, true);
                TopicBeautyView.super.onPreShare();
            }
        });
    }

    @Override
    public void onPostShare() {
        // Reverses onPreShare: the use button grows back first, and only then do the like and
        // share views return to offset 0.
        super.onPostShare();
        animateScale(mActionUse,false).withEndAction(new Runnable() {
            @Override
            public void run() {
                animateLeftOrRight(mLikeView, 0, false);
                animateLeftOrRight(mShareView, 0, false);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == mActionUse) {
            // For example, title "Sea" and category "Nature" give "t:Sea, c:Nature".
            String state = String.format("t:%s, c:%s", mBeautyItemBean.title, mBeautyItemBean.category);
            Reaper.processReaper(getContext(), "Find", "Find_Buty_Download", state, -1);

            // title and desc must be non-null, since toString is called on both.
            WallpaperContainer.Wallpaper wallpaper = new WallpaperContainer.Wallpaper(mBeautyItemBean.title.toString(),
                    mBeautyItemBean.desc.toString(), mBeautyItemBean.url, "");
            wallpaper.showPreviewIcon = mBeautyItemBean.showPreviewIcon;
            WallpaperSetter.set(getContext(), wallpaper, false, new WallpaperSetter.OnWallpaperSetterListener() {
                @Override
                public void onSuccess() {
                    showToast(R.string.search_wallpaper_apply_suc);
                }

                @Override
                public void onFail() {
                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                    // A failure while a network is connected or connecting is reported as an apply
                    // failure; with no active network it is reported as a network error.
                    if (networkinfo != null && networkinfo.isConnectedOrConnecting())
                        showToast(R.string.search_wallpaper_apply_fai);
                    else {
                        showToast(R.string.network_error);
                    }
                }
            });
            // Shown right after the call is made; because showToast cancels the toast on screen, a
            // later result toast replaces this one.
            showToast(R.string.search_wallpaper_apply);
        }
    }

    private Toast mToast;

    /**
     * Keeps at most one toast on screen by cancelling the previous one before showing the next.
     */
    private void showToast(int res) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, res, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void runActionInPrimaryPage() {
        super.runActionInPrimaryPage();
        mLoadingIV.start();
    }

    @Override
    public void beforeRunAction() {
        super.beforeRunAction();
        mLoadingIV.stop();
    }
}
