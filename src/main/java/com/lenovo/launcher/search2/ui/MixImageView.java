/*
 * Shows a loading frame inside a vertical scroll container until Picasso delivers a bitmap. It
 * then hides the frame and sizes the image to the full screen width at the bitmap's own aspect
 * ratio, so any height beyond the screen can be scrolled. The failure and prepare callbacks do
 * nothing, so the loading frame stays visible if a load fails.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lenovo.launcher.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MixImageView extends ScrollView implements Target {

    private FrameLayout mLoadingFrame;
	private ImageView mImage;

	private int mScreenWidth = 0;

	public MixImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The width is read once here and reused by every later bitmap load.
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        inflate(context, R.layout.mix_imageview, this);
        mImage = (ImageView) this.findViewById(R.id.back_img_picture);
        mLoadingFrame = (FrameLayout)this.findViewById(R.id.mix_frame);
    }

    public ImageView getImage() {
		return mImage;
	}

    public FrameLayout getLoadingFrame() {
		return mLoadingFrame;
	}

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        getLoadingFrame().setVisibility(View.GONE);
		// Multiplying before dividing keeps integer precision; for example, a 1080 px screen and a
		// 600x900 bitmap give 1080*900/600 = 1620.
		int scaledHeight =mScreenWidth*bitmap.getHeight()/bitmap.getWidth();
		LayoutParams imageParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, scaledHeight);
		getImage().setLayoutParams(imageParams);
		getImage().setImageBitmap(bitmap);

    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
