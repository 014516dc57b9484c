/*
 * Draws a vertical index of '#' and A to Z and reports the letter under the finger to a listener.
 * Each letter gets an equal slice of the padded height, and a touch position is mapped to the same
 * slice to pick an index. An optional map marks which letters exist: letters missing from it are
 * drawn in the disabled color and cannot be selected, while a null map enables every letter.
 * setAlphabetIndexer or changeTheme must run before drawing, since the three colors stay 0 until
 * then.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * 滑动器字母
 */
public class AlphabetFastScrollerView extends View {
	private int  mTextColor;//应用列表字母显示的颜色
	private int  mTextColorDisabled;//应用列表索引字母不可用时的颜色
	private int  mTextColorSelected; //应用列表索引字母被选中颜色

	// 字母索引
	private String[] alphab = { "#", "A", "B", "C", "D", "E", "F", "G", "H","I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z" };
	public String[] getAlphab() {
		return alphab;
	}
	/**
	 * Also reloads the text size and the three colors, so setting the index is enough to prepare
	 * the view for drawing.
	 */
	public void setAlphabetIndexer(HashMap<String,Integer> alphabetIndexer) {
		mAlphabetIndexer = alphabetIndexer;
		mTextSize = getContext().getResources().getDimensionPixelOffset(R.dimen.letter_list_view_text_size);	
		changeTheme();
	}

	private HashMap<String,Integer> mAlphabetIndexer;
	/**
	 * Index of the highlighted letter; -1 means none, and touch up, cancel or a second finger
	 * reset it to -1.
	 */
	private int choose = -1;//选中
	private Paint paint = new Paint();
	private boolean showBkg = false;
	private int mTextSize = 16;

	public AlphabetFastScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetFastScrollerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphabetFastScrollerView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.TRANSPARENT);
		}

		int height = getHeight();// 获取对应高度
		int width = getWidth();// 获取对应宽度
		height = height - getPaddingTop() - getPaddingBottom();
		// 获取每一个字母的高度
		int singleHeight = height / alphab.length;
		for (int i = 0; i < alphab.length; i++) {
			paint.setColor(mAlphabetIndexer != null && mAlphabetIndexer.get(alphab[i]) == null ? mTextColorDisabled : mTextColor);
			paint.setAntiAlias(true);// 设置抗锯齿
			paint.setTextSize(mTextSize);//设置字母字号 
			// 选中的状态
			if (i == choose) {
				paint.setColor(mTextColorSelected);
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = (width - getPaddingRight()) / 2.0F - paint.measureText(alphab[i]) / 2.0F;
			// The baseline sits at the bottom of slot i, so with 20 px slots letter 0 ('#') is
			// drawn at paddingTop + 20.
			float yPos = getPaddingTop()+singleHeight * i + singleHeight;
			canvas.drawText(alphab[i], xPos, yPos, paint);
			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final AlphabetFastScrollerView.OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Uses the same slot mapping as onDraw: with paddingTop 10 and 540 px of content, y = 110
		// gives 100 / 540 * 27 = 5, the letter 'E'.
		final int touchedIndex = (int) ((y - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * alphab.length);// 点击y坐标所占总高度的比例*b数组的长度就等于点击b中的个数.
		// 多点触控时取消选中
		if (event.getPointerCount() > 1) {
			showBkg = false;
			choose = -1;
			invalidate();
			destroyDrawingCache();
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			showBkg = false;//背景
			choose = -1;
			invalidate();
			destroyDrawingCache();
			break;
		case MotionEvent.ACTION_DOWN:
			showBkg = true;//背景
			// The listener fires only when the finger enters a different, enabled letter, so
			// dragging within one slot reports that letter once.
			if (oldChoose != touchedIndex && listener != null) {
				if (touchedIndex >= 0 && touchedIndex < alphab.length && (mAlphabetIndexer == null || mAlphabetIndexer.get(alphab[touchedIndex]) != null)) {
					choose = touchedIndex;
					listener.onTouchingLetterChanged(alphab[touchedIndex]);
					invalidate();					
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != touchedIndex && listener != null) {
				if (touchedIndex >= 0 && touchedIndex < alphab.length && (mAlphabetIndexer == null || mAlphabetIndexer.get(alphab[touchedIndex]) != null)) {
					choose = touchedIndex;
					listener.onTouchingLetterChanged(alphab[touchedIndex]);
					invalidate();
				}
			}
			break;
		}
		// Returns true without calling super, so the view's own onTouchEvent is not run for these
		// events.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	/**
	 * 滑动接口
	 */

	private AlphabetFastScrollerView.OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public void setOnTouchingLetterChangedListener(
			AlphabetFastScrollerView.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	public void changeTheme(){
		
		mTextColor=getContext().getResources().getColor(R.color.letter_list_view_text_color);
		mTextColorDisabled=getContext().getResources().getColor(R.color.letter_list_view_disabled_text_color);
		mTextColorSelected=getContext().getResources().getColor(R.color.letter_list_view_selected_text_color);
		
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
