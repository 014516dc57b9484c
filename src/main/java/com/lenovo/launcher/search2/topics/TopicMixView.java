/*
 * Renders a topic card made of an optional remote image and a scrollable description, on top of
 * the card behaviour inherited from BaseCardView. initializeView inflates the layout and sizes the
 * image's loading frame. Each bind through __updateTopicView stores the MixItemBean and refreshes
 * both views. The share hooks animate the inherited like view: onPreShare slides it to the share
 * view's x and only then runs the base pre-share step and a scale, while onPostShare runs the base
 * step first and undoes the scale before sliding back.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.MixItemBean;
import com.lenovo.launcher.search2.ui.MixImageView;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

public class TopicMixView extends BaseCardView {

    private MixItemBean mTopicItemBean;
    private MixImageView mixImageView;
    private TextView mDescTextView;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public TopicMixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicMixView(Context context) {
        this(context, null);
    }

    public TopicMixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.search_topic_item_mix_view, this);

        mixImageView = (MixImageView)findViewById(R.id.img);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        // The loading frame fills the width and is as tall as the whole screen, using the height
        // read from the default display just above.
        FrameLayout.LayoutParams loadingIVLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight);
        mixImageView.getLoadingFrame().setLayoutParams(loadingIVLayoutParams);

        mDescTextView = (TextView) findViewById(R.id.desc);
        // Lets a description that is taller than the view be scrolled inside the text view instead
        // of being cut off.
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int position, FindItemBeanWrapper topicItemBean) {
        // The cast throws ClassCastException for any other bean type, so this card must only be
        // bound with MixItemBean items.
        updateFromTopicBean((MixItemBean) topicItemBean);
    }

    private void updateFromTopicBean(MixItemBean topicItemBean) {
        mTopicItemBean = topicItemBean;
        LogUtil.log(topicItemBean);

        // A null or empty url hides the image entirely; otherwise Picasso fetches it
        // asynchronously into the view.
        if (!TextUtils.isEmpty(topicItemBean.url)) {
            mixImageView.setVisibility(VISIBLE);
            PicassoUtil.gen(getContext()).load(Uri.parse(topicItemBean.url)).into(mixImageView);
        } else {
            mixImageView.setVisibility(GONE);
        }
        // An empty description clears the text view.
        if (!TextUtils.isEmpty(topicItemBean.desc)) {
            mDescTextView.setText(TopicUtil.convertChineseTextPunctuation(String.valueOf(topicItemBean.desc)));
        } else {
            mDescTextView.setText("");
        }
    }

    /**
     * Moves the like view onto the share view, then scales it.
     **/
    @Override
    public void onPreShare() {
        // Both x positions are read before anything moves, so the offset is the resting gap; for
        // example, share at 600 and like at 480 slide the like view 120 px.
        float shareLeft = mShareView.getX();
        float likeLeft = mLikeView.getX();
        animateLeftOrRight(mLikeView, shareLeft - likeLeft, true)
                .withEndAction(

                        new Runnable() {
                            @Override
                            public void run() {
                                TopicMixView.super.onPreShare();
                                animateScale(mLikeView, true);
                            }
                        }
                );
    }

    /**
     * Scales the like view back, then moves it to its original position.
     **/
    @Override
    public void onPostShare() {
        super.onPostShare();

        animateScale(mLikeView, false)
                .withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        // An offset of 0 with false reverses the slide made in onPreShare, and it
                        // runs only after the scale-down finishes.
                        animateLeftOrRight(mLikeView, 0, false);
                    }
                }
        );
    }

}
