/*
 * Shows a wallpaper card: the wallpaper image inside a tilt-scrolled GravityHorizontalScrollView,
 * a description, and Preview and Use actions. Each bind stores the Wallpaper bean, which later
 * feeds both actions, and starts a Picasso load whose bitmap reaches the scroll view through the
 * PictureLoader target. When the card becomes the primary page, the description slides in and tilt
 * scrolling starts; beforeRunAction fades the description out and stops scrolling. The share hooks
 * slide the like, share and preview views onto the Use action and then scale the actions;
 * onPostShare reverses those steps in the opposite order.
 */
package com.lenovo.launcher.search2.topics;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.SearchWallpaperPreviewActivity;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.GravityHorizontalScrollView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TopicPicView extends BaseCardView implements View.OnClickListener {

    private WallpaperContainer.Wallpaper mWallpaperBean;

    private GravityHorizontalScrollView mLoadingIV;
    private TextView mDesc;
    private View mDescBackgroundView;
    private TextView mActionPreview;
    private TextView mActionUse;

    /**
     * Kept in a field for the life of the view, because Picasso holds a Target only weakly and a
     * local target could be collected before the bitmap arrives.
     */
    private PictureLoader mLoader = new PictureLoader();
    private Toast mToast;

    public TopicPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicPicView(Context context) {
        this(context, null);
    }

    public TopicPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.search_topic_item_pic_view, this);

        mLoadingIV = (GravityHorizontalScrollView) findViewById(R.id.img);
        // The content width is the wallpaper width that WallpaperManager asks for, and it sets how
        // far the image can pan when the device is tilted.
        mLoadingIV.setScrollWidth(WallpaperManager.getInstance(getContext()).getDesiredMinimumWidth());
        mDesc = (TextView) findViewById(R.id.desc);
        mDescBackgroundView = findViewById(R.id.desc_background);
        mActionPreview = (TextView) findViewById(R.id.action_preview);
        mActionUse = (TextView) findViewById(R.id.action_use);

        mActionPreview.setOnClickListener(this);
        mActionUse.setOnClickListener(this);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int position, FindItemBeanWrapper topicItemBean) {
        updateFromTopicBean((WallpaperContainer.Wallpaper) topicItemBean);
    }

    private void updateFromTopicBean(WallpaperContainer.Wallpaper topicItemBean) {
        mWallpaperBean = topicItemBean;
        // The bitmap arrives asynchronously in mLoader, which puts it into the scroll view's inner
        // image.
        PicassoUtil.gen(getContext()).load(mWallpaperBean.url).into(mLoader);
        mDesc.setText(topicItemBean.desc == null ? ""
                : TopicUtil.convertChineseTextPunctuation(String.valueOf(topicItemBean.desc)));

        // With no description, the background drawable behind it is removed, so no empty backdrop
        // is shown.
        if (TextUtils.isEmpty(topicItemBean.desc)) {
            mDescBackgroundView.setBackgroundDrawable(null);
        }
    }

    @Override
    public void beforeRunAction() {
        super.beforeRunAction();
        // The fade runs only when there is text, matching runActionInPrimaryPage, which slides the
        // text back in only in the same case.
        if (!TextUtils.isEmpty(mDesc.getText())) {
            mDesc.animate().alpha(0).setDuration(400).start();
        }

        // Stops the scroller thread and the accelerometer listener while the card is not the
        // primary page.
        mLoadingIV.stop();
    }

    @Override
    public void runActionInPrimaryPage() {
        super.runActionInPrimaryPage();
        if (!TextUtils.isEmpty(mDesc.getText())) {
            descFadeInLeft();
        }
        mLoadingIV.start();
    }

    private void descFadeInLeft() {
        ObjectAnimator descXY = ObjectAnimator.ofPropertyValuesHolder(
                mDesc,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -mDesc.getWidth() / 4, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        descXY.setDuration(500);
        descXY.setInterpolator(new AccelerateDecelerateInterpolator());
        descXY.start();
    }

    @Override
    public void onPreShare() {
        // All three moving views head to mActionUse's x; positions are read before anything moves,
        // so each offset is measured from its resting place.
        float shareLeft = mActionUse.getX();
        float likeLeft = mLikeView.getX();
        float hideLeft = mShareView.getX();
        float previewLeft = mActionPreview.getX();
        animateLeftOrRight(mLikeView, shareLeft - likeLeft, true);
        animateLeftOrRight(mShareView, shareLeft - hideLeft, true);
        // The scaling and the base pre-share step wait only for the end of the preview slide.
        animateLeftOrRight(mActionPreview, shareLeft - previewLeft, true)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                animateScale(mActionUse, true);
                                animateScale(mActionPreview, true);
                                TopicPicView.super.onPreShare();
                            }
                        }
                );
    }

    @Override
    public void onPostShare() {
        super.onPostShare();
        animateScale(mActionPreview, false);
        animateScale(mActionUse, false)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The slides back start after the Use scale-down finishes; the
                                // preview's scale-down runs alongside it and is not waited on.
                                animateLeftOrRight(mLikeView, 0, false);
                                animateLeftOrRight(mShareView, 0, false);
                                animateLeftOrRight(mActionPreview, 0, false);
                            }
                        }
                );
    }


    @Override
    public void onClick(View v) {
        if (v == mActionPreview) {
            Intent intent = new Intent();
            intent.setClass(getContext().getApplicationContext(), SearchWallpaperPreviewActivity.class);
            // Needed because the activity is started through the view's context, which need not be
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("wallpaper", mWallpaperBean);
            getContext().startActivity(intent);
        } else if (v == mActionUse) {
            showToast(R.string.search_wallpaper_apply);
            WallpaperSetter.set(getContext(), mWallpaperBean, false, new WallpaperSetter.OnWallpaperSetterListener() {

                @Override
                public void onSuccess() {
                    showToast(R.string.search_wallpaper_apply_suc);
                }

                @Override
                public void onFail() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    // A network that is connected or still connecting means the set itself failed;
                    // with no active network, the failure is reported as a network error.
                    if (null != netInfo && netInfo.isConnectedOrConnecting()) {
                        showToast(R.string.search_wallpaper_apply_fai);
                    } else {
                        showToast(R.string.network_error);
                    }
                }
            });
            showToast(R.string.search_wallpaper_apply);
        }
    }

    private void showToast(int msgId) {
        // Cancelling first makes a new message replace the old one instead of queuing behind it.
        if(mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT);
        mToast.show();
    }
    class PictureLoader implements Target {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Bitmaps go to the scroll view's inner image; the placeholder and error callbacks
            // leave the current image as it is.
            mLoadingIV.getImage().setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    }
}
