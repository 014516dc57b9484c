/*
 * Sets up a multi-image item limited to ten images and, after the base class has created its view,
 * attaches the plug's Timelistener as the view's click handler.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_Min10 extends DrawItem_Image_Multi {
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Min10";
	
	DrawItem_Image_Min10() {
		mType = "ImageMin10";
		
		// The same limit of ten is used by the Hour1, Hour10 and Min1 items.
		mImageNumMax = 10;
	}
	

	/**
	 * The base creation runs first because mView is only checked after it.
	 */
	@Override
	final void createView( View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug ) {
		if( XmlString.DEBUG_I ) XmlString.log( LOG_CLASS_NAME, "createView", "View "+view, "ViewGroup "+viewGroup, "Context "+context, "Resources "+resources, "LayoutInflater "+layoutInflater, "CodeThemeScript1Plug "+codeThemeScript1Plug );
		
		super.createView( view, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug );
		
		// The listener is attached only if the base class produced a view; otherwise the item has
		// no click handling.
		if(mView!=null){
			mView.setOnClickListener(codeThemeScript1Plug.Timelistener);
		}
	}
	
}
