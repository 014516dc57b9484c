/*
 * Shows one of several images in a single ImageView, picked at run time by index. loadData
 * collects bitmaps from the node's Image children, up to mImageNumMax, which the subclasses shown
 * set in their constructors; createView wraps each bitmap in a BitmapDrawable and shows the first.
 * updateContent then swaps the shown drawable or hides the view. createView must run before
 * updateContent is given any index other than -1, because the drawable list is only built there.
 * An optional color callback can rewrite each drawable just before it is shown.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 图片项
class DrawItem_Image_Multi extends DrawItem_Base {
		private static final String								LOG_CLASS_NAME				= "DrawItem_Image_Multi";
		/**
		 * Upper bound on the images loadData keeps and on the index updateContent can pick. It
		 * stays 0 in this class, so the class loads no images unless a subclass raises it.
		 */
		int														mImageNumMax				= 0;
		/**
		 * One entry per Image child read, in document order. A null entry marks an image whose src
		 * was missing or gave no bitmap, so later indexes stay aligned.
		 */
		private ArrayList<Bitmap>								mBitmap						= new ArrayList<Bitmap>();
		/**
		 * Built from mBitmap in createView, with the same size and order; null entries stay null.
		 */
		private ArrayList<BitmapDrawable>						mBitmapDrawable;
		private AutoColorHelper.UpdateColorCallback				mUpdateColorCallback;

		// 构造函数
		DrawItem_Image_Multi() {
			mType = "ImageMulti";
		}

		// 转化为字符串显示
		@Override
		public String toString() {
			if (XmlString.DEBUG_N) {
				XmlString.log(LOG_CLASS_NAME, "toString");
			}
			return super.toString() + "/mImageNumMax:" + mImageNumMax + "/mBitmap.size():" + mBitmap.size();
		}

		// 加载数据
		@Override
		final boolean loadData(final CodeThemeScript1Plug codeThemeScript1Plug, final Node node, final float density) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
			}
			if (!super.loadData(codeThemeScript1Plug, node, density)) {
				return false;
			}
			// 数据加载
			final NodeList nodeList_image = node.getChildNodes();
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList " + nodeList_image);
			}
			if (nodeList_image != null) {
				final int length_image = nodeList_image.getLength();
				for (int i_image = 0; i_image < length_image; i_image++) {
					final Node node_image = nodeList_image.item(i_image);
					final String nodeName_image = node_image.getNodeName();
					if ("Image".equals(nodeName_image)) {
						// Image children beyond mImageNumMax are ignored; with a limit of 15, the
						// 16th and later are dropped.
						if (mBitmap.size() >= mImageNumMax) {
							break;
						}
						Bitmap bitmap = null;
						final NamedNodeMap namedNodeMap_image = node_image.getAttributes();
						if (namedNodeMap_image != null) {
							final Node namedItem_image = namedNodeMap_image.getNamedItem("src");
							if (namedItem_image != null) {
								final String src = namedItem_image.getNodeValue();
								if (src != null) {
									bitmap = codeThemeScript1Plug.getBitmap(src);
								}
							}
						}
						// Added even when null, so position i always matches the i-th Image child.
						mBitmap.add(bitmap);
					}
				}
			}
			return true;
		}

		// 创建视图
		@Override
		void createView(final View view, final ViewGroup viewGroup, final Context context, final Resources resources, final LayoutInflater layoutInflater, final CodeThemeScript1Plug codeThemeScript1Plug) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources,
						"LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
			}
			// 创建视图
			final ImageView imageView = new ImageView(context);

			// 位图转换
			mBitmapDrawable = new ArrayList<BitmapDrawable>(mBitmap.size());
			for (final Bitmap bitmap : mBitmap) {
				if (bitmap == null) {
					mBitmapDrawable.add(null);
				} else {
					mBitmapDrawable.add(new BitmapDrawable(resources, bitmap));
				}
			}
			// 设置图片
			if (mBitmapDrawable.size() > 0) {
				imageView.setImageDrawable(mBitmapDrawable.get(0));
			}

			super.createView(imageView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
		}

		// 加载事件监听器
		@Override
		boolean loadEventListener(final CodeThemeScript1Plug codeThemeScript1Plug, final EventDispatch_Base eventDispatch, final Node node, EventItem_Base.EventListener eventListener) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch, "Node " + node, "EventItem_Base.EventListener " + eventListener);
			}
			// 设置默认的事件监听器
			if (eventListener == null) {
				eventListener = new EventListener(this);
			}

			return super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener);
		}

		// ========================================================================
		// main method 主要逻辑
		// ========================================================================

		// 更新内容
		final void updateContent(final int index) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "updateContent11", "int " + index);
			}
			Log.d("QING", "updateContent11  index:" + index);
			if (mView == null) {
				return;
			} else {
				Log.d("QING", "mView != null");
			}
			// -1 hides the view, but INVISIBLE rather than GONE keeps its layout space.
			if (index == -1) {
				mView.setVisibility(View.INVISIBLE);
				Log.d("QING", "Set to not show AM PM");
			} else {

				final int size = mBitmapDrawable.size();
				if (size <= 0) {
					return;
				}

				// Clamps index into 0..min(size, mImageNumMax)-1. With 15 drawables and a limit of
				// 15, index 20 gives 14 and index -3 gives 0; a limit of 0 still yields 0.
				final int i = Math.max(0, Math.min(size - 1, Math.max(0, Math.min(mImageNumMax - 1, index))));
				if (mView.getVisibility() != View.VISIBLE) {
					mView.setVisibility(View.VISIBLE);
				}
				// The callback's drawable is shown instead of the stored one, and the list itself
				// is left unchanged.
				if (mUpdateColorCallback != null) {
					((ImageView) mView).setImageDrawable(mUpdateColorCallback.updateDrawable(mBitmapDrawable.get(i)));
					return;
				}
				((ImageView) mView).setImageDrawable(mBitmapDrawable.get(i));
			}
		}

		public AutoColorHelper.UpdateColorCallback getUpdateColorCallback() {
			return mUpdateColorCallback;
		}

		public void setUpdateColorCallback(final AutoColorHelper.UpdateColorCallback updateColorCallback) {
			this.mUpdateColorCallback = updateColorCallback;
		}
	}
