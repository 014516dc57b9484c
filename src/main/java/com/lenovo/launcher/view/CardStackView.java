package com.lenovo.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lenovo.launcher.BaseFolder;
import com.lenovo.launcher.DragLayer;
import com.lenovo.launcher.Launcher;

/**
 * A vertical stack of cards (for example the open folders, see {@link FolderCardAdapter}): each
 * card from the adapter lies a gap lower than the one before; a vertical swipe moves the stack
 * and on release it settles with the nearest card on top. It also makes the blurred backgrounds
 * that dialogs and folders lay over the home screen.
 */
public class CardStackView extends FrameLayout implements Scrollable {
	private static final String TAG = "CardStackView";

	/** The home screen is shrunk by this factor before blurring, which also softens it. */
	private static final int BLUR_DOWNSCALE = 8;
	private static final int BLUR_RADIUS = 2;
	/** Darkening laid over a blurred background, as alpha over black. */
	private static final int BLUR_DIM_ALPHA = 0x66;
	private static final int SNAP_DURATION = 250;
	/** Corner radius of a folder's blurred background. */
	private static final int FOLDER_CORNER_DP = 8;

	/** The blurred home screen behind an open folder, made when a folder starts to open. */
	private static Drawable sFolderBlurBg;

	private final ScrollableMotionHelper mMotionHelper;
	private BaseCardAdapter<?> mAdapter;

	/** Vertical distance between two cards. */
	private final int mCardGap;

	/** How far the stack is moved, in px; 0 shows card 0 on top, -gap card 1, and so on. */
	private float mScrollY = 0f;
	private boolean mScrolling = false;
	private ValueAnimator mSnapAnim;

	public CardStackView(Context context) {
		this(context, null);
	}

