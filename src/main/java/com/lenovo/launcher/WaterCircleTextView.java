/*
 * TextView that paints a WaterCircle effect beneath its text, with start, stop, mode change and
 * centre placement forwarded directly to that helper.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class WaterCircleTextView extends TextView {
	private WaterCircle waterCircle;

	public WaterCircleTextView(Context context) {
		super(context);
		
		waterCircle = new WaterCircle(context);
	}

	public WaterCircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		waterCircle = new WaterCircle(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Run again on every size change so the helper works from the view's current dimensions.
		waterCircle.initParameters(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the text is painted over the effect.
		waterCircle.draw(canvas);
		
		super.onDraw(canvas);
	}
	
	public void startReveal() {
		waterCircle.start();
	}
	
	public void stopReveal() {
		waterCircle.stop();
	}
	
	public void changeRevealMode() {
		waterCircle.changeMode();
	}
	
	public void setRevealCircleCenter(int x, int y) {
		waterCircle.setCircleCenter(x, y);
	}
}
