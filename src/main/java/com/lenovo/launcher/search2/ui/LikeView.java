/*
 * A like toggle whose tap plays a burst on a shadow copy of the icon and then reports the new
 * state. likeTopicItem flips the selected state when the animation starts, so the icon changes at
 * once. When the animation ends, it posts a like or an unlike through LikeUtil with this view as
 * the callback. onLikeChanged feeds the reply back into updateLikeState, which sets the selection
 * and clears the text.
 */
package com.lenovo.launcher.search2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.topics.ILike;
import com.lenovo.launcher.search2.util.LikeUtil;

public class LikeView extends RelativeLayout implements ILike{

    private static final int DURATION = 500;
    private TextView mLikeViewAni;
    private TextView mLikeView;
    private String mLikeName;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the shadow, which grows to 2.2 times its size, draw beyond its own bounds.
        setClipChildren(false);
        inflate(context, R.layout.search_topic_widget_like_view, this);
        mLikeView = (TextView) findViewById(R.id.find_like_view);
        mLikeViewAni = (TextView) findViewById(R.id.find_like_view_shadow);

        mLikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                likeTopicItem();
            }
        });
    }


    protected void likeTopicItem() {
        ObjectAnimator likeViewAniXY = ObjectAnimator.ofPropertyValuesHolder(
                mLikeViewAni,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 2.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 2.2f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        likeViewAniXY.setDuration(DURATION);
        likeViewAniXY.setEvaluator(TAKING_OFF_EVALUATOR);
        likeViewAniXY.setInterpolator(new AccelerateDecelerateInterpolator());

        likeViewAniXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The arguments mark this as a local update rather than a server one, though
                // updateLikeState ignores every argument except like.
                updateLikeState(false, false, !mLikeView.isSelected(), -1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = getContext();
                // The selection set at animation start picks the request, so a tap on an already
                // liked icon ends in postUnlikeChanged.
                if (mLikeView.isSelected()) {
                    LikeUtil.postLike(context, getLikeName(), LikeView.this);
                } else {
                    LikeUtil.postUnlikeChanged(context, getLikeName(), LikeView.this);
                }
            }
        });
        likeViewAniXY.start();
    }

    public void updateLikeState(boolean updateByServer, boolean serverResultValid, boolean like, int likeCnt) {
        // Only the selection changes; the server flags and the count are not used, and the text is
        // always cleared.
        TextView likeView = mLikeView;
        likeView.setText(null);
        likeView.setSelected(like);
    }

    public void openLike() {
        setVisibility(VISIBLE);
    }

    public void closeLike() {
        setVisibility(GONE);
    }

    public void setLikeName(String likeName) {
        mLikeName = likeName;
    }

    @Override
    public String getLikeName() {
        return mLikeName;
    }

    @Override
    public boolean isLikeEnable() {
        // Always true, so this view never reports the like action as disabled.
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLikeChanged(boolean success, boolean isLike, int cnt) {
        updateLikeState(success, true, isLike, cnt);
    }

    @Override
    public void onFailure() {
    }

    private static final TypeEvaluator<Number> TAKING_OFF_EVALUATOR = new TypeEvaluator<Number>() {
        /**
         * Quadratic ease-out from start to end.
         */
        @Override
        public Number evaluate(float time, Number startValue, Number endValue) {
            // Multiplying by DURATION here and dividing by it below leaves the fraction unchanged.
            time = time * DURATION;
            float start = startValue.floatValue();
            float end = endValue.floatValue() - startValue.floatValue();
            time = time / DURATION;
            // Equals start + delta * (2t - t²), where t has already passed through the
            // interpolator; at t = 0.5, scale 1 → 2.2 gives 1.9 and alpha 1 → 0 gives 0.25.
            return -end * time * (time - 2) + start;
        }

    };

}
