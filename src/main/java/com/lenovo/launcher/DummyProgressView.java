/*
 * Draws a circular download-progress ring over a TextView for recommended launcher items, and
 * offers static helpers that turn bitmaps into dark silhouettes or grayscale copies. init stores
 * the item info and ring geometry and, for recommended items, registers a listener whose callback
 * re-runs updateRecommendStatus. That method reads the item's download state, loads shared
 * resources on first use, reserves space above the label with a transparent top drawable, and
 * either animates the progress or sets it directly. draw paints the ring after the normal text
 * pass, using the degree, rect and paint prepared there. The static fields are shared by every
 * instance, so the radius and width from the last init call apply to all views.
 */
package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lenovo.launcher.interpolator.QuadInterpolator;

public class DummyProgressView extends TextView {

	private boolean isRecommend = false;
	private boolean isDownloadPause = false;
	private static Paint sProgressPaint = null;
	private static int sProgressRadius = -1;
	private static int sProgressWidth = -1;
	private static int sProgressTextSize = -1;
	/**
	 * Sweep of the progress arc in degrees, computed as progress / 100 * 360, so progress 25 gives
	 * 90; -1 means no ring is drawn and the label stays centered.
	 */
	private int downloadProgressDegree = -1;
	/**
	 * Percent drawn as text; it starts at -1, so the first animation runs from -1 upward.
	 */
	private int downloadProgress = -1;
	private LauncherAppWidgetInfo mInfo = null;
	private Drawable mTransparentDrawable = null;
	/**
	 * Top padding used while the ring shows, which pushes the label below the ring.
	 */
	private int mMaxPaddingTop = 0;
	private LauncherAppWidgetInfo.RecommendListener mRecommendListener;
	/**
	 * Loaded lazily the first time a paused download without install lock is seen, then shared by
	 * all instances.
	 */
	private static Drawable sDownloadResumeIcon;
	private static int sDownloadResumeSize;
	private RectF tempRect;
	/**
	 * Subtracted from the ring's center y so that the percent text's vertical midpoint, rather
	 * than its baseline, sits on the center.
	 */
	private static int sProgressTextOffsetY;
	private ValueAnimator progressAnim;

	public DummyProgressView(Context context) {
		super(context);
	}

	public DummyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DummyProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before updateRecommendStatus, which does nothing while mInfo is null; it also
	 * overwrites the static radius and width for every instance.
	 */
	public void init(LauncherAppWidgetInfo info, int maxPadingTop,
			int radius, int progressWidth) {
		mInfo = info;
		mMaxPaddingTop = maxPadingTop;
		sProgressWidth = progressWidth;
		sProgressRadius = radius;
		isRecommend = info.isRecommend();
		if (isRecommend) {
			initRecommendListener();
			info.addRecommendListener(mRecommendListener);
		}
	}

	/**
	 * This no-argument form always animates progress changes, and the recommend listener calls it.
	 */
	public void updateRecommendStatus() {
		updateRecommendStatus(true);
	}

	private void initRecommendListener() {
		// The null check keeps one listener per view, so repeated calls never register duplicates.
		if (mRecommendListener == null) {
			mRecommendListener = new LauncherAppWidgetInfo.RecommendListener() {
				@Override
				public void onRecommendStatusChanged() {
					updateRecommendStatus();
				}

				@Override
				public boolean isActive() {
					// Lets the info object ask whether this view is still attached to a parent.
					return DummyProgressView.this.getParent() != null;
				}
			};
		}
	}

