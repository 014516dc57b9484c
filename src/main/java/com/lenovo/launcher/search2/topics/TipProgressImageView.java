/*
 * Extends ProgressImageView with extra overlays and acts as a Picasso Target so icons can be
 * loaded straight into it. drawProgress lets the superclass draw first. It then adds a download
 * arrow at the bottom-right when mustShowProgress is false and setShowDownloadTip(true) was
 * called, or a cancel icon at the same spot when mustShowProgress is true. When progress is shown
 * and mPause is set, it also draws a light arc and a centered resume icon. Each Picasso callback
 * passes its image through the launcher's createCustomIconBitmap before setting it.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Base implementation for topics icon.
 * This will dispatcher custom network icon apply logic. etc...
 */
public class TipProgressImageView extends ProgressImageView implements Target {
    /**
     * The icons and sizes below are loaded from resources on first use, in drawProgress.
     */
    private Drawable mDownloadTipIcon;
    private int mDownloadTipSize;
    private boolean mShowDownloadTip;
    private Drawable mDownloadResumeIcon;
    private int mDownloadResumeSize;
    private int mDownloadTipMargin;
    private Drawable mDownloadCancelIcon;

    public TipProgressImageView(Context context) {
        super(context);
    }

    public TipProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show download arrow.
     * @param show If show download arrow.
     */
    public void setShowDownloadTip(boolean show) {
        mShowDownloadTip = show;
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        super.drawProgress(canvas);
        // The arrow and the cancel icon are exclusive: the arrow only when no progress is shown,
        // the cancel icon only when it is.
        if (!mustShowProgress() && mShowDownloadTip) {
            // Draw download tip.
            if (mDownloadTipIcon == null) {
                mDownloadTipIcon = getResources().getDrawable(R.drawable.ic_download_tip);
                mDownloadTipSize = getResources().getDimensionPixelSize(R.dimen.download_tip_size);
                mDownloadTipMargin = getResources().getDimensionPixelSize(R.dimen.download_tip_margin);
            }
            // Places the icon flush in the bottom-right corner of the measured size.
            int left = getMeasuredWidth() - mDownloadTipSize;
            int top = getMeasuredHeight() - mDownloadTipSize;
            mDownloadTipIcon.setBounds(left, top, left + mDownloadTipSize, top + mDownloadTipSize);
            mDownloadTipIcon.draw(canvas);
        }

        // Draw cancel file download.
        if (mustShowProgress()) {
            if (mDownloadCancelIcon == null) {
                mDownloadCancelIcon = getResources().getDrawable(R.drawable.ic_download_cancel);
                // Shares the size field with the download arrow, so both corner icons get the same
                // size.
                mDownloadTipSize = getResources().getDimensionPixelSize(R.dimen.download_tip_size);
                mDownloadTipMargin = getResources().getDimensionPixelSize(R.dimen.download_tip_margin);
            }
            int left = getMeasuredWidth() - mDownloadTipSize;
            int top = getMeasuredHeight() - mDownloadTipSize;
            mDownloadCancelIcon.setBounds(left, top, left + mDownloadTipSize, top + mDownloadTipSize);
            mDownloadCancelIcon.draw(canvas);
        }
        if (mustShowProgress() && mPause) {
            if (mDownloadResumeIcon == null) {
                mDownloadResumeIcon = getResources().getDrawable(R.drawable.ic_download_resume);
                mDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);
            }
            // Redraws the progress sweep in about 60% white (0x99) over the superclass's arc box
            // and angle, then centers the resume icon.
            mProgressPaint.setColor(0x99FFFFFF);
            canvas.drawArc(mTempRect, -90, mProgressDegree, false, mProgressPaint);
            // Centers the resume icon within the measured width and height.
            int left = getMeasuredWidth() / 2 - mDownloadResumeSize / 2;
            int top = getMeasuredHeight() / 2 - mDownloadResumeSize / 2;
            mDownloadResumeIcon.setBounds(left, top, left + mDownloadResumeSize, top + mDownloadResumeSize);
            mDownloadResumeIcon.draw(canvas);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The loaded bitmap is passed through createCustomIconBitmap so it matches the launcher's
        // icon style before it is shown.
        BitmapDrawable changeDrawable = new BitmapDrawable(
                LauncherAppState.getInstance().getLauncherContext().createCustomIconBitmap(
                        new BitmapDrawable(bitmap), getContext()));
        setImageDrawable(changeDrawable);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // The error drawable gets the same icon treatment.
        BitmapDrawable changeDrawable = new BitmapDrawable(
                LauncherAppState.getInstance().getLauncherContext().createCustomIconBitmap(
                        errorDrawable, getContext()));
        setImageDrawable(changeDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // The placeholder gets the same icon treatment, so the look stays consistent while
        // loading.
        BitmapDrawable changeDrawable = new BitmapDrawable(
                LauncherAppState.getInstance().getLauncherContext().createCustomIconBitmap(
                        placeHolderDrawable, getContext()));
        setImageDrawable(changeDrawable);
    }
}
