/*
 * A multi-image item capped at 19 images that reports its type as ImageMessageNum. Once the parent
 * class has built its view, clicks on it go to the plug's Weatherlistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_WeatherImg extends DrawItem_Image_Multi {
		private static final String	LOG_CLASS_NAME	= "DrawItem_Image_MessageNum";

		// 构造函数
		DrawItem_Image_WeatherImg() {
			mType = "ImageMessageNum";
			// Must be set before loadData runs; up to 19 Image children are kept, and
			// updateContent indexes 0 to 18.
			mImageNumMax = 19;
		}

		// 创建视图
		@Override
		final void createView(final View view, final ViewGroup viewGroup, final Context context, final Resources resources, final LayoutInflater layoutInflater, final CodeThemeScript1Plug codeThemeScript1Plug) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
			}
			super.createView(view, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
			// 设置内容视图的点击事件监听器
			if (mView != null) {
				mView.setOnClickListener(codeThemeScript1Plug.Weatherlistener);
			}
		}
	}
