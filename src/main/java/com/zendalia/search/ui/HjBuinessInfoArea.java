package com.zendalia.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout with the three standard view constructors, so it can be inflated from XML
 * or built in code.
 */
public class HjBuinessInfoArea extends RelativeLayout {
	public HjBuinessInfoArea(Context paramContext) {
		super(paramContext);
	}

	public HjBuinessInfoArea(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public HjBuinessInfoArea(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}
}
