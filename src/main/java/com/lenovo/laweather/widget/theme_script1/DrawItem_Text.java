/*
 * A text item that reads styling attributes from its XML node and applies them to a TextView.
 * loadData parses the text source, four side bitmaps, bold and italic, gravity, color, size and
 * shadow into fields, normalising and clamping them. createView applies those fields to a supplied
 * or inflated TextView and shows the translated source text. After creation, updateContent
 * replaces the text directly and translate re-applies the translated source; both do nothing until
 * mView is set.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.laweather.R;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// 文本项
class DrawItem_Text extends DrawItem_Base {
		private static final String	LOG_CLASS_NAME	= "DrawItem_Text";
		private boolean				mBold;
		private int					mColor;
		/**
		 * mGravityX and mGravityY hold only -1, 0 or 1 after loadData. createView maps 1 to
		 * left/top, -1 to right/bottom and 0 to centre.
		 */
		private int					mGravityX;
		private int					mGravityY;
		private boolean				mItalic;
		private int					mShadowColor;
		/**
		 * Shadow radius, kept within 0..54.
		 */
		private float				mShadowR;
		private float				mShadowX;
		private float				mShadowY;
		/**
		 * Text size in pixels, already multiplied by density; 0 means keep the layout's own size.
		 */
		private int					mSize;
		/**
		 * The untranslated text source, passed to the plug's translate both at creation and in
		 * translate().
		 */
		private String				mSrc;
		private Bitmap				mSrcBottom;
		private Bitmap				mSrcEnd;
		private Bitmap				mSrcStart;
		private Bitmap				mSrcTop;
		private TextView			mTextView;

		// 构造函数
		DrawItem_Text() {
			mType = "Text";
		}

		// 转化为字符串显示
		@Override
		public String toString() {
			if (XmlString.DEBUG_N) {
				XmlString.log(LOG_CLASS_NAME, "toString");
			}
			return super.toString() + "/mBold:" + mBold + "/mItalic:" + mItalic + "/mGravityX:" + mGravityX + "/mGravityY:" + mGravityY + "/mColor:" + mColor + "/mSize:" + mSize + "/mShadowX:" + mShadowX + "/mShadowY:" + mShadowY + "/mShadowR:" + mShadowR + "/mShadowColor:" + mShadowColor + "/mSrc:" + mSrc + "/mSrcStart:" + mSrcStart + "/mSrcTop:" + mSrcTop + "/mSrcEnd:" + mSrcEnd + "/mSrcBottom:" + mSrcBottom;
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
			final NamedNodeMap namedNodeMap = node.getAttributes();
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
			}
			// If the node has no attribute map, every styling field keeps what it held before. For
			// a fresh item that means Java defaults, such as a color of 0 rather than opaque
			// black.
			if (namedNodeMap != null) {
				Node namedItem = null;
				String value = null;

				// Each attribute block first resets its field to the default, so an attribute
				// missing from this node does not keep a value from an earlier load.
				mSrc = null;
				value = null;
				namedItem = namedNodeMap.getNamedItem("src");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						mSrc = value;
					}
				}

				mSrcStart = null;
				value = null;
				namedItem = namedNodeMap.getNamedItem("srcStart");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						// A src that yields no bitmap leaves that side empty; createView adds a
						// drawable only for non-null bitmaps.
						mSrcStart = codeThemeScript1Plug.getBitmap(value);
					}
				}

				mSrcEnd = null;
				value = null;
				namedItem = namedNodeMap.getNamedItem("srcEnd");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						mSrcEnd = codeThemeScript1Plug.getBitmap(value);
					}
				}

				mSrcTop = null;
				value = null;
				namedItem = namedNodeMap.getNamedItem("srcTop");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						mSrcTop = codeThemeScript1Plug.getBitmap(value);
					}
				}

				mSrcBottom = null;
				value = null;
				namedItem = namedNodeMap.getNamedItem("srcBottom");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						mSrcBottom = codeThemeScript1Plug.getBitmap(value);
					}
				}

				mBold = false;
				value = null;
				namedItem = namedNodeMap.getNamedItem("bold");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						// Boolean.parseBoolean gives true only for "true" in any letter case; any
						// other text means false.
						mBold = Boolean.parseBoolean(value);
					}
				}

				mItalic = false;
				value = null;
				namedItem = namedNodeMap.getNamedItem("italic");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						mItalic = Boolean.parseBoolean(value);
					}
				}

				mGravityX = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("gravityX");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						// On a bad number the field stays 0, because parseInt throws before
						// assigning, and 0 means centre alignment.
						try {
							mGravityX = Integer.parseInt(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// Only the sign is kept: gravityX="5" becomes 1 and "-3" becomes -1.
				if (mGravityX < 0) {
					mGravityX = -1;
				} else if (mGravityX > 0) {
					mGravityX = 1;
				}

				mGravityY = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("gravityY");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mGravityY = Integer.parseInt(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				if (mGravityY < 0) {
					mGravityY = -1;
				} else if (mGravityY > 0) {
					mGravityY = 1;
				}

				// Opaque black is the default. A color string that Color.parseColor rejects with
				// IllegalArgumentException keeps this default.
				mColor = 0xff000000;
				value = null;
				namedItem = namedNodeMap.getNamedItem("color");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mColor = Color.parseColor(value);
						} catch (final IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}

				// 大小
				mSize = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("size");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mSize = Integer.parseInt(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				if (mSize <= 0) {
					mSize = 0;
				}
				// Negative sizes were already set to 0. The compound assignment casts the float
				// product back to int and drops the fraction, so size 13 at density 2.75 gives
				// 35.75, stored as 35.
				mSize *= density;

				// 阴影设置
				// 阴影X
				mShadowX = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("shadowX");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mShadowX = Float.parseFloat(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				// 阴影Y
				mShadowY = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("shadowY");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mShadowY = Float.parseFloat(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				// 阴影阴影半径
				mShadowR = 0;
				value = null;
				namedItem = namedNodeMap.getNamedItem("shadowR");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mShadowR = Float.parseFloat(value);
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				// 阴影限制
				if (mShadowR <= 0) {
					mShadowR = 0;
				} else if (mShadowR > 54) {
					mShadowR = 54;
				}

				// 阴影颜色
				mShadowColor = 0xff000000;
				value = null;
				namedItem = namedNodeMap.getNamedItem("shadowColor");
				if (namedItem != null) {
					value = namedItem.getNodeValue();
					if (value != null) {
						try {
							mShadowColor = Color.parseColor(value);
						} catch (final IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return true;
		}

		// 创建视图
		@Override
		void createView(final View view, final ViewGroup viewGroup, final Context context, final Resources resources, final LayoutInflater layoutInflater, final CodeThemeScript1Plug codeThemeScript1Plug) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
			}
			TextView textView = null;
			// A supplied view must be a TextView. Otherwise the text layout is inflated with
			// viewGroup supplying layout params, but it is not attached to it.
			if (view != null) {
				textView = (TextView) view;
			} else {
				textView = (TextView) LayoutInflater.from(context).inflate(R.layout.lenovo_ct_script_1_text, viewGroup, false);
			}

			textView.setText(codeThemeScript1Plug.translate(mSrc));

			// Bold and italic combine, so both true gives BOLD_ITALIC on the plug's shared
			// typeface.
			int typefaceStyle = Typeface.NORMAL;
			if (mBold && mItalic) {
				typefaceStyle = Typeface.BOLD_ITALIC;
			} else if (mBold) {
				typefaceStyle = Typeface.BOLD;
			} else if (mItalic) {
				typefaceStyle = Typeface.ITALIC;
			}
			textView.setTypeface(codeThemeScript1Plug.mTypeface, typefaceStyle);

			// For example, gravityX 1 with gravityY -1 gives LEFT|BOTTOM, and 0 on both gives
			// CENTER_HORIZONTAL|CENTER_VERTICAL.
			int gravity = Gravity.CENTER_HORIZONTAL;
			if (mGravityX == 1) {
				gravity = Gravity.LEFT;
			} else if (mGravityX == -1) {
				gravity = Gravity.RIGHT;
			}

			if (mGravityY == 1) {
				gravity |= Gravity.TOP;
			} else if (mGravityY == -1) {
				gravity |= Gravity.BOTTOM;
			} else {
				gravity |= Gravity.CENTER_VERTICAL;
			}

			textView.setGravity(gravity);

			textView.setTextColor(mColor);

			// Pixel units are used because density was already applied in loadData; a size of 0
			// keeps the inflated or supplied view's own size.
			if (mSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
			}

			// 设置阴影
			textView.setShadowLayer(mShadowR, mShadowX, mShadowY, mShadowColor);
			// The relative variant ties start and end to layout direction, so they swap sides in
			// right-to-left layouts. Each bitmap gets its own new BitmapDrawable.
			textView.setCompoundDrawablesRelativeWithIntrinsicBounds(mSrcStart == null ? null : new BitmapDrawable(resources, mSrcStart), mSrcTop == null ? null : new BitmapDrawable(resources, mSrcTop), mSrcEnd == null ? null : new BitmapDrawable(resources, mSrcEnd), mSrcBottom == null ? null : new BitmapDrawable(resources, mSrcBottom));

			super.createView(textView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
			// The selected state lets marquee scrolling run if the layout sets that ellipsize
			// mode.
			textView.setSelected(true);
			// Kept for getTextView, and set only after the base createView has been called.
			mTextView = textView;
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

		// main method 主要逻辑
		// 更新内容
		final void updateContent(final String content) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "updateContent", "String " + content);
			}
			if (mView != null) {
				final TextView textView = (TextView) mView;
				// The raw text is not run through translate, so a later translate() call
				// overwrites it with the translated mSrc.
				textView.setText(content);
			}
		}

		// 转换
		final void translate(final CodeThemeScript1Plug codeThemeScript1Plug) {
			if (XmlString.DEBUG_I) {
				XmlString.log(LOG_CLASS_NAME, "translate", "CodeThemeScript1Plug " + codeThemeScript1Plug);
			}
			if (mView != null) {
				final TextView textView = (TextView) mView;
				// Restores the translated source text, replacing anything updateContent set.
				textView.setText(codeThemeScript1Plug.translate(mSrc));
			}
		}

		public TextView getTextView() {
			return mTextView;
		}

		public int getColor() {
			return mColor;
		}
	}
