/*
 * Renders the floating image of an item being dragged in the launcher and moves it with the finger
 * inside the drag layer. One constructor keeps the whole bitmap and the other crops a region into
 * a new bitmap; measuring, drawing and layout prefer the uncropped bitmap while it exists and is
 * not recycled, and otherwise use the cropped one. Callers show the view with show or showAt, then
 * call move on each touch event, and remove and free it at the end. On show, a short animation
 * drifts the image by a fixed offset and changes its scale, and move adds that drift to every
 * position it sets.
 */
package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Various methods for managing the visual feedback during a drag, involving
 * somewhat sophisticated animations.
 */
public class DragView extends View {
    /**
     * Alpha the pickup animation blends toward; the animation only changes alpha when this differs
     * from 1.
     */
    private static float sDragAlpha = 1f;
    
    private Launcher mLauncher;
    private Bitmap mTextBitmap;
    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Drift accumulated in whole pixels by the pickup animation; move adds it to the touch
     * position and resetLayoutParams sets it back to zero.
     */
    private float mOffsetX = 0.0f;
    private float mOffsetY = 0.0f;
    /**
     * Scale the view starts at when the drag begins; updateInitialScaleToCurrentScale can replace
     * it with the current scale.
     */
    private float mInitialScale = 1f;
    
    private Rect mDragRegion = null;
    private DragLayer mDragLayer = null;
    /**
     * Set by the first onDraw so callers can tell through hasDrawn whether the view has been drawn
     * yet.
     */
    private boolean mHasDrawn = false;
    /**
     * Cross-fade position from 0 to 1, driven by crossFade; at 0 only the main bitmap is drawn.
     */
    private float mCrossFadeProgress = 0f;

    // This point corresponds to the point on the dragged object
    // that was originally grabbed. It is the point to which the dragged
    // object is tethered while it is being dragged.
    private int mRegistrationX;
    private int mRegistrationY;

    // Uncropped bitmap passed to the first constructor; preferred over mBitmap when not recycled
    private Bitmap mCacheBitmap;
    
    /**
     * Second image blended over the main one during crossFade, stretched to the cropped bitmap's
     * size.
     */
    private Bitmap mCrossFadeBitmap;
    private Point mDragVisualizeOffset = null;
    /**
     * Pickup animation built in the constructor, started by show, and stopped by cancelAnimation
     * or when the view leaves its parent.
     */
    ValueAnimator mAnim;

    /**
     * Construct the drag view.
     * <p>
     * The registration point is the point inside our view that the touch events
     * should center around as the drag view is moved. This allows us to account
     * for any visual transformations that take place inside the view,
     * eg the view is being animated or scaled.
     * 
     * @param launcher
     *            The main {@link Launcher} activity.
     * @param bitmap
     *            The view that we're dragging around.
     * @param registrationX
     *            Where on that view our registration point lies.
     * @param registrationY
     *            Where on that view our registration point lies.
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX,
            int registrationY, float initialScale) {        
        // Keeps the full bitmap in mCacheBitmap, so the drag region covers the whole image and the
        // pickup animation takes the scale from initialScale to exactly 1.
        super(launcher);
        
        mDragLayer = launcher.getDragLayer();
        mInitialScale = initialScale;
        mLauncher = launcher;
        final Resources res = getResources();
        
        final float offsetX = res
                .getDimensionPixelSize(R.dimen.dragViewOffsetX);
        final float offsetY = res
                .getDimensionPixelSize(R.dimen.dragViewOffsetY);

        setScaleX(initialScale);
        setScaleY(initialScale);

        mAnim = LauncherAnimUtils.ofFloat(this, new float[] { 0.0f, 1.0f });                
        
        mAnim.setDuration(150);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();

                // Only the integer part of each step is applied, and each step is measured from
                // the total applied so far, so the drift loses no pixels: with offsetX 10, values
                // 0.35, 0.8 and 1 give deltas 3, 5 and 2, leaving mOffsetX at 10.
                int deltaX = (int) (value * offsetX - mOffsetX);
                int deltaY = (int) (value * offsetY - mOffsetY);
                mOffsetX += deltaX;
                mOffsetY += deltaY;

                float initialScaleX = initialScale;
                // Linear blend from the starting scale to 1; with initialScale 0.8 and value 0.5
                // the scale is 0.9.
                setScaleX(initialScaleX + (1 - initialScaleX) * value);
                setScaleY(initialScaleX + (1 - initialScaleX) * value);

                // Alpha is 1 at value 0 and sDragAlpha at value 1.
                if (sDragAlpha != 1f) {
                    setAlpha(sDragAlpha * value + (1f - value));
                }
                
                // A view with no parent has been removed from the drag layer, so the animation is
                // stopped instead of moving it.
                if (getParent() == null) {
                    animation.cancel();
                } else {
                    // Translation is shifted by the delta rather than set, so a position already
                    // set by move is kept.
                    setTranslationX(getTranslationX() + deltaX);
                    setTranslationY(getTranslationY() + deltaY);
                }
            }
        });
        mCacheBitmap = bitmap;
        setDragRegion(new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight()));

        // The point in our scaled bitmap that the touch events are located
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;

        // Measuring with an unspecified spec lets onMeasure report the bitmap's own size before
        // the view is laid out.
        int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mTextPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        
    }
    
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX,
            int registrationY, int left, int top, int width, int height,
            float initialScale) {
        
        // Crops the rectangle left, top, width, height of bitmap into mBitmap and leaves
        // mCacheBitmap null, so this view measures and draws by the cropped image.
        super(launcher);
        
        mDragLayer = launcher.getDragLayer();
        mInitialScale = initialScale;
        mLauncher = launcher;
        final Resources res = getResources();
        
        final float offsetX = res
                .getDimensionPixelSize(R.dimen.dragViewOffsetX);
        final float offsetY = res
                .getDimensionPixelSize(R.dimen.dragViewOffsetY);
        // No extra scale-up while the workspace is in edit mode
        float scaleDps = 
		(launcher.getWorkspace().isInEditViewMode()) ? 0 : 
                res.getDimensionPixelSize(R.dimen.dragViewScale);

        // Target scale grows the image by scaleDps pixels in width: width 100 and scaleDps 12 give
        // 1.12; in edit view mode scaleDps is 0 and the target is 1.
        final float scale = (width + scaleDps) / width;
        setScaleX(initialScale);
        setScaleY(initialScale);

        mAnim = LauncherAnimUtils.ofFloat(this, new float[] { 0.0f, 1.0f });                
        
        mAnim.setDuration(150);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();

                int deltaX = (int) (value * offsetX - mOffsetX);
                int deltaY = (int) (value * offsetY - mOffsetY);
                mOffsetX += deltaX;
                mOffsetY += deltaY;

                float initialScaleX = initialScale;
                // Same blend as in the first constructor, but toward the computed scale instead of
                // 1.
                setScaleX(initialScaleX + (scale - initialScaleX) * value);
                setScaleY(initialScaleX + (scale - initialScaleX) * value);

                if (sDragAlpha != 1f) {
                    setAlpha(sDragAlpha * value + (1f - value));
                }
                
                if (getParent() == null) {
                    animation.cancel();
                } else {
                    setTranslationX(getTranslationX() + deltaX);
                    setTranslationY(getTranslationY() + deltaY);
                }
            }
        });
        mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        // The drag region is in the cropped bitmap's own coordinates, starting at 0,0.
        setDragRegion(new Rect(0, 0, width, height));

        // The point in our scaled bitmap that the touch events are located
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;

        int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mTextPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Returns the Y offset of the drag view.
     */
    public float getOffsetY() {
        return mOffsetY;
    }

