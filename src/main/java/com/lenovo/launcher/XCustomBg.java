/*
 * Draws a rounded rectangle in the folder background color, sized to the whole view on each draw,
 * underneath the image content. init reads the color from the launcher context; the code-only
 * constructor then sets up the paint and resource radius directly, while inflated views do so in
 * onFinishInflate.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCustomBg extends ImageView {
    final Paint mPaint = new Paint();
    final RectF mBounds = new RectF();
    /**
     * Corner radius in pixels, set by the code-only constructor, onFinishInflate or setRadius.
     */
    float radius = -1;

    public XCustomBg(Context context) {
        super(context);
        init();
        mPaint.setAntiAlias(true);
        // mColor is read here, after init has set it.
        mPaint.setColor(mColor);
        radius = getResources().getDimensionPixelSize(R.dimen.folder_bg_radius);
    }

    /**
     * Paint color and radius are left to onFinishInflate for inflated views.
     */
    public XCustomBg(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public XCustomBg(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    private int mColor;

    private void init() {
        final ColorStateList colors =LauncherAppState.getInstance().getLauncherContext().
                getColor(R.color.folder_bg_color,R.color.folder_bg_color);
        mColor = colors.getDefaultColor();
    }
    public void setRadius(float radius) {
        this.radius = radius;
    }

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        // Replaces any radius passed to setRadius before inflation finished. For an inflated view,
        // until inflation finishes the radius is -1.
        radius = getResources().getDimensionPixelSize(R.dimen.folder_bg_radius);
    }

	@Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0,0,getWidth(),getHeight());
        // Drawn before super.onDraw, so the image appears on top of the background.
        canvas.drawRoundRect(mBounds,radius,radius,mPaint);
        super.onDraw(canvas);
    }
}
