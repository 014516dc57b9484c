/*
 * Turns one element of a theme script's XML into a positioned view that has keyframe animations
 * and reacts to events. loadData reads position, size, alignment and Animator children. createView
 * must run next: it attaches the view to a FrameLayout and puts every animator on its begin frame.
 * loadEventListener builds a listener holding one event's transforms and animator play counts, and
 * dealEvent later applies them. It ends the running animators, sets translation, scale, rotation,
 * alpha and visibility, then restarts the animators whose ids match. Animators write directly into
 * the outer item's mView, so they have no effect until createView has set it.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.laweather.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply the view through createView. The layout fields here are filled by loadData,
 * and x, y and positive sizes are already scaled by dpiScale.
 */
abstract class DrawItem_Base extends EventItem_Base
{
	/**
	 * Tag used by every Log.d call in this file, including those in the nested classes.
	 */
	private static final String LOG_CLASS_NAME = "DrawItem_Base";


	/**
	* 组件类型
	*/
	String mType;

	/**
	* 视图
	*/
	View mView;

	/**
	* 组件X坐标
	*/
	private int mX;
	/**
	* 组件Y坐标
	*/
	private int mY;
	/**
	* X对齐方式, 右, 中, 左(-1, 0, 1), 默认为中
	*/
	private int mAlignX;
	/**
	* Y对齐方式, 下, 中, 上(-1, 0, 1), 默认为中
	*/
	private int mAlignY;
	/**
	* 组件宽度
	*/
	private int mW;
	/**
	* 组件高度
	*/
	private int mH;

	/**
	* 动画列表
	*/
	ArrayList<Animator> mAnimator = new ArrayList<Animator>();


	@Override
	public String toString()
	{
		if (XmlString.DEBUG_N)
		{ Log.d(LOG_CLASS_NAME, "toString"); }

		// Appends this level's layout fields to the parent's description; the animator list is
		// reported by its size only.
		return super.toString()
			+ "/mType:" + mType
			+ "/mView:" + mView
			+ "/mX:" + mX
			+ "/mY:" + mY
			+ "/mAlignX:" + mAlignX
			+ "/mAlignY:" + mAlignY
			+ "/mW:" + mW
			+ "/mH:" + mH
			+ "/mAnimator.size():" + mAnimator.size();
	}

	/**
	 * Reads the layout attributes, then the Animator children, then passes the node to the parent
	 * loader. It returns false without calling the parent when the node has no attribute map,
	 * which the standard DOM gives for non-element nodes. Each call appends to mAnimator, so
	 * loading the same item twice leaves duplicate animators.
	 */
	@Override
	boolean loadData(
		CodeThemeScript1Plug codeThemeScript1Plug,
		Node node,
		float dpiScale)
	{
		String v;
		NamedNodeMap namedNodeMap;
		NodeList nodeList;
		Node tNode;

		namedNodeMap = node.getAttributes();
		nodeList = node.getChildNodes();
		if (namedNodeMap != null)
		{
			// A missing or unparsable x keeps 0. The parsed value is multiplied by dpiScale and
			// truncated, e.g. x="3" with dpiScale 1.5 gives 4.5, stored as 4.
			mX = 0;
			tNode = namedNodeMap.getNamedItem("x");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mX = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			mX = (int)(mX * dpiScale);

			// y follows the same default, parse and scale rule as x.
			mY = 0;
			tNode = namedNodeMap.getNamedItem("y");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mY = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			mY = (int)(mY * dpiScale);

			// Width starts as WRAP_CONTENT. A missing, unparsable, zero or negative w fails the
			// check below and stays WRAP_CONTENT. A positive w is scaled like x, e.g. w="40" at
			// dpiScale 2 gives 80.
			mW = FrameLayout.LayoutParams.WRAP_CONTENT;
			tNode = namedNodeMap.getNamedItem("w");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mW = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			// The check comes before scaling because WRAP_CONTENT is itself a negative constant;
			// scaling it would give a value that is neither a size nor a layout flag.
			if (mW <= 0)
			{ mW = FrameLayout.LayoutParams.WRAP_CONTENT; }
			else
			{ mW = (int)(mW * dpiScale); }

			// Height uses the width rules.
			mH = FrameLayout.LayoutParams.WRAP_CONTENT;
			tNode = namedNodeMap.getNamedItem("h");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mH = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			if (mH <= 0)
			{ mH = FrameLayout.LayoutParams.WRAP_CONTENT; }
			else
			{ mH = (int)(mH * dpiScale); }

			// Only the sign of alignX matters: "5" becomes 1 and "-3" becomes -1, leaving the
			// three values that createView maps to gravity. A missing or unparsable value stays 0,
			// which means centered.
			mAlignX = 0;
			tNode = namedNodeMap.getNamedItem("alignX");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mAlignX = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			if (mAlignX < 0)
			{ mAlignX = -1; }
			else if (mAlignX > 0)
			{ mAlignX = 1; }

			// alignY is reduced to -1, 0 or 1 in the same way.
			mAlignY = 0;
			tNode = namedNodeMap.getNamedItem("alignY");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					try
					{ mAlignY = Integer.parseInt(v); }
					catch (NumberFormatException e)
					{ e.printStackTrace(); }
				}
			}
			if (mAlignY < 0)
			{ mAlignY = -1; }
			else if (mAlignY > 0)
			{ mAlignY = 1; }

