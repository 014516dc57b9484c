package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.launcher.R;

/**
 * Background view contains only two elements:</br>
 * 1. The background -- shown as R.drawable.search_topic_loading_round_background. </br>
 * 2. Holding the image view -- R.id.back_img_picture </br>
 */
public class BackgroundImageView extends FrameLayout{

    private ImageView mImage;

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rounded loading background sits on the frame itself, behind the inner picture.
        setBackgroundResource(R.drawable.search_topic_loading_round_background);
        View.inflate(context, R.layout.background_imageview, this);
        mImage = (ImageView) findViewById(R.id.back_img_picture);
    }

    /**
     * Callers set bitmaps and scroll offsets directly on this inner view.
     */
    public ImageView getImage() {
        return mImage;
    }
}
