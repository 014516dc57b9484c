package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with a loading layer: the main image fills the view (centre crop), while the
 * loading drawable (a placeholder animation, or the error picture) is drawn centred above it at
 * its own size. Setting the loading drawable to null removes the layer.
 */
public class LoadingImageView extends ImageView {
	private Drawable mLoadingDrawable;

	public LoadingImageView(Context context) {
		this(context, null);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setMainImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setMainImageDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	public void setLoadingImageDrawable(Drawable drawable) {
		if (mLoadingDrawable == drawable) {
			return;
		}
		if (mLoadingDrawable != null) {
			mLoadingDrawable.setCallback(null);
			if (mLoadingDrawable instanceof Animatable) {
				((Animatable) mLoadingDrawable).stop();
			}
		}
		mLoadingDrawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			if (drawable instanceof Animatable) {
				((Animatable) drawable).start();
			}
		}
		invalidate();
	}

	public Drawable getLoadingImageDrawable() {
		return mLoadingDrawable;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mLoadingDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable loading = mLoadingDrawable;
		if (loading != null) {
			int w = loading.getIntrinsicWidth();
			int h = loading.getIntrinsicHeight();
			int vw = getWidth();
			int vh = getHeight();
			if (w <= 0 || h <= 0) {
				w = vw;
				h = vh;
			}
			w = Math.min(w, vw);
			h = Math.min(h, vh);
			int left = (vw - w) / 2;
			int top = (vh - h) / 2;
			loading.setBounds(left, top, left + w, top + h);
			loading.draw(canvas);
		}
	}
}