	public CardStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMotionHelper = new ScrollableMotionHelper(context, this);
		mCardGap = (int) (context.getResources().getDisplayMetrics().density * 48);
	}

	/**
	 * Fills the stack with the adapter's cards.
	 */
	public void setAdapter(BaseCardAdapter<?> adapter) {
		mAdapter = adapter;
		removeAllViews();
		mScrollY = 0f;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View card = adapter.getView(i, null, this);
				if (card instanceof CardRelativeLayout) {
					((CardRelativeLayout) card).attach(this);
				}
				addView(card);
			}
		}
		layoutCards();
	}

	private int getCardCount() {
		return getChildCount();
	}

	/** Places each card a gap below the one before, moved by the scroll. */
	private void layoutCards() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(i * mCardGap + mScrollY);
		}
	}

	private float getMinScroll() {
		return -Math.max(0, getCardCount() - 1) * mCardGap;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMotionHelper.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mMotionHelper.onTouchEvent(ev);
		return getCardCount() > 0;
	}

	// ---- Scrollable ----

	public void moveUp(float descY) {
		scrollStackBy(descY);
	}

	public void moveDown(float descY) {
		scrollStackBy(descY);
	}

	private void scrollStackBy(float dy) {
		mScrollY = Math.max(getMinScroll(), Math.min(0f, mScrollY + dy));
		layoutCards();
	}

	public void endScroll() {
		mScrolling = false;
		if (mSnapAnim != null && mSnapAnim.isRunning()) {
			mSnapAnim.cancel();
		}
	}

	public void startScroll() {
		mScrolling = true;
	}

	public boolean isChildScrolling() {
		return false;
	}

	public boolean canDealWithGesture() {
		return getCardCount() > 1;
	}

	public boolean canHandleMoveEvent(int downX, int downY) {
		return getCardCount() > 1 && downX >= 0 && downY >= 0 && downX < getWidth()
				&& downY < getHeight();
	}

	/** Settles with the next card (further down the stack) on top. */
	public void snapUp() {
		int index = (int) Math.floor(-mScrollY / mCardGap) + 1;
		snapToCard(index);
	}

	/** Settles with the card before on top. */
	public void snapDown() {
		int index = (int) Math.ceil(-mScrollY / mCardGap) - 1;
		snapToCard(index);
	}

	public boolean canSnapUpWhenActionUp() {
		// Past half a gap towards the next card.
		return (-mScrollY % mCardGap) > mCardGap / 2f;
	}

	public boolean canSnapDownWhenActionUp() {
		float part = -mScrollY % mCardGap;
		return part > 0 && part <= mCardGap / 2f;
	}

	private void snapToCard(int index) {
		index = Math.max(0, Math.min(getCardCount() - 1, index));
		final float target = -index * mCardGap;
		if (mSnapAnim != null && mSnapAnim.isRunning()) {
			mSnapAnim.cancel();
		}
		mSnapAnim = ValueAnimator.ofFloat(mScrollY, target);
		mSnapAnim.setDuration(SNAP_DURATION);
		mSnapAnim.setInterpolator(new DecelerateInterpolator());
		mSnapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mScrollY = (Float) animation.getAnimatedValue();
				layoutCards();
			}
		});
		mSnapAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mScrolling = false;
			}
		});
		mSnapAnim.start();
	}

	/**
	 * Draws the cards on hardware layers (for the folder animations) and takes the blurred home
	 * screen that the opening folder lies on: the part under the open folder's place, with
	 * rounded corners, or the whole window when no folder is placed yet.
	 */
	public void enableHardwareAccelerate() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		if (getContext() instanceof Launcher) {
			Launcher launcher = (Launcher) getContext();
			View root = launcher.getWindow().getDecorView();
			Rect rect = new Rect(0, 0, root.getWidth(), root.getHeight());
			BaseFolder folder = launcher.getWorkspace() == null ? null
					: launcher.getWorkspace().getOpenFolder();
			ViewGroup.LayoutParams flp = folder == null ? null : folder.getLayoutParams();
			if (flp instanceof DragLayer.LayoutParams && ((DragLayer.LayoutParams) flp).customPosition) {
				DragLayer.LayoutParams lp = (DragLayer.LayoutParams) flp;
				int[] origin = new int[2];
				launcher.getDragLayer().getLocationInWindow(origin);
				rect.set(origin[0] + lp.x, origin[1] + lp.y, origin[0] + lp.x + lp.width,
						origin[1] + lp.y + lp.height);
			}
			// The folder itself is left out of the picture of what lies under it.
			int visibility = folder == null ? View.GONE : folder.getVisibility();
			if (folder != null) {
				folder.setVisibility(View.INVISIBLE);
			}
			Drawable blur = getBlurBg(launcher, rect);
			if (folder != null) {
				folder.setVisibility(visibility);
			}
			if (folder != null && blur instanceof BitmapDrawable) {
				RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(
						launcher.getResources(), ((BitmapDrawable) blur).getBitmap());
				rounded.setCornerRadius(FOLDER_CORNER_DP
						* launcher.getResources().getDisplayMetrics().density / BLUR_DOWNSCALE);
				blur = rounded;
			}
			sFolderBlurBg = blur;
		}
	}

	public void disableHardwareAccelerate() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * The blurred, darkened home screen behind an open folder; a plain dim when none was taken.
	 */
	public static Drawable getFolderBlurBg() {
		if (sFolderBlurBg == null) {
			return new ColorDrawable(Color.argb(BLUR_DIM_ALPHA, 0, 0, 0));
		}
		return sFolderBlurBg;
	}

	/**
	 * The part of the launcher's window under rect (window coordinates), blurred and darkened, to
	 * lie behind a dialog placed at that rect; a plain dim when the window cannot be drawn.
	 */
	public static Drawable getBlurBg(Launcher launcher, Rect rect) {
		final Drawable dim = new ColorDrawable(Color.argb(BLUR_DIM_ALPHA, 0, 0, 0));
		if (launcher == null || rect == null || rect.width() <= 0 || rect.height() <= 0) {
			return dim;
		}
		try {
			View root = launcher.getWindow().getDecorView();
			Rect r = new Rect(rect);
			if (!r.intersect(0, 0, root.getWidth(), root.getHeight())) {
				return dim;
			}
			int w = Math.max(1, r.width() / BLUR_DOWNSCALE);
			int h = Math.max(1, r.height() / BLUR_DOWNSCALE);
			Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(small);
			c.scale(1f / BLUR_DOWNSCALE, 1f / BLUR_DOWNSCALE);
			c.translate(-r.left, -r.top);
			root.draw(c);
			c.setBitmap(null);
			boxBlur(small, BLUR_RADIUS);
			boxBlur(small, BLUR_RADIUS);
			Canvas dimCanvas = new Canvas(small);
			dimCanvas.drawColor(Color.argb(BLUR_DIM_ALPHA, 0, 0, 0));
			dimCanvas.setBitmap(null);
			return new BitmapDrawable(launcher.getResources(), small);
		} catch (RuntimeException e) {
			Log.w(TAG, "getBlurBg failed: " + e);
			return dim;
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "getBlurBg out of memory");
			return dim;
		}
	}

	/** A box blur of the given radius, one horizontal and one vertical pass, in place. */
	private static void boxBlur(Bitmap bitmap, int radius) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		int[] src = new int[w * h];
		int[] dst = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		blurPass(src, dst, w, h, radius, true);
		blurPass(dst, src, w, h, radius, false);
		bitmap.setPixels(src, 0, w, 0, 0, w, h);
	}

	private static void blurPass(int[] in, int[] out, int w, int h, int radius,
			boolean horizontal) {
		final int lines = horizontal ? h : w;
		final int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int index = horizontal ? line * w + i : i * w + line;
				out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