	/**
	 * true puts the label under the ring with mMaxPaddingTop at top gravity; false recenters it
	 * with zero padding. Comparing the current padding first skips redundant layout changes.
	 */
	private void setPositionState(boolean doAnim) {
		final int curPaddingTop = getPaddingTop();
		if (doAnim) {
			if (curPaddingTop != mMaxPaddingTop) {
				setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				setPadding(0, mMaxPaddingTop, 0, 0);
			}
		} else {
			if (curPaddingTop != 0) {
				setGravity(Gravity.CENTER);
				setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * For a recommended item with a started download, it sets up progress state and the shared
	 * drawing resources. Without a download, it cancels the animation and hides the ring. For an
	 * item that is no longer recommended, it unregisters the listener and removes the placeholder
	 * drawable.
	 */
	public void updateRecommendStatus(boolean doAnim) {
		if (mInfo != null) {
			isRecommend = false;
			LauncherAppWidgetInfo info = mInfo;
			isRecommend = info.isRecommend();
			if (isRecommend) {
				// Covers an item that became recommended after init, when no listener was
				// registered yet.
				if (mRecommendListener == null) {
					initRecommendListener();
					info.addRecommendListener(mRecommendListener);
				}
				if (info.isStartDownload) {
					if (doAnim) {
						// In this branch the degree and position change per frame in the animator
						// callback, not here.
						updateAnimToDownProgress(info.downloadProgress);
					} else {
						downloadProgress = info.downloadProgress;
						// For example, progress 50 gives (int)(0.5 * 360) = 180 degrees.
						downloadProgressDegree = (int) (downloadProgress / 100f * 360);
					}
					// A degree of -1, coming from progress -1, keeps the label centered with no
					// ring space.
					setPositionState(downloadProgressDegree >= 0 ? true : false);
					// drawRecommendResources fills tempRect whenever the degree is non-negative,
					// so it is allocated here first.
					createDarkMask();
					isDownloadPause = info.isDownloadPause;
					if(isDownloadPause && !info.installLock && sDownloadResumeIcon == null){
						sDownloadResumeIcon = getResources().getDrawable(R.drawable.ic_download_resume);
						sDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);;
					}
						
					// The dimension resources are used only while the radius is still negative,
					// that is, when no init call gave a non-negative one.
					if (sProgressRadius < 0) {
						sProgressRadius = 
							    getResources().getDimensionPixelSize(
							    R.dimen.progress_radius);
						sProgressWidth = 
							    getResources().getDimensionPixelSize(
							    R.dimen.progress_width);
					}
					if (sProgressTextSize < 0) {
						sProgressTextSize = 
							    getResources().getDimensionPixelSize(
							        R.dimen.progress_text_size);
					}

					if (mTransparentDrawable == null) {
						// With radius 40 and width 4, this gives a 48-pixel square transparent
						// bitmap. As the top compound drawable, it reserves vertical room for the
						// ring.
						int size = sProgressRadius + sProgressWidth * 2;

						Bitmap b = Bitmap.createBitmap(
								size, size, Bitmap.Config.ARGB_8888);
						mTransparentDrawable = new FastBitmapDrawable(b);
					}

					Drawable[] drawables = getCompoundDrawables();
					// An existing top drawable is left in place; only an empty slot gets the
					// placeholder.
					if (drawables == null || drawables[1] == null) {
						setCompoundDrawablesWithIntrinsicBounds(null,
								mTransparentDrawable, null, null);
					}
					// The shared paint is built once, so its text size and text offset are fixed
					// at first creation.
					if (sProgressPaint == null) {
						sProgressPaint = new Paint();
						sProgressPaint.setStyle(Paint.Style.STROKE);
						sProgressPaint.setAntiAlias(true);
						sProgressPaint.setFilterBitmap(true);
						sProgressPaint.setTextSize(sProgressTextSize);
						sProgressPaint.setTextAlign(Paint.Align.CENTER);
						Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
						sProgressPaint.getFontMetrics(fontMetrics);
						sProgressTextOffsetY = (int) ((fontMetrics.bottom + fontMetrics.top) / 2f);
					}
				} else {
					// When the download has not started, any running animation stops and the ring
					// is hidden by the -1 degree.
					if (progressAnim != null && progressAnim.isStarted()) {
						progressAnim.cancel();
					}
					downloadProgressDegree = -1;
					tempRect = null;
				}
				// While the install lock is held, the label shows the in-progress string;
				// otherwise the item label comes back, and setText runs only when the text
				// differs.
				if (info.installLock) {
					setText(R.string.recommend_install_inprogress);
				} else {
					if (!getText().equals(mInfo.label))
						setText(info.label);
				}
				invalidate();
			} else {
				// When the item is no longer recommended, it drops the listener and placeholder,
				// so a later recommend status registers a fresh listener.
				info.removeRecommendListener(mRecommendListener);
				mRecommendListener = null;
				setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
				setPositionState(false);
			}
		}
	}

	/**
	 * Only allocates the rect that drawRecommendResources fills on each frame.
	 */
	public void createDarkMask() {
		tempRect = new RectF();
	}

	public void clearRecommendStatusForTheme() {
	}

	/**
	 * Draws nothing before layout gives a size. tempRect comes from createDarkMask whenever the
	 * degree is 0 or more. The rect side equals sProgressRadius, so that value acts as the
	 * diameter.
	 */
	private void drawRecommendResources(Canvas canvas) {
		if (mInfo != null && !(getWidth() <= 0 || getHeight() <= 0)
				&& isRecommend) {
			int left = getScrollX();
			int top = getScrollY();
			int paddingTop = getPaddingTop();
			if (downloadProgressDegree >= 0) {
				int x = left + getWidth() / 2;
				// The ring center sits below the top padding by half the diameter plus the stroke.
				// With paddingTop 10, radius 40 and width 4, it is 34 px below the scrolled top.
				int y = top + paddingTop + sProgressRadius / 2 + sProgressWidth;
				left = x - getWidth() / 2;
				top = y - getHeight() / 2;

				// Alpha, style and stroke are reset each frame because the text pass below changes
				// the style and stroke width.
				sProgressPaint.setAlpha(255);
				sProgressPaint.setStyle(Paint.Style.STROKE);

				left = x - sProgressRadius / 2;
				top = y - sProgressRadius / 2;
				tempRect.set(left, top, sProgressRadius + left,
						sProgressRadius + top);

				sProgressPaint.setStrokeWidth(sProgressWidth);
				// A faint full circle is drawn first as the track, then the progress arc over it,
				// starting at -90 (twelve o'clock) and sweeping clockwise.
				sProgressPaint.setColor(0x33ffffff);
				canvas.drawArc(tempRect, 0, 360, false, sProgressPaint);
				// A paused download without install lock shows a dim arc with the resume icon
				// centered on it and no percent text.
				if(isDownloadPause && !mInfo.installLock){
					sProgressPaint.setColor(0x99ffffff);
					canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
					left = x - sDownloadResumeSize / 2;
					top = y - sDownloadResumeSize / 2;
					sDownloadResumeIcon.setBounds(left, top, left + sDownloadResumeSize, top + sDownloadResumeSize);
					sDownloadResumeIcon.draw(canvas);
					
				}else{
					// An active download gets a green arc and white filled percent text drawn at
					// the ring center.
					sProgressPaint.setColor(0xFF00FF00);
					canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
					
					sProgressPaint.setColor(0xffffffff);

					sProgressPaint.setStrokeWidth(1.0f);
					sProgressPaint.setStyle(Paint.Style.FILL);

					canvas.drawText(downloadProgress + "%", x, y - sProgressTextOffsetY, sProgressPaint);
					
				}
			}
		}
	}

	/**
	 * SRC_IN keeps the paint color only where data has alpha, scaled by that alpha. The result is
	 * a black silhouette of data at 0xBF (about 75%) of its opacity.
	 */
	public static Bitmap getDarkFogBitmap(Bitmap data) {
		Bitmap bitmap = Bitmap.createBitmap(data.getWidth(),
				data.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(data, 0, 0, paint);
		int color = 0xBF000000;
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, data.getWidth(), data.getHeight(), paint);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Fills the bitmap opaque black, and SRC_IN then leaves uniform black at alpha 0xBF over the
	 * whole width by height area.
	 */
	public static Bitmap getDarkFogBitmap(int width, int height) {
		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(255, 0, 0, 0);
		int color = 0xBF000000;
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, paint);
		canvas.setBitmap(null);
		return bitmap;
	}

	public static Bitmap getGrayscale(Bitmap src) {
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 collapses each pixel's RGB to a gray while keeping its alpha.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		canvas.drawBitmap(src, 0, 0, paint);
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Negative progress is ignored. A running animation is cancelled so two animators never write
	 * the same fields.
	 */
	private void updateAnimToDownProgress(int progress) {
		if (progress > -1) {
			if (progressAnim != null && progressAnim.isStarted()) {
				progressAnim.cancel();
			}
			progressAnim = ValueAnimator.ofInt(downloadProgress,
					progress);
			// The duration is 15 ms per percent moved, so 20 to 60 takes 600 ms and an unchanged
			// value takes 0 ms.
			progressAnim.setDuration(Math.abs(downloadProgress - progress)*15);
			progressAnim.setInterpolator(new QuadInterpolator((byte) 2));
			progressAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							downloadProgress = ((Integer) animation
									.getAnimatedValue()).intValue();
							downloadProgressDegree = (int) (downloadProgress / 100f * 360);
							setPositionState(downloadProgressDegree >= 0);
							invalidate();
						}
					});
			progressAnim.start();
		}
	}

	/**
	 * The ring is drawn after super.draw so it sits on top of the label and the transparent
	 * placeholder.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawRecommendResources(canvas);
	}
}
