/*
 * Draws a gray dashed horizontal line as a spacer, with its width taken from the parent and its
 * height fixed by the vertical padding.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.launcher.R;

public class LineSpace extends View{
	
	private TextPaint mPaint;
	private Path mPath;
	
	/**
	 * The dash pattern draws 16 px, skips 12 px and repeats.
	 */
	private static float[] DASH_INTERVALS_ARRAY = {16, 12};
	
	public LineSpace(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		mPath  = new Path();
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(30);
		mPaint.setStrokeWidth(5);//画笔刷子宽度
		
		DashPathEffect effects = new DashPathEffect(DASH_INTERVALS_ARRAY, 1);  
		mPaint.setPathEffect(effects);
		
		// Example: a 10 px dimen gives padding of 20 top and bottom and a minimum height of 40, so
		// the line drawn at paddingTop sits at y = 20, the vertical middle.
		int padding = getResources().getDimensionPixelOffset(R.dimen.search_topic_view_padding) * 2;
		setPadding(0, padding, 0, padding);
		setMinimumHeight(padding * 2);
	}
	public LineSpace(Context context) {
		this(context, null);
	}
	public LineSpace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height ignores the parent's spec and uses the suggested minimum, normally the
		// four-times-dimen value set in the constructor.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 
				getSuggestedMinimumHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getMeasuredWidth() != FrameLayout.LayoutParams.MATCH_PARENT) {
			mPath.reset();
			mPath.moveTo(getPaddingLeft(), getPaddingTop());
			mPath.lineTo(getMeasuredWidth() - getPaddingRight(), getPaddingTop());
		}
		canvas.drawPath(mPath, mPaint);
	}

}
