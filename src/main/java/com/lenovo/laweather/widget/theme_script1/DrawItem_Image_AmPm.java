package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The AM/PM image: image 0 before noon, image 1 after (updateContent(-1) hides it in 24-hour
 * mode); a tap goes to the plug's Timelistener.
 */
class DrawItem_Image_AmPm extends DrawItem_Image_Multi {
	private static final String LOG_CLASS_NAME = "DrawItem_Image_AmPm";

	DrawItem_Image_AmPm() {
		mType = "ImageAmPm";

		mImageNumMax = 2;
	}

	@Override
	final void createView(View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup);

		super.createView(view, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);

		if (mView != null) {
			mView.setOnClickListener(codeThemeScript1Plug.Timelistener);
		}
	}
}
