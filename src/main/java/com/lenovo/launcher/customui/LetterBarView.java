/*
 * Draws a vertical bar of section strings, centered vertically at the right edge of the view, and
 * reports the string under the finger to an OnLetterSelectListener while the user drags along it.
 * setData supplies the rows, setFocusArea marks a range of them as focused, and onDraw recomputes
 * the layout on every frame before choosing one of three drawing modes. Right after setData, rows
 * are drawn at the smallest size in focused or unfocused colors. During a touch, sizes and colors
 * grow toward the middle of the focus range. After the touch, each frame shrinks those sizes by
 * one pixel and posts a handler message to draw again, until they reach the smallest size.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class LetterBarView extends View {
	/**
	 * Row strings in top-to-bottom order. mCount must match this list's size, and setData keeps
	 * the two in sync.
	 */
	List<String> mSections = new ArrayList<String>();
	private Paint mPaint;

	private float mLetterBarWidth;
	/**
	 * Zero or less means the bar takes the whole view width.
	 */
	private float mCustomLetterBarWidth = 0;
	private int mCount = mSections.size();
	/**
	 * Left edge of the bar in view coordinates; a touch that starts left of it is not captured.
	 */
	private float mLetterBarXOffset;
	private float mLetterSpaceHeight;
	/**
	 * Top margin that centers the rows. It is set on each draw and reused by touch hit-testing,
	 * and is distinct from the View's own getPaddingTop.
	 */
	private float paddingTop;
	/**
	 * -1 means no row has been picked in the current gesture. This stops repeated callbacks while
	 * the finger stays on one row.
	 */
	private int mLastIndex = -1;
	private boolean mLetterBarFocus = false;
	/**
	 * Color.alpha(Color.WHITE) is 255, which as a color int is 0x000000FF with zero alpha, so by
	 * default the background is fully transparent.
	 */
	private int mLetterBarBgValue = Color.alpha(Color.WHITE);
	private ColorStateList mLetterBarTexColorStateList;
	private OnLetterSelectListener mOnLetterSelectListener;
	
	/**
	 * Together with letterFocusCount, marks rows letterStart to letterStart + letterFocusCount - 1
	 * as focused. The graded sizes center on letterStart + letterFocusCount / 2; for example,
	 * start 4 and count 5 give mid 6.
	 */
	private int letterStart = 0;
	private int letterFocusCount = 1;
	/**
	 * True while a finger is on the bar; once it turns false, the next draw starts the shrink
	 * animation.
	 */
	private boolean isTouch = false;
	/**
	 * One-shot flag consumed by the next drawLetters call, which draws plainly and cancels any
	 * running animation.
	 */
	private boolean isSetData = false;
	private int letter_size_level = 2;

	public LetterBarView(Context context) {
		super(context);
		init(null);
	}

	public LetterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public LetterBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * Copies the strings into the view's own list, so later changes to the caller's list do not
	 * reach the view.
	 */
	public void setData(List<String> sectoins) {
		isSetData = true;
		mSections.clear();
		mSections.addAll(sectoins);
		mCount = mSections.size();
		invalidate();
	}

	/**
	 * Zeroing the row height makes calculateLetterSpaceHeight reload it from resources on every
	 * layout pass.
	 */
	private void initWidthAndHeight() {
		mLetterBarWidth = mCustomLetterBarWidth;
		mLetterSpaceHeight = 0;
	}

	private void init(AttributeSet attrs) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		//set text color
		setLetterBarTextColor(Color.BLUE, Color.WHITE);

	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		// Maps y onto the rows between the centering margins. With height 1000, paddingTop 100 and
		// 8 rows, y = 550 gives 450 / 800 * 8 = 4.5, so row 4. The int cast truncates toward zero,
		// so a point just above the first row still yields 0.
		int currentIndex = (int) ((y - paddingTop)
				/ (getHeight() - 2 * paddingTop) * mCount);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press left of the bar only switches to touch drawing. Returning false on the down
			// event means the rest of that gesture is not delivered here.
			if (mLetterBarXOffset > event.getX()) {
				isTouch = true;
				invalidateHandler.removeMessages(0);
				invalidate();
				return false;
			}
			// There is no break here: the down event falls through so the row under the finger is
			// selected at once.
			mLetterBarFocus = true;
		case MotionEvent.ACTION_MOVE:
			if (!mLetterBarFocus) {
				return false;
			}
			// The listener fires only when the finger enters a different valid row.
			if (mLastIndex != currentIndex && currentIndex >= 0
					&& currentIndex < mCount) {
				mLastIndex = currentIndex;
				String letter = mSections.get(currentIndex);
				if (mOnLetterSelectListener != null) {
					mOnLetterSelectListener.onLetterSelect(letter);
				}
				isTouch = true;
				invalidateHandler.removeMessages(0);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// Ending or cancelling the gesture clears the selection and touch mode, and the redraw
		// then begins the shrink animation.
		case MotionEvent.ACTION_UP:
			mLastIndex = -1;
			mLetterBarFocus = false;
			isTouch = false;
			invalidateHandler.removeMessages(0);
			invalidate();
		default:
			break;
		}
		return true;
	}
	private float progress = 0;
	
	/**
	 * Message 0 is the animation tick posted by drawLetters, and removeMessages(0) cancels a
	 * pending tick. The handler uses the looper of the thread that constructs the view.
	 */
	private Handler invalidateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				invalidate();
				break;

			default:
				break;
			}
		}
	};

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layout must come first, because the padding calculation uses the row height it sets.
		calculateLetterBarParams();
		calculateLetterPaddingTop();
		drawLetterBarBackground(canvas);
		drawLetters(canvas, mLetterBarWidth, mLetterSpaceHeight);
	}
	

	private void calculateLetterBarParams() {
		initWidthAndHeight();
		calculateLetterSpaceHeight();
		// Width falls back to the full view width, and the row height is then capped at the bar
		// width. For example, custom width 0, view width 60 and resource height 80 give width 60,
		// row height 60 and offset 0.
		if (mLetterBarWidth <= 0) {
			mLetterBarWidth = getWidth();
		}
		mLetterSpaceHeight = Math.min(mLetterBarWidth, mLetterSpaceHeight);
		if (getWidth() < mLetterBarWidth) {
			mLetterBarWidth = getWidth();
		}
		mLetterBarXOffset = getWidth() - mLetterBarWidth;
	}

	private void calculateLetterSpaceHeight() {
		if (mLetterSpaceHeight <= 0) {
			mLetterSpaceHeight = getResources().getDimension(
					R.dimen.letter_item_height);
		}
	}

	private void calculateLetterPaddingTop() {
		// Centers the rows: height 1000, no view padding and 20 rows of 40 give (1000 - 800) / 2 =
		// 100. If there are more rows than fit, the value goes negative and pushes the first row
		// above the top.
		paddingTop = (getHeight() - getPaddingTop()
		- mLetterSpaceHeight * mCount) / 2;
	}

	private void drawLetterBarBackground(Canvas canvas) {
		// Mirrors the touch focus into the view's focusable and selected states before painting.
		setFocusable(mLetterBarFocus);
		setSelected(mLetterBarFocus);
		canvas.save();
		mPaint.setColor(mLetterBarBgValue);
		canvas.translate(mLetterBarXOffset, 0);
		canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight(), mPaint);
		canvas.restore();
	}

	private void drawLetters(Canvas canvas, float letterBarWidth,
			float letterSpaceHeight) {
		canvas.save();
		canvas.translate(mLetterBarXOffset, 0);
		// Sets a text size of 0.6 times the row height only so the font metrics for the baseline
		// offset below use it; each branch then sets its own sizes.
		resetPaintForLetter(letterSpaceHeight);
		float lastYPos = paddingTop
				+ calculateTextVerticalOffset(letterSpaceHeight, mPaint);
		float xPos = letterBarWidth / 2;
		// Row whose text is largest while touched and while animating.
		int mid = letterStart + letterFocusCount / 2;
		
		// Branch order matters: a pending setData wins over touch, and the shrink animation runs
		// only when neither applies.
		if(isSetData){
			isSetData = false;
			progress = 0 ;
			invalidateHandler.removeMessages(0);
			for (int i = 0; i < mCount; i++) {
				boolean isFocus = false;
				// Equivalent to letterStart <= i < letterStart + letterFocusCount.
				for (int j = letterStart; j < letterStart + letterFocusCount; j++) {
					if(i == j){
						isFocus = true;
						break;
					}
				}
				mPaint.setColor(mLetterBarTexColorStateList.getColorForState(isFocus? FOCUSED_STATE_SET : EMPTY_STATE_SET
						, Color.WHITE));
				mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
				mPaint.setAntiAlias(true);
				// Rows equal to this literal are not drawn, but they still take up their row
				// height.
				if (!mSections.get(i).equals("荐")) {
					canvas.drawText(mSections.get(i), xPos, lastYPos, mPaint);
				}
				lastYPos += letterSpaceHeight;
			}
			canvas.restore();
		}else if(isTouch){
			progress = 0;
			// Sizes and colors step down with distance from mid: distance 0 uses level 5, 1 uses
			// level 4, 2 uses level 3, 3 uses level 2, and anything else uses level 1. No tick is
			// posted here, so redraws come only from touch events.
			for (int i = 0; i < mCount; i++) {
				if (i == mid) {
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_5));
					mPaint.setColor(getResources().getColor(R.color.letter_text_level_5));
				} else if (i == mid + 1 || i == mid - 1){
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_4));
					mPaint.setColor(getResources().getColor(R.color.letter_text_level_4));
				} else if (i == mid + 2 || i == mid - 2){
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_3));
					mPaint.setColor(getResources().getColor(R.color.letter_text_level_3));
				} else if (i == mid + 3 || i == mid - 3) {
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_2));
					mPaint.setColor(getResources().getColor(R.color.letter_text_level_2));
				} else {
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
					mPaint.setColor(getResources().getColor(R.color.letter_text_level_1));
				} 
				mPaint.setAntiAlias(true);
				if (!mSections.get(i).equals("荐")) {
					canvas.drawText(mSections.get(i), xPos, lastYPos, mPaint);
				}
				lastYPos += letterSpaceHeight;
			}
			canvas.restore();
		}else{
			// Each idle frame adds one pixel of shrink.
			progress += 1;
			float maxSize = getResources().getDimension(R.dimen.letter_textsize_level_5);
			float minSize = getResources().getDimension(R.dimen.letter_textsize_level_1);
			// The animation ends when the largest size minus progress truncates to the smallest
			// size. With 30 and 20 pixel sizes that happens on the tenth idle frame, which draws
			// the plain focus colors and stops the ticks.
			if((int) (maxSize - progress) == (int) minSize){
				progress = 0 ;
				invalidateHandler.removeMessages(0);
				for (int i = 0; i < mCount; i++) {
					boolean isFocus = false;
					for (int j = letterStart; j < letterStart + letterFocusCount; j++) {
						if(i == j){
							isFocus = true;
							break;
						}
					}
					mPaint.setColor(mLetterBarTexColorStateList.getColorForState(isFocus? FOCUSED_STATE_SET : EMPTY_STATE_SET
							, Color.WHITE));
					mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
					mPaint.setAntiAlias(true);
					if (!mSections.get(i).equals("荐")) {
						canvas.drawText(mSections.get(i), xPos, lastYPos, mPaint);
					}
					lastYPos += letterSpaceHeight;
				}
				canvas.restore();
			}else{
			
				for (int i = 0; i < mCount; i++) {
					if (i == mid) {
						float basicSize = getResources().getDimension(R.dimen.letter_textsize_level_5);
						// Sizes never drop below the level-1 size; once shrinking would reach it,
						// that size is used instead.
						if((int) (basicSize - progress) > (int) minSize){
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_5) - progress);
						}else{
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
						}
						mPaint.setColor(getResources().getColor(R.color.letter_text_level_5));
					} else if (i == mid + 1 || i == mid - 1){
						float basicSize = getResources().getDimension(R.dimen.letter_textsize_level_4);
						if((int) (basicSize - progress) > (int) minSize){
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_4) - progress);
						}else{
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
						}
						mPaint.setColor(getResources().getColor(R.color.letter_text_level_4));
					} else if (i == mid + 2 || i == mid - 2){
						float basicSize = getResources().getDimension(R.dimen.letter_textsize_level_3);
						if((int) (basicSize - progress) > (int) minSize){
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_3) - progress);
						}else{
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
						}
						mPaint.setColor(getResources().getColor(R.color.letter_text_level_3));
					} else if (i == mid + 3 || i == mid - 3) {
						float basicSize = getResources().getDimension(R.dimen.letter_textsize_level_2);
						if((int) (basicSize - progress) > (int) minSize){
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_2) - progress);
						}else{
							mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
						}
						mPaint.setColor(getResources().getColor(R.color.letter_text_level_2));
					} else {
						mPaint.setTextSize(getResources().getDimension(R.dimen.letter_textsize_level_1));
						mPaint.setColor(getResources().getColor(R.color.letter_text_level_1));
					} 
					mPaint.setAntiAlias(true);
					if (!mSections.get(i).equals("荐")) {
						canvas.drawText(mSections.get(i), xPos, lastYPos, mPaint);
					}
					lastYPos += letterSpaceHeight;
				}
				// Schedules the next frame about 10 ms later. The loop runs until the end
				// condition above, or until a touch or a setData redraw removes the pending
				// message.
				invalidateHandler.sendEmptyMessageDelayed(0, 10);
				canvas.restore();
			}
		}
	}

	public void setOnLetterSelectListener(OnLetterSelectListener listener) {
		mOnLetterSelectListener = listener;
	}

	/**
	 * Called once each time a drag enters a different row, with that row's string.
	 */
	public interface OnLetterSelectListener {
		public void onLetterSelect(String letter);
	}

	private void resetPaintForLetter(float letterSpaceHeight) {
		mPaint.reset();
		// The clamp changes only the local copy used for the text size.
		letterSpaceHeight = letterSpaceHeight > mLetterBarWidth ? mLetterBarWidth
				: letterSpaceHeight;
		mPaint.setTextSize(0.6F * letterSpaceHeight);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float calculateTextVerticalOffset(float spaceHeight, Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The baseline sits half a row plus a quarter of the font height below the row top: row 40
		// and font height 28 give 20 + 7 = 27.
		return (float) (spaceHeight / 2 + (metrics.bottom - metrics.top) / 4);
	}

	/**
	 * Zero or less means full view width, and a width larger than the view is clamped at draw
	 * time. No redraw is requested.
	 */
	public void setLetterBarWidth(float width) {
		mCustomLetterBarWidth = width;
		mLetterBarWidth = width;
	}

	/**
	 * Takes a color value, not a resource id; it is applied on the next draw.
	 */
	public void setLetterBarBackground(int colorValue) {
		mLetterBarBgValue = colorValue;
	}

	/**
	 * Loads a color state list resource; only its focused and default states are consulted.
	 */
	public void setLetterBarTextColor(int colorRes) {
		mLetterBarTexColorStateList = this.getResources().getColorStateList(
				colorRes);
	}

	/**
	 * The focused color goes to rows inside the focus range and the other color to the rest; init
	 * uses blue and white.
	 */
	public void setLetterBarTextColor(int focusedColor, int unfoucsedColor) {
		mLetterBarTexColorStateList = new ColorStateList(new int[][] {
				FOCUSED_STATE_SET, EMPTY_STATE_SET }, new int[] { focusedColor,
				unfoucsedColor });
	}

	/**
	 * Sets the focus range that drives the row colors and the center of the graded sizes, then
	 * redraws.
	 */
	public void setFocusArea(int firstVisibleItem, int visibleItemCount) {
		letterStart = firstVisibleItem;
		letterFocusCount = visibleItemCount;
		invalidate();
	}

	/**
	 * Lets callers enter or leave touch drawing without a touch event; passing false starts the
	 * shrink animation on the redraw.
	 */
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
		invalidate();
	}



}
