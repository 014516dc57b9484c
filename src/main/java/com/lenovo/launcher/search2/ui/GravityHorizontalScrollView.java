/*
 * Pans the background image horizontally as the device tilts. start computes the pan limit from
 * the content width and registers an accelerometer listener, which stores the latest x reading in
 * an AtomicInteger. A low-priority Scroller thread samples that reading every 200 ms and posts
 * scroll or cancel requests to the UI thread. Those requests run ValueAnimators that scroll the
 * inner image toward +mMaxScrollX or -mMaxScrollX, with mScrollLock guarding the shared animator.
 * stop, also called on detach, interrupts the thread and unregisters the listener.
 */
package com.lenovo.launcher.search2.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.lenovo.launcher.search2.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class GravityHorizontalScrollView extends BackgroundImageView {

    private static final int SCROLL_MARGIN = 5;

    private ValueAnimator mScrollAnim;
    /**
     * The gradient that started the running animation; a new request replaces that animation only
     * when its tilt is steeper in the same direction or points the other way.
     */
    private int mAnimGradient;
    /**
     * Written on the sensor callback and read on the Scroller thread, hence atomic; the value
     * stays within -10..10.
     */
    private AtomicInteger mGradient = new AtomicInteger(0);
    private int mMaxScrollX;
    private int mContentWidth;
    private Scroller mScroller;
    private final Object mScrollLock = new byte[0];

    public GravityHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollWidth(int width) {
        mContentWidth = width;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void start() {
        if (mScroller == null) {
            mScroller = new Scroller();
            mScroller.start();
        }
        // Half the content width minus half the screen width minus the margin is how far the image
        // may move each way; content of 2160 on a 1080 px screen gives 1080 - 540 - 5 = 535.
        mMaxScrollX = mContentWidth / 2 - (getContext().getResources().getDisplayMetrics().widthPixels / 2) - SCROLL_MARGIN;
        LogUtil.d(getClass(), "MaxScrollx: " + mMaxScrollX + " ContentWidth: " + mContentWidth);
        registerAccelerometerListener();
    }

    public void stop() {
        if (mScroller != null) {
            // SystemClock.sleep does not throw on interrupt but keeps the interrupted flag, so the
            // thread sees the flag after its current 200 ms sleep and exits.
            mScroller.interrupt();
            mScroller = null;
        }
        unregisterAccelerometerListener();
    }

    private void scrollContentToLeft(final int gradient) {
        synchronized (mScrollLock) {
            // A running animation is kept unless this tilt is steeper; a rightward run started
            // with a negative gradient is always below a positive one, so a change of direction
            // cancels it too.
            if (mScrollAnim != null && gradient > mAnimGradient) {
                mScrollAnim.cancel();
                mScrollAnim = null;
            }
            if (mScrollAnim == null) {
                if (getImage().getScrollX() < mMaxScrollX) {
                    mAnimGradient = gradient;
                    int distance = mMaxScrollX - getImage().getScrollX();
                    // Milliseconds per pixel shrink as the tilt grows: gradient 3 over 200 px
                    // takes (11 - 3) * 200 = 1600 ms, while gradient 10 takes 200 ms.
                    int time = (11 - gradient) * distance;
                    mScrollAnim = ObjectAnimator.ofInt(getImage().getScrollX(), mMaxScrollX).setDuration(time);
                    mScrollAnim.setInterpolator(new DecelerateInterpolator(0.5f));
                    mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer newValue = (Integer) animation.getAnimatedValue();
                            getImage().scrollTo(newValue, 0);
                        }
                    });

                    mScrollAnim.start();
                }
            }
        }
    }

    private void scrollContentToRight(final int gradient) {
        synchronized (mScrollLock) {
            // Mirror of the left case: a more negative value is steeper, and any running leftward
            // animation has a positive gradient, so it is replaced.
            if (mScrollAnim != null && gradient < mAnimGradient) {
                mScrollAnim.cancel();
                mScrollAnim = null;
            }
            if (mScrollAnim == null) {
                if (getImage().getScrollX() > -mMaxScrollX) {
                    mAnimGradient = gradient;
                    int distance = getImage().getScrollX() - (-mMaxScrollX);
                    // Math.abs keeps the same timing rule, so gradient -3 over 200 px also takes
                    // 1600 ms.
                    int time = (11 - Math.abs(gradient)) * distance;
                    mScrollAnim = ObjectAnimator.ofInt(getImage().getScrollX(), -mMaxScrollX).setDuration(time);
                    mScrollAnim.setInterpolator(new DecelerateInterpolator(0.5f));
                    mScrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer newValue = (Integer) animation.getAnimatedValue();
                            getImage().scrollTo(newValue, 0);
                        }
                    });

                    mScrollAnim.start();
                }
            }
        }
    }

    private void cancelContentScroll() {
        synchronized (mScrollLock) {
            if (mScrollAnim != null) {
                mScrollAnim.cancel();
                mScrollAnim = null;
            }
        }
    }

    private boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private SensorEventListener mAccelerometerListener;

    private void registerAccelerometerListener() {
        mAccelerometerListener = new AccelerometerListener();
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(mAccelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterAccelerometerListener() {
        if (mAccelerometerListener != null) {
            // Failures while unregistering are swallowed, so stop still returns normally.
            try {
                SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
                sensorManager.unregisterListener(mAccelerometerListener);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private class AccelerometerListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Uses the x-axis acceleration truncated to an int; readings beyond ±10 are dropped,
            // and the previous value stays.
            int gradient = (int) event.values[SensorManager.DATA_X];
            if (gradient > 10 || gradient < -10) {
                //The value is illegal
                return;
            }
            mGradient.set(gradient);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private class Scroller extends Thread {

        public Scroller() {
            // Minimum priority keeps the polling loop from competing with other threads.
            setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            int gradientZeroCount = 0;
            while (true) {
                SystemClock.sleep(200);
                if (isInterrupted()) {
                    break;
                }
                // Nothing is posted while the view is not VISIBLE, but the loop keeps polling.
                if (!isVisible()) {
                    continue;
                }
                final int gradient = mGradient.get();
                // A pan range of 9 px or less is treated as nothing to scroll.
                if (mMaxScrollX > 9) {
                    if (gradient > 0) {
                        gradientZeroCount = 0;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                scrollContentToLeft(gradient);
                            }
                        });

                    } else if (gradient < 0) {
                        gradientZeroCount = 0;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                scrollContentToRight(gradient);
                            }
                        });

                    } else {
                        gradientZeroCount++;
                        // Three flat samples in a row, about 600 ms, are needed before a running
                        // pan is cancelled, so a brief pass through zero does not stop it.
                        if (gradientZeroCount >= 3) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelContentScroll();
                                }
                            });
                            gradientZeroCount = 0;
                        }
                    }
                }
            }
        }
    }
}
