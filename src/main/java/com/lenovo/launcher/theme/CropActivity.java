package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Wallpaper;
import com.lenovo.launcher.theme.util.LogUtil;

/**
 * Crops a wallpaper of the wallpaper centre (EXTRA_INDENTITY + EXTRA_CONTENT_TYPE, as the preview
 * sends them) to the screen's shape: the frame can be dragged over the picture, and "set" makes
 * the framed part the desktop wallpaper.
 */
public class CropActivity extends Activity {
	private static final String TAG = "CropActivity";

	private Wallpaper mWallpaper;
	private CropView mCropView;
	private Button mSetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom_ActionBar_Overlay);

		Intent intent = getIntent();
		String identity = intent == null ? null : intent.getStringExtra(Constants.EXTRA_INDENTITY);
		if (identity != null) {
			Manager.ContentType type = (Manager.ContentType) intent.getSerializableExtra(Constants.EXTRA_CONTENT_TYPE);
			if (type != null) {
				mWallpaper = (Wallpaper) Manager.getInstance(this).getContent(type, identity);
			}
		}
		if (mWallpaper == null) {
			LogUtil.LOGE(TAG, "no wallpaper to crop: " + identity);
			finish();
			return;
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.wallpaper_crop);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mCropView = new CropView(this, (float) dm.widthPixels / Math.max(1, dm.heightPixels));
		root.addView(mCropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mSetButton = new Button(this);
		mSetButton.setId(R.id.wallsetloadButton);
		mSetButton.setText(R.string.wallpaper_crop_set);
		mSetButton.setEnabled(false);
		mSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap cropped = mCropView.getCroppedBitmap();
				if (cropped != null) {
					mSetButton.setEnabled(false);
					new SetTask(cropped).execute();
				}
			}
		});
		root.addView(mSetButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		new LoadTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			return mWallpaper.loadWallpaper(CropActivity.this);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isFinishing()) {
				return;
			}
			if (bitmap == null) {
				Toast.makeText(CropActivity.this, R.string.wallpaper_crop_failed, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			mCropView.setBitmap(bitmap);
			mSetButton.setEnabled(true);
		}
	}

	private class SetTask extends AsyncTask<Void, Void, Boolean> {
		private final Bitmap mCropped;

		SetTask(Bitmap cropped) {
			mCropped = cropped;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				WallpaperUtils.setDesktopWallpaper(CropActivity.this, mCropped);
				return true;
			} catch (RuntimeException e) {
				LogUtil.LOGE(TAG, "set wallpaper failed: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			Toast.makeText(CropActivity.this, ok ? R.string.wallsetsuccess : R.string.wallpaper_crop_failed,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Shows the picture fitted in the view with a frame of the given aspect ratio (as large as the
	 * picture allows) that follows the finger.
	 */
	static class CropView extends View {
		private final float mRatio;
		private final Paint mShade = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mImageRect = new RectF();
		private final RectF mFrame = new RectF();
		private Bitmap mBitmap;
		private float mLastX;
		private float mLastY;

		CropView(Context context, float ratio) {
			super(context);
			mRatio = ratio;
			mShade.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			layoutFrame();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutFrame();
		}

		/** Fits the picture in the view and centres the largest frame of the ratio on it. */
		private void layoutFrame() {
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
			float w = mBitmap.getWidth() * scale;
			float h = mBitmap.getHeight() * scale;
			mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			float frameW = w;
			float frameH = frameW / mRatio;
			if (frameH > h) {
				frameH = h;
				frameW = frameH * mRatio;
			}
			mFrame.set(mImageRect.centerX() - frameW / 2, mImageRect.centerY() - frameH / 2,
					mImageRect.centerX() + frameW / 2, mImageRect.centerY() + frameH / 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				moveFrame(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}

		/** Moves the frame, kept inside the picture. */
		void moveFrame(float dx, float dy) {
			dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
			dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
			mFrame.offset(dx, dy);
			invalidate();
		}

		/** The framed part of the picture, in the picture's own pixels. */
		Bitmap getCroppedBitmap() {
			if (mBitmap == null || mImageRect.width() <= 0) {
				return null;
			}
			float scale = mBitmap.getWidth() / mImageRect.width();
			Rect src = new Rect(Math.round((mFrame.left - mImageRect.left) * scale),
					Math.round((mFrame.top - mImageRect.top) * scale),
					Math.round((mFrame.right - mImageRect.left) * scale),
					Math.round((mFrame.bottom - mImageRect.top) * scale));
			src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			if (src.width() <= 0 || src.height() <= 0) {
				return null;
			}
			return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mShade);
			canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mShade);
			canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mShade);
			canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mShade);
			canvas.drawRect(mFrame, mFramePaint);
		}
	}
}
