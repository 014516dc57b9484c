package com.lenovo.launcher.search2.ui.cardview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame drawn as a card: rounded white background, elevation shadow (kept within the maximum
 * elevation), and padding around its content.
 */
public class CardView extends FrameLayout {
	private final GradientDrawable mBackground = new GradientDrawable();
	private float mRadius;
	private float mMaxElevation;

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 2 * density;
		mMaxElevation = 2 * density;
		mBackground.setColor(Color.WHITE);
		mBackground.setCornerRadius(mRadius);
		setBackground(mBackground);
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
			}
		});
		setClipToOutline(true);
		setElevation(mMaxElevation);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		mBackground.setCornerRadius(radius);
		invalidateOutline();
	}

	public float getRadius() {
		return mRadius;
	}

	public void setCardElevation(float elevation) {
		setElevation(Math.min(elevation, mMaxElevation));
	}

	public void setMaxCardElevation(float maxElevation) {
		mMaxElevation = maxElevation;
		if (getElevation() > maxElevation) {
			setElevation(maxElevation);
		}
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}
}
