/*
 * Image view that clips its own drawing to a rectangle set by the caller.
 */
package com.lenovo.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreventOverDrawImageView extends ImageView{

    private Rect mDrawRect = new Rect();

    public PreventOverDrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawRect(Rect rect){
        // A null rect is ignored. Otherwise the given Rect object itself is kept, so later changes
        // to it affect the next draw.
        if(rect != null)
        mDrawRect = rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setDrawRect is called the rect is empty, so nothing is drawn.
        canvas.clipRect(mDrawRect);
        super.onDraw(canvas);
    }
}
