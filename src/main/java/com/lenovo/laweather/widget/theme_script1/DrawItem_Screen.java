/*
 * A screen-level item that adopts the container ViewGroup as its own view instead of building a
 * new one. It registers a default event listener for itself only when none is given.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.laweather.R;

import org.w3c.dom.Node;

// 场景绘制项
class DrawItem_Screen extends DrawItem_Base {
		private static final String	LOG_CLASS_NAME	= "DrawItem_Screen";

		// 构造函数
		DrawItem_Screen() {
			mType = "Screen";
		}

		// 创建视图
		@Override
		final void createView(final View view, final ViewGroup viewGroup, final Context context, final Resources resources, final LayoutInflater layoutInflater, final CodeThemeScript1Plug codeThemeScript1Plug) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
			}
			// 设置视图
			this.mView = viewGroup;
			// 设置视图标签
			this.mView.setTag(R.layout.lenovo_ct_script_1, this);
		}

		// 加载事件监听器
		@Override
		final boolean loadEventListener(final CodeThemeScript1Plug codeThemeScript1Plug, final EventDispatch_Base eventDispatch, final Node node, EventItem_Base.EventListener eventListener) {
			boolean ret = false;
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch, "Node " + node, "EventItem_Base.EventListener " + eventListener);
			}
			// 设置默认的事件监听器
			if (eventListener == null) {
				eventListener = new EventListener(this);
				ret = super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener);
			}
			return ret;
		}

	}
