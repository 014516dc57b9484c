package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;

/**
 * A ripple for WaterCircleTextView: a filled circle that spreads from a centre point until it
 * covers the whole view (reveal mode), or shrinks back to the point (hide mode). The view calls
 * draw(Canvas) before drawing its text.
 */
public class WaterCircle {
    static final String TAG = "WaterCircle";

    private static final int DURATION = 400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    private WaterCircleTextView mView;
    private ValueAnimator mAnimator;

    private int mCenterX;
    private int mCenterY;
    private boolean mCenterSet = false;
    /** The radius that covers the whole view from the centre. */
    private float mMaxRadius;
    /** 0 = the circle is a point, 1 = it covers the view. */
    private float mProgress = 0f;
    /** True: start() spreads the circle; false: start() shrinks it. */
    private boolean mRevealMode = true;

    public WaterCircle(Context context) {
        mColor = context.getResources().getColor(R.color.water_circle_color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
    }

    /** Takes the view's size; the centre defaults to the middle of the view. */
    public void initParameters(WaterCircleTextView view) {
        mView = view;
        if (!mCenterSet) {
            mCenterX = view.getWidth() / 2;
            mCenterY = view.getHeight() / 2;
        }
        updateMaxRadius();
    }

    public void setCircleCenter(int x, int y) {
        mCenterX = x;
        mCenterY = y;
        mCenterSet = true;
        updateMaxRadius();
    }

    /** The distance from the centre to the farthest corner of the view. */
    private void updateMaxRadius() {
        if (mView == null) {
            mMaxRadius = 0;
            return;
        }
        int w = mView.getWidth();
        int h = mView.getHeight();
        float dx = Math.max(mCenterX, w - mCenterX);
        float dy = Math.max(mCenterY, h - mCenterY);
        mMaxRadius = (float) Math.hypot(dx, dy);
    }

    /** Switches between spreading and shrinking for the next start(). */
    public void changeMode() {
        mRevealMode = !mRevealMode;
    }

    public void start() {
        stopAnimator();
        final float from = mRevealMode ? 0f : 1f;
        final float to = mRevealMode ? 1f : 0f;
        mProgress = from;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                if (mView != null) {
                    mView.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    /** Stops the ripple and clears it. */
    public void stop() {
        stopAnimator();
        mProgress = 0f;
        if (mView != null) {
            mView.invalidate();
        }
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void draw(Canvas canvas) {
        if (mProgress <= 0f || mMaxRadius <= 0f) {
            return;
        }
        float radius = mMaxRadius * mProgress;
        mPaint.setColor(mColor);
        canvas.drawCircle(mCenterX + (mView != null ? mView.getScrollX() : 0),
                mCenterY + (mView != null ? mView.getScrollY() : 0), radius, mPaint);
    }
}
