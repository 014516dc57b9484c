package com.zendalia.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout with the three standard view constructors, so it can be inflated from XML
 * or built in code.
 */
public class HjBuinessInfoArea extends RelativeLayout {
	public HjBuinessInfoArea(Context context) {
		super(context);
	}

	public HjBuinessInfoArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HjBuinessInfoArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
