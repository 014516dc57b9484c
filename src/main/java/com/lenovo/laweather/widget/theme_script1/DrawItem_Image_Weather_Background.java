package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The background image behind the weather part of a theme widget (up to 19 images, one per
 * weather icon index); a tap goes to the plug's Weatherlistener.
 */
class DrawItem_Image_Weather_Background extends DrawItem_Image_Multi {
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Weather_Background";

	DrawItem_Image_Weather_Background() {
		mType = "ImageWeatherBackground";

		mImageNumMax = 19;
	}

	@Override
	final void createView(View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
		if (XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup);

		super.createView(view, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);

		if (mView != null) {
			mView.setOnClickListener(codeThemeScript1Plug.Weatherlistener);
		}
	}
}