    public int getDragRegionLeft() {
        return mDragRegion.left;
    }

    public int getDragRegionTop() {
        return mDragRegion.top;
    }
    
    public int getDragRegionWidth() {
        return mDragRegion.width();
    }
    
    public int getDragRegionHeight() {
        return mDragRegion.height();
    }
    
    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }
    
    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }
    
    public final void setDragRegion(Rect r) {
        mDragRegion = r;
    }
    
    public Rect getDragRegion() {
        return mDragRegion;
    }
    
    public float getInitialScale() {
        return mInitialScale;
    }
    
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getCacheBitmap() {
        return mCacheBitmap;
    }

    /**
     * Lets later code treat the current, possibly animated, scale as the starting scale.
     */
    public void updateInitialScaleToCurrentScale() {
        mInitialScale = getScaleX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The uncropped bitmap wins while it is usable; once it is recycled the size falls back to
        // mBitmap.
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            setMeasuredDimension(mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
        } else {
            setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHasDrawn = true;

        // Cross-fade happens only after crossFade has advanced the progress and a second bitmap
        // has been set.
        final boolean crossFade = (mCrossFadeProgress > 0f) && (mCrossFadeBitmap != null);
        if (crossFade) {
            // The main bitmap fades out as progress rises: at 0.25 its alpha is 191.
            int alpha = crossFade ? (int) (255 * (1f - mCrossFadeProgress)) : 255;
           	mPaint.setAlpha( alpha);
        }

        if (mCacheBitmap != null &&  !mCacheBitmap.isRecycled()){
            canvas.drawBitmap(mCacheBitmap, 0.0f, 0.0f, mPaint);
        } else { 	
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
        }

        if (mTextBitmap != null) {
            // The label is drawn below the cropped bitmap, separated by the launcher's icon
            // drawable padding, with its own paint so setTextAlpha fades it separately.
            canvas.drawBitmap(mTextBitmap, 0.0f, mBitmap.getHeight()+ mLauncher.getIconDrawablePadding(), mTextPaint);
        }

        if (crossFade) {
            // The second bitmap fades in by the complementary alpha, 63 at progress 0.25.
            mPaint.setAlpha((int) (255 * mCrossFadeProgress));
            canvas.save();
            // Scale factors stretch the second bitmap to the cropped bitmap's size: 96 by 96 over
            // 48 by 48 gives 2 on both axes; save and restore keep this scale out of later
            // drawing.
            final float sx = mBitmap.getWidth() * 1.0f / mCrossFadeBitmap.getWidth();
            final float sy = mBitmap.getHeight() * 1.0f / mCrossFadeBitmap.getHeight();
            canvas.scale(sx, sy);
            canvas.drawBitmap(mCrossFadeBitmap, 0.0f, 0.0f, mPaint);
            canvas.restore();
        }
    }
    public void setCrossFadeBitmap(Bitmap crossFadeBitmap) {
        mCrossFadeBitmap = crossFadeBitmap;
    }
    public void setTextBitmap(Bitmap bitmap) {
        mTextBitmap = bitmap;
    }

    /**
     * Animates the cross-fade from the main bitmap to mCrossFadeBitmap over duration milliseconds,
     * slowing toward the end, and redraws on each frame; the progress stays at 1 afterwards.
     */
    public void crossFade(int duration) {
        final ValueAnimator va = LauncherAnimUtils.ofFloat(this, new float[] { 0.0f, 1.0f });
        va.setDuration(duration);
        va.setInterpolator(new DecelerateInterpolator(1.5f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mCrossFadeProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        va.start();
    }

    /**
     * Tints what is drawn with mPaint: SRC_ATOP keeps the image's own alpha, so only its visible
     * pixels take the color, and the label, drawn with mTextPaint, is not tinted; color 0 removes
     * the tint.
     */
    public void setColor(int color) {
        if (mPaint == null) {
            mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }

        if (color != 0) {
            mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        } else {
            mPaint.setColorFilter(null);
        }
        invalidate();
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    @Override
    public void setAlpha(float alpha) {
        // Sets the view's alpha and keeps the main paint's alpha in step; 0.5 gives a paint alpha
        // of 127.
        super.setAlpha(alpha);
        mPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    /**
     * Only the label's paint changes, so the label can fade without the icon.
     */
    public void setTextAlpha(float alpha) {
        mTextPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    /**
     * Add this view to the drag layer and show it.
     *
     * @param touchX where the touch happened horizontally
     * @param touchY where the touch happened vertically
     */
    public void show(int touchX, int touchY) {
    
        // Adds without the child check that showAt does; addView throws for a view that already
        // has a parent.
        mDragLayer.addView(this);
        final DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        if (mCacheBitmap != null &&  !mCacheBitmap.isRecycled()){
            lp.width = mCacheBitmap.getWidth();
            lp.height = mCacheBitmap.getHeight();
        } else {
            lp.width = mBitmap.getWidth();
            lp.height = mBitmap.getHeight();
        }

        lp.customPosition = true;
        setLayoutParams(lp);
        // Places the registration point under the touch: touch 300, 500 with registration 40, 60
        // gives translation 260, 440.
        setTranslationX(touchX - mRegistrationX);
        setTranslationY(touchY - mRegistrationY);
        // Posting the start lets the pickup animation begin after the current message finishes,
        // once the new layout params are in place.
        post(new Runnable() {
            public void run() {
                mAnim.start();
            }
        });
    }

    public void showAt(int x, int y) {
        // Adds the view only when it is not already a child, so showAt can be called repeatedly.
        if (mDragLayer.getChildIndex(this) < 0) {
            mDragLayer.addView(this);
        }

        final DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        
        // The registration point goes into lp.x and lp.y, while the position itself comes from the
        // translation below.
        lp.x = mRegistrationX;
        lp.y = mRegistrationY;
        if (mCacheBitmap != null &&  !mCacheBitmap.isRecycled()){
            lp.width = mCacheBitmap.getWidth();
            lp.height = mCacheBitmap.getHeight();
        } else {
            lp.width = mBitmap.getWidth();
            lp.height = mBitmap.getHeight();
        }

        // The layout height makes room for the label drawn below the image.
        if (mTextBitmap != null) {
            lp.height = lp.height + mTextBitmap.getHeight();
        }

        lp.customPosition = true;
        setLayoutParams(lp);
        // Unlike show and move, x and y are used as given, without subtracting the registration
        // point or adding the drift.
        setTranslationX(x);
        setTranslationY(y);
    }

    public void cancelAnimation() {
        if (mAnim != null && mAnim.isRunning()) {
           mAnim.cancel();
        }
    }

    /**
     * Clearing the drift makes later move calls put the registration point exactly under the
     * touch.
     */
    public void resetLayoutParams() {
        mOffsetY = mOffsetX = 0;
        requestLayout();
    }

    void move(int touchX, int touchY) {
        // Offsets are truncated to ints before adding; touch 300, registration 40 and mOffsetX 10
        // give a translation of 270.
        setTranslationX(touchX - mRegistrationX + (int) mOffsetX);
        setTranslationY(touchY - mRegistrationY + (int) mOffsetY);
    }

    void remove() {
        // Does nothing for a view that was never added or was already removed.
        if (getParent() != null) {
            mDragLayer.removeView(this);
        }
    }

    /**
     * Recycles the cropped bitmap and the text bitmap.
     */
    public void free(){
        // Only the cropped and label bitmaps are recycled; mCacheBitmap is left untouched.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mTextBitmap != null) {
            mTextBitmap.recycle();
            mTextBitmap = null;
        }
    }
}
