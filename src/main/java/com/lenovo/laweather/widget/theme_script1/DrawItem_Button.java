/*
 * A theme item displayed as an ImageView whose picture follows the view's state, using disabled,
 * pressed and normal bitmaps named by the srcDisable, srcPressed and srcNormal attributes of its
 * XML node. loadData must succeed, which requires srcNormal, before createView builds the state
 * list from the bitmaps. Missing pressed or disabled bitmaps fall back to the normal one.
 * updateContent enables or disables the view, and the view's state then selects the bitmap. The
 * three static state specs are shared by every button.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.graphics.Bitmap;

class DrawItem_Button extends DrawItem_Base {
	
	private static final String LOG_CLASS_NAME = "DrawItem_Button";
	
	@Override
	public String toString() {
		if (XmlString.DEBUG_N) {
			XmlString.log(LOG_CLASS_NAME, "toString");
		}
		return super.toString() +
			   "/mSrcNormal:" + mSrcNormal +
			   "/mSrcPressed:" + mSrcPressed +
			   "/mSrcDisable:" + mSrcDisable;
	}
	
	private Bitmap mSrcNormal;
	private Bitmap mSrcPressed;
	private Bitmap mSrcDisable;
	
	DrawItem_Button() {
		super();
		mType = "Button";
	}
	
	static int[] sState1Disable = null;
	static int[] sState2Pressed = null;
	static int[] sState3Normal = null;
	
	@Override
	final boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, org.w3c.dom.Node pDataNode, float scale) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + pDataNode);
		}
		boolean result = false;
		
		if (super.loadData(codeThemeScript1Plug, pDataNode, scale)) {
			do
			{
				org.w3c.dom.NamedNodeMap namedNodeMap = pDataNode.getAttributes();
				if (XmlString.DEBUG_I) {
					XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
				}
				if (null == namedNodeMap)
				{
					break;
				}
				
				String value;
				
				mSrcNormal = null;
				org.w3c.dom.Node namedItem = namedNodeMap.getNamedItem("srcNormal");
				if (null != namedItem)
				{
					value = namedItem.getNodeValue();
					if (null != value)
					{
						mSrcNormal = codeThemeScript1Plug.getBitmap(value);
					}
				}
				
				mSrcPressed = null;
				namedItem = namedNodeMap.getNamedItem("srcPressed");
				if (null != namedItem)
				{
					value = namedItem.getNodeValue();
					if (null != value)
					{
						mSrcPressed = codeThemeScript1Plug.getBitmap(value);
					}
				}
				
				mSrcDisable = null;
				namedItem = namedNodeMap.getNamedItem("srcDisable");
				if (null != namedItem)
				{
					value = namedItem.getNodeValue();
					if (null != value)
					{
						mSrcDisable = codeThemeScript1Plug.getBitmap(value);
					}
				}
			} while (false);
			
			// The fallbacks share the same Bitmap object, so a button with only srcNormal shows
			// the same picture in all three states.
			if (null != mSrcNormal) {
				if (null == mSrcPressed) {
					mSrcPressed = mSrcNormal;
				}
				if (null == mSrcDisable) {
					mSrcDisable = mSrcNormal;
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	void createView(android.view.View pView, android.view.ViewGroup pViewGroup, android.content.Context pContext, android.content.res.Resources pResources, android.view.LayoutInflater pLayoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "createView", "View " + pView, "ViewGroup " + pViewGroup, "Context " + pContext, "Resources "  + pResources, "LayoutInflater " + pLayoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
		}
		
		// A new ImageView is built on every call; the pView argument is not used and this view is
		// passed on to the base class in its place.
		android.widget.ImageView buttonView = new android.widget.ImageView(pContext);
		android.graphics.drawable.StateListDrawable stateListDrawable = new android.graphics.drawable.StateListDrawable();
		// The first state spec that matches the current state selects the drawable.
		stateListDrawable.addState(DrawItem_Button.sState1Disable, (mSrcDisable != null ? new android.graphics.drawable.BitmapDrawable(pResources, mSrcDisable) : null));
		stateListDrawable.addState(DrawItem_Button.sState2Pressed, (mSrcPressed != null ? new android.graphics.drawable.BitmapDrawable(pResources, mSrcPressed) : null));
		stateListDrawable.addState(DrawItem_Button.sState3Normal, (mSrcNormal != null ? new android.graphics.drawable.BitmapDrawable(pResources, mSrcNormal) : null));
		// Disabled is listed before pressed and normal, so a disabled view shows its disabled
		// bitmap even while it is touched.
		buttonView.setImageDrawable(stateListDrawable);
		
		super.createView(buttonView, pViewGroup, pContext, pResources, pLayoutInflater, codeThemeScript1Plug);
	}
	
	@Override
	final boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base pEventDispatchBase, org.w3c.dom.Node pDataNode, EventItem_Base.EventListener pEventListener) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + pEventDispatchBase, "Node " + pDataNode, "EventItem_Base.EventListener " + pEventListener);
		}
		boolean result = false;
		
		if (null == pEventListener)
		{
			pEventListener = new DrawItem_Base.EventListener(this);
			result = super.loadEventListener(codeThemeScript1Plug, pEventDispatchBase, pDataNode, pEventListener);
		}
		
		return result;
	}
	
	/**
	 * Does nothing while mView is null. Otherwise the enabled state switches the state list
	 * between the disabled bitmap and the pressed or normal ones.
	 */
	final void updateContent(boolean enabled) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "updateContent", "boolean " + enabled);
		}
		final android.view.View view = mView;
		if (null != view)
		{
			view.setEnabled(enabled);
		}
	}
}