			// Only direct children named Animator are read here; other child names and deeper
			// descendants are ignored.
			if (nodeList != null)
			{
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					tNode = nodeList.item(i);

					if ("Animator".equals(tNode.getNodeName()) == true)
					{ loadAnimator(codeThemeScript1Plug, tNode); }
				}
			}

			// The parent's result becomes this method's result once this level's fields are set.
			return super.loadData(codeThemeScript1Plug, node, dpiScale);
		}
		else
		{ return false; }
	}

	/**
	* 覆盖此方法以创建组件视图
	*/
	void createView(
		View view,
		ViewGroup viewGroup,
		Context context,
		Resources resources,
		LayoutInflater layoutInflater,
		CodeThemeScript1Plug codeThemeScript1Plug)
	{
		// A null view leaves mView unset, and then dealEvent and every animator update skip their
		// work for this item.
		if (view != null)
		{
			mView = view;

			// The item itself is stored as the view's tag, keyed by a layout resource id, so code
			// that holds only the view can get back to this item.
			mView.setTag(R.layout.lenovo_ct_script_1, this);


			// alignX 1 maps to LEFT, -1 to RIGHT and 0 to CENTER_HORIZONTAL. alignY maps the same
			// way to TOP, BOTTOM and CENTER_VERTICAL.
			int alignX;
			int alignY;
			if (mAlignX == 1)
			{ alignX = Gravity.LEFT; }
			else if (mAlignX == -1)
			{ alignX = Gravity.RIGHT; }
			else
			{ alignX = Gravity.CENTER_HORIZONTAL; }
			if (mAlignY == 1)
			{ alignY = Gravity.TOP; }
			else if (mAlignY == -1)
			{ alignY = Gravity.BOTTOM; }
			else
			{ alignY = Gravity.CENTER_VERTICAL; }

			FrameLayout.LayoutParams frameLayoutParams;
			frameLayoutParams = new FrameLayout.LayoutParams(
				mW, mH, alignX | alignY);
			// mX is measured from the edge the view is anchored to. A right-aligned view gets it
			// as a right margin; left and centered views get it as a left margin. mY goes to the
			// bottom margin only for bottom alignment. E.g. alignX -1 with mX 15 puts the view 15
			// px in from the parent's right edge.
			if (alignX == Gravity.RIGHT)
			{ frameLayoutParams.rightMargin = mX; }
			else
			{ frameLayoutParams.leftMargin = mX; }
			if (alignY == Gravity.BOTTOM)
			{ frameLayoutParams.bottomMargin = mY; }
			else
			{ frameLayoutParams.topMargin = mY; }

			{ // 将所有动画置于开始帧
				// mView is assigned above, before this block, because start() writes the begin
				// frame into mView. Times 0 makes each animator static, so update() also shows
				// only the begin frame, and no loop runs until an event restarts the animator.
				long currentTimeMillis;
				currentTimeMillis = System.currentTimeMillis();
				for (DrawItem_Base.Animator animator:mAnimator)
				{ animator.start(0, currentTimeMillis); }
			}

			// The view is added with the computed params after the animators have set its initial
			// transforms.
			viewGroup.addView(view, frameLayoutParams);


		}
	}

	/**
	* 覆盖此方法以实现事件和组件之间的互动
	*/
	@Override
	void dealEvent(
		EventDispatch_Base eventDispatch_Base,
		EventItem_Base.EventListener eventListener)
	{
		if (XmlString.DEBUG_I)
		{
			Log.d(
				LOG_CLASS_NAME,
				"dealEvent" + " "
				+ "EventDispatch_Base" + " "
				+ eventDispatch_Base
				+ "EventItem_Base.EventListener" + " "
				+ eventListener);
		}

		// Nothing happens before createView has attached a view. The steps run in a fixed order:
		// running animators are forced to their end frame, then dispatch-driven and listener
		// values are applied, then matching animators restart. Because of this order, a restarted
		// animator's begin frame overrides listener values for the same property.
		if (mView != null)
		{
			long currentTimeMillis;

			// The listener must be this class's EventListener, as built by loadEventListener. The
			// animators ended and restarted belong to the listener's mEventItem, while the
			// transforms below go to this item's mView.
			DrawItem_Base.EventListener listener = (DrawItem_Base.EventListener)eventListener;
			DrawItem_Base item = (DrawItem_Base)listener.mEventItem;

			{ // 结束
				// 使所有的动画立刻停止, 并切换到最后一帧
				currentTimeMillis = SystemClock.uptimeMillis();
				// forceEnd skips static animators (times 0). Others jump to their end frame and
				// apply visibleEnd if their run has not already ended.
				for (DrawItem_Base.Animator animator:item.mAnimator)
				{ animator.forceEnd(currentTimeMillis); }
			}

			// At most one offset mode is on per axis. loadEventListener reads the absolute flag
			// only when the relative one is false, and the fixed offset only when both are false.
			if (eventDispatch_Base.mXYR_On == true)
			{
				// X偏移(相对模式)
				if (listener.mOffsetXR_On == true)
				{ mView.setTranslationX(eventDispatch_Base.mXR); }
				// Y偏移(相对模式)
				if (listener.mOffsetYR_On)
				{ mView.setTranslationY(eventDispatch_Base.mYR); }
			}

			// setX and setY place the view's left and top edge, so half the measured size is
			// subtracted to centre the view on the dispatched point; e.g. mXA 200 with a measured
			// width of 80 gives x 160. Before the first measure pass the measured size is 0, so
			// the edge lands on the point.
			if (eventDispatch_Base.mXYA_On == true)
			{
				// X偏移(绝对模式)
				if (listener.mOffsetXA_On == true)
				// setX() setY()竟然是View的左上角的位置
				// setTranslationX() setTranslationY()才是偏移
				{ mView.setX(
					eventDispatch_Base.mXA
					- mView.getMeasuredWidth() * 0.5f); }
				// Y偏移(绝对模式)
				if (listener.mOffsetYA_On)
				{ mView.setY(
					eventDispatch_Base.mYA
					- mView.getMeasuredHeight() * 0.5f); }
			}

			// With mT on, each property that has a T value moves linearly from the listener's
			// start value to it; e.g. offsetX 0, offsetXT 100 and mT 0.25 give a translation of
			// 25. Loading a T value clears the start value's own flag, so the fixed assignments
			// below do not overwrite this result.
			if (eventDispatch_Base.mT_On == true)
			{
				float t;
				t = eventDispatch_Base.mT;

				if (listener.mOffsetXT_On == true)
				{ mView.setTranslationX(
					listener.mOffsetX +
					(listener.mOffsetXT - listener.mOffsetX) * t); }
				if (listener.mOffsetYT_On == true)
				{ mView.setTranslationY(
					listener.mOffsetY +
					(listener.mOffsetYT - listener.mOffsetY) * t); }

				if (listener.mScaleXT_On == true)
				{ mView.setScaleX(
					listener.mScaleX +
					(listener.mScaleXT - listener.mScaleX) * t); }
				if (listener.mScaleYT_On == true)
				{ mView.setScaleY(
					listener.mScaleY +
					(listener.mScaleYT - listener.mScaleY) * t); }

				if (listener.mRotateT_On == true)
				{ mView.setRotation(
					listener.mRotate +
					(listener.mRotateT - listener.mRotate) * t); }

				if (listener.mAlphaT_On == true)
				{ mView.setAlpha(
					listener.mAlpha +
					(listener.mAlphaT - listener.mAlpha) * t); }
			}
			// Fixed values are applied on every event, whatever the dispatch flags are.
			if (listener.mOffsetX_On == true)
			{ mView.setTranslationX(listener.mOffsetX); }
			if (listener.mOffsetY_On == true)
			{ mView.setTranslationY(listener.mOffsetY); }
			if (listener.mScaleX_On == true)
			{ mView.setScaleX(listener.mScaleX); }
			if (listener.mScaleY_On == true)
			{ mView.setScaleY(listener.mScaleY); }
			if (listener.mRotate_On == true)
			{ mView.setRotation(listener.mRotate); }
			if (listener.mAlpha_On == true)
			{ mView.setAlpha(listener.mAlpha); }
			// Visibility switches only between VISIBLE and INVISIBLE. GONE is never set, so the
			// view keeps its layout space.
			if (listener.mVisible_On == true)
			{
				if (listener.mVisible == true)
				{ mView.setVisibility(View.VISIBLE); }
				else
				{ mView.setVisibility(View.INVISIBLE); }
			}


			{ // 开始
				listener = (DrawItem_Base.EventListener)eventListener;
				item = (DrawItem_Base)listener.mEventItem;

				currentTimeMillis = SystemClock.uptimeMillis();

				// 播放动画
				for (DrawItem_Base.Animator animator:item.mAnimator)
				{
					// Every pair of an item animator and a listener entry with equal ids starts
					// the item animator with that entry's play count. If several entries share an
					// id, the last one in list order wins. An item animator with no matching entry
					// keeps the end state left by forceEnd.
					for (DrawItem_Base.EventListener.Animator eventAnimator:listener.mAnimator)
					{
						if (eventAnimator.mId == animator.mId)
						{ animator.start(eventAnimator.mTimes, currentTimeMillis); }
					}
				}
			}
		}
	}


	/**
	* 覆盖此方法以读取事件侦听器标签
	*/
	@Override
	boolean loadEventListener(
		CodeThemeScript1Plug codeThemeScript1Plug,
		EventDispatch_Base eventDispatch_Base,
		Node node,
		EventItem_Base.EventListener eventListener)
	{
		if (XmlString.DEBUG_I)
		{
			Log.d(
				LOG_CLASS_NAME,
				"loadEventListener" + "  "
				+ "CodeThemeScript1Plug" + " "
				+ codeThemeScript1Plug
				+ "EventDispatch_Base" + " "
				+ eventDispatch_Base
				+ "Node" + " "
				+ node
				+ "EventItem_Base.EventListener" + " "
				+ eventListener);
		}

		// A false result from the parent stops loading before any field here is touched. After
		// that point the listener must be this class's EventListener.
		if (super.loadEventListener(
				codeThemeScript1Plug,
				eventDispatch_Base,
				node,
				eventListener)
				== false)
		{ return false; }
		else
		{
			// 父类信息已经装配

			String v;
			NamedNodeMap namedNodeMap;
			Node tNode;

			namedNodeMap = node.getAttributes();
			DrawItem_Base.EventListener listener
				= (DrawItem_Base.EventListener)eventListener;
			// Without an attribute map, the transform fields keep their defaults, but Animator
			// children are still read and true is returned.
			if (namedNodeMap != null)
			{
				// 装配参数

				tNode = namedNodeMap.getNamedItem("offsetXR");
				// X offset modes are tried in priority order: offsetXR, then offsetXA, then a
				// fixed offsetX with an optional offsetXT target. A later mode is read only when
				// the earlier flags are false. Boolean.parseBoolean gives true only for the text
				// "true" in any letter case.
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{ listener.mOffsetXR_On = Boolean.parseBoolean(v); }
				}
				if (listener.mOffsetXR_On == false)
				{
					tNode = namedNodeMap.getNamedItem("offsetXA");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{ listener.mOffsetXA_On = Boolean.parseBoolean(v); }
					}
					if (listener.mOffsetXA_On == false)
					{
						tNode = namedNodeMap.getNamedItem("offsetX");
						if (tNode != null)
						{
							v = tNode.getNodeValue();
							if (v != null)
							{
								// A fixed offset counts only when it parses as an int. On failure
								// the flag stays false and offsetXT is not looked up. The value is
								// used as given, without the dpiScale that loadData applies.
								try
								{ listener.mOffsetX = Integer.parseInt(v);
									listener.mOffsetX_On = true; }
								catch (NumberFormatException e)
								{ e.printStackTrace(); }
							}
						}
						if (listener.mOffsetX_On == true)
						{
							tNode = namedNodeMap.getNamedItem("offsetXT");
							if (tNode != null)
							{
								v = tNode.getNodeValue();
								if (v != null)
								{
									try
									{
										// A target turns the fixed offset into the start of a ramp
										// driven by mT. mOffsetX keeps the start value while its
										// flag goes off, so dealEvent uses only the interpolation.
										listener.mOffsetXT = Integer.parseInt(v);
										listener.mOffsetXT_On = true;
										// 既然有T, 就不会用到OffsetX
										listener.mOffsetX_On = false;
									}
									catch (NumberFormatException e)
									{ e.printStackTrace(); }
								}
							}
						}
					}
				}

				// The Y offset uses the same priority chain as X.
				tNode = namedNodeMap.getNamedItem("offsetYR");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{ listener.mOffsetYR_On = Boolean.parseBoolean(v); }
				}
				if (listener.mOffsetYR_On == false)
				{
					tNode = namedNodeMap.getNamedItem("offsetYA");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{ listener.mOffsetYA_On = Boolean.parseBoolean(v); }
					}
					if (listener.mOffsetYA_On == false)
					{
						tNode = namedNodeMap.getNamedItem("offsetY");
						if (tNode != null)
						{
							v = tNode.getNodeValue();
							if (v != null)
							{
								try
								{ listener.mOffsetY = Integer.parseInt(v);
									listener.mOffsetY_On = true; }
								catch (NumberFormatException e)
								{ e.printStackTrace(); }
							}
						}
						if (listener.mOffsetY_On == true)
						{
							tNode = namedNodeMap.getNamedItem("offsetYT");
							if (tNode != null)
							{
								v = tNode.getNodeValue();
								if (v != null)
								{
									try
									{
										listener.mOffsetYT = Integer.parseInt(v);
										listener.mOffsetYT_On = true;
										// 既然有T, 就不会用到OffsetY
										listener.mOffsetY_On = false;
									}
									catch (NumberFormatException e)
									{ e.printStackTrace(); }
								}
							}
						}
					}
				}

				// Scale, rotation and alpha each follow the fixed-then-target pattern of the
				// offsets, but have no relative or absolute mode. A target is read only after its
				// start value has parsed.
				tNode = namedNodeMap.getNamedItem("scaleX");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ listener.mScaleX = Float.parseFloat(v);
							listener.mScaleX_On = true; }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
				if (listener.mScaleX_On == true)
				{
					tNode = namedNodeMap.getNamedItem("scaleXT");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{
							try
							{
								listener.mScaleXT = Float.parseFloat(v);
								listener.mScaleXT_On = true;
								// 既然有T, 就不会用到ScaleX
								listener.mScaleX_On = false;
							}
							catch (NumberFormatException e)
							{ e.printStackTrace(); }
						}
					}
				}

				tNode = namedNodeMap.getNamedItem("scaleY");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ listener.mScaleY = Float.parseFloat(v);
							listener.mScaleY_On = true; }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
				if (listener.mScaleY_On == true)
				{
					tNode = namedNodeMap.getNamedItem("scaleYT");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{
							try
							{
								listener.mScaleYT = Float.parseFloat(v);
								listener.mScaleYT_On = true;
								// 既然有T, 就不会用到ScaleY
								listener.mScaleY_On = false;
							}
							catch (NumberFormatException e)
							{ e.printStackTrace(); }
						}
					}
				}

				tNode = namedNodeMap.getNamedItem("rotate");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ listener.mRotate = Float.parseFloat(v);
							listener.mRotate_On = true; }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
				if (listener.mRotate_On == true)
				{
					tNode = namedNodeMap.getNamedItem("rotateT");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{
							try
							{
								listener.mRotateT = Float.parseFloat(v);
								listener.mRotateT_On = true;
								// 既然有T, 就不会用到Rotate
								listener.mRotate_On = false;
							}
							catch (NumberFormatException e)
							{ e.printStackTrace(); }
						}
					}
				}

				tNode = namedNodeMap.getNamedItem("alpha");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ listener.mAlpha = Float.parseFloat(v);
							// Alpha is clamped into 0 to 1, e.g. "1.5" becomes 1 and "-0.2"
							// becomes 0. The target below is clamped the same way.
							listener.mAlpha = Math.max(0, Math.min(1, listener.mAlpha));
							listener.mAlpha_On = true; }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
				if (listener.mAlpha_On == true)
				{
					tNode = namedNodeMap.getNamedItem("alphaT");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{
							try
							{
								listener.mAlphaT = Float.parseFloat(v);
								listener.mAlphaT = Math.max(0, Math.min(1, listener.mAlphaT));
								listener.mAlphaT_On = true;
								// 既然有T, 就不会用到Alpha
								listener.mAlpha_On = false;
							}
							catch (NumberFormatException e)
							{ e.printStackTrace(); }
						}
					}
				}

				// visible is applied in dealEvent whenever the attribute is present. Any text
				// other than "true" (in any case) hides the view.
				tNode = namedNodeMap.getNamedItem("visible");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						listener.mVisible
							= Boolean.parseBoolean(v);
						listener.mVisible_On = true;
					}
				}
			}

			{ // 装配播放列表
				Node subNode;
				NodeList nodeList;
				nodeList = node.getChildNodes();

				// Animator children here name which of the item's animators to play and how many
				// times. dealEvent matches them to those animators by id.
				if (nodeList != null)
				{
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						subNode = nodeList.item(i);
						if ("Animator".equals(subNode.getNodeName())
							== true)
						{
							listener.loadAnimator(codeThemeScript1Plug, subNode);
						}
					}
				}
			}

			return true;
		}
	}


	/**
	* 装配动画片段列表
	*/
	private void loadAnimator(
		CodeThemeScript1Plug codeThemeScript1Plug,
		Node node)
	{
		if (XmlString.DEBUG_I)
		{
			Log.d(
				LOG_CLASS_NAME,
				"loadAnimator" + " "
				+ "CodeThemeScript1Plug" + " "
				+ codeThemeScript1Plug
				+ "Node" + " "
				+ node);
		}

		String v;
		NamedNodeMap namedNodeMap;
		DrawItem_Base.Animator animator;
		Node subNode;
		NodeList nodeList;
		Node tNode;

		// Without an attribute map no animator is created and the child frames are ignored. A
		// missing or unparsable id gives 0, and ids are not checked for uniqueness, so one
		// listener entry with id 0 restarts every animator whose id is 0.
		animator = null;
		namedNodeMap = node.getAttributes();
		if (namedNodeMap != null)
		{
			// 装配参数
			{
				int id = 0;
				tNode = namedNodeMap.getNamedItem("id");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ id = Integer.parseInt(v); }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				animator = new DrawItem_Base.Animator();
				animator.mId = id;
				mAnimator.add(animator);
			}

			// visibleEnd takes effect only when the attribute exists. It is applied once, when a
			// finite run reaches its end.
			animator.mVisibleEnd_On = false;
			tNode = namedNodeMap.getNamedItem("visibleEnd");
			if (tNode != null)
			{
				v = tNode.getNodeValue();
				if (v != null)
				{
					animator.mVisibleEnd
						= Boolean.parseBoolean(v);
					animator.mVisibleEnd_On = true;
				}
			}
		}

		if (animator != null)
		{
			{ // 装配FrameBegin和Frame和FrameEnd
				// Frame children become the looped keyframes. FrameBegin is the frame shown in
				// static mode and before a run starts, and FrameEnd is the frame shown after a
				// finite run. Type codes 0, -1 and 1 select the slot in loadFrame.
				nodeList = node.getChildNodes();

				if (nodeList != null)
				{
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						subNode = nodeList.item(i);
						if ("Frame".equals(subNode.getNodeName())
							== true)
						{ animator.loadFrame(codeThemeScript1Plug, subNode, 0); }
						else if ("FrameBegin".equals(subNode.getNodeName())
							== true)
						{ animator.loadFrame(codeThemeScript1Plug, subNode, -1); }
						else if ("FrameEnd".equals(subNode.getNodeName())
							== true)
						{ animator.loadFrame(codeThemeScript1Plug, subNode, 1); }
					}
				}
			}

			// 去掉时长为0的帧, 最后一帧除外
			{
				// loadFrame raises any duration read from attributes to at least 1, so only a
				// frame built without an attribute map can have duration 0 here. Walking backwards
				// keeps the indices of unvisited frames valid. Because a removed frame spans no
				// time, the remaining frames' time ranges stay contiguous. The last frame is kept
				// because it serves only as the final interpolation target.
				int num;
				num = animator.mFrame.size();
				// num<2时不处理
				for (int i = num - 2; i >= 0; i--)
				{
					if (animator.mFrame.get(i).mDuration < 1)
					{ animator.mFrame.remove(i); }
				}
			}
		}
	}


	/**
	* 播放列表中的一个
	*/
	class Animator
	{
		/**
		* 片段ID
		*/
		private int mId;
		/**
		* 片段结束后可见状态
		*/
		private boolean mVisibleEnd_On;
		/**
		* 片段结束后可见状态
		*/
		private boolean mVisibleEnd;
		/**
		* 开始片段
		*/
		private DrawItem_Base.Animator.Frame mBegin;
		/**
		* 结束片段
		*/
		private DrawItem_Base.Animator.Frame mEnd;
		/**
		* 变换帧列
		*/
		private ArrayList<DrawItem_Base.Animator.Frame> mFrame = new ArrayList<DrawItem_Base.Animator.Frame>();
		/**
		* 此播放片段的开始播放时间
		*/
		private long mTimeStart;
		/**
		 * Play count of the current run: positive means that many loops, negative means endless
		 * looping, and 0 means only the begin frame is shown.
		 */
		private int mTimes;

		/**
		* 此播放片段是否已经结束过?
		*/
		private boolean mEnded;


		@Override
		public String toString()
		{
			if (XmlString.DEBUG_N)
			{ Log.d(LOG_CLASS_NAME, "Animator.toString"); }

			return super.toString()
				+ "/mId:" + mId
				+ "/mVisibleEnd:" + (mVisibleEnd_On ? mVisibleEnd : null)
				+ "/mBegin:" + mBegin
				+ "/mEnd:" + mEnd
				+ "/mFrame.size():" + mFrame.size()
				+ "/mTimeStart:" + mTimeStart
				+ "/mTimes:" + mTimes
				+ "/mEnded:" + mEnded;
		}

		/**
		* loadAnimator()调用此方法
		*/
		private void loadFrame(
			CodeThemeScript1Plug codeThemeScript1Plug,
			Node node,
			int frameType)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.loadFrame" + " "
					+ "CodeThemeScript1Plug" + " "
					+ codeThemeScript1Plug
					+ "Node" + " "
					+ node
					+ "int" + " "
					+ frameType);
			}

			String v;
			NamedNodeMap namedNodeMap;
			DrawItem_Base.Animator.Frame frame;
			Node tNode;

			// Each call builds one keyframe. Properties that are not given keep their flags false,
			// and runFrame leaves them alone.
			frame = new Frame();

			namedNodeMap = node.getAttributes();
			if (namedNodeMap != null)
			{
				// duration defaults to 1, and anything below 1, including 0 and negative values,
				// is raised to 1, so a frame read from attributes always advances time.
				frame.mDuration = 1;
				tNode = namedNodeMap.getNamedItem("duration");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ frame.mDuration = Integer.parseInt(v); }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
				if (frame.mDuration < 1)
				{ frame.mDuration = 1; }

				tNode = namedNodeMap.getNamedItem("offsetX");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mOffsetX = Integer.parseInt(v);
							frame.mOffsetX_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				tNode = namedNodeMap.getNamedItem("offsetY");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mOffsetY = Integer.parseInt(v);
							frame.mOffsetY_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				tNode = namedNodeMap.getNamedItem("scaleX");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mScaleX = Float.parseFloat(v);
							frame.mScaleX_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				tNode = namedNodeMap.getNamedItem("scaleY");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mScaleY = Float.parseFloat(v);
							frame.mScaleY_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				tNode = namedNodeMap.getNamedItem("rotate");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mRotate = Float.parseFloat(v);
							frame.mRotate_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}

				tNode = namedNodeMap.getNamedItem("alpha");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{
							frame.mAlpha = Float.parseFloat(v);
							// Frame alpha is clamped into 0 to 1, like the listener's alpha.
							frame.mAlpha = Math.max(0, Math.min(1, frame.mAlpha));
							frame.mAlpha_On = true;
						}
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
			}

			// A repeated FrameBegin or FrameEnd replaces the earlier one, so the last one in
			// document order is kept.
			if (frameType == -1)
			{
				// 添加至开始帧
				mBegin = frame;
			}
			else if (frameType == 1)
			{
				// 添加至结束帧
				mEnd = frame;
			}
			else
			{ // 添加至中间帧
				int num;
				num = mFrame.size();

				// Middle frames get back-to-back time ranges: durations 100, 200 and 50 give
				// 0-100, 100-300 and 300-350. A frame whose set of present properties differs from
				// the previous frame's is dropped without notice, because the two-frame runFrame
				// checks only the earlier frame's flags and needs the later frame to carry the
				// same properties.
				if (num == 0)
				{
					// 第一帧的参数匹配, 默认成功
					frame.mTimeBegin = 0;
					frame.mTimeEnd = frame.mTimeBegin + frame.mDuration;
					mFrame.add(frame);
				}
				else if (mFrame.get(num - 1).match(frame) == true)
				{
					// 非第一帧的参数匹配, 必须和之前一帧相同
					frame.mTimeBegin = mFrame.get(num - 1).mTimeEnd;
					frame.mTimeEnd = frame.mTimeBegin + frame.mDuration;
					mFrame.add(frame);
				}
			}
		}

		/**
		* 开始播放动画
		*/
		private void start(int times, long currentTimeMillis)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.start"
					+ "int" + " "
					+ times
					+ "long" + " "
					+ currentTimeMillis);
			}

			// update compares its argument with mTimeStart, so later update calls must use the
			// same clock as the start call.
			mTimeStart = currentTimeMillis;
			mTimes = times;

			// Only finite runs start unended. Endless and static runs start with mEnded true, so
			// visibleEnd is never applied for them.
			if (mTimes > 0)
			{ mEnded = false; }
			else
			{ mEnded = true; }

			// The begin frame is applied first, then update runs at the start time. A finite or
			// endless run with at least two frames then shows the first keyframe. A finite run
			// with a loop length of 0 reaches its end time at once and shows the end frame.
			runFrame(mBegin);
			update(mTimeStart);
		}

		/**
		* 强制停止动画, 并切换到末尾帧
		*/
		private void forceEnd(long currentTimeMillis)
		{
			// Static animators are skipped. Others become a single loop that ends exactly now, so
			// update takes its end branch: with a loop length of 300 at time 1000, mTimeStart
			// becomes 700, and 700 + 1 * 300 reaches 1000. An endless run, already marked ended,
			// gets the end frame without visibleEnd.
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.forceEnd"
					+ "long" + " "
					+ currentTimeMillis);
			}

			// 此动画未开始, 直接忽略
			if (mTimes != 0)
			{
				// 设置当前为单次循环, 和结束时间
				mTimeStart = currentTimeMillis - getOneDuration();
				mTimes = 1;
				update(currentTimeMillis);
			}
		}

		/**
		* 得到单个循环的时长
		*/
		private int getOneDuration()
		{
			if (XmlString.DEBUG_I)
			{ Log.d(LOG_CLASS_NAME, "Animator.getOneDuration"); }

			int oneDuration;
			int num;

			// The loop length is the last keyframe's begin time, because the last frame only
			// closes the final interpolation; fewer than two frames give 0. With ranges 0-100,
			// 100-300 and 300-350 the result is 300.
			oneDuration = 0;

			num = mFrame.size();
			if (num > 1)
			{ oneDuration = mFrame.get(num - 1).mTimeBegin; }

			return oneDuration;
		}

		/**
		* 前台更新
		*/
		void update(long currentTimeMillis)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.update"
					+ "long" + " "
					+ currentTimeMillis);
			}

			// Does nothing until createView has set the outer item's mView.
			if (mView != null)
			{
				int oneDuration;
				int num;
				boolean updateFrame;

				oneDuration = getOneDuration();
				num = mFrame.size();
				updateFrame = false;

				// A finite run shows the begin frame before mTimeStart, the end frame from
				// mTimeStart + mTimes * oneDuration onward, and keyframes in between. E.g. times 2
				// with a loop of 300 started at 1000 ends at 1600.
				if (mTimes > 0)
				{ // 有限次

					if (currentTimeMillis < mTimeStart)
					{ // 在循环开始前, 显示开始帧
						runFrame(mBegin);
					}
					else if (
						currentTimeMillis
							>= mTimeStart + mTimes * oneDuration)
					{ // 在循环结束后, 显示结束帧
						// mEnded makes the visibility change happen once per run, while the end
						// frame is reapplied on every later update.
						if (mEnded == false)
						{ // 首次进入结束状态, 执行一次
							mEnded = true;

							if (mVisibleEnd_On)
							{
								if (mVisibleEnd)
								{ mView.setVisibility(View.VISIBLE); }
								else
								{ mView.setVisibility(View.INVISIBLE); }
							}
						}
						runFrame(mEnd);
					}
					else
					{ // 否则, 正常播放帧
						updateFrame = true;
					}
				}
				else if (mTimes < 0)
				{ // 无限次

					// An endless run never takes the end branch; it loops until forceEnd or a new
					// start.
					if (currentTimeMillis < mTimeStart)
					{ // 在循环开始前, 显示开始帧
						runFrame(mBegin);
					}
					else
					{ // 否则, 正常播放帧
						updateFrame = true;
					}
				}
				else
				{ // 静态

					// Static mode applies the begin frame on every update.
					runFrame(mBegin);
				}

				// 少于两帧时没有可播放的区间
				if (updateFrame && oneDuration > 0)
				{
					long timeOn;

					// The offset into the current loop selects the keyframe pair. With ranges
					// 0-100 and 100-300 and 750 ms since the start, 750 % 300 is 150, which falls
					// in the second range, so the frames at index 1 and 2 are blended 50 ms into
					// that range.
					timeOn = (currentTimeMillis - mTimeStart)
						% oneDuration;

					// The last frame never starts a pair. The ranges cover 0 up to oneDuration
					// without gaps, so every timeOn here finds a pair.
					for (int i = 0; i < num - 1; i++)
					{
						DrawItem_Base.Animator.Frame frame;
						frame = mFrame.get(i);

						if (
							timeOn >= frame.mTimeBegin
							&& timeOn < frame.mTimeEnd)
						{
							// timeOn is made relative to the pair's first frame before blending.
							timeOn -= frame.mTimeBegin;

							runFrame(
								frame,
								mFrame.get(i + 1),
								timeOn);
							break;
						}
					}
				}
			}
		}

		/*
		* 运行一帧
		*/
		@SuppressLint("NewApi")
		private void runFrame(DrawItem_Base.Animator.Frame frame)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.runFrame"
					+ "Frame" + " "
					+ frame);
			}

			// A null frame (no FrameBegin or FrameEnd element) or a missing view leaves the view
			// unchanged. Otherwise only the properties present in the frame are written.
			if (mView != null && frame != null)
			{
				if (frame.mOffsetX_On == true)
				{ mView.setTranslationX(frame.mOffsetX); }
				if (frame.mOffsetY_On == true)
				{ mView.setTranslationY(frame.mOffsetY); }

				if (frame.mScaleX_On == true)
				{ mView.setScaleX(frame.mScaleX); }
				if (frame.mScaleY_On == true)
				{ mView.setScaleY(frame.mScaleY); }

				if (frame.mRotate_On == true)
				{ mView.setRotation(frame.mRotate); }

				if (frame.mAlpha_On == true)
				{ mView.setAlpha(frame.mAlpha); }
			}
		}

		/*
		* 运行一帧, 根据当前时刻
		*/
		@SuppressLint("NewApi")
		private void runFrame(
			DrawItem_Base.Animator.Frame frame1,
			DrawItem_Base.Animator.Frame frame2,
			long timeOn)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"Animator.runFrame"
					+ "Frame" + " "
					+ frame1
					+ "Frame" + " "
					+ frame2
					+ "long" + " "
					+ timeOn);
			}

			if (mView != null && frame1 != null && frame2 != null)
			{
				float t;
				// t is the fraction of frame1's duration that has elapsed, from 0 up to just below
				// 1, because update passes a timeOn shorter than that duration. E.g. rotate 0 to
				// 90 over 200 ms at timeOn 50 gives t 0.25 and 22.5 degrees.
				t = (float)timeOn / (float)frame1.mDuration;

				// Only frame1's flags are checked. loadFrame's match step makes frame2 carry the
				// same set of properties, so its values are real targets.
				if (frame1.mOffsetX_On == true)
				{ mView.setTranslationX(
					frame1.mOffsetX
					+ (
						(frame2.mOffsetX
						- frame1.mOffsetX)
						* t)); }
				if (frame1.mOffsetY_On == true)
				{ mView.setTranslationY(
					frame1.mOffsetY
					+ (
						(frame2.mOffsetY
						- frame1.mOffsetY)
						* t)); }

				if (frame1.mScaleX_On == true)
				{ mView.setScaleX(
					frame1.mScaleX
					+ (
						(frame2.mScaleX
						- frame1.mScaleX)
						* t)); }
				if (frame1.mScaleY_On == true)
				{ mView.setScaleY(
					frame1.mScaleY
					+ (
						(frame2.mScaleY
						- frame1.mScaleY)
						* t)); }

				if (frame1.mRotate_On == true)
				{ mView.setRotation(
					frame1.mRotate
					+ (
						(frame2.mRotate
						- frame1.mRotate)
						* t)); }

				if (frame1.mAlpha_On == true)
				{ mView.setAlpha(
					frame1.mAlpha
					+ (
						(frame2.mAlpha
						- frame1.mAlpha)
						* t)); }
			}
		}


		/**
		* 播放片段内的变换帧
		*/
		private class Frame
		{
			/**
			* 偏移X
			*/
			private boolean mOffsetX_On;
			/**
			 * Each value here is used only when its preceding _On flag is true; otherwise the view
			 * property is left untouched.
			 */
			private int mOffsetX;
			/**
			* 偏移Y
			*/
			private boolean mOffsetY_On;
			private int mOffsetY;
			/**
			* 缩放X
			*/
			private boolean mScaleX_On;
			private float mScaleX;
			/**
			* 缩放Y
			*/
			private boolean mScaleY_On;
			private float mScaleY;
			/**
			* 旋转角度
			*/
			private boolean mRotate_On;
			private float mRotate;
			/**
			* 透明度
			*/
			private boolean mAlpha_On;
			private float mAlpha;

			/**
			* 时长
			*/
			private int mDuration;
			/**
			* 此帧的开始时间
			*/
			private int mTimeBegin;
			/**
			* 此帧的结束时间
			*/
			private int mTimeEnd;


			@Override
			public String toString()
			{
				if (XmlString.DEBUG_N)
				{ Log.d(LOG_CLASS_NAME, "Animator.Frame.toString"); }

				return super.toString()
					+ "/mDuration:" + mDuration
					+ "/mOffsetX:" + (mOffsetX_On ? mOffsetX : null)
					+ "/mOffsetY:" + (mOffsetY_On ? mOffsetY : null)
					+ "/mScaleX:" + (mScaleX_On ? mScaleX : null)
					+ "/mScaleY:" + (mScaleY_On ? mScaleY : null)
					+ "/mRotate:" + (mRotate_On ? mRotate : null)
					+ "/mAlpha:" + (mAlpha_On ? mAlpha : null);
			}

			/**
			* loadFrame()中装配时使用, 用于检测前后两帧是否参数匹配
			*/
			private boolean match(DrawItem_Base.Animator.Frame frame)
			{
				if (XmlString.DEBUG_I)
				{ Log.d(LOG_CLASS_NAME, "Animator.Frame.match"); }

				// Compares only which properties are present, not their values, so frames with
				// different targets still chain as long as they set the same properties.
				return (mOffsetX_On == frame.mOffsetX_On)
					&& (mOffsetY_On == frame.mOffsetY_On)
					&& (mScaleX_On == frame.mScaleX_On)
					&& (mScaleY_On == frame.mScaleY_On)
					&& (mRotate_On == frame.mRotate_On)
					&& (mAlpha_On == frame.mAlpha_On);
			}
		}
	}

	/**
	* 事件侦听器类, 用于描述事件触发时, 状态变化的预设值
	*/
	class EventListener extends EventItem_Base.EventListener
	{
		/**
		* 偏移X
		*/
		private boolean mOffsetX_On;
		/**
		 * As in Frame, each value counts only when its _On flag is set. The T pairs further down
		 * hold the targets that the mT ramp in dealEvent moves toward.
		 */
		private int mOffsetX;
		/**
		* 偏移Y
		*/
		private boolean mOffsetY_On;
		private int mOffsetY;
		/**
		* 缩放X
		*/
		private boolean mScaleX_On;
		private float mScaleX;
		/**
		* 缩放Y
		*/
		private boolean mScaleY_On;
		private float mScaleY;
		/**
		* 旋转角度
		*/
		private boolean mRotate_On;
		private float mRotate;
		/**
		* 透明度
		*/
		private boolean mAlpha_On;
		private float mAlpha;
		/**
		* 可见状态
		*/
		private boolean mVisible_On;
		private boolean mVisible;
		/**
		* 动画列表
		*/
		private ArrayList<Animator> mAnimator
			= new ArrayList<DrawItem_Base.EventListener.Animator>();


		/**
		* XYR是相对模式
		*/
		private boolean mOffsetXR_On;
		private boolean mOffsetYR_On;
		/**
		* XYA是绝对模式
		*/
		private boolean mOffsetXA_On;
		private boolean mOffsetYA_On;
		/**
		* 渐变时的结束偏移X
		*/
		private boolean mOffsetXT_On;
		private int mOffsetXT;
		/**
		* 渐变时的结束偏移Y
		*/
		private boolean mOffsetYT_On;
		private int mOffsetYT;
		/**
		* 渐变时的结束缩放X
		*/
		private boolean mScaleXT_On;
		private float mScaleXT;
		/**
		* 渐变时的结束缩放Y
		*/
		private boolean mScaleYT_On;
		private float mScaleYT;
		/**
		* 渐变时的结束旋转角度
		*/
		private boolean mRotateT_On;
		private float mRotateT;
		/**
		* 渐变时的结束透明度
		*/
		private boolean mAlphaT_On;
		private float mAlphaT;


		/**
		 * The owning item is passed to the parent listener, and dealEvent reaches it again through
		 * mEventItem.
		 */
		EventListener(EventItem_Base eventItem)
		{ super(eventItem); }

		@Override
		public String toString()
		{
			if (XmlString.DEBUG_N)
			{ Log.d(LOG_CLASS_NAME, "EventListener.toString"); }

			return super.toString()
				+ "/mOffsetXR_On:" + mOffsetXR_On
				+ "/mOffsetYR_On:" + mOffsetYR_On
				+ "/mOffsetXA_On:" + mOffsetXA_On
				+ "/mOffsetYA_On:" + mOffsetYA_On
				+ "/mOffsetX:" + (mOffsetX_On ? mOffsetX : null)
				+ "/mOffsetXT:" + (mOffsetXT_On ? mOffsetXT : null)
				+ "/mOffsetY:" + (mOffsetY_On ? mOffsetY : null)
				+ "/mOffsetYT:" + (mOffsetYT_On ? mOffsetYT : null)
				+ "/mScaleX:" + (mScaleX_On ? mScaleX : null)
				+ "/mScaleXT:" + (mScaleXT_On ? mScaleXT : null)
				+ "/mScaleY:" + (mScaleY_On ? mScaleY : null)
				+ "/mScaleYT:" + (mScaleYT_On ? mScaleYT : null)
				+ "/mRotate:" + (mRotate_On ? mRotate : null)
				+ "/mRotateT:" + (mRotateT_On ? mRotateT : null)
				+ "/mAlpha:" + (mAlpha_On ? mAlpha : null)
				+ "/mAlphaT:" + (mAlphaT_On ? mAlphaT : null)
				+ "/mVisible:" + (mVisible_On ? mVisible : null)
				+ "/mAnimator.size():" + mAnimator.size();
		}

		/**
		* 装配动画片段列表
		*/
		private void loadAnimator(
			CodeThemeScript1Plug codeThemeScript1Plug,
			Node node)
		{
			if (XmlString.DEBUG_I)
			{
				Log.d(
					LOG_CLASS_NAME,
					"EventListener.loadAnimator"
					+ " " + "CodeThemeScript1Plug"
					+ " " + codeThemeScript1Plug
					+ "Node"
					+ " " + node);
			}

			String v;
			NamedNodeMap namedNodeMap;
			Animator animator;
			Node tNode;

			// Each Animator child adds one entry that names an item animator by id; without an
			// attribute map nothing is added. id defaults to 0 and times to 1, so an entry without
			// times plays the animation once. times "0" shows the begin frame, and a negative
			// value loops until the item handles another event.
			namedNodeMap = node.getAttributes();
			if (namedNodeMap != null)
			{
				// 装配参数
				{
					int id = 0;
					tNode = namedNodeMap.getNamedItem("id");
					if (tNode != null)
					{
						v = tNode.getNodeValue();
						if (v != null)
						{
							try
							{ id = Integer.parseInt(v); }
							catch (NumberFormatException e)
							{ e.printStackTrace(); }
						}
					}

					// Inside EventListener, the nested EventListener.Animator shadows
					// DrawItem_Base.Animator, so this creates an entry of the nested type, which
					// is also the element type of mAnimator here.
					animator = new Animator();
					animator.mId = id;
					mAnimator.add(animator);
				}

				animator.mTimes = 1;
				tNode = namedNodeMap.getNamedItem("times");
				if (tNode != null)
				{
					v = tNode.getNodeValue();
					if (v != null)
					{
						try
						{ animator.mTimes = Integer.parseInt(v); }
						catch (NumberFormatException e)
						{ e.printStackTrace(); }
					}
				}
			}
		}


		/**
		* 事件中的一个动态片段
		*/
		private class Animator
		{
			/**
			* 片段ID
			*/
			private int mId;
			/**
			* 播放次数 >0:有限次 <0:无限次 =0:静止
			*/
			private int mTimes;


			@Override
			public String toString()
			{
				if (XmlString.DEBUG_N)
				{ Log.d(LOG_CLASS_NAME, "EventListener.Animator.toString"); }

				return super.toString()
					+ "/mId:" + mId
					+ "/mTimes:" + mTimes;
			}
		}
	}
}
