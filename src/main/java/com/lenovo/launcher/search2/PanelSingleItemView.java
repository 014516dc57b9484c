/*
 * A single keypad key: a RelativeLayout holding the image view inflated from ime_number_item1,
 * whose background setImageView sets or clears.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherContext;
import com.lenovo.launcher.R;

public class PanelSingleItemView extends RelativeLayout {
    private ImageView imageView;
    private LauncherContext lc;

    public PanelSingleItemView(Context context) {
        this(context, null);
    }

    public PanelSingleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PanelSingleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation attaches the layout to this view, so the ime_number image is found among its
        // own children.
        inflate(context, R.layout.ime_number_item1, this);
        imageView = (ImageView) findViewById(R.id.ime_number);
    }

    /***
     * 设置图片的背景
     * @param id
     * @param whetherTrue 为true时清空背景
     */
    public void setImageView(int id, boolean whetherTrue) {
        // The drawable is resolved through the shared LauncherContext, fetched again on each call,
        // and looked up even when it is about to be discarded.
        lc = LauncherAppState.getInstance().getLauncherContext();
        Drawable drawable = lc.getDrawable(id);

        if (whetherTrue) {
            imageView.setBackgroundDrawable(null);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }
}
